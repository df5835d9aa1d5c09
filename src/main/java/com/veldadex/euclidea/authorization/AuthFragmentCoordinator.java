/*
 * Tracks the authorization screen flow as a stack of fragment class names and builds fresh
 * fragments wired with listeners and spinner wrappers. It performs no fragment transactions
 * itself: the inner listener classes turn user actions in fragments into requests on the observer,
 * which adds, replaces or closes, and spinner calls are forwarded to the observer too. The host
 * keeps the name stack in step by calling pushFragment, popFragment or replaceLastFragment, and
 * getTitle reads the top entry. After recreation, restoreFragments takes back the saved names and
 * re-attaches listeners to the fragment the FragmentManager recreated, because fields set through
 * setters are not restored with it.
 */
package com.veldadex.euclidea.authorization;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.SyncProgressSpinner;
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
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.User;

import java.util.ArrayList;

public class AuthFragmentCoordinator {

    private static final String TAG = AuthFragmentCoordinator.class.getSimpleName();

    @NonNull
    private final AuthFragmentCoordinatorObserver observer;
    @NonNull
    private final FragmentManager manager;
    /**
     * Class names of the fragments in navigation order, with the last entry on top; plain strings,
     * which getFragmentNames exposes and restoreFragments accepts back. pushFragment keeps entries
     * unique, but addFragmentName and restoreFragments do no such check.
     */
    private ArrayList<String> fragmentStack = new ArrayList<>();

    public AuthFragmentCoordinator(@NonNull FragmentManager manager,
                                   @NonNull AuthFragmentCoordinatorObserver observer) {
        this.manager = manager;
        this.observer = observer;
    }

    private void addFragmentName(@NonNull Fragment fragment) {
        fragmentStack.add(getName(fragment));
    }

