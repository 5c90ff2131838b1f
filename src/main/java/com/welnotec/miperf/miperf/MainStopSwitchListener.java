/*
 * Switch handler that, on any change of the checked state, stops the activity's running test task
 * and clears the reference, as MainActivity.stopTest does.
 */
package com.welnotec.miperf.miperf;

import android.widget.CompoundButton;

final class MainStopSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    MainStopSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.runningTask != null) {
            activity.runningTask.stopProcess();
            activity.runningTask = null;
        }
    }
}
