package com.galdelor.vimeodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.sawapps.video.downloader.R;

import org.junit.Test;

import site.VideoSite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

public class BrowserTest extends AppTestBase {

    /** The browser screen, opened from the drawer, with the page script reporting one source. */
    static NewDownloadDialog report(String source) throws Exception {
        vimeoapi2 browser = openFromDrawer(startMain(), R.id.vimeoapi, vimeoapi2.class);
        browser.onVSI("\"" + source + "\"", "Short loop", "");
        idleUntil(() -> dialogOf(browser) != null && dialogOf(browser).getView() != null);
        return dialogOf(browser);
    }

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
        assertEquals(1, visibleRows(view, R.id.linearvideo1, R.id.linearvideo2, R.id.linearvideo3));
        assertEquals("Short loop", ((TextView) view.findViewById(R.id.copytext)).getText().toString());

        view = report("https://vimeo.com/76979871").getView();
        assertEquals(3, visibleRows(view, R.id.linearvideo1, R.id.linearvideo2, R.id.linearvideo3));
        assertEquals(0, visibleRows(view, R.id.linearm3u81));
    }

    @Test
    public void aPlaylistLinkOffersItsVariantsAndDownloadsOneIntoOneFile() throws Exception {
        grantStorage();
        NewDownloadDialog dialog = report(VideoSite.HOST + "/hls/76979871/master.m3u8");
        View view = dialog.getView();
        assertEquals(3, visibleRows(view, R.id.linearm3u81, R.id.linearm3u82, R.id.linearm3u83));
        assertEquals(0, visibleRows(view, R.id.linearvideo1, R.id.linearimage1));

        view.findViewById(R.id.m3u81).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressleanerm3u81).getVisibility());
        idleUntil(() -> view.findViewById(R.id.finalleanerm3u81).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.progressleanerm3u81).getVisibility());
        File file = new File(dialog.videoPath1);
        assertTrue(file.getName().endsWith(".mp4"));
        assertEquals(dialog.getActivity().getSharedPreferences("videodownloader", 0).getString("pref_dir", ""), file.getParent());
        byte[] bytes = Files.readAllBytes(file.toPath());
        boolean joined = false;
        for (String quality : VideoSite.CATALOG.get("76979871").qualities) {
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            for (int n = 0; n < VideoSite.CATALOG.get("76979871").segments; n++) {
                expected.write(VideoSite.segment("76979871", quality, n));
            }
            joined |= java.util.Arrays.equals(expected.toByteArray(), bytes);
        }
        assertTrue(joined);

        view.findViewById(R.id.openm3u81).performClick();
        Intent open = shadowOf(dialog.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        assertTrue(open.getData().toString().endsWith(file.getPath()));
        view.findViewById(R.id.sharem3u81).performClick();
        Intent share = shadowOf(dialog.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        view.findViewById(R.id.deletem3u81).performClick();
        assertFalse(file.exists());
        assertEquals(View.GONE, view.findViewById(R.id.linearm3u81).getVisibility());

        view.findViewById(R.id.m3u82).performClick();
        AsyncTask task = dialog.downloadTask2;
        view.findViewById(R.id.m3u8stop2).performClick();
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(task.isCancelled());
        assertEquals(View.GONE, view.findViewById(R.id.linearm3u82).getVisibility());
        assertFalse(new File(dialog.videoPath2).exists());
    }
}
