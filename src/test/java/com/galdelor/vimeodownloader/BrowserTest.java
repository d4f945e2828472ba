/*
 * Drives the in-app browser vimeoapi2, opened from the main screen's drawer, against the VideoSite
 * server that AppTestBase starts before each test. Sources that the page script reports and links
 * the user taps should open NewDownloadDialog with the rows that fit the kind of link. The report
 * helper feeds one source to onVSI and waits until the dialog's view exists; the tests then tap
 * rows and poll with idleUntil while downloads run in the background. The last two tests check the
 * WebView wiring: start page, progress bar, page script, navigation buttons and which links
 * shouldOverrideUrlLoading keeps from loading.
 */
package com.galdelor.vimeodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sawapps.video.downloader.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import site.VideoSite;
import sniffer.JsScriptProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class BrowserTest extends AppTestBase {

    /** The browser screen, opened from the drawer, with the page script reporting one source. */
    static NewDownloadDialog report(String source) throws Exception {
        // Each call starts a new main screen and a new browser, so two report calls in one test
        // never share a dialog.
        vimeoapi2 browser = openFromDrawer(startMain(), R.id.vimeoapi, vimeoapi2.class);
        // The link is wrapped in double quotes, as the page script's q() sends it, and the poster
        // is empty.
        browser.onVSI("\"" + source + "\"", "Short loop", "");
        // The dialog is added asynchronously; a non-null view means its layout exists and its rows
        // can be read. If 10 s pass without that, dialogOf returns null and the caller fails on
        // getView.
        idleUntil(() -> dialogOf(browser) != null && dialogOf(browser).getView() != null);
        return dialogOf(browser);
    }

    /**
     * Counts how many of the given row ids are VISIBLE; for example, if one of three rows shows,
     * the result is 1.
     */
    static int visibleRows(View view, int... rows) {
        int visible = 0;
        for (int row : rows) {
            visible += view.findViewById(row).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void aReportedVideoFileOrPageLinkOpensTheDialog() throws Exception {
        View view = report(VideoSite.HOST + "/files/1084537/360.mp4").getView();
        // A direct .mp4 link gives exactly one video row, and the title argument appears in
        // copytext.
        assertEquals(1, visibleRows(view, R.id.linearvideo1, R.id.linearvideo2, R.id.linearvideo3));
        assertEquals("Short loop", ((TextView) view.findViewById(R.id.copytext)).getText().toString());

        view = report("https://vimeo.com/76979871").getView();
        // A page link gives all three video rows and no playlist row.
        assertEquals(3, visibleRows(view, R.id.linearvideo1, R.id.linearvideo2, R.id.linearvideo3));
        assertEquals(0, visibleRows(view, R.id.linearm3u81));
    }

    @Test
    public void aPlaylistLinkOffersItsVariantsAndDownloadsOneIntoOneFile() throws Exception {
        // With the permission granted, PermissionRequester runs the download at once instead of
        // asking through the dialog.
        grantStorage();
        // redirected to the player host, whose playlists name their entries relative to their folder
        NewDownloadDialog dialog = report("https://vimeo.com/stream/76979871.m3u8");
        View view = dialog.getView();
        // The master playlist's three variants give three playlist rows, and no video or image
        // row.
        assertEquals(3, visibleRows(view, R.id.linearm3u81, R.id.linearm3u82, R.id.linearm3u83));
        assertEquals(0, visibleRows(view, R.id.linearvideo1, R.id.linearimage1));

        view.findViewById(R.id.m3u81).performClick();
        // The progress row shows as soon as the row is tapped; when the download finishes it is
        // hidden and the final row is shown.
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressleanerm3u81).getVisibility());
        idleUntil(() -> view.findViewById(R.id.finalleanerm3u81).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.progressleanerm3u81).getVisibility());
        File file = new File(dialog.videoPath1);
        assertTrue(file.getName().endsWith(".mp4"));
        // The file is saved in the folder stored under pref_dir in the "videodownloader"
        // preferences (mode 0 is private).
        assertEquals(dialog.getActivity().getSharedPreferences("videodownloader", 0).getString("pref_dir", ""), file.getParent());
        byte[] bytes = Files.readAllBytes(file.toPath());
        boolean joined = false;
        // The test does not fix which variant row 1 maps to: it passes if the file equals the
        // segments 0 to segments−1 of any single quality, joined in order.
        for (String quality : VideoSite.CATALOG.get("76979871").qualities) {
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            for (int n = 0; n < VideoSite.CATALOG.get("76979871").segments; n++) {
                expected.write(VideoSite.segment("76979871", quality, n));
            }
            joined |= java.util.Arrays.equals(expected.toByteArray(), bytes);
        }
        assertTrue(joined);

        view.findViewById(R.id.openm3u81).performClick();
        // Open must send ACTION_VIEW with the type video/mp4 and a URI that ends in the file's
        // path.
        Intent open = shadowOf(dialog.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        assertTrue(open.getData().toString().endsWith(file.getPath()));
        view.findViewById(R.id.sharem3u81).performClick();
        // Share goes through a chooser, so the real intent is its EXTRA_INTENT; its stream must be
        // the same URI that open used.
        Intent share = shadowOf(dialog.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Delete removes the file and hides the row.
        view.findViewById(R.id.deletem3u81).performClick();
        assertFalse(file.exists());
        assertEquals(View.GONE, view.findViewById(R.id.linearm3u81).getVisibility());

        view.findViewById(R.id.m3u82).performClick();
        // The task is kept in a local so its status can still be polled after stop is tapped.
        AsyncTask task = dialog.downloadTask2;
        view.findViewById(R.id.m3u8stop2).performClick();
        // Stop cancels the task; after it finishes, the row is gone and no partial file is left.
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(task.isCancelled());
        assertEquals(View.GONE, view.findViewById(R.id.linearm3u82).getVisibility());
        assertFalse(new File(dialog.videoPath2).exists());

        view.findViewById(R.id.m3u83).performClick();
        AsyncTask running = dialog.downloadTask3;
        vimeoapi2 browser = (vimeoapi2) dialog.getActivity();
        // The dialog's cancel button also cancels a download still running, then removes the
        // dialog.
        view.findViewById(R.id.cancel).performClick();
        assertTrue(running.isCancelled());
        idleUntil(() -> dialogOf(browser) == null);
        assertNull(dialogOf(browser));

        // a video file found next offers that file alone, not the earlier stream's variants
        browser.onVSI("\"" + VideoSite.HOST + "/files/1084537/360.mp4\"", "Short loop", "");
        idleUntil(() -> dialogOf(browser) != null && dialogOf(browser).getView() != null);
        View next = dialogOf(browser).getView();
        assertEquals(1, visibleRows(next, R.id.linearvideo1, R.id.linearvideo2, R.id.linearvideo3));
        assertEquals(0, visibleRows(next, R.id.linearm3u81, R.id.linearm3u82, R.id.linearm3u83));
    }

    @Test
    public void aStreamThatLosesASegmentFailsAndKeepsNoFile() throws Exception {
        grantStorage();
        // Per the test's name, this stream loses a segment while it downloads.
        NewDownloadDialog dialog = report(VideoSite.HOST + "/hls/2040817/master.m3u8");
        View view = dialog.getView();
        view.findViewById(R.id.m3u81).performClick();
        AsyncTask task = dialog.downloadTask1;
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // Runs whatever was posted to the main looper before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed download.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view.findViewById(R.id.finalleanerm3u81).getVisibility());
        // A failed download leaves no final row and no file behind.
        assertFalse(new File(dialog.videoPath1).exists());
    }

    @Test
    public void theBrowserLoadsTheSearchPageWithItsBarAndRunsThePageScript() {
        vimeoapi2 browser = openFromDrawer(startMain(), R.id.vimeoapi, vimeoapi2.class);
        WebView web = browser.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // The browser starts on the search page, with one ad view in unitads, and registers itself
        // as the "set" interface that the page script calls.
        assertEquals("https://vimeo.com/search", shadow.getLastLoadedUrl());
        assertEquals(1, ((LinearLayout) browser.findViewById(R.id.unitads)).getChildCount());
        assertSame(browser, shadow.getJavascriptInterface("set"));

        // Progress from the chrome client is copied to the progress bar.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) browser.findViewById(R.id.mprogress)).getProgress());
        // When a page finishes, the page script is loaded as a javascript: URL and the progress
        // bar is hidden.
        shadow.getWebViewClient().onPageFinished(web, "https://vimeo.com/search");
        assertEquals(JsScriptProvider.getScript(), shadow.getLastLoadedUrl());
        assertEquals(View.GONE, browser.findViewById(R.id.mprogress).getVisibility());

        // Two history entries give back and forward a place to go; the shadow counts the calls.
        shadow.pushEntryToHistory("https://vimeo.com/a");
        shadow.pushEntryToHistory("https://vimeo.com/b");
        browser.findViewById(R.id.browserback).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        browser.findViewById(R.id.browsernext).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        // Home loads the search page again, and barexit hides the bar.
        browser.findViewById(R.id.browserhome).performClick();
        assertEquals("https://vimeo.com/search", shadow.getLastLoadedUrl());
        browser.findViewById(R.id.barexit).performClick();
        assertEquals(View.GONE, browser.findViewById(R.id.bar).getVisibility());
    }

    /**
     * A minimal main-frame GET request with a user gesture, for calling the WebResourceRequest
     * overload of shouldOverrideUrlLoading.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void videoFileLinksOpenTheDialogYouTubeGetsTheNoticeAndIntentLinksStay() {
        vimeoapi2 browser = openFromDrawer(startMain(), R.id.vimeoapi, vimeoapi2.class);
        WebView web = browser.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://scan/#Intent;scheme=app;end")));
        // A YouTube link is consumed, a notice page is loaded through loadData, and no dialog
        // opens.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.youtube.com/watch?v=x")));
        assertTrue(shadowOf(web).getLastLoadData().data.contains("We Don't Support Download From Youtube"));
        assertNull(dialogOf(browser));
        // An ordinary page link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://vimeo.com/channels")));

        // A video file link is consumed and opens the dialog with one video row, while the WebView
        // stays on the search page.
        assertTrue(client.shouldOverrideUrlLoading(web, request(VideoSite.HOST + "/files/1084537/360.mp4")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialogOf(browser).getView().findViewById(R.id.linearvideo1).getVisibility());
        assertEquals("https://vimeo.com/search", shadowOf(web).getLastLoadedUrl());
    }
}
