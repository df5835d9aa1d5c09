/*
 * Keeps a stack of fragment class names for the authorization screens and builds fragment
 * instances on demand. Each instance gets listener and spinner adapters that forward user actions
 * to the observer as fragment-selected, fragment-removed, sync-wait, reset and spinner calls.
 * Because the stack holds names rather than instances, pop builds a fresh fragment for the new
 * top. After restoreStack, the fragment currently in the container has its adapters reattached.
 * The coordinator never adds or removes fragments in the FragmentManager; it only reads the
 * container to rewire listeners, and callers keep the stack in step through push, replaceTop, pop
 * and clear.
 */
package com.veldadex.euclidea.authorization.utils;

import android.support.annotation.af;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.SyncProgressSpinner;
import com.veldadex.euclidea.authorization.fragments.AuthFragment;
import com.veldadex.euclidea.authorization.fragments.ResetPasswordFragment;
import com.veldadex.euclidea.authorization.fragments.SignUpFragment;
import com.veldadex.euclidea.authorization.fragments.UserCreatorFragment;
import com.veldadex.euclidea.authorization.fragments.UserListFragment;
import com.veldadex.euclidea.authorization.fragments.UserProfileFragment;
import com.veldadex.euclidea.authorization.fragments.interfaces.AuthWrapperSpinner;
import com.veldadex.euclidea.authorization.fragments.interfaces.SignUpInteractionListener;
import com.veldadex.euclidea.authorization.fragments.interfaces.UserCreatorInteractionListener;
import com.veldadex.euclidea.authorization.fragments.interfaces.UserListInteractionListener;
import com.veldadex.euclidea.authorization.fragments.interfaces.UserProfileInteractionListener;
import com.veldadex.euclidea.authorization.utils.observers.AuthFragmentCoordinatorObserver;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.User;

import java.util.ArrayList;

public class AuthFragmentCoordinator {
    private static final String tag = "AuthFragmentCoordinator";

    /**
     * Holds fully qualified class names from getName(). push keeps entries unique, but replaceTop
     * does not check for duplicates. getStack hands this same list to callers, and restoreStack
     * adopts the caller's list.
     */
    private ArrayList fragmentStack = new ArrayList();
    final AuthFragmentCoordinatorObserver observer;
    private final FragmentManager fragmentManager;

    public AuthFragmentCoordinator(FragmentManager fragmentManager, AuthFragmentCoordinatorObserver observer) {
        this.fragmentManager = fragmentManager;
        this.observer = observer;
    }

    /**
     * Returns null for a null or unrecognized name. A profile fragment is built for whoever is the
     * current user at the time of the call, not the user shown when the name was pushed.
     */
    private Fragment createFragmentForName(String name) {
        if (matchesClass(UserListFragment.class, name)) {
            return createUserListFragment();
        }
        if (matchesClass(UserCreatorFragment.class, name)) {
            return createUserCreatorFragment();
        }
        if (matchesClass(UserProfileFragment.class, name)) {
            return createUserProfile(UserManager.getInstance().getCurrentUser());
        }
        if (matchesClass(SignUpFragment.class, name)) {
            return createSignUpFragment();
        }
        if (matchesClass(ResetPasswordFragment.class, name)) {
            return createResetPasswordFragment();
        }

        return null;
    }

    /**
     * Names are compared by fully qualified class name, so stacks passed to restoreStack must use
     * the same format as fragmentName.
     */
    private boolean matchesClass(@af Class matched, @af String fragmentName) {
        String matchedName = matched.getName();

        return matchedName.equals(fragmentName);
    }

    /**
     * The logged-in user argument is not used; every login just asks the observer to reset the
     * coordinator.
     */
    private void syncUser(User user) {
        observer.onCoordinatorReset();
    }

    private static String fragmentName(Fragment fragment) {
        return fragment.getClass().getName();
    }

    private void pushFragmentName(Fragment fragment) {
        fragmentStack.add(fragmentName(fragment));
    }

    /**
     * This is -1 on an empty stack, so removeTop is called only after hasFragments or a size
     * check.
     */
    private int topIndex() {
        return fragmentStack.size() - 1;
    }

    private String topName() {
        if (hasFragments()) {
            return (String)fragmentStack.get(topIndex());
        }

        return null;
    }

    /**
     * Builds a new instance with fresh listeners on every call, rather than reusing an earlier
     * fragment.
     */
    private Fragment topFragment() {
        return createFragmentForName(topName());
    }

    private void removeTop() {
        fragmentStack.remove(topIndex());
    }

    final UserListFragment createUserListFragment() {
        UserListFragment fragment = new UserListFragment();

        fragment.setListener(new MyUserListInteractionListener(this));
        fragment.setSpinner(new MyWrapperSpinner(this));

        return fragment;
    }

    final UserCreatorFragment createUserCreatorFragment() {
        // Passes false explicitly, so the hide flag is always set. Only createUserCreator(true),
        // from the profile screen, hides the local user area.
        return createUserCreator(false);
    }

