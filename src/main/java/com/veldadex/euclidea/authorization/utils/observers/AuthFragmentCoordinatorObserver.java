/*
 * Callbacks reporting fragments added, removed or selected and coordinator resets, alongside the
 * inherited AuthWrapperSpinner contract and a setter for a SyncProgressSpinner stop listener.
 */
package com.veldadex.euclidea.authorization.utils.observers;

import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.SyncProgressSpinner;
import com.veldadex.euclidea.authorization.fragments.interfaces.AuthWrapperSpinner;

public interface AuthFragmentCoordinatorObserver extends AuthWrapperSpinner {

    void onFragmentAdded(Fragment fragment);

    void onFragmentRemoved(Fragment fragment);

    void onFragmentSelected(Fragment fragment);

    void onCoordinatorReset();

    void setOnStopListener(SyncProgressSpinner.OnStopListener onStopListener);

}
