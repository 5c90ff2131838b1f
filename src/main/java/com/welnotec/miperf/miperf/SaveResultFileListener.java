/*
 * OK handler for the save dialog: it writes the result view's text to the typed file name inside
 * the chosen folder, reports success or failure with a toast, then opens the file's permissions.
 */
package com.welnotec.miperf.miperf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class SaveResultFileListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final File file;
    final EditText text;

    SaveResultFileListener(MainActivity activity, File file, EditText text) {
        this.activity = activity;
        this.file = file;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The file field is the folder; the trimmed name is resolved inside it.
        File MiPerfFile = new File(file.getAbsolutePath(), text.getText().toString().trim());
        OutputStream fstream = null;
        try {
            fstream = new BufferedOutputStream(new FileOutputStream(MiPerfFile));
            // getBytes encodes with the platform default charset.
            fstream.write(activity.resultView.getText().toString().getBytes());
            fstream.close();
            Toast.makeText(activity, R.string.txtSaved, Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            // Thrown when the file cannot be opened, for example a missing folder or an empty name
            // that resolves to the folder itself; fstream stays null then.
            Toast.makeText(activity, activity.getString(R.string.txtFailOpen) + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // A failed write skipped close() above, so the file is closed here.
            try { fstream.close(); } catch (IOException closeError) { }
            Toast.makeText(activity, "Failed to write to target file:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs after success and after either failure, making the file readable and writable by
        // all users rather than only the owner.
        MiPerfFile.setReadable(true, false);
        MiPerfFile.setWritable(true, false);
    }
}
