/*
 * Reads newline-separated steps from the run.steps property and replays each one on a Device that
 * is launched when it is first needed. A first uri step launches the app with that link, and a
 * later uri step opens the link in the running app; any other step launches with an empty link if
 * nothing has launched yet. After the steps it prints the top activity's class and title and each
 * text the Device lists, then writes a screenshot to run.out. The config fixes a 360x640 dp xhdpi
 * screen and installs PostingResultReceiver.
 */
package jp.co.welbeno.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's run (not a test; DeviceRunner starts it): starts the stand-in servers,
 * launches the app on a Device, does the steps (printing the toasts shown), then prints the screen's
 * texts and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PostingResultReceiver.class)
public class DeviceSession {
    @Test
    public void run() throws Exception {
        // Starting the servers first puts their base URLs into system properties before any
        // launch.
        StandIns.start();
        Device device = null;
        // An empty run.steps splits into one empty string, which the isEmpty check skips, so the
        // launch falls to after the loop.
        for (String step : System.getProperty("run.steps", "").split("\n")) {
            if (step.startsWith("uri ") && device != null) {
                device.open(step.substring(4));
            } else if (step.startsWith("uri ")) {
                device = Device.launch(step.substring(4));
            } else if (!step.isEmpty()) {
                if (device == null) {
                    device = Device.launch("");
                }
                // Only the first space splits, so "tap Save all" gives "Save all"; for relaunch or
                // down, indexOf is -1 and argument is the whole step, which those branches ignore.
                String argument = step.substring(step.indexOf(' ') + 1);
                if (step.startsWith("tap ")) {
                    device.tap(argument);
                } else if (step.startsWith("long-press ")) {
                    device.longPress(argument);
                } else if (step.startsWith("type ")) {
                    device.type(argument);
                } else if (step.equals("relaunch")) {
                    device.relaunch();
                } else if (step.startsWith("seek ")) {
                    // "seek bar 40" gives bar[0] "bar" and bar[1] "40"; parseInt throws on a
                    // non-number and fails the run.
                    String[] bar = argument.split(" ");
                    device.seek(bar[0], Integer.parseInt(bar[1]));
                } else {
                    // Any other non-empty step is the down step; later steps run with the comic
                    // server stopped.
                    System.out.println("comic server down");
                    StandIns.comics().stop();
                }
            }
        }
        // With no steps at all, the app still launches once so there is a screen to report.
        if (device == null) {
            device = Device.launch("");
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
