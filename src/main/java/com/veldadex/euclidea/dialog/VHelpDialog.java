/*
 * Shows a help notice for the "V" sign with a title, a message and a single OK button that only
 * closes it. The second button of the shared layout is hidden. The dialog is created and shown
 * inside onCreateDialog, then its views are filled in and the window is made focusable before it
 * is returned.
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

public class VHelpDialog extends DialogFragment {

    /**
     * A new fragment is made on every call, with an empty argument bundle that nothing reads.
     */
    public static VHelpDialog newInstance() {
        VHelpDialog f = new VHelpDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);
        builder.setView(R.layout.alert_dialog_confirm_reject_headerless);

        AlertDialog dialog = builder.create();

        // The window stays non-focusable while show() runs; the flag is cleared at the end.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.getWindow().getDecorView().setSystemUiVisibility(Utils.getUiVisibilityFlags());
        // Must precede the view lookups, since the layout set with setView only appears in the
        // window after show().
        dialog.show();

        TextView title = (TextView) dialog.getWindow().findViewById(R.id.title);
        TextView message = (TextView) dialog.getWindow().findViewById(R.id.message);
        TextView buttonno = (TextView) dialog.getWindow().findViewById(R.id.buttonno);
        TextView buttonyes = (TextView) dialog.getWindow().findViewById(R.id.buttonyes);

        title.setText(R.string.v_sign_help_title);
        message.setText(R.string.v_sign_help_message);
        buttonyes.setText(R.string.ok);
        // The second button is hidden, so OK is the only button shown, though the typeface below
        // is still applied to the hidden one.
        buttonno.setVisibility(View.GONE);

        String fontPath = getString(R.string.vturn_font);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
        buttonyes.setTypeface(typeface);
        buttonno.setTypeface(typeface);

        buttonyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only effect is closing the dialog; nothing is reported back to the activity.
                dismiss();
            }
        });

        // Clearing the flag after show() lets the OK button receive input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }

}
