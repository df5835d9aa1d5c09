/*
 * Base fragment for authorization screens that forwards spinner show, hide and state queries to
 * the AuthWrapperSpinner given to setSpinner, which has to be called before any of the other
 * methods.
 */
package com.veldadex.euclidea.authorization.fragments;

import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.authorization.fragments.interfaces.AuthWrapperSpinner;

public class AuthFragment extends Fragment {

    private AuthWrapperSpinner spinner;

    public void hideSpinner() {
        spinner.hide();
    }

    public boolean isSpinnerStarted() {
        return spinner.isStarted();
    }

    public void setSpinner(AuthWrapperSpinner spinner) {
        this.spinner = spinner;
    }

    public void showSpinner() {
        spinner.show();
    }

}
