/*
 * Inflates the settings screen, fills the version label from a fixed string, and wires a hidden
 * unlock text field that appears only after a delayed press on the unlock button. When that field
 * loses focus it is hidden again. SettingsBuildAdapter then adds the remaining settings to the
 * same view.
 */
package com.veldadex.euclidea.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.builds.SettingsBuildAdapter;
import com.veldadex.euclidea.utils.TextInputUtils;
import com.veldadex.euclidea.utils.UIUtils;

public class SettingsFragment extends Fragment {

    private static final String TAG = "SettingsFragment";

    /**
     * Press duration in milliseconds passed to setDelayedPressListener.
     */
    private static final int CHEAT_CODE_REVEAL_DELAY_MILLIS = 5000;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View settingsScreenView = inflater.inflate(R.layout.settings_screen, container, false);
        TextView versionCode = settingsScreenView.findViewById(R.id.versionCode);
        versionCode.setText(getResources().getString(R.string.version, "4.64"));

        EditText unlockText = settingsScreenView.findViewById(R.id.unlockText);
        Button unlockBtn = settingsScreenView.findViewById(R.id.unlockBtn);
        // Only after the full delay does the field appear, with the soft keyboard opened on it.
        UIUtils.setDelayedPressListener(unlockBtn, CHEAT_CODE_REVEAL_DELAY_MILLIS, () -> {
            unlockText.setVisibility(View.VISIBLE);
            TextInputUtils.showSoftKeyboard(unlockText, getActivity());
        });
        unlockText.setOnFocusChangeListener((v, hasFocus) -> {
            // Becomes invisible as soon as focus leaves, so it shows only while being edited.
            if (!hasFocus) {
                unlockText.setVisibility(View.INVISIBLE);
            }
        });

        // Add the additional settings to the view.
        SettingsBuildAdapter.addAdditionalSettingsToFragment(getActivity(), settingsScreenView);

        return settingsScreenView;
    }
}
