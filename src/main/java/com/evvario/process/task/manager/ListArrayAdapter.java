/*
 * Binds Appka rows to a ListView, with two kinds of rows: dividers, whose label starts with
 * "my_divider", and app or ad rows. Each row has a button. For app rows it toggles the selection
 * and tells MainActivity.updateFromAdapter; rows with priority 777 or 888 open a confirm dialog
 * instead; ad rows report a click. Selection is kept on the Appka objects in the list passed in,
 * which getSelectedMemory, getSelectedAmount and getUserTasksList read. Both dialogs change state
 * through a root shell command or a preference, then rerun GetRunningApps to rebuild the list.
 */
package com.evvario.process.task.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.evvario.task.manager.R;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class ListArrayAdapter extends ArrayAdapter<Appka> {

	private ArrayList<Appka> apps;
	private Context context;
	private Boolean setTimer, isApp;
	
    static class ViewHolder {
        private TextView mem_text, text, sys_text, time_text;
        private ImageButton button;
        private ImageView image;
    }
	
	public ListArrayAdapter(Context context, int resource, ArrayList<Appka> apps, Boolean isApp) {
		super(context, resource, apps);
		this.apps = apps;
		this.context = context;
		this.isApp = isApp;
    }
    
	/**
	 * Dividers are type 0 and other rows type 1, and getViewTypeCount returns 2. A recycled view
	 * therefore always has the layout of its type, which getView relies on when it reuses the
	 * tag's holder.
	 */
	@Override
	public int getItemViewType(int position) {
		Appka a = getItem(position);
		return a.getAppName().startsWith("my_divider") ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getCount() {
		return apps.size();
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        final ViewHolder holder;
        // Views are looked up only when a row is inflated. A divider's holder gets only text and
        // button, and the divider branch below uses only text.
        if (convertView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == 0)  {
            	convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_item_divider, null);
            } else {
            	convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_item, null);
            	holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            	holder.mem_text = (TextView) convertView.findViewById(R.id.mem_text);
            	holder.sys_text = (TextView) convertView.findViewById(R.id.sys_text);
            	holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            }
            holder.button = (ImageButton) convertView.findViewById(R.id.button);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
		Appka a = getItem(position);
		if (a.getAppName().startsWith("my_divider")) {
			holder.text.setText(a.getAppName().replace("my_divider", ""));
		} else {
			// Two decimals in the default locale, e.g. 12.345 shows as "12.35 MB".
			String mem = String.format("%.2f MB", a.getMemory());
			
			if (a.getBoosted()) mem = "BOOSTED: " + mem;
			
			holder.text.setText(a.getAppName());
			holder.mem_text.setText(mem);
			holder.image.setImageDrawable(a.getIcon());
			
			// The SYSTEM/USER label is shown only for non-ad rows whose importance is not 777;
			// other rows clear it, because a recycled view may still hold an old label.
			if (a.getAd() == null && a.getImportance() != 777) {
				if (a.getSystem()) {
					holder.sys_text.setText("SYSTEM ");
					holder.sys_text.setTextColor(context.getResources().getColor(R.color.pink));
				} else {
					holder.sys_text.setText("USER ");
					holder.sys_text.setTextColor(context.getResources().getColor(R.color.green_light));
				}
			} else {
				holder.sys_text.setText("");
			}

			// Button image follows state: selected and boosted, selected only, or off.
			if (a.getSelected() && a.getBoosted()) holder.button.setImageResource(R.drawable.on_boost);
			else if (a.getSelected()) holder.button.setImageResource(R.drawable.on);
			else holder.button.setImageResource(R.drawable.off);
			
			
			// Each branch sets every styled property, so a recycled view never keeps the style of
			// a row bound earlier.
			if (a.getBoosted()) {
				holder.text.setTextColor(Color.parseColor("#F0000000"));
				holder.button.setBackgroundColor(context.getResources().getColor(R.color.best_blue));
				holder.mem_text.setTextColor(Color.parseColor("#FFFFFF"));
				holder.text.setTypeface(null, Typeface.BOLD);
			} else {
				holder.text.setTextColor(Color.parseColor("#90000000"));
				holder.button.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				holder.mem_text.setTextColor(context.getResources().getColor(R.color.best_blue));
				holder.text.setTypeface(null, Typeface.NORMAL);
			}
			
			// Rows with priority 777 or 888 show no toggle image; their button opens a dialog
			// instead.
			if (a.getPriority() == 777 || a.getPriority() == 888) holder.button.setImageDrawable(null);
			// Ad rows overwrite the title, text, icon and button image set above with the ad's own
			// content.
			if (a.getAd() != null) {
				holder.text.setText(a.getAd().getTitle());
				holder.mem_text.setText(a.getAd().getDescription());
				holder.button.setImageResource(R.drawable.download);
				holder.image.setImageBitmap(a.getAd().getImageBitmap());
				// The impression is reported when the ad's row is shown.
				a.getAd().sendImpression(context);
			}
		}
		
		// The position is stored in the button's tag and the listener is attached again on each
		// bind, so a click reads the row now shown, even in a recycled view.
		holder.button.setTag(position);
		holder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int tag = (Integer) v.getTag();
				if (!getItem(tag).getAppName().startsWith("my_divider")) {
					// 777 marks a disabled package, 888 a protected one
					if (getItem(tag).getPriority() == 777) showEnableDialog(getItem(tag));
					else if (getItem(tag).getPriority() == 888) showDialog(getItem(tag));
					else if (getItem(tag).getAd() != null) getItem(tag).getAd().sendClick(context);
					else {
						// Flips the selection on the model and sets the image at once without a
						// full redraw; MainActivity then recomputes its totals from the adapter.
						Boolean selected = getItem(tag).getSelected();
						getItem(tag).setSelected(!selected);
						if (selected) ((ImageButton) v).setImageResource(R.drawable.off);
						else {
							if (getItem(tag).getBoosted()) ((ImageButton) v).setImageResource(R.drawable.on_boost);
							else ((ImageButton) v).setImageResource(R.drawable.on);
						}
						MainActivity.updateFromAdapter(context, isApp);
					}
				} 
			}
		});
		
		return convertView;
	}
	
	/**
	 * Each double is added into an int by compound assignment, which truncates after every step:
	 * selected rows of 1.6 and 1.6 give 1, then 2, not 3.2.
	 */
	public int getSelectedMemory() {
		int sum = 0;
		for (Appka a: apps) {
			if (a.getSelected()) sum += a.getMemory();
		}
		return sum;
	}

	public int getSelectedAmount() {
		int count = 0;
		for (Appka a: apps) {
			if (a.getSelected()) count++;
		}
		return count;
	}
	
	public ArrayList<Appka> getList() {
		return apps;
	}
	
	/**
	 * Keeps non-system rows that are not in the foreground. Dividers and ads are left out.
	 */
	public ArrayList<Appka> getUserTasksList() {
		ArrayList<Appka> apky = new ArrayList<Appka>();
		for (Appka a: apps) {
			if (!a.getSystem() && a.getImportance() != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !a.getAppName().startsWith("my_divider") && a.getAd() == null) apky.add(a);
		}
		return apky;
	}

	/**
	 * Yes runs "pm enable <package>" in a root shell and reloads the list through GetRunningApps
	 * once the command completes. If getting the shell fails, the exception is only printed and no
	 * reload happens.
	 */
	public static void showEnableDialog(final Appka a) {
		new AlertDialogWrapper.Builder(MainActivity.mainActivity)
        .setTitle("Enable?")
        .setMessage(a.getAppName() + '\n' + a.getPcgName())
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final CommandCapture command = new CommandCapture(0,	"pm enable " + a.getPcgName()) {
					@Override
					public void commandCompleted(int id, int exitCode) {
						GetRunningApps task = new GetRunningApps(MainActivity.mainActivity);
						task.execute("");
					}
				};
				try {
		        	RootTools.getShell(true).add(command);
				} catch (IOException e) {e.printStackTrace();
				} catch (TimeoutException e) {e.printStackTrace();
				} catch (RootDeniedException e) {e.printStackTrace();}
			}
    	})
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
    	}).show();
	}
	
	/**
	 * Yes stores false under the package name plus CommandExecutor.PW, commits synchronously, then
	 * reloads the list so the row is rebuilt.
	 */
	public static void showDialog(final Appka a) {
		new AlertDialogWrapper.Builder(MainActivity.mainActivity)
        .setTitle("Remove protection?")
        .setMessage(a.getAppName() + '\n' + a.getPcgName())
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final SharedPreferences sp = MainActivity.mainActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor e  = sp.edit();
				e.putBoolean(a.getPcgName() + CommandExecutor.PW, false);
		        e.commit();
		        GetRunningApps task = new GetRunningApps(MainActivity.mainActivity);
		        task.execute("");
			}
    	}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
    	}).show();
	}
}
