/*
 * Holds the details of an error to show in a dialog: a resource key, a string resource id, a
 * literal message and a status code, all filled through setters. call() does nothing and returns
 * null.
 */
package com.veldadex.euclidea.utils;

import android.content.Context;
import android.text.TextUtils;

import com.veldadex.euclidea.R;

import java.util.concurrent.Callable;

public class UniversalDialogCallable implements Callable<Object> {

    private String key;
    private int messageId;
    private String message;
    private int statusCode;

    @Override
    public Object call() throws Exception {
        return null;
    }

    public String getKey() {
        return key;
    }

    /**
     * Picks the text in this order: the string resource named by key if it exists and is not
     * empty, then messageId if nonzero, then the literal message if not empty, then the generic
     * unknown-connection error. Example: a key with no matching resource, messageId 0 and a set
     * message returns that message.
     */
    public String getMessage(Context context) {

        if (key != null) {

            // This local shadows the field; the later emptiness check reads the field set by
            // setMessage.
            String message = Utils.getStringOrNull(context, key);
            if (!TextUtils.isEmpty(message)) {

                return message;
            }
        }

        if (messageId != 0) {

            return context.getString(messageId);
        }

        if (!TextUtils.isEmpty(message)) {

            return message;
        }

        return context.getString(R.string.authUnknownConnectionError);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
