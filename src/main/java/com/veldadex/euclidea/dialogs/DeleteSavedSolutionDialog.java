/*
 * Asks the user to confirm deleting the saved solution at a list position in LevelActivity. show
 * writes the position straight into a field, and the saved-state bundle carries it across
 * recreation. Delete removes the solution through the activity's savedSolutionFragment and clears
 * the activity's selection.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;

public class DeleteSavedSolutionDialog extends DialogFragment {

    /**
     * This key is the bundle key for the position. It only needs to match between
     * onSaveInstanceState and onCreateDialog.
     */
    private static final String POSITION = "mPosition";
    private int position;

    public static void show(Activity activity, int position) {
        DeleteSavedSolutionDialog dialog = new DeleteSavedSolutionDialog();
        dialog.position = position;
        DialogUtils.showDialog(dialog, activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment starts with position 0. The saved value is restored here so that
        // the delete click acts on the right row.
        if (savedInstanceState != null)
            position = savedInstanceState.getInt(POSITION);

        final LevelActivity activity = (LevelActivity) getActivity();
        return new YesNoDialogBuilder(getActivity())
                .hideTitle()
                .setMessage(R.string.delete_solution_message)
                .setPositiveButton(R.string.delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.savedSolutionFragment.deleteSolution(position);
                        // -1 marks that no saved solution is selected now that the chosen one is
                        // gone.
                        activity.selectedSavedSolution = -1;
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                })
                .build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(POSITION, position);
        super.onSaveInstanceState(outState);
    }
}
