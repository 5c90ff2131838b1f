package com.welnotec.miperf.miperf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Main screen holding the command line (without the binary name), the iperf/iperf3 switch, the
 * start switch and the result text. The listener classes read and write these package-private
 * fields directly.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise replies from CommandEditor.
     */
    final static int MIPERF_WIZARD_CALLBACK = 1001;
    WifiManager wifiManager;
    Switch iperfSwitch;
    Switch startSwitch;
    /**
     * Non-null only while a test started from the start switch may still be running. It is cleared
     * by stopTest and by MainStopSwitchListener.
     */
    ShellCommandTask runningTask;
    TextView networkView, resultView;
    EditText commandInput;
    ScrollView resultScroll;

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    NetworkStateReceiver networkReceiver;

    /**
     * Strip the first and last character of a list string and split the rest at ", "
     */
    public static String[] splitArgs(String word) {
        // Example: "[-s, -i, 1]" gives {"-s", "-i", "1"}. Input shorter than two characters
        // throws, because the end index falls below the start.
        return word.substring(1, word.length() - 1).split(", ");
    }

    /**
     * Copy the iperf executable from the App package to the internal filesystem
     */
    private boolean extractBinary(String filename) {
        // StartSwitchListener builds the same files-dir path when it runs a test, so both must
        // keep the same name and directory.
        String executableName = getFilesDir().getPath() + "/" + filename;
        File existingFile = new File(executableName);

        /* Check if the executables exist, and if they can be executed. */
        if (!existingFile.exists() || !existingFile.canExecute()) {
          /* Copy the files from the resource file to the local file system */
            InputStream rawExecutable;
            // Any name other than "iperf" gets the iperf3 resource.
            if (filename.equals("iperf")) {
                rawExecutable = getResources().openRawResource(R.raw.iperf);
            } else {
                rawExecutable = getResources().openRawResource(R.raw.iperf3);
            }
            byte[] rawExecutableData;
            FileOutputStream executableStream;
            try {
                rawExecutableData = new byte[rawExecutable.available()];
                rawExecutable.read(rawExecutableData);
                rawExecutable.close();
                // MODE_PRIVATE replaces any existing file of this name rather than appending to
                // it.
                executableStream = openFileOutput(filename, MODE_PRIVATE);
                executableStream.write(rawExecutableData);
                executableStream.close();
                /* Make the file executable */
                getFileStreamPath(filename).setExecutable(true);
            } catch (Exception e) {
                // Any failure in copying or marking the file executable returns false, and
                // onCreate then shows an error in the result view.
                return false;
            }
        }

        // Also returned without copying when the file already exists and is executable.
        return true;
    }

    /**
     * Stop a running test
     */
    final void stopTest() {
        // If a command is running
        if (runningTask != null) {
            // Stop it
            runningTask.stopProcess();
            runningTask = null;
        }
    }

    /**
     * Retrieve the SSID and IP address of the current WiFi connection and display it in the main activity
     */
    final void showWifiInfo() {
        // Fetched on every call so the field is set before use, including calls from
        // NetworkStateReceiver.
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        String infoMessage = "";
        if (wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            // The first octet is in the lowest byte. For example, 0x0201A8C0 formats as
            // 192.168.1.2.
            int ipAddress = info.getIpAddress();
            // Format the IP address, lowest byte first, as dotted decimal
            String ipString = String.format(
                    "%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
            // The view changes only while WiFi is enabled; otherwise it keeps its previous text.
            infoMessage = String.format("Info: %s, %s, %s",
                    ipString,
                    info.getSSID(),
                    info.getBSSID());
            networkView.setText(infoMessage);
        }
    }

    /**
     * Start a new activity to edit the current command line
     */
    public void bnWizardClicked(View view) {
        Intent intent = new Intent(this, CommandEditor.class);
        // The binary name is prepended so the editor gets a full command line. An empty input is
        // passed as an empty string with no name.
        String currentCommand = commandInput.getText().toString().trim();
        if (currentCommand.length() > 0) {
            String executableName;
            if (iperfSwitch.isChecked()) {
                executableName = "iperf3";
            } else {
                executableName = "iperf";
            }
            currentCommand = String.format("%s %s", executableName, currentCommand);
        }
        intent.putExtra("MiPERFCurrentCommand", currentCommand);
        startActivityForResult(intent, MIPERF_WIZARD_CALLBACK);
    }

    /**
     * Called when the command editor is done editing a command.
     *
     * @param requestCode Should be MIPERF_WIZARD_CALLBACK if the callback is called from the command editor activity.
     * @param resultCode  Should be RESULT_OK if the command editor finished editing a command
     * @param data        Intent carrying the command
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or without RESULT_OK, leave the screen unchanged.
        if (MIPERF_WIZARD_CALLBACK == requestCode) {
            if (RESULT_OK == resultCode) {
                String newCommand = data.getStringExtra("MiPERFCurrentCommand");
                // "iperf3" is tested first because "iperf" is a prefix of it. The substring drops
                // only the name, so "iperf3 -c host" leaves " -c host". A command with neither
                // prefix is ignored.
                if (newCommand.startsWith("iperf3")) {
                    // Turn on the iperf3 switch
                    iperfSwitch.setChecked(true);
                    commandInput.setText(newCommand.substring(6));
                } else if (newCommand.startsWith("iperf")) {
                    iperfSwitch.setChecked(false);
                    commandInput.setText(newCommand.substring(5));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Initialize the receiver for listening to WiFi state changes
        networkReceiver = new NetworkStateReceiver(this);

        networkView = (TextView) findViewById(R.id.tvNetwork);
        resultView = (TextView) findViewById(R.id.tvResult);
        commandInput = (EditText) findViewById(R.id.etCommand);
        resultScroll = (ScrollView) findViewById(R.id.svResult);

        iperfSwitch = (Switch) findViewById(R.id.swIperf);
        // Flipping the version switch stops any running test.
        iperfSwitch.setOnCheckedChangeListener(new MainStopSwitchListener(this));

        startSwitch = (Switch) findViewById(R.id.swStart);
        startSwitch.setOnCheckedChangeListener(new StartSwitchListener(this));


        // Tell the ShellCommand class that it will be running in MainActivity
        ShellCommandTask.setActivity(this);

        // Short-circuit: if extracting iperf fails, iperf3 is not attempted.
        if (!extractBinary("iperf") || !extractBinary("iperf3")) {
            resultView.setText("Failed to initiallize iperf/iperf3 due to system errors, please restart this App or your phone\n");
        }
        preferences = getSharedPreferences("MiperfPreference", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // "NotFound" marks a first launch. On that launch the switch and input keep their layout
        // defaults, and the stored "-s -i 1" only appears on later launches.
        String mode = preferences.getString("MiperfPreferenceMode", "NotFound");
        if (mode.equals("NotFound")) {
            // Just launched for the first time. Initialize the preference file.
            preferencesEditor.putString("MiperfPreferenceMode", "Iperf2");
            preferencesEditor.putString("V", "1");
            preferencesEditor.putString("CurrentCommand", "-s -i 1");
            preferencesEditor.commit();
        } else {
            // Any stored mode other than "Iperf2" selects iperf3. onPause writes "iperf3" for that
            // case.
            if (mode.equals("Iperf2")) {
                iperfSwitch.setChecked(false);
            } else {
                iperfSwitch.setChecked(true);
            }
            String command = preferences.getString("CurrentCommand", "-s -i 1");
            commandInput.setText(command);

        }
        showWifiInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add items to the main menu
        getMenuInflater().inflate(R.menu.menu_main, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        String dialogMessage;
        AlertDialog.Builder dialog;

        if (id == R.id.action_clear) {
            resultView.setText("");
        } else if (id == R.id.action_share) {
            // Prefilled with the last address stored by EmailSendListener, or empty.
            final String defaultAddress = preferences.getString("DefaultEmailAddress", "");
            dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Email address for your results");
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            input.setText(defaultAddress);
            dialog.setView(input);
            dialog.setPositiveButton("Ok", new EmailSendListener(this, input));

            dialog.setNegativeButton("Cancel", new EmailCancelListener(this));
            dialog.show();
        } else if (id == R.id.action_save) {
            //Create folder if it doesn't exist
            File MiPerfDirectory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "MiPERF");
            boolean creationError = false;
            // mkdir creates only the last folder, so the public Downloads directory must already
            // exist.
            if (!MiPerfDirectory.exists()) {
                creationError = !MiPerfDirectory.mkdir();
            }
            if (creationError) {
                Toast.makeText(this, "Failed to access MiPERF folder inside the Documents folder, save operation aborted",
                        Toast.LENGTH_LONG).show();
            } else {
                // Yields a default name like MiPERF_yyyy_MM_dd_HH_mm_ss.txt from the local time.
                // The user can edit it before saving.
                String fileName = (new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss")).format(new Date(System.currentTimeMillis()));
                fileName = String.format("MiPERF%s.txt", fileName);
                dialog = new AlertDialog.Builder(this);
                final EditText input = new EditText(this);
                dialog.setView(input);
                input.setText(fileName);
                dialog.setTitle("Save results");
                dialog.setMessage("Choose a file name in folder " + MiPerfDirectory.getAbsolutePath());
                dialog.setPositiveButton("OK", new SaveResultFileListener(this, MiPerfDirectory, input));

                // Setting the negative button
                dialog.setNegativeButton("Cancel", new MainDismissListener(this));

                // Showing Alert Message
                dialog.show();
            }
        } else if (id == R.id.action_help) {
            dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Help");
            dialogMessage = "Please use the '-h' option to show help messages on iperf\n\n";
            dialogMessage += "If you have a bug report or feature request, please send an email to developer@mail.example";
            dialog.setMessage(dialogMessage);
            dialog.setPositiveButton("Close", new HelpCloseListener(this));
            dialog.show();
        }

        // Every item is reported as handled, including ids not matched above.
        return true;
    }

    @Override
    protected void onPause() {
        /* Save the current selection (iperf or iperf3) and current command (for the current selection of binary) */

        super.onPause();
        // Any running test is stopped whenever the activity leaves the foreground.
        stopTest();

        // Writes "iperf3" or "Iperf2". onCreate compares only against "Iperf2".
        preferencesEditor.putString("MiperfPreferenceMode", iperfSwitch.isChecked() ? "iperf3" : "Iperf2");
        preferencesEditor.putString("CurrentCommand", commandInput.getText().toString());
        preferencesEditor.commit();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        /* Register the network state change receiver */
        final IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered in each onPostResume and unregistered in onStop, so the two calls must stay
        // paired.
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregister the network state change receiver
        unregisterReceiver(networkReceiver);
    }
}
