/*
 * Supplies the main pager's three pages by position: 0 builds FragmentTasksUser, 1 FragmentMain
 * and any other position FragmentApps, each titled from TITLES at the same index.
 */
package com.evvario.process.task.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three pages of MainActivity: running tasks, the main page and installed apps.
 */
class TestFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * The length of this array sets getCount, so an extra title adds a page that getItem fills
	 * with FragmentApps.
	 */
	private static final String[] TITLES = {"TASKS", "MAIN", "APPS"};

	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) return new FragmentTasksUser();
		if (position == 1) return new FragmentMain();
		return new FragmentApps();
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
