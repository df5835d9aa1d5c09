/*
 * Hosts the hint list and the hint details as child fragments over a tappable overlay, and fades
 * the whole panel in and out. showView decides which child to show: it reopens the last detail
 * hint from the LevelActivity's lastHintDetailId when the current level still has that hint, and
 * otherwise shows the list. hideView closes both children before fading out. The panel starts
 * invisible, so showView must be called to display it.
 */
package com.veldadex.euclidea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.models.Hint;
import com.veldadex.euclidea.utils.AnimateUtils;

public class HintWrapperFragment extends Fragment {
    private View hintWrapperView;
    private LevelActivity levelActivity;
    private HintFragment hintFragment;
    private HintDetailsFragment hintDetailsFragment;
    /**
     * Проверка наличия фрагменты по ID
     * @param id - id элемента после того как его создадим
     * @return - Fragment
     */
    private Fragment getChildFragmentById(int id) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        return childFragmentManager.findFragmentById(id);
    }

    private boolean isDetailsFragmentVisible() {
        // The details fragment's root view being visible means a hint's details are open. The
        // check needs that view to exist already.
        return hintDetailsFragment.getView().getVisibility() == View.VISIBLE;
    }
    /**
     * Скрываем окно подсказок
     */
    public void hideView() {
        hintFragment.closeHintWindow();

        if (isDetailsFragmentVisible()) {
            hintDetailsFragment.closeHintDetailWindow();
        }

        AnimateUtils.animateFadeOut(hintWrapperView);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        levelActivity = (LevelActivity)getActivity();

        hintWrapperView = inflater.inflate(com.veldadex.euclidea.R.layout.hint_wrapper, container, false);
        hintWrapperView.setVisibility(View.INVISIBLE);

        // Both children are found by id in the child fragment manager, so they must exist under
        // these ids by the time this runs.
        hintFragment = (HintFragment) getChildFragmentById(R.id.hintFragment);
        hintDetailsFragment = (HintDetailsFragment) getChildFragmentById(R.id.hintDetailsFragment);

        ImageView hintWrapperOverlay = hintWrapperView.findViewById(R.id.hint_wrapper_overlay);
        hintWrapperOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping outside the panel remembers the open hint, so the next showView returns
                // to it.
                if (isDetailsFragmentVisible()){
                    levelActivity.lastHintDetailId = hintDetailsFragment.currentHintId;
                }

                hideView();
            }
        });

        return hintWrapperView;
    }

    public void showView() {
        // Fades in only when hidden, so repeated calls do not restart the animation.
        if (hintWrapperView.getVisibility() != View.VISIBLE){
            AnimateUtils.animateFadeIn(hintWrapperView);
        }

        // The remembered hint is reopened only if it belongs to the current level. Otherwise, or
        // when no hint is remembered, the hint list is shown.
        if (levelActivity.lastHintDetailId != null && HintManager.getManager().isLevelContainHint(levelActivity.currentLevelId, levelActivity.lastHintDetailId)) {
            Hint hint = HintManager.getManager().hintForHintId(levelActivity.currentLevelId, levelActivity.lastHintDetailId);
            hintDetailsFragment.openHintDetailWindow(hint);
        } else {
            hintFragment.openHintWindow();
        }
    }
}
