/*
 * Handles a long press on a history row by opening DeleteSolutionDialog for that row's adapter
 * position.
 */
package com.veldadex.euclidea.adapters;

import android.view.View;

import com.veldadex.euclidea.dialogs.DeleteSolutionDialog;

class ItemLongClickListener implements View.OnLongClickListener {
    final HistoryAdapter adapter;

    ItemLongClickListener(HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        int position = adapter.recyclerView.getChildAdapterPosition(view);
        // The adapter position is passed as the dialog's solutionId, which
        // DeleteSolutionClickListener later hands to historyFragment.deleteSolution.
        android.app.DialogFragment dialogFragment = DeleteSolutionDialog.newInstance(position);
        dialogFragment.show(adapter.levelActivity.getFragmentManager(), "dialog");

        // Returning true consumes the long press, so the view does not also report a click for it.
        return true;
    }
}
