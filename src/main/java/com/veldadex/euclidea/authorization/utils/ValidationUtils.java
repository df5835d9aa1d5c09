/*
 * Helpers for auth form fields: they test text for blankness, email shape and password length, and
 * colour fields to show the result, optionally raising an error dialog through UniversalDialog.
 */
package com.veldadex.euclidea.authorization.utils;

import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.authorization.dialogs.UniversalDialog;
import com.veldadex.euclidea.utils.TextInputUtils;

public class ValidationUtils {

    private final static int MIN_PASSWORD_LENGTH = 6;

    public static void resetColors(EditText... editText) {
        for (EditText anEditText : editText) {
            resetColors(anEditText);
        }
    }

    public static void resetColors(EditText editText) {
        editText.setHintTextColor(editText.getContext().getResources().getColor(R.color.updated_original_dark_grey));
        editText.setTextColor(editText.getContext().getResources().getColor(R.color.updated_original_black));
    }

    /**
     * Only the text colour changes; the hint colour is left as it was.
     */
    private static void applyValidityColor(EditText editText, boolean isValid) {
        editText.setTextColor(editText.getContext().getResources().getColor(isValid ? R.color.updated_original_black : R.color.updated_original_light_red));
    }

    /**
     * An errorMessageId of 0 or less marks the field red without a dialog; the dialog appears only
     * for an invalid field.
     */
    public static void showValidationResult(EditText editText, boolean isValid, int errorMessageId, FragmentActivity fragmentManager) {
        applyValidityColor(editText, isValid);
        if (!isValid && errorMessageId > 0) {
            UniversalDialog universalDialog = UniversalDialog.getAuthOkDialogWithMessage(errorMessageId);
            universalDialog.show(fragmentManager);
        }
    }

    /**
     * Text is trimmed first, so a field of only spaces counts as empty.
     */
    public static boolean isEmpty(TextView editText) { return TextUtils.isEmpty(editText.getText().toString().trim()); }

    public static boolean hasEmptyField(TextView... editTextViews) {
        for (TextView editTextView: editTextViews) {
            if (isEmpty(editTextView)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Blank text is cleared, so the cast needs an EditText whenever the field is blank; the hint
     * then turns light red while typed text stays black.
     */
    public static void resetField(TextView editText) {
        if (isEmpty(editText)) {
            TextInputUtils.clearText((EditText) editText);
        }
        editText.setHintTextColor(editText.getContext().getResources().getColor(R.color.updated_original_light_red));
        editText.setTextColor(editText.getContext().getResources().getColor(R.color.updated_original_black));
    }

    public static void resetAllFields(EditText... editText) {
        for (EditText anEditText : editText) { resetField(anEditText); }
    }

    /**
     * TextUtils.isEmpty makes null and empty strings fail before the pattern runs.
     */
    public static boolean isValidEmail(String email) { return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches(); }

    /**
     * Length is counted after trimming: " abc12 " trims to five characters and fails the
     * six-character minimum.
     */
    public static boolean isValidPassword(String password) { return password.trim().length() >= MIN_PASSWORD_LENGTH; }

    public static String getText(TextView editTextView) {
        return editTextView.getText().toString();
    }

}
