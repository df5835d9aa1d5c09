/*
 * Shows a one-time introduction to explore mode with a "got it" and a "not now" button. Only "got
 * it" writes a boolean flag to the app's private preferences, and both buttons close the dialog. A
 * single fragment instance is shared through a static field. The preferences handle is set in
 * onCreateDialog and then used by markExploreModeShown, so the dialog must be built before that
 * method runs.
 */
package com.veldadex.euclidea.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.Utils;

public class ExploreDialog extends DialogFragment {

    /**
     * Shared by every caller of getInstance: it is created on the first call, and the same object,
     * with its preferences field, is returned on every later call.
     */
    static ExploreDialog instance;
    /**
     * Assigned only in onCreateDialog; until then it is null, and markExploreModeShown would throw
     * a NullPointerException.
     */
    SharedPreferences preferences;

    public static ExploreDialog getInstance() {
        if (instance == null) {
            instance = new ExploreDialog();
            Bundle args = new Bundle();
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // Opens the private preferences file whose name comes from a string resource, through the
        // application context rather than the activity.
        preferences = activity.getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);
        builder.setView(R.layout.alert_dialog_confirm_reject_headerless);

        final AlertDialog dialog = builder.create();

        // The window is shown while non-focusable; the flag is cleared near the end of this method
        // so the buttons can take input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dialog.getWindow().getDecorView().setSystemUiVisibility(Utils.getUiVisibilityFlags());
        // show() installs the layout from setView into the window; the findViewById calls below
        // depend on that and would return null without it.
        dialog.show();

        final TextView title = (TextView) dialog.getWindow().findViewById(R.id.title);
        final TextView message = (TextView) dialog.getWindow().findViewById(R.id.message);
        final TextView buttonno = (TextView) dialog.getWindow().findViewById(R.id.buttonno);
        final TextView buttonyes = (TextView) dialog.getWindow().findViewById(R.id.buttonyes);

        title.setText(R.string.explore_mode_intro_title);
        message.setText(R.string.explore_mode_intro);
        buttonyes.setText(R.string.gotit);
        buttonno.setText(R.string.notnow);

        String fontPath = getString(R.string.vturn_font);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
        buttonyes.setTypeface(typeface);
        buttonno.setTypeface(typeface);

        buttonyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only confirming records the flag, so after "not now" the key stays unset.
                markExploreModeShown();

                dismiss();
            }
        });

        buttonno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }

    /**
     * Stores true under a literal key, so any reader must use the exact same string; apply commits
     * in memory right away and writes to disk in the background without reporting failure.
     */
    public void markExploreModeShown() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("exploreModeDialogAlreadyShown", true);
        editor.apply();
    }
}
