/*
 * Drives a sign-up form with four fields: name, email, password and password confirmation.
 * Submission comes from the create button or from Done/Next on the confirm field. It checks for
 * empty fields, then connectivity, then field validation. After that it shows the spinner and
 * calls AuthManager.signUp with success and failure callbacks. Both callbacks show their dialog
 * only while the spinner is still running, and they always hide it. The success dialog targets
 * this fragment, so its OK button lands in onConfirmButtonClick, which forwards to the listener.
 * The terms text is built by turning two brace markers in a string resource into HTML links.
 */
package com.veldadex.euclidea.authorization.fragments;

import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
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
import com.veldadex.euclidea.authorization.fragments.interfaces.SignUpInteractionListener;
import com.veldadex.euclidea.authorization.managers.AuthManager;
import com.veldadex.euclidea.dialogs.UniversalDialog;
import com.veldadex.euclidea.utils.ConnectivityChecker;
import com.veldadex.euclidea.utils.FormatUtils;
import com.veldadex.euclidea.utils.TextInputUtils;
import com.veldadex.euclidea.utils.TextSavedStateUtils;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.UniversalDialogCallable;
import com.veldadex.euclidea.utils.ValidationUtils;

public class SignUpFragment extends AuthFragment implements UniversalDialog.ClickListener
{
    private static final String TAG = "SignUpFragment";
    private static final String NAME_EDIT_TEXT = "signUpNameEditText";
    private static final String EMAIL_EDIT_TEXT = "signUpEmailEditText";
    private static final String PASSWORD_EDIT_TEXT = "signUpPasswordEditText";
    private static final String CONFIRM_PASSWORD_EDIT_TEXT = "signUpConfirmPasswordEditText";

    /**
     * Set through setListener and only read in onConfirmButtonClick; it may stay null.
     */
    private SignUpInteractionListener listener;

    /**
     * If the spinner was already hidden when the failure arrives, no error dialog is shown. The
     * dialog text comes from getMessage for the current context.
     */
    @NonNull
    private UniversalDialogCallable getFailBlock()
    {
        return new UniversalDialogCallable() {
                @Override
                public Object call() throws Exception
                {
                    if (SignUpFragment.this.isSpinnerStarted())
                        UniversalDialog.getAuthOkDialogWithErrorMessage(getMessage(SignUpFragment.this.getContext())).show(SignUpFragment.this.getActivity());
                    SignUpFragment.this.hideSpinner();
                    return null;
                }
            };
    }

    /**
     * The dialog's target fragment is set to this fragment so that the dialog's confirm click
     * reaches onConfirmButtonClick. The dialog is shown only while the spinner is still running.
     */
    @NonNull
    private UniversalDialogCallable getSuccessBlock()
    {
        return new UniversalDialogCallable() {
            @Override
            public Object call() throws Exception
            {
                if (SignUpFragment.this.isSpinnerStarted()) {
                    UniversalDialog dialog = new UniversalDialog()
                            .setTitleId(R.string.authSignUpMessageTitle)
                            .setMessageId(R.string.authSignUpMessage)
                            .setConfirmButton(R.string.ok);
                    dialog.setTargetFragment(SignUpFragment.this, 0);
                    dialog.show(SignUpFragment.this.getActivity());
                }
                SignUpFragment.this.hideSpinner();
                return null;
            }
        };
    }

    private EditText signUpNameEditText;
    private EditText signUpEmailEditText;
    private EditText signUpPasswordEditText;
    private EditText signUpConfirmPasswordEditText;

    private String getText(EditText editText)
    {
        return ValidationUtils.getText(editText);
    }

    private void onInputSignUpComplete()
    {
        // Emptiness is tested before connectivity here, which is the reverse of the reset form.
        // All four fields are handed to addHighlight when any one of them is empty.
        TextInputUtils.hideSoftKeyboard(getActivity());

        if (ValidationUtils.isAnyFieldEmpty(signUpNameEditText, signUpEmailEditText, signUpPasswordEditText, signUpConfirmPasswordEditText))
        {
            ValidationUtils.addHighlight(signUpNameEditText, signUpEmailEditText, signUpPasswordEditText, signUpConfirmPasswordEditText);
            return;
        }

        if (!ConnectivityChecker.isConnected(getActivity()))
        {
            UniversalDialog.getNoConnectionDialog().show(getActivity());
            return;
        }

        if (!validateSignUpFields())
            return;

        // The confirmation text is not sent; it only serves the equality check in
        // validateSignUpFields.
        AuthManager.SignUpFields fields = new AuthManager.SignUpFields();
        fields.name = getText(signUpNameEditText);
        fields.email = getText(signUpEmailEditText);
        fields.password = getText(signUpPasswordEditText);
        UniversalDialogCallable successBlock = getSuccessBlock();
        UniversalDialogCallable failBlock = getFailBlock();

        // The spinner has to be running before signUp, because both callbacks check
        // isSpinnerStarted and then hide it.
        showSpinner();
        AuthManager.getManager().signUp(fields, successBlock, failBlock);
    }

