/*
 * Runs one runtime permission request at a time. A PermissionRequest is built through a fluent
 * chain. request() either answers at once or hands the request to the system and records it in the
 * helper's pending field. The host then passes the system's answer to onRequestPermissionsResult,
 * which matches the request code and calls the granted or the denied listener. Because there is
 * one pending slot, a second request started before the first is answered replaces it, and the
 * first one's answer is then ignored.
 */
package com.android.gift.ebooking.utils.y;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Asks for one permission at a time: with(host).permission(name).onGranted(..).onDenied(..)
 * .request(code, rationale). The host forwards its onRequestPermissionsResult here.
 */
public class PermissionHelper2 {
    /**
     * Set by request() just before the system is asked, and cleared when a matching result
     * arrives.
     */
    private PermissionRequest pending;

    public PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity, null);
    }

    public PermissionRequest with(Fragment fragment) {
        // The fragment must be attached, since its activity is used for the permission checks and
        // the rationale toast.
        return new PermissionRequest(fragment.getActivity(), fragment);
    }

    /**
     * Only the result of the last request made through this helper, with its request code, is
     * handled.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = pending;
        // A result with another code leaves the pending request in place for its own result.
        if (request == null || request.requestCode != requestCode) {
            return;
        }
        // Cleared before the listener runs, so a listener that starts a new request can set
        // pending again.
        pending = null;
        // An empty grantResults, as when the request is interrupted, counts as denied; only the
        // first permission's result is read.
        request.finish(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Inner, not static, so request() can store itself in the enclosing helper's pending field.
     */
    public class PermissionRequest {
        private final Activity activity;
        private final Fragment fragment;
        private String permission;
        private PermissionGrantListener grantedListener;
        private PermissionGrantListener deniedListener;
        private int requestCode;

        private PermissionRequest(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public PermissionRequest permission(String permission) {
            this.permission = permission;
            return this;
        }

        public PermissionRequest onGranted(PermissionGrantListener listener) {
            this.grantedListener = listener;
            return this;
        }

        public PermissionRequest onDenied(PermissionGrantListener listener) {
            this.deniedListener = listener;
            return this;
        }

        /**
         * A permission that is already held calls onGranted at once. Otherwise the system asks,
         * after the rationale is shown when the user refused before.
         */
        public void request(int requestCode, String rationale) {
            // An answer already known skips pending and the system entirely, so the host's result
            // callback never sees this request.
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                finish(true);
                return;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
            }
            // Both fields are stored before the system call, because the answer arrives later
            // through onRequestPermissionsResult.
            this.requestCode = requestCode;
            pending = this;
            // A fragment request delivers its result to the fragment's onRequestPermissionsResult
            // and an activity request to the activity's, so it is that host that must forward the
            // result.
            if (fragment != null) {
                fragment.requestPermissions(new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        }

        /**
         * Every caller sets both listeners.
         */
        private void finish(boolean granted) {
            (granted ? grantedListener : deniedListener).onAction();
        }
    }
}
