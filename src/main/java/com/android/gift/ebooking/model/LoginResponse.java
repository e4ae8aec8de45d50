/*
 * Response wrapper carrying a UserModel in its data field.
 */
package com.android.gift.ebooking.model;

public class LoginResponse extends BaseModel {
    public UserModel data;
}
