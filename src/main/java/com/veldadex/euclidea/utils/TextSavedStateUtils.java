/*
 * Saves an EditText's text, text colour and hint colour into a Bundle and restores them from one.
 * putTextParamsToBundle nests that bundle under a caller-chosen key inside a destination bundle.
 * setTextParamsFromBundle reads the nested bundle back and does nothing when the key is absent.
 */
package com.veldadex.euclidea.utils;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;

public class TextSavedStateUtils {

    private static final String TEXT = "editText";
    private static final String TEXT_COLOR = "editTextColor";
    private static final String TEXT_HINT_COLOR = "editTextHintColor";

    public static Bundle getTextParams(@NonNull EditText editText) {
        Bundle bundle = new Bundle();
        // The text is read through ValidationUtils.getText rather than straight from the field.
        String text = ValidationUtils.getText(editText);
        bundle.putString(TEXT, text);
        bundle.putInt(TEXT_COLOR, editText.getCurrentTextColor());
        bundle.putInt(TEXT_HINT_COLOR, editText.getCurrentHintTextColor());
        return bundle;
    }

    public static void putTextParamsToBundle(@NonNull EditText editText, @NonNull String key, @NonNull Bundle destinationBundle) {
        Bundle bundle = getTextParams(editText);
        destinationBundle.putBundle(key, bundle);
    }

    public static void setTextParams(@NonNull EditText editText, @NonNull Bundle bundle) {
        String text = bundle.getString(TEXT);
        // getInt returns 0 for a missing key, so a bundle not built by getTextParams sets both
        // colours to 0, which is fully transparent.
        int textColor = bundle.getInt(TEXT_COLOR);
        int textHintColor = bundle.getInt(TEXT_HINT_COLOR);
        editText.setText(text);
        editText.setTextColor(textColor);
        editText.setHintTextColor(textHintColor);
    }

    public static void setTextParamsFromBundle(@NonNull EditText editText, @NonNull String key, @NonNull Bundle bundle) {
        Bundle subBundle = bundle.getBundle(key);
        // A missing key leaves the field's text and colours unchanged.
        if (subBundle != null) {
            setTextParams(editText, subBundle);
        }
    }

}
