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

import java.util.ArrayList;
import java.util.List;

public class DownloadDialogTest extends AppTestBase {

    /** Opens the dialog the way MainActivity does once a page has been read. */
    static NewDownloadDialog showDialog(MainActivity activity, List<String> images, List<String> videos, String desc) throws Exception {
        activity.imageUrls.addAll(images);
        activity.videoUrls.addAll(videos);
        activity.description = desc;
        activity.showResults();
        idleUntil(() -> dialogOf(activity) != null && dialogOf(activity).getView() != null);
        return dialogOf(activity);
    }

    static String[] download(MainActivity activity, long id) {
        Cursor c = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(id));
        assertTrue(c.moveToFirst());
        return new String[]{c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)), c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))};
    }

    @Test
    public void videoRowsQueueUnderTheTypedOrARandomNameAndCloseTheDialog() throws Exception {
        grantStorage();
        MainActivity activity = startMain();
        String dir = activity.getSharedPreferences("videodownloader", Context.MODE_PRIVATE).getString("pref_dir", "");
        NewDownloadDialog dialog = showDialog(activity, new ArrayList<>(),
                List.of("https://cdn.example/v/a-360.mp4?s=1", "https://cdn.example/v/a-720.webm"), "");
        View view = dialog.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.linearvideo1).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.linearvideo2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.linearvideo3).getVisibility());
        assertFalse(((EditText) view.findViewById(R.id.editvideo1)).getText().toString().isEmpty());

        ((EditText) view.findViewById(R.id.editvideo1)).setText("clip");
        ((EditText) view.findViewById(R.id.editvideo2)).setText("");
        view.findViewById(R.id.video1).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.linearvideo1).getVisibility());
        assertTrue(dialog.getDialog().isShowing());
        view.findViewById(R.id.video2).performClick();

        assertEquals(2, MainActivity.timestamps.size());
        String[] first = download(activity, MainActivity.timestamps.get(0));
        String[] second = download(activity, MainActivity.timestamps.get(1));
        String typedExt = first[0].contains("360") ? ".mp4" : ".webm";
        assertEquals("file://" + dir + "/clip" + typedExt, first[1]);
        assertTrue(second[1], second[1].matches("file://" + dir + "/video_[0-9a-f]{8}\\.(mp4|webm)"));
        assertNotEquals(first[0], second[0]);
        idleUntil(() -> dialogOf(activity) == null);
        assertNull(dialogOf(activity));
    }

    @Test
    public void everyActionAsksForStorageFirstAndRunsOnlyWhenGranted() throws Exception {
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            MainActivity activity = startMain();
            View view = showDialog(activity, new ArrayList<>(), List.of("https://cdn.example/v/b.mp4"), "").getView();
            ShadowActivity shadow = shadowOf(activity);
            view.findViewById(R.id.watch1).performClick();
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            shadow.clearNextStartedActivities();

            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertNull(shadow.getNextStartedActivity());
                assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Storage permission is needed"));
            } else {
                assertEquals(videoPlayer.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
