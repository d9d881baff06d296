/*
 * Lists running app processes off the main thread and publishes them to FragmentTasksUser as one
 * flat list of rows. onPreExecute turns the loading indicators on, doInBackground builds the list
 * in the field all, and onPostExecute hands it over and turns the indicators off. The list has
 * background, service and other processes, each group sorted by memory and headed by a divider
 * row, followed by any loaded ad rows. The ActivityManager and Context are static, so each new
 * instance overwrites the values every instance reads.
 */
package com.evvario.process.task.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GetRunningTasks extends AsyncTask<String, Void, String> {

	/**
	 * Static and replaced by every constructor call; getActivePackages and getMem both query it.
	 */
	private static ActivityManager mActivityManager;
	private ArrayList<Appka> all;
	private static Context c; 
	private PackageManager pm;
	
	public GetRunningTasks (Context context) {
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		pm    = context.getPackageManager();
		c = context;
	}
	
    @Override
    protected void onPreExecute() {
		if (FragmentTasksUser.swipeLayout != null) FragmentTasksUser.swipeLayout.setRefreshing(true);
		FragmentMain.startLoading();
    }
	
    @Override
    protected String doInBackground(String... arg0) {
		all = getActivePackages(c);
		ArrayList<Appka> background = new ArrayList<Appka>();
		ArrayList<Appka> services = new ArrayList<Appka>();
		ArrayList<Appka> foreground = new ArrayList<Appka>();
		// Group by importance: background, services, rest foreground
		for (int i = all.size()-1; i >=0; --i) {
			if (all.get(i).getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) background.add(all.get(i));
			else if (all.get(i).getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) services.add(all.get(i));
			else foreground.add(all.get(i));
			all.remove(i);
		}
			// A divider is a row whose label starts with "my_divider"; ListArrayAdapter strips
			// that prefix and shows the rest as a header. A divider is added only when its group
			// is not empty.
			if (background.size() > 0) all.add(new Appka("", "my_dividerIN BACKGROUND", 0.0, null, false, 0, 0, 0, false, null, null));
			all.addAll(orderByMemory(background));
			if (services.size() > 0) all.add(new Appka("", "my_dividerSERVICES", 0.0, null, false, 0, 0, 0, false, null, null));
			all.addAll(orderByMemory(services));
			if (foreground.size() > 0) all.add(new Appka("", "my_dividerIN FOREGROUND", 0.0, null, false, 0, 0, 0, false, null, null));
			all.addAll(orderByMemory(foreground));
			if (MainActivity.ads != null && MainActivity.ads.getAds().size() > 0) {
				all.add(new Appka("", "my_dividerRECOMMENDED APPS", 0.0, null, false, 0, 0, 0, false, null, null));
				all.addAll(MainActivity.ads.getAds());
			}
    	// The result string is never used by onPostExecute.
    	return null;
    }
    
    @Override
    protected void onPostExecute(String result) {
    	FragmentTasksUser.setData(c, all);
		FragmentTasksUser.swipeLayout.setRefreshing(false);
		FragmentMain.stopLoading(c);
    }    
	
	/**
	 * Bubble sort in place, largest memory first, returning the same list. Example: [10, 30, 20]
	 * becomes [30, 10, 20], then [30, 20, 10]; equal values are never swapped.
	 */
	ArrayList<Appka> orderByMemory(ArrayList<Appka> array) {
		Appka tmp;
		for (int i=0; i < array.size()-1; ++i)
		    for (int j=0; j < array.size()- i -1; ++j)
		        if ( array.get(j).getMemory() < array.get(j+1).getMemory() ) {
		        	tmp = array.get(j);
		        	array.set(j, array.get(j+1));
		        	array.set(j+1, tmp);
		        }
		return array;
	}
	
	/**
	 * Processes whose name is not an installed package throw NameNotFoundException and are only
	 * logged. Any other exception while building a row drops that row silently.
	 */
	ArrayList<Appka> getActivePackages(Context c) {
		final SharedPreferences sp = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		ArrayList<Appka> pcg = new ArrayList<Appka>();
		final List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			try {
				ApplicationInfo ai = pm.getApplicationInfo(processInfo.processName, 0);
				Boolean system = ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
				try {
					// Boosted if the last boost was less than 24 hours ago
					Boolean boosted = false;
					// The boost time is stored under process name plus pid, so a restarted process
					// with a new pid reads 0 and is not boosted.
					long time =	sp.getLong(processInfo.processName + processInfo.pid, 0);
					if (time == 0) boosted = false;
					else if (((System.currentTimeMillis() - time) / 3600000) < 24) boosted = true;
		            pcg.add(new Appka(processInfo.processName, (String) pm.getApplicationLabel(ai),
		            		getMem(processInfo.pid), pm.getApplicationIcon(processInfo.processName), 
		            		system, processInfo.importance, android.os.Process.getThreadPriority(processInfo.pid), 
		            		processInfo.pid, boosted, null, null));
		        } catch (Exception e) { }
			} catch (PackageManager.NameNotFoundException e) {
				Log.i("HLAVNI", "notFOUND" + processInfo.processName + "\n");
			}
		}
		return pcg;
	}
	
	private double getMem(int pid) {
        final int[] pids = new int[1];
        pids[0] = pid;
        final android.os.Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(pids);
        // getTotalPss is in kilobytes, so dividing by 1024.0 gives megabytes; 51200 gives 50.0.
        return memoryInfoArray[0].getTotalPss() / 1024.0;
	}
}
