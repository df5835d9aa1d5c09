/*
 * Flips an attempt's favorite flag. FavoriteClickListener runs it through
 * DatabaseManager.executeTransaction.
 */
package com.veldadex.euclidea.adapters;

class ToggleFavoriteRunnable implements Runnable {
    final FavoriteClickListener listener;

    ToggleFavoriteRunnable(FavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.attempt.setFavorite(!listener.attempt.isFavorite());
    }
}
