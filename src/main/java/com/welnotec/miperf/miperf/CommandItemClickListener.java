/*
 * List click handler that marks the tapped row as selected, stores its position as the editor's
 * selected index, and normalizes that history entry with no flags.
 */
package com.welnotec.miperf.miperf;

import android.view.View;
import android.widget.AdapterView;

final class CommandItemClickListener implements AdapterView.OnItemClickListener {
    final CommandEditor editor;

    CommandItemClickListener(CommandEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        // The position is used directly as the index into history.
        editor.selectedIndex = position;
        editor.normalizeCommand(editor.history.get(editor.selectedIndex), CommandFlags.NONE);
    }
}
