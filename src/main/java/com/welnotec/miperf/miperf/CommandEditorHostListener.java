/*
 * Applies a host typed into a dialog to the selected history line: the trimmed text goes onto the
 * editor, normalizeCommand rebuilds that line with a set or remove code, and a non-null result is
 * inserted.
 */
package com.welnotec.miperf.miperf;

import android.content.DialogInterface;
import android.widget.EditText;

final class CommandEditorHostListener implements DialogInterface.OnClickListener {
    final CommandEditor editor;
    final EditText text;

    CommandEditorHostListener(CommandEditor editor, EditText text) {
        this.editor = editor;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String value = text.getText().toString().trim();
        // Empty input removes the host option rather than setting an empty host.
        int operation = CommandFlags.HOST_SET;
        if (value.length() == 0)
            operation = CommandFlags.HOST_REMOVED;
        editor.host = value;
        String command = editor.normalizeCommand(editor.history.get(editor.selectedIndex),
                operation);
        // A null from normalizeCommand means nothing is inserted.
        if (command != null) {
            editor.insertCommand(command);
        }
    }
}
