/*
 * Shows an informational notice with a title, a message and a single OK button that only dismisses
 * it. The second button of the shared two-button layout is hidden. onCreateDialog creates and
 * shows the dialog before looking up its views, because they exist only after show(). The window
 * is non-focusable while it is shown and becomes focusable before it is returned.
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

public class VariantsDialog extends DialogFragment {

    /**
     * Each call builds a new fragment with an empty argument bundle.
     */
    public static VariantsDialog newInstance() {
        VariantsDialog f = new VariantsDialog();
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

        // The non-focusable flag is active only around show(); it is removed near the end of this
        // method.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The decor view gets the system UI flags from Utils, like the app's other dialogs.
        dialog.getWindow().getDecorView().setSystemUiVisibility(Utils.getUiVisibilityFlags());

        // show() places the layout from setView into the window; without it, the lookups below
        // would find nothing.
        dialog.show();

        TextView title = (TextView) dialog.getWindow().findViewById(R.id.title);
        TextView message = (TextView) dialog.getWindow().findViewById(R.id.message);
        TextView buttonno = (TextView) dialog.getWindow().findViewById(R.id.buttonno);
        TextView buttonyes = (TextView) dialog.getWindow().findViewById(R.id.buttonyes);

        title.setText(R.string.closed_issue_title);
        message.setText(R.string.closed_issue_message);
        buttonyes.setText(R.string.ok);
        // With the second button gone, OK is the only button shown.
        buttonno.setVisibility(View.GONE);

        String fontPath = getString(R.string.vturn_font);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
        buttonyes.setTypeface(typeface);
        buttonno.setTypeface(typeface);

        buttonyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the only action here.
                dismiss();
            }
        });

        // Focus is given back once the dialog is visible, so OK can be tapped.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }

}
