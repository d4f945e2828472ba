/*
 * "My videos": lists the files in the download folder; a tap opens one.
 */
package com.galdelor.vimeodownloader;

import util.AppUtils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sawapps.video.downloader.R;

import java.io.File;

public class recyclerview extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.mn_myvideo));
        }

        // The same folder NewDownloadDialog.getDownloadDirectory saves into.
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.pref_appname), MODE_PRIVATE);
        // This uses the same key and default as SettingsActivity, so the list matches the folder
        // shown there.
        String dir = prefs.getString(getResources().getString(R.string.pref_dir),
                Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername));
        // listFiles returns null when the folder does not exist, is not a directory or cannot be
        // read.
        File[] listed = new File(dir).listFiles();
        // The empty array keeps getItemCount and binding free of null checks. The array is final
        // so the adapter can capture it, and it is a snapshot in the order listFiles gave, which
        // includes subfolders.
        final File[] files = listed == null ? new File[0] : listed;

        RecyclerView list = (RecyclerView) findViewById(R.id.filelist);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // simple_list_item_1's root view is a TextView, which is why onBindViewHolder
                // casts itemView directly.
                View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                ((TextView) holder.itemView).setText(files[position].getName());
                // The listener is replaced at every bind and captures that row's position; this
                // stays valid because the array never changes while the screen is open.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // openFile wraps the path in a FileProvider content URI and asks another
                        // app to view it.
                        AppUtils.openFile(files[position].getAbsolutePath(), recyclerview.this);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return files.length;
            }
        });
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
