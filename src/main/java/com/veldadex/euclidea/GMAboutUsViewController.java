/*
 * Builds the about panel and wires its controls. A support link is rendered from HTML with
 * clickable links, a support mail text opens a mail composer, and a row and its image both open a
 * store listing. Back and close use touch listeners that tint the button while pressed and act on
 * release. The inflated root is kept in aboutView, which openAboutWindow and closeAboutWindow
 * toggle. When no app can handle an intent, the exception is swallowed.
 */
package com.veldadex.euclidea;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldadex.euclidea.fragments.SettingsWrapperFragment;

/**
 * About panel inside a SettingsWrapperFragment. Back hides only this panel; close hides the whole
 * settings view.
 */
public class GMAboutUsViewController extends Fragment {

    /**
     * Set in onCreateView, so the open and close methods and the touch handlers need the view to
     * have been created first.
     */
    private View aboutView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        aboutView = inflater.inflate(R.layout.about_view, container, false);

        final ImageButton backBtn = aboutView.findViewById(R.id.backAboutButton);
        final ImageButton closeBtn = aboutView.findViewById(R.id.closeAboutBtn);
        TextView supportMail = aboutView.findViewById(R.id.supportMail);
        RelativeLayout get_pythagorea = aboutView.findViewById(R.id.get_pythagorea);
        ImageButton get_pythagorea_image = aboutView.findViewById(R.id.get_pythagorea_image);
        TextView supportLink = aboutView.findViewById(R.id.supportLink);

        // The movement method lets taps on the URL spans produced by Html.fromHtml open their
        // links.
        supportLink.setLinksClickable(true);
        supportLink.setMovementMethod(LinkMovementMethod.getInstance());
        supportLink.setText(Html.fromHtml(getResources().getString(R.string.about_support_link)));

        // A touch listener is used instead of a click listener so the button can be tinted while
        // pressed. DOWN multiplies in the hover color, UP clears the tint and closes, and CANCEL
        // clears it without acting.
        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();
                switch (eventAction)
                {
                    case MotionEvent.ACTION_DOWN:
                        int color = aboutView.getResources().getColor(R.color.close_button_background_color_hover);
                        closeBtn.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        closeBtn.clearColorFilter();
                        onClickCloseButton(v);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        closeBtn.clearColorFilter();
                        break;
                    default: break;
                }
                // Returning true consumes every event, so the rest of the gesture keeps arriving
                // here and the view's own click handling does not run.
                return true;
            }
        });

        // Same press-tint pattern as the close button, but release only hides this panel.
        backBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();
                switch (eventAction)
                {
                    case MotionEvent.ACTION_DOWN:
                        int color = aboutView.getResources().getColor(R.color.close_button_background_color_hover);
                        backBtn.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        backBtn.clearColorFilter();
                        onClickBackButton(v);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        backBtn.clearColorFilter();
                        break;
                    default: break;
                }
                return true;
            }
        });

        supportMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent send = new Intent(Intent.ACTION_SENDTO);
                // Each part is percent-encoded separately. For example, the body's two leading
                // newlines become %0A%0A, so the composer opens with two blank lines above the app
                // line.
                String uriText = "mailto:" + Uri.encode("support@app-site.example") +
                        "?subject=" + Uri.encode("Euclidea") +
                        "&body=" + Uri.encode("\n\nEuclidea v3.14 for Android");
                Uri uri = Uri.parse(uriText);
                send.setData(uri);
                // ACTION_SENDTO with a mailto URI only matches mail apps; when none is installed,
                // the exception is caught and the tap does nothing.
                try {
                    startActivity(send);
                }
                catch(ActivityNotFoundException e) {
                }
            }
        });

        // The row and its image both call onClickPythagorea, so a tap on either area behaves the
        // same.
        get_pythagorea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPythagorea();
            }
        });

        get_pythagorea_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPythagorea();
            }
        });

        return aboutView;
    }

    /**
     * These only toggle visibility; the fragment stays attached and keeps its listeners.
     */
    public void openAboutWindow() {
        aboutView.setVisibility(View.VISIBLE);
    }

    public void closeAboutWindow() {
        aboutView.setVisibility(View.INVISIBLE);
    }

    public void onClickBackButton(View v) {
        closeAboutWindow();
    }

    /**
     * Precondition: the parent fragment is a SettingsWrapperFragment, otherwise the cast throws.
     */
    public void onClickCloseButton(View v) {
        ((SettingsWrapperFragment)getParentFragment()).setVisibility(false);
    }

    /**
     * Uses the same market URI as the ads panel, and the exception is swallowed when no store app
     * can open it.
     */
    public void onClickPythagorea() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.veldadex.pythagorea")));
        }
        catch(ActivityNotFoundException e) {
        }
    }
}
