/*
 * Copies an EditText's text, text colour and hint colour into a Bundle and back, either as a
 * bundle of its own or nested under a caller-chosen key.
 */
package com.veldadex.euclidea.authorization.utils;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.widget.EditText;

public class TextSavedStateUtils {

    private static final String KEY_TEXT_COLOR = "editTextColor";
    private static final String KEY_TEXT_HINT_COLOR = "editTextHintColor";
    private static final String KEY_TEXT = "editText";

    /**
     * Text is stored untrimmed, exactly as getText returns it.
     */
    public static Bundle saveState(@NonNull EditText editText) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TEXT, ValidationUtils.getText(editText));
        bundle.putInt(KEY_TEXT_COLOR, editText.getCurrentTextColor());
        bundle.putInt(KEY_TEXT_HINT_COLOR, editText.getCurrentHintTextColor());
        return bundle;
    }

    public static void restoreState(@NonNull EditText editText, @NonNull Bundle bundle) {
        editText.setText(bundle.getString(KEY_TEXT));
        editText.setTextColor(bundle.getInt(KEY_TEXT_COLOR));
        editText.setHintTextColor(bundle.getInt(KEY_TEXT_HINT_COLOR));
    }

    /**
     * Nesting under a key lets several fields share one parent bundle, each with its own key.
     */
    public static void saveStateInto(@NonNull EditText editText, @NonNull String key, @NonNull Bundle bundle) {
        bundle.putBundle(key, saveState(editText));
    }

    /**
     * A missing key leaves the field untouched instead of resetting it.
     */
    public static void restoreStateFrom(@NonNull EditText editText, @NonNull String key, @NonNull Bundle bundle ) {
        Bundle subBundle = bundle.getBundle(key);
        if (subBundle != null) {
            restoreState(editText, subBundle);
        }
    }

}
