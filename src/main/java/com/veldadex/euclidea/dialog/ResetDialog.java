/*
 * Asks the user to confirm a reset. Accepting calls onAcceptReset on the reset-progress fragment
 * held by MainActivity, and declining just closes the prompt. Here the question goes in the title
 * and the message row is hidden. The dialog is shown inside onCreateDialog so its views exist
 * before texts, font and handlers are set.
 */
package com.veldadex.euclidea.dialog;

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
import com.veldadex.euclidea.activities.MainActivity;

public class ResetDialog extends DialogFragment {

    /**
     * Every call returns a new fragment with an empty argument bundle.
     */
    public static ResetDialog newInstance() {
        ResetDialog f = new ResetDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host is cast to MainActivity, so showing this dialog from any other activity throws
        // a ClassCastException here.
        final MainActivity activity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);

        builder.setView(R.layout.alert_dialog_confirm_reject_headerless);

        AlertDialog dialog = builder.create();

        // The window is shown while non-focusable; the flag is cleared at the end of this method.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dialog.getWindow().getDecorView().setSystemUiVisibility(Utils.getUiVisibilityFlags());

        // show() installs the layout given to setView; before it, the findViewById calls below
        // would return null.
        dialog.show();

        TextView title = (TextView) dialog.getWindow().findViewById(R.id.title);
        TextView message = (TextView) dialog.getWindow().findViewById(R.id.message);
        TextView buttonno = (TextView) dialog.getWindow().findViewById(R.id.buttonno);
        TextView buttonyes = (TextView) dialog.getWindow().findViewById(R.id.buttonyes);

        // The prompt text is placed in the title and the message is hidden.
        title.setText(R.string.reset_msg);
        message.setVisibility(View.GONE);
        buttonyes.setText(R.string.okbutton);
        buttonno.setText(R.string.no2button);

        String fontPath = getString(R.string.vturn_font);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
        buttonyes.setTypeface(typeface);
        buttonno.setTypeface(typeface);

        buttonyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset is handed to the fragment before dismissing, so that it runs even
                // though the dialog closes right after; this depends on activity.fragments and
                // resetProgressFragment being non-null at click time.
                activity.fragments.resetProgressFragment.onAcceptReset();
                dismiss();
            }
        });
        buttonno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Focus is restored only once the dialog is on screen, so both buttons can take input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }

}
