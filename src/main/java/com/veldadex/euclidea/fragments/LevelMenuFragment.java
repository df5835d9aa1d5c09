/*
 * Keeps the level menu view created in onCreateView and shows or hides it with VISIBLE and
 * INVISIBLE, so the view keeps its space in the layout.
 */
package com.veldadex.euclidea.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldadex.euclidea.R;

public class LevelMenuFragment extends Fragment {

    View levelMenuView;

    /**
     * Returns null until onCreateView has run; hide and show need that view as well.
     */
    public View getlevelMenuView() {
        return levelMenuView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        levelMenuView = inflater.inflate(R.layout.level_menu_view, container, false);
        return levelMenuView;
    }

    public void hide() {
        levelMenuView.setVisibility(View.INVISIBLE);
    }

    public void show() {
        levelMenuView.setVisibility(View.VISIBLE);
    }
}
