/*
 * Shared helpers for dialogs: back-key and outside-touch behaviour, a common button font loaded
 * from assets, and showing a DialogFragment at most once at a time, keyed by its class name.
 */
package com.veldadex.euclidea.dialogs.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

public class DialogUtils {
    private static final String TAG = DialogUtils.class.getSimpleName();

    public static void setDefaultCancelOptions(final Dialog dial, final TextView defaultButton) {
        // Touches outside the dialog no longer close it.
        dial.setCanceledOnTouchOutside(false);

        dial.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // When back button is clicked, just click default button
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    defaultButton.performClick();
                }
                // Returning false leaves the key unconsumed, so the dialog's own back handling
                // still runs after the click.
                return false;
            }
        });
    }

    public static void setDefaultTypeface(Context context, TextView... views) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        for (TextView text : views) {
            text.setTypeface(typeface);
        }
    }

    public static void showDialog(DialogFragment fragment, Activity activity) {
        // Because the tag is the class name, a second instance of the same dialog class is refused
        // while one is attached.
        String currentDialogTag = fragment.getClass().getName();
        FragmentManager fm = activity.getFragmentManager();
        if (fm.findFragmentByTag(currentDialogTag) != null) {
            return;
        }
        try {
            fragment.show(fm, currentDialogTag);
        } catch (IllegalStateException e) {
            Log.e(TAG, "FragmentManager bug: ", e);
        }
    }
}
