/*
 * Result holder whose message and data strings start empty rather than null.
 */
package com.android.gift.ebooking.model;

public class FeedbackModel {
    public boolean success;
    public String message = "";
    public String data = "";
    public int code;
}
