/*
 * Hosts the authorization screens in one container under its own navigation bar with a title, a
 * back button and a close button, and leaves the screen stack to AuthFragmentCoordinator. The
 * coordinator asks for screen changes through coordinatorObserver. Every change goes through
 * showFragment, which runs the transaction, updates the coordinator's stack and then refreshes the
 * title and back button. The stack is saved as fragment names in onSaveInstanceState and handed
 * back to the coordinator in onCreateView. Closing clears the stack and fades the wrapper out
 * before the shown screen is removed.
 */
package com.veldadex.euclidea.authorization.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldadex.euclidea.ProgressSpinner;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.SyncProgressSpinner;
import com.veldadex.euclidea.authorization.AuthFragmentCoordinator;
import com.veldadex.euclidea.authorization.AuthFragmentCoordinatorObserver;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.TextInputUtils;
import com.veldadex.euclidea.utils.UIUtils;

import java.util.ArrayList;

public class AuthWrapperFragment extends Fragment {

    /**
     * Bundle key for the coordinator's list of fragment names.
     */
    private static final String FRAGMENT_NAMES_TO_RESTORE = "FragmentNamesToRestore";
    private static final String TAG = "AuthWrapperFragment";

    private ImageButton backBtn;
    private AuthFragmentCoordinator coordinator;
    private TextView navigationTitle;
    private ProgressSpinner progressSpinner;
    private SyncProgressSpinner syncProgressSpinner;

    /**
     * Bridge through which the coordinator drives this fragment. The three showFragment calls
     * differ only in slide direction and in whether the top of the stack is replaced or a new
     * entry is pushed. The spinner methods use spinners that exist only after onCreateView.
     */
    private final AuthFragmentCoordinatorObserver coordinatorObserver = new AuthFragmentCoordinatorObserver() {

        @Override
        public void hide() {
            progressSpinner.stop();
        }

        @Override
        public boolean isStarted() {
            return progressSpinner.isStarted();
        }

        @Override
        public void onCoordinatorRequestAddFragment(Fragment fragment) {
            showFragment(fragment, true, false);
        }

        @Override
        public void onCoordinatorRequestClose() {
            onClickCloseButton();
        }

        @Override
        public void onCoordinatorRequestReplaceBackwardWithFragment(Fragment fragment) {
            showFragment(fragment, false, true);
        }

        @Override
        public void onCoordinatorRequestReplaceFragment(Fragment fragment) {
            showFragment(fragment, true, true);
        }

        @Override
        public void onCoordinatorRequestStartSyncProgressSpinner(SyncProgressSpinner.OnStopListener listener) {
            syncProgressSpinner.setOnStopListener(listener);
            syncProgressSpinner.start();
        }

        @Override
        public void show() {
            progressSpinner.start();
        }

    };

    /**
     * Shows whatever popFragment returns, sliding in from the left, as a replacement of the
     * coordinator's last entry; nothing happens when it returns null.
     */
    private void onClickBackButton() {
        TextInputUtils.hideSoftKeyboard(getActivity());
        Fragment previous = coordinator.popFragment();
        if (previous != null) {
            showFragment(previous, false, true);
        }
    }

    /**
     * Skipped when no names were saved, so a fresh start keeps the coordinator as it was built.
     */
    private void restoreFragmentsFromBundle(Bundle savedInstanceState) {
        ArrayList<String> fragmentNames = savedInstanceState.getStringArrayList(FRAGMENT_NAMES_TO_RESTORE);
        if (fragmentNames != null && !fragmentNames.isEmpty()) {
            coordinator.restoreFragments(fragmentNames);
            updateTitle();
            showBackButtonIfNeeded();
        }
    }

    private void showBackButtonIfNeeded() {
        backBtn.setVisibility(UIUtils.getViewVisibility(coordinator.isBackAvailableForLastFragment()));
    }

