/*
 * Switch handler that has the editor add or remove the UDP option on the selected command and
 * inserts the result.
 */
package com.welnotec.miperf.miperf;

import android.widget.CompoundButton;
import android.widget.Toast;

final class UdpSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final CommandEditor editor;

    UdpSwitchListener(CommandEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skipped while the editor sets its switches itself, so those updates don't rewrite the
        // command.
        if (editor.syncingSwitches) {
            return;
        }
        int type = CommandFlags.UDP_OFF;
        if (isChecked) {
            type = CommandFlags.UDP_ON;
            // The hint shows when the server switch is off and the iperf3 switch is on; UDP_ON is
            // still applied afterwards.
            if (!editor.serverSwitch.isChecked() && editor.iperf3Switch.isChecked()) {
                Toast.makeText(editor, "Hint: iperf3 server doesn't need the '-u' option for UDP", Toast.LENGTH_LONG).show();
            }
        }
        String command = editor.normalizeCommand(editor.history.get(editor.selectedIndex),
                type);
        // A null result from normalizeCommand leaves the command unchanged.
        if (command != null) {
            editor.insertCommand(command);
        }
    }
}
