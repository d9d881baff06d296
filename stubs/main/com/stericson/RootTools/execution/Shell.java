/*
 * Stand-in for the RootTools library: runs the added commands one after another in the root
 * shell, each in its own "su -c" process.
 */
package com.stericson.RootTools.execution;

import com.stericson.RootTools.RootTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike RootTools's one long-lived su shell, each command here starts fresh, so a cd or export
 * never reaches later commands.
 */
public class Shell {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public Command add(final Command command) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Process p = new ProcessBuilder(RootTools.su(), "-c", command.getCommand())
                            .redirectErrorStream(true).start();
                    p.getOutputStream().close();
                    BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    for (String line; (line = out.readLine()) != null; )
                        command.output(line);
                    command.completed(p.waitFor());
                } catch (Exception e) {
                    command.terminated(e.toString());
                }
            }
        });
        return command;
    }
}
