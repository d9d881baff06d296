/*
 * Stand-in for the RootTools library (not served by any registry here): a small working
 * replacement with only the members the app calls. The root shell is the command named by the
 * system property "su" (default su); it must accept "-c <command>".
 */
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RootTools {
    private static Shell shell;

    public static String su() {
        return System.getProperty("su", "su");
    }

    /** Answers whether the root shell starts and runs as uid 0. */
    public static boolean isAccessGiven() {
        try {
            Process p = new ProcessBuilder(su(), "-c", "id -u").redirectErrorStream(true).start();
            String uid = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            return p.waitFor(10, TimeUnit.SECONDS) && p.exitValue() == 0 && "0".equals(uid);
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    public static synchronized Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        if (root && !isAccessGiven())
            throw new RootDeniedException("Root access denied by " + su());
        if (shell == null)
            shell = new Shell();
        return shell;
    }
}
