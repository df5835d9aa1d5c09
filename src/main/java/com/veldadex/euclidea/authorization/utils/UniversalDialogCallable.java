/*
 * Holds a dialog message given as a string key, resource id or literal text; call does nothing and
 * returns null.
 */
package com.veldadex.euclidea.authorization.utils;

import android.content.Context;

import com.veldadex.euclidea.utils.Utils;

import java.util.concurrent.Callable;

public class UniversalDialogCallable implements Callable {

    private String messageKey;
    private int messageResId;
    private String messageText;

    /**
     * Checks the sources in a fixed order, key first, then a non-zero resource id, then the
     * literal text, and falls back to an empty string when none is set.
     */
    protected String resolveMessage(Context context) {
        if (messageKey != null) {
            return Utils.getString(context, messageKey);
        } else if (messageResId != 0) {
            return context.getString(messageResId);
        } else if (messageText != null) {
            return messageText;
        }
        return "";
    }

    public void setMessageResId(int messageResId) {
        this.messageResId = messageResId;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    @Override
    public Object call() {
        // nothing to do
        return null;
    }

}
