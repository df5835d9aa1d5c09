/*
 * Unchecked exception carrying a message resource id; getMessage yields only the id, so 42 gives
 * resourceId=42.
 */
package com.veldadex.euclidea.authorization.utils;

public class UserException extends RuntimeException {

    private int messageId;

    public UserException(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageId() {
        return messageId;
    }

    @Override
    @Deprecated
    public String getMessage() {
        return "resourceId=" + getMessageId();
    }

}
