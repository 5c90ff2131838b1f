/*
 * Drives CommandEditor under Robolectric as a user would. Each test opens it with a line in the
 * MiPERFCurrentCommand extra, clicks buttons found by their text, answers the latest alert dialog,
 * and then checks the history list, the switches and the editor's fields. The helpers idle the
 * main looper after each click so that posted work has run before an assertion. top also checks
 * that entry 0 is still selected, so every value check proves the selection did not move.
 */
package com.welnotec.miperf.miperf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommandEditorTest {
    static void idle() {
        // Runs every task queued on the main looper, such as work posted by a click or a dialog
        // button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button that shows this word, as the user taps it. */
    static void press(Activity activity, String word) {
        // Searches the whole window by shown text and clicks the first match. A word with no match
        // throws IndexOutOfBoundsException, and a word shown on several views clicks whichever is
        // found first.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Types the entry, when one is given, into the open dialog and presses one of its buttons. */
    static AlertDialog answer(String entry, int button) {
        // This is always the newest dialog, so a call must follow the press that opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null entry leaves the field as the dialog filled it, which lets a test keep that text
        // or read it later.
        if (entry != null) {
            ((EditText) shadowOf(dialog).getView()).setText(entry);
        }
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    /** Types a whole line through the Advanced dialog, which edits the whole line after a Cancel. */
    static void typeWholeLine(CommandEditor editor, String line) {
        press(editor, "Advanced");
        // The order matters: after a Cancel, the next Advanced dialog holds the whole line instead
        // of only the extras.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        press(editor, "Advanced");
        answer(line, DialogInterface.BUTTON_POSITIVE);
    }

    static ActivityController<CommandEditor> open(String line) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommandEditor.class);
        // setup takes the activity through create, start and resume, so the editor has already
        // read the extra when this returns.
        return Robolectric.buildActivity(CommandEditor.class, intent.putExtra("MiPERFCurrentCommand", line)).setup();
    }

    static CommandEditor edit(String line) {
        return open(line).get();
    }

    static String top(CommandEditor editor) {
        // Fails unless entry 0 is selected, so each edit is checked on the line it should have
        // changed.
        assertEquals(0, editor.selectedIndex);
        return editor.history.get(0);
    }

    @Test
    public void openingPutsTheNormalizedLineOnTopOfTheDefaults() {
        CommandEditor editor = edit("iperf3 -u -c 127.0.0.1 -i 1 //note");
        assertEquals("iperf3 -u -c 127.0.0.1 -i 1 //note", top(editor));
        // Nine defaults plus the opened line make ten. "iperf  -h" normalizes to "iperf -h", which
        // is already among the defaults, so no second copy is added and the list stays at nine.
        assertEquals(10, editor.history.size());
        assertTrue(editor.udpSwitch.isChecked());
        assertTrue(editor.iperf3Switch.isChecked());
        // Checked here means client, which matches the -c in the line.
        assertTrue(editor.serverSwitch.isChecked());
        assertEquals("127.0.0.1", editor.host);
        assertTrue(editor.historyList.isItemChecked(0));

        editor = edit("iperf  -h");
        assertEquals("iperf -h", top(editor));
        assertEquals(9, editor.history.size());
    }

    @Test
    public void normalizingOrdersTheOptionsAndKeepsTheRestAfterThem() {
        // Options come out in the order -s, -u, -c, -b, -t, -i, -P, -p, --cport whatever order
        // they were typed in, with the unknown word and the // comment after them.
        assertEquals("iperf3 -s -u -c 127.0.0.1 -b 1M -t 5 -i 1 -P 2 -p 5201 --cport 5300 extra //c",
                top(edit("iperf3 -P 2 -p 5201 -i 1 -t 5 --cport 5300 -b 1M -c 127.0.0.1 -u -s extra //c")));
    }

    @Test
    public void tappingALineSelectsAndLoadsIt() {
        CommandEditor editor = edit("iperf -c 127.0.0.1 -t 2");
        int position = editor.history.indexOf("iperf3 -u -c 192.168.0.2 -i 1 //udp client");
        // One tap both selects the row and loads its options into the switches and fields, and the
        // // comment goes to advancedParams.
        shadowOf(editor.historyList).performItemClick(position);
        assertEquals(position, editor.selectedIndex);
        assertTrue(editor.udpSwitch.isChecked());
        assertTrue(editor.iperf3Switch.isChecked());
        assertEquals("192.168.0.2", editor.host);
        assertEquals("//udp client", editor.advancedParams);
    }

    @Test
    public void clientSwitchTakesServerOptionOutAndPutsItIn() {
        CommandEditor editor = edit("iperf -c 127.0.0.1 -i 1");
        editor.serverSwitch.performClick();
        // -s goes straight after the program name, ahead of -c.
        assertEquals("iperf -s -c 127.0.0.1 -i 1", top(editor));
        assertFalse(editor.serverSwitch.isChecked());
        editor.serverSwitch.performClick();
        assertEquals("iperf -c 127.0.0.1 -i 1", top(editor));
        assertTrue(editor.serverSwitch.isChecked());
    }

    @Test
    public void udpSwitchPutsUdpInWithAHintForAnIperf3Server() {
        CommandEditor editor = edit("iperf3 -s -i 1");
        editor.udpSwitch.performClick();
        assertEquals("iperf3 -s -u -i 1", top(editor));
        // An iperf3 server line with -u also gets a toast that begins with Hint.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hint"));
        editor.udpSwitch.performClick();
        assertEquals("iperf3 -s -i 1", top(editor));
    }

    @Test
    public void versionSwitchSwapsTheProgramName() {
        CommandEditor editor = edit("iperf -c 127.0.0.1 -i 1");
        editor.iperf3Switch.performClick();
        assertEquals("iperf3 -c 127.0.0.1 -i 1", top(editor));
        // The size stays at ten, so the changed line replaces entry 0 instead of adding a new one.
        assertEquals(10, editor.history.size());
        editor.iperf3Switch.performClick();
        assertEquals("iperf -c 127.0.0.1 -i 1", top(editor));
    }

    @Test
    public void valueDialogsSetOrRemoveTheirOption() {
        CommandEditor editor = edit("iperf3 -c 127.0.0.1 -t 5 -i 1");
        // Each row holds the button, the typed value and the expected line. Rows build on each
        // other, so their order matters.
        String[][] steps = {
                {"Duration", "3", "iperf3 -c 127.0.0.1 -t 3 -i 1"},
                {"Duration", "", "iperf3 -c 127.0.0.1 -i 1"},
                {"Host", " 127.0.0.2 ", "iperf3 -c 127.0.0.2 -i 1"},
                {"Rate", "2M", "iperf3 -c 127.0.0.2 -b 2M -i 1"},
                {"Streams", "4", "iperf3 -c 127.0.0.2 -b 2M -i 1 -P 4"},
                {"Interval", "", "iperf3 -c 127.0.0.2 -b 2M -P 4"},
                {"Rate", "", "iperf3 -c 127.0.0.2 -P 4"},
                {"Host", "", "iperf3 -P 4"},
        };
        for (String[] step : steps) {
            press(editor, step[0]);
            answer(step[1], DialogInterface.BUTTON_POSITIVE);
            // The message names the step and its value, so a failure shows which row broke.
            assertEquals(step[0] + " " + step[1], step[2], top(editor));
        }
        // None of the eight edits changes the history size.
        assertEquals(10, editor.history.size());
    }

    @Test
    public void advancedEditsTheExtrasOrAfterCancelTheWholeLine() {
        CommandEditor editor = edit("iperf3 -c 127.0.0.1 -R -i 1");
        press(editor, "Advanced");
        answer("-R -O 3", DialogInterface.BUTTON_POSITIVE);
        // The typed extras replace the old -R and are placed after the known options.
        assertEquals("iperf3 -c 127.0.0.1 -i 1 -R -O 3", top(editor));

        press(editor, "Advanced");
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        press(editor, "Advanced");
        EditText entry = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // After a Cancel, the dialog is prefilled with the whole current line.
        assertEquals("iperf3 -c 127.0.0.1 -i 1 -R -O 3", entry.getText().toString());
        answer("iperf -s -i 2", DialogInterface.BUTTON_POSITIVE);
        assertEquals("iperf -s -i 2", top(editor));
        // A whole typed line is parsed again, and its -s clears the client switch.
        assertFalse(editor.serverSwitch.isChecked());

        // Extras left from another line don't turn a line that isn't iperf into a null entry.
        typeWholeLine(editor, "ping 127.0.0.1");
        // Tapping away and back reloads the ping line into the editor before Advanced is used.
        shadowOf(editor.historyList).performItemClick(1);
        shadowOf(editor.historyList).performItemClick(0);
        press(editor, "Advanced");
        answer("-R", DialogInterface.BUTTON_POSITIVE);
        assertEquals("ping 127.0.0.1", top(editor));
    }

    @Test
    public void unknownOptionShowsTheHintAndValueDialogsKeepTheHistory() {
        CommandEditor editor = edit("iperf3 -c 127.0.0.1 -i 1");
        // The -Q in this line brings up a dialog whose message starts with Hint.
        typeWholeLine(editor, "iperf3 -c 127.0.0.1 -Q");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Hint"));
        ArrayList<String> before = new ArrayList<>(editor.history);

        press(editor, "Host");
        AlertDialog valueDialog = ShadowAlertDialog.getLatestAlertDialog();
        // While the line holds -Q, the host is not applied: another hint naming -Q appears and the
        // history stays as it was.
        answer("127.0.0.2", DialogInterface.BUTTON_POSITIVE);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint != valueDialog && shadowOf(hint).getMessage().toString().contains("-Q"));
        assertEquals(before, editor.history);
    }

    @Test
    public void cloneCopiesToTheTopAndDeleteKeepsOneLine() {
        CommandEditor editor = edit("iperf3 -c 127.0.0.1 -i 1");
        press(editor, "Clone");
        // Clone copies the selected line to the top, so the first two entries match.
        assertEquals(Arrays.asList("iperf3 -c 127.0.0.1 -i 1", "iperf3 -c 127.0.0.1 -i 1"), editor.history.subList(0, 2));
        assertEquals(11, editor.history.size());
        while (editor.history.size() > 1) {
            // Each Delete removes one line until a single one is left, and that line is "iperf
            // -h".
            press(editor, "Delete");
        }
        assertEquals("iperf -h", top(editor));
        // Deleting the last line is refused with a toast.
        press(editor, "Delete");
        assertEquals(1, editor.history.size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("At least one command"));
    }

    @Test
    public void runHandsBackOnlyAnIperfLine() {
        CommandEditor editor = edit("iperf3 -c 127.0.0.1 -i 1");
        typeWholeLine(editor, "ping 127.0.0.1");
        // The ping line is refused: a toast starting with Error appears and the editor stays open.
        press(editor, "Run");
        assertFalse(editor.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));

        shadowOf(editor.historyList).performItemClick(1);
        // Entry 1 is "iperf -s -i 1". Run finishes with RESULT_OK and hands that line back in the
        // MiPERFCurrentCommand extra.
        press(editor, "Run");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("iperf -s -i 1", shadowOf(editor).getResultIntent().getStringExtra("MiPERFCurrentCommand"));
    }

    @Test
    public void historyIsSavedOnPauseAndThereNextTime() {
        // MainActivity's first start has stored its mode, so the editor reads the saved history.
        RuntimeEnvironment.getApplication().getSharedPreferences("MiperfPreference", 0).edit()
                .putString("MiperfPreferenceMode", "Iperf2").commit();
        ActivityController<CommandEditor> controller = open("iperf3 -c 127.0.0.1 -t 7");
        press(controller.get(), "Clone");
        ArrayList<String> saved = new ArrayList<>(controller.get().history);
        // Pausing is what saves the history, and an empty opening line adds nothing, so the
        // reopened list equals the saved one.
        controller.pause().stop().destroy();
        assertEquals(saved, edit("").history);
    }
}
