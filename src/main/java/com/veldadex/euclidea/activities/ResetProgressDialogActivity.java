/*
 * Asks the user to confirm a progress reset described by a ResetRequest carried in the intent. Yes
 * confirms the reset and returns to the main screen, and no ignores the request. Each new intent
 * replaces the shown dialog with one for the new request, and a missing or no longer current
 * request just closes the activity.
 */
package com.veldadex.euclidea.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.UniversalDialog;
import com.veldadex.euclidea.managers.datasync.ResetProgressUtils;
import com.veldadex.euclidea.utils.IntentUtils;
import com.veldadex.euclidea.utils.LocaleUtils;

public class ResetProgressDialogActivity extends FragmentActivity {
    private static final String TAG = "ResetProgressDialogActivity";
    private UniversalDialog dialog;

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleUtils.onAttach(context));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, a dialog already shown is found by its tag so that showRequest
        // dismisses it instead of stacking a second one.
        dialog = (UniversalDialog) getSupportFragmentManager()
                .findFragmentByTag(UniversalDialog.class.getName());
        showRequest(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showRequest(intent);
    }

    private void showRequest(Intent intent) {
        ResetProgressUtils.ResetRequest request =
                ResetProgressUtils.ResetRequest.fromIntent(intent);
        if (dialog != null) {
            // The old dialog is dismissed before the new request is checked, so a stale intent
            // also clears any open dialog.
            dialog.dismissAllowingStateLoss();
        }
        // With no request in the intent, or a request that is no longer current, nothing is shown.
        if (request == null || !request.isCurrent()) {
            finish();
            return;
        }
        dialog = new UniversalDialog()
                .setTitleId(R.string.authResetProgressConfirmMessageTitle)
                .setMessageId(R.string.authResetProgressConfirmMessage)
                .setConfirmButton(R.string.yes)
                .setCancelButton(R.string.no)
                .setClickListener(new UniversalDialog.ClickListener() {
                    @Override
                    public void onCancelButtonClick() {
                        // The request is checked again at click time because it may stop being
                        // current while the dialog is open. In that case the click is ignored and
                        // the activity stays.
                        if (!request.isCurrent()) {
                            return;
                        }
                        finish();
                        ResetProgressUtils.ignoreResetProgress(request);
                    }

                    @Override
                    public void onConfirmButtonClick() {
                        if (!request.isCurrent()) {
                            return;
                        }
                        // The activity finishes first, then the reset is confirmed and the main
                        // screen is started.
                        finish();
                        ResetProgressUtils.confirmResetProgress(request);
                        startActivity(IntentUtils.toMainIntent(getApplicationContext()));
                    }
                });
        dialog.show(this);
    }
}
