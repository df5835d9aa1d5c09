/*
 * Shows a statistics popup with the player's level and star counts against their totals, plus time
 * in game. All counts come from one calculateCommonStats call in drawStatistics, which runs once
 * when the view is created and can be called again to refresh. Each row pairs a current-count
 * label with a total label prefixed by a slash. The close button and a tap on the overlay both
 * fade the popup out.
 */
package com.veldadex.euclidea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.CommonStat;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.managers.StatsManager;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.UIUtils;

public class StatisticFragment extends Fragment {

    private View statisticView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statisticView = inflater.inflate(R.layout.statistic_view, container, false);
        ImageButton closeBtn = statisticView.findViewById(R.id.closeStatisticBtn);
        closeBtn.setOnTouchListener((v, event) ->
                UIUtils.changeColorOnImageButtonTouch(v, event, this::onClickCloseButton)
        );

        ImageView overlay = statisticView.findViewById(R.id.statistic_overlay);
        overlay.setOnClickListener(view -> onClickCloseButton());

        // Filled at creation; counts change only when drawStatistics is called again.
        drawStatistics();

        return statisticView;
    }

    public void onClickCloseButton() {
        // Only fades the view out; it stays inflated and can be faded back in.
        AnimateUtils.animateFadeOut(statisticView);
    }

    public void drawStatistics() {
        TextView levelsCountCurrent = statisticView.findViewById(R.id.levelsCountCurrent);
        TextView levelsCountAll = statisticView.findViewById(R.id.levelsCountAll);
        TextView starsCountCurrent = statisticView.findViewById(R.id.starsCountCurrent);
        TextView starsCountAll = statisticView.findViewById(R.id.starsCountAll);
        TextView lStarCountCurrent = statisticView.findViewById(R.id.lStarCountCurrent);
        TextView lStarCountAll = statisticView.findViewById(R.id.lStarCountAll);
        TextView eStarCountCurrent = statisticView.findViewById(R.id.eStarCountCurrent);
        TextView eStarCountAll = statisticView.findViewById(R.id.eStarCountAll);
        TextView vStarCountCurrent = statisticView.findViewById(R.id.vStarCountCurrent);
        TextView vStarCountAll = statisticView.findViewById(R.id.vStarCountAll);
        TextView timeInGame = statisticView.findViewById(R.id.timeInGame);

        // One call computes every counter, so all labels reflect the same moment.
        CommonStat commonStat = StatsManager.getManager().calculateCommonStats();

        // Totals carry a "/ " prefix, so 120 levels shows as "/ 120" beside the current count.
        String allLevels = "/ " + commonStat.getAllLevels();
        String countLevels = commonStat.getCountLevels() + "";
        String countStars = commonStat.getCountStars() + "";
        String allStars = "/ " + commonStat.getAllStars();
        String countLStars = commonStat.getCountLStars() + "";
        String countEStars = commonStat.getCountEStars() + "";
        String countVStars = commonStat.getCountVStars() + "";
        String allVStars = "/ " + commonStat.getAllVStars();

        levelsCountCurrent.setText(countLevels);
        levelsCountAll.setText(allLevels);
        starsCountCurrent.setText(countStars);
        starsCountAll.setText(allStars);
        lStarCountCurrent.setText(countLStars);
        // The L and E rows reuse the level total as their denominator, while the V row has its own
        // total.
        lStarCountAll.setText(allLevels);
        eStarCountCurrent.setText(countEStars);
        eStarCountAll.setText(allLevels);
        vStarCountCurrent.setText(countVStars);
        vStarCountAll.setText(allVStars);
        // The time text is formatted by StatsManager, which needs the context.
        timeInGame.setText(StatsManager.getManager().getTimeInGame(getContext()));
    }
}
