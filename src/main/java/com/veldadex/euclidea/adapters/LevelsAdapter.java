/*
 * Lists level ids in a RecyclerView for LevelsActivity, which fills each row through setItemView,
 * while the adapter only inflates rows and reacts to touches. Lock state is checked through
 * ProgressManager on every touch event: an unlocked level gets the press effect from
 * UIUtils.changeScaleOnViewTouch and starts through the activity, a locked level reacts only when
 * it can be unlocked through, in which case the activity is asked to confirm, and any other locked
 * level lets the touch pass unconsumed.
 */
package com.veldadex.euclidea.adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelsActivity;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.utils.UIUtils;

import java.util.List;

public class LevelsAdapter extends RecyclerView.Adapter<LevelsAdapter.ViewHolder> {

    /**
     * Fields are public so LevelsActivity.setItemView can fill them; the four star views are set
     * there.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView levelName;
        public TextView levelNumberText;
        public ImageView tutorialIcon;
        public TextView lockedName;
        public RelativeLayout lockedLayout;
        public ImageView levelBg;
        public ImageView levelIcon;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView newLevelBookmark;

        public ViewHolder(View itemView) {
            super(itemView);
            levelName = itemView.findViewById(R.id.levelName);
            levelBg = itemView.findViewById(R.id.levelBg);
            levelIcon = itemView.findViewById(R.id.levelIcon);
            newLevelBookmark = itemView.findViewById(R.id.new_level_bookmark);
            lockedName = itemView.findViewById(R.id.lockedName);
            lockedLayout = itemView.findViewById(R.id.lockedLayout);
            tutorialIcon = itemView.findViewById(R.id.tutorialIcon);
            levelNumberText = itemView.findViewById(R.id.levelNumberText);
            star1 = itemView.findViewById(R.id.star1);
            star2 = itemView.findViewById(R.id.star2);
            star3 = itemView.findViewById(R.id.star3);
            star4 = itemView.findViewById(R.id.star4);
        }
    }

    private LevelsActivity activity;
    private List<String> levelIds;
    private RecyclerView recyclerView;

    public LevelsAdapter(LevelsActivity activity, RecyclerView recyclerView, List<String> exampleList) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.levelIds = exampleList;
    }

    @Override
    public int getItemCount() {
        return levelIds.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // All binding is delegated by position, so the activity's data must stay in the same order
        // as levelIds.
        activity.setItemView(holder, position);
    }

    @NonNull
    @Override
    public LevelsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.level_item_layout, parent, false);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View item, MotionEvent event) {
                // Looked up on each touch event, since recycled views move between positions.
                int itemPosition = recyclerView.getChildAdapterPosition(item);

                final String levelId = levelIds.get(itemPosition);

                if (ProgressManager.getManager().isLevelLocked(levelId)) {
                    // Returning false leaves the touch unconsumed, so a level that cannot be
                    // unlocked through shows no press effect.
                    if (!ProgressManager.getManager().isAvailableToUnlockThrough(levelId)) return false;

                    // The result of changeScaleOnViewTouch is returned as the touch result, so it
                    // decides whether later events of the gesture arrive.
                    return UIUtils.changeScaleOnViewTouch(item, event, new Runnable() {
                        @Override
                        public void run() {
                            activity.confirmUnlockThrough(levelId);
                        }
                    });
                } else {
                    return UIUtils.changeScaleOnViewTouch(item, event, new Runnable() {
                        @Override
                        public void run() {
                            activity.startLevel(levelId);
                        }
                    });
                }
            }
        });
        return new ViewHolder(v);
    }
}
