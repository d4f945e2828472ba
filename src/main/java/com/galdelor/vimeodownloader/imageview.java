/*
 * Shows the image at the link in the "src" extra, fetched off the main thread.
 */
package com.galdelor.vimeodownloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.sawapps.video.downloader.R;

import java.io.InputStream;
import java.net.URL;

public class imageview extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing "src" extra reaches the task as null, so the URL constructor throws and the
        // user sees the toast.
        new ImageFetchTask().execute(getIntent().getStringExtra("src"));
    }

    class ImageFetchTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // try-with-resources closes the stream; any failure, whether a malformed link, a
            // network error or a bad response, becomes null.
            try (InputStream in = new URL(params[0]).openStream()) {
                // decodeStream also returns null when the bytes are not a decodable image, which
                // leads to the same toast.
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                ((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
            } else {
                Toast.makeText(imageview.this, "Could not load the image.", Toast.LENGTH_LONG).show();
            }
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
