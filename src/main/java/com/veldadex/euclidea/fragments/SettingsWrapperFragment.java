/*
 * Hosts the settings popup layer: the popups layout starts hidden, and tapping the overlay or the
 * close button hides it again. Content and saved state go to SettingsBuilder, which gets the saved
 * bundle at creation and writes into the outgoing one. Showing makes the root visible before
 * fading the overlay in; hiding fades the overlay out and only then makes the root invisible, so
 * the fade can be seen. onBackPressed and onAcceptReset let the host pass those events in.
 */
package com.veldadex.euclidea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.fragments.builder.SettingsBuilder;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.UIUtils;

public class SettingsWrapperFragment extends Fragment {

    private View popupsView;
    private SettingsBuilder settingsBuilder;
    private ImageView overlay;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        popupsView = inflater.inflate(R.layout.main_window_popups, container, false);
        // Starts hidden; it appears only through setVisibility(true).
        popupsView.setVisibility(View.INVISIBLE);

        overlay = popupsView.findViewById(R.id.settings_overlay);
        overlay.setOnClickListener(view -> {
            // Stops any running overlay animation so the fade-out starts from the current state.
            view.clearAnimation();
            setVisibility(false);
        });

        ImageButton closeBtn = popupsView.findViewById(R.id.settingsCloseBtn);
        closeBtn.setOnTouchListener((v1, event) ->
                UIUtils.changeColorOnImageButtonTouch(v1, event, () -> setVisibility(false))
        );

        // Must exist before setVisibility or onAcceptReset is called, since both use it without a
        // null check.
        settingsBuilder = new SettingsBuilder(this, popupsView, savedInstanceState);

        return popupsView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Null when the view was never created, in which case there is nothing to save.
        if (settingsBuilder != null) {
            settingsBuilder.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    public void setVisibility(boolean state) {
        if (state) {
            showViews();
        } else {
            hideViews();
        }
    }

    private void hideViews() {
        AnimateUtils.animateFadeOut(overlay, new Runnable() {
            @Override
            public void run() {
                popupsView.setVisibility(View.INVISIBLE);
            }
        });
        settingsBuilder.hideSettings();
    }

    private void showViews() {
        popupsView.setVisibility(View.VISIBLE);
        AnimateUtils.animateFadeIn(overlay);
        settingsBuilder.showSettingsFragment();
    }

    public void onBackPressed() {
        setVisibility(false);
    }

    public void onAcceptReset() {
        settingsBuilder.onAcceptReset();
    }
}
