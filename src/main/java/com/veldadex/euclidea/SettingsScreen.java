/*
 * Runs the settings popup: its root view starts hidden and is shown or hidden only through
 * setSettingsViewVisibility, and it holds four child fragments (settings, rules, about and reset
 * progress) that are looked up in the inflated layout. The popup's buttons open the about, rules
 * and reset windows or hand off to GMRater to go to the store. Tapping the overlay, releasing the
 * close button, or pressing back with no window open hides the whole popup, and hiding closes
 * every child window first. The open state of the rules, about and reset windows is saved in
 * onSaveInstanceState and restored in onCreateView. onBackPressed is a plain public method, so the
 * host has to forward back presses to it.
 */
package com.veldadex.euclidea;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class SettingsScreen extends Fragment  {
    /**
     * Root of the inflated popup layout; its visibility is the visibility of the whole settings
     * screen.
     */
    private View popupsView;

    private GMSettingsScreen settingsFragment;
    private GMRulesViewController rulesFragment;
    private GMAboutUsViewController aboutFragment;
    public GMResetProgressView resetProgressFragment;
    /**
     * Root views of the child fragments, read once in onCreateView; save and restore of window
     * state work on these views.
     */
    View settingsView;
    View rulesView;
    View aboutView;
    View resetProgressView;
    ImageView overlay;
    private GMRater rater;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself.
        popupsView = inflater.inflate(R.layout.main_window_popups, container, false);
        rater = new GMRater(popupsView.getContext());
        // The popup starts hidden; only setSettingsViewVisibility(true) shows it.
        popupsView.setVisibility(View.INVISIBLE);

        // Each child fragment must be declared in the layout under its id, because getView is
        // called on all four right after these lookups.
        settingsFragment = (GMSettingsScreen)getChildFragmentManager().findFragmentById(R.id.settingsFragment);

        rulesFragment = (GMRulesViewController)getChildFragmentManager().findFragmentById(R.id.rulesFragment);

        aboutFragment = (GMAboutUsViewController)getChildFragmentManager().findFragmentById(R.id.aboutFragment);

        resetProgressFragment = (GMResetProgressView)getChildFragmentManager().findFragmentById(R.id.resetFragment);

        settingsView = settingsFragment.getView();
        rulesView = rulesFragment.getView();
        aboutView = aboutFragment.getView();
        resetProgressView = resetProgressFragment.getView();

        overlay = (ImageView) popupsView.findViewById(R.id.settings_overlay);

        TextView aboutText = (TextView) popupsView.findViewById(R.id.aboutText);
        // LinkMovementMethod makes links in the about text respond to taps.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());

        Button aboutBtn = (Button) popupsView.findViewById(R.id.aboutBtn);
        Button helpBtn = (Button) popupsView.findViewById(R.id.helpBtn);
        Button rateBtn = (Button) popupsView.findViewById(R.id.rateItBtn);
        Button resetProgressBtn = (Button) popupsView.findViewById(R.id.resetProgressBtn);
        final ImageButton closeBtn = (ImageButton) popupsView.findViewById(R.id.settingsCloseBtn);

        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutFragment.openAboutWindow();
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rulesFragment.openRulesWindow(false);
            }
        });

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rater.goToMarket();
            }
        });

        resetProgressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetProgressFragment.openResetWindow();
            }
        });

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.clearAnimation();
                // Hiding also closes the about, rules and reset windows, so an overlay tap
                // dismisses everything at once.
                setSettingsViewVisibility(false);
            }
        });

        // restore visibility of the rules, about and reset windows
        if (savedInstanceState != null) {
            // A key missing from the bundle reads as false, so that window is restored as
            // INVISIBLE.
            rulesView.setVisibility(savedInstanceState.getBoolean("rulesWindowVisibility") ? View.VISIBLE : View.INVISIBLE);
            aboutView.setVisibility(savedInstanceState.getBoolean("aboutWindowVisibility") ? View.VISIBLE : View.INVISIBLE);
            resetProgressView.setVisibility(savedInstanceState.getBoolean("resetWindowVisibility") ? View.VISIBLE : View.INVISIBLE);
        }

        // A touch listener is used instead of a click listener so the button can be tinted while
        // pressed. Returning true consumes every event, so ACTION_UP is delivered here. The popup
        // hides only on UP; CANCEL (for example, the gesture taken by a parent) only removes the
        // tint.
        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();

                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        int hoverColor = settingsFragment.getResources().getColor(R.color.close_button_background_color_hover);
                        // MULTIPLY blends the hover colour into the icon, and clearColorFilter
                        // restores it.
                        closeBtn.setColorFilter(hoverColor, PorterDuff.Mode.MULTIPLY);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        closeBtn.clearColorFilter();
                        break;
                    case MotionEvent.ACTION_UP:
                        closeBtn.clearColorFilter();
                        setSettingsViewVisibility(false);
                        break;
                }
                return true;
            }
        });

        // Setting a click listener also makes the view clickable, so it consumes its own taps; the
        // handler only stops a running animation.
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.clearAnimation();
            }
        });

        return popupsView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // save visibility of the rules, about and reset windows
        savedInstanceState.putBoolean("rulesWindowVisibility", rulesView.getVisibility() == View.VISIBLE);
        savedInstanceState.putBoolean("aboutWindowVisibility", aboutView.getVisibility() == View.VISIBLE);
        savedInstanceState.putBoolean("resetWindowVisibility", resetProgressView.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Showing only reveals the root. Hiding closes each child window first, so the popup always
     * reopens with no window left open.
     */
    public void setSettingsViewVisibility(boolean isVisible) {
        if (isVisible) {
            popupsView.setVisibility(View.VISIBLE);
        }
        else {
            aboutFragment.closeAboutWindow();
            rulesFragment.closeRulesWindow();
            resetProgressFragment.closeResetWindow();

            popupsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each back press closes only the first open window, checked in the order about, rules, reset.
     * When none is open, the whole popup is hidden.
     */
    public void onBackPressed() {
        if (aboutFragment.isVisible()) {
            aboutFragment.closeAboutWindow();
        }
        else if (rulesFragment.isVisible()) {
            rulesFragment.closeRulesWindow();
        }
        else if (resetProgressFragment.isVisible()) {
            resetProgressFragment.closeResetWindow();
        }
        else {
            setSettingsViewVisibility(false);
        }
    }
}
