/*
 * Response wrapper whose data carries a single session id string, lvsessionId.
 */
package com.android.gift.ebooking.model;

public class SessionIdResponse extends BaseModel {

    public Session data;

    public static class Session {

        public String lvsessionId;

    }

}
