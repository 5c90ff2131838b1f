/*
 * main hands its joined arguments to start through the miperf.command system property, since JUnit
 * builds the test instance itself. It runs only that method and exits with 0 when it succeeded and
 * 1 otherwise.
 */
package com.welnotec.miperf.miperf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: plays the user's part on MainActivity under Robolectric, the app's host here. Its
 * arguments are typed into the command box, the Start switch is turned on, and the network line
 * and the results are printed when the program ends. Not a test that surefire runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MiperfLauncher {
    public static void main(String[] args) {
        System.setProperty("miperf.command", String.join(" ", args));
        boolean ran = new JUnitCore().run(Request.method(MiperfLauncher.class, "start")).wasSuccessful();
        System.exit(ran ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.commandInput.setText(System.getProperty("miperf.command"));
        activity.startSwitch.setChecked(true);
        // The wait ends when the switch turns itself off or after two minutes. Each round advances
        // the looper's clock and sleeps for real so that the program's output arrives.
        long end = System.currentTimeMillis() + 120_000;
        while (activity.startSwitch.isChecked() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The lines are printed after a timeout as well.
        System.out.println(activity.networkView.getText());
        System.out.println(activity.resultView.getText());
    }
}