    final SignUpFragment createSignUpFragment() {
        SignUpFragment fragment = new SignUpFragment();

        fragment.setListener(new MySignUpInteractionListener(this));
        fragment.setSpinner(new MyWrapperSpinner(this));

        return fragment;
    }

    private UserCreatorFragment createUserCreator(Boolean shouldHideLocalUserArea) {
        UserCreatorFragment fragment = new UserCreatorFragment();

        fragment.setListener(new MyUserCreatorInteractionListener(this));
        fragment.setSpinner(new MyWrapperSpinner(this));

        if (shouldHideLocalUserArea != null) {
            fragment.setShouldHideLocalUserArea(shouldHideLocalUserArea);
        }

        return fragment;
    }

    final ResetPasswordFragment createResetPasswordFragment() {
        ResetPasswordFragment fragment = new ResetPasswordFragment();

        // The reset-password fragment gets a spinner but no interaction listener, matching
        // reattachListeners.
        fragment.setSpinner(new MyWrapperSpinner(this));

        return fragment;
    }

    private UserProfileFragment createUserProfile(User user) {
        UserProfileFragment fragment = new UserProfileFragment();

        fragment.setUser(user);
        fragment.setListener(new MyUserProfileInteractionListener(this));
        fragment.setSpinner(new MyWrapperSpinner(this));

        return fragment;
    }

