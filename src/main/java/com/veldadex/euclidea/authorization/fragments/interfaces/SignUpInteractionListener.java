package com.veldadex.euclidea.authorization.fragments.interfaces;

/**
 * Single callback a host implements to be told the sign-up button was pressed.
 */
public interface SignUpInteractionListener {
    void onSignUpButtonPress();
}
