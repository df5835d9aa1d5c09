package com.veldadex.euclidea.authorization.fragments.interfaces;

import com.veldadex.euclidea.SyncProgressSpinner;

/**
 * Callbacks for sign-in, log-out and delete-user presses; the delete callback also passes a
 * SyncProgressSpinner.OnStopListener along.
 */
public interface UserProfileInteractionListener {
    void onSignInButtonPress();
    void onLogOutButtonPress();
    void onDeleteUserButtonPress(SyncProgressSpinner.OnStopListener onStopListener);
}
