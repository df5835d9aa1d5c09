/*
 * Shows a level's saved solutions as list rows, each with a favorite toggle, the save date and
 * three result columns for "E", "L" and "V". A tap asks the LevelActivity to open that solution
 * and, only if it accepts, moves the highlight and copies the index into
 * context.selectedSavedSolution. A long press opens the delete dialog for that row's position. The
 * highlighted row is tracked in selectedPosition, with -1 meaning none, and the select and
 * deselect methods rebind every row so the highlight is repainted.
 */
package com.veldadex.euclidea.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.dialogs.DeleteSavedSolutionDialog;
import com.veldadex.euclidea.fragments.SavedSolutionFragment;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.utils.FormatUtils;
import com.veldadex.euclidea.utils.ThemeUtils;

import io.realm.RealmResults;

import java.text.DateFormat;
import java.util.Locale;

public class SavedSolutionsAdapter extends RecyclerView.Adapter<SavedSolutionsAdapter.ViewHolder> {
    private static final String TAG = "SavedSolutionsAdapter";

    private RecyclerView recyclerView;
    private RealmResults<SavedSolution> savedSolutions;
    /**
     * -1 means no row is highlighted; onBindViewHolder compares each bound position against this
     * value.
     */
    private int selectedPosition = -1;
    private Level level;
    private LevelActivity context;

    public SavedSolutionsAdapter(SavedSolutionFragment fragment, LevelActivity context, RealmResults<SavedSolution> _savedSolutions) {
        recyclerView = fragment.getRecyclerView();
        level = fragment.getLevel();
        savedSolutions = _savedSolutions;
        this.context = context;
    }

    private int getLikeIconId(boolean isLike) {
        return isLike ? R.drawable.ic_favorite_full : R.drawable.ic_favorite;
    }

    private void setLikeIcon(ImageView imageBtn, boolean isLike) {
        imageBtn.setImageDrawable(ContextCompat.getDrawable(context, getLikeIconId(isLike)));
    }

    /**
     * For "V", a variant count of 0 shows nothing, 1 shows "V" in the theme color, and 3 shows
     * "3V" in gold. For "E" or "L", a count of 0 shows "-" and any other count goes through
     * FormatUtils.countFormat. Gold is used when the count is at or under the level's goal and
     * there is at least one variant, so count 4, goal 5 and one variant gives gold.
     */
    private void setResultTextAndColor(TextView textView, SavedSolution savedSolution, String condition) {
        int score = savedSolution.getVariantsCount();
        int colorId = ThemeUtils.getCurrentResId(context, R.attr.solutionArchiveTextColor);
        String result = condition;
        if ("V".equals(condition)) {
            if (score == 0) {
                result = "";
            } else {
                if (score == 1) {
                    // default text color/condition
                } else {
                    result = score + condition;
                    colorId = R.color.g_text_color_gold;
                }
            }
        } else {
            int count = savedSolution.getCount(condition);
            int goal = level.getGoal(condition);
            if (count == 0) {
                result = "-";
            } else {
                result = FormatUtils.countFormat(count, condition);
            }
            // A zero count also passes count <= goal whenever the goal is not negative, so a "-"
            // cell can turn gold too.
            if (count <= goal && score > 0) {
                colorId = R.color.g_text_color_gold;
            }
        }

        textView.setText(result);
        textView.setTextColor(ContextCompat.getColor(context, colorId));
    }

    private void setRowView(View view, int position) {
        final SavedSolution savedSolution = savedSolutions.get(position);

        final ImageView imgLike = view.findViewById(R.id.image_like);
        setLikeIcon(imgLike, savedSolution.isFavorite());
        imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped inside the runnable handed to
                // DatabaseManager.updateWithinTransaction rather than written directly.
                DatabaseManager.updateWithinTransaction(new Runnable() {
                    @Override
                    public void run() {
                        savedSolution.setFavorite(!savedSolution.isFavorite());
                    }
                });
                // The icon is read back from the solution after the update, so it shows the flag
                // as it now stands.
                setLikeIcon(imgLike, savedSolution.isFavorite());
            }
        });

        TextView saveDateField = view.findViewById(R.id.text_save_date);
        // The date is formatted again on every bind, using short date and time in the device's
        // default locale.
        saveDateField.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(savedSolution.getDate()));

        TextView field = view.findViewById(R.id.text_solution_e);
        setResultTextAndColor(field, savedSolution, "E");

        field = view.findViewById(R.id.text_solution_l);
        setResultTextAndColor(field, savedSolution, "L");

        field = view.findViewById(R.id.text_solution_v);
        setResultTextAndColor(field, savedSolution, "V");
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // 0 is a fully transparent background; only the selected row gets the themed highlight
        // color.
        viewHolder.itemView.setBackgroundColor(selectedPosition != position ? 0 : ThemeUtils.getCurrentColor(context, R.attr.solutionArchiveSelectedBackgroundColor));
        setRowView(viewHolder.rowView, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_solution_list_item, parent, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Holders are reused across rows, so the row is looked up from the clicked view
                // when the click happens instead of being fixed when the holder is created.
                int position = recyclerView.getChildAdapterPosition(view);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                SavedSolution sol = savedSolutions.get(position);

                // If the activity declines to open the solution, the highlight and the activity's
                // index stay as they were.
                if (!context.openSavedSolution(sol)) {
                    return;
                }

                // Both the old and the new row are rebound, so only one row keeps the highlight.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);

                context.selectedSavedSolution = selectedPosition;
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = recyclerView.getChildAdapterPosition(view);
                // Returning true consumes the long press.
                DeleteSavedSolutionDialog.show(context, position);

                return true;
            }
        });

        return new ViewHolder(itemView);
    }

    public RealmResults<SavedSolution> getSavedSolutions() {
        return savedSolutions;
    }

    @Override
    public int getItemCount() {
        return savedSolutions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rowView;

        public ViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
        }
    }

    /**
     * Unlike a tap, this sets only the adapter's highlight and leaves the activity's index alone,
     * then rebinds the whole list.
     */
    public void selectItemAtPosition(int newPos) {
        selectedPosition = newPos;
        notifyDataSetChanged();
    }

    /**
     * Clears both the adapter's highlight and the activity's copy of it, setting each to -1.
     */
    public void deselectItems() {
        selectedPosition = -1;
        context.selectedSavedSolution = selectedPosition;
        notifyDataSetChanged();
    }
}
