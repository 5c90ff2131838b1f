/*
 * Drives MainActivity under Robolectric and checks it against real programs. Tests that run a
 * measurement start an iperf or iperf3 server from the host's PATH and wait in /proc/net/tcp until
 * it listens. They then turn on the Start switch and advance both the main looper and real time
 * until the output arrives or the switch turns itself off. Other tests cover installing the
 * programs, the stored mode and command, the round trip through the editor, the menu actions and
 * the network line. idle, press and answer come from CommandEditorTest.
 */
package com.welnotec.miperf.miperf;

import static com.welnotec.miperf.miperf.CommandEditorTest.answer;
import static com.welnotec.miperf.miperf.CommandEditorTest.idle;
import static com.welnotec.miperf.miperf.CommandEditorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds the server started by serve; it is destroyed after each test so that none outlives its
     * test.
     */
    Process server;

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    static SharedPreferences preferences() {
        // This is the same preference file the app writes its mode and command to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MiperfPreference", Context.MODE_PRIVATE);
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts a real server on 127.0.0.1 at a free port and returns the port once it listens. */
    int serve(String program) throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, which is closed again before the server
        // takes it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder(program, "-s", "-B", "127.0.0.1", "-p", "" + port).start();
        // A listening socket shows in /proc/net/tcp with its port as four upper-case hex digits, a
        // zero remote address and state 0A. For example, port 5201 gives "1451 00000000:0000 0A".
        String listening = String.format("%04X 00000000:0000 0A", port);
        // This makes at most 100 checks 100 ms apart, about ten seconds, and returns the port even
        // if the line never appears.
        for (int i = 0; i < 100 && Files.readAllLines(Paths.get("/proc/net/tcp")).stream()
                .noneMatch(line -> line.contains(listening)); i++) {
            Thread.sleep(100);
        }
        return port;
    }

    /** Lets the main looper run until the condition holds, at most 30 seconds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 100 ms make the 30 seconds. On timeout it returns quietly and lets the
        // caller's assertion report the failure.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // Both steps are needed: idleFor advances the looper's clock and runs what is due,
            // while the real sleep lets the program and background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void startUpInstallsTheProgramsStoresDefaultsAndShowsTheNetwork() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // A link to a missing file in place of iperf makes installing fail, so the start shows the
        // failure text.
        Files.createSymbolicLink(Paths.get(files.getPath(), "iperf"), Paths.get("/nonexistent/iperf"));
        assertTrue(start().resultView.getText().toString().startsWith("Failed to initiallize iperf/iperf3"));
        // The link is removed so the next start can install the programs.
        new File(files, "iperf").delete();

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID("lab");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // These Wi-Fi details are what the network line should show.
        shadowOf(wifi).setConnectionInfo(info);
        MainActivity activity = start();
        assertEquals("", activity.resultView.getText().toString());
        // The line shows the address, then the quoted SSID, then the BSSID.
        assertEquals("Info: 127.0.0.1, \"lab\", 02:00:00:00:00:01", activity.networkView.getText().toString());
        assertEquals("Iperf2", preferences().getString("MiperfPreferenceMode", null));
        // A first start stores mode Iperf2 and command "-s -i 1".
        assertEquals("-s -i 1", preferences().getString("CurrentCommand", null));
        for (String name : new String[]{"iperf", "iperf3"}) {
            assertTrue(name, new File(files, name).canExecute());
        }
        // Runs the installed iperf3 on the host with stderr merged, which proves the file is a
        // working program.
        Process version = new ProcessBuilder(files + "/iperf3", "-v").redirectErrorStream(true).start();
        assertTrue(version.waitFor(10, TimeUnit.SECONDS));
        assertTrue(new String(version.getInputStream().readAllBytes()).startsWith("iperf 3"));
    }

    @Test
    public void startRunsTheTypedCommandWithoutItsCommentAndStreamsTheOutput() throws Exception {
        int port = serve("iperf3");
        MainActivity activity = start();
        // Passed on, the comment's -v would make iperf3 print its version and run no test.
        activity.commandInput.setText("iperf3 -c 127.0.0.1 -p " + port + " -t 1 //then -v");
        activity.startSwitch.setChecked(true);
        // The typed iperf3 name checks the version switch and is cut from the box, leaving a
        // leading space.
        assertTrue(activity.iperfSwitch.isChecked());
        assertEquals(" -c 127.0.0.1 -p " + port + " -t 1 //then -v", activity.commandInput.getText().toString());
        // The switch turns itself off when the program ends.
        idleUntil(() -> !activity.startSwitch.isChecked());
        assertFalse(activity.startSwitch.isChecked());
        String results = activity.resultView.getText().toString();
        assertTrue(results, results.contains("Connecting to host 127.0.0.1, port " + port));
        assertTrue(results, results.contains("iperf Done."));
        // The finished task is cleared from runningTask.
        assertNull(activity.runningTask);
    }

    @Test
    public void startOffVersionSwitchAndLeavingStopTheProgram() throws Exception {
        int port = serve("iperf");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Three ways to stop a run: turning Start off, flipping the version switch, and pausing
        // the screen.
        Runnable[] stops = {
                () -> activity.startSwitch.setChecked(false),
                () -> activity.iperfSwitch.toggle(),
                () -> controller.pause(),
        };
        for (Runnable stop : stops) {
            // Each round starts with empty output, so the wait below sees only this run's text.
            activity.resultView.setText("");
            // -t 60 keeps the client running well past the stop, so only the stop can end it.
            activity.commandInput.setText("iperf -c 127.0.0.1 -p " + port + " -t 60");
            activity.startSwitch.setChecked(true);
            ShellCommandTask task = activity.runningTask;
            // Stopped once the test is seen running, as a user would.
            idleUntil(() -> activity.resultView.getText().toString().contains("connected with"));
            // ShellCommandTask keeps the running child process in a static field.
            Process program = ShellCommandTask.process;
            assertTrue(program.isAlive());
            stop.run();
            // The child must exit within ten seconds of the stop.
            assertTrue(program.waitFor(10, TimeUnit.SECONDS));
            // Then the task itself must finish, and the switch and runningTask must be reset.
            idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
            assertFalse(activity.startSwitch.isChecked());
            assertNull(activity.runningTask);
        }
    }

    @Test
    public void editorLineSetsTheVersionSwitchAndTheCommand() {
        MainActivity activity = start();
        // Checked selects iperf3, so Edit sends "iperf3 " followed by the box's text.
        activity.iperfSwitch.setChecked(true);
        activity.commandInput.setText("-c 127.0.0.1 -t 1");
        press(activity, "Edit");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("iperf3 -c 127.0.0.1 -t 1", request.intent.getStringExtra("MiPERFCurrentCommand"));

        CommandEditor editor = Robolectric.buildActivity(CommandEditor.class, request.intent).setup().get();
        // Entry 1 is "iperf -s -i 1", which Run hands back.
        shadowOf(editor.historyList).performItemClick(1);
        press(editor, "Run");
        // Delivers the editor's result as the system would: the iperf name clears the version
        // switch and the rest goes into the box.
        shadowOf(activity).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertFalse(activity.iperfSwitch.isChecked());
        assertEquals(" -s -i 1", activity.commandInput.getText().toString());
    }

    @Test
    public void clearEmptiesTheResults() {
        MainActivity activity = start();
        activity.resultView.setText("old output\n");
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertEquals("", activity.resultView.getText().toString());
    }

    @Test
    public void shareSendsTheResultsByEmailWhenAnAppHandlesIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.resultView.setText("measured\n");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // With no app for mailto links, nothing is started.
        answer("me@example.org", DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        controller.pause().resume();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // No address is typed here, yet the field keeps the one entered before, as the check below
        // shows.
        AlertDialog dialog = answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("me@example.org", ((EditText) shadowOf(dialog).getView()).getText().toString());
        Intent mailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mailIntent.getAction());
        assertEquals("me@example.org", mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is a file name: MiPERF_, then 19 digits or underscores, then .txt.
        assertTrue(mailIntent.getStringExtra(Intent.EXTRA_SUBJECT).matches("MiPERF_[0-9_]{19}\\.txt"));
        assertEquals("measured\n", mailIntent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveWritesTheResultsToDownloadsOrToastsWhy() throws IOException {
        MainActivity activity = start();
        activity.resultView.setText("measured\n");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The suggested file name is accepted as it stands.
        AlertDialog dialog = answer(null, DialogInterface.BUTTON_POSITIVE);
        String name = ((EditText) shadowOf(dialog).getView()).getText().toString();
        assertTrue(name.matches("MiPERF_[0-9_]{19}\\.txt"));
        // Files go to a MiPERF folder inside the public Downloads directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MiPERF");
        assertEquals("measured\n", new String(Files.readAllBytes(new File(folder, name).toPath())));
        assertEquals(activity.getString(R.string.txtSaved), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        // A name inside a folder that does not exist fails to open, and the toast starts with the
        // failure text.
        answer("missing/results.txt", DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.txtFailOpen)));
    }

    @Test
    public void helpShowsTheHelpDialog() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Help", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void networkChangesRefreshTheLineWhileTheScreenIsShown() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String line = activity.networkView.getText().toString();
        // Disconnected empties the line, and connected brings back the same text.
        broadcast(NetworkInfo.State.DISCONNECTED);
        assertEquals("", activity.networkView.getText().toString());
        broadcast(NetworkInfo.State.CONNECTED);
        assertEquals(line, activity.networkView.getText().toString());
        controller.pause().stop();
        // After pause and stop, a broadcast no longer changes the line.
        broadcast(NetworkInfo.State.DISCONNECTED);
        assertEquals(line, activity.networkView.getText().toString());
    }

    static void broadcast(NetworkInfo.State state) {
        // Builds a Wi-Fi NetworkInfo in the given state and sends it in a network state broadcast.
        // Idling lets the receivers run before the caller checks.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    @Test
    public void leavingSavesTheModeAndCommandForTheNextStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Checked means iperf3, which is saved as mode "iperf3" when the screen is left.
        controller.get().iperfSwitch.setChecked(true);
        controller.get().commandInput.setText("-c 127.0.0.1 -t 3");
        controller.pause().stop().destroy();
        assertEquals("iperf3", preferences().getString("MiperfPreferenceMode", null));
        MainActivity next = start();
        assertTrue(next.iperfSwitch.isChecked());
        // A new start reads the mode and the command back.
        assertEquals("-c 127.0.0.1 -t 3", next.commandInput.getText().toString());
    }
}
