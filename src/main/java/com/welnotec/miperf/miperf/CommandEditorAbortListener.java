/*
 * Dialog button handler that holds a CommandEditor reference; its onClick body is empty, so a
 * click changes no editor state.
 */
package com.welnotec.miperf.miperf;

import android.content.DialogInterface;

final class CommandEditorAbortListener implements DialogInterface.OnClickListener {
    final CommandEditor editor;

    CommandEditorAbortListener(CommandEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
