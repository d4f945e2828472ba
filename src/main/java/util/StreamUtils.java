/*
 * Static helpers for links and HLS playlists: the link in pasted text, a file link's extension,
 * the entries of a playlist and the User-Agent to send.
 */
package util;

import java.util.ArrayList;

public class StreamUtils {
    private static final String MOBILE_USER_AGENT = "Mozilla/5.0 (Linux; Android 9; Pixel 3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Mobile Safari/537.36";
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";

    /**
     * The first http(s) link in the text, else the text trimmed.
     */
    public static String normalizeUrl(String text) {
        String link = AppUtils.findFirstMatch(text, "(https?://[^\\s\"']+)");
        return link.isEmpty() ? text.trim() : link;
    }

    /**
     * The extension of the link's file name with its dot, such as ".mp4"; "" when it has none.
     */
    public static String getExtension(String url) {
        return AppUtils.findFirstMatch(url.split("[?#]")[0], "[^/]*(\\.[A-Za-z0-9]+)$");
    }

    /**
     * The URI lines of an HLS playlist, in order: every line that is neither blank nor a tag.
     */
    public static ArrayList<String> extractUrls(String playlist) {
        ArrayList<String> urls = new ArrayList<>();
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                urls.add(line);
            }
        }
        return urls;
    }

    public static ArrayList<String> parsePlaylistUrls(String playlist) {
        return extractUrls(playlist);
    }

    /**
     * A desktop browser's User-Agent for "desktop", in any case; a mobile one otherwise.
     */
    public static String getUserAgent(String kind) {
        return kind.equalsIgnoreCase("desktop") ? DESKTOP_USER_AGENT : MOBILE_USER_AGENT;
    }
}
