/*
 * Shows the saved attempts for one level and lets the player save the current construction from
 * the game view or delete a saved attempt. setGameView and setLevel must be called first, because
 * the add button, initListView and deleteSolution all depend on mLevel or mGameView. Saving and
 * deleting go through SolutionManager and DatabaseManager and then call initListView, which builds
 * a new adapter from a fresh query instead of updating rows in place. hide also clears the
 * selection held by both the adapter and LevelActivity.
 */
package com.veldadex.euclidea.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldadex.coregeom.GameView;
import com.veldadex.coregeom.wrapper.ViewState;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.SavedSolutionItemsDivider;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.adapters.HistoryAdapter;
import com.veldadex.euclidea.dialogs.ArchiveSolutionDialog;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.SolutionManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.Attempt;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.RealmString;

import io.realm.OrderedRealmCollection;
import io.realm.RealmResults;

public class HistoryFragment extends Fragment {

    private View mHistoryView;
    private HistoryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    GameView mGameView;
    Level mLevel;
    /**
     * Kept so that hide() can dismiss an overwrite dialog that is still open.
     */
    private DialogFragment mOverwriteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mHistoryView = inflater.inflate(R.layout.fragment_levels_history, container, false);
        mRecyclerView = (RecyclerView) mHistoryView.findViewById(R.id.historyList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ImageView addSolution = (ImageView) mHistoryView.findViewById(R.id.iv_add_solution);
        addSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved when there are zero moves, or while the game view is in any
                // state other than NORMAL.
                if (mGameView.getMovesCount() == 0 || mGameView.getState() != ViewState.NORMAL) {
                    return;
                }
                // If the current construction matches an attempt already stored for this level,
                // the dialog opens for that attempt and nothing new is stored. Otherwise a new
                // attempt marked as favorite is saved and the list is rebuilt to include it.
                Attempt matchingAttempt = SolutionManager.getInstance().findMatchingAttempt(mGameView, mLevel.levelId);

                if (matchingAttempt != null) {
                    showDialog(matchingAttempt);
                } else {
                    Attempt newAttempt = new Attempt(mGameView, mLevel);
                    newAttempt.setFavorite(true);
                    SolutionManager.getInstance().saveAttempt(newAttempt);
                    initListView();
                }
            }
        });

        return mHistoryView;
    }

    public void showDialog(Attempt attempt) {
        mOverwriteDialog = ArchiveSolutionDialog.newInstance(attempt);
        mOverwriteDialog.show(getActivity().getFragmentManager(), "dialog");
    }

    public void hide() {
        if (mOverwriteDialog != null) {
            mOverwriteDialog.dismiss();
        }
        // initListView must have run first, because mAdapter is only assigned there.
        mAdapter.selectedPosition = -1;
        ((LevelActivity)getActivity()).selectedHistoryPosition = -1;
        mHistoryView.setVisibility(View.INVISIBLE);
    }

    public void show() {
        mHistoryView.setVisibility(View.VISIBLE);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void initListView() {
        RealmResults attemptsList = SolutionManager.getInstance().getAttemptsForLevel(mLevel.levelId);
        TextView empty = (TextView) mHistoryView.findViewById(android.R.id.empty);
        // An empty result hides the list and shows the android.R.id.empty text instead; any stored
        // attempts reverse that.
        if (attemptsList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }

        mAdapter = new HistoryAdapter(
                this, (LevelActivity) getActivity(), attemptsList);
        // initListView runs again after every save and every delete, so the divider is added only
        // once. Without this check, each rebuild would stack another divider.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new SavedSolutionItemsDivider(getContext()));
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    public void initListView(int listPosition) {
        // The first notify uses the new adapter's starting selected position. The selection then
        // moves to listPosition, and that row is redrawn as well.
        initListView();
        mAdapter.notifyItemChanged(mAdapter.selectedPosition);
        mAdapter.selectedPosition = listPosition;
        mAdapter.notifyItemChanged(mAdapter.selectedPosition);
    }

    public void deleteSolution(int position) {
        // position indexes the adapter's current data, so it must come from the list as it was
        // last built.
        final Attempt attempt = (Attempt) ((OrderedRealmCollection) mAdapter.getData()).get(position);
        // The key is read before the transaction, because a Realm object can no longer be read
        // once deleteFromRealm has removed it.
        final String solutionId = attempt.getKey();

        DatabaseManager.executeTransaction(new Runnable() {
            @Override
            public void run() {
                // Attempts without a key skip the current user's solution-id step, and only the
                // Realm deletion runs for them.
                if (solutionId != null) {
                    UserManager.getInstance().getCurrentUser().getSolutionIds().c(new RealmString(solutionId));
                }
                attempt.deleteFromRealm();
            }
        });

        initListView();
    }

    public HistoryFragment setGameView(GameView gView) {
        mGameView = gView;
        return this;
    }

    public HistoryFragment setLevel(Level level) {
        mLevel = level;
        return this;
    }

    public GameView getGameView(){
        return mGameView;
    }
    public Level getLevel(){
        return mLevel;
    }
}
