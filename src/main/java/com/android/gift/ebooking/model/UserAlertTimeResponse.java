/*
 * Response wrapper whose only added field is a UserAlertTimeModel payload in data.
 */
package com.android.gift.ebooking.model;

public class UserAlertTimeResponse extends BaseModel {

    public UserAlertTimeModel data;

}
