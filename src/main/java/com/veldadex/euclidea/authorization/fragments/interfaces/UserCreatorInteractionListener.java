package com.veldadex.euclidea.authorization.fragments.interfaces;

import com.veldadex.euclidea.models.User;

/**
 * Callbacks that report a changed user and sign-up or forgot-password clicks to the implementing
 * host.
 */
public interface UserCreatorInteractionListener {
    void onUserCreatorDidChangeUser(User user);
    void onSignUpClicked();
    void onForgotPasswordClicked();
}
