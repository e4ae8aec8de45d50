/*
 * Common status envelope whose fields are private and have no setters, so only reflective
 * deserialization fills them.
 */
package com.android.gift.ebooking.model;

/**
 * Envelope of every API answer: code 1 is success, negative codes are handled by HttpCallback.
 * Subclasses declare their own data field.
 */
public class BaseModel {
    private int code;
    private String message;
    private boolean success;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * success is held separately and is not derived from code.
     */
    public boolean isSuccess() {
        return success;
    }
}
