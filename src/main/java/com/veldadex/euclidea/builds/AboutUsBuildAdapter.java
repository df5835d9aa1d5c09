/*
 * Wires the click behaviour of an about screen: a support link rendered from an HTML string
 * resource, a mail row that launches a send-mail intent, and three text and image pairs that open
 * store pages for the given package names. All of this happens in the constructor, which expects
 * the passed view to already contain every referenced id. The activity is captured by the
 * listeners and used only when they fire.
 */
package com.veldadex.euclidea.builds;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.utils.FormatUtils;
import com.veldadex.euclidea.utils.IntentUtils;

public class AboutUsBuildAdapter {

    public AboutUsBuildAdapter(final FragmentActivity activity, View view) {
        TextView supportLink = view.findViewById(R.id.supportLink);
        supportLink.setLinksClickable(true);
        // LinkMovementMethod is what makes anchors inside the HTML text respond to taps; without
        // it the link would show but do nothing.
        supportLink.setMovementMethod(LinkMovementMethod.getInstance());
        supportLink.setText(FormatUtils.fromHtml(activity.getString(R.string.about_support_link)));
        TextView supportMail = view.findViewById(R.id.supportMail);
        supportMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSupport(activity);
            }
        });

        setMarketLink(activity, view, R.id.get_pythagorea, R.id.get_pythagorea_image, "com.veldadex.pythagorea");
        setMarketLink(activity, view, R.id.get_trigeom, R.id.get_trigeom_image, "com.veldadex.pythagorea60");
        setMarketLink(activity, view, R.id.get_xsection, R.id.get_xsection_image, "com.veldadex.xsection");
    }

    private void goToSupport(FragmentActivity activity) {
        IntentUtils.startActivitySafely(activity, IntentUtils.getSendMailIntent());
    }

    /**
     * The text and the image share one listener, so tapping either one opens the same store page
     * for packageName.
     */
    private void setMarketLink(final FragmentActivity activity, View view,
            int viewResId, int imageViewResId, final String packageName) {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openMarketPage(activity, packageName);
            }
        };
        view.findViewById(viewResId).setOnClickListener(clickListener);
        view.findViewById(imageViewResId).setOnClickListener(clickListener);
    }

}
