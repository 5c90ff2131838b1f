/*
 * Switch handler that swaps the selected command's executable prefix between iperf and iperf3 and
 * hands the rewritten command to insertCommand.
 */
package com.welnotec.miperf.miperf;

import android.widget.CompoundButton;

final class IperfVersionSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final CommandEditor editor;

    IperfVersionSwitchListener(CommandEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skipped while the editor sets its switches itself, so those updates do not rewrite the
        // command.
        if (editor.syncingSwitches) {
            return;
        }
        String command;
        if (isChecked) {
            // The entry is assumed to start with iperf: "iperf -s" minus 5 chars gives " -s",
            // yielding "iperf3 -s".
            command = "iperf3" + editor.history.get(editor.selectedIndex).substring(5);
        } else {
            command = "iperf" + editor.history.get(editor.selectedIndex).substring(6);
        }
        editor.insertCommand(command);
    }
}
