/*
 * Builds, in the background, the two app lists shown by FragmentApps and ViewSettings from every
 * installed application. doInBackground splits apps into disabled, protected, system and remaining
 * installed groups, sorts each group by memory with the largest first, and joins them with divider
 * entries whose label starts with "my_divider". Recommended entries from MainActivity.ads are
 * appended to both lists. ScreenService is started or stopped, and app_running is stored,
 * depending on whether any app is protected. onPostExecute hands both lists to the UI and ends the
 * refresh indicator.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.evvario.process.task.manager.protector.ScreenService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetRunningApps extends AsyncTask<String, Void, String> {
	/**
	 * Static, so constructing a new instance replaces the context seen by every instance.
	 */
	private static Context c;
	private ArrayList<Appka> all, settings, system, disabled, protect;

	public GetRunningApps(Context context) {
		c = context;
	}

	@Override
	protected void onPreExecute() {
		if (FragmentApps.swipeLayout != null)
			FragmentApps.swipeLayout.setRefreshing(true);
	}

	@Override
	protected String doInBackground(String... arg0) {
		all = getActivePackages(c);
		settings = new ArrayList<Appka>(); // made for settings app view
		system = new ArrayList<Appka>();
		disabled = new ArrayList<Appka>();
		protect = new ArrayList<Appka>();
		for (int i = all.size() - 1; i >= 0; i--) { // iterate backwards so removals
													// don't shift unvisited items
			if (all.get(i).getPriority() == 777) { // disabled
				disabled.add(all.get(i));
				all.remove(i);

			} else if (all.get(i).getPriority() == 888) { // protected
				protect.add(all.get(i));
				all.remove(i);

			} else if (all.get(i).getSystem()) {
				system.add(all.get(i));
				all.remove(i);
			}
		}

		// After the removals, all holds only enabled, unprotected, non-system apps.
		all = orderByMemory(all);
		// The divider is inserted at index 0 after sorting, so the sort cannot move it.
		if (all.size() > 0)
			all.add(0, new Appka("", "my_dividerINSTALLED APPS", 0.0, null,
					false, 0, 0, 0, false, null, null));

		if (system.size() > 0)
			all.add(new Appka("", "my_dividerSYSTEM APPS", 0.0, null, false, 0,
					0, 0, false, null, null));
		// The final list is divider, installed apps, divider, system apps; each divider is added
		// only when its group is non-empty.
		all.addAll(orderByMemory(system));

		if (disabled.size() > 0)
			settings.add(new Appka("", "my_dividerDISABLED APPS", 0.0, null,
					false, 0, 0, 0, false, null, null));
		settings.addAll(orderByMemory(disabled));

		SharedPreferences sp = c.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();

		if (protect.size() > 0) {
			settings.add(new Appka("", "my_dividerPROTECTED APPS", 0.0, null,
					false, 0, 0, 0, false, null, null));
			c.startService(new Intent(c, ScreenService.class));
			edit.putBoolean("app_running", true);

		} else {
			c.stopService(new Intent(c, ScreenService.class));
			edit.putBoolean("app_running", false);
		}
		// commit writes synchronously, which happens here on the background thread.
		edit.commit();
		settings.addAll(orderByMemory(protect));

		// The same ad list is appended to both lists, each behind its own divider.
		if (MainActivity.ads != null && MainActivity.ads.getAds().size() > 0) {
			all.add(new Appka("", "my_dividerRECOMMENDED APPS", 0.0, null,
					false, 0, 0, 0, false, null, null));
			all.addAll(MainActivity.ads.getAds());

			settings.add(new Appka("", "my_dividerRECOMMENDED APPS", 0.0, null,
					false, 0, 0, 0, false, null, null));
			settings.addAll(MainActivity.ads.getAds());

		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		FragmentApps.setData(c, all);
		ViewSettings.setData(c, settings);
		FragmentApps.swipeLayout.setRefreshing(false);
	}

	/**
	 * In-place bubble sort by memory, largest first, returning the same list object. Swaps happen
	 * only on strict less-than, so equal entries keep their order; memories 10, 30, 20 become 30,
	 * 20, 10.
	 */
	ArrayList<Appka> orderByMemory(ArrayList<Appka> array) {

		for (int i = 0; i < array.size() - 1; i++) {
			for (int j = 0; j < array.size() - i - 1; j++) {
				if (array.get(j).getMemory() < array.get(j + 1).getMemory()) {
					Appka tmp = array.get(j);
					array.set(j, array.get(j + 1));
					array.set(j + 1, tmp);
				}
			}
		}
		return array;
	}

	/**
	 * Priority is 777 for a disabled app, otherwise 888 when the prefs flag named packageName plus
	 * CommandExecutor.PW is true, otherwise 0. Apps whose label, icon or size lookup throws are
	 * logged and left out.
	 */
	ArrayList<Appka> getActivePackages(Context c) {
		SharedPreferences sp = c.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		ArrayList<Appka> pcg = new ArrayList<Appka>();
		PackageManager pm = c.getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			Boolean sys = false;
			int priority = 0;
			try {
				if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					sys = true;
				if (!packageInfo.enabled)
					priority = 777;
				else if (sp.getBoolean(packageInfo.packageName
						+ CommandExecutor.PW, false))
					priority = 888;
				String label = (String) pm.getApplicationLabel(packageInfo);
				Drawable icon = pm.getApplicationIcon(packageInfo.packageName);
				pcg.add(new Appka(packageInfo.packageName, label, getApkSize(c,
						packageInfo.packageName), icon, sys, 777, priority,
						777, false, null, null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pcg;
	}

	/**
	 * Returns the APK file's length in decimal megabytes, bytes divided by 1,000,000, so
	 * 25,400,000 bytes give 25.4. An unknown package throws NameNotFoundException, which
	 * getActivePackages catches.
	 */
	public static double getApkSize(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		double apkSize = 0.0;
		PackageManager pm = context.getPackageManager();

		apkSize = new File(pm.getApplicationInfo(packageName, 0).publicSourceDir)
				.length() / 1000000.0;

		return apkSize;
	}

}
