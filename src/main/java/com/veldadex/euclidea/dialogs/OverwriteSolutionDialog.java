/*
 * Asks what to do when the same saved solution already exists, offering overwrite, create-new and
 * cancel. onCreateDialog builds an immersive-mode dialog from the layout shared with RateUsDialog,
 * and prepare fills in its text, buttons and listeners. Both save choices call saveSolution on the
 * savedSolutionFragment of the host LevelActivity. Overwrite first deletes the solution passed to
 * setAttempt through SavedSolutionManager, so setAttempt must be called before the click for
 * anything to be removed.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.dialogs.utils.ImmersiveModeUtils;
import com.veldadex.euclidea.fragments.SavedSolutionFragment;
import com.veldadex.euclidea.managers.SavedSolutionManager;
import com.veldadex.euclidea.models.SavedSolution;

public class OverwriteSolutionDialog extends DialogFragment {

    /**
     * The solution to delete on overwrite. It stays null unless setAttempt is called, and then
     * overwrite only saves, just like create-new.
     */
    private SavedSolution savedSolution;

    private void prepare(final AlertDialog dialog) {
        Window window = dialog.getWindow();
        TextView tDialogTitle = window.findViewById(R.id.tDialogTitle);
        TextView tDialogText = window.findViewById(R.id.tDialogText);
        TextView tDialogButtonOne = window.findViewById(R.id.tDialogButtonOne);
        TextView tDialogButtonTwo = window.findViewById(R.id.tDialogButtonTwo);
        TextView tDialogButtonThree = window.findViewById(R.id.tDialogButtonThree);

        // The shared layout has a title slot, which is hidden here because the message stands
        // alone.
        tDialogTitle.setVisibility(View.GONE);
        tDialogText.setText(R.string.same_solution_exists);
        tDialogButtonOne.setText(R.string.overwrite);
        tDialogButtonTwo.setText(R.string.create_new_one);
        tDialogButtonThree.setText(R.string.cancel);

        DialogUtils.setDefaultCancelOptions(dialog, tDialogButtonThree);
        DialogUtils.setDefaultTypeface(getActivity(), tDialogButtonOne, tDialogButtonTwo, tDialogButtonThree);

        // The host is cast to LevelActivity, so showing this dialog from any other activity throws
        // ClassCastException. The fragment reference is read once, when the view is prepared.
        final SavedSolutionFragment savedSolutionFragment = ((LevelActivity) getActivity()).savedSolutionFragment;

        tDialogButtonOne.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The old copy is deleted before saving, so the new save replaces it
                        // rather than sitting beside it.
                        if (savedSolution != null) {
                            SavedSolutionManager.getManager().deleteSavedSolution(savedSolution);
                        }
                        savedSolutionFragment.saveSolution();
                        dialog.dismiss();
                    }
                }
        );

        tDialogButtonTwo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        savedSolutionFragment.saveSolution();
                        dialog.dismiss();
                    }
                }
        );

        tDialogButtonThree.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ImmersiveModeUtils.createDialogInImmersiveMode(R.layout.dialog_rate_and_overwrite_savedsolution, getActivity(), new ImmersiveModeUtils.DialogPreparer() {
            @Override
            public void prepareView(AlertDialog dialog) {
                prepare(dialog);
            }
        });
    }

    /**
     * Stores the solution to be replaced by the overwrite button. Call this before the user can
     * click.
     */
    public void setAttempt(SavedSolution savedSolution) {
        this.savedSolution = savedSolution;
    }
}
