/*
 * Broadcast receiver that keeps MainActivity's network line current: a CONNECTED state refreshes
 * it through showWifiInfo, and any other state blanks it.
 */
package com.welnotec.miperf.miperf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public final class NetworkStateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    public NetworkStateReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // Broadcasts without network info are ignored, leaving the text as it was.
        if (networkInfo != null) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                activity.showWifiInfo();
            } else {
                activity.networkView.setText("");
            }
        }
    }
}