    /**
     * Builds a brand-new fragment for a stored class name by comparing full class names; an
     * unknown or null name matches nothing and yields null. A profile fragment is built for
     * whoever is the current user at this moment, not the user it showed when it was pushed.
     */
    private Fragment getFragmentByName(String fragmentName) {
        Fragment result;

        if (hasName(UserListFragment.class, fragmentName)) {
            result = getUserListFragment();
        } else if (hasName(UserCreatorFragment.class, fragmentName)) {
            result = getUserCreatorFragment();
        } else if (hasName(UserProfileFragment.class, fragmentName)) {
            result = getUserProfileFragment(UserManager.getManager().getCurrentUser());
        } else if (hasName(SignUpFragment.class, fragmentName)) {
            result = getSignUpFragment();
        } else if (hasName(ResetPasswordFragment.class, fragmentName)) {
            result = getResetPasswordFragment();
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns null on an empty stack, since the null name from getLastFragmentName matches no
     * class.
     */
    private Fragment getLastFragment() {
        return getFragmentByName(getLastFragmentName());
    }

    /**
     * Evaluates to -1 on an empty stack, so callers check the size before using it.
     */
    private int getLastFragmentIndex() { return (fragmentStack.size() - 1); }

    private String getLastFragmentName() {
        return hasFragments() ? fragmentStack.get(getLastFragmentIndex()) : null;
    }

    private static String getName(@NonNull Fragment fragment) {
        return fragment.getClass().getName();
    }

    private boolean hasName(@NonNull Class<?> cls, @NonNull String name) {
        return cls.getName().equals(name);
    }

    /**
     * The user argument is ignored; any user change just asks the observer to close the flow.
     */
    private void onChangeUser(User user) {
        observer.onCoordinatorRequestClose();
    }

    /**
     * Precondition: the stack is non-empty, otherwise remove(-1) throws IndexOutOfBoundsException;
     * both callers check the size first.
     */
    private void removeLastFragmentName() {
        fragmentStack.remove(getLastFragmentIndex());
    }

    /**
     * Finds the fragment now in authFragmentContainer and gives it fresh listener and spinner
     * wrappers by type; a ResetPasswordFragment gets only a spinner, matching
     * getResetPasswordFragment, and a missing or other fragment is left alone.
     */
    private void setListenerIntoRotatedFragment() {
        Fragment newFragment = manager.findFragmentById(R.id.authFragmentContainer);
        if (newFragment instanceof UserListFragment){
            ((UserListFragment)newFragment).setListener(new MyUserListInteractionListener());
            ((UserListFragment)newFragment).setSpinner(new MyWrapperSpinner());
        } else if (newFragment instanceof UserCreatorFragment) {
            ((UserCreatorFragment)newFragment).setListener(new MyUserCreatorInteractionListener());
            ((UserCreatorFragment)newFragment).setSpinner(new MyWrapperSpinner());
        } else if (newFragment instanceof UserProfileFragment) {
            ((UserProfileFragment)newFragment).setListener(new MyUserProfileInteractionListener());
            ((UserProfileFragment)newFragment).setSpinner(new MyWrapperSpinner());
        } else if (newFragment instanceof SignUpFragment) {
            ((SignUpFragment)newFragment).setListener(new MySignUpInteractionListener());
            ((SignUpFragment)newFragment).setSpinner(new MyWrapperSpinner());
        } else if (newFragment instanceof ResetPasswordFragment){
            ((ResetPasswordFragment)newFragment).setSpinner(new MyWrapperSpinner());
        }
    }

    /**
     * Forwards every spinner call to the observer, so all fragments drive the observer's spinner;
     * the private constructor lets only the coordinator create it.
     */
    public class MyWrapperSpinner implements AuthWrapperSpinner {
        private MyWrapperSpinner() {}

        @Override
        public void hide() {
            observer.hide();
        }

        @Override
        public boolean isStarted() {
            return observer.isStarted();
        }

        @Override
        public void show() {
            observer.show();
        }
    }

    public class MySignUpInteractionListener implements SignUpInteractionListener {
        private MySignUpInteractionListener() {}

        /**
         * Hands a new default user creator to the observer's backward replace rather than pushing
         * it.
         */
        @Override
        public void onSignUpButtonPress() {
            observer.onCoordinatorRequestReplaceBackwardWithFragment
                    (getUserCreatorFragment());
        }
    }

    public class MyUserProfileInteractionListener implements UserProfileInteractionListener {
        private MyUserProfileInteractionListener() {}

        /**
         * Deletion itself is left to the caller's stop listener; the coordinator only starts the
         * sync spinner with it.
         */
        @Override
        public void onDeleteUserButtonPress(SyncProgressSpinner.OnStopListener listener) {
            observer.onCoordinatorRequestStartSyncProgressSpinner(listener);
        }

        /**
         * Waits for the sync spinner to stop, then switches to the default user and asks for a
         * backward replace with a fresh user list.
         */
        @Override
        public void onLogOutButtonPress() {
            observer.onCoordinatorRequestStartSyncProgressSpinner(
                    new SyncProgressSpinner.OnStopListener() {
                        @Override
                        public void onStop() {
                            UserManager.getManager().changeUserToDefault();
                            observer.onCoordinatorRequestReplaceBackwardWithFragment(getUserListFragment());
                        }
                    });
        }

        /**
         * Passes true, so the creator opens with its local user area hidden.
         */
        @Override
        public void onSignInButtonPress() {
            observer.onCoordinatorRequestAddFragment(getUserCreatorFragment(true));
        }
    }

    public class MyUserListInteractionListener implements UserListInteractionListener {
        private MyUserListInteractionListener() {}

        @Override
        public void onCreateNewUserButtonPress() {
            observer.onCoordinatorRequestAddFragment(getUserCreatorFragment());
        }

        @Override
        public void onForgotPasswordButtonPress() {
            observer.onCoordinatorRequestAddFragment(getResetPasswordFragment());
        }

        /**
         * A user picked from the list closes the flow through onChangeUser.
         */
        @Override
        public void onUserListFragmentDidChangeUser(User user) {
            onChangeUser(user);
        }
    }

    public class MyUserCreatorInteractionListener implements UserCreatorInteractionListener {
        private MyUserCreatorInteractionListener() {}

        @Override
        public void onForgotPasswordClicked() {
            observer.onCoordinatorRequestAddFragment(getResetPasswordFragment());
        }

        @Override
        public void onSignUpClicked() {
            observer.onCoordinatorRequestAddFragment(getSignUpFragment());
        }

        /**
         * A user created or signed in here also closes the flow.
         */
        @Override
        public void onUserCreatorDidChangeUser(User user) {
            onChangeUser(user);
        }
    }

    /**
     * Afterwards getTitle returns 0 and popFragment returns null until something is pushed again.
     */
    public void clearStack() {
        fragmentStack.clear();
    }

    /**
     * Picks the starting screen: a profile for a signed-in user; for the default user, a creator
     * when no authorized users exist, a creator with the list pushed beneath it when an email to
     * recreate a user is pending, otherwise the list. Only the pending-email case changes the
     * stack here.
     */
    public Fragment getFirstFragment() {
        User user = UserManager.getManager().getCurrentUser();
        if (user.isDefault()) {
            if (UserManager.getUsersWithoutUnauthorized().size() == 0) {
                return getUserCreatorFragment();
            }
            if (UserManager.getManager().getEmailToRecreateUser() != null) {
                // Pushing the list first places it beneath the creator, so the stack already holds
                // one entry when the creator is returned.
                pushFragment(getUserListFragment());
                return getUserCreatorFragment();
            }
            return getUserListFragment();
        } else {
            return getUserProfileFragment(user);
        }
    }

    /**
     * Returns the live list, not a copy; changes made by the caller alter the coordinator's stack.
     */
    public ArrayList<String> getFragmentNames() {
        return fragmentStack;
    }

    public Fragment getFragmentOnUserDeleted() {
        // Counts all users, not just authorized ones: with one user left the creator is returned,
        // with two or more the list.
        return (UserManager.getUsers().size() < 2) ? getUserCreatorFragment() : getUserListFragment();
    }

    /**
     * Maps the top name to a title string resource; returns 0 when the stack is empty or the top
     * is unknown, so callers must treat 0 as no title.
     */
    public int getTitle() {
        String fragmentName = getLastFragmentName();
        if (hasName(UserListFragment.class, fragmentName)) {
            return R.string.authUsersListTitle;
        }
        if (hasName(UserCreatorFragment.class, fragmentName)) {
            return R.string.authTitle;
        }
        if (hasName(UserProfileFragment.class, fragmentName)) {
            return R.string.authProfileTitle;
        }
        if (hasName(SignUpFragment.class, fragmentName)) {
            return R.string.authSignUpTitle;
        }
        if (hasName(ResetPasswordFragment.class, fragmentName)) {
            return R.string.authResetPasswordTitle;
        }
        return 0;
    }

    public boolean hasFragments() {
        return (fragmentStack.size() > 0);
    }

    /**
     * True only with two or more entries, matching popFragment, which never removes the last one.
     */
    public Boolean isBackAvailableForLastFragment() {
        return (fragmentStack.size() > 1);
    }

    /**
     * Drops the top name and returns a fresh fragment for the new top; for example [list, creator]
     * pops to [list] and returns a new list fragment, while [list] stays as is and returns null.
     */
    public Fragment popFragment() {
        if (fragmentStack.size() > 1) {
            removeLastFragmentName();
            return getLastFragment();
        }
        Log.d(TAG, "Coordinator can't pop fragment. Stack has " + fragmentStack.size() +
                " element(s). Do nothing.");
        return null;
    }

    /**
     * Ignores a fragment whose class is already anywhere on the stack; for example pushing a
     * second creator onto [list, creator] changes nothing, so each class appears at most once
     * through this path.
     */
    public void pushFragment(Fragment fragment) {
        String fragmentName = getName(fragment);

        if (fragmentStack.contains(fragmentName)) {
            Log.d(TAG, "Coordinator already contains pushed fragment. " +
                    "Do nothing.");
            return;
        }
        fragmentStack.add(fragmentName);
    }

    /**
     * Swaps the top name for the new fragment's class without pushFragment's duplicate check; on
     * an empty stack it logs and adds nothing.
     */
    public void replaceLastFragment(Fragment fragment) {
        if (hasFragments()) {
            removeLastFragmentName();
            addFragmentName(fragment);
            return;
        }
        Log.d(TAG, "Coordinator can't replace last fragment: stack is empty. Do nothing.");
    }

    /**
     * Stores the given list itself, not a copy, then re-wires the fragment already in the
     * container; a null list would make later size calls throw.
     */
    public void restoreFragments(ArrayList<String> fragmentNames) {
        fragmentStack = fragmentNames;
        setListenerIntoRotatedFragment();
    }

    /**
     * Reset-password fragments get only a spinner; no interaction listener is set.
     */
    private ResetPasswordFragment getResetPasswordFragment() {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setSpinner(new MyWrapperSpinner());
        return fragment;
    }

    private SignUpFragment getSignUpFragment() {
        SignUpFragment fragment = new SignUpFragment();
        fragment.setListener(new MySignUpInteractionListener());
        fragment.setSpinner(new MyWrapperSpinner());
        return fragment;
    }

    private UserCreatorFragment getUserCreatorFragment() {
        // The default creator passes false, keeping the local user area shown.
        return getUserCreatorFragment(false);
    }

    /**
     * Every creator gets a new listener and spinner wrapper; a null argument leaves the fragment's
     * own setting for the local user area untouched.
     */
    private UserCreatorFragment getUserCreatorFragment(Boolean hideAutoAuthArea) {
        UserCreatorFragment fragment = new UserCreatorFragment();
        fragment.setListener(new MyUserCreatorInteractionListener());
        fragment.setSpinner(new MyWrapperSpinner());
        if (hideAutoAuthArea != null) {
            fragment.setShouldHideLocalUserArea(hideAutoAuthArea);
        }
        return fragment;
    }

    private UserListFragment getUserListFragment() {
        UserListFragment fragment = new UserListFragment();
        fragment.setListener(new MyUserListInteractionListener());
        fragment.setSpinner(new MyWrapperSpinner());
        return fragment;
    }

    /**
     * The given user is set on the fragment; getFirstFragment passes the signed-in user and
     * getFragmentByName the current one.
     */
    private UserProfileFragment getUserProfileFragment(User user) {
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setUser(user);
        fragment.setListener(new MyUserProfileInteractionListener());
        fragment.setSpinner(new MyWrapperSpinner());
        return fragment;
    }
}
