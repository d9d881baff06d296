/*
 * Stand-in for the phone's ActivityManager under Robolectric (test scope, registered in
 * src/test/resources/robolectric.properties). Robolectric answers null for process memory and
 * keeps killed processes running; this answers the PSS set for each pid, removes a package's
 * background processes when they are killed, and always has the app's own process running.
 */
package phone;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(ActivityManager.class)
public class PhoneActivityManager extends ShadowActivityManager {
    private static final Map<Integer, Integer> pssKb = new HashMap<>();

    public static void setPss(int pid, int kb) {
        pssKb.put(pid, kb);
    }

    @Resetter
    public static void resetPss() {
        pssKb.clear();
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer kb = pssKb.get(pids[i]);
            // A pid with no setPss value reports 0 here, where Android would measure the process;
            // only otherPss is filled, and every other field stays 0.
            infos[i].otherPss = kb == null ? 0 : kb;
        }
        return infos;
    }

    @Implementation
    @Override
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> running = super.getRunningAppProcesses();
        if (running != null)
            return running;
        String own = RuntimeEnvironment.getApplication().getPackageName();
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(own, Process.myPid(), new String[] {own});
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return Collections.singletonList(app);
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
        // Only processes whose name equals the package name are removed, and only at background
        // importance or less important, whereas Android kills a package's background processes
        // whatever they are named.
        for (ActivityManager.RunningAppProcessInfo info : getRunningAppProcesses())
            if (!packageName.equals(info.processName) || info.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
                left.add(info);
        setProcesses(left);
    }
}
