/*
 * Reacts to connectivity broadcasts by starting one RequestTask upload of unsynced event replies
 * when the status reads Wifi or Mobile data, with the shared AppConstant.isWallNotificationCalled
 * flag keeping later broadcasts from starting another task until it is cleared.
 */
package com.valnelix.org.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.UserDataPreferences;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        String status = NetworkUtil.getConnectivityStatusString(context);

        // Nothing runs until a cell number is stored, because the upload body is keyed by it; any
        // other status string also does nothing.
        if(!UserDataPreferences.getCellNo(context).equals("")){
            if (status.equals("Wifi")) {
                if (!AppConstant.isWallNotificationCalled) {
                    new RequestTask(context).execute();
                    AppConstant.isWallNotificationCalled = true;
                }
            } else if (status.equals("Mobile data")) {
                if (!AppConstant.isWallNotificationCalled) {
                    new RequestTask(context).execute();
                    AppConstant.isWallNotificationCalled = true;
                }

            }
        }

    }
}
