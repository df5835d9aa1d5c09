/*
 * Shows a level's hints in a RecyclerView, one row per Hint, and handles taps on them. Binding
 * picks the lock icon from HintManager (an eye once the hint is opened, hidden when hints are
 * unlimited, a lock otherwise) and the title, picture and optional move count from the hint type
 * string. Tapping an opened hint sets LevelActivity.lastHintDetailId and shows the details view;
 * tapping a closed one either opens it through HintManager, starting the hints timer unless hints
 * are unlimited, or asks the activity for the buy dialog. The list is the caller's own ArrayList,
 * not a copy.
 */
package com.veldadex.euclidea.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.models.Hint;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.utils.FormatUtils;
import com.veldadex.euclidea.utils.ThemeUtils;
import com.veldadex.euclidea.utils.UIUtils;

import java.util.ArrayList;

public class HintsAdapter extends RecyclerView.Adapter<HintsAdapter.ViewHolder> {

    /**
     * Looks up the row's child views once from hint_item so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView hintPicture;
        ImageView hintLock;
        TextView hintName;
        TextView hintMoves;
        RelativeLayout hintItemLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            hintPicture = itemView.findViewById(R.id.hint_image);
            hintLock = itemView.findViewById(R.id.hint_lock_unlock);
            hintName = itemView.findViewById(R.id.hint_name);
            hintMoves = itemView.findViewById(R.id.hint_moves);
            hintItemLayout = itemView.findViewById(R.id.hint_item_layout);
        }
    }

    private LevelActivity mLevelActivity;
    private ArrayList<Hint> mHintList;
    /**
     * Lets the click listener, attached at creation before any position is bound, map the clicked
     * row back to its position.
     */
    private RecyclerView mRecyclerView;

    public HintsAdapter(RecyclerView recyclerView, LevelActivity levelActivity, ArrayList<Hint> exampleList) {
        this.mRecyclerView = recyclerView;
        this.mLevelActivity = levelActivity;
        this.mHintList = exampleList;
    }

    /**
     * Resolves a theme attribute to the resource of the activity's current theme, so icons follow
     * the chosen theme.
     */
    private int getCurrentResId(int resId) {
        return ThemeUtils.getCurrentResId(mLevelActivity, resId);
    }

    /**
     * Formats the level's goal count for a goal type; the types used below are "L" and "E".
     */
    private String goal(Level level, String type) {
        return FormatUtils.countFormat(level.getGoal(type), type);
    }

    private String parentheses(String text) {
        return "(" + text + ")";
    }

    @Override
    public int getItemCount() {
        return mHintList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Hint currentItem = mHintList.get(position);
        Level level = LevelManager.getManager().levelWithId(currentItem.levelId);
        if(HintManager.getManager().isHintUnlocked(currentItem.hintId, currentItem.levelId)){
            holder.hintLock.setImageResource(getCurrentResId(R.attr.hints_eye));
            holder.hintLock.setVisibility(View.VISIBLE);
        }else{
            if(HintManager.getManager().areHintsUnlimited()){
                // INVISIBLE rather than GONE keeps the icon's space in the row layout.
                holder.hintLock.setVisibility(View.INVISIBLE);
            }else {
                holder.hintLock.setImageResource(getCurrentResId(R.attr.hints_lock));
            }
        }
        switch (currentItem.hintType) {
            case "Method":
                holder.hintName.setText(R.string.method);
                holder.hintPicture.setImageResource(getCurrentResId(R.attr.hint_method));
                holder.hintMoves.setVisibility(View.INVISIBLE);
                break;
            case "Seq":
                holder.hintName.setText(R.string.moves);
                holder.hintPicture.setImageResource(getCurrentResId(R.attr.hint_e));
                // Shows both goals, L first then E, separated by a space inside one pair of
                // parentheses.
                holder.hintMoves.setText(parentheses(goal(level, "L") + " " + goal(level, "E")));
                holder.hintMoves.setVisibility(View.VISIBLE);
                break;
            case "ESeq":
                holder.hintName.setText(R.string.moves);
                holder.hintPicture.setImageResource(getCurrentResId(R.attr.hint_e));
                holder.hintMoves.setText(parentheses(goal(level, "E")));
                holder.hintMoves.setVisibility(View.VISIBLE);
                break;
            case "LSeq":
                holder.hintName.setText(R.string.moves);
                holder.hintPicture.setImageResource(getCurrentResId(R.attr.hint_i));
                holder.hintMoves.setText(parentheses(goal(level, "L")));
                holder.hintMoves.setVisibility(View.VISIBLE);
                break;
            case "EMethod":
                holder.hintName.setText(R.string.method);
                holder.hintPicture.setImageResource(getCurrentResId(R.attr.hint_method));
                holder.hintMoves.setText(parentheses(goal(level, "E")));
                holder.hintMoves.setVisibility(View.VISIBLE);
                break;
            case "Fact":
            // Both fact types render identically, with no move count.
            case "EFact":
                holder.hintName.setText(R.string.fact);
                holder.hintPicture.setImageResource(getCurrentResId(R.attr.hint_fact));
                holder.hintMoves.setVisibility(View.INVISIBLE);
                break;
            case "Draft":
                holder.hintName.setText(R.string.draft);
                holder.hintPicture.setImageResource(getCurrentResId(R.attr.hint_draft));
                holder.hintMoves.setVisibility(View.INVISIBLE);
                break;
            case "VStar":
                holder.hintName.setText(R.string.vstar);
                holder.hintPicture.setImageResource(getCurrentResId(R.attr.hint_v_star));
                holder.hintMoves.setVisibility(View.INVISIBLE);
                break;
            case "EDraft":
                holder.hintName.setText(R.string.draft);
                holder.hintPicture.setImageResource(getCurrentResId(R.attr.hint_draft));
                holder.hintMoves.setText(parentheses(goal(level, "E")));
                holder.hintMoves.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public HintsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hint_item, parent, false);
        UIUtils.setSingleClickListener(v, new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                // Clicks on rows that are not currently shown are ignored.
                if (!item.isShown()) return;
                // Read at click time because a view is rebound to different positions as rows are
                // recycled.
                int itemPosition = mRecyclerView.getChildAdapterPosition(item);
                Hint clickedHint = mHintList.get(itemPosition);
                ImageView lockImage = item.findViewById(R.id.hint_lock_unlock);
                if(HintManager.getManager().isHintUnlocked(clickedHint.hintId, clickedHint.levelId)){
                    mLevelActivity.lastHintDetailId = clickedHint.hintId;
                    mLevelActivity.showHintDetailsView();
                }else {
                    // When HintManager allows opening a hint now, the hint is opened and shown at
                    // once; otherwise the buy dialog is offered.
                    if (HintManager.getManager().shouldUnlockHint()) {
                        HintManager.getManager().openHintIdForLevelId(clickedHint.hintId, clickedHint.levelId);
                        if(!HintManager.getManager().areHintsUnlimited()){
                            HintManager.getManager().createTimerForHints();
                        }
                        // Updates the clicked row's icon directly, since the adapter is not
                        // notified to rebind it.
                        lockImage.setImageResource(getCurrentResId(R.attr.hints_eye));
                        lockImage.setVisibility(View.VISIBLE);
                        mLevelActivity.lastHintDetailId = clickedHint.hintId;
                        mLevelActivity.showHintDetailsView();
                    } else {
                        mLevelActivity.showBuyHintsDialog();
                    }
                }
            }
        });
        return new ViewHolder(v);
    }
}
