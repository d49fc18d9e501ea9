/*
 * Static helpers for the download thread: normalizing a MIME type and choosing a save path.
 * generateSaveFile makes sure the folder exists before naming anything. It then takes a name from
 * the first of several sources that yields one, strips path parts and forbidden characters, and
 * settles the extension. Finally it adds a numeric suffix until no file in the folder has that
 * name. The class holds no state apart from the shared Random and the compiled pattern.
 */
package fm.player.downloads.downloadmanager;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File naming and MIME helpers for the download thread.
 */
public class Helpers {

    /**
     * A shared generator, seeded from the clock, so its sequence differs from one process start to
     * the next.
     */
    public static Random sRandom = new Random(System.currentTimeMillis());

    /**
     * Takes the name after "attachment;" with or without quotes; the group stops at a quote or
     * semicolon, so `attachment; filename="ep.mp3"; size=1` yields "ep.mp3".
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*\"?([^\";]*)\"?", Pattern.CASE_INSENSITIVE);

    private Helpers() {
    }

    /**
     * Lower case, without parameters: "Audio/MPEG; charset=x" gives "audio/mpeg".
     */
    public static String normalizeMimeType(String type) {
        // A null type stays null, so callers must handle a missing Content-Type themselves.
        if (type == null) {
            return null;
        }
        type = type.trim().toLowerCase(Locale.ROOT);
        int semicolon = type.indexOf(';');
        if (semicolon != -1) {
            type = type.substring(0, semicolon).trim();
        }
        return type;
    }

    /**
     * The file in destinationFolder that a download is saved to: the name from the
     * Content-Disposition header, else from Content-Location, else the URL's last path segment,
     * else "downloadfile"; characters a file system refuses become '_'; an extension is added from
     * the MIME type when the name has none; an existing file gets a "-N" suffix before the extension.
     */
    public static String generateSaveFile(String url, String destinationFolder, String contentDisposition,
                                          String contentLocation, String mimeType) throws StopRequestException {
        File folder = new File(destinationFolder);
        // isDirectory is checked first so an existing folder is never passed to mkdirs; a folder
        // that can't be created ends the request with STATUS_FILE_ERROR.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new StopRequestException(DownloadStatus.STATUS_FILE_ERROR, "can't create folder " + destinationFolder);
        }

        String name = null;
        if (contentDisposition != null) {
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                name = m.group(1);
            }
        }
        // isEmpty also catches a header that matched with an empty filename, letting
        // Content-Location take over.
        if (TextUtils.isEmpty(name) && contentLocation != null) {
            name = Uri.parse(contentLocation).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name) && url != null) {
            name = Uri.parse(url).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "downloadfile";
        }
        // Keeps only the part after the last slash, so a name from a header can't point into a
        // subfolder.
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        // Backslash, slash, colon, *, ?, quote, <, >, | and control characters each become '_'.
        name = name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");

        String base = name;
        String extension = "";
        int dot = name.lastIndexOf('.');
        // dot > 0 treats a name such as ".hidden" as having no extension, so it gets one from the
        // MIME type instead.
        if (dot > 0) {
            base = name.substring(0, dot);
            extension = name.substring(dot);
        } else if (mimeType != null) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            // A MIME type that MimeTypeMap doesn't know falls back to ".mp3", as does a missing
            // type.
            extension = "." + (ext != null ? ext : "mp3");
        } else {
            extension = ".mp3";
        }

        File file = new File(folder, base + extension);
        // With "ep.mp3" and "ep-1.mp3" already present, the loop returns ".../ep-2.mp3"; the file
        // itself is not created here.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + "-" + i + extension);
        }
        return file.getAbsolutePath();
    }
}
