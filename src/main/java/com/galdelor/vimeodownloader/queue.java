/*
 * Lists the downloads started in this run (the ids in MainActivity.timestamps), newest first, each
 * with its title and its state as DownloadManager reports it when the screen opens.
 */
package com.galdelor.vimeodownloader;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sawapps.video.downloader.R;

import java.util.ArrayList;

public class queue extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.mn_queue));
        }

        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        ArrayList<String> rows = new ArrayList<>();
        // The list is walked from its last entry to its first, so the id added last is shown on
        // top.
        for (int i = MainActivity.timestamps.size() - 1; i >= 0; i--) {
            // There is one query per id; when DownloadManager no longer has that id, the cursor is
            // empty and no row is added.
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(MainActivity.timestamps.get(i)));
            if (cursor.moveToFirst()) {
                rows.add(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)) + "\n" + state(cursor));
            }
            // The cursor is closed whether or not a row was read.
            cursor.close();
        }
        ((ListView) findViewById(R.id.queuelist)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Turns the status column into the short word shown under the title.
     */
    private String state(Cursor cursor) {
        switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_RUNNING:
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // With 3,000,000 of 12,000,000 bytes done, 300,000,000 / 12,000,000 = 25 gives
                // "running 25%". Multiplying before dividing keeps the integer result exact, and a
                // total that is not above zero (size not known yet) shows 0%.
                return "running " + (total > 0 ? done * 100 / total : 0) + "%";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "done";
            case DownloadManager.STATUS_FAILED:
                return "failed";
            // Every other status, such as pending or paused, is shown as "pending".
            default:
                return "pending";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, which arrives as android.R.id.home, closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
