/*
 * Dialog shown when the current construction matches a saved attempt. It offers to replace that
 * attempt, to save the construction as a new favorite attempt, or to cancel. onCreateDialog
 * fetches the HistoryFragment from the LevelActivity and the SolutionManager singleton, then
 * builds and shows the custom layout. It attaches one listener class to each button, and those
 * listeners read the fragment, manager and attempt back through this dialog. The attempt is held
 * in a field rather than in the arguments Bundle; getAttempt looks it up again when that field is
 * null.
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
import com.veldadex.euclidea.fragments.HistoryFragment;
import com.veldadex.euclidea.managers.SolutionManager;
import com.veldadex.euclidea.models.Attempt;

/**
 * Offers to replace the matching saved attempt with the current construction,
 * to save the construction as a new attempt, or to cancel.
 */

public class ArchiveSolutionDialog extends DialogFragment {
    HistoryFragment historyFragment;
    LevelActivity activity;
    private SolutionManager solutionManager;
    private Attempt attempt;

    public Attempt getAttempt() {
        // When no attempt was passed in, the matching saved attempt is searched for from the
        // current game view and level id, and the result is cached. This lookup needs
        // historyFragment to be set, which onCreateDialog does.
        if (attempt == null) {
            this.attempt = SolutionManager.getInstance().findMatchingAttempt(historyFragment.getGameView(),
                    historyFragment.getLevel().id);
        }
        return attempt;
    }

    public void setHistoryFragment(HistoryFragment historyFragment) {
        this.historyFragment = historyFragment;
    }

    public void setSolutionManager(SolutionManager solutionManager) {
        this.solutionManager = solutionManager;
    }

    public SolutionManager getSolutionManager() {
        return solutionManager;
    }

    /**
     * The arguments Bundle stays empty. The attempt lives only in the field, so after the fragment
     * is recreated getAttempt falls back to the lookup.
     */
    public static ArchiveSolutionDialog newInstance(Attempt attempt) {
        ArchiveSolutionDialog dialog = new ArchiveSolutionDialog();
        Bundle args = new Bundle();

        dialog.setArguments(args);
        dialog.setAttempt(attempt);

        return dialog;
    }

    public void setAttempt(Attempt attempt) {
        this.attempt = attempt;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // use the Builder class for convenient dialog construction
        activity = (LevelActivity) getActivity();
        historyFragment = activity.historyFragment;
        // This replaces any manager given through setSolutionManager with the singleton.
        solutionManager = SolutionManager.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.euclideaDialogStyle);
        builder.setView(R.layout.dialog_archive_solution);
        // create the AlertDialog object and return it
        AlertDialog alertDialog = builder.create();

        // The window is shown while flagged not focusable, with the immersive UI flags applied to
        // its decor view. Focusability is restored only after show() and the button setup, so the
        // flags are in place before the window takes focus.
        alertDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        alertDialog.getWindow().getDecorView().setSystemUiVisibility(Utils.getImmersiveUiFlags());

        alertDialog.show();

        // These views are looked up only after show(), once the dialog window holds the inflated
        // layout. The layout's button_fake entry is hidden.
        TextView buttonFake = (TextView) alertDialog.getWindow().findViewById(R.id.button_fake);
        TextView titleText = (TextView) alertDialog.getWindow().findViewById(R.id.title_text);
        TextView buttonReplaceSolution = (TextView) alertDialog.getWindow().findViewById(R.id.button_positive);
        TextView buttonNewSolution = (TextView) alertDialog.getWindow().findViewById(R.id.button_neutral);
        TextView buttonCancel = (TextView) alertDialog.getWindow().findViewById(R.id.button_cancel);

        buttonFake.setVisibility(View.GONE);

        titleText.setText(R.string.ALERT_ARCHIVE_SOLUTION_TITLE_TEXT);
        buttonReplaceSolution.setText(R.string.ALERT_ARCHIVE_SOLUTION_BUTTON_REPLACE_TEXT);
        buttonNewSolution.setText(R.string.ALERT_ARCHIVE_SOLUTION_BUTTON_NEW_SOLUTION_TEXT);
        buttonCancel.setText(R.string.ALERT_ARCHIVE_SOLUTION_CANCEL_TEXT);

        // The typeface path comes from a string resource naming a file in the app's assets.
        String path = getString(R.string.euclidea_font_name);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), path);

        buttonReplaceSolution.setTypeface(typeface);
        buttonNewSolution.setTypeface(typeface);
        buttonCancel.setTypeface(typeface);

        buttonReplaceSolution.setOnClickListener(new ReplaceSolutionClickListener(this, alertDialog));
        buttonNewSolution.setOnClickListener(new NewSolutionClickListener(this, alertDialog));
        buttonCancel.setOnClickListener(new ArchiveCancelClickListener(this, alertDialog));

        // Clearing this flag last lets the dialog take focus and input once it is fully set up.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return alertDialog;
    }

}
