package fm.player.bitmaputils;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {
	
	/**
	 * Static helpers only, so the class cannot be instantiated.
	 */
	private Utils() {};
	
	/**
	 * Check if OS version is Honeycomb or later.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasFroyo() {
		// Can use static final constants like FROYO, declared in later versions
		// of the OS since they are inlined at compile time. This is guaranteed behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

    public static String buildImageUrl(String imageUrl, boolean justReplaceImageUrlSpaces) {

        // Null or empty input yields null.
        if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}

		// Some urls contain unencoded spaces
		String modImageUrl = imageUrl.replace(" ", "%20");

		// Only literal spaces are escaped. Https URLs, or any URL when the flag is set, are
		// returned without the proxy prefix.
		if (modImageUrl.startsWith("https") || justReplaceImageUrlSpaces) {
			return modImageUrl;
		}

		String imageUrlBase = "https://res.cloudinary.com/example-cloud/image/fetch/";
		String params = "c_fill,h_270,w_270/";
		try {
			return imageUrlBase+params + URLEncoder.encode(modImageUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Java always supports UTF-8, so this line is reached only for empty input handled above.
		return null;
	}

}
