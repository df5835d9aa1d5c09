/*
 * Builds the rate-the-app prompt as an immersive AlertDialog from a layout, fills its header,
 * message and three buttons from string resources, and gives the buttons a font loaded from
 * assets. Each button forwards its choice to the hosting PacksActivity and then closes the dialog,
 * so what a choice does is decided in the activity, not here.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.Utils;
import com.veldadex.euclidea.activities.PacksActivity;

public class RateDialog extends DialogFragment {

    /**
     * The arguments are an empty Bundle, and the dialog reads none of them.
     */
    public static RateDialog newInstance() {
        RateDialog frag = new RateDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a PacksActivity, because every button listener casts getActivity() to
        // it and would throw ClassCastException otherwise.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        adb.setView(R.layout.dialog_rate_us);
        final AlertDialog alertDialog = adb.create();
        // Shown without focus so the immersive system UI flags stay applied; focus is restored below.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(Utils.getImmersiveUiFlags());
        // show() has to come before the lookups below: an AlertDialog inflates the layout passed
        // to setView only when it is first shown, so findViewById would return null before this.
        alertDialog.show();

        TextView rateHeader = (TextView) alertDialog.getWindow().findViewById(R.id.tv_rate);
        TextView rateText = (TextView) alertDialog.getWindow().findViewById(R.id.tv_rate_us_message);
        TextView rateButton = (TextView) alertDialog.getWindow().findViewById(R.id.btn_rate_us);
        TextView rateLaterButton = (TextView) alertDialog.getWindow().findViewById(R.id.btn_rate_us_later);
        TextView rateNoButton = (TextView) alertDialog.getWindow().findViewById(R.id.btn_rate_us_no_thanks);

        rateHeader.setText(R.string.rate_us_title);
        rateText.setText(R.string.p_rate_us);
        rateButton.setText(R.string.btn_rate_us_rate);
        rateLaterButton.setText(R.string.btn_rate_us_later);
        rateNoButton.setText(R.string.btn_rate_us_no_thanks);

        // The asset path comes from a string resource. Only the three buttons get this typeface;
        // the header and message keep the layout's font.
        String fontPath = getString(R.string.default_font);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        rateButton.setTypeface(tf);
        rateLaterButton.setTypeface(tf);
        rateNoButton.setTypeface(tf);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PacksActivity) getActivity()).onRateUsClicked();
                // The activity callback runs first and then dismiss closes the dialog that
                // onCreateDialog returns; the other two buttons follow the same order.
                alertDialog.dismiss();
            }
        });

        rateLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PacksActivity) getActivity()).onRateLaterClicked();
                alertDialog.dismiss();
            }
        });

        rateNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PacksActivity) getActivity()).onNoThanksClicked();
                alertDialog.dismiss();
            }
        });

        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return alertDialog;
    }
}
