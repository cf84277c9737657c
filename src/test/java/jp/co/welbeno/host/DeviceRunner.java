package jp.co.welbeno.host;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app under Robolectric as a device starts it (README). Arguments, done in
 * their order: [--uri URI] [--tap ID_NAME_OR_TEXT] [--long-press ID_NAME_OR_TEXT] [--type TEXT]
 * [--seek ID_NAME PROGRESS] [--relaunch] [--comic-server-down]... [--catalog JSON] [--out PNG]. A first --uri launches the app with that link, a later one is a link tapped while
 * it runs. DeviceSession starts the stand-in servers on loopback and does the host's part.
 */
public final class DeviceRunner {
    public static void main(String[] args) throws Exception {
        StringBuilder steps = new StringBuilder();
        String out = "target/screen.png";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--uri": steps.append("uri ").append(args[++i]).append('\n'); break;
                case "--tap": steps.append("tap ").append(args[++i]).append('\n'); break;
                case "--long-press": steps.append("long-press ").append(args[++i]).append('\n'); break;
                case "--type": steps.append("type ").append(args[++i]).append('\n'); break;
                case "--seek": steps.append("seek ").append(args[++i]).append(' ').append(args[++i]).append('\n'); break;
                case "--relaunch": steps.append("relaunch\n"); break;
                case "--comic-server-down": steps.append("down\n"); break;
                case "--catalog": System.setProperty("comic.catalog", args[++i]); break;
                case "--out": out = args[++i]; break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        System.setProperty("run.steps", steps.toString());
        System.setProperty("run.out", new File(out).getAbsolutePath());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");

        Result result = JUnitCore.runClasses(DeviceSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
