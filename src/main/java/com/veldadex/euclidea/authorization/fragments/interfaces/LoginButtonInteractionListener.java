/*
 * Single callback a host implements to be told of a login-button interaction.
 */
package com.veldadex.euclidea.authorization.fragments.interfaces;

public interface LoginButtonInteractionListener {
    void onLoginButtonFragmentInteraction();
}
