/*
 * Helpers for form fields: checks on emptiness and format, and coloring of text and hints to flag
 * a field. A field counts as empty when its text is blank after trimming. showValidationResult
 * turns invalid input red and also opens an error dialog when given a message id.
 */
package com.veldadex.euclidea.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.UniversalDialog;

public class ValidationUtils {

    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Marks a field. Blank content is cleared so the red hint shows, and the text color is reset
     * to black. The view is cast to EditText only when blank, so a blank plain TextView throws
     * ClassCastException.
     */
    public static void addHighlight(TextView textView) {

        if (isEmpty(textView)) {

            TextInputUtils.clearText((EditText) textView);
        }

        textView.setHintTextColor(
                textView.getContext().getResources().getColor(R.color.auth_red));

        textView.setTextColor(
                textView.getContext().getResources().getColor(R.color.auth_black));
    }

    public static void addHighlight(EditText... editText) {

        for (EditText element : editText) {

            addHighlight(element);
        }
    }

    /**
     * highlight true gives black and false gives red. showValidationResult passes its validity
     * here, so valid text shows black.
     */
    private static void colorText(EditText editText, boolean highlight) {

        editText.setTextColor(
                editText.getContext().getResources()
                        .getColor(highlight ? R.color.auth_black : R.color.auth_red)
        );
    }

    public static String getText(TextView textView) {

        return textView.getText().toString();
    }

    /**
     * Stops at the first blank field; with no arguments it returns false.
     */
    public static boolean isAnyFieldEmpty(TextView... textView) {

        for (TextView element : textView) {

            if (isEmpty(element)) {

                return true;
            }
        }
        return false;
    }

    /**
     * null or empty input is rejected before the platform email pattern runs.
     */
    public static boolean isEmailAddressValid(String emailAddress) {

        return (!TextUtils.isEmpty(emailAddress)
                && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches());
    }

    public static boolean isEmpty(TextView textView) {

        return TextUtils.isEmpty(textView.getText().toString().trim());
    }

    /**
     * Counts the length after trimming: " abc12 " has length 5 and fails. A null password throws
     * NullPointerException.
     */
    public static boolean isPasswordLengthValid(String password) {

        return (password.trim().length() >= MIN_PASSWORD_LENGTH);
    }

    public static void removeHighlight(EditText... editText) {

        for (EditText element : editText) {

            removeHighlight(element);
        }
    }

    /**
     * Undoes addHighlight: the hint goes back to light gray and the text to black.
     */
    public static void removeHighlight(EditText editText) {

        editText.setHintTextColor(
                editText.getContext().getResources().getColor(R.color.auth_light_gray));

        editText.setTextColor(
                editText.getContext().getResources().getColor(R.color.auth_black));
    }

    /**
     * The dialog is shown only for invalid input with a positive message id, using the given
     * activity.
     */
    public static void showValidationResult(EditText editText, boolean isValid,
                                            int errorMessageId, FragmentActivity activity) {

        colorText(editText, isValid);

        if (!isValid && errorMessageId > 0) {

            UniversalDialog.getAuthOkDialogWithErrorMessage(errorMessageId)
                    .show(activity);
        }
    }
}
