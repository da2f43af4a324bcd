// Stand-in for grantor's PermissionListener: hears whether the permissions PermissionsUtil asked
// for were granted.
package com.github.dfqin.grantor;

import android.support.annotation.NonNull;

public interface PermissionListener {
    void permissionGranted(@NonNull String[] permissions);

    void permissionDenied(@NonNull String[] permissions);
}
