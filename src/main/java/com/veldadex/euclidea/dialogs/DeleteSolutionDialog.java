/*
 * Confirmation dialog for deleting one history entry, identified by solutionId.
 * ItemLongClickListener sets that field to the row's adapter position. The id is kept in a field
 * rather than in the arguments Bundle, so onSaveInstanceState writes it under "mSolutionId" and
 * onCreateDialog reads it back when the dialog is recreated. The dialog is built from a custom
 * layout, and it uses the same focus-flag sequence as the other dialogs, which keeps the immersive
 * UI flags applied while the window is shown.
 */
package com.veldadex.euclidea.dialogs;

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
import com.veldadex.euclidea.activities.LevelActivity;

public class DeleteSolutionDialog extends DialogFragment {
    /**
     * Holds the adapter position of the entry to delete. It is a field rather than an argument, so
     * it survives recreation only through the saved state.
     */
    int solutionId;

    public static DeleteSolutionDialog newInstance(int solutionId) {
        DeleteSolutionDialog dialog = new DeleteSolutionDialog();
        Bundle args = new Bundle();

        dialog.setArguments(args);
        dialog.solutionId = solutionId;

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LevelActivity activity = (LevelActivity) getActivity();

        // On recreation, the saved id replaces the default 0 that the field would otherwise hold.
        if (savedInstanceState != null) {
            solutionId = savedInstanceState.getInt("mSolutionId");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.euclideaDialogStyle);
        builder.setView(R.layout.dialog_delete_solution);
        AlertDialog alertDialog = builder.create();

        // The window is shown while not focusable, with the immersive flags on its decor view. The
        // flag is cleared only at the end, once the buttons are wired.
        alertDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        alertDialog.getWindow().getDecorView().setSystemUiVisibility(Utils.getImmersiveUiFlags());

        alertDialog.show();

        TextView buttonFake = (TextView) alertDialog.getWindow().findViewById(R.id.button_fake);
        TextView titleText = (TextView) alertDialog.getWindow().findViewById(R.id.title_text);
        // In this layout, button_positive acts as cancel and button_neutral acts as delete.
        TextView buttonCancel = (TextView) alertDialog.getWindow().findViewById(R.id.button_positive);
        TextView buttonDelete = (TextView) alertDialog.getWindow().findViewById(R.id.button_neutral);

        buttonFake.setVisibility(View.GONE);

        titleText.setText(R.string.DELETE_LEVEL_TITLE_TEXT);

        buttonDelete.setText(R.string.DELETE_TEXT);
        buttonCancel.setText(R.string.ALERT_ARCHIVE_SOLUTION_CANCEL_TEXT);

        String path = getString(R.string.euclidea_font_name);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), path);

        buttonDelete.setTypeface(typeface);
        buttonCancel.setTypeface(typeface);

        buttonDelete.setOnClickListener(new DeleteSolutionClickListener(this, activity));
        buttonCancel.setOnClickListener(new DeleteCancelClickListener(this));

        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The id is written before the superclass call, under the same key that onCreateDialog
        // reads.
        outState.putInt("mSolutionId", solutionId);
        super.onSaveInstanceState(outState);
    }


}
