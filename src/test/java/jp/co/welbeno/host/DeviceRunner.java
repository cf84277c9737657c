package jp.co.welbeno.host;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.server.AdServer;
import stubs.server.ComicServer;
import stubs.server.TwitterServer;
import stubs.server.VideoAdServer;

/**
 * The start: runs the app under Robolectric as a device starts it (README). Arguments:
 * [--uri URI] [--tap ID_NAME_OR_TEXT]... [--out PNG]. The stand-in servers are started on
 * loopback and the app is pointed at them; DeviceSession does the host's part.
 */
public final class DeviceRunner {
    public static void main(String[] args) throws Exception {
        StringBuilder taps = new StringBuilder();
        String out = "target/screen.png";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--uri": System.setProperty("run.uri", args[++i]); break;
                case "--tap": taps.append(args[++i]).append('\n'); break;
                case "--out": out = args[++i]; break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        System.setProperty("run.taps", taps.toString());
        System.setProperty("run.out", new File(out).getAbsolutePath());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");

        ComicServer comics = ComicServer.start(0, new File("stubs/servers/comic-catalog.json"));
        System.setProperty("comic.api.base_url", comics.baseUrl());
        AdServer ads = AdServer.start(0, new File("stubs/servers/ad-catalog.json"));
        System.setProperty("ad.api.base_url", ads.baseUrl());
        TwitterServer twitter = TwitterServer.start(0);
        twitter.twitter4jProperties().forEach(System::setProperty);
        VideoAdServer videoAds = VideoAdServer.start(0);
        System.setProperty("applovin.ad.url", videoAds.adUrl());
        try {
            Result result = JUnitCore.runClasses(DeviceSession.class);
            for (Failure failure : result.getFailures()) {
                System.err.println(failure.getTrace());
            }
            System.exit(result.wasSuccessful() ? 0 : 1);
        } finally {
            videoAds.stop();
            twitter.stop();
            ads.stop();
            comics.stop();
        }
    }
}
