/*
 * Handles a tap on a history row. It moves the highlight to the tapped row, records that position
 * on the LevelActivity, loads the row's encoded solution into the GameView, and hides the move
 * explanation view.
 */
package com.veldadex.euclidea.adapters;

import android.view.View;

import com.veldadex.coregeom.wrapper.LoadMode;
import com.veldadex.euclidea.models.Attempt;

class ItemClickListener implements View.OnClickListener {
    final HistoryAdapter adapter;

    ItemClickListener(HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {

        // The position is read at click time because the view may have been recycled for another
        // row since it was inflated.
        int position = adapter.recyclerView.getChildAdapterPosition(view);

        // The old highlighted row is rebound first, so it loses its grey background before the new
        // position is stored and rebound.
        adapter.notifyItemChanged(adapter.selectedPosition);
        adapter.selectedPosition = position;
        adapter.notifyItemChanged(adapter.selectedPosition);

        Attempt selectedAttempt = (Attempt) adapter.attempts.get(position);
        adapter.levelActivity.selectedAttemptPosition = adapter.selectedPosition;

        // The overlay flag is cleared before the solution is loaded.
        adapter.levelActivity.drawOverlays = false;
        adapter.gameView.loadSolution(selectedAttempt.getEncodedSolution(), LoadMode.DEFAULT, 1L);

        adapter.levelActivity.explainMoveView.setVisibility(View.INVISIBLE);
    }
}
