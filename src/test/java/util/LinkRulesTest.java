/*
 * Pins down the string rules of AppUtils and StreamUtils. Regex helpers give group one or an empty
 * string, and unescape decodes one pass of references. Video links and extensions are judged by
 * the last path segment alone. Pasted text gives its first link, and playlists give their URI
 * lines.
 */
package util;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.List;

public class LinkRulesTest {

    @Test
    public void matchesGiveGroupOneOrNothing() {
        // The pattern takes the last path segment, 123?x=1, and the split drops the query.
        assertEquals("123", AppUtils.findFirstMatch("https://vimeo.com/123?x=1", "(((?!/).)+)$").split("\\?")[0]);
        assertEquals("", AppUtils.findFirstMatch("no link", "(https?://\\S+)"));
        assertEquals(List.of("a.mp4", "b.mp4"), AppUtils.findAllMatches("\"a.mp4\" x \"b.mp4\"", "\"([^\"]+\\.mp4)\""));
    }

    @Test
    public void unescapeDecodesCharacterReferencesAndKeepsBackslashes() {
        assertEquals("a&b \"q\" 'x' <t> A\u00e9 \\/", AppUtils.unescape("a&amp;b &quot;q&quot; &#39;x&#39; &lt;t&gt; &#x41;&#233; \\/"));
        // Only one pass is made, so &amp;amp; loses one level and stays &amp;.
        assertEquals("&amp;", AppUtils.unescape("&amp;amp;"));
    }

    @Test
    public void onlyVideoFilesCountAsVideoLinks() {
        // The extension matches ignoring case, and the .m3u8 in the query is never looked at.
        assertTrue(AppUtils.isVideoUrl("https://cdn.example/v/clip.MP4?token=a.m3u8"));
        assertTrue(AppUtils.isVideoUrl("https://cdn.example/v/clip.webm#t=3"));
        assertFalse(AppUtils.isVideoUrl("https://cdn.example/hls/master.m3u8"));
        assertFalse(AppUtils.isVideoUrl("https://vimeo.com/123"));
        // .mp4 has to end the path, not sit inside it.
        assertFalse(AppUtils.isVideoUrl("https://cdn.example/clip.mp4/page"));
    }

    @Test
    public void extensionComesFromTheFileNameAlone() {
        assertEquals(".mp4", StreamUtils.getExtension("https://cdn.example/a.b/clip.mp4?name=x.jpg#f.gif"));
        assertEquals(".jpg", StreamUtils.getExtension("https://i.example/thumb.jpg"));
        // With no dot in the last segment the result is empty; the dotted folder and the query
        // don't count.
        assertEquals("", StreamUtils.getExtension("https://cdn.example/v.1/clip?x=a.mp4"));
    }

    @Test
    public void pastedTextGivesItsFirstLink() {
        assertEquals("https://vimeo.com/42", StreamUtils.normalizeUrl("look: https://vimeo.com/42 and http://x.example/1"));
        assertEquals("vimeo.com/42", StreamUtils.normalizeUrl("  vimeo.com/42 \n"));
    }

    @Test
    public void playlistEntriesAreItsUriLinesInOrder() {
        // Tag lines and blank lines are dropped, CRLF endings and surrounding spaces are trimmed,
        // and relative entries stay unresolved.
        String playlist = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\r\n/hls/1/720.m3u8\n\n  https://cdn.example/360.m3u8  \n#EXT-X-ENDLIST\n";
        assertEquals(List.of("/hls/1/720.m3u8", "https://cdn.example/360.m3u8"), StreamUtils.extractUrls(playlist));
        assertEquals(StreamUtils.extractUrls(playlist), StreamUtils.parsePlaylistUrls(playlist));
    }

    @Test
    public void userAgentKindIgnoresCase() {
        assertEquals(StreamUtils.getUserAgent("Desktop"), StreamUtils.getUserAgent("DESKTOP"));
        assertTrue(StreamUtils.getUserAgent("mobile").contains("Mobile"));
        assertFalse(StreamUtils.getUserAgent("Desktop").contains("Mobile"));
    }
}
