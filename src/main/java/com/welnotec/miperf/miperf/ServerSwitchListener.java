/*
 * Keeps the selected history line in step with the client/server switch: each user toggle rebuilds
 * that line through normalizeCommand with a server code and inserts the result, and toggles made
 * while the editor sets its own switches are skipped.
 */
package com.welnotec.miperf.miperf;

import android.widget.CompoundButton;

final class ServerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final CommandEditor editor;

    ServerSwitchListener(CommandEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores changes made while the editor syncs its switches, so loading a command does not
        // rewrite it.
        if (editor.syncingSwitches) {
            return;
        }
        // Checked means client: checking takes -s out of the selected entry, unchecking puts it in.
        int type = isChecked ? CommandFlags.SERVER_OFF : CommandFlags.SERVER_ON;
        String command = editor.normalizeCommand(editor.history.get(editor.selectedIndex),
                type);
        if (command != null) {
            editor.insertCommand(command);
        }
    }
}
