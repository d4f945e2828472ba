/*
 * Tests the screens reached from the drawer and from the download dialog: the guide, the download
 * queue, the downloaded-files list, settings, and the image and video player screens. Each test
 * starts the main screen, usually opens a dialog from a link or a screen from the drawer, and
 * checks views, preferences and started intents through Robolectric shadows. The queue test sets
 * download states directly on the shadow download manager's requests, using the ids from
 * MainActivity.timestamps.
 */
package com.galdelor.vimeodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import com.sawapps.video.downloader.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import site.VideoSite;

public class ScreensTest extends AppTestBase {

    @Test
    public void guideShowsHowToUseWithAnAdAndUpClosesIt() {
        Guide guide = openFromDrawer(startMain(), R.id.guide, Guide.class);
        assertEquals("How to use", guide.getSupportActionBar().getTitle());
        assertEquals(1, ((LinearLayout) guide.findViewById(R.id.admob_ads)).getChildCount());
        // The up arrow arrives as the home menu item and finishes the screen.
        shadowOf(guide).clickMenuItem(android.R.id.home);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void queueListsThisRunsDownloadsNewestFirstWithTheirState() throws Exception {
        grantStorage();
        MainActivity main = startMain();
        android.view.View dialog = typeLink(main, "https://vimeo.com/76979871").getView();
        ((EditText) dialog.findViewById(R.id.editvideo1)).setText("older");
        ((EditText) dialog.findViewById(R.id.editvideo2)).setText("newer");
        dialog.findViewById(R.id.video1).performClick();
        dialog.findViewById(R.id.video2).performClick();
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Index 0 is the first started row, named older, which is marked finished; index 1, named
        // newer, is set running with 50 of 200 bytes done.
        shadowOf(shadowOf(dm).getRequest(MainActivity.timestamps.get(0))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        DownloadManager.Request running = shadowOf(dm).getRequest(MainActivity.timestamps.get(1));
        shadowOf(running).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(running).setTotalSize(200);
        shadowOf(running).setBytesSoFar(50);

        ListView list = openFromDrawer(main, R.id.queue, queue.class).findViewById(R.id.queuelist);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first puts the running download on top, and 50 of 200 bytes shows as 25%.
        assertEquals("newer.mp4\nrunning 25%", list.getAdapter().getItem(0));
        assertEquals("older.mp4\ndone", list.getAdapter().getItem(1));
    }

    @Test
    public void myVideosListsTheDownloadFolderAndOpensATappedFile() throws Exception {
        MainActivity main = startMain();
        String dir = main.getSharedPreferences("videodownloader", Context.MODE_PRIVATE).getString("pref_dir", "");
        // Writes a one-byte file so the folder holds at least one entry the list can show.
        Files.write(new File(dir, "clip.mp4").toPath(), new byte[]{1});
        recyclerview screen = openFromDrawer(main, R.id.myvideo, recyclerview.class);
        RecyclerView list = screen.findViewById(R.id.filelist);
        // The list fills asynchronously, so the looper runs until rows appear.
        idleUntil(() -> list.getChildCount() > 0);

        // The count must match every entry in the folder, including any files other tests left
        // there.
        assertEquals(new File(dir).list().length, list.getAdapter().getItemCount());
        TextView row = null;
        // Rows are TextViews; the loop keeps the one whose text is the written file name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals("clip.mp4")) {
                row = (TextView) list.getChildAt(i);
            }
        }
        row.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        // The file is opened through the app's file provider as a content URI, which still ends
        // with the file's path.
        assertTrue(open.getData().toString().startsWith("content://com.sawapps.video.downloader.fileprovider/"));
        assertTrue(open.getData().toString().endsWith(dir + "/clip.mp4"));
    }

    @Test
    public void settingsShowAndSaveTheSwitchesAndTheFolder() {
        MainActivity main = startMain();
        SettingsActivity settings = openFromDrawer(main, R.id.settings, SettingsActivity.class);
        Switch notification = settings.findViewById(R.id.notification);
        Switch downloader = settings.findViewById(R.id.notificationdownloader);
        // Matches the first-run values: the start notification off, the download notification on.
        assertFalse(notification.isChecked());
        assertTrue(downloader.isChecked());

        // Each click toggles a switch and saves it right away: false becomes true, and true
        // becomes false.
        notification.performClick();
        downloader.performClick();
        ((EditText) settings.findViewById(R.id.downloaddir)).setText("/sdcard/Movies/mine");
        SharedPreferences prefs = main.getSharedPreferences("videodownloader", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("pref_notification", false));
        assertFalse(prefs.getBoolean("pref_notificationdownloader", true));
        assertEquals("/sdcard/Movies/mine", prefs.getString("pref_dir", ""));
    }

    @Test
    public void imageAndPlayerScreensShowTheRowsLinks() throws Exception {
        grantStorage();
        MainActivity main = startMain();
        android.view.View dialog = typeLink(main, "https://vimeo.com/1084537").getView();

        // The view button passes the thumbnail link to the image screen under the src extra.
        dialog.findViewById(R.id.view1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoSite.HOST + "/thumb/1084537.png?w=64&h=36", intent.getStringExtra("src"));
        ImageView shown = Robolectric.buildActivity(imageview.class, intent).setup().get().findViewById(R.id.image);
        // The image loads asynchronously, so the looper runs until a drawable is set.
        idleUntil(() -> shown.getDrawable() != null);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        // A thumbnail the site does not have produces a toast instead of an image.
        Robolectric.buildActivity(imageview.class, new Intent().putExtra("src", VideoSite.HOST + "/thumb/999.png")).setup();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not load the image.", ShadowToast.getTextOfLatestToast());

        // Storage was granted at the start, so the watch button starts the player without asking.
        dialog.findViewById(R.id.watch1).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        VideoView video = Robolectric.buildActivity(videoPlayer.class, intent).setup().get().findViewById(R.id.videoview);
        assertEquals(VideoSite.HOST + "/files/1084537/360.mp4", shadowOf(video).getVideoURIString());
        // The player is given the same 360 file link the download used, and it starts playing as
        // soon as it is set up.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
