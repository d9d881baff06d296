/*
 * Carries out one batch command (boost, hibernate, kill, uninstall, clear or restart, disable,
 * protect) on a list of apps and shows its progress in a terminal-style overlay. preExecute fills
 * the shared static state (overlay views, ActivityManager, target list, log text) and stores
 * per-app markers in preferences. It then either chains root shell commands through rootCmd one
 * app at a time, or runs LongOperation in the background. Every path appends result lines to the
 * static log and ends in updateMainView, which lets the overlay be dismissed and reloads a list.
 * The callbacks read this static state, so preExecute must run before rootCmd or LongOperation.
 */
package com.evvario.process.task.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvario.task.manager.R;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class CommandExecutor {
    /**
     * Suffix for the preference key that marks a package as password protected, e.g. "com.x" + PW
     * gives "com.xPW_PROTECTED".
     */
    public static String PW = "PW_PROTECTED";
    static ActivityManager am;
    /**
     * The list being processed. rootCmd passes this list, not its own apps argument, when it moves
     * to the next index, so both must refer to the same list.
     */
    static ArrayList<Appka> completeApps;
    static TextView text;
    static LinearLayout layout;
    /**
     * Running transcript; each step appends a line and then shows the whole text again in the
     * overlay.
     */
    static String log = "";
    /**
     * True while a command runs, so a tap on the overlay does not hide it; updateMainView sets it
     * to false once results are shown.
     */
    static Boolean ignoreClick = true;

    private static SharedPreferences sp;

    /**
     * mode selects the command, 1 to 7; any other value shows the overlay without running
     * anything. allTasks, when not null, is used as the target list directly.
     */
    public static void preExecute(final Activity activity, int mode, ArrayList<Appka> allTasks) {
        sp = activity.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
        layout = (LinearLayout) activity.findViewById(R.id.terminalLayout);
        layout.setVisibility(View.VISIBLE);
        ignoreClick = true;
        text = (TextView) activity.findViewById(R.id.terminalText);
        Typeface custom_font = Typeface.createFromAsset(activity.getAssets(), "windows_command_prompt.ttf");
        text.setTypeface(custom_font);
        am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (allTasks != null) {
            completeApps = allTasks;
        } else {
            completeApps = new ArrayList<>();
            // Without an explicit list, the checked rows are taken from whichever list is showing:
            // the apps fragment or the user-tasks fragment.
            if (MainActivity.isApps) {
                for (Appka app : FragmentApps.listAdapter.getList()) {
                    if (app.getSelected())
                        completeApps.add(app);
                }
            } else {
                for (Appka app : FragmentTasksUser.listAdapter.getList()) {
                    if (app.getSelected())
                        completeApps.add(app);
                }
            }
        }

        if (mode == 1) { // boost
            // The boost marker key is package name plus pid, e.g. "com.x" and 1234 give
            // "com.x1234", set to the current time; hibernate and kill reset the same key to 0.
            SharedPreferences.Editor edit = sp.edit();
            for (Appka app : completeApps)
                edit.putLong(app.getPcgName() + app.getPid(), System.currentTimeMillis());
            edit.commit();
            log = "Please wait...\n" + "command: boost" + "\n\n";
            text.setText(log);
            if (RootTools.isAccessGiven()) {
                // Builds e.g. "echo -17 > /proc/`pidof com.x`/oom_adj". Without root the apps are
                // reported as successful and no command is run.
                rootCmd(activity, "echo -17 > /proc/`pidof ", "`/oom_adj", completeApps, 0);
            } else {
                for (Appka app : completeApps)
                    log = log + app.getAppName() + ", result: success" + "\n";
                text.setText(log);
                updateMainView(activity, true);
            }
        } else if (mode == 2) { // hibernate
            SharedPreferences.Editor edit = sp.edit();
            for (Appka app : completeApps)
                edit.putLong(app.getPcgName() + app.getPid(), 0);
            edit.commit();
            log = "Please wait...\n" + "command: hibernate" + "\n\n";
            text.setText(log);
            if (RootTools.isAccessGiven()) {
                // With root each app is force-stopped through the shell; otherwise LongOperation
                // kills the background processes instead.
                rootCmd(activity, "am force-stop ", "", completeApps, 0);
            } else {
                new LongOperation(activity, completeApps, false).execute();
            }
        } else if (mode == 3) { // kill
            SharedPreferences.Editor edit = sp.edit();
            for (Appka app : completeApps)
                edit.putLong(app.getPcgName() + app.getPid(), 0);
            edit.commit();
            log = "Please wait...\n" + "command: kill" + "\n\n";
            text.setText(log);
            new LongOperation(activity, completeApps, false).execute();
        } else if (mode == 4) { // uninstall
            log = "Please wait...\n" + "command: uninstall" + "\n\n";
            text.setText(log);
            // Runs even without root; rootCmd then marks every app as failed and refreshes the
            // views. The -k flag keeps the app's data and cache.
            rootCmd(activity, "pm uninstall -k ", "", completeApps, 0);
        } else if (mode == 5) { // clear data with root, restart without
            // The same mode clears app data when root is available and, without root, kills and
            // relaunches the apps.
            if (RootTools.isAccessGiven()) {
                log = "Please wait...\n" + "command: clear" + "\n\n";
                text.setText(log);
                rootCmd(activity, "pm clear ", "", completeApps, 0);
            } else {
                log = "Please wait...\n" + "command: restart" + "\n\n";
                text.setText(log);
                new LongOperation(activity, completeApps, true).execute();
            }
        } else if (mode == 6) { // disable
            log = "Please wait...\n" + "command: disable" + "\n\n";
            text.setText(log);
            rootCmd(activity, "pm disable ", "", completeApps, 0);
        } else if (mode == 7) { // protect with password
            // When no password is stored, the setup dialog is opened, but the protection flags
            // below are still written straight away.
            String password = sp.getString("myPassword", "");
            if (password.equals("")) {
                ViewSettings.setupDialog(activity);
            }
            log = "Please wait...\n" + "command: protect" + "\n\n";
            text.setText(log);
            SharedPreferences.Editor edit = sp.edit();
            for (Appka app : completeApps) {
                log = log + app.getAppName() + ", result: success" + "\n";
                edit.putBoolean(app.getPcgName()+PW, true);
            }
            edit.commit();
            text.setText(log);
            // Protection changes both lists, so the app list is reloaded first and then the task
            // list.
            updateMainView(activity, false);
            updateMainView(activity, true);
        }
        // The listener is set again on every call; it hides the overlay only after updateMainView
        // has cleared ignoreClick.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ignoreClick)
                    layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs cmd1 + package + cmd2 as root for apps[index]. The next app is queued only from this
     * command's callback, so commands never overlap. The last one refreshes the views. apps must
     * not be empty because index 0 is read directly. Without root access the remaining apps are
     * reported as failed and the views are refreshed.
     */
    public static void rootCmd(final Context context, final String cmd1, final String cmd2, final ArrayList<Appka> apps, final int index) {
        if (RootTools.isAccessGiven()) {
            // Command id 0; the text is cmd1 + package + cmd2, e.g. "pm clear " + "com.x" + ""
            // gives "pm clear com.x".
            CommandCapture command = new CommandCapture(0, cmd1 + apps.get(index).getPcgName() + cmd2) {
                @Override
                public void commandOutput(int id, String line) {
                    Log.e("EVENT", "Output: " + line + "\n");
                }

                @Override
                public void commandTerminated(int id, String reason) {
                    // A terminated command logs its reason instead of a per-app result and still
                    // moves the chain to the next index. At the end, a chain of disable commands
                    // reloads only the app list; other chains reload the task list.
                    log = log + "Terminated: " + reason + "\n";
                    text.setText(log);
                    if (index + 1 < apps.size()) {
                        rootCmd(context, cmd1, cmd2, completeApps, index + 1);
                    } else {
                        if (cmd1.equals("pm disable ")) {
                            updateMainView(context, false);
                        } else {
                            updateMainView(context, true);
                        }
                    }
                }

                @Override
                public void commandCompleted(int id, int exitcode) {
                    // The exit code is not checked. A force-stop counts as failed if the app's pid
                    // still appears among the running processes, and an uninstall counts as failed
                    // if the package is still installed. Every other command is reported as a
                    // success.
                    if (cmd1.equals("am force-stop ") && exists(am.getRunningAppProcesses(), apps.get(index).getPid()))
                        log = log + apps.get(index).getAppName() + ", result: failed" + "\n";
                    else if (cmd1.equals("pm uninstall -k ") && instaled(context, apps.get(index).getPcgName()))
                        log = log + apps.get(index).getAppName() + ", result: failed" + "\n";
                    else
                        log = log + apps.get(index).getAppName() + ", result: success" + "\n";
                    text.setText(log);
                    if (index + 1 < apps.size()) {
                        rootCmd(context, cmd1, cmd2, completeApps, index + 1);
                    } else {
                        // Disable and uninstall change the installed-app list, so both lists are
                        // reloaded; other commands reload only the task list.
                        if (cmd1.equals("pm disable ") || cmd1.equals("pm uninstall -k ")) {
                            updateMainView(context, false);
                            updateMainView(context, true);
                        } else {
                            updateMainView(context, true);
                        }
                    }
                }
            };
            // A shell that cannot be opened ends this command as terminated, so the chain goes on.
            try {
                // RootTools.getShell(true) asks for a root shell; the command's callbacks run when
                // it finishes.
                RootTools.getShell(true).add(command);
            } catch (IOException e1) {
                e1.printStackTrace();
                command.commandTerminated(0, e1.toString());
            } catch (TimeoutException e1) {
                e1.printStackTrace();
                command.commandTerminated(0, e1.toString());
            } catch (RootDeniedException e1) {
                e1.printStackTrace();
                command.commandTerminated(0, e1.toString());
            }
        } else {
            // Marks every app from index onward as failed, so a chain that loses root partway
            // still lists all the apps.
            for (int i = index; i < apps.size(); i++)
                log = log + apps.get(i).getAppName() + ", result: failed" + "\n";
            updateMainView(context, true);
        }
    }

    /**
     * Appends the dismiss prompt, lets taps close the overlay, and starts a background reload:
     * tasks when true, installed apps when false.
     */
    private static void updateMainView(Context context, boolean tasks) {
        text.setText(log + "\n" + "Touch screen to continue");
        ignoreClick = false;
        if (tasks)
            new GetRunningTasks(context).execute("");
        else
            new GetRunningApps(context).execute("");
    }

    /**
     * Linear scan for a matching pid; an empty list gives false.
     */
    private static boolean exists(List<ActivityManager.RunningAppProcessInfo> processInfos, int pid) {
        boolean exists = false;
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.pid == pid) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Scans every installed application for an exact package-name match, so each call walks the
     * full list.
     */
    private static boolean instaled(Context context, String pcgName) {
        boolean instaled = false;
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(pcgName)) {
                instaled = true;
                break;
            }
        }
        return instaled;
    }

    /**
     * Non-root path for kill, hibernate and restart.
     */
    public static class LongOperation extends AsyncTask<String, Void, String> {
        ArrayList<Appka> apps;
        Context context;
        Boolean restart;

        LongOperation(Context context, ArrayList<Appka> apps, Boolean restart) {
            this.context = context;
            this.apps = apps;
            this.restart = restart;
        }

        @Override
        protected String doInBackground(String... params) {
            // Kills all targets first and then takes one snapshot of the running processes, so
            // each result reflects the state after every kill.
            for (Appka app : apps)
                am.killBackgroundProcesses(app.getPcgName());
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            for (Appka app : apps) {
                if (exists(processInfos, app.getPid()))
                    log = log + app.getAppName() + ", result: failed" + "\n";
                else if (restart) {
                    try {
                        Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(app.getPcgName());
                        context.startActivity(LaunchIntent);
                        log = log + app.getAppName() + ", result: success" + "\n";
                    } catch (Exception e) {
                        log = log + app.getAppName() + ", result: failed" + "\n";
                    }
                } else
                    log = log + app.getAppName() + ", result: success" + "\n";
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the loop. It always reloads the task list, restart
            // included.
            updateMainView(context, true);
        }
    }
}
