/*
 * Drives a password-reset form with a single email field. Pressing the keyboard's Done/Next key or
 * the reset button runs the same submit path. That path hides the keyboard and checks
 * connectivity, emptiness and email format in that order, returning at the first failure. If all
 * pass, it shows the spinner and asks AuthManager to reset the password for the typed address. The
 * field's text survives recreation through the saved-state bundle. It is unhighlighted whenever the
 * fragment stops, and cleared then too unless a configuration change is recreating the activity.
 */
package com.veldadex.euclidea.authorization.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.authorization.managers.AuthManager;
import com.veldadex.euclidea.dialogs.UniversalDialog;
import com.veldadex.euclidea.utils.ConnectivityChecker;
import com.veldadex.euclidea.utils.TextInputUtils;
import com.veldadex.euclidea.utils.TextSavedStateUtils;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.UniversalDialogCallable;
import com.veldadex.euclidea.utils.ValidationUtils;

public class ResetPasswordFragment extends AuthFragment
{
    /**
     * Bundle key for saving and restoring the email field's text parameters; it is used both when
     * saving and when restoring.
     */
    private static final String EMAIL_EDIT_TEXT = "resetPassEmailEditText";

    private EditText emailEditText;

    /**
     * Only Done and Next submit, and returning true consumes them; any other action returns false
     * so the default editor handling still runs.
     */
    private final TextView.OnEditorActionListener emailActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
            {
                v.clearFocus();
                onInputEmailComplete();
                return true;
            }
            return false;
        }
    };

    private void onInputEmailComplete()
    {
        TextInputUtils.hideSoftKeyboard(getActivity());

        // Connectivity is checked before the field, so an offline user with an empty field sees
        // the no-connection dialog instead of the highlight.
        if (!ConnectivityChecker.isConnected(getActivity()))
        {
            UniversalDialog.getNoConnectionDialog().show(getActivity());
            return;
        }

        // An empty field gets a highlight but no dialog and no request.
        if (ValidationUtils.isEmpty(emailEditText))
        {
            TextInputUtils.clearText(emailEditText);
            ValidationUtils.addHighlight(emailEditText);
            return;
        }

        if (!ValidationUtils.isEmailAddressValid(ValidationUtils.getText(emailEditText)))
        {
            emailEditText.setTextColor(getResources().getColor(R.color.auth_red));
            UniversalDialog.getAuthOkDialogWithErrorMessage(R.string.authEmailFieldErrorWrong).show(getActivity());
            return;
        }

        // Runs after the reset request and hides the spinner that showSpinner below started. The
        // one block serves both outcomes: only a success carries the success message.
        UniversalDialogCallable callback = new UniversalDialogCallable() {
            @Override
            public Object call() throws Exception
            {
                String message = getMessage(ResetPasswordFragment.this.getActivity());
                UniversalDialog dialog = message.equals(getString(R.string.authResetPasswordSuccessMessage))
                        ? new UniversalDialog()
                                .setTitleId(R.string.authResetPasswordSuccessMessageTitle)
                                .setMessageId(R.string.authResetPasswordSuccessMessage)
                                .setConfirmButton(R.string.ok)
                        : UniversalDialog.getAuthOkDialogWithErrorMessage(message);
                dialog.show(ResetPasswordFragment.this.getActivity());
                ResetPasswordFragment.this.hideSpinner();
                return null;
            }
        };

        // The spinner must be started before the request because the callback is what hides it.
        showSpinner();
        AuthManager.getManager().resetPasswordForEmail(callback, ValidationUtils.getText(emailEditText));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.auth_reset_password, container, false);

        emailEditText = view.findViewById(R.id.resetEmailEditText);
        TextInputUtils.prepareEmailEditText(getActivity(), emailActionListener, emailEditText);

        final Button resetButton = view.findViewById(R.id.resetPasswordButton);
        resetButton.setText(ValidationUtils.getText(resetButton));
        UIUtils.setAnimatedOnTouchListener(resetButton, new Runnable()
        {
            @Override
            public void run()
            {
                onInputEmailComplete();
            }
        });

        // The bundle is null on first creation, so saved text is restored only when the fragment
        // is recreated.
        if (savedInstanceState != null)
            TextSavedStateUtils.setTextParamsFromBundle(emailEditText, EMAIL_EDIT_TEXT, savedInstanceState);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        TextSavedStateUtils.putTextParamsToBundle(emailEditText, EMAIL_EDIT_TEXT, outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The highlight is dropped on stop. The typed email is dropped too, so the form starts
        // empty when shown again, unless a configuration change is recreating the activity.
        ValidationUtils.removeHighlight(emailEditText);
        if (getActivity() == null || !getActivity().isChangingConfigurations())
            TextInputUtils.clearText(emailEditText);
    }
}
