/*
 * Inflates a promo panel and wires its three controls. The close button and the overlay both only
 * hide the panel, while the store button tries to open a store listing through a market URI.
 */
package com.veldadex.euclidea;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class AdsScreen extends Fragment {

    /**
     * Root of the inflated layout, kept so the click handlers can hide it; it is null until
     * onCreateView runs.
     */
    private View adsView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        adsView = inflater.inflate(R.layout.ads_view, container, false);

        ImageButton closeBtn = adsView.findViewById(R.id.ads_close);
        ImageButton googlePlayBtn = adsView.findViewById(R.id.gp_button);
        ImageView overlay = adsView.findViewById(R.id.ads_overlay);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCloseButton();
            }
        });
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCloseButton();
            }
        });
        googlePlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGPButton();
            }
        });

        return adsView;
    }

    /**
     * INVISIBLE hides the panel but keeps its layout space, and the fragment stays attached.
     */
    public void onClickCloseButton() {
        adsView.setVisibility(View.INVISIBLE);
    }

    public void onClickGPButton() {
        // If no installed app handles the market URI, the exception is swallowed and the tap does
        // nothing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.veldadex.pythagorea")));
        }
        catch(ActivityNotFoundException e) {
        }
    }
}
