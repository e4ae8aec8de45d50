// Stand-in for the EasyPermissions library (pub.devrel.easypermissions), which no registry here
// serves: only the members the app calls, written from its callers.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * A dialog that tells the user a permission was denied for good and offers to open the app's
 * settings screen, where it can be granted.
 */
public class AppSettingsDialog {

    private final Context context;

    private AppSettingsDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("需要权限")
                .setMessage("此功能需要的权限已被拒绝，请在应用设置中开启。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This stub starts settings with startActivity, so no result reaches
                        // onActivityResult; the library starts it for a result under its default
                        // settings request code.
                        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Context context;

        public Builder(Activity activity) {
            context = activity;
        }

        public Builder(Fragment fragment) {
            context = fragment.getActivity();
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(context);
        }
    }
}
