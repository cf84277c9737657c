package jp.co.welbeno.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for two parts of a device that Robolectric lacks: the display compositor, which makes
 * a shown TextureView's layer and hands its SurfaceTexture to the view's listener (Robolectric's
 * TextureView never gets one), and the media decoder, which reads a movie file to play it
 * (Robolectric's MediaPlayer plays only sources it is told about; its MediaCodec's audio output
 * format lacks the PCM encoding a device's decoder reports). Movies are MP4 files; their length
 * comes from the file's mvhd box.
 */
public final class DeviceMedia {
    private DeviceMedia() {
    }

    /**
     * Lets MediaPlayer play a movie file as long as the file says; an unreadable one gets no media info (an error).
     * The AAC decoder's output is 16-bit PCM, as on a device (its samples pass through unchanged).
     */
    public static void install() {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(512, 512, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
            }
        }));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            long ms = durationMs(path);
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
        });
    }

    /**
     * Runs the main looper's tasks up to ms from now. Robolectric's display moves the clock a frame at each vsync, so
     * a running animator keeps a frame due and its idleFor never returns; this stops once the clock is past the end.
     */
    public static void run(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        for (Duration next = main.getNextScheduledTaskTime(); !next.isZero() && next.toMillis() <= end;
                next = main.getNextScheduledTaskTime()) {
            main.runOneTask();
        }
        if (SystemClock.uptimeMillis() < end) {
            main.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /** The compositor's pass: each attached, shown TextureView waiting for its layer gets a SurfaceTexture. */
    public static void compose() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            compose(root);
        }
    }

    private static void compose(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            if (texture.isAttachedToWindow() && texture.isShown() && texture.getSurfaceTextureListener() != null
                    && texture.getSurfaceTexture() == null && texture.getWidth() > 0 && texture.getHeight() > 0) {
                SurfaceTexture surface = new SurfaceTexture(0);
                surface.setDefaultBufferSize(texture.getWidth(), texture.getHeight());
                texture.setSurfaceTexture(surface);
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                compose(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The movie's length in ms from the mvhd box inside moov, or -1 when the file has none. */
    static long durationMs(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            for (long left = Long.MAX_VALUE; left >= 8; ) {
                long size = in.readInt() & 0xffffffffL;
                String type = new String(in.readNBytes(4), StandardCharsets.US_ASCII);
                if (type.equals("moov")) {
                    left = size - 8;  // go into it
                } else if (type.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipNBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? -1 : duration * 1000 / timescale;
                } else if (size < 8) {
                    return -1;
                } else {
                    in.skipNBytes(size - 8);
                    left -= size;
                }
            }
        } catch (IOException | RuntimeException e) {
            // not a readable MP4
        }
        return -1;
    }
}
