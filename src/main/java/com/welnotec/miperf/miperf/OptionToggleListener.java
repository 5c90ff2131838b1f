package com.welnotec.miperf.miperf;

import android.widget.CompoundButton;

final class OptionToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CommandEditor editor;

    OptionToggleListener(CommandEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores changes made while the editor syncs its switches, so loading a command does not
        // rewrite it.
        if (editor.syncingSwitches) {
            return;
        }
        // The switch state maps directly to turning the option on or off in the selected entry.
        int type = isChecked ? CommandFlags.OPTION_ON : CommandFlags.OPTION_OFF;
        String command = editor.normalizeCommand(editor.history.get(editor.selectedIndex),
                type);
        if (command != null) {
            editor.insertCommand(command);
        }
    }
}
