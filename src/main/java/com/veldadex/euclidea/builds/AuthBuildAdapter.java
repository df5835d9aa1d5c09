/*
 * Hosts the login UI inside the main activity: a login-button fragment created on a fresh start,
 * and an auth wrapper fragment looked up from the layout whose visibility is saved and restored
 * across recreation. The adapter is the button fragment's listener, so a tap on that button shows
 * the auth wrapper. It also turns an unauthorized server error into an intent for the
 * LocalBroadcastManager, which InitBuildAdapter's receiver turns into a password-change screen.
 * addAuthToMainActivity must run before onBackPressed or onSaveInstanceState, because those read
 * the authFragment it sets; most other lifecycle hooks are empty.
 */
package com.veldadex.euclidea.builds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.MainActivity;
import com.veldadex.euclidea.authorization.fragments.AuthWrapperFragment;
import com.veldadex.euclidea.authorization.fragments.LoginButtonFragment;
import com.veldadex.euclidea.authorization.fragments.interfaces.LoginButtonInteractionListener;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.utils.UIUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AuthBuildAdapter implements LoginButtonInteractionListener {

    private static final String AUTH_WINDOW_VISIBILITY = "authWindowVisibility";

    public static final String UNAUTHORIZED_USER_ID_KEY = "unauthorizedUserId";

    public static boolean isDifferentActivity(Activity caller) {
        return false;
    }

    /**
     * The intent uses the HIL_REQUEST_PASSWORD_CHANGE action and carries the user id under
     * UNAUTHORIZED_USER_ID_KEY. InitBuildAdapter's receiver for that action copies all extras into
     * the dialog activity it starts.
     */
    public static void onUnauthorizedServerError(String unauthorizedUserId) {
        Context context = EuclideaApplication.getAppComponent().getContext();
        Intent intent = new Intent(InitBuildAdapter.HIL_REQUEST_PASSWORD_CHANGE);
        intent.putExtra(UNAUTHORIZED_USER_ID_KEY, unauthorizedUserId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private AuthWrapperFragment authFragment;

    public void addAuthToMainActivity(final FragmentActivity activity, Bundle savedInstanceState) {
        // The button fragment is created only when there is no saved state. After recreation the
        // fragment manager already holds a restored instance, which is reused below instead of
        // being added a second time.
        if (savedInstanceState == null) {
            LoginButtonFragment loginButtonFragment = new LoginButtonFragment();
            loginButtonFragment.setListener(this);
            activity.getSupportFragmentManager().beginTransaction().add(
                    R.id.loginButtonFragmentPlaceholder, loginButtonFragment).commit();
        }
        authFragment = (AuthWrapperFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.authWrapperContainer);
        // This runs on both fresh and restored starts, so a pending email to recreate a user
        // always reopens the auth container. It relies on authFragment having been found in the
        // layout.
        showAuthContainerToRecreateUserIfNeeded();

        if (savedInstanceState != null) {
            UIUtils.setVisibilityFromBundle(authFragment, AUTH_WINDOW_VISIBILITY, savedInstanceState);
            // A restored fragment is a new instance that lacks the listener, so the listener is
            // set again here; otherwise login taps would reach nobody.
            LoginButtonFragment loginButtonFragment =
                    (LoginButtonFragment) activity.getSupportFragmentManager().findFragmentById(R.id.loginButtonFragmentPlaceholder);
            if (loginButtonFragment != null) {
                loginButtonFragment.setListener(this);
            }
        }
    }

    public void finishIfNeeded(MainActivity mainActivity) {
        mainActivity.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
        if (authFragment != null && authFragment.isVisible()) {
            authFragment.onBackPressed();
        }
    }

    public void onDestroy(FragmentActivity activity) {
    }

    @Override
    public void onLoginButtonFragmentInteraction() {
        showAuthContainer();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saved under AUTH_WINDOW_VISIBILITY and read back in addAuthToMainActivity when it
        // receives a non-null saved state.
        UIUtils.putVisibilityToBundle(authFragment, AUTH_WINDOW_VISIBILITY, outState);
    }

    private void showAuthContainer() {
        authFragment.show();
    }

    private void showAuthContainerToRecreateUserIfNeeded() {
        if (UserManager.getManager().getEmailToRecreateUser() != null) {
            showAuthContainer();
        }
    }

}
