/*
 * Shows the current level's saved solutions in a RecyclerView and lets the player add or delete
 * them. The host must call setGameView and setLevel, and initListView must run before show or
 * hide, since those use the adapter it creates. Adding works only after at least one move in play
 * mode, and if the manager already finds a solution matching the game view, the overwrite dialog
 * is shown instead of saving a duplicate. Every change reloads the list through initListView,
 * which rebuilds the adapter from a fresh Realm query.
 */
package com.veldadex.euclidea.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.coregeom.GameView;
import com.veldadex.coregeom.wrapper.GMGameMode;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.SavedSolutionItemsDivider;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.adapters.SavedSolutionsAdapter;
import com.veldadex.euclidea.dialogs.OverwriteSolutionDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.SavedSolutionManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.RealmString;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.ThemeUtils;
import com.veldadex.euclidea.utils.UIUtils;

import io.realm.RealmResults;

public class SavedSolutionFragment extends Fragment {

    /**
     * Length, in milliseconds, of the RecyclerView change animation.
     */
    private static final long ITEM_CHANGE_DURATION = 100;

    private View savedSolutionView;
    private SavedSolutionsAdapter savedSolutionsAdapter;
    private GameView gameView;
    private Level level;
    private RecyclerView recyclerView;
    private ImageButton addBtn;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedSolutionView = inflater.inflate(R.layout.saved_solution_view, container, false);
        recyclerView = savedSolutionView.findViewById(R.id.recycler_view);
        // Item changes never resize the list itself, which lets RecyclerView skip relayout of the
        // container.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.getItemAnimator().setChangeDuration(ITEM_CHANGE_DURATION);

        addBtn = savedSolutionView.findViewById(R.id.imageButtonAdd);
        addBtn.setOnClickListener(v -> {
            // Empty boards, modes other than play, and rapid repeated taps are all ignored.
            if (gameView.lineMovesCount() != 0 && gameView.gameMode() == GMGameMode.GMPlayMode && !UIUtils.isDoubleClicked()) {
                SavedSolution savedSolution = getCurrentSavedSolution();
                // A match means this construction is already stored, so the player is asked about
                // overwriting rather than getting a second copy.
                if (savedSolution != null) {
                    showDialog(savedSolution);
                    return;
                }
                saveSolution();
            }
        });

        return savedSolutionView;
    }

    private SavedSolution getCurrentSavedSolution() {
        // Looks up by the live game view plus level id; null when nothing stored matches.
        return SavedSolutionManager.getManager().getSavedSolutionByGmtLevelIdOrNull(gameView, level.levelId);
    }

    /**
     * The index is a position in the adapter's current list. Within one transaction the solution's
     * id, when present, is appended to the user's deletedSavedSolutions and the object is removed;
     * a solution with no id is just removed.
     */
    public void deleteSolution(final int index) {
        final SavedSolution savedSolution = savedSolutionsAdapter.getSavedSolutions().get(index);
        // The id is read before the transaction because a Realm object can no longer be read once
        // deleteFromRealm has run.
        final String solutionId = savedSolution.getId();

        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                if (solutionId != null) {
                    UserManager.getManager()
                            .getCurrentUserData()
                            .deletedSavedSolutions
                            .add(new RealmString(solutionId));
                }
                savedSolution.deleteFromRealm();
            }
        });

        // The list is rebuilt so the adapter no longer refers to the deleted object.
        initListView();
    }

    public GameView getGameView() {
        return gameView;
    }

    public Level getLevel() {
        return level;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void hide() {
        // Any open overwrite dialog is dismissed so it does not outlive the panel, and selection
        // is cleared so a later show starts unselected.
        hideOverwriteDialogIfNeeded();
        savedSolutionsAdapter.deselectItems();
        AnimateUtils.animateFadeOut(savedSolutionView);
    }

    public void initListView() {
        RealmResults<SavedSolution> savedSolutions = SavedSolutionManager.getManager().fetchAllSavedSolutions(level.levelId);
        TextView emptyView = savedSolutionView.findViewById(android.R.id.empty);

        // With no solutions the RecyclerView is hidden and the placeholder text shown; otherwise
        // the reverse.
        if (savedSolutions.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // A new adapter is built over the fresh query results on every call instead of updating
        // the old one.
        savedSolutionsAdapter = new SavedSolutionsAdapter(this, (LevelActivity) getActivity(), savedSolutions);
        if (recyclerView.getItemDecorationCount() == 0) {
            RecyclerView.ItemDecoration itemDecoration = new SavedSolutionItemsDivider(getContext());
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.setAdapter(savedSolutionsAdapter);
    }

    /**
     * The index refers to the freshly rebuilt list, so it must be a position valid after the
     * reload.
     */
    public void initListView(int selectedIndex) {
        initListView();
        savedSolutionsAdapter.selectItemAtPosition(selectedIndex);
    }

    /**
     * Looks the dialog up through the platform fragment manager by its class-name tag; returns
     * null when the fragment is not attached.
     */
    private OverwriteSolutionDialog getOverwriteDialog() {
        if (getActivity() == null) {
            return null;
        }
        return (OverwriteSolutionDialog) getActivity().getFragmentManager()
                .findFragmentByTag(OverwriteSolutionDialog.class.getName());
    }

    private void hideOverwriteDialogIfNeeded() {
        DialogFragment dialog = getOverwriteDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * When the level changes, an open overwrite dialog is pointed at the solution matching the new
     * level; if none matches, it is dismissed.
     */
    private void setAttemptForOverwriteDialogIfNeeded() {
        OverwriteSolutionDialog dialog = getOverwriteDialog();
        if (dialog != null) {
            SavedSolution savedSolution = getCurrentSavedSolution();
            if (savedSolution == null) {
                dialog.dismiss();
            }
            dialog.setAttempt(savedSolution);
        }
    }

    public void saveSolution() {
        // The new solution is stored first and the list reloaded afterwards so it appears at once.
        SavedSolutionManager.getManager().createSavedSolution(gameView, level, true);
        initListView();
    }

    public SavedSolutionFragment setGameView(GameView gameView) {
        this.gameView = gameView;
        return this;
    }

    public SavedSolutionFragment setLevel(Level level) {
        this.level = level;
        // Switching level also refreshes any open overwrite dialog.
        setAttemptForOverwriteDialogIfNeeded();
        return this;
    }

    public void show() {
        AnimateUtils.animateFadeIn(savedSolutionView);
        savedSolutionsAdapter.deselectItems();
        // The add button is refreshed on every show because the board may have changed while the
        // panel was hidden.
        updateAddButtonState();
    }

    public void updateAddButtonState() {
        // Adding is enabled only while the game view has something to undo; the alpha is
        // recomputed afterwards so the button's look follows its new state.
        addBtn.setEnabled(getGameView().isCanUndo());
        setCurrentAlphaForButton(addBtn);
    }

    private void showDialog(SavedSolution savedSolution) {
        // Prevents stacking a second overwrite dialog on top of one already shown.
        if (getOverwriteDialog() != null) {
            return;
        }
        OverwriteSolutionDialog overwriteSolutionDialog = new OverwriteSolutionDialog();
        overwriteSolutionDialog.setAttempt(savedSolution);

        DialogUtils.showDialog(overwriteSolutionDialog, getActivity());
    }

    private void setCurrentAlphaForButton(ImageButton button) {
        button.setAlpha(ThemeUtils.getCurrentAlphaForButton(button));
    }
}