    /**
     * Done/Next moves focus forward through name, email, password and confirm, and submits from
     * the confirm field. Previous moves focus back one field. Both branches return true even when
     * nothing moves, for example Previous on the name field, so those actions are always consumed.
     */
    private final TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener()
    {
        private void setFocusAndShowKeyboard(EditText tf)
        {
            TextInputUtils.showSoftKeyboard(tf, getActivity());
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
            {
                if (signUpNameEditText.equals(v))
                    setFocusAndShowKeyboard(signUpEmailEditText);
                else if (signUpEmailEditText.equals(v))
                    setFocusAndShowKeyboard(signUpPasswordEditText);
                else if (signUpPasswordEditText.equals(v))
                    setFocusAndShowKeyboard(signUpConfirmPasswordEditText);
                else if (signUpConfirmPasswordEditText.equals(v))
                {
                    v.clearFocus();
                    onInputSignUpComplete();
                }
                return true;
            }

            if (actionId == EditorInfo.IME_ACTION_PREVIOUS)
            {
                if (signUpEmailEditText.equals(v))
                    setFocusAndShowKeyboard(signUpNameEditText);
                else if (signUpPasswordEditText.equals(v))
                    setFocusAndShowKeyboard(signUpEmailEditText);
                else if (signUpConfirmPasswordEditText.equals(v))
                    setFocusAndShowKeyboard(signUpPasswordEditText);
                return true;
            }
            return false;
        }
    };

