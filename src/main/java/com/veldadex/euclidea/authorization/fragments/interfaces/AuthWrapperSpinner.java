/*
 * Contract for a spinner that can be shown, hidden and asked whether it is running.
 */
package com.veldadex.euclidea.authorization.fragments.interfaces;

public interface AuthWrapperSpinner {
    boolean isStarted();
    void show();
    void hide();
}
