/*
 * Marker interface with no methods; MiPushManager implements it.
 */
package com.android.gift.ebooking.push2;

public interface PushInitializer {

}