    private void prepareSignUpArea(View view)
    {
        signUpNameEditText = view.findViewById(R.id.signUpNameEditText);
        // The hint joins two resource strings, e.g. "Name" and "optional" give "Name (optional)".
        String hint = getResources().getString(R.string.authNameField)
                + " (" + getResources().getString(R.string.authNamePlaceholder) + ")";
        signUpNameEditText.setHint(hint);
        signUpEmailEditText = view.findViewById(R.id.signUpEmailEditText);
        signUpPasswordEditText = view.findViewById(R.id.signUpPasswordEditText);
        signUpConfirmPasswordEditText = view.findViewById(R.id.signUpConfirmPasswordEditText);

        // The same listener is attached to all four fields; it decides what to do by comparing the
        // sending view with each field.
        TextInputUtils.preparePasswordEditText(getActivity()
                , actionListener, signUpPasswordEditText, signUpConfirmPasswordEditText);
        TextInputUtils.prepareEditText(getActivity(), actionListener, signUpNameEditText);
        TextInputUtils.prepareEmailEditText(getActivity(), actionListener, signUpEmailEditText);

        final Button createButton = view.findViewById(R.id.createSignUpButton);
        createButton.setText(ValidationUtils.getText(createButton));
        UIUtils.setAnimatedOnTouchListener(createButton, new Runnable()
        {
            @Override
            public void run()
            {
                onInputSignUpComplete();
            }
        });

        // The terms string is parsed as HTML, and LinkMovementMethod makes its anchors clickable.
        Spanned termsSpanned = FormatUtils.fromHtml(prepareTermsString());

        TextView signUpTermsTextView = view.findViewById(R.id.signUpTermsTextView);
        signUpTermsTextView.setText(termsSpanned);
        signUpTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The resource must contain a "{1" marker and a "{2" marker, each followed later by a "}";
     * otherwise substring fails. Take "Accept {1Terms} and {2Policy}" as an example. The first
     * pass finds "{1", then the next "}", and takes the inner text "Terms". It replaces every
     * occurrence of "{1Terms}" with the first anchor wrapping "Terms". The second pass does the
     * same with "Policy", using the last "{2" in the already-filled text.
     */
    private String prepareTermsString()
    {
        final String LINK_TARGET_START = "{1";
        final String LINK_TARGET_END = "}";
        final String LINK_FORMAT = "<a href=https://www.app-site.example/terms-of-service>{1}</a>";
        final String LINK_TARGET_START_2 = "{2";
        final String LINK_TARGET_END_2 = "}";
        final String LINK_FORMAT_2 = "<a href=https://www.app-site.example/privacy-policy>{2}</a>";
        String termsTextRaw = getResources().getString(R.string.authSignUpTermsText);

        int start = termsTextRaw.indexOf(LINK_TARGET_START);
        int end = termsTextRaw.indexOf(LINK_TARGET_END, start);
        String termsTextFilled = termsTextRaw
                .replace(termsTextRaw.substring(start, end + 1)
                        , LINK_FORMAT.replace("{1}", termsTextRaw.substring(start + 2, end)));

        start = termsTextFilled.lastIndexOf(LINK_TARGET_START_2);
        end = termsTextFilled.indexOf(LINK_TARGET_END_2, start);
        return termsTextFilled.replace(termsTextFilled.substring(start, end + 1)
                , LINK_FORMAT_2.replace("{2}", termsTextFilled.substring(start + 2, end)));
    }

    private void showValidationResult(EditText tf, boolean validationState, int messageID)
    {
        ValidationUtils.showValidationResult(tf, validationState, messageID, getActivity());
    }

    /**
     * Fields are checked in order and the method stops at the first failure, so later fields get
     * no result shown. The result of each check, valid or not, is passed to showValidationResult
     * for its own field with that field's message.
     */
    private boolean validateSignUpFields()
    {
        boolean validEmail = ValidationUtils.isEmailAddressValid(getText(signUpEmailEditText));
        showValidationResult(signUpEmailEditText, validEmail, R.string.authEmailFieldErrorWrong);
        if (!validEmail)
            return false;

        boolean validPassword = ValidationUtils.isPasswordLengthValid(getText(signUpPasswordEditText));
        showValidationResult(signUpPasswordEditText, validPassword, R.string.authPasswordFieldErrorLength);
        if (!validPassword)
            return false;

        // The confirmation must match the password exactly, compared as case-sensitive String
        // equality.
        boolean validConfirm = ValidationUtils.getText(signUpPasswordEditText).equals(getText(signUpConfirmPasswordEditText));
        showValidationResult(signUpConfirmPasswordEditText, validConfirm, R.string.authPasswordFieldErrorConfirm);
        return validConfirm;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.auth_sign_up, container, false);

        prepareSignUpArea(view);

        // Each field is restored under the same key it was saved with in onSaveInstanceState.
        if (savedInstanceState != null)
        {
            TextSavedStateUtils.setTextParamsFromBundle(signUpNameEditText, NAME_EDIT_TEXT, savedInstanceState);
            TextSavedStateUtils.setTextParamsFromBundle(signUpEmailEditText, EMAIL_EDIT_TEXT, savedInstanceState);
            TextSavedStateUtils.setTextParamsFromBundle(signUpPasswordEditText, PASSWORD_EDIT_TEXT, savedInstanceState);
            TextSavedStateUtils.setTextParamsFromBundle(signUpConfirmPasswordEditText, CONFIRM_PASSWORD_EDIT_TEXT, savedInstanceState);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        TextSavedStateUtils.putTextParamsToBundle(signUpNameEditText, NAME_EDIT_TEXT, outState);
        TextSavedStateUtils.putTextParamsToBundle(signUpEmailEditText, EMAIL_EDIT_TEXT, outState);
        TextSavedStateUtils.putTextParamsToBundle(signUpPasswordEditText, PASSWORD_EDIT_TEXT, outState);
        TextSavedStateUtils.putTextParamsToBundle(signUpConfirmPasswordEditText, CONFIRM_PASSWORD_EDIT_TEXT, outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // All four fields lose their highlight and text on stop, including both passwords.
        ValidationUtils.removeHighlight(signUpNameEditText, signUpEmailEditText, signUpPasswordEditText, signUpConfirmPasswordEditText);
        TextInputUtils.clearText(signUpNameEditText, signUpEmailEditText, signUpPasswordEditText, signUpConfirmPasswordEditText);
    }

    /**
     * Reached from the success dialog's OK button because of setTargetFragment; nothing happens if
     * no listener was set.
     */
    @Override
    public void onConfirmButtonClick()
    {
        if (listener != null)
            listener.onSignUpButtonPress();
    }

    @Override
    public void onCancelButtonClick()
    {
    }

    public void setListener(SignUpInteractionListener listener)
    {
        this.listener = listener;
    }
}
