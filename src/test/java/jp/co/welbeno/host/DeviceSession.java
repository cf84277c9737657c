package jp.co.welbeno.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's run (not a test; DeviceRunner starts it): launches the app on a Device,
 * taps, then prints the screen's texts and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PostingResultReceiver.class)
public class DeviceSession {
    @Test
    public void run() throws Exception {
        Device device = Device.launch(System.getProperty("run.uri", ""));
        for (String tap : System.getProperty("run.taps", "").split("\n")) {
            if (!tap.isEmpty()) {
                device.tap(tap);
            }
        }
        Activity top = device.top();
        System.out.println("activity: " + top.getClass().getName() + " \"" + top.getTitle() + "\"");
        for (String line : device.texts()) {
            System.out.println("  " + line);
        }
        String out = System.getProperty("run.out");
        device.screenshot(out);
        System.out.println("screenshot: " + out);
    }
}
