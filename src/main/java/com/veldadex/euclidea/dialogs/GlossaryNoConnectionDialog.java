/*
 * Dialog reporting that the glossary cannot be shown without a connection. It reuses the
 * dialog_delete_solution layout and gives that layout's views new roles. The button_fake view
 * shows the title and title_text shows the description. button_positive is hidden, and
 * button_neutral becomes the dismiss button. The dialog applies the same focus-flag sequence as
 * the other dialogs, and it needs no state, so its arguments Bundle stays empty.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.Utils;

/**
 * Shown when the glossary is unavailable because there is no connection.
 */

public class GlossaryNoConnectionDialog extends DialogFragment {

    public static GlossaryNoConnectionDialog newInstance() {
        GlossaryNoConnectionDialog dialog = new GlossaryNoConnectionDialog();
        Bundle args = new Bundle();

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // use the Builder class for convenient dialog construction
        final Activity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.euclideaDialogStyle);
        builder.setView(R.layout.dialog_delete_solution);
        // create the AlertDialog object and return it
        AlertDialog alertDialog = builder.create();

        // The window is shown while not focusable, with the immersive UI flags on its decor view.
        // Focusability is restored after the views are set up.
        alertDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        alertDialog.getWindow().getDecorView().setSystemUiVisibility(Utils.getImmersiveUiFlags());

        alertDialog.show();

        // These views are looked up after show(), once the layout is in the window. Their roles
        // come from the variable names, not from their ids.
        TextView titleText = (TextView) alertDialog.getWindow().findViewById(R.id.button_fake);
        TextView descriptionText = (TextView) alertDialog.getWindow().findViewById(R.id.title_text);
        TextView buttonFake = (TextView) alertDialog.getWindow().findViewById(R.id.button_positive);
        TextView buttonDismiss = (TextView) alertDialog.getWindow().findViewById(R.id.button_neutral);

        titleText.setText(R.string.GLOSSARY_NO_CONNECTION_TITLE_TEXT);
        descriptionText.setText(R.string.GLOSSARY_NO_CONNECTION_DESCRIPTION_TEXT);
        buttonDismiss.setText(R.string.GLOSSARY_NO_CONNECTION_BUTTON_DISMISS_TEXT);

        buttonFake.setVisibility(View.GONE);

        String path = getString(R.string.euclidea_font_name);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), path);

        buttonDismiss.setTypeface(typeface);
        buttonFake.setTypeface(typeface);

        buttonDismiss.setOnClickListener(new GlossaryDismissClickListener(this));

        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return alertDialog;
    }
}
