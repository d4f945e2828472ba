package com.galdelor.vimeodownloader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: launches MainActivity from the real manifest and resources under
 * Robolectric and prints what the main screen shows; with -Dlink=..., types the link into the field,
 * taps the show button and prints the download dialog's rows (or the toast). Run by the README's
 * start command, with the site stand-in serving the links.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();
        System.out.println("== main screen ==");
        print(activity.getWindow().getDecorView());
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            NewDownloadDialog dialog = typeLink(activity, link);
            System.out.println("== " + link + " ==");
            if (dialog == null) {
                System.out.println(ShadowToast.getTextOfLatestToast());
            } else {
                print(dialog.getDialog().getWindow().getDecorView());
            }
        }
    }

    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof AdView) {
            System.out.println("[ad]");
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("[field] " + (field.getText().length() > 0 ? field.getText() : "(" + field.getHint() + ")"));
        } else if (view instanceof Button) {
            System.out.println("[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageButton && view.getContentDescription() != null) {
            System.out.println("[button] " + view.getContentDescription());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
