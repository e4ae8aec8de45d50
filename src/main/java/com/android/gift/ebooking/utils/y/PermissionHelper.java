/*
 * Requests the phone-state permission for an activity and reports the outcome through
 * PermissionCallback. A caller builds the helper with create, calls checkAndRequest, and must
 * forward the activity's onRequestPermissionsResult to it. onGranted fires at once when the
 * permission is already held; otherwise the outcome arrives after the system dialog. Granted names
 * build up in grantedPermissions across results and are never cleared.
 */
package com.android.gift.ebooking.utils.y;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.android.gift.ebooking.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * 权限设置帮助工具类<br/>
 *
 */
public final class PermissionHelper {

    /**
     * 读取手机状态
     */
    private static final String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    private Activity activity;
    private PermissionCallback callback;
    private HashSet<String> grantedPermissions;

    public static PermissionHelper create(Activity activity, PermissionCallback callback) {
        return new PermissionHelper(activity, callback);
    }

    private PermissionHelper(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.grantedPermissions = new LinkedHashSet<String>();
    }

    /**
     * 是否已获得全部权限
     */
    private boolean hasPermissions(String... permissions) {
        // Runtime permissions start at Android M; earlier versions grant manifest permissions at
        // install, so the check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.log("BootPermissionHelper", "hasPermissions: API version < M, returning true by default");
            return true;
        }

        if (activity == null) {
            return false;
        }

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 进行权限设置的检查并重新申请权限
     **/
    public boolean checkAndRequest(int requestCode) {
        boolean hasPermission = hasPermissions(permissions);
        if (!hasPermission) {
            requestPermissions(requestCode, permissions);
        } else {
            // Fires synchronously before returning true. When it returns false, a callback comes
            // later, and only if the result is forwarded.
            callback.onGranted();
        }
        return hasPermission;
    }

    /**
     * 重新申请权限
     *
     * @param requestCode 请求码
     * @param permissions 权限数组
     */
    private void requestPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 权限返回监听
     *
     * @param permissions  权限
     * @param grantResults 授权结果码
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults runs parallel to permissions. requestCode is not checked, so any forwarded
        // result is evaluated.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            //如果权限通过加入到已经通过的权限数组中
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permission);
            }
        }
        ArrayList<String> deniedPermissions = new ArrayList<String>();
        // Compares against the static list, not the parameter of the same name. An empty or
        // partial result array therefore ends in onDenied, unless an earlier result already
        // granted the permission.
        for (String permission : PermissionHelper.permissions) {
            if (!grantedPermissions.contains(permission)) {
                deniedPermissions.add(permission);
            }
        }

        if (deniedPermissions.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }

    }

    /**
     * Each forwarded result calls exactly one of these methods; checkAndRequest calls onGranted
     * only when the permission is already held.
     */
    public interface PermissionCallback {

        void onGranted();

        void onDenied();
    }
}
