/*
 * Downloads the ad image on a worker thread and decodes it into a Bitmap. On success it moves to
 * the main thread to show the bitmap on the ad button, start an ImpressionTracker thread and
 * report completion, so the impression is sent only after the image is set. A failed decode or any
 * exception reports cancellation instead, called directly on this worker thread.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class AdImageLoader implements Runnable {

    final AppLovinAdapter adapter;
    final String imageUrl;
    final ImageButton button;
    final String trackerUrl;

    AdImageLoader(AppLovinAdapter adapter, String imageUrl, ImageButton button, String trackerUrl) {
        this.adapter = adapter;
        this.imageUrl = imageUrl;
        this.button = button;
        this.trackerUrl = trackerUrl;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(imageUrl).openConnection();
            con.connect();
            InputStream in = con.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in);
            final Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            in.close();
            // decodeStream returns null when the bytes are not an image it can decode.
            if (bitmap == null) {
                adapter.listener.onCancel();
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    button.setImageBitmap(bitmap);
                    button.invalidate();
                    new Thread(new ImpressionTracker(adapter, trackerUrl)).start();
                    adapter.listener.onComplete();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            adapter.listener.onCancel();
        }
    }
}
