/*
 * The two notification switches and the download folder, saved to the pref_appname preferences
 * as they change.
 */
package com.galdelor.vimeodownloader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.sawapps.video.downloader.R;

import java.io.File;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Holds the pref_appname preferences; it must be assigned before bindSwitch or the folder
     * watcher run, since both read and write through it.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.mn_settings));
        }

        // This lookup comes before the two bindSwitch calls, which read each switch's saved state
        // from prefs.
        prefs = getSharedPreferences(getResources().getString(R.string.pref_appname), MODE_PRIVATE);
        // The defaults are the ones MainActivity and NewDownloadDialog read.
        bindSwitch((Switch) findViewById(R.id.notification), getResources().getString(R.string.pref_notification));
        // A switch whose key was never saved shows as on, because bindSwitch falls back to true.
        bindSwitch((Switch) findViewById(R.id.notificationdownloader), getResources().getString(R.string.pref_notificationdownloader));

        final String dirKey = getResources().getString(R.string.pref_dir);
        EditText dir = (EditText) findViewById(R.id.downloaddir);
        // When nothing is saved, the default is the external storage path, a separator, then the
        // foldername string; recyclerview builds the same default.
        dir.setText(prefs.getString(dirKey, Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername)));
        // The watcher is added only after setText, so filling in the field here does not save
        // anything.
        dir.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke saves the trimmed text at once, so clearing the field stores ""
                // and readers get "" instead of the default.
                prefs.edit().putString(dirKey, s.toString().trim()).apply();
            }
        });
    }

    /**
     * Shows the stored flag for key and writes every toggle back under that same key.
     */
    private void bindSwitch(Switch view, final String key) {
        // The state is set before the listener is attached, so the initial value is not written
        // back.
        view.setChecked(prefs.getBoolean(key, true));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home and closes the screen; any other
        // item goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
