/*
 * Lets the user choose which parts of their data to reset: progress, solutions or statistics. Each
 * choice is a tappable row whose check image is shown or hidden, and the drop button is enabled
 * only while at least one is checked. Tapping it opens a ResetDialog. onAcceptReset passes the
 * three choices to ProgressManager and hides the parent SettingsWrapperFragment. The choices
 * survive recreation through the saved-state bundle, and openResetWindow resets them to progress
 * only.
 */
package com.veldadex.euclidea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.ResetDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.UIUtils;

public class ResetProgressFragment extends Fragment {
    private View resetProgressView;
    /**
     * The defaults are only progress checked, matching what openResetWindow restores.
     */
    private boolean isProgressChecked = true;
    private boolean isSolutionsChecked = false;
    private boolean isStatisticsChecked = false;
    private ImageView progressImg;
    private ImageView solutionsImg;
    private ImageView statisticsImg;
    /**
     * Bundle keys for the three checkbox states, written in onSaveInstanceState and read in
     * onCreateView.
     */
    private static final String PROGRESS = "progressKey";
    private static final String SOLUTIONS = "solutionsKey";
    private static final String STATISTICS = "statisticsKey";
    private TextView dropBtn;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resetProgressView = inflater.inflate(R.layout.reset_progress, container,false);
        progressImg = resetProgressView.findViewById(R.id.progressImg);
        solutionsImg= resetProgressView.findViewById(R.id.solutionsImg);
        statisticsImg = resetProgressView.findViewById(R.id.statisticsImg);
        RelativeLayout progressBtn = resetProgressView.findViewById(R.id.progressBtn);
        RelativeLayout solutionsBtn = resetProgressView.findViewById(R.id.solutionsBtn);
        RelativeLayout statisticsBtn = resetProgressView.findViewById(R.id.statisticsBtn);
        ImageButton closeResetBtn = resetProgressView.findViewById(R.id.closeResetBtn);
        ImageButton backResetButton = resetProgressView.findViewById(R.id.backResetButton);
        dropBtn = resetProgressView.findViewById(R.id.dropProgress);

        // Each row flips its own flag, then updates both its check image and whether the drop
        // button is enabled.
        progressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProgressChecked = !isProgressChecked;
                toggleCheckBoxAndResetBtn(progressImg, isProgressChecked);
            }
        });
        solutionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSolutionsChecked = !isSolutionsChecked;
                toggleCheckBoxAndResetBtn(solutionsImg, isSolutionsChecked);
            }
        });
        statisticsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStatisticsChecked = !isStatisticsChecked;
                toggleCheckBoxAndResetBtn(statisticsImg, isStatisticsChecked);
            }
        });

        // Close hides the whole parent settings wrapper, while back only fades out this view.
        closeResetBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return UIUtils.changeColorOnImageButtonTouch(v, event, new Runnable() {
                    @Override
                    public void run() { closeParentFragment(); }
                });
            }
        });
        backResetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return UIUtils.changeColorOnImageButtonTouch(v, event, new Runnable() {
                    @Override
                    public void run() { close(); }
                });
            }
        });
        // The reset is not applied here; the dialog comes first, and ProgressManager only sees the
        // choices in onAcceptReset.
        dropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialog(new ResetDialog(), getActivity());
            }
        });
        // Without saved state, the check images keep their layout state until openResetWindow
        // applies the defaults.
        if (savedInstanceState != null) {
            updateView(savedInstanceState.getBoolean(PROGRESS),
                    savedInstanceState.getBoolean(SOLUTIONS), savedInstanceState.getBoolean(STATISTICS));
        }
        return resetProgressView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // All three flags are always saved, so a restore reads real values instead of the false
        // default of getBoolean.
        outState.putBoolean(PROGRESS, isProgressChecked);
        outState.putBoolean(SOLUTIONS, isSolutionsChecked);
        outState.putBoolean(STATISTICS, isStatisticsChecked);
        super.onSaveInstanceState(outState);
    }

    /**
     * Each opening starts again from progress only, discarding choices left from an earlier
     * opening.
     */
    public void openResetWindow() {
        updateView(true, false, false);
        AnimateUtils.animateFadeIn(resetProgressView);
    }

    /**
     * Writes the flags before calling toggleResetBtn, which reads the fields rather than the
     * parameters.
     */
    private void updateView(boolean isProgressChecked, boolean isSolutionsChecked, boolean isStatisticsChecked) {
        this.isProgressChecked = isProgressChecked;
        this.isSolutionsChecked = isSolutionsChecked;
        this.isStatisticsChecked = isStatisticsChecked;
        toggleCheckBox(progressImg, isProgressChecked);
        toggleCheckBox(solutionsImg, isSolutionsChecked);
        toggleCheckBox(statisticsImg, isStatisticsChecked);
        toggleResetBtn();
    }

    /**
     * Resets exactly the checked parts, then hides the parent wrapper rather than just this view.
     */
    public void onAcceptReset() {
        ProgressManager.getManager().resetProgress(isProgressChecked, isSolutionsChecked, isStatisticsChecked);
        closeParentFragment();
    }

    /**
     * Fades out only this view and leaves the parent wrapper visible.
     */
    public void close() {
        AnimateUtils.animateFadeOut(resetProgressView);
    }

    private void toggleCheckBoxAndResetBtn(ImageView view, boolean visibility) {
        toggleCheckBox(view, visibility);
        toggleResetBtn();
    }

    private void toggleCheckBox(ImageView view, boolean visibility) {
        int code = UIUtils.getViewVisibility(visibility);
        view.setVisibility(code);
    }

    /**
     * With nothing checked the button is disabled, so an empty reset cannot be started.
     */
    private void toggleResetBtn() {
        boolean isActive = isProgressChecked || isSolutionsChecked || isStatisticsChecked;
        UIUtils.toggleAccessToLinkButton(dropBtn, isActive);
    }

    /**
     * Does nothing when there is no parent. Otherwise it casts the parent, so the parent must be a
     * SettingsWrapperFragment.
     */
    private void closeParentFragment() {
        if (getParentFragment() == null) return;
        ((SettingsWrapperFragment)getParentFragment()).setVisibility(false);
    }
}
