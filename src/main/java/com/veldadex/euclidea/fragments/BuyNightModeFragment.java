/*
 * Presents an offer to buy night mode or a bundle. Both purchase actions are delegated to the
 * hosting LevelActivity, and the panel fades out after each. BundleChoice is started in onStart
 * and stopped in onStop against the current context. It is bound to the bundle text views every
 * time show is called, so its content is refreshed before each fade-in.
 */
package com.veldadex.euclidea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.dialogs.utils.BundleChoice;
import com.veldadex.euclidea.utils.AnimateUtils;

public class BuyNightModeFragment extends Fragment {
    private View buyNightModeView;

    /**
     * A single listener instance is reused by both the overlay and the close button; both only
     * hide the panel.
     */
    private final View.OnClickListener listener = (v) -> hide();

    private final BundleChoice bundleChoice = new BundleChoice();

    public void bindBundleChoice() {
        // Before onCreateView, or once the fragment is detached, there is nothing to bind to, so
        // binding is skipped silently; the next call to show binds again.
        if (getActivity() == null || buyNightModeView == null) {
            return;
        }
        bundleChoice.bind(getActivity(),
                (TextView) buyNightModeView.findViewById(R.id.bundleText),
                (TextView) buyNightModeView.findViewById(R.id.buyBundle),
                () -> {
                    // The activity is checked again here because the purchase callback can run
                    // later, after the fragment has left its activity.
                    if (getActivity() == null) {
                        return;
                    }
                    ((LevelActivity) getActivity()).buyBundle();
                    hide();
                });
    }

    public void hide() {
        AnimateUtils.animateFadeOut(buyNightModeView);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        buyNightModeView = inflater.inflate(R.layout.buy_night_mode_view, container, false);
        RelativeLayout buyButton = buyNightModeView.findViewById(R.id.buyNightModeButton);
        // The night-mode purchase is handled by the activity; this panel only triggers it and then
        // hides itself.
        buyButton.setOnClickListener((v) -> {
            if (getActivity() == null) {
                return;
            }
            ((LevelActivity) getActivity()).buyNightMode();
            hide();
        });
        ImageView overlay = buyNightModeView.findViewById(R.id.buy_night_mode_overlay);
        overlay.setOnClickListener(listener);
        ImageButton closeButton = buyNightModeView.findViewById(R.id.closeBuyNightModeBtn);
        closeButton.setOnClickListener(listener);
        return buyNightModeView;
    }

    @Override
    public void onStart() {
        super.onStart();
        bundleChoice.start(requireContext());
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop, mirroring onStart, where it is started after super.onStart.
        bundleChoice.stop(requireContext());
        super.onStop();
    }

    public void show() {
        bindBundleChoice();
        AnimateUtils.animateFadeIn(buyNightModeView);
    }
}
