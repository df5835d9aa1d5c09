/*
 * Asks the player, in a yes/no dialog, whether to skip the current level of a LevelActivity. "Yes"
 * calls the activity's skipLevel and then dismisses; "no" only dismisses. Any dismissal clears the
 * activity's isSkipDialogShown flag.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.Utils;
import com.veldadex.euclidea.activities.LevelActivity;

public class SkipDialog extends DialogFragment {
    /**
     * Overwritten by each newInstance call, so it holds only the most recently created dialog.
     */
    static SkipDialog instance;

    public SkipDialog() {

    }

    public static SkipDialog newInstance() {
        instance = new SkipDialog();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fails with a ClassCastException if the hosting activity is not a LevelActivity.
        final LevelActivity activity = (LevelActivity) getActivity();

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.AlertDialog);
        dialog.setView(R.layout.custom_dialog);
        AlertDialog alert = dialog.create();
        // Show the window unfocusable first so the system UI visibility is kept, then make it focusable again
        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Applies the same immersive flags to the dialog's own window so showing it does not bring
        // the system bars back.
        alert.getWindow().getDecorView().setSystemUiVisibility(Utils.getImmersiveUiFlags());
        alert.show();

        // The views are looked up only after show(), once the custom layout has been inflated into
        // the window.
        TextView title = (TextView) alert.getWindow().findViewById(R.id.user_dialog_title);
        TextView message = (TextView) alert.getWindow().findViewById(R.id.user_dialog_message);
        TextView no_button = (TextView) alert.getWindow().findViewById(R.id.user_dialog_button_no);
        TextView yes_button = (TextView) alert.getWindow().findViewById(R.id.user_dialog_button_yes);
        title.setText(R.string.skip_level_dialog_title);
        message.setText(R.string.skip_level_dialog_message);
        yes_button.setText(R.string.Yes);
        no_button.setText(R.string.No);
        // The font's asset path comes from a string resource and is loaded from the activity's
        // assets.
        String fontPath = getString(R.string.font_material_design);
        Typeface font = Typeface.createFromAsset(activity.getAssets(), fontPath);
        yes_button.setTypeface(font);
        no_button.setTypeface(font);
        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skipLevel();
                // skipLevel runs before dismiss, so onDismiss clears the shown flag after the skip
                // has started.
                SkipDialog.this.dismiss();
            }
        });

        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkipDialog.this.dismiss();
            }
        });
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return alert;
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        LevelActivity activity = (LevelActivity) getActivity();
        // The activity is null once the fragment is detached; the flag is then left as it was.
        if (activity!=null){
            activity.isSkipDialogShown  =false;
        }
        super.onDismiss(dialog);
    }
}
