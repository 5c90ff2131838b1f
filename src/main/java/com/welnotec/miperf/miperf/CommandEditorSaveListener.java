/*
 * Dialog button handler that applies edited text to the CommandEditor: the trimmed text either
 * overwrites the selected history entry or becomes the advanced parameters, and the resulting
 * command goes to insertCommand.
 */
package com.welnotec.miperf.miperf;

import android.content.DialogInterface;
import android.widget.EditText;

final class CommandEditorSaveListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction: true replaces the selected command outright, false treats the text as
     * advanced parameters.
     */
    final boolean replaceCommand;
    final CommandEditor editor;
    final EditText text;

    CommandEditorSaveListener(CommandEditor editor, EditText text, boolean replaceCommand) {
        this.editor = editor;
        this.text = text;
        this.replaceCommand = replaceCommand;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String value = text.getText().toString().trim();
        if (replaceCommand) {
            // Replace mode overwrites the selected entry first; normalizeCommand then runs on it
            // with NONE, and its return value is not used.
            editor.history.set(editor.selectedIndex, value);
            editor.normalizeCommand(editor.history.get(editor.selectedIndex),
                    CommandFlags.NONE);
            editor.insertCommand(editor.history.get(editor.selectedIndex));
        } else {
            // Otherwise the text is merged in as advanced parameters; insertCommand ignores a null
            // result.
            editor.advancedParams = value;
            String command = editor.normalizeCommand(editor.history.get(editor.selectedIndex),
                    CommandFlags.ADVANCED_SET);
            editor.insertCommand(command);
        }
    }
}
