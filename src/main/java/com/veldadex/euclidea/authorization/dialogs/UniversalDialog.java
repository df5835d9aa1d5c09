/*
 * Builds a simple dialog with an optional title and message, a confirm button and an optional
 * cancel button, set up through chained setters and shown as a DialogFragment. The factory methods
 * give the common variant: a "confirm" title, a message and an OK button. All settings live in
 * fields that are saved to the instance state bundle and read back in onCreateDialog, so a
 * recreated dialog keeps its texts. Button clicks go to the target fragment, or else to the host
 * activity, when it implements ClickListener, and then dismiss the dialog.
 */
package com.veldadex.euclidea.authorization.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;

public class UniversalDialog extends DialogFragment {

    /**
     * Bundle keys under which onSaveInstanceState stores the settings and onCreateDialog reads
     * them back.
     */
    private static final String CANCEL_ID = "cancelButtonTextId";
    private static final String CONFIRM_ID = "confirmButtonTextId";
    private static final String MESSAGE_ID = "messageId";
    private static final String MESSAGE = "message";
    private static final String TITLE_ID = "titleId";
    private static final String TAG = "UniversalDialog";

    /**
     * Zero means "not set": onCreateDialog then hides the title or the cancel button, and hides
     * the message unless a message string is present.
     */
    private int titleId = 0;
    private int messageId = 0;
    private String message = "";
    private int cancelButtonTextId = 0;
    private int confirmButtonTextId = 0;

    public static UniversalDialog getAuthOkDialogWithMessage(int messageId) {
        return new UniversalDialog().setTitleId(R.string.confirm).setMessageId(messageId)
                .setConfirmButton(R.string.ok);
    }

    public static UniversalDialog getAuthOkDialogWithMessage(String message) {
        return new UniversalDialog().setTitleId(R.string.confirm).setMessage(message)
                .setConfirmButton(R.string.ok);
    }

    public static UniversalDialog getNoConnectionDialog() {
        return getAuthOkDialogWithMessage(R.string.AUTH_message_no_connection);
    }

    /**
     * The target fragment takes priority over the activity. When neither implements ClickListener
     * this returns null, and a click then only dismisses the dialog.
     */
    private ClickListener getCallBack() {
        if (getTargetFragment() instanceof ClickListener)
            return (ClickListener) getTargetFragment();
        else if (getActivity() instanceof ClickListener)
            return (ClickListener) getActivity();
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Restores the fields after recreation, because a fragment that the system rebuilds starts
        // with its default field values.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString(MESSAGE);
            messageId = savedInstanceState.getInt(MESSAGE_ID);
            titleId = savedInstanceState.getInt(TITLE_ID);
            cancelButtonTextId = savedInstanceState.getInt(CANCEL_ID);
            confirmButtonTextId = savedInstanceState.getInt(CONFIRM_ID);
        }

        YesNoDialogBuilder b = new YesNoDialogBuilder(getActivity());

        if (titleId != 0)
            b.setTitle(titleId);
        else
            b.hideTitle();

        // A resource id wins over a message string when both are set. A null or empty string hides
        // the message area, for example setMessage("") gives a dialog with no message.
        if (messageId != 0)
            b.setMessage(messageId);
        else if (!TextUtils.isEmpty(message))
            b.setMessage(message);
        else b.hideMessage();

        // The listener is looked up once, when the dialog is built, and both click handlers below
        // use that same reference.
        final ClickListener callBack = getCallBack();

        b.setPositiveButton(confirmButtonTextId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null)
                    callBack.onConfirmButtonClick();
                dismiss();
            }
        });

        // The cancel button only appears when setCancelButton was given a non-zero id. The factory
        // methods never set one, so their dialogs show only the confirm button.
        if (cancelButtonTextId != 0) {
            b.setNegativeButton(cancelButtonTextId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null)
                        callBack.onCancelButtonClick();
                    dismiss();
                }
            });
        } else b.hideNegativeButton();

        return b.build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every field is saved, including unset zeros and the empty default message, so
        // onCreateDialog reads back exactly the values in effect now.
        outState.putString(MESSAGE, message);
        outState.putInt(TITLE_ID, titleId);
        outState.putInt(MESSAGE_ID, messageId);
        outState.putInt(CANCEL_ID, cancelButtonTextId);
        outState.putInt(CONFIRM_ID, confirmButtonTextId);
        super.onSaveInstanceState(outState);
    }

    public UniversalDialog setCancelButton(int cancelButtonTextId) {
        this.cancelButtonTextId = cancelButtonTextId;
        return this;
    }

    public UniversalDialog setConfirmButton(int confirmButtonTextId) {
        this.confirmButtonTextId = confirmButtonTextId;
        return this;
    }

    public UniversalDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public UniversalDialog setMessageId(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public UniversalDialog setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public void show(FragmentActivity fm) {
        // The class name serves as the fragment tag, so all instances of this dialog share one
        // tag.
        super.show(fm.getSupportFragmentManager(), this.getClass().getName());
    }

    /**
     * Implemented by the target fragment or the host activity to learn which button closed the
     * dialog.
     */
    public interface ClickListener {
        void onConfirmButtonClick();
        void onCancelButtonClick();
    }
}
