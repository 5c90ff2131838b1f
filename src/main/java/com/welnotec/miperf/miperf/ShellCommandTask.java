package com.welnotec.miperf.miperf;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class ShellCommandTask extends AsyncTask<String, String, Integer> {
    static MainActivity activity;
    static volatile Process process;

    static void setActivity(MainActivity a) {
        activity = a;
    }

// stops the running task and its process
    public final void stopProcess() {
        // cancel(false) doesn't interrupt the worker. Destroying the process closes its output, so
        // readLine ends the loop, and onCancelled runs instead of onPostExecute.
        cancel(false);
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    private Integer runCommand(String... params) {
// AsyncTask 的第一個參數是輸入，即這裡的 String[].
// 第二個參數是指 publishProgress 用的,
// 第三個參數是指 doInBackground 的返回值.
        if (params == null || params[0] == null) {
            // 88 flags a missing command; onPostExecute turns it into the invalid-option warning.
            return 88;
        }
        try {
            // The command is split on single spaces, so quotes are not honored and double spaces
            // give empty arguments.
            Process started = new ProcessBuilder().command(params[0].split(" "))
                    .redirectErrorStream(true)
                    .start();
            process = started;
            // A stop that came while the process was starting found no process to destroy.
            if (isCancelled()) started.destroy();
            BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()));
            String output = reader.readLine();
            while (output != null) {
                // publishProgress will call onProgressUpdate
                publishProgress(output + "\n");
                output = reader.readLine();
            }
            // The output has ended; destroy() closes the process's streams and releases it.
            started.destroy();
        } catch (IOException ioex) {
            // Shows why the program couldn't start or be read; nothing is shown after a stop.
            publishProgress(ioex.getMessage() + "\n");
            // process may be unset if start failed or stopProcess already cleared it
            if (process != null) {
                process.destroy();
                process = null;
            }
        }
        // An IOException still returns 0, so the invalid-option warning isn't added.
        return 0;
    }

    @Override
    protected final Integer doInBackground(String... params) {
        return runCommand(params);
    }

    @Override
    protected final void onProgressUpdate(String... progress) {
        if (progress != null && progress[0] != null) {
            activity.resultView.append(progress[0]);
            // Scrolling is posted so it runs after the appended text is laid out.
            activity.resultScroll.post(new ScrollToBottom(this));
        }
    }

    @Override
    protected final void onCancelled(Integer result) {
        activity.resultView.append("\n");
        if (activity.runningTask != null) {
            activity.runningTask = null;
        }
        activity.startSwitch.setChecked(false);
    }

    @Override
    protected final void onPostExecute(Integer i) {
        if (i != null) {
            if (i == 88) {
                activity.resultView.append("Warning: invalid option detected");
            }
        }

        activity.resultView.append("\n");
        if (activity.runningTask != null) {
            activity.runningTask = null;
        }
        activity.startSwitch.setChecked(false);
    }

}
