/*
 * Shows a prompt asking the user to confirm leaving the app. Confirming finishes the hosting
 * activity together with the activities below it that share its task affinity, while cancelling
 * only closes the prompt. onCreateDialog inflates a shared two-button layout and shows the window
 * first, so that its views exist. It then fills in the texts, font and click handlers. The window
 * stays non-focusable while it is being shown and is made focusable again just before it is
 * returned.
 */
package com.veldadex.euclidea.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.Utils;

public class ExitDialog extends DialogFragment {

    /**
     * Each call builds a new fragment with an empty argument bundle; nothing in this class reads
     * the arguments.
     */
    public static ExitDialog newInstance() {
        ExitDialog f = new ExitDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);

        builder.setView(R.layout.alert_dialog_confirm_reject_headerless);

        final AlertDialog dialog = builder.create();

        // The window starts out non-focusable and is shown in that state; the flag is cleared at
        // the end of onCreateDialog so the buttons can take input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Applies the system UI visibility flags from Utils to the dialog's decor view, so the
        // dialog's window uses the same bar settings as the rest of the app.
        dialog.getWindow().getDecorView().setSystemUiVisibility(Utils.getUiVisibilityFlags());

        // Must come before the lookups below: the layout given to setView is only installed into
        // the window when show() creates the dialog, and findViewById would return null before
        // that.
        dialog.show();
        final TextView title = (TextView) dialog.getWindow().findViewById(R.id.title);
        final TextView message = (TextView) dialog.getWindow().findViewById(R.id.message);
        final TextView buttonno = (TextView) dialog.getWindow().findViewById(R.id.buttonno);
        final TextView buttonyes = (TextView) dialog.getWindow().findViewById(R.id.buttonyes);

        // The title row is hidden, so only the message and the two buttons are visible.
        title.setVisibility(View.GONE);
        message.setText(R.string.please_confirm_exit);
        buttonyes.setText(R.string.exit);
        buttonno.setText(R.string.cancel);

        // The font's asset path is itself a string resource, and the typeface is loaded from
        // assets each time the dialog is built.
        String fontPath = getString(R.string.vturn_font);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
        buttonyes.setTypeface(typeface);
        buttonno.setTypeface(typeface);

        buttonyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity; dismiss then removes the fragment.
                activity.finishAffinity();

                dismiss();
            }
        });
        buttonno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Focus is restored only after show(), so the dialog accepts touches and keys once it is
        // returned.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }

}
