/*
 * Tells the user that their password was changed. On confirmation it signs out the account named
 * by the unauthorizedUserId extra: the account is marked for reauthentication, its email is kept
 * for recreating the user, the app switches to the default user, and the main screen is started.
 */
package com.veldadex.euclidea.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.UniversalDialog;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.User;
import com.veldadex.euclidea.utils.IntentUtils;
import com.veldadex.euclidea.utils.LocaleUtils;

public class PasswordChangeDialogActivity extends FragmentActivity implements UniversalDialog.ClickListener {
    private static final String TAG = "PasswordChangeDialogActivity";

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleUtils.onAttach(context));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UniversalDialog()
                .setTitleId(R.string.authErrorTitle)
                .setMessageId(R.string.authPasswordWasChangedMessage)
                .setConfirmButton(R.string.ok)
                .show(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so that onConfirmButtonClick reads the newest
        // unauthorizedUserId.
        setIntent(intent);
    }

    @Override
    public void onConfirmButtonClick() {
        UserManager userManager = UserManager.getManager();
        User currentUser = userManager.getCurrentUser();
        String unauthorizedUserId = getIntent().getStringExtra("unauthorizedUserId");
        // A missing extra, or one naming a different user than the current one, just closes the
        // activity without touching any account.
        if (unauthorizedUserId == null || !unauthorizedUserId.equals(currentUser.getUserId())) {
            finish();
            return;
        }
        // For the default user, or a user without an email, nothing is changed and the activity is
        // not finished.
        if (!currentUser.isDefault() && currentUser.getEmail() != null) {
            userManager.requireReauthentication(currentUser);
            userManager.setEmailToRecreateUser(currentUser.getEmail());
            userManager.changeUserToDefault();
            finish();
            startActivity(IntentUtils.toMainIntent(getApplicationContext()));
        }
    }

    @Override
    public void onCancelButtonClick() {
        // not used
    }
}
