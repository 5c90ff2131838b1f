/*
 * Send button handler for the share dialog: it stores the typed address under DefaultEmailAddress,
 * then asks the system for a mail app with that address, a time-stamped subject and the current
 * result text as body.
 */
package com.welnotec.miperf.miperf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

final class EmailSendListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final EditText text;

    EmailSendListener(MainActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String address = text.getText().toString();
        // Only staged in the shared editor here; it is written out when MainActivity commits the
        // editor, as in onPause.
        activity.preferencesEditor.putString("DefaultEmailAddress", address);
        // Name the results after the current time
        String fileName = (new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss")).format(new Date(System.currentTimeMillis()));
        // The stamp starts with an underscore, so the subject has the form
        // MiPERF_yyyy_MM_dd_HH_mm_ss.txt.
        fileName = String.format("MiPERF%s.txt", fileName);
        //Composing the Intent
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // SENDTO with a bare mailto: URI restricts handlers to email apps; the recipient comes
        // from EXTRA_EMAIL.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        intent.putExtra(Intent.EXTRA_TEXT, activity.resultView.getText().toString());
        // With no matching app the click does nothing, rather than letting startActivity throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
