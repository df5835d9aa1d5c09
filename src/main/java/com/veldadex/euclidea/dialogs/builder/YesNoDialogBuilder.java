/*
 * Wraps a two-button layout in an immersive AlertDialog and exposes chainable setters for its
 * title, message and buttons. The constructor creates and shows the dialog at once through
 * ImmersiveModeUtils, whose callback runs prepare to look up the four TextViews; build just
 * returns that already-shown dialog. These views need no manager, so when ImmersiveModeUtils skips
 * prepare because the application is not initialized (a failed start), the constructor runs it.
 */
package com.veldadex.euclidea.dialogs.builder;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.dialogs.utils.ImmersiveModeUtils;

public class YesNoDialogBuilder {
    private final Context context;
    private final Dialog dialog;
    /**
     * Null until prepare runs.
     */
    private TextView title;
    private TextView message;
    private TextView negative;
    private TextView positive;

    public YesNoDialogBuilder(Context context) {
        this.context = context;
        dialog = ImmersiveModeUtils.createDialogInImmersiveMode(R.layout.dialog_two_button, context, new ImmersiveModeUtils.DialogPreparer() {
            @Override
            public void prepareView(AlertDialog alertDialog) {
                prepare(alertDialog);
            }
        });
        if (title == null) {
            prepare((AlertDialog) dialog);
        }
    }

    private void prepare(AlertDialog alertDialog) {
        Window window = alertDialog.getWindow();
        title = window.findViewById(R.id.tDialogTitle);
        message = window.findViewById(R.id.tDialogText);
        negative = window.findViewById(R.id.tDialogButtonOne);
        positive = window.findViewById(R.id.tDialogButtonTwo);
        // The back key will click the negative button if it is visible at this moment, otherwise
        // the positive one. This is decided once, in the constructor, before any chained hide
        // call, so a later hideNegativeButton does not change the choice.
        TextView defaultFocus = negative.getVisibility() != View.GONE ? negative: positive;
        DialogUtils.setDefaultCancelOptions(alertDialog,defaultFocus);
        DialogUtils.setDefaultTypeface(context, negative, positive);
    }

    public Dialog build() {
        // Returns the same dialog on every call; it was already shown in the constructor.
        return dialog;
    }

    public YesNoDialogBuilder hideMessage() {
        if(message != null)
        message.setVisibility(View.GONE);
        return this;
    }

    public YesNoDialogBuilder hideNegativeButton() {
        if(negative != null)
        negative.setVisibility(View.GONE);
        return this;
    }

    public YesNoDialogBuilder hideTitle() {
        if(title != null)
        title.setVisibility(View.GONE);
        return this;
    }

    public YesNoDialogBuilder setMessage(int resId) {
        if(message != null)
        message.setText(context.getString(resId));
        return this;
    }

    public YesNoDialogBuilder setNegativeButton(int resId, View.OnClickListener listener) {
        if(negative == null){
            return this;
        }
        negative.setText(context.getString(resId));
        negative.setOnClickListener(listener);
        return this;
    }

    public YesNoDialogBuilder setPositiveButton(int resId, View.OnClickListener listener) {
        if (positive != null) {
            positive.setText(context.getString(resId));
            positive.setOnClickListener(listener);
        }

        return this;
    }

    public YesNoDialogBuilder setTitle(int resId) {
        if(title != null)
        title.setText(context.getString(resId));
        return this;
    }

    public YesNoDialogBuilder setMessage(String message){
        if(this.message != null)
      this.message.setText(message);
        return this;
    }
}
