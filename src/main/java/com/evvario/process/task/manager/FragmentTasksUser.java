/*
 * Hosts the list of running user tasks with pull-to-refresh. Each creation of the view and each
 * swipe starts a GetRunningTasks background load. The static setData installs a new
 * ListArrayAdapter over a given task list, and FragmentMain.stopLoading reads its task list from
 * that adapter. The list view, adapter and refresh layout are static, so setData works only after
 * onCreateView has assigned listView.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvario.task.manager.R;

import java.util.ArrayList;

public class FragmentTasksUser extends Fragment {
	private static ListView listView;
	public static ListArrayAdapter listAdapter;
	public static SwipeRefreshLayout swipeLayout;

	private View v;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// The load starts before the layout is inflated. This works because an AsyncTask's
    	// onPostExecute runs on the UI thread, so it cannot run until this method has returned and
    	// listView is set.
    	final GetRunningTasks task = new GetRunningTasks(getActivity());
    	task.execute("");
    	
        v = inflater.inflate(R.layout.fragment, null);
        listView = (ListView) v.findViewById(R.id.list);
        
        // Small empty footer view at the end of the list
		TextView mView = new TextView(getActivity());
        mView.setLines(1);
        mView.setTextSize(5);
        // A one-line, very small footer adds spacing after the last item.
        listView.addFooterView(mView, null, true);

        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.best_blue),
                getResources().getColor(R.color.green_light),
                getResources().getColor(R.color.best_blue),
                getResources().getColor(R.color.red));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);                
                GetRunningTasks task = new GetRunningTasks(getActivity());
            	task.execute("");
            }
        });
        
        // The refresh indicator is switched on one second after the view is created, unless the
        // first load has already finished.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
            	// Only the task started in onCreateView is checked here, not tasks started by a
            	// swipe.
            	if (task.getStatus() != AsyncTask.Status.FINISHED) swipeLayout.setRefreshing(true);
            }
        }, 1000);

		return v;
	}

	/**
	 * Replaces any previous adapter, so FragmentMain sees the new list only if it reads
	 * listAdapter after this call.
	 */
	public static void setData(Context c, ArrayList<Appka> apky) {
		// Populate list with the loaded tasks
		listAdapter = new ListArrayAdapter(c, R.layout.main_item, apky, false);
		listView.setAdapter(listAdapter);
	}
	
	/**
	 * The loop ends only on interrupt; each tick posts the refresh to the UI thread because views
	 * may only be changed there.
	 */
	private void startThreadUpdater() {
		// Thread to update ListView data on every second
		Thread t = new Thread() {

			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						Thread.sleep(1000);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (listAdapter != null) {
									for (int i = 0; i < listAdapter.getCount(); i++) {
										updateTime(i);
									}
								}
							}
						});
					}
				} catch (InterruptedException e) {
				}
			}
		};

		t.start();
	}

	/**
	 * Writes SystemClock.elapsedRealtime minus the item's start time; for example, a start time of
	 * 5000 read at 65000 gives 60000. Rows without a created child view return null and are
	 * skipped.
	 */
	private void updateTime(int i) {
		if (listAdapter.getList().size() != 0) {
			View v = listView.getChildAt(i);

			if (v != null) {
				Long time = SystemClock.elapsedRealtime()
						- listAdapter.getList().get(i).getStartTime();

				TextView someText = (TextView) v.findViewById(R.id.time_text);
				someText.setText(time + "");
			}
		}
	}


}
