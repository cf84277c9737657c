// Stand-in for the AppLovin ad server that AppLovinAdapter and VideoAdAdapter ask over HTTP, for local runs and
// tests. Loopback only (127.0.0.1); the system property applovin.ad.url takes adUrl(). Every ad request
// (GET ad?sdk_key=...) is answered with one ad in the XML the adapters read: an Image (width and height attributes)
// for the interstitial, a Video for the video spot, an Action (click URL) and a Tracker of type "impression", each
// URL on this server. GET media/ad.png is the image (a solid-colour PNG); GET click and impression answer 200 with an
// empty body; media/ad.mp4 answers 404, as no movie is bundled (a player reports an error and the video spot pauses).
// Every request is recorded.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class VideoAdServer extends LoopbackServer {
    private static final int IMAGE_WIDTH = 320;
    private static final int IMAGE_HEIGHT = 480;

    private final byte[] png = ComicServer.png(IMAGE_WIDTH, IMAGE_HEIGHT, 0x8E24AA);

    private VideoAdServer(int port) throws IOException {
        super(port, "video-ad-server", 2);
    }

    /** Starts serving on 127.0.0.1:port (0 = any free port). */
    public static VideoAdServer start(int port) throws IOException {
        VideoAdServer s = new VideoAdServer(port);
        s.http.start();
        return s;
    }

    /** "http://127.0.0.1:PORT/ad", the value for the system property applovin.ad.url. */
    public String adUrl() { return base + "ad"; }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8083).adUrl());
        Thread.currentThread().join();
    }

    @Override
    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            requests.add(ex.getRequestURI().toString());
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (!"GET".equals(ex.getRequestMethod())) {
                ComicServer.send(ex, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("ad")) {
                ComicServer.send(ex, 200, "text/xml; charset=UTF-8", ad().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("media/ad.png")) {
                ComicServer.send(ex, 200, "image/png", png);
            } else if (path.equals("click") || path.equals("impression")) {
                ComicServer.send(ex, 200, "text/plain", new byte[0]);
            } else {
                ComicServer.send(ex, 404, "text/plain; charset=UTF-8", ("not here: " + path).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private String ad() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Ad>\n"
                + "  <Image width=\"" + IMAGE_WIDTH + "\" height=\"" + IMAGE_HEIGHT + "\">" + base + "media/ad.png</Image>\n"
                + "  <Video>" + base + "media/ad.mp4</Video>\n"
                + "  <Action>" + base + "click</Action>\n"
                + "  <Tracker type=\"impression\">" + base + "impression</Tracker>\n"
                + "</Ad>\n";
    }
}
