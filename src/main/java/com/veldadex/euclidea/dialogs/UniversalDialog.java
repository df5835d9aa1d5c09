/*
 * Shows a configurable message dialog with an optional title, a message given as a resource id or
 * a string, a confirm button and an optional cancel button. Callers chain the setters or use the
 * static factories, then call show. onCreateDialog feeds the fields into YesNoDialogBuilder, and
 * onSaveInstanceState writes them to the bundle so a recreated dialog rebuilds the same content.
 * Clicks go to a ClickListener resolved once per creation: the one set explicitly, else the target
 * fragment, else the activity, else none.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;

/**
 * Упрощенный диалог по принципу "Сообщение и две кнопки".
 * Умеет:
 *
 * 1) Заголовок
 *
 * 2) Текст
 * <p/>
 * 3) Текст для кнопки подтверждения
 * <p/>
 * 4) Текст для кнопки отмены
 * <p/>
 * По нажатии на кнопки необходим интерфейс ClickListener
 * и фрагмент либо активити должна его имплементировать.
 */
public class UniversalDialog extends DialogFragment {

    private static final String MESSAGE = "message";
    private static final String MESSAGE_ID = "messageId";
    private static final String TITLE_ID = "titleId";
    private static final String CANCEL_ID = "cancelButtonTextId";
    private static final String CONFIRM_ID = "confirmButtonTextId";

    private static final String TAG = "UniversalDialog";

    /**
     * For each resource-id field, zero means not set, and onCreateDialog hides or skips the
     * matching part.
     */
    private int titleId = 0;
    private int messageId = 0;
    /**
     * Used only while messageId is zero.
     */
    private String message = "";
    private int cancelButtonTextId = 0;
    private int confirmButtonTextId = 0;
    /**
     * Not written to the bundle, so after recreation getCallBack falls back to the target fragment
     * or the activity.
     */
    private ClickListener callback;

    /**
     * Titled error dialog with a literal message and only an OK button, since no cancel id is set.
     */
    public static UniversalDialog getAuthOkDialogWithErrorMessage(String message) {
        return new UniversalDialog()
                .setTitleId(R.string.authErrorTitle)
                .setMessage(message)
                .setConfirmButton(R.string.ok);
    }

    public static UniversalDialog getAuthOkDialogWithErrorMessage(int messageId) {
        return new UniversalDialog()
                .setTitleId(R.string.authErrorTitle)
                .setMessageId(messageId)
                .setConfirmButton(R.string.ok);
    }

    /**
     * Same as the string version above, but untitled because titleId stays zero.
     */
    public static UniversalDialog getAuthOkDialogWithoutTitle(String message) {
        return new UniversalDialog()
                .setMessage(message)
                .setConfirmButton(R.string.ok);
    }

    public static UniversalDialog getNoConnectionDialog() {
        return getAuthOkDialogWithErrorMessage(R.string.internet_connection_is_not_available);
    }

    /**
     * Prefers the explicit listener, then the target fragment, then the activity. It returns null
     * when none of them implements ClickListener, and the buttons then just dismiss.
     */
    private ClickListener getCallBack() {
        if (callback != null) {
            return callback;
        } else {
            if (getTargetFragment() instanceof ClickListener) {
                return (ClickListener) getTargetFragment();
            } else if (getActivity() instanceof ClickListener) {
                return (ClickListener) getActivity();
            } else {
                return null;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Bundle values replace whatever the setters stored, so the restored content matches what
        // was saved before recreation.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString(MESSAGE);
            messageId = savedInstanceState.getInt(MESSAGE_ID);
            titleId = savedInstanceState.getInt(TITLE_ID);
            cancelButtonTextId = savedInstanceState.getInt(CANCEL_ID);
            confirmButtonTextId = savedInstanceState.getInt(CONFIRM_ID);
        }

        YesNoDialogBuilder dialogBuilder = new YesNoDialogBuilder(getActivity());

        if (titleId != 0) {
            dialogBuilder.setTitle(titleId);
        } else {
            dialogBuilder.hideTitle();
        }

        // A message resource id wins over a string. For example, with messageId set and message
        // "Hi", the resource text is shown. With no id and a null or empty string, the message is
        // hidden.
        if (messageId != 0) {
            dialogBuilder.setMessage(messageId);
        } else {
            if (!TextUtils.isEmpty(message)) {
                dialogBuilder.setMessage(message);
            } else {
                dialogBuilder.hideMessage();
            }
        }

        // Resolved once here and captured by both listeners, so a listener set after creation is
        // not used by these buttons.
        final ClickListener callback = getCallBack();

        // The confirm button is always added, even when confirmButtonTextId is zero.
        dialogBuilder.setPositiveButton(confirmButtonTextId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirmButtonClick();
                }
                // Dismisses after the callback, whether or not a callback exists.
                UniversalDialog.this.dismiss();
            }
        });

        if (cancelButtonTextId != 0) {
            dialogBuilder.setNegativeButton(cancelButtonTextId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCancelButtonClick();
                    }
                    UniversalDialog.this.dismiss();
                }
            });
        } else {
            dialogBuilder.hideNegativeButton();
        }

        return dialogBuilder.build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read in onCreateDialog.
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

    public UniversalDialog setClickListener(ClickListener callback) {
        this.callback = callback;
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

    /**
     * Tags the fragment with the class name. An IllegalStateException from show is logged and not
     * rethrown, so the dialog simply isn't shown.
     */
    public void show(FragmentActivity activity) {
        try {
            super.show(activity.getSupportFragmentManager(), this.getClass().getName());
        } catch (IllegalStateException e) {
            Log.e(TAG, "FragmentManager bug: ", e);
        }
    }

    /**
     * Implemented by the target fragment or activity, or passed in through setClickListener.
     */
    public interface ClickListener {
        void onCancelButtonClick();

        void onConfirmButtonClick();
    }
}
