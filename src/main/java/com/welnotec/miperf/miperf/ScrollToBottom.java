/*
 * Scrolls the running task's activity output to its end; onProgressUpdate posts one after each
 * appended line.
 */
package com.welnotec.miperf.miperf;

import android.view.View;

final class ScrollToBottom implements Runnable {
    final ShellCommandTask task;

    ScrollToBottom(ShellCommandTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Runs later on the UI thread via post, after the new text has been appended.
        this.task.activity.resultScroll.fullScroll(View.FOCUS_DOWN);
    }
}
