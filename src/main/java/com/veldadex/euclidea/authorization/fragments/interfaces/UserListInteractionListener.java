package com.veldadex.euclidea.authorization.fragments.interfaces;

import com.veldadex.euclidea.models.User;

/**
 * Callbacks that report a user changed from the list, plus presses of the create-new-user and
 * forgot-password buttons.
 */
public interface UserListInteractionListener {
    void onUserListFragmentDidChangeUser(User user);
    void onCreateNewUserButtonPress();
    void onForgotPasswordButtonPress();
}
