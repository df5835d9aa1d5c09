/*
 * Shows a promotional panel with a store button and two ways to dismiss it. The close button and
 * the overlay share one handler that fades the view out. The store button asks IntentUtils to open
 * a market page for a fixed package id, and shows a long toast when that call reports failure.
 */
package com.veldadex.euclidea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.IntentUtils;

public class AdsFragment extends Fragment {
    private static final String ERROR_TEXT = "Sorry, no application found to open Google play link";
    private View adsView;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        adsView = inflater.inflate(R.layout.ads_view, container, false);

        ImageButton adsCloseButton = adsView.findViewById(R.id.ads_close);
        ImageButton gpButton = adsView.findViewById(R.id.gp_button);
        ImageView overlay = adsView.findViewById(R.id.ads_overlay);

        adsCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCloseButton();
            }
        });

        // The overlay dismisses the panel exactly as the close button does.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCloseButton();
            }
        });

        gpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGPButton();
            }
        });

        return adsView;
    }

    /**
     * Public so owners can dismiss the panel; it relies on adsView having been set in
     * onCreateView.
     */
    public void onClickCloseButton() {
        AnimateUtils.animateFadeOut(adsView);
    }

    private void onClickGPButton() {

        boolean success = IntentUtils.openMarketPage(requireContext(), "com.veldadex.pythagorea60");
        if (!success) {
            // The toast uses the application context, so it does not depend on this fragment still
            // being attached to a view.
            Toast.makeText(requireContext().getApplicationContext(), ERROR_TEXT, Toast.LENGTH_LONG).show();
        }
    }
}
