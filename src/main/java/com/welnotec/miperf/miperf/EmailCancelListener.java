/*
 * Cancel button handler for the email dialog; it keeps a MainActivity reference but its click does
 * nothing.
 */
package com.welnotec.miperf.miperf;

import android.content.DialogInterface;

final class EmailCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    EmailCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
