/*
 * Unchecked exception that carries a string resource id instead of text; getMessage reports only
 * the id, for example "resourceId=7".
 */
package com.veldadex.euclidea.utils;

public class UserException extends RuntimeException {

    private int messageId;

    public UserException(int messageId) {
        this.messageId = messageId;
    }

    @Deprecated
    @Override
    public String getMessage() {

        return "resourceId=" + this.getMessageId();
    }

    public int getMessageId() {
        return messageId;
    }
}
