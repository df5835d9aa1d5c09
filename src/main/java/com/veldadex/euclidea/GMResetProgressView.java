/*
 * Settings sub-panel where the player chooses which of progress, solutions and statistics to
 * erase, with only progress chosen by default. The drop button is enabled only while at least one
 * item is chosen, and it opens a non-cancelable ResetDialog. onAcceptReset passes the three
 * choices to the progress manager and closes the whole settings screen. openResetWindow restores
 * the defaults each time the panel opens.
 */
package com.veldadex.euclidea;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldadex.euclidea.dialog.ResetDialog;

public class GMResetProgressView extends Fragment {

    private View resetProgressView;
    /**
     * The activity's framework fragment manager, which the ResetDialog needs because it is an
     * android.app DialogFragment while this panel is a support fragment.
     */
    private FragmentManager fragmentManager;

    private GMProgressManager progressManager = GMProgressManager.getManager();

    TextView dropBtn;

    ImageView progressImg;
    ImageView solutionsImg;
    ImageView statisticsImg;

    /**
     * The three choices passed to resetProgress, each shown by the visibility of its check image.
     */
    boolean progressDrop = true;
    boolean solutionsDrop = false;
    boolean statisticsDrop = false;

    /**
     * Mirrors whether any choice is set; the drop button's click handler checks it, so a greyed
     * button opens nothing.
     */
    boolean dropBtnEnable = true;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resetProgressView = inflater.inflate(R.layout.reset_progress, container, false);
        fragmentManager = getActivity().getFragmentManager();

        final ImageButton backBtn = (ImageButton) resetProgressView.findViewById(R.id.backResetButton);
        final ImageButton closeBtn = (ImageButton) resetProgressView.findViewById(R.id.closeResetBtn);

        dropBtn = (TextView) resetProgressView.findViewById(R.id.dropProgress);

        RelativeLayout progressB = (RelativeLayout) resetProgressView.findViewById(R.id.progressBtn);
        RelativeLayout solutionsB = (RelativeLayout) resetProgressView.findViewById(R.id.solutionsBtn);
        RelativeLayout statisticsB = (RelativeLayout) resetProgressView.findViewById(R.id.statisticsBtn);

        progressImg = (ImageView) resetProgressView.findViewById(R.id.progressImg);
        solutionsImg = (ImageView) resetProgressView.findViewById(R.id.solutionsImg);
        statisticsImg = (ImageView) resetProgressView.findViewById(R.id.statisticsImg);

        // Each row flips its own flag, updates its check image and re-evaluates the drop button
        // from all three flags.
        progressB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDrop = !progressDrop;
                toggleCheckBox(progressImg, progressDrop);
                toggleResetBtn(progressDrop, solutionsDrop, statisticsDrop);
            }
        });

        solutionsB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                solutionsDrop = !solutionsDrop;
                toggleCheckBox(solutionsImg, solutionsDrop);
                toggleResetBtn(progressDrop, solutionsDrop, statisticsDrop);
            }
        });

        statisticsB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statisticsDrop = !statisticsDrop;
                toggleCheckBox(statisticsImg, statisticsDrop);
                toggleResetBtn(progressDrop, solutionsDrop, statisticsDrop);
            }
        });

        // Returns true for every event so this view receives the whole gesture, including
        // ACTION_UP. The button is tinted while pressed, and the action runs only on release; a
        // cancelled gesture just removes the tint.
        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN: {
                        int color = resetProgressView.getResources().getColor(R.color.close_button_background_color_hover);
                        closeBtn.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        closeBtn.clearColorFilter();
                        onClickCloseButton();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        closeBtn.clearColorFilter();
                        break;
                }

                return true;
            }
        });

        backBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN: {
                        int color = resetProgressView.getResources().getColor(R.color.close_button_background_color_hover);
                        backBtn.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        backBtn.clearColorFilter();
                        onClickBackButton();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        backBtn.clearColorFilter();
                        break;
                }

                return true;
            }
        });

        // With no choice selected, the tap does nothing.
        dropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropBtnEnable) {
                    DialogFragment newFragment = ResetDialog.newInstance();
                    newFragment.setCancelable(false);
                    newFragment.show(fragmentManager, "dialog");
                }
            }
        });
        return resetProgressView;
    }

    /**
     * Resets with the current choices, then closes the whole settings screen rather than only this
     * panel.
     */
    public void onAcceptReset() {
        progressManager.resetProgress(progressDrop, solutionsDrop, statisticsDrop);
        onClickCloseButton();
    }

    /**
     * Syncs all three check images with the flags after they are set directly rather than toggled
     * by a row.
     */
    public void toggleCheckBox() {
        progressImg.setVisibility(progressDrop ? View.VISIBLE : View.INVISIBLE);
        solutionsImg.setVisibility(solutionsDrop ? View.VISIBLE : View.INVISIBLE);
        statisticsImg.setVisibility(statisticsDrop ? View.VISIBLE : View.INVISIBLE);
    }

    public void toggleCheckBox(ImageView view, boolean status) {
        view.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Restores the defaults (progress only, button enabled) on each open, so choices from an
     * earlier visit are not kept.
     */
    public void openResetWindow() {
        progressDrop = true;
        solutionsDrop = false;
        statisticsDrop = false;
        dropBtnEnable = true;

        toggleCheckBox();
        toggleResetBtn(progressDrop, solutionsDrop, statisticsDrop);

        resetProgressView.setVisibility(View.VISIBLE);
    }

    public void closeResetWindow() {
        resetProgressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Back hides only this panel, while the close button hides the whole settings screen.
     */
    public void onClickBackButton() {
        closeResetWindow();
    }

    /**
     * The parent fragment must be a SettingsScreen.
     */
    public void onClickCloseButton() {
        SettingsScreen settingsScreen = (SettingsScreen) getParentFragment();
        settingsScreen.setSettingsViewVisibility(false);
    }

    /**
     * Enables the button with link coloring when at least one choice is set; with none set it
     * turns grey and disabled.
     */
    public void toggleResetBtn(boolean dropProgress, boolean dropSolutions, boolean dropStatistics) {
        if (dropProgress || dropSolutions || dropStatistics) {
            dropBtn.setTextColor(getResources().getColor(R.color.g_link_color));
            dropBtnEnable = true;
        } else {
            dropBtn.setTextColor(getResources().getColor(R.color.g_text_color_grey));
            dropBtnEnable = false;
        }
    }
}