    /**
     * Rewires only the fragment currently in au_fragment_container, with new adapter instances
     * bound to this coordinator. Fragments not in the container are left untouched.
     */
    private void reattachListeners() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.au_fragment_container);

        if (fragment instanceof UserListFragment) {
            UserListFragment userListFragment = (UserListFragment) fragment;

            userListFragment.setListener(new MyUserListInteractionListener(this));
            userListFragment.setSpinner(new MyWrapperSpinner(this));

        } else if (fragment instanceof UserCreatorFragment) {
            UserCreatorFragment userCreatorFragment = (UserCreatorFragment) fragment;

            userCreatorFragment.setListener(new MyUserCreatorInteractionListener(this));
            userCreatorFragment.setSpinner(new MyWrapperSpinner(this));

        } else if (fragment instanceof UserProfileFragment) {
            UserProfileFragment userProfileFragment = (UserProfileFragment) fragment;

            userProfileFragment.setListener(new MyUserProfileInteractionListener(this));
            userProfileFragment.setSpinner(new MyWrapperSpinner(this));

        } else if (fragment instanceof SignUpFragment) {
            SignUpFragment signUpFragment = (SignUpFragment) fragment;

            signUpFragment.setListener(new MySignUpInteractionListener(this));
            signUpFragment.setSpinner(new MyWrapperSpinner(this));

        } else if (fragment instanceof ResetPasswordFragment) {
            ResetPasswordFragment resetPasswordFragment = (ResetPasswordFragment) fragment;

            resetPasswordFragment.setSpinner(new MyWrapperSpinner(this));
        }
    }

    /**
     * Needs a non-null current user. A guest with no users gets the creator. A guest whose last
     * local user exists gets the creator, with the user-list name pushed beneath it. Any other
     * guest gets the user list, and a logged-in user gets the profile.
     */
    public Fragment getStartFragment() {
        User user = UserManager.getInstance().getCurrentUser();
        AuthFragment fragment;

        if (user.isGuest()) {
            if (UserManager.getUsers().size() == 0) {
                //not logged-in & empty user list
                fragment = createUserCreatorFragment();

            } else if (UserManager.getInstance().getLastLocalUser() != null) {
                //not logged-in, was logged-in local user before
                push(createUserListFragment());

                // Only the user-list name was pushed above; the returned creator fragment is not
                // pushed here.
                fragment = createUserCreatorFragment();

            } else {
                //not logged-in, have users to login
                fragment = createUserListFragment();
            }
        } else {
            //logged-in
            fragment = createUserProfile(user);
        }

        return fragment;
    }

    /**
     * Pushing a type that is already anywhere in the stack leaves the stack unchanged; it is not
     * moved to the top.
     */
    public void push(Fragment fragment) {
        String name = fragmentName(fragment);

        if (fragmentStack.contains(name)) {
            Log.d(tag, "Coordinator already contains pushed fragment. Do nothing.");
        } else {
            fragmentStack.add(name);
        }
    }

    public void restoreStack(ArrayList restoredFragmentStack) {
        fragmentStack = restoredFragmentStack;

        reattachListeners();
    }

    /**
     * Returns 0 when the stack is empty or the top name matches none of the five known fragment
     * types.
     */
    public int getTitleResId() {
        int titleResId = 0;

        String name = topName();

        if (matchesClass(UserListFragment.class, name)) {
            titleResId = R.string.sign_in_title;
        } else if (matchesClass(UserCreatorFragment.class, name)) {
            titleResId = R.string.add_user_creation_title;
        } else if (matchesClass(UserProfileFragment.class, name)) {
            titleResId = R.string.profile_fragment_title;
        } else if (matchesClass(SignUpFragment.class, name)) {
            titleResId = R.string.sign_up_title;
        } else if (matchesClass(ResetPasswordFragment.class, name)) {
            titleResId = R.string.reset_password_title;
        }

        return titleResId;
    }

    /**
     * Swaps the top name for this fragment's name without the duplicate check that push performs.
     */
    public void replaceTop(Fragment fragment) {
        if (hasFragments()) {
            removeTop();
            pushFragmentName(fragment);
        } else {
            Log.d(tag, "Coordinator can't replace last fragment: stack is empty. Do nothing.");
        }
    }

    public Boolean hasMultiple() {
        return fragmentStack.size() > 1;
    }

    public boolean hasFragments() {
        return fragmentStack.size() > 0;
    }

    /**
     * At least one entry always remains. For example, [UserList, UserCreator] pops to [UserList]
     * and returns a newly wired UserListFragment, while a single-entry stack returns null.
     */
    public Fragment pop() {
        if (fragmentStack.size() > 1) {
            removeTop();

            return topFragment();
        } else {
            Log.d(tag, "Coordinator can't pop fragment. Stack has "
                    + fragmentStack.size() + " element(s). Do nothing.");
            return null;
        }
    }

    public void clear() {
        fragmentStack.clear();
    }

    public ArrayList getStack() {
        return fragmentStack;
    }

    /**
     * With fewer than two users from getAllUsers (0 or 1), this returns the creator; otherwise it
     * returns the user list.
     */
    public Fragment getInitialFragment() {
        return (UserManager.getAllUsers().size() < 2)
                ? createUserCreatorFragment()
                : createUserListFragment();
    }

    /**
     * This adapter and the ones below hold the coordinator so that fragment callbacks reach its
     * observer and factory methods.
     */
    static class MyUserListInteractionListener implements UserListInteractionListener {
        final AuthFragmentCoordinator coordinator;

        MyUserListInteractionListener(AuthFragmentCoordinator coordinator) {
            this.coordinator = coordinator;
        }

        @Override
        public void onAddUser() {
            coordinator.observer.onFragmentSelected(
                    coordinator.createUserCreatorFragment());
        }

        @Override
        public void onUserLoggedIn(User loggedInUser) {
            coordinator.syncUser(loggedInUser);
        }

        @Override
        public void onResetPassword() {
            coordinator.observer.onFragmentSelected(
                    coordinator.createResetPasswordFragment());
        }
    }

    static class MyUserCreatorInteractionListener implements UserCreatorInteractionListener {
        final AuthFragmentCoordinator coordinator;

        @Override
        public void onResetPassword() {
            coordinator.observer.onFragmentSelected(
                    coordinator.createResetPasswordFragment());
        }

        MyUserCreatorInteractionListener(AuthFragmentCoordinator coordinator) {
            this.coordinator = coordinator;
        }

        @Override
        public void onUserLoggedIn(User loggedInUser) {
            coordinator.syncUser(loggedInUser);
        }

        @Override
        public void onSignUp() {
            coordinator.observer.onFragmentSelected(
                    coordinator.createSignUpFragment());
        }
    }

    static class MyUserProfileInteractionListener implements UserProfileInteractionListener {
        final AuthFragmentCoordinator coordinator;

        MyUserProfileInteractionListener(AuthFragmentCoordinator coordinator) {
            this.coordinator = coordinator;
        }

        @Override
        public void onAddUser() {
            // Passing true hides the local-user area when a user is added from the profile screen.
            coordinator.observer.onFragmentSelected(
                    coordinator.createUserCreator(true));
        }

        @Override
        public void waitForSyncStop(SyncProgressSpinner.OnStopListener listener) {
            coordinator.observer.waitForSyncStop(listener);
        }

        @Override
        public void onLogOut() {
            // Logout and the switch to the user list are deferred until the observer reports that
            // syncing has stopped.
            coordinator.observer.waitForSyncStop(new SyncProgressSpinner.OnStopListener() {
                @Override
                public void onStop() {
                    UserManager.getInstance().logOut();

                    coordinator.observer.onFragmentRemoved(
                            coordinator.createUserListFragment());
                }
            });
        }
    }

    static class MySignUpInteractionListener implements SignUpInteractionListener {
        final AuthFragmentCoordinator coordinator;

        MySignUpInteractionListener(AuthFragmentCoordinator coordinator) {
            this.coordinator = coordinator;
        }

        @Override
        public void onSignUpFinished() {
            // When sign-up finishes, the observer is told to remove the current fragment, and a
            // new creator fragment is passed along.
            coordinator.observer.onFragmentRemoved(
                    coordinator.createUserCreatorFragment());
        }
    }

    static class MyWrapperSpinner implements AuthWrapperSpinner {
        final AuthFragmentCoordinator coordinator;

        MyWrapperSpinner(AuthFragmentCoordinator coordinator) {
            this.coordinator = coordinator;
        }

        @Override
        public boolean isSpinnerShown() {
            return coordinator.observer.isSpinnerShown();
        }

        @Override
        public void showSpinner() {
            coordinator.observer.showSpinner();
        }

        @Override
        public void hideSpinner() {
            coordinator.observer.hideSpinner();
        }
    }
}
