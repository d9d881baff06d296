/*
 * Shows the installed-app list in a swipe-to-refresh container. onCreateView inflates the layout,
 * adds a small footer and starts a GetRunningApps load, which later hands its results to setData.
 * The list view, refresh layout and adapter are static, so setData and CommandExecutor use the
 * instance created most recently.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvario.task.manager.R;

import java.util.ArrayList;

public class FragmentApps extends Fragment {
    private static ListView listView;
    public static SwipeRefreshLayout swipeLayout;
    public static ListArrayAdapter listAdapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment, null);

        listView = (ListView)rootView.findViewById(R.id.list);
        // A one-line blank footer with 5-unit text adds a little space below the last row.
        TextView padding = new TextView(getActivity());
        padding.setLines(1);
        padding.setTextSize(5);
        listView.addFooterView(padding, null, true);
        final GetRunningApps task = new GetRunningApps(getActivity());
        task.execute("");
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.best_blue),
                getResources().getColor(R.color.green_light),
                getResources().getColor(R.color.best_blue),
                getResources().getColor(R.color.red));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new load; swipeLayout must already be set, which happens just
                // above.
                FragmentApps.swipeLayout.setRefreshing(true);
                GetRunningApps task = new GetRunningApps(getActivity());
                task.execute("");
            }
        });
        // Switches the spinner on 1000 ms after creation if the first load is still running. This
        // runnable never switches it off.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (task.getStatus() != AsyncTask.Status.FINISHED) FragmentApps.swipeLayout.setRefreshing(true);
            }
        }, 1000);
        return rootView;
    }

    /**
     * Replaces the adapter on every load. The true flag is passed on to ListArrayAdapter. listView
     * is set in onCreateView, so calling this before the view exists throws NullPointerException.
     */
    public static void setData(Context context, ArrayList<Appka> apky) {
        listAdapter = new ListArrayAdapter(context, R.layout.main_item, apky, true);
        listView.setAdapter(listAdapter);
    }
}
