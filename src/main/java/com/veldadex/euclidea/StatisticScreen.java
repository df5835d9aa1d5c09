/*
 * Shows the player's progress totals in a popup. onCreateView inflates the layout, takes the
 * shared StatsManager, wires the close button and the overlay to hide the view, and fills the text
 * fields once through drawStatistics. Closing does not remove the fragment; it only sets the root
 * view INVISIBLE, so the views and listeners stay in place. drawStatistics reads fresh numbers on
 * each call, so it can be called again to refresh the shown values while statisticView exists.
 */
package com.veldadex.euclidea;

import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldadex.euclidea.managers.StatsManager;

public class StatisticScreen extends Fragment{

    /**
     * Assigned in onCreateView before drawStatistics first runs; drawStatistics needs both this
     * and statisticView.
     */
    StatsManager statsManager;
    private View statisticView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle saveInstanceState) {
        statisticView = inflater.inflate(R.layout.statistic_view, container, false);

        // getManager() returns the shared instance only after initManager(Context) has created it.
        // Before that it throws.
        statsManager = StatsManager.getManager();

        final ImageButton closeBtn = statisticView.findViewById(R.id.closeStatisticBtn);
        final ImageView overlay = statisticView.findViewById(R.id.statistic_overlay);

        // Same pattern as the settings close button: tint on press, clear on cancel, and close
        // only on release. Returning true keeps the rest of the gesture coming to this listener.
        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        int hoverColor = statisticView.getResources().getColor(R.color.close_button_background_color_hover);
                        closeBtn.setColorFilter(hoverColor, PorterDuff.Mode.MULTIPLY);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        closeBtn.clearColorFilter();
                        break;
                    case MotionEvent.ACTION_UP:
                        closeBtn.clearColorFilter();
                        onClickCloseButton();
                        break;
                }
                return true;
            }
        });

        // A tap outside the panel, on the overlay, closes the view the same way as the button.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCloseButton();
            }
        });

        // Runs only after statsManager has been assigned above.
        drawStatistics();

        return statisticView;
    }

    /**
     * Only hides the view; the fragment stays attached and keeps its state.
     */
    public void onClickCloseButton() {
        statisticView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each total is shown as "/ " plus the number next to its current count. For example, 12 of 40
     * levels produce "12" and "/ 40".
     */
    public void drawStatistics() {
        TextView levelsCount = statisticView.findViewById(R.id.levelsCountCurrent);
        TextView levelsCountAll = statisticView.findViewById(R.id.levelsCountAll);
        TextView starsCount = statisticView.findViewById(R.id.starsCountCurrent);
        TextView starsCountAll = statisticView.findViewById(R.id.starsCountAll);
        TextView LCount = statisticView.findViewById(R.id.lStarCountCurrent);
        TextView LCountAll = statisticView.findViewById(R.id.lStarCountAll);
        TextView ECount = statisticView.findViewById(R.id.eStarCountCurrent);
        TextView ECountAll = statisticView.findViewById(R.id.eStarCountAll);
        TextView VCount = statisticView.findViewById(R.id.vStarCountCurrent);
        TextView VCountAll = statisticView.findViewById(R.id.vStarCountAll);
        TextView timeInGame = statisticView.findViewById(R.id.timeInGame);

        CommonStat commonStat = statsManager.calculateCommonStats();

        // The same levels total is reused for the L and E star rows, while the V row has its own
        // total.
        String allLevelsText = "/ " + commonStat.getAllLevels();
        // Appending "" turns the int into a String; passing an int to setText would be read as a
        // string resource id.
        String levelsText = commonStat.getCountLevels() + "";
        String starsText = commonStat.getCountStars() + "";
        String starsAllText = "/ " + commonStat.getAllStars();
        String LText = commonStat.getCountLStars() + "";
        String EText = commonStat.getCountEStars() + "";
        String VText = commonStat.getCountVStars() + "";
        String VAllText = "/ " + commonStat.getAllVStars();

        levelsCount.setText(levelsText);
        levelsCountAll.setText(allLevelsText);
        starsCount.setText(starsText);
        starsCountAll.setText(starsAllText);
        LCount.setText(LText);
        LCountAll.setText(allLevelsText);
        ECount.setText(EText);
        ECountAll.setText(allLevelsText);
        VCount.setText(VText);
        VCountAll.setText(VAllText);
        // The formatted time string comes from statsManager, with the activity as its context.
        timeInGame.setText(statsManager.getTimeInGame(getActivity()));
    }
}