    /**
     * Ignored once the activity is gone or the fragment is already added. The first screen is
     * added without animation. Later screens replace the container's content, sliding from the
     * right for forward moves and from the left for backward ones. Each is tagged with its class's
     * string form.
     */
    private void showFragment(Fragment newFragment, boolean animateToRight, boolean isReplacement) {
        if (getActivity() == null || newFragment.isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!coordinator.hasFragments()) {
            transaction.add(R.id.authFragmentContainer, newFragment, String.valueOf(newFragment.getClass()));
        } else {
            if (animateToRight) {
                transaction.setCustomAnimations(R.anim.slide_fade_from_right, R.anim.slide_fade_to_left);
            } else {
                transaction.setCustomAnimations(R.anim.slide_fade_from_left, R.anim.slide_fade_to_right);
            }
            transaction.replace(R.id.authFragmentContainer, newFragment, String.valueOf(newFragment.getClass()));
        }
        transaction.commitNow();

        // The stack is updated after the transaction: a replacement swaps the top entry, otherwise
        // the fragment is pushed. The title and back button are then read from the updated stack.
        if (isReplacement) {
            coordinator.replaceLastFragment(newFragment);
        } else {
            coordinator.pushFragment(newFragment);
        }
        updateTitle();
        showBackButtonIfNeeded();
        TextInputUtils.hideSoftKeyboard(getActivity());
        UIUtils.hideNavigation(getActivity().getWindow());
    }

    /**
     * Resource id 0 means the coordinator has no title, and the previous text is kept.
     */
    private void updateTitle() {
        int resId = coordinator.getTitle();
        if (resId != 0) {
            navigationTitle.setText(getString(resId));
        }
    }

    /**
     * Back returns one screen when the top screen allows it; otherwise it closes the whole flow.
     */
    public void onBackPressed() {
        if (coordinator.isBackAvailableForLastFragment()) {
            onClickBackButton();
        } else {
            onClickCloseButton();
        }
    }

    /**
     * The stack is cleared at once, but the shown fragment is looked up now and removed only after
     * the fade-out ends, so it stays visible during the animation.
     */
    public void onClickCloseButton() {
        if (getActivity() == null) return;

        coordinator.clearStack();
        TextInputUtils.hideSoftKeyboard(getActivity());
        UIUtils.hideNavigation(getActivity().getWindow());

        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final Fragment lastFragment = fragmentManager.findFragmentById(R.id.authFragmentContainer);

        AnimateUtils.animateFadeOut(getView(), new Runnable() {
            @Override
            public void run() {
                if (lastFragment != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(lastFragment);
                    transaction.commit();
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the view exists so that onCreateView can restore saved names into it; it
        // works with the activity's fragment manager.
        coordinator = new AuthFragmentCoordinator(getActivity().getSupportFragmentManager(), coordinatorObserver);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auth_wrapper_container, container, false);

        view.findViewById(R.id.auth_overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks so they do not reach the views below
            }
        });

        navigationTitle = view.findViewById(R.id.authNavigationTitle);

        view.findViewById(R.id.navigationBar).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // consume all touches on the navigation bar
            }
        });

        // A clickable container keeps taps on empty parts of a screen from reaching the views
        // behind it.
        view.findViewById(R.id.authFragmentContainer).setClickable(true);

        ((ImageButton) view.findViewById(R.id.closeBtn)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                return UIUtils.changeColorOnImageButtonTouch(v, event, new Runnable() {
                    @Override
                    public void run() {
                        onClickCloseButton();
                    }
                });
            }
        });

        backBtn = view.findViewById(R.id.backButton);
        backBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                return UIUtils.changeColorOnImageButtonTouch(v, event, new Runnable() {
                    @Override
                    public void run() {
                        onClickBackButton();
                    }
                });
            }
        });

        // Restoring updates the title and back button, so it has to stay after navigationTitle and
        // backBtn are assigned above.
        if (savedInstanceState != null) {
            restoreFragmentsFromBundle(savedInstanceState);
        }

        progressSpinner = new ProgressSpinner(view);
        syncProgressSpinner = new SyncProgressSpinner(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The names are written before the superclass saves its own state.
        outState.putStringArrayList(FRAGMENT_NAMES_TO_RESTORE, coordinator.getFragmentNames());
        super.onSaveInstanceState(outState);
    }

    /**
     * The screen the coordinator picks for a deleted user replaces the top of the stack, sliding
     * in from the left.
     */
    public void onUserDeleted() {
        showFragment(coordinator.getFragmentOnUserDeleted(), false, true);
    }

    /**
     * Pushes the first screen and fades the wrapper in only if it is not already visible.
     */
    public void show() {
        showFragment(coordinator.getFirstFragment(), true, false);
        if (!isVisible()) {
            AnimateUtils.animateFadeIn(getView());
        }
    }

}
