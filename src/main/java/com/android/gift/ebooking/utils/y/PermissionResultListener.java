package com.android.gift.ebooking.utils.y;

/**
 * This receives the raw permission request result.
 */
public abstract class PermissionResultListener {
    /**
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 授权结果码
     */
    protected abstract void onResult(int requestCode, String permissions[], int[] grantResults);
}
