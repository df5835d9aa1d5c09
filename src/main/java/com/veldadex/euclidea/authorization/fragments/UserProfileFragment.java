/*
 * Shows the profile of one user and handles its account actions: sign in, log out, the
 * ask-password switch, removing the user from the device, and deleting the account. The user comes
 * from setUser, or from the id saved in onSaveInstanceState when the view is recreated. The delete
 * dialog has its own click listener, which deletes a synced account on the server before removing
 * it locally, or removes a local user at once. The remove-from-device dialog is targeted at this
 * fragment, whose onConfirmButtonClick syncs progress first and removes the user once the host's
 * spinner stops. Every removal ends in removeUserFromDevice(String), which then notifies the
 * AuthWrapperFragment.
 */
package com.veldadex.euclidea.authorization.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.SyncProgressSpinner;
import com.veldadex.euclidea.authorization.fragments.interfaces.UserProfileInteractionListener;
import com.veldadex.euclidea.authorization.managers.AuthManager;
import com.veldadex.euclidea.dialogs.UniversalDialog;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.managers.datasync.SyncManager;
import com.veldadex.euclidea.models.User;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.UniversalDialogCallable;

public class UserProfileFragment extends AuthFragment implements UniversalDialog.ClickListener {

    private static final String TAG = "UserProfileFragment";
    /**
     * Bundle key under which the shown user's id survives recreation.
     */
    private static final String USER_ID = "userId";

    private UserProfileInteractionListener listener;
    private User currentUser;

    private TextView userNameTextView;

    public UserProfileFragment() {}

    private UniversalDialog.ClickListener getDeleteAccountClickListener() {
        return new UniversalDialog.ClickListener() {
            @Override
            public void onConfirmButtonClick() {
                // Synced accounts are deleted on the server with the current user's token, and
                // only the success callback removes them locally; local-only users are removed at
                // once.
                if (currentUser.shouldSync()) {
                    AuthManager.getManager().deleteAccount(
                            UserManager.getManager().getCurrentUserToken(),
                            getDeleteAccountOnSuccess(),
                            getDeleteAccountOnFailure()
                    );
                } else {
                    removeUserFromDevice();
                }
            }

            @Override
            public void onCancelButtonClick() {}
        };
    }

    private UniversalDialogCallable getDeleteAccountOnFailure() {
        return new UniversalDialogCallable() {
            @Override
            public Object call() throws Exception {
                if (getActivity() != null) {
                    // Shown only while attached; the error text comes from the callable's
                    // getMessage for the current context.
                    UniversalDialog.getAuthOkDialogWithErrorMessage(getMessage(getContext()))
                            .show(getActivity());
                }
                return null;
            }
        };
    }

    private UniversalDialogCallable getDeleteAccountOnSuccess() {
        final String userId = UserManager.getManager().getCurrentUserId();
        return new UniversalDialogCallable() {
            @Override
            public Object call() throws Exception {
                removeUserFromDevice(userId);
                return null;
            }
        };
    }

    private void removeUserFromDevice(String userId) {
        // Acts only if the id still names the current user, so a removal that finishes after the
        // user has switched accounts changes nothing.
        if (!userId.equals(UserManager.getManager().getCurrentUserId())) {
            return;
        }

        User user = UserManager.getUserWithId(userId);
        // The default user is never deleted, nor an id with no stored user.
        if (user == null || user.isDefault()) {
            return;
        }

        // Switching to the default user first means the current user no longer points at the user
        // deleted on the next line.
        UserManager.getManager().changeUserToDefault();
        UserManager.getManager().deleteUser(user);

        if (getActivity() != null) {
            // The wrapper fragment in authWrapperContainer is told of the deletion so it can
            // react; if none is there, the user is still gone.
            AuthWrapperFragment authFragment = (AuthWrapperFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.authWrapperContainer);

            if (authFragment != null) {
                authFragment.onUserDeleted();
            }
        }
    }

    private void removeUserFromDevice() {
        removeUserFromDevice(UserManager.getManager().getCurrentUserId());
    }

