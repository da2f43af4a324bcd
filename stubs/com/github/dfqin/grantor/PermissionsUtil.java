// Stand-in for grantor's PermissionsUtil: asks for runtime permissions and tells the listener.
// Permissions the app already holds are granted at once. Otherwise a headless fragment added to
// the calling activity asks the system, and its result goes to the listener: granted when every
// permission was granted, else denied with the ones refused.
package com.github.dfqin.grantor;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    private static final String FRAGMENT_TAG = "grantor.PermissionsUtil";
    private static final int REQUEST_CODE = 64;

    public static void requestPermission(Activity activity, PermissionListener listener, String... permissions) {
        if (missing(activity, permissions).length == 0) {
            listener.permissionGranted(permissions);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        fragment.permissions = permissions;
        activity.getFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    private static String[] missing(Activity activity, String[] permissions) {
        List<String> list = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Asks once when created and removes itself when the answer comes.
     */
    public static class RequestFragment extends Fragment {
        private PermissionListener listener;
        private String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (savedInstanceState == null && permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] requested,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            List<String> denied = new ArrayList<String>();
            for (int i = 0; i < requested.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(requested[i]);
                }
            }
            // An empty answer means the request was cancelled: all of them count as refused.
            if (requested.length == 0) {
                for (String permission : permissions) {
                    denied.add(permission);
                }
            }
            PermissionListener l = listener;
            listener = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                l.permissionGranted(permissions);
            } else {
                l.permissionDenied(denied.toArray(new String[denied.size()]));
            }
        }
    }
}
