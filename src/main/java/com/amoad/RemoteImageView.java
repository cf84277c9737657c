/*
 * Abstract ImageView that downloads images from URLs on a background AsyncTask and shows them at
 * an 80 by 80 base size, scaled by half the display density and darkened while pressed. The
 * constructor sets up the scaling matrix and then calls setup(). Subclasses then call loadUrl or
 * loadUrls, which record the URL list, clear the old bitmaps and start an ImageDownloadTask. When
 * the task finishes, a copy of the results is stored and passed to the caller's callback, and
 * getFirstBitmap and getBitmapForUrl can read it.
 */
package com.amoad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

abstract class RemoteImageView extends ImageView
{
    /**
     * Serves one drawable in every state and tints it with translucent black while the state set
     * contains pressed.
     */
    static final class TintedStateDrawable extends StateListDrawable
    {

        private final int pressedColor = 0x66000000;

        /**
         * Reporting stateful makes the framework pass view state changes to onStateChange.
         */
        public final boolean isStateful()
        {
            return true;
        }

        // Darken the image while it is pressed.
        protected final boolean onStateChange(int stateSet[])
        {
            // Scans the whole state set first; once the index passes the end, the pressed flag
            // picks the tint, and super decides whether the drawable changes.
            int pressed = 0;
            int count = stateSet.length;
            int index = 0;
            do
            {
                if(index < count)
                {
                    if(stateSet[index] == android.R.attr.state_pressed)
                        pressed = 1;
                } else
                {
                    if(pressed != 0)
                        setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
                    else
                        clearColorFilter();
                    return super.onStateChange(stateSet);
                }
                index++;
            } while(true);
        }

        public TintedStateDrawable(Drawable drawable)
        {
            addState(new int[] {
                android.R.attr.state_pressed
            }, drawable);
            // An empty state set matches any state, and StateListDrawable uses the first matching
            // entry, so this default entry must come after the pressed one.
            addState(new int[0], drawable);
        }
    }

    static class ImageDownloadTask extends AsyncTask<String, Void, Bitmap[]>
    {

        private static final String TAG = "c$b";
        /**
         * Five seconds, used as both the connect and the read timeout for each URL.
         */
        private static final int TIMEOUT_MS = (int)TimeUnit.SECONDS.toMillis(5L);
        private final BitmapsCallback callback;

        protected Bitmap[] doInBackground(String... urls)
        {
            return downloadBitmaps(urls);
        }

        /**
         * AsyncTask runs this on the main thread and skips it if the task was cancelled.
         */
        protected void onPostExecute(Bitmap bitmaps[])
        {
            callback.onBitmapsLoaded(bitmaps);
        }

        /**
         * Downloads in URL order into an array of the same length. A failed or undecodable URL
         * leaves null at its index and the loop goes on, and cancellation stops the loop with the
         * remaining slots null.
         */
        private Bitmap[] downloadBitmaps(String urls[])
        {
            Bitmap bitmaps[] = new Bitmap[urls.length];
            int i = 0;
            while(i < urls.length && !isCancelled()) 
            {
                InputStream stream = null;
                try
                {
                    URLConnection connection = (new URL(urls[i])).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    stream = connection.getInputStream();
                    bitmaps[i] = BitmapFactory.decodeStream(stream);
                }
                catch(IOException ioexception)
                {
                    Logger.logError();
                }
                catch(OutOfMemoryError outofmemoryerror)
                {
                    // Stop loading further images once memory runs out.
                    Logger.logError();
                    return bitmaps;
                }
                finally
                {
                    if(stream != null)
                        try
                        {
                            stream.close();
                        }
                        catch(Exception exception) { }
                }
                i++;
            }
            return bitmaps;
        }

        private ImageDownloadTask(BitmapsCallback callback)
        {
            this.callback = callback;
        }
    }

    protected static interface BitmapsCallback
    {
        public abstract void onBitmapsLoaded(Bitmap bitmaps[]);
    }

    private static final String TAG = "c";
    /**
     * Stays null until the download for the current urls reports back.
     */
    protected Bitmap bitmaps[];
    /**
     * Base size in unscaled units; onMeasure multiplies it by scale.
     */
    protected final int height = 80;
    protected final float scale;
    protected String urls[];
    protected final int width = 80;

    public RemoteImageView(Context context)
    {
        super(context);
        // At density 3.0, scale is 1.5, so the view measures 120 by 120 px and the matrix draws
        // the bitmap at 1.5 times its size.
        scale = DisplayUtils.getDensity(context) / 2.0F;
        setScaleType(android.widget.ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        setImageMatrix(matrix);
        // setup runs as the constructor's last step, before any subclass field initializers.
        setup();
    }

    private Bitmap getBitmapAt(int index)
    {
        if(hasBitmaps())
            return bitmaps[index];
        else
            return null;
    }

    private boolean hasBitmaps()
    {
        // Both arrays must exist with equal lengths, so the getters return null while a download
        // is pending.
        return urls != null && bitmaps != null && urls.length == bitmaps.length;
    }

    public final Bitmap getBitmapForUrl(String url)
    {
        // Uses the position of url in the last requested list as the index into bitmaps.
        return getBitmapAt(Arrays.asList(urls).indexOf(url));
    }

    protected abstract void setup();

    protected final void loadUrl(String url, BitmapsCallback callback)
    {
        loadUrls(new String[] {
            url
        }, callback);
    }

    protected final void loadUrls(String newUrls[], final BitmapsCallback callback)
    {
        // urls changes at once and bitmaps is cleared, so the getters return null rather than
        // images for the old URLs until the new download reports.
        urls = newUrls;
        bitmaps = null;
        (new ImageDownloadTask(new BitmapsCallback() {

            public final void onBitmapsLoaded(Bitmap loaded[])
            {
                // Copies the task's array into the field and passes that copy to the caller's
                // callback.
                bitmaps = new Bitmap[loaded.length];
                System.arraycopy(loaded, 0, bitmaps, 0, loaded.length);
                callback.onBitmapsLoaded(bitmaps);
            }

        })).execute(newUrls);
    }

    public final Bitmap getFirstBitmap()
    {
        return getBitmapAt(0);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Ignores the offered specs and always asks for the scaled base size.
        setMeasuredDimension((int)((float)width * scale), (int)((float)height * scale));
    }

    public void setImageBitmap(Bitmap bitmap)
    {
        // Each bitmap set this way is wrapped so that it darkens while pressed.
        setImageDrawable(new TintedStateDrawable(new BitmapDrawable(Resources.getSystem(), bitmap)));
    }


}
