/*
 * Shows the media links handed in through the fragment arguments and lets the user act on each
 * one: up to four image rows, three video rows and three HLS playlist rows. Image and video
 * downloads go through startDownload, which builds a target path, passes it to
 * DownloadRequest.create, and hides the row; when no playlist links exist the dialog closes after
 * the last shown row is queued. A playlist row starts the inner DownloadTask, which fetches the
 * playlist and appends each segment to one .mp4 file while reporting percent progress to that row.
 * Each download, view and play click is wrapped in a PermissionRequester for external storage
 * writes, and onRequestPermissionsResult forwards the answer to the latest requester. The prefs
 * field is only assigned at the end of onCreateView, and getDownloadDirectory depends on it.
 */
package com.galdelor.vimeodownloader;

import util.AppUtils;
import util.DownloadRequest;
import util.PermissionRequester;
import util.StreamUtils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sawapps.video.downloader.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Every row has its own numbered set of widget fields, and list index n maps to row n+1, so index
 * 0 of imageUrls drives imageLayout1, imageNameEdit1 and imageButton1.
 */
public class NewDownloadDialog extends DialogFragment {


    /**
     * The text in these fields becomes the base file name of an image download; each is filled
     * with a generated name when its row is shown.
     */
    private EditText imageNameEdit1,imageNameEdit2,imageNameEdit3,imageNameEdit4;
    private TextView descriptionText;

    /**
     * The buttons numbered 1 to 3 without an image or video prefix belong to the playlist rows:
     * stop cancels a running task, and open, share and delete act on the finished file.
     */
    Button copyTextButton,viewButton1,viewButton2,viewButton3,viewButton4,watchButton1,
            watchButton2,watchButton3,cancelButton,shareButton1,shareButton2,shareButton3,deleteButton1,deleteButton2,deleteButton3,stopButton1,stopButton2,stopButton3,openButton1,openButton2,openButton3;
    private LinearLayout imageLayout1,imageLayout2,imageLayout3,imageLayout4,videoLayout1,videoLayout2,videoLayout3;
    /**
     * These empty lists are replaced in onCreateView by the lists read from the arguments, so
     * their initial values are never used.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> videoUrls = new ArrayList<>();
    private ArrayList<String> m3u8Urls = new ArrayList<>();
    ImageButton imageButton1,imageButton2,imageButton3,imageButton4,videoButton1,videoButton2,videoButton3;
    ImageView thumbnail1,thumbnail2,thumbnail3,thumbnail4;

    Button m3u8Button1,m3u8Button2,m3u8Button3;
    LinearLayout m3u8Layout1,m3u8Layout2,m3u8Layout3;
    private EditText videoNameEdit1,videoNameEdit2,videoNameEdit3;
    /**
     * Stays null until the end of onCreateView; getDownloadDirectory and startDownload read it, so
     * they only work after the view is created.
     */
    SharedPreferences prefs;
    String description;
    ProgressBar progressBar1,progressBar2,progressBar3;
    TextView progressText1,progressText2,progressText3;
    /**
     * Output path of each playlist row, assigned when that row's download starts; stop, open,
     * share and delete all read it, and it is null before the first start.
     */
    String videoPath1,videoPath2,videoPath3;
    /**
     * Holds only the requester from the most recent click, because each click replaces it;
     * onRequestPermissionsResult calls back into whichever object is stored here at that moment.
     */
    PermissionRequester permissionRequest;

    /**
     * Must stay a final int with a constant value, because onRequestPermissionsResult uses it as a
     * switch case label, and the compiler only accepts a constant there.
     */
    final int permissionRequestCode = 123;
    /**
     * When true, startDownload never decrements pendingCount, so the dialog stays open until the
     * user closes it and the playlist rows remain reachable.
     */
    boolean hasM3u8Links = false;
    /**
     * Set once in onCreateView to the number of shown image and video rows, then counted down by
     * startDownload; reaching 0 dismisses the dialog.
     */
    int pendingCount;

    /**
     * Returns the folder that downloads are saved into. A stored pref_dir value is used as is.
     * Without one, the method builds a folder under external storage and saves it to prefs, so
     * every later call takes the first branch. Either way the folder is created when it is
     * missing.
     */
    String getDownloadDirectory()
    {
        String dir = null;
        // "DEFAULT" is the fallback value that getString returns when no folder has been stored,
        // and it marks the unset state.
        if(!prefs.getString(getResources().getString(R.string.pref_dir),"DEFAULT").equals("DEFAULT"))
        {
            dir = prefs.getString(getResources().getString(R.string.pref_dir),"DEFAULT");
            if(!new File(dir).exists())
            {
                // mkdir creates only the last path element and its result is ignored, so a stored
                // folder whose parent is missing stays absent.
                new File(dir).mkdir();
            }
        }else
        {
            //use default directory
            dir = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);

            if(!new File(dir).exists())
            {
                new File(dir).mkdir();
            }

            // Saving the built path means the next call reads it back instead of building it
            // again.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getResources().getString(R.string.pref_dir),dir);
            editor.apply();
        }

