/*
 * Binds a RealmResults list of attempts to a RecyclerView for the level history. Each row shows a
 * favorite star, the E and L move counts, the variant count and the date. selectedPosition marks
 * the highlighted row, and ItemClickListener changes it and asks for the old and new rows to be
 * rebound. Row click and long-click listeners are attached once, at inflation. They find the row's
 * position at click time, so recycled views stay correct. The star listener is replaced on every
 * bind, because it must carry that row's attempt.
 */
package com.veldadex.euclidea.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldadex.coregeom.GameView;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.fragments.HistoryFragment;
import com.veldadex.euclidea.models.Attempt;
import com.veldadex.euclidea.models.Level;

import io.realm.RealmResults;

import java.text.DateFormat;
import java.util.Locale;

/**
 * The adapter for the recycler view bound the attempts from the list of attempts, created by filter.
 */

public class HistoryAdapter extends RecyclerView.Adapter {
    /**
     * Package-private fields, read directly by the listener classes in this package.
     */
    LevelActivity levelActivity;

    /**
     * A value of -1 means no row is highlighted. ItemClickListener writes this field and it drives
     * the background colour in bindHolder.
     */
    public int selectedPosition = -1;
    RecyclerView recyclerView;
    private Level level;
    GameView gameView;

    RealmResults attempts;

    public HistoryAdapter(HistoryFragment historyFragment, LevelActivity levelActivity, RealmResults filteredAttempts) {
        super();
        this.recyclerView = historyFragment.getRecyclerView();
        this.level = historyFragment.getLevel();
        this.gameView = historyFragment.getGameView();
        this.attempts = filteredAttempts;
        this.levelActivity = levelActivity;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return inflateViewHolder(parent, i);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((ViewHolder) viewHolder, i);
    }

    public void bindHolder(ViewHolder viewHolder, int i) {
        // Every bind sets the background explicitly, so a recycled view that was highlighted
        // before is reset to transparent.
        if (selectedPosition == i) {
            viewHolder.itemView.setBackgroundColor(Color.rgb(230, 230, 230));
        } else
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

        bindAttempt(viewHolder.rootView, i);
    }


    @Override
    public int getItemCount() {
        // The count follows the live size of the results.
        return attempts.size();
    }


    public ViewHolder inflateViewHolder(final ViewGroup viewGroup, int i) {
        // Attaching to parent is false because RecyclerView adds the view itself; the parent is
        // passed only so the layout params resolve.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_attempt, viewGroup, false);

        view.setOnClickListener(new ItemClickListener(this));
        view.setOnLongClickListener(new ItemLongClickListener(this));

        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    private void bindAttempt(View view, int i) {
        Attempt attempt = (Attempt) attempts.get(i);

        final ImageView favoritePic = (ImageView) view.findViewById(R.id.favorite);

        int DrawableId = attempt.isFavorite() ? R.drawable.star : R.drawable.star_off;
        favoritePic.setImageDrawable(ContextCompat.getDrawable(levelActivity, DrawableId));
        // Each bind installs a new listener, replacing the one left from the attempt this view
        // showed before.
        favoritePic.setOnClickListener(new FavoriteClickListener(this, attempt, favoritePic));

        // set the E and L move counts and the variant count; they turn green
        // when within the level's goals and more than zero variants exist

        int eMoves = attempt.getEMovesCount();
        int lMoves = attempt.getLMovesCount();
        int vCount = attempt.getVariantsCount();

        // A count of 0 shows "-". For example, eMoves 3 shows "3E", and it is green when
        // level.eMovesGoal is 3 or more and vCount is above 0.
        String eMovesString = (eMoves == 0) ? "-" : String.valueOf(eMoves) + "E";
        TextView eText = (TextView) view.findViewById(R.id.eMovesText);
        eText.setText(eMovesString);
        if ((eMoves <= level.eMovesGoal) && (vCount > 0)) {
            eText.setTextColor(ContextCompat.getColor(levelActivity, R.color.emovesgreen));
        } else {
            eText.setTextColor(ContextCompat.getColor(levelActivity, R.color.emovesgray));
        }

        String lMovesString = (lMoves == 0) ? "-" : String.valueOf(lMoves) + "L";
        TextView lText = (TextView) view.findViewById(R.id.lMovesText);
        lText.setText(lMovesString);
        if ((lMoves <= level.lMovesGoal) && (vCount > 0)) {
            lText.setTextColor(ContextCompat.getColor(levelActivity, R.color.emovesgreen));
        } else {
            lText.setTextColor(ContextCompat.getColor(levelActivity, R.color.emovesgray));
        }

        // With vCount 0 the text is empty and gray, with 1 it is "V" in gray, and with 3 it is
        // "3V" in green. Only two or more variants turn it green.
        String vString = "";
        int vColor =  ContextCompat.getColor(levelActivity, R.color.emovesgray);
        switch (vCount) {
            case 0:
                vString = "";
                break;
            case 1:
                vString = "V";
                break;
            default:
                vString = String.valueOf(vCount) + "V";
                vColor =  ContextCompat.getColor(levelActivity, R.color.emovesgreen);
        }
        TextView vText = (TextView) view.findViewById(R.id.vMovesText);
        vText.setText(vString);
        vText.setTextColor(vColor);

        // The date uses the device locale's short date and time style, so the text differs across
        // locales.
        DateFormat simpleDateFormat =
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        String dateString = simpleDateFormat.format(attempt.getDate());
        TextView dateText = (TextView) view.findViewById(R.id.dateText);
        dateText.setText(dateString);
    }

    public RealmResults getAttempts() {
        return attempts;
    }

    /**
     * Holds the inflated row root. bindAttempt looks up the child views from this root on every
     * bind rather than caching them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }
    }

}
