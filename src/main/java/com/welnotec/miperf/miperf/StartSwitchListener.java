/*
 * Start switch handler: turning it on reads the command box, strips an optional iperf or iperf3
 * prefix and any // comment, aligns the version switch, and runs the matching binary from the
 * app's files directory in a new ShellCommandTask; turning it off stops the test.
 */
package com.welnotec.miperf.miperf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

final class StartSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    StartSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            //hide the keyboard
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard so it does not cover the results once the test starts.
            imm.hideSoftInputFromWindow(buttonView.getWindowToken(), 0);
            String command = activity.commandInput.getText().toString().trim();
            String baseCommand;
            // Found on the full trimmed command, so it serves as the end index for the substrings
            // below.
            int commentIndex = command.indexOf("//");
            // iperf3 must be tested first, since every iperf3 command also starts with iperf; the
            // match ignores case.
            if (command.toLowerCase().startsWith("iperf3")) {
                // The box keeps the rest, comment included, so the prefix is not shown twice.
                activity.commandInput.setText(command.substring(6));
                // For "iperf3 -c h // x" the comment starts at 12, so baseCommand is " -c h " with
                // its spaces kept.
                baseCommand = command.substring(6, commentIndex < 0 ? command.length() : commentIndex);
                // Switch to iperf3 mode just in case the user didn't do that from the UI
                if (!activity.iperfSwitch.isChecked()) {
                    // Changing this switch fires MainStopSwitchListener, which stops any task
                    // still running.
                    activity.iperfSwitch.setChecked(true);
                }
            } else if (command.toLowerCase().startsWith("iperf")) {
                activity.commandInput.setText(command.substring(5));
                baseCommand = command.substring(5, commentIndex < 0 ? command.length() : commentIndex);
                if (activity.iperfSwitch.isChecked()) {
                    activity.iperfSwitch.setChecked(false);
                }
            } else {
                // Without a prefix the version switch decides which binary runs.
                baseCommand = command.substring(0, commentIndex < 0 ? command.length() : commentIndex);
            }

            activity.runningTask = new ShellCommandTask();
            if (activity.iperfSwitch.isChecked()) {
                // Start iperf3, the binary name is stored in the local file name
                command = String.format("%s/iperf3 %s", activity.getFilesDir().getPath(), baseCommand);
                activity.runningTask.execute(command);
            } else {
                command = String.format("%s/iperf %s", activity.getFilesDir().getPath(), baseCommand);
                activity.runningTask.execute(command);
            }
        } else {
            // Off stops the running task and clears the reference.
            activity.stopTest();
        }
    }
}
