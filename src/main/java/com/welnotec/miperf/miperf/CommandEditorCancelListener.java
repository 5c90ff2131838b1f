/*
 * Dialog button handler bound to a CommandEditor whose click does nothing, so the editor's history
 * and selection stay untouched.
 */
package com.welnotec.miperf.miperf;

import android.content.DialogInterface;

final class CommandEditorCancelListener implements DialogInterface.OnClickListener {
    final CommandEditor editor;

    CommandEditorCancelListener(CommandEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
