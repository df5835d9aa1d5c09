package com.veldadex.euclidea.authorization;

import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.SyncProgressSpinner;
import com.veldadex.euclidea.authorization.fragments.interfaces.AuthWrapperSpinner;

/**
 * Host callbacks through which the coordinator asks for fragment transactions, closing and the
 * sync spinner; by extending AuthWrapperSpinner it also receives the spinner calls
 * MyWrapperSpinner forwards.
 */
public interface AuthFragmentCoordinatorObserver extends AuthWrapperSpinner {
    void onCoordinatorRequestAddFragment(Fragment newFragment);
    void onCoordinatorRequestClose();
    void onCoordinatorRequestReplaceFragment(Fragment fragment);
    void onCoordinatorRequestReplaceBackwardWithFragment(Fragment newFragment);
    void onCoordinatorRequestStartSyncProgressSpinner(SyncProgressSpinner.OnStopListener listener);
}
