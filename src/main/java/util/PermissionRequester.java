/*
 * Runs a task once the given permissions are granted, asking Android for them first when needed.
 */
package util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class PermissionRequester {
    private final String[] permissions;
    private final Runnable task;
    private final int requestCode;

    public PermissionRequester(String[] permissions, Runnable task, int requestCode) {
        this.permissions = permissions;
        this.task = task;
        this.requestCode = requestCode;
    }

    /**
     * Runs the task at once when every permission is granted. Otherwise the request is made
     * through the download dialog, which both screens show under the tag "fragment_info", because
     * a support Fragment is only handed the answer to a request it made itself.
     */
    public void request(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("fragment_info")
                        .requestPermissions(permissions, requestCode);
                return;
            }
        }
        task.run();
    }

    public void onGranted(Activity activity) {
        task.run();
    }

    public void onDenied(Activity activity) {
        Toast.makeText(activity, "Storage permission is needed to save and open videos.", Toast.LENGTH_SHORT).show();
    }
}
