/*
 * Applies a rate typed into a dialog to the selected history line: the trimmed text goes onto the
 * editor, normalizeCommand rebuilds that line with a set or remove code, and a non-null result is
 * inserted.
 */
package com.welnotec.miperf.miperf;

import android.content.DialogInterface;
import android.widget.EditText;

final class CommandEditorRateListener implements DialogInterface.OnClickListener {
    final CommandEditor editor;
    final EditText text;

    CommandEditorRateListener(CommandEditor editor, EditText text) {
        this.editor = editor;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String value = text.getText().toString().trim();
        // Empty input removes the bandwidth option rather than setting it to an empty value.
        int operation = CommandFlags.RATE_SET;
        if (value.length() == 0)
            operation = CommandFlags.RATE_REMOVED;
        editor.bandwidth = value;
        String command = editor.normalizeCommand(editor.history.get(editor.selectedIndex),
                operation);
        // A null from normalizeCommand means nothing is inserted.
        if (command != null) {
            editor.insertCommand(command);
        }
    }
}