    private void showDeleteAccountDialog() {
        UniversalDialog dialog = new UniversalDialog()
                .setMessageId(R.string.authProfileDeleteUserAlert)
                .setConfirmButton(R.string.authProfileYesSure)
                .setCancelButton(R.string.no)
                .setClickListener(getDeleteAccountClickListener());
        // Targets this fragment, whose onConfirmButtonClick and onCancelButtonClick implement
        // UniversalDialog.ClickListener.
        dialog.setTargetFragment(this, 0);

        // The dialog is built even when detached but is shown only with an activity.
        if (getActivity() == null) {
            return;
        }

        dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().toString());
    }

    private void showRemoveFromDeviceDialog() {
        UniversalDialog dialog = new UniversalDialog()
                .setMessageId(R.string.authProfileRemoveFromDeviceAlert)
                .setConfirmButton(R.string.yes)
                .setCancelButton(R.string.no);
        dialog.setTargetFragment(this, 0);

        if (getActivity() == null) {
            return;
        }

        dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().toString());
    }

    private void updateUsername() {
        if (userNameTextView != null) {
            userNameTextView.setText(currentUser.getName());
        }
    }

    @Override
    public void onConfirmButtonClick() {
        // Removal needs a connection because progress is synced before the user is dropped.
        if (!SyncManager.getManager().getConnector().isConnected()) {
            if (getActivity() != null) {
                UniversalDialog.getNoConnectionDialog().show(getActivity());
            }
            return;
        }

        // The result is taken before the spinner starts; its user id, not the current one when the
        // spinner stops, is what gets removed, and the id check in removeUserFromDevice skips it
        // if the current user changed meanwhile.
        final SyncManager.ProgressSyncResult result = SyncManager.getManager().syncProgressForRemoval();

        listener.onDeleteUserButtonPress(new SyncProgressSpinner.OnStopListener() {
            @Override
            public void onStop() {
                if (result.canRemoveCurrentUser()) {
                    removeUserFromDevice(result.getUserId());
                } else if (getActivity() != null) {
                    UniversalDialog.getAuthOkDialogWithErrorMessage(R.string.authUnknownConnectionError)
                            .show(getActivity());
                }
            }
        });
    }

    @Override
    public void onCancelButtonClick() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.auth_user_profile, container, false);

        // After recreation the user is restored from the saved id; on first creation setUser must
        // already have supplied one, since currentUser is read below.
        if (savedInstanceState != null && savedInstanceState.getString(USER_ID) != null) {
            currentUser = UserManager.getUserWithId(savedInstanceState.getString(USER_ID));
        }

        userNameTextView = rootView.findViewById(R.id.usernameTextView);
        updateUsername();

        Button signInButton = rootView.findViewById(R.id.signInButton);
        UIUtils.setSingleClickListener(signInButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSignInButtonPress();
            }
        });

        Button removeFromDeviceButton = rootView.findViewById(R.id.removeUserFromDeviceButton);
        UIUtils.setSingleClickListener(removeFromDeviceButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveFromDeviceDialog();
            }
        });

        Button logOutButton = rootView.findViewById(R.id.logOutButton);
        UIUtils.setSingleClickListener(logOutButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLogOutButtonPress();
            }
        });

        Button deleteUserButton = rootView.findViewById(R.id.deleteAccountButton);
        UIUtils.setSingleClickListener(deleteUserButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAccountDialog();
            }
        });

        SwitchCompat switchCompat = rootView.findViewById(R.id.askPasswordSwitch);
        // The switch means "ask for a password", the inverse of remembering the user; its new
        // state is passed to toggleRememberUser unchanged.
        switchCompat.setChecked(!currentUser.shouldRememberUser());

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserManager.getManager().toggleRememberUser(currentUser, isChecked);
            }
        });

        RelativeLayout askPasswordLayout = rootView.findViewById(R.id.askPasswordLayout);

        TextView userInfoTextView = rootView.findViewById(R.id.textViewUserInfo);

        // A missing email keeps the layout's own text.
        if (currentUser.getEmail() != null) {
            userInfoTextView.setText(currentUser.getEmail());
        }

        // The ask-password row is offered only to synced users with a non-empty stored password.
        if (currentUser.shouldSync() && !TextUtils.isEmpty(currentUser.getPassword())) {
            askPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            askPasswordLayout.setVisibility(View.GONE);
        }

        if (currentUser.shouldSync()) {
            signInButton.setVisibility(View.GONE);
            removeFromDeviceButton.setVisibility(View.VISIBLE);
        } else {
            // For local users this replaces any email set above with the local-user text.
            userInfoTextView.setText(getResources().getText(R.string.authProfileLocalUserText));
            removeFromDeviceButton.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Requires currentUser to be set; the id is read back in onCreateView.
        outState.putString(USER_ID, currentUser.getUserId());

        super.onSaveInstanceState(outState);
    }

    public void setListener(UserProfileInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * May be called before the view exists; updateUsername skips the text until the view is
     * created, and onCreateView then applies it.
     */
    public void setUser(User user) {
        currentUser = user;
        updateUsername();
    }
}
