/*
 * Dialog button handler holding a CommandEditor reference; onClick is empty, so pressing the
 * button alters no editor state.
 */
package com.welnotec.miperf.miperf;

import android.content.DialogInterface;

final class CommandEditorDismissListener implements DialogInterface.OnClickListener {
    final CommandEditor editor;

    CommandEditorDismissListener(CommandEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