        return dir;
    }

    /**
     * Queues one image or video download. The file is written to the download folder, named from
     * nameEdit or from a random name when the field is empty, with StreamUtils.getExtension(url)
     * appended. The row passed as layout is then hidden. When the first attempt throws, the method
     * retries once with a random name, and after a second failure it only shows a toast.
     */
    void startDownload(String url,EditText nameEdit,LinearLayout layout)
    {
        // Hides the soft keyboard when some view in the activity has focus, for example the name
        // field the user just edited.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        try
        {
            String path;
            // For example, typing clip gives the download folder, a separator, clip and then the
            // extension returned for the url; an empty field uses AppUtils.randomName() in place
            // of clip.
            if(!nameEdit.getText().toString().isEmpty()) {
                 path = getDownloadDirectory() + File.separator + nameEdit.getText().toString() + StreamUtils.getExtension(url);
            }else
            {
                path = getDownloadDirectory() + File.separator + AppUtils.randomName() + StreamUtils.getExtension(url);
            }

            // Notifications for the download are on unless the user has turned the
            // pref_notificationdownloader setting off; the default is true.
            boolean notification = prefs.getBoolean(getResources().getString(R.string.pref_notificationdownloader),true);

            // The value returned by DownloadRequest.create is kept in the shared
            // MainActivity.timestamps list, outside this dialog.
            MainActivity.timestamps.add(DownloadRequest.create(getActivity(),url,path,notification));
            // Toasts are only shown while the fragment is visible, so a call that finishes after
            // the dialog is gone shows nothing.
            if(isVisible()) {
                Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
            }
            // Hiding the row removes its button, so the same link cannot be queued a second time
            // from this dialog.
            layout.setVisibility(View.GONE);

            // Example: two images and one video give pendingCount 3, and queuing the third one
            // dismisses the dialog. When playlist rows exist the count is ignored.
            if(!hasM3u8Links)
            {
                pendingCount--;
                if(pendingCount == 0)
                {
                    this.getDialog().dismiss();
                }
            }

        }catch (Exception e) {

            // Same steps as above, except that the typed name is replaced by a random one.
            try {
                String path = getDownloadDirectory() + File.separator + AppUtils.randomName() + StreamUtils.getExtension(url);

                boolean notification = prefs.getBoolean(getResources().getString(R.string.pref_notificationdownloader),true);

                MainActivity.timestamps.add(DownloadRequest.create(getActivity(),url,path,notification));
                if(isVisible()) {
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
                }
                layout.setVisibility(View.GONE);
                if(!hasM3u8Links)
                {
                    pendingCount--;
                    if(pendingCount == 0)
                    {
                        this.getDialog().dismiss();
                    }
                }

            }catch (Exception ex) {
                // Reached only when both attempts threw; the row stays visible so the user can try
                // again.
                if(isVisible()) {
                    Toast.makeText(getActivity(), "Failed. Please try again or try Other link.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Removes the title bar from the dialog window. requestFeature has to run before the dialog's
     * content is set, which is why it is called here and not later. Outside touches do not close
     * the dialog, so it is closed by the cancel button, the back key or auto-dismiss.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try
        {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }catch (Exception e)
        {
            // Any failure to remove the title is ignored, and the dialog keeps its default window.
            e.getMessage();
        }

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    /**
     * Handle of each playlist row's running task. It is set when the row starts and cleared by
     * that row's stop button; the cancel button only cancels the task.
     */
    AsyncTask downloadTask1 = null, downloadTask2 = null, downloadTask3 = null;

    /**
     * For each playlist row, buttonLayout holds the start button, progressLayout holds the bar and
     * the stop button, and finalLayout holds open, share and delete. Starting a row swaps the
     * first for the second, and a successful DownloadTask swaps the second for the third.
     */
    LinearLayout buttonLayout1,buttonLayout2,buttonLayout3,progressLayout1,progressLayout2,progressLayout3,finalLayout1,finalLayout2,finalLayout3;



    /**
     * Binds all row widgets, reads and deduplicates the link lists from the arguments, shows one
     * row per link up to each kind's row count, and wires every button. It also shows the
     * interstitial ad when due and loads prefs last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.newdownloaddialog,container,false);

        imageNameEdit1 = view.findViewById(R.id.editimage1);
        imageNameEdit2 = view.findViewById(R.id.editimage2);
        imageNameEdit3 = view.findViewById(R.id.editimage3);
        imageNameEdit4 = view.findViewById(R.id.editimage4);
        imageButton1 = view.findViewById(R.id.image1);
        imageButton2 = view.findViewById(R.id.image2);
        imageButton3 = view.findViewById(R.id.image3);
        imageButton4 = view.findViewById(R.id.image4);
        thumbnail1 = view.findViewById(R.id.vimage1);
        thumbnail2 = view.findViewById(R.id.vimage2);
        thumbnail3 = view.findViewById(R.id.vimage3);
        thumbnail4 = view.findViewById(R.id.vimage4);
        viewButton1 = view.findViewById(R.id.view1);
        viewButton2 = view.findViewById(R.id.view2);
        viewButton3 = view.findViewById(R.id.view3);
        viewButton4 = view.findViewById(R.id.view4);
        imageLayout1 = view.findViewById(R.id.linearimage1);
        imageLayout2 = view.findViewById(R.id.linearimage2);
        imageLayout3 = view.findViewById(R.id.linearimage3);
        imageLayout4 = view.findViewById(R.id.linearimage4);
        videoNameEdit1 = view.findViewById(R.id.editvideo1);
        videoNameEdit2 = view.findViewById(R.id.editvideo2);
        videoNameEdit3 = view.findViewById(R.id.editvideo3);
        videoButton1 = view.findViewById(R.id.video1);
        videoButton2 = view.findViewById(R.id.video2);
        videoButton3 = view.findViewById(R.id.video3);
        watchButton1 = view.findViewById(R.id.watch1);
        watchButton2 = view.findViewById(R.id.watch2);
        watchButton3 = view.findViewById(R.id.watch3);
        videoLayout1 = view.findViewById(R.id.linearvideo1);
        videoLayout2 = view.findViewById(R.id.linearvideo2);
        videoLayout3 = view.findViewById(R.id.linearvideo3);
        m3u8Button1 = view.findViewById(R.id.m3u81);
        m3u8Button2 = view.findViewById(R.id.m3u82);
        m3u8Button3 = view.findViewById(R.id.m3u83);
        m3u8Layout1 = view.findViewById(R.id.linearm3u81);
        m3u8Layout2 = view.findViewById(R.id.linearm3u82);
        m3u8Layout3 = view.findViewById(R.id.linearm3u83);
        buttonLayout1 = view.findViewById(R.id.btnleanerm3u81);
        buttonLayout2 = view.findViewById(R.id.btnleanerm3u82);
        buttonLayout3 = view.findViewById(R.id.btnleanerm3u83);
        progressLayout1 = view.findViewById(R.id.progressleanerm3u81);
        progressLayout2 = view.findViewById(R.id.progressleanerm3u82);
        progressLayout3 = view.findViewById(R.id.progressleanerm3u83);
        finalLayout1 = view.findViewById(R.id.finalleanerm3u81);
        finalLayout2 = view.findViewById(R.id.finalleanerm3u82);
        finalLayout3 = view.findViewById(R.id.finalleanerm3u83);
        openButton1 = view.findViewById(R.id.openm3u81);
        openButton2 = view.findViewById(R.id.openm3u82);
        openButton3 = view.findViewById(R.id.openm3u83);
        shareButton1 = view.findViewById(R.id.sharem3u81);
        shareButton2 = view.findViewById(R.id.sharem3u82);
        shareButton3 = view.findViewById(R.id.sharem3u83);
        deleteButton1 = view.findViewById(R.id.deletem3u81);
        deleteButton2 = view.findViewById(R.id.deletem3u82);
        deleteButton3 = view.findViewById(R.id.deletem3u83);
        progressBar1 = view.findViewById(R.id.progressbar1);
        progressBar2 = view.findViewById(R.id.progressbar2);
        progressBar3 = view.findViewById(R.id.progressbar3);
        progressText1 = view.findViewById(R.id.txtprogress1);
        progressText2 = view.findViewById(R.id.txtprogress2);
        progressText3 = view.findViewById(R.id.txtprogress3);
        stopButton1 = view.findViewById(R.id.m3u8stop1);
        stopButton2 = view.findViewById(R.id.m3u8stop2);
        stopButton3 = view.findViewById(R.id.m3u8stop3);

        // The ad is shown only when it is loaded and the shared counter is exactly 5, and the
        // counter is then reset to 0. When the ad is not loaded, the counter is left unchanged.
        if (MainActivity.interstitialAd.isLoaded()) {
            if (MainActivity.adShowCount == 5) {
                MainActivity.adShowCount = 0;
                MainActivity.interstitialAd.show();
            }
        }
        descriptionText = view.findViewById(R.id.copytext);
        copyTextButton = view.findViewById(R.id.btncopytext);
        cancelButton = view.findViewById(R.id.cancel);

        // The arguments must contain all three lists and "desc". getStringArrayList returns null
        // for a missing key, and the size and addAll calls below would then throw.
        imageUrls = getArguments().getStringArrayList("imagelist");
        videoUrls = getArguments().getStringArrayList("videolist");
        m3u8Urls = getArguments().getStringArrayList("m3u8list");
        description = getArguments().getString("desc");

        // Read before deduplication, but removing duplicates never empties a non-empty list, so
        // the result is the same.
        if(m3u8Urls.size() >0)
        {
            hasM3u8Links = true;
        }

        // Duplicates are removed by passing each list through a HashSet. Example: a, b, a becomes
        // two rows. HashSet order is unspecified, so the row order may differ from the order of
        // the argument list.
        Set<String> temp = new HashSet<String>();
        temp.addAll(imageUrls);
        imageUrls.clear();
        imageUrls.addAll(temp);

        temp = new HashSet<String>();
        temp.addAll(videoUrls);
        videoUrls.clear();
        videoUrls.addAll(temp);

        temp = new HashSet<String>();
        temp.addAll(m3u8Urls);
        m3u8Urls.clear();
        m3u8Urls.addAll(temp);

        // Only the shown image and video rows count toward auto-dismiss; m3u8 rows are excluded.
        pendingCount = Math.min(imageUrls.size(), 4) + Math.min(videoUrls.size(), 3);

        // Only indexes 0 to 3 have a row, so images after the fourth are never shown. Each shown
        // row gets a generated name with its index appended, for example randomName() followed by
        // 0 for the first row.
        for(int x =0;x<imageUrls.size();x++)
        {
            if(x==0)
            {
                imageLayout1.setVisibility(View.VISIBLE);

                try
                {
                    // The GIF icon is chosen whenever ".gif" appears anywhere in the lowercased
                    // link, query strings included; other images keep the layout's default
                    // thumbnail.
                    if(imageUrls.get(x).toLowerCase().contains(".gif"))
                    {
                        thumbnail1.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.icon_gif));
                    }
                }catch (Exception e)
                {
                    // A failure while loading the icon only leaves the default thumbnail in place.
                    e.getStackTrace();
                }

                imageNameEdit1.setText(AppUtils.randomName() + x);
            }else if(x == 1)
            {
                imageLayout2.setVisibility(View.VISIBLE);

                try
                {
                    if(imageUrls.get(x).toLowerCase().contains(".gif"))
                    {
                        thumbnail2.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.icon_gif));
                    }
                }catch (Exception e)
                {
                    e.getStackTrace();
                }

                imageNameEdit2.setText(AppUtils.randomName() + x);
            }
            else if(x == 2)
            {
                imageLayout3.setVisibility(View.VISIBLE);
                try
                {
                    if(imageUrls.get(x).toLowerCase().contains(".gif"))
                    {
                        thumbnail3.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.icon_gif));
                    }
                }catch (Exception e)
                {
                    e.getStackTrace();
                }

                imageNameEdit3.setText(AppUtils.randomName() + x);
            }
            else if(x == 3)
            {
                imageLayout4.setVisibility(View.VISIBLE);
                try
                {
                    if(imageUrls.get(x).toLowerCase().contains(".gif"))
                    {
                        thumbnail4.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.icon_gif));
                    }
                }catch (Exception e)
                {
                    e.getStackTrace();
                }

                imageNameEdit4.setText(AppUtils.randomName() + x);
            }
        }

        // At most three video rows exist, and later videos are ignored. Names follow the same
        // generated pattern as the image rows.
        for(int x =0;x<videoUrls.size();x++)
        {
            if(x==0)
            {
                videoLayout1.setVisibility(View.VISIBLE);
                videoNameEdit1.setText(AppUtils.randomName() + x);
            }else if(x == 1)
            {
                videoLayout2.setVisibility(View.VISIBLE);
                videoNameEdit2.setText(AppUtils.randomName() + x);
            }
            else if(x == 2)
            {
                videoLayout3.setVisibility(View.VISIBLE);
                videoNameEdit3.setText(AppUtils.randomName() + x);
            }
        }

        // Playlist rows have no name field; their file name is generated when the download starts.
        for(int y =0;y<m3u8Urls.size();y++)
        {
            if(y==0)
            {
                m3u8Layout1.setVisibility(View.VISIBLE);
            }else if(y == 1)
            {
                m3u8Layout2.setVisibility(View.VISIBLE);
            }
            else if(y == 2)
            {
                m3u8Layout3.setVisibility(View.VISIBLE);
            }
        }


        // The description and its copy button are only shown for non-empty text. "desc" must not
        // be null, since isEmpty is called on it.
        if(!description.isEmpty())
        {
            descriptionText.setVisibility(View.VISIBLE);
            copyTextButton.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        }

        // Each image row button follows the same pattern: it wraps startDownload for its list
        // index in a Runnable and hands it to a new PermissionRequester. The index is safe because
        // a row is only visible when its list has that many entries.
        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        startDownload(imageUrls.get(0),imageNameEdit1,imageLayout1);
                    }
                };

                // Replacing the field matters: if the system prompts the user, the answer arrives
                // in onRequestPermissionsResult, which calls onGranted or onDenied on this same
                // object.
                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        startDownload(imageUrls.get(1),imageNameEdit2,imageLayout2);
                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        startDownload(imageUrls.get(2),imageNameEdit3,imageLayout3);
                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        imageButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        startDownload(imageUrls.get(3),imageNameEdit4,imageLayout4);

                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        // The view buttons open the imageview activity and pass the link of their row under the
        // "src" extra; the same permission wrapper is used as for downloads.
        viewButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            Intent intent = new Intent(getActivity(),imageview.class);
                            intent.putExtra("src",imageUrls.get(0));
                            getActivity().startActivity(intent);

                        }catch (Exception e)
                        {
                            // A failure to start the viewer is ignored and the dialog stays as it
                            // was.
                            e.getStackTrace();
                        }
                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        viewButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            Intent intent = new Intent(getActivity(),imageview.class);
                            intent.putExtra("src",imageUrls.get(1));
                            getActivity().startActivity(intent);

                        }catch (Exception e)
                        {
                            e.getStackTrace();
                        }
                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        viewButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            Intent intent = new Intent(getActivity(),imageview.class);
                            intent.putExtra("src",imageUrls.get(2));
                            getActivity().startActivity(intent);

                        }catch (Exception e)
                        {
                            e.getStackTrace();
                        }
                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        viewButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            Intent intent = new Intent(getActivity(),imageview.class);
                            intent.putExtra("src",imageUrls.get(3));
                            getActivity().startActivity(intent);

                        }catch (Exception e)
                        {
                            e.getStackTrace();
                        }
                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        // Video rows call startDownload with their own name field and layout, so they share the
        // path naming, the auto-dismiss count and the fallback of the image rows.
        videoButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        startDownload(videoUrls.get(0),videoNameEdit1,videoLayout1);

                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        videoButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        startDownload(videoUrls.get(1),videoNameEdit2,videoLayout2);

                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        videoButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        startDownload(videoUrls.get(2),videoNameEdit3,videoLayout3);

                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        // The watch buttons start videoPlayer with the row's link under the "vid" extra and leave
        // the row in place.
        watchButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(),videoPlayer.class);
                        intent.putExtra("vid",videoUrls.get(0));
                        getActivity().startActivity(intent);
                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        watchButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(),videoPlayer.class);
                        intent.putExtra("vid",videoUrls.get(1));
                        getActivity().startActivity(intent);
                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        watchButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(),videoPlayer.class);
                        intent.putExtra("vid",videoUrls.get(2));
                        getActivity().startActivity(intent);
                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        // Starting a playlist row hides its start button, shows the progress area, picks a new
        // random .mp4 path in the download folder, resets the bar to 0 of 100 and runs
        // DownloadTask. The argument array holds the playlist link and the method "get", which
        // doInBackground uppercases; doInBackground never reads the third element.
        m3u8Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        buttonLayout1.setVisibility(View.GONE);
                        progressLayout1.setVisibility(View.VISIBLE);
                        videoPath1 = getDownloadDirectory() + File.separator + AppUtils.randomName() + ".mp4";
                        progressBar1.setMax(100);
                        progressBar1.setProgress(0);
                        // AsyncTask.execute runs tasks one at a time on a shared serial executor,
                        // so a second row started while the first is running waits at 0 percent
                        // until the first finishes.
                        downloadTask1 =  new DownloadTask(progressLayout1,finalLayout1,videoPath1,progressBar1,progressText1).execute(new String[]{m3u8Urls.get(0),"get",""});

                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });


        // Same as the first playlist row, using list index 1 and the second set of row widgets.
        m3u8Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        buttonLayout2.setVisibility(View.GONE);
                        progressLayout2.setVisibility(View.VISIBLE);
                        videoPath2 = getDownloadDirectory() + File.separator + AppUtils.randomName() + ".mp4";
                        progressBar2.setMax(100);
                        progressBar2.setProgress(0);
                        downloadTask2 =  new DownloadTask(progressLayout2,finalLayout2,videoPath2,progressBar2,progressText2).execute(new String[]{m3u8Urls.get(1),"get",""});

                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        // Same as the first playlist row, using list index 2 and the third set of row widgets.
        m3u8Button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {

                        buttonLayout3.setVisibility(View.GONE);
                        progressLayout3.setVisibility(View.VISIBLE);
                        videoPath3 = getDownloadDirectory() + File.separator + AppUtils.randomName() + ".mp4";
                        progressBar3.setMax(100);
                        progressBar3.setProgress(0);
                        downloadTask3 =  new DownloadTask(progressLayout3,finalLayout3,videoPath3,progressBar3,progressText3).execute(new String[]{m3u8Urls.get(2),"get",""});

                    }
                };

                permissionRequest = new PermissionRequester(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, task, permissionRequestCode);
                permissionRequest.request(getActivity());
            }
        });

        // Stopping cancels the task and deletes the partial file right away. The task writes no
        // segment once it sees the cancel.
        stopButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a second press a no-op, because the handle is cleared here.
                // cancel(true) also interrupts the worker thread, and the whole row is hidden, not
                // just its progress area.
                if(downloadTask1 != null)
                {
                    downloadTask1 .cancel(true);
                    downloadTask1 = null;
                    m3u8Layout1.setVisibility(View.GONE);
                    // videoPath1 is never null here, because it is assigned just before
                    // downloadTask1 is created. The result of delete is not checked.
                    File f = new File(videoPath1);
                    if(f.exists())
                    {
                        if(f.delete())
                        {

                        }
                    }
                }
            }
        });
        // Same as the first stop button, for the second playlist row.
        stopButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downloadTask2 != null)
                {
                    downloadTask2 .cancel(true);
                    downloadTask2 = null;
                    m3u8Layout2.setVisibility(View.GONE);
                    File f = new File(videoPath2);
                    if(f.exists())
                    {
                        if(f.delete())
                        {

                        }
                    }
                }
            }
        });
        // Same as the first stop button, for the third playlist row.
        stopButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downloadTask3 != null)
                {
                    downloadTask3 .cancel(true);
                    downloadTask3 = null;
                    m3u8Layout3.setVisibility(View.GONE);
                    File f = new File(videoPath3);
                    if(f.exists())
                    {
                        if(f.delete())
                        {

                        }
                    }
                }
            }
        });

        // The open and share buttons are only visible after a successful download, so the row's
        // path points to a complete file by then.
        openButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openFile(videoPath1,getActivity());
            }
        });
        openButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openFile(videoPath2,getActivity());
            }
        });
        openButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openFile(videoPath3,getActivity());
            }
        });

        shareButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareFile(videoPath1,getActivity());
            }
        });
        shareButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareFile(videoPath2,getActivity());
            }
        });
        shareButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareFile(videoPath3,getActivity());
            }
        });

        // Nothing happens when the file no longer exists. Otherwise the row is hidden whether or
        // not delete succeeds, and the toast appears only after a successful delete.
        deleteButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f = new File(videoPath1);
                if(f.exists())
                {
                    boolean deleted = f.delete();
                    m3u8Layout1.setVisibility(View.GONE);
                    if(isVisible() && deleted)
                    {
                        Toast.makeText( getContext(),"File has been deleted!",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Same as the first delete button, for the second playlist row.
        deleteButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f = new File(videoPath2);
                if(f.exists())
                {
                    boolean deleted = f.delete();
                    m3u8Layout2.setVisibility(View.GONE);
                    if(isVisible() && deleted)
                    {
                        Toast.makeText( getContext(),"File has been deleted!",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Same as the first delete button, for the third playlist row.
        deleteButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f = new File(videoPath3);
                if(f.exists())
                {
                    boolean deleted = f.delete();
                    m3u8Layout3.setVisibility(View.GONE);
                    if(isVisible() && deleted)
                    {
                        Toast.makeText( getContext(),"File has been deleted!",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Assigned after the listeners are set up but before the view is returned, so it is ready
        // before any click can run getDownloadDirectory.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);

        // Copies the shown description text with AppUtils.copyText and confirms with a toast while
        // the dialog is visible.
        copyTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.copyText(getActivity(),descriptionText.getText().toString());
                if(isVisible()) {
                    Toast.makeText(getActivity(), "Text Copied!", Toast.LENGTH_LONG).show();
                }
            }
        });

        //dismiss the dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All started tasks are cancelled before the dialog closes. Files that are partly
                // written stay on disk, because only the stop and delete buttons remove them.
                if(downloadTask1 != null)
                {
                    downloadTask1.cancel(true);
                }
                if(downloadTask2 != null)
                {
                    downloadTask2.cancel(true);
                }
                if(downloadTask3 != null)
                {
                    downloadTask3.cancel(true);
                }
                getDialog().dismiss();
            }
        });

        return view;
    }

    /**
     * Only results for permissionRequestCode are handled. Only one permission is requested, so the
     * first grant result decides. An empty result array, which the system delivers when the
     * request is interrupted, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case permissionRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    permissionRequest.onGranted(getActivity());
                } else {
                    permissionRequest.onDenied(getActivity());
                }
                return;
            }
        }
    }

    /**
     * Makes the dialog window as wide as its parent and as tall as its content. A failure to
     * resize is ignored.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            try
            {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setLayout(width, height);
            }catch (Exception e)
            {
                e.getMessage();
            }

        }
    }

    /**
     * Downloads one HLS playlist in the background for a single playlist row. Parameters are the
     * link and the HTTP method, progress values are percent strings, and the result is "done" or
     * an empty string. It writes only to filePath and to the widgets of its own row.
     */
    private class DownloadTask extends AsyncTask<String, String, String>{

        LinearLayout progressLayout,doneLayout;
        String filePath;
        ProgressBar progressBar;
        TextView progressText;

        /**
         * Keeps the widgets of one playlist row and the output path, so several tasks can each
         * report to their own row.
         */
        DownloadTask(LinearLayout progressLayout,LinearLayout doneLayout,String filePath,ProgressBar progressBar,TextView progressText)
        {
            this.progressLayout = progressLayout;
            this.doneLayout = doneLayout;
            this.filePath = filePath;
            this.progressBar = progressBar;
            this.progressText = progressText;
        }

        /**
         * Runs on the UI thread after doInBackground returns. AsyncTask calls onCancelled instead
         * of this method once cancel has been called, so stopped or cancelled tasks never get
         * here. result is never null, since doInBackground only returns "done" or an empty string.
         */
        @Override
        protected void onPostExecute(String result)
        {
           super.onPostExecute(result);

            if(result.equals("done"))
            {
                progressLayout.setVisibility(View.GONE);
                doneLayout.setVisibility(View.VISIBLE);
                // AppUtils.handleDownloadedFile receives the finished file before the success
                // toast is shown.
                AppUtils.handleDownloadedFile(new File(filePath),getActivity());
                if(isVisible()) {
                    Toast.makeText(getActivity(), "Downloaded Successful.", Toast.LENGTH_LONG).show();
                }
            }else
            {
                // An incomplete file is not kept.
                new File(filePath).delete();
                if(isVisible()) {
                    Toast.makeText(getActivity(), "failed download.", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Runs on the UI thread for each publishProgress call; values[0] holds a whole percent
         * such as "40", which is parsed for the bar and shown in the text.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(Integer.valueOf(values[0]));
            progressText.setText("Downloading ... " + values[0] + "%");
        }

        /**
         * Fetches an HLS playlist from strings[0] with the method in strings[1], then downloads
         * each listed segment and appends its bytes to filePath in list order. Returns "done" once
         * the playlist yielded at least one URL and no segment failed, and "" when the playlist
         * could not be read or a segment failed.
         */
        @Override
        protected String doInBackground(String... strings) {

            // Allows every kind of operation under StrictMode on this worker thread. The policy
            // belongs to the thread, so it stays in force for later tasks on the same pooled
            // thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StringBuilder data = new StringBuilder();
            String result = "";
            try
            {
                // strings[0] must be an absolute link. A malformed one throws
                // MalformedURLException, which is an IOException, so the task returns an empty
                // string.
                URL url = new URL(strings[0]);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // Uppercasing turns the "get" passed in by the row buttons into the GET method
                // name.
                httpURLConnection.setRequestMethod(strings[1].toUpperCase());
                // Each 15000 ms timeout limits connecting to, and reading from, the playlist
                // server.
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                httpURLConnection.setUseCaches(false);
                boolean redirect = false;

                // normally, 3xx is redirect
                int status = httpURLConnection.getResponseCode();
                // Only 301, 302 and 303 are followed. Any other status that is not 200 goes
                // straight to reading, and HttpURLConnection throws on getInputStream for codes of
                // 400 and above, which makes the task return an empty string.
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                // Only one redirect is followed by hand. The new connection always uses GET with
                // the same timeouts and headers, whatever method was asked for.
                if (redirect) {

                    // get redirect url from "location" header field
                    String newUrl = httpURLConnection.getHeaderField("Location");

                    // open the new connection again
                    httpURLConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setReadTimeout(15000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                }

                try
                {
                    // Each line is appended with a newline, so the playlist text keeps its line
                    // structure when passed to StreamUtils.extractUrls.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        data.append(line);
                        data.append("\n");
                    }
                    // Rewriting strings[0] here makes the relative segment resolution below use
                    // the final address, for example the redirect target, instead of the link
                    // passed in.
                    bufferedReader.close();
                    // Relative segment links are resolved against the address that answered.
                    strings[0] = httpURLConnection.getURL().toString();

                }catch (Exception e)
                {
                    // Any read failure, including an HTTP error status, ends the task with an
                    // empty string; the finally block still disconnects first.
                    return "";
                }finally
                {
                    httpURLConnection.disconnect();
                }

            }catch (IOException e)
            {
                return "";
            }

            // The list returned by StreamUtils.extractUrls becomes the segment list. An empty list
            // skips the loop and leaves result empty, so the task fails.
            ArrayList<String> urls = StreamUtils.extractUrls(data.toString());
            if(urls.size() > 0)
            {
                try
                {
                    // Segments are appended in playlist order, so the output file is only valid if
                    // every segment is written in sequence. A segment that fails with IOException
                    // fails the whole download.
                    for (int k = 0; k < urls.size(); k++)
                    {

                        // Checked before each segment. A break here leaves the loop and sets
                        // result to "done", but a cancelled task never reaches onPostExecute, so
                        // that value is never seen.
                        if(isCancelled())
                        {
                            break;
                        }

                        try
                        {
                            // Progress is published before the segment is fetched, so it reflects
                            // segments started, not finished. Example with 8 segments: k 0 gives
                            // 1/8 of 100, which is 12.5 and is cut to 12, and k 7 gives 100 as the
                            // last segment begins.
                            int progress = (int)((double) (k+1) / urls.size() * 100);
                            publishProgress(String.valueOf(progress));

                            String ulink = urls.get(k);

                            // get link from segment url.
                            if(!(ulink.startsWith("http")))
                            {

                                try {
                                    ulink = new URL(new URL(strings[0]), ulink).toString();
                                    // The resolved link is written back into the list, so the
                                    // lookup below reads the absolute form.
                                    urls.set(k, ulink);

                                } catch (MalformedURLException e)
                                {
                                    e.printStackTrace();
                                }

                            }


                            // When the MalformedURLException above is swallowed, the unchanged
                            // relative link reaches this line and fails here. That IOException
                            // fails the download.
                            URL segmentUrl = new URL(urls.get(k));

                            // The whole segment is collected in memory before anything is written,
                            // so the file only ever grows by complete segments.
                            InputStream inputStream = new BufferedInputStream(segmentUrl.openStream());
                            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

                            // Reads in 1024-byte chunks and checks for cancellation between
                            // chunks, so a stop takes effect partway through a large segment.
                            byte[] temp = new byte[1024];
                            int nRead;

                            while ((nRead = inputStream.read(temp)) != -1)
                            {
                                if(isCancelled())
                                {
                                    break;
                                }
                                dataStream.write(temp, 0, nRead);
                            }

                            dataStream.close();
                            inputStream.close();
                            // After a cancel, this check stops the partly read segment from being
                            // appended to the file.
                            if(isCancelled())
                            {
                                break;
                            }

                            byte[] response = dataStream.toByteArray();

                            // The stream is opened in append mode, so the first segment creates
                            // the file and each later one is added after it, in list order.
                            // Uri.parse on a plain path returns that same path from getPath.
                            FileOutputStream fileOutputStream = new FileOutputStream(new File(Uri.parse(filePath).getPath()),true);

                            fileOutputStream.write(response);
                            fileOutputStream.close();

                        }catch (IOException ex)
                        {
                            // A failure on any single segment ends the whole download with an
                            // empty string. onPostExecute then deletes whatever was appended.
                            ex.printStackTrace();
                            return "";
                        }

                    }

                }catch (Exception e)
                {
                    // Any unexpected exception ends the segment loop early and fails the download.
                    e.getStackTrace();
                    // Any other exception from the loop, such as a runtime error, also ends the
                    // task with an empty string.
                    return "";
                }

                // Reached only when the segment list was not empty and no segment failed; a cancel
                // break also lands here.
                result = "done";
            }


            // Still empty when the playlist held no links.
            return result;
        }
    }

}
