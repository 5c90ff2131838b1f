/*
 * Dialog button handler holding a CommandEditor reference; onClick is empty, so pressing the
 * button alters no editor state.
 */
package com.welnotec.miperf.miperf;

import android.content.DialogInterface;

final class CommandEditorIgnoreListener implements DialogInterface.OnClickListener {
    final CommandEditor editor;

    CommandEditorIgnoreListener(CommandEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
