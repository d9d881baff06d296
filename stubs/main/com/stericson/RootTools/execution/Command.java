/*
 * Stand-in for the RootTools library: a shell command whose callbacks run on the thread that
 * created it (through its Looper), or on the shell's thread when that thread has none.
 */
package com.stericson.RootTools.execution;

import android.os.Handler;
import android.os.Looper;

public abstract class Command {
    private final int id;
    private final String command;
    private final Handler handler;

    public Command(int id, String... command) {
        this.id = id;
        StringBuilder joined = new StringBuilder();
        for (String part : command)
            joined.append(joined.length() > 0 ? "\n" : "").append(part);
        this.command = joined.toString();
        handler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
    }

    public String getCommand() {
        return command;
    }

    public abstract void commandOutput(int id, String line);

    public abstract void commandTerminated(int id, String reason);

    public abstract void commandCompleted(int id, int exitcode);

    void output(final String line) {
        post(new Runnable() { public void run() { commandOutput(id, line); } });
    }

    void terminated(final String reason) {
        post(new Runnable() { public void run() { commandTerminated(id, reason); } });
    }

    void completed(final int exitcode) {
        post(new Runnable() { public void run() { commandCompleted(id, exitcode); } });
    }

    private void post(Runnable r) {
        if (handler == null) r.run();
        else handler.post(r);
    }
}
