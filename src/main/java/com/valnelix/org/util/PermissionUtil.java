package com.valnelix.org.util;

import android.content.pm.PackageManager;

public class PermissionUtil {

    /**
     * True when every result is PERMISSION_GRANTED. An empty array (a cancelled request) is false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
