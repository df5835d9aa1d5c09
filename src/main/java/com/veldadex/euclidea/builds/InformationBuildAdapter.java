/*
 * Points the FAQ button at the Russian FAQ page when the app language is Russian and at the
 * English page for every other language. The button is wired through
 * UIUtils.setClickListenerWithLink.
 */
package com.veldadex.euclidea.builds;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.utils.UIUtils;

public class InformationBuildAdapter {

    private static final String TAG = "InformationBuildAdapter";

    private static final String RU_FAQ = "http://www.geometry-app.example/".concat("ru/faq");
    private static final String EN_FAQ = "http://www.geometry-app.example/".concat("en/faq");

    public InformationBuildAdapter(FragmentActivity activity, View view) {
        UIUtils.setClickListenerWithLink(activity, view.findViewById(R.id.faqBtn),
                LocaleBuildAdapter.isRussian(activity) ? RU_FAQ : EN_FAQ);
    }
}
