/*
 * Checks three runtime permissions in a fixed order on Android 6.0 and later. It requests only the
 * first missing one, with request code 1, and returns false. Each call asks for at most one
 * permission, so later calls move on to the next missing one. Below Android 6.0, or when all three
 * are granted, it returns true without asking.
 */
package artificial.artifun;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionsPart {
    /**
     * Set on every call so the request helper has the activity to ask through.
     */
    private ArtiFun artiFun;

    public boolean requestPermissionOnMain(ArtiFun con, boolean showSMSFunctions) {
        this.artiFun = con;

        boolean permisionGranted = true;
        boolean reloadActivity = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionList = new ArrayList<String>();
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            permissionList.add(Manifest.permission.READ_CONTACTS);
            permissionList.add(Manifest.permission.CALL_PHONE);

            // The loop stops at the first missing permission. For example, if READ_PHONE_STATE is
            // granted and READ_CONTACTS is not, only READ_CONTACTS is requested on this call.
            for (int i = 0; i < permissionList.size(); i++) {
                int permissionCheck = ContextCompat.checkSelfPermission(con, permissionList.get(i));

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // Both branches end in the same request. The answer arrives at the activity's
                    // onRequestPermissionsResult with request code 1.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(con,
                            permissionList.get(i))) {
                        requestPermissionss(permissionList.get(i), 1);
                    } else {
                        showExplanation(permissionList.get(i), 1);
                    }

                    permisionGranted = false;
                    reloadActivity = true;
                    break;
                }
            }
        }

        if (permisionGranted && reloadActivity) {
            con.finish();
            con.startActivity(con.getIntent());
        }
        // False means a permission request was just started and the caller should not use the
        // guarded features yet.
        return permisionGranted;
    }

    private void showExplanation(final String permission, final int permissionRequestCode) {
        requestPermissionss(permission, permissionRequestCode);
    }

    /**
     * Requests a single permission per call, through the activity stored by
     * requestPermissionOnMain.
     */
    private void requestPermissionss(final String permission, final int permissionRequestCode) {
        ActivityCompat.requestPermissions(artiFun, new String[]{permission}, permissionRequestCode);
    }
}
