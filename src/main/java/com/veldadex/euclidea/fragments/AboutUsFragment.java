/*
 * Builds the about panel shown inside a settings wrapper. It offers two exits: the close button
 * hides the whole enclosing SettingsWrapperFragment, while the back button only fades this panel
 * out and leaves the wrapper up. The inflated view is kept in aboutView so that open and close,
 * which are called from outside, fade that same view in and out; both therefore need onCreateView
 * to have run first.
 */
package com.veldadex.euclidea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.builds.AboutUsBuildAdapter;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.UIUtils;

public class AboutUsFragment extends Fragment {
    private View aboutView;

    private void closeParentFragment() {
        // With no parent fragment there is no wrapper to hide, so the close action does nothing.
        if (getParentFragment() == null) {
            return;
        }
        SettingsWrapperFragment parentFragment = (SettingsWrapperFragment) getParentFragment();
        parentFragment.setVisibility(false);
    }

    public void close() {
        AnimateUtils.animateFadeOut(aboutView);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        aboutView = inflater.inflate(R.layout.about_view, container, false);
        ImageButton close = aboutView.findViewById(R.id.closeAboutBtn);
        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The action is handed as a Runnable to UIUtils.changeColorOnImageButtonTouch, and
                // its boolean result becomes the touch listener's own result.
                return UIUtils.changeColorOnImageButtonTouch(v, event, new Runnable() {
                    @Override
                    public void run() {
                        closeParentFragment();
                    }
                });
            }
        });
        ImageButton back = aboutView.findViewById(R.id.backAboutButton);
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return UIUtils.changeColorOnImageButtonTouch(v, event, new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
            }
        });
        // Runs after inflation because it is given aboutView; the adapter object itself is not
        // stored.
        new AboutUsBuildAdapter(this.getActivity(), aboutView);
        return aboutView;
    }

    public void open() {
        AnimateUtils.animateFadeIn(this.aboutView);
    }

}
