/*
 * Close button handler for the help dialog; it keeps a MainActivity reference but its click does
 * nothing.
 */
package com.welnotec.miperf.miperf;

import android.content.DialogInterface;

final class HelpCloseListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    HelpCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
