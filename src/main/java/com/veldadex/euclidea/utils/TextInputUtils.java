/*
 * Configures EditText fields for the app's forms and shows or hides the soft keyboard for them.
 * prepareEditText installs two listeners. One is a single shared focus listener that shows the
 * cursor and removes validation highlight on focus. The other is a per-call click listener that
 * requests focus and forces the keyboard open. The email and password variants build on
 * prepareEditText and then change the input type or text transformation. The two hide methods
 * close the keyboard through InputMethodManager and then clear focus.
 */
package com.veldadex.euclidea.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class TextInputUtils {

    /**
     * A single stateless instance is shared by every prepared field. It casts the view to
     * EditText, so it must only be attached to EditTexts.
     */
    private static final View.OnFocusChangeListener changeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            EditText editText = (EditText) view;
            setCursor(editText, hasFocus);
        }
    };

    /**
     * Delegates element by element to the single-field overload, which skips null entries.
     */
    public static void clearText(EditText... editTexts) {
        for (EditText editText : editTexts) {
            clearText(editText);
        }
    }

    private static InputMethodManager getInputMethodManager(FragmentActivity activity) {
        Context context = activity.getApplicationContext();
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftKeyboard(FragmentActivity activity) {
        // Does nothing when no view in the activity has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = getInputMethodManager(activity);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    public static void prepareEditText(
            FragmentActivity activity,
            TextView.OnEditorActionListener actionListener,
            EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setOnEditorActionListener(actionListener);
            editText.setOnFocusChangeListener(changeListener);
            editText.setOnClickListener(new MyOnClickListener(activity));
            editText.setTypeface(Typeface.DEFAULT);
            // The email variant overwrites this input type after calling this method.
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }

    public static void prepareEmailEditText(
            FragmentActivity activity,
            TextView.OnEditorActionListener actionListener,
            EditText... emailEditTexts) {

        for (EditText et : emailEditTexts) {
            prepareEditText(activity, actionListener, et);
            // The input type is set after prepareEditText runs, so the email type replaces the
            // generic one set there.
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }

    public static void preparePasswordEditText(
            FragmentActivity activity,
            TextView.OnEditorActionListener actionListener,
            EditText... passwordEditTexts) {

        for (EditText et : passwordEditTexts) {
            et.setTransformationMethod(new PasswordTransformationMethod());
            prepareEditText(activity, actionListener, passwordEditTexts);
        }
    }

    /**
     * Losing focus does nothing; the cursor is never hidden here.
     */
    private static void setCursor(EditText editText, boolean shouldBeVisible) {
        if (shouldBeVisible) {
            editText.setCursorVisible(true);
            ValidationUtils.removeHighlight(editText);
        }
    }

    public static void showSoftKeyboard(EditText editText, FragmentActivity activity) {
        // The keyboard is forced open and the highlight removed only if the field actually
        // accepted focus.
        if (editText.requestFocus()) {
            InputMethodManager imm = getInputMethodManager(activity);
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            editText.setCursorVisible(true);
            ValidationUtils.removeHighlight(editText);
        }
    }

    /**
     * The private constructor means instances only come from prepareEditText, one per prepared
     * field.
     */
    public static class MyOnClickListener implements View.OnClickListener {

        private FragmentActivity activity;

        private MyOnClickListener(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            showSoftKeyboard((EditText) view, activity);
        }

    }

    /**
     * A null field is ignored; otherwise the existing editable content is cleared in place.
     */
    public static void clearText(EditText editText) {
        if (editText != null) {
            editText.getText().clear();
        }
    }

    /**
     * Unlike the activity overload, this targets the given field whether or not it currently has
     * focus.
     */
    public static void hideSoftKeyboard(EditText editText, FragmentActivity activity) {
        InputMethodManager imm = getInputMethodManager(activity);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

}
