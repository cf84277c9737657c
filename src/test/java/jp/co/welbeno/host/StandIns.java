/*
 * Holds the four servers as static singletons. start binds each server to a free port (port 0) and
 * then writes their URLs and the Twitter settings into system properties. Each accessor calls
 * start first, so whichever call comes first starts the servers, and the null check on comics
 * turns later calls into no-ops. restartComics reuses the port from the current base URL, so the
 * properties already set stay valid.
 */
package jp.co.welbeno.host;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;

import stubs.server.AdServer;
import stubs.server.ComicServer;
import stubs.server.TwitterServer;
import stubs.server.VideoAdServer;

/** The stand-in servers on loopback, started once and pointed at by the app's base-URL settings. */
public final class StandIns {
    private static ComicServer comics;
    private static AdServer ads;
    private static TwitterServer twitter;
    private static VideoAdServer videoAds;

    private StandIns() {
    }

    public static synchronized void start() {
        if (comics != null) {
            return;
        }
        try {
            comics = ComicServer.start(0, catalog());
            ads = AdServer.start(0, new File("stubs/servers/ad-catalog.json"));
            twitter = TwitterServer.start(0);
            videoAds = VideoAdServer.start(0);
        } catch (IOException e) {
            // Wrapped as UncheckedIOException so start declares no checked exception to its
            // callers.
            throw new UncheckedIOException(e);
        }
        System.setProperty("comic.api.base_url", comics.baseUrl());
        System.setProperty("ad.api.base_url", ads.baseUrl());
        // twitter4jProperties yields key-value pairs, and each pair is copied into a system
        // property.
        twitter.twitter4jProperties().forEach(System::setProperty);
        System.setProperty("applovin.ad.url", videoAds.adUrl());
    }

    private static File catalog() {
        // The comic.catalog property, which DeviceRunner sets from --catalog, overrides the
        // default file and is read again on each start and restart.
        return new File(System.getProperty("comic.catalog", "stubs/servers/comic-catalog.json"));
    }

    /** Brings a stopped comic stand-in back on the port the app was pointed at. */
    public static synchronized void restartComics() throws IOException {
        // Needs start to have run, because comics must be non-null; a base URL on port 51234
        // restarts the server on 51234.
        comics = ComicServer.start(URI.create(comics.baseUrl()).getPort(), catalog());
    }

    public static ComicServer comics() {
        start();
        return comics;
    }

    public static TwitterServer twitter() {
        start();
        return twitter;
    }

    public static AdServer ads() {
        start();
        return ads;
    }
}
