/*
 * Tests the download dialog that a typed link opens. Starting rows queues downloads in the system
 * download manager, and the dialog closes once every row has started. Each action first asks for
 * storage permission, and the copy button fills the clipboard. Each test starts the main screen,
 * types a link to get the dialog, clicks views by id and checks the outcome through Robolectric
 * shadows. Queued downloads are found through the static MainActivity.timestamps list, whose
 * entries serve as download manager ids.
 */
package com.galdelor.vimeodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.sawapps.video.downloader.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import site.VideoSite;

public class DownloadDialogTest extends AppTestBase {

    /**
     * Looks up one queued download by id and returns its source URI and local file URI, in that
     * order. The assertion fails the test when the manager has no row for that id.
     */
    static String[] download(MainActivity activity, long id) {
        Cursor c = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(id));
        assertTrue(c.moveToFirst());
        return new String[]{c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)), c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))};
    }

    @Test
    public void rowsQueueUnderTheTypedOrARandomNameAndTheDialogClosesWhenAllStarted() throws Exception {
        grantStorage();
        MainActivity activity = startMain();
        String dir = activity.getSharedPreferences("videodownloader", Context.MODE_PRIVATE).getString("pref_dir", "");
        NewDownloadDialog dialog = typeLink(activity, "https://vimeo.com/1084537");
        View view = dialog.getView();
        // The first video row's name field starts filled, so a non-empty default is checked before
        // the test replaces it with its own name.
        assertFalse(((EditText) view.findViewById(R.id.editvideo1)).getText().toString().isEmpty());

        ((EditText) view.findViewById(R.id.editvideo1)).setText("clip");
        ((EditText) view.findViewById(R.id.editimage1)).setText("");
        // Starting the first video row hides only that row and leaves the dialog open, because the
        // image row has not been started yet.
        view.findViewById(R.id.video1).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.linearvideo1).getVisibility());
        assertTrue(dialog.getDialog().isShowing());
        // The image row is the last unstarted row, so starting it is what lets the dialog close;
        // the close happens later, after the looper runs.
        view.findViewById(R.id.image1).performClick();

        // Two started rows give two entries in start order, so index 0 is the video and index 1 is
        // the image.
        assertEquals(2, MainActivity.timestamps.size());
        String[] video = download(activity, MainActivity.timestamps.get(0));
        assertEquals(VideoSite.HOST + "/files/1084537/360.mp4", video[0]);
        assertEquals("file://" + dir + "/clip.mp4", video[1]);
        String[] image = download(activity, MainActivity.timestamps.get(1));
        assertEquals(VideoSite.HOST + "/thumb/1084537.png?w=64&h=36", image[0]);
        // The image name was cleared, so the file gets a generated name in the same folder: video_
        // followed by eight lowercase hex digits and .png.
        assertTrue(image[1], image[1].matches("file://" + dir + "/video_[0-9a-f]{8}\\.png"));
        idleUntil(() -> dialogOf(activity) == null);
        assertNull(dialogOf(activity));
    }

    @Test
    public void everyActionAsksForStorageFirstAndRunsOnlyWhenGranted() throws Exception {
        // Runs the same flow twice, each time on a fresh activity: first with the permission
        // denied, then with it granted.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            MainActivity activity = startMain();
            View view = typeLink(activity, "https://vimeo.com/1084537").getView();
            ShadowActivity shadow = shadowOf(activity);
            view.findViewById(R.id.watch1).performClick();
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            // Clears the started activities so the checks below see only what the permission
            // answer triggers.
            shadow.clearNextStartedActivities();

            // Feeds the answer straight into the activity under the request's own code, as the
            // system does after its prompt.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertNull(shadow.getNextStartedActivity());
                assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Storage permission is needed"));
            } else {
                assertEquals(videoPlayer.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void copyPutsTheDescriptionOnTheClipboard() throws Exception {
        MainActivity activity = startMain();
        typeLink(activity, "https://vimeo.com/76979871").getView().findViewById(R.id.btncopytext).performClick();
        // The clipboard must hold the catalog entry's description exactly, with no added text.
        assertEquals(VideoSite.CATALOG.get("76979871").description, util.AppUtils.readClipboard(activity));
        assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());
    }
}
