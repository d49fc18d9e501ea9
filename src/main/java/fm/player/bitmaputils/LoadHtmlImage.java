/*
 * Downloads an image for HTML text in the background, then fills a LevelListDrawable placeholder
 * and redraws the TextView that shows it. The drawable and the TextView are held weakly, so a
 * running task does not keep them alive. If either has been collected, or the download gives no
 * bitmap, the result is dropped.
 */
package fm.player.bitmaputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.widget.TextView;

import fm.player.utils.IOHelper;

import java.lang.ref.WeakReference;

public class LoadHtmlImage extends AsyncTaskShowNotesImages<Void, Void, Bitmap> {

    private Context mContext;
    private WeakReference<LevelListDrawable> mDrawable;
    private String mImageUrl;
    private WeakReference<TextView> mTargetTextView;

    public LoadHtmlImage(Context context, LevelListDrawable drawable, TextView targetTextView, String imageUrl) {
        // The application context is kept so that the task does not hold an Activity.
        mContext = context.getApplicationContext();
        mDrawable = new WeakReference<LevelListDrawable>(drawable);
        mTargetTextView = new WeakReference<TextView>(targetTextView);
        mImageUrl = imageUrl;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        return IOHelper.getEpisodeDescriptionImage(mContext, mImageUrl);

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && mDrawable.get() != null) {

            BitmapDrawable image = new BitmapDrawable(bitmap);
            // Level 1 holds the loaded image. Setting level 1 switches the placeholder to it, and
            // the bounds match the bitmap's pixel size.
            mDrawable.get().addLevel(1, 1, image);
            mDrawable.get().setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            mDrawable.get().setLevel(1);

            // Setting the same text again refreshes the TextView with the loaded image
            if (mTargetTextView.get() != null) {
                CharSequence t = mTargetTextView.get().getText();
                mTargetTextView.get().setText(t);
            }
        }
    }

}
