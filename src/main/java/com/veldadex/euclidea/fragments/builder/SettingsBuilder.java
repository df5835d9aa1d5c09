/*
 * Wires a settings screen hosted in a parent fragment. The constructor looks up the settings,
 * rules, reset-progress and about child fragments through the parent's child fragment manager,
 * attaches click listeners that open each overlay window, and creates a SettingsBuildAdapter.
 * Visibility of the three overlay fragments is written to and read from a Bundle under fixed keys,
 * and the adapter saves and restores its own entries in the same Bundle. hideSettings fades out
 * whichever fragment is visible, asking the adapter first, and showSettingsFragment fades the
 * settings view back in. The child fragments must already be attached when the constructor runs,
 * because every lookup and listener is set up there.
 */
package com.veldadex.euclidea.fragments.builder;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.builds.SettingsBuildAdapter;
import com.veldadex.euclidea.fragments.AboutUsFragment;
import com.veldadex.euclidea.fragments.ResetProgressFragment;
import com.veldadex.euclidea.fragments.RulesFragment;
import com.veldadex.euclidea.fragments.SettingsFragment;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.UIUtils;

public class SettingsBuilder {
    /**
     * Bundle keys shared by onSaveInstanceState and setFragmentVisibility; renaming one makes
     * previously saved state unreadable under the new key.
     */
    private static final String RULES_WINDOW_VISIBILITY = "rulesWindowVisibility";
    private static final String RESET_WINDOW_VISIBILITY = "resetWindowVisibility";
    private static final String ABOUT_WINDOW_VISIBILITY = "aboutWindowVisibility";

    private final Fragment parentFragment;
    private final View view;
    private SettingsFragment settingsFragment;
    private RulesFragment rulesFragment;
    private ResetProgressFragment resetProgressFragment;
    private AboutUsFragment aboutFragment;
    private SettingsBuildAdapter buildAdapter;

    public SettingsBuilder(Fragment parentFragment, View view, Bundle savedInstanceState) {
        this.parentFragment = parentFragment;
        this.view = view;

        // The fragment fields are filled before the adapter is built and before visibility is
        // restored, because setFragmentVisibility reads them and would hit null fields if run
        // earlier.
        addSettingsFragment();
        addRulesFragment();
        addResetProgressFragment();
        addAboutFragment();

        buildAdapter = new SettingsBuildAdapter(parentFragment, view, savedInstanceState);

        // Only a recreated screen restores visibility; a fresh one keeps the layout's initial
        // state.
        if (savedInstanceState != null)
            setFragmentVisibility(savedInstanceState);
    }

    private void addAboutFragment() {
        aboutFragment = (AboutUsFragment) findChildFragmentById(R.id.aboutFragment);
        TextView aboutText = view.findViewById(R.id.aboutText);
        // Lets links inside the about text respond to taps.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
        Button aboutBtn = view.findViewById(R.id.aboutBtn);
        aboutBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutFragment.open();
            }
        });
    }

    private void addResetProgressFragment() {
        resetProgressFragment = (ResetProgressFragment) findChildFragmentById(R.id.resetFragment);
        Button resetProgressBtn = view.findViewById(R.id.resetProgressBtn);
        resetProgressBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetProgressFragment.openResetWindow();
            }
        });
    }

    private void addRulesFragment() {
        rulesFragment = (RulesFragment)findChildFragmentById(R.id.rulesFragment);
        Button helpBtn = view.findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                rulesFragment.openRulesWindow(true, false);
            }
        });
    }

    private void addSettingsFragment() {
        settingsFragment = (SettingsFragment) findChildFragmentById(R.id.settingsFragment);
        // The view is null if the fragment has not created it yet; then no listener is attached. A
        // tap on the settings view stops any animation running on it, such as a fade in progress.
        final View settingsView = settingsFragment.getView();
        if (settingsView == null) return;
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsView.clearAnimation();
            }
        });
    }

    /**
     * Looks up a fragment by its container id in the parent's child manager; it returns null when
     * nothing is attached there, and the add methods dereference the result without a check.
     */
    private Fragment findChildFragmentById(int viewId) {
        FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
        return fragmentManager.findFragmentById(viewId);
    }

    /**
     * Checks in a fixed priority order: rules, reset, about, then settings. If rules and settings
     * are both visible, rules is returned. Returns null when none is visible.
     */
    private Fragment getVisibleFragment() {
        Fragment fragment = null;
        if (rulesFragment.isVisible())
            fragment = rulesFragment;
        else if (resetProgressFragment.isVisible())
            fragment = resetProgressFragment;
        else if (aboutFragment.isVisible())
            fragment = aboutFragment;
        else if(settingsFragment.isVisible())
        {
            fragment = settingsFragment;
        }
        return fragment;
    }

    /**
     * Only the three overlays are restored here; the settings fragment's own visibility is not
     * stored under any of these keys.
     */
    private void setFragmentVisibility(Bundle savedInstanceState) {
        UIUtils.setVisibilityFromBundle(rulesFragment, RULES_WINDOW_VISIBILITY, savedInstanceState);
        UIUtils.setVisibilityFromBundle(resetProgressFragment, RESET_WINDOW_VISIBILITY, savedInstanceState);
        UIUtils.setVisibilityFromBundle(aboutFragment, ABOUT_WINDOW_VISIBILITY, savedInstanceState);
        buildAdapter.setFragmentVisibility(savedInstanceState);
    }

    public void hideSettings() {
        // The adapter's visible fragment takes precedence, and the local priority search runs only
        // when the adapter reports none.
        Fragment fragment = buildAdapter.getVisibleFragment();
        if (fragment == null) fragment = getVisibleFragment();
        if (fragment != null && fragment.getView() != null) {
            final Fragment fadeOutFragment = fragment;
            // When an overlay is fading out, the settings view underneath is hidden at once so it
            // does not show through during the fade.
            if (! (fragment instanceof SettingsFragment) && settingsFragment.getView() != null)
                settingsFragment.getView().setVisibility(View.INVISIBLE);
            AnimateUtils.animateFadeOut(fragment.getView(), new Runnable() {
                @Override
                public void run() {
                    // Resets alpha after the fade so this view is not left transparent the next
                    // time it is shown.
                    fadeOutFragment.getView().setAlpha(1f);
                }
            });
        }
    }

    public void onAcceptReset() {
        resetProgressFragment.onAcceptReset();
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the same three keys that setFragmentVisibility reads; the adapter then adds its
        // own entries to outState.
        UIUtils.putVisibilityToBundle(rulesFragment, RULES_WINDOW_VISIBILITY, outState);
        UIUtils.putVisibilityToBundle(resetProgressFragment, RESET_WINDOW_VISIBILITY, outState);
        UIUtils.putVisibilityToBundle(aboutFragment, ABOUT_WINDOW_VISIBILITY, outState);
        buildAdapter.onSaveInstanceState(outState);
    }

    public void showSettingsFragment() {
        AnimateUtils.animateFadeIn(settingsFragment.getView());
    }
}
