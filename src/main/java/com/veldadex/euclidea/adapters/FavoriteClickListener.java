/*
 * Handles taps on a history row's star icon: it opens the database, flips the attempt's favorite
 * flag inside DatabaseManager.executeTransaction, then redraws the icon.
 */
package com.veldadex.euclidea.adapters;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.models.Attempt;

class FavoriteClickListener implements View.OnClickListener {
    final HistoryAdapter adapter;
    final Attempt attempt;
    final ImageView imageView;

    FavoriteClickListener(HistoryAdapter adapter, Attempt attempt, ImageView favoritePic) {
        this.adapter = adapter;
        this.attempt = attempt;
        this.imageView = favoritePic;
    }

    @Override
    public void onClick(View view) {
        DatabaseManager.getInstance().open();
        DatabaseManager.executeTransaction(new ToggleFavoriteRunnable(this));
        // The icon is picked from the flag as read after executeTransaction returns, so it shows
        // the value the toggle left in place.
        int drawableId = attempt.isFavorite() ? R.drawable.star : R.drawable.star_off;
        imageView.setImageDrawable(ContextCompat.getDrawable(adapter.levelActivity, drawableId));
    }
}
