/*
 * Response wrapper whose data carries a result string and a message string.
 */
package com.android.gift.ebooking.model;

public class TicketPassResponse extends BaseModel {

    public PassModel data;

    public static class PassModel {

        public String result;
        public String message;

    }

}
