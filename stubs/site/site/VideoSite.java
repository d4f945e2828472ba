/*
 * Stand-in for the video site (its player pages, thumbnails, files and HLS streams), which can't
 * be reached here. A small HTTP and HTTPS server on 127.0.0.1 ports 80 and 443 that builds every
 * answer from the catalog beside it (catalog.txt) and the request; an unknown id gets a 404.
 * The host names point here through the hosts file beside it (-Djdk.net.hosts.file), and the
 * HTTPS key comes from the key store named by -Dsite.keystore, made at build time.
 *
 *   /video/<id>                    player page: og:image, og:description and the player config
 *   /thumb/<id>.png                a small image
 *   /files/<id>/<quality>.mp4      a progressive file
 *   /hls/<id>/master.m3u8          master playlist, variants relative to its folder
 *   /hls/<id>/<quality>/index.m3u8 variant playlist, segments relative to its folder
 *   /hls/<id>/<quality>/<n>.ts     segment n; the catalog's lost segment gets a 404
 *   /stream/<id>.m3u8              a redirect to the player host's master playlist
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VideoSite implements HttpHandler {
    public static final String HOST = "https://player.vimeo.com";

    /** One catalog line. */
    public static class Video {
        public String id, title, description;
        public String[] qualities;
        public int segments, lost = -1;
    }

    public static final Map<String, Video> CATALOG = new HashMap<>();

    /** Starts the servers once per JVM, whatever class loader asks. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("site.started") != null) {
            return;
        }
        try (InputStream in = VideoSite.class.getResourceAsStream("catalog.txt")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                Video v = new Video();
                v.id = f[0];
                v.title = f[1];
                v.description = f[2];
                v.qualities = f[3].split(",");
                v.segments = Integer.parseInt(f[4].trim());
                if (f.length > 5) {
                    v.lost = Integer.parseInt(f[5].trim());
                }
                CATALOG.put(v.id, v);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("site.keystore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", new VideoSite());
            server.start();
        }
        System.setProperty("site.started", "true");
    }

    /** The bytes of HLS segment n of a video's quality: they name all three, so joins can be checked. */
    public static byte[] segment(String id, String quality, int n) {
        // These segments are plain ASCII text, not the MPEG-TS data that real HLS .ts segments
        // carry.
        return ("[" + id + " " + quality + "p segment " + n + "]\n").repeat(200).getBytes(StandardCharsets.US_ASCII);
    }

    /** The paths served, in the order of the answers in answer(). */
    private static final Pattern[] ROUTES = {
            Pattern.compile("/video/(\\d+)"),
            Pattern.compile("/thumb/(\\d+)\\.png"),
            Pattern.compile("/files/(\\d+)/(\\d+)\\.mp4"),
            Pattern.compile("/hls/(\\d+)/master\\.m3u8"),
            Pattern.compile("/hls/(\\d+)/(\\d+)/index\\.m3u8"),
            Pattern.compile("/hls/(\\d+)/(\\d+)/(\\d+)\\.ts")};
    private static final Pattern REDIRECT = Pattern.compile("/stream/(\\d+)\\.m3u8");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = null;
        for (int route = 0; route < ROUTES.length && body == null; route++) {
            Matcher m = ROUTES[route].matcher(exchange.getRequestURI().getPath());
            if (m.matches() && CATALOG.containsKey(m.group(1))) {
                Video v = CATALOG.get(m.group(1));
                String quality = m.groupCount() > 1 ? m.group(2) : null;
                int segment = m.groupCount() > 2 ? Integer.parseInt(m.group(3)) : 0;
                if ((quality == null || Arrays.asList(v.qualities).contains(quality)) && segment < v.segments && !(route == 5 && segment == v.lost)) {
                    body = answer(v, route, quality, segment);
                }
            }
        }
        Matcher stream = REDIRECT.matcher(exchange.getRequestURI().getPath());
        if (stream.matches() && CATALOG.containsKey(stream.group(1))) {
            exchange.getResponseHeaders().set("Location", HOST + "/hls/" + stream.group(1) + "/master.m3u8");
            exchange.sendResponseHeaders(302, -1);
        } else if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] answer(Video v, int route, String quality, int segment) throws IOException {
        StringBuilder out = new StringBuilder();
        switch (route) {
            case 0:
                StringBuilder files = new StringBuilder();
                for (String q : v.qualities) {
                    files.append(files.length() > 0 ? "," : "").append("{\"quality\":\"").append(q)
                            .append("p\",\"url\":\"").append(HOST).append("/files/").append(v.id).append('/').append(q).append(".mp4\"}");
                }
                out.append("<!DOCTYPE html>\n<html><head><title>").append(escape(v.title)).append("</title>\n")
                        .append("<meta property=\"og:image\" content=\"").append(HOST).append("/thumb/").append(v.id).append(".png?w=64&amp;h=36\">\n")
                        .append("<meta property=\"og:description\" content=\"").append(escape(v.description)).append("\">\n")
                        .append("</head><body><div class=\"player\"></div>\n<script>(function(e,a){var t={\"request\":{\"files\":{\"progressive\":[")
                        .append(files).append("],\"hls\":{\"url\":\"").append(HOST).append("/hls/").append(v.id)
                        .append("/master.m3u8\"}}},\"video\":{\"id\":").append(v.id).append("}};if(!t.request){return;}e.config=t;})(this,1);</script>\n</body></html>\n");
                return out.toString().getBytes(StandardCharsets.UTF_8);
            case 1:
                BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
                // The thumbnail is one flat colour picked from the id's hash, not a frame of the
                // video as a real thumbnail is.
                int rgb = Color.HSBtoRGB((v.id.hashCode() % 360) / 360f, 0.6f, 0.8f);
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 36; y++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return png.toByteArray();
            case 2:
                // The progressive file is repeated ASCII text naming id and quality, not MP4 video
                // data as the real site serves.
                return ("[" + v.id + " " + quality + "p progressive file]\n").repeat(500).getBytes(StandardCharsets.US_ASCII);
            case 5:
                return segment(v.id, quality, segment);
            default:
                out.append("#EXTM3U\n");
                if (route == 3) {
                    for (String q : v.qualities) {
                        out.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(Integer.parseInt(q) * 2000).append(",RESOLUTION=")
                                .append(Integer.parseInt(q) * 16 / 9).append('x').append(q).append('\n')
                                .append(q).append("/index.m3u8\n");
                    }
                } else {
                    out.append("#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
                    for (int n = 0; n < v.segments; n++) {
                        out.append("#EXTINF:4.0,\n").append(n).append(".ts\n");
                    }
                    out.append("#EXT-X-ENDLIST\n");
                }
                return out.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
