/*
 * Response wrapper whose only added field is an UpdateModel payload in data.
 */
package com.android.gift.ebooking.model;

public class UpdateResponse extends BaseModel {

    public UpdateModel data;

}
