/*
 * Extends the OkHttp callback with a start notice carrying a call id.
 */
package com.alsaria.networksdk;

import okhttp3.Call;
import okhttp3.Callback;

public interface OkCallbackExtension extends Callback{
    void onStart(long id, Call call);
}
