/*
 * Static wiring for the settings screen. initSettings binds the list and three buttons (password
 * setup, store rating, feedback email), setData installs an adapter, and setupDialog runs the
 * password dialog. All state is in static fields, so initSettings must run before setData or
 * setupDialog, which use listView and sp. The dialog's OK button is enabled only while pw0 and pw1
 * are both true. pw0 means the current password matches or none is set; pw1 means the two new
 * entries match and are not blank. checkEnabled recomputes this after each text change.
 */
package com.evvario.process.task.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvario.task.manager.R;

import java.util.ArrayList;

public class ViewSettings {

	private static ListView listView;
	public static ListArrayAdapter listAdapter;
	private static TextView pwInfo0, pwInfo;
	private static Button pwSetup;
	private static Button dislike, like;
    /**
     * Validity flags for the password dialog: pw0 for the current password, pw1 for the
     * new-password pair.
     */
    private static Boolean pw0, pw1;
	private static EditText passwordInput0, passwordInput1, passwordInput2;
	private static View positiveAction;
	private static SharedPreferences sp;

	
    public static void initSettings(final Activity a, View v) {
		sp = a.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		listView = (ListView) v.findViewById(R.id.list);
		TextView view = new TextView(a);
		view.setLines(1);  
		view.setTextSize(5);
		// A tiny one-line footer adds a little space after the last row.
		listView.addFooterView(view, null, true);
		pwSetup = (Button) v.findViewById(R.id.pwSetup);
		like = (Button) v.findViewById(R.id.like);
		dislike = (Button) v.findViewById(R.id.dislike);
		pwSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setupDialog(a);
			}
		});
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String appPackageName = a.getPackageName();
				try {
		            // Tries the store app's market scheme first; if no activity handles it, the
		            // exception falls back to the store's web page.
		            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		        } catch (ActivityNotFoundException anfe) {
		            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		        }
			}
		});
		dislike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
		        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Root Task Manager PROBLEM (ENGLISH)");
		        // The chooser lets the user pick a mail app; the recipient and subject are filled
		        // in.
		        a.startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		});
	}
	
	public static void setData(Context c, ArrayList<Appka> apky) { 
		// isApp is true here, and the adapter passes it to MainActivity.updateFromAdapter on each
		// toggle.
		listAdapter = new ListArrayAdapter(c, R.layout.main_item, apky, true);
		listView.setAdapter(listAdapter);
	}
	
	public static void setupDialog(final Context c) {
		// Reset on each opening because the static flags would otherwise keep the previous
		// dialog's state.
		pw0 = false; pw1 = false;
		MaterialDialog dialog = new MaterialDialog.Builder(c)
			.title("Password setup")
			.customView(R.layout.pw_setup, true)
		    .positiveText("OK")
		    .negativeText("Cancel")
		    .callback(new MaterialDialog.ButtonCallback() {
		        @Override
		        public void onPositive(MaterialDialog dialog) {
		            // Saves the first new-password field under "myPassword"; this is reachable
		            // only while checkEnabled has OK enabled.
		            SharedPreferences.Editor e = sp.edit();
		            e.putString("myPassword", passwordInput1.getText().toString());
		            e.commit();
		            Toast.makeText(c, "Password successfully created", Toast.LENGTH_LONG).show();
		        }
		        @Override
		        public void onNegative(MaterialDialog dialog) {
		        }
		    })
		    .build();
        // No password yet: the current-password field is not needed
        if (sp.getString("myPassword", "").equals("")) {
        	// With no stored password, the current-password check counts as passed, so only the
        	// new pair matters.
        	pw0 = true;
        	dialog.getCustomView().findViewById(R.id.pwText0).setVisibility(View.GONE);
        	dialog.getCustomView().findViewById(R.id.password0).setVisibility(View.GONE);
        }    
        pwInfo0 = (TextView) dialog.getCustomView().findViewById(R.id.pwInfo0);
    	passwordInput0 = (EditText) dialog.getCustomView().findViewById(R.id.password0);
    	passwordInput0.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {}
            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
    			// Checked on every keystroke: valid when no password is stored or the typed text
    			// equals the stored one exactly.
    			if (sp.getString("myPassword", "").equals("") || sp.getString("myPassword", "").equals(passwordInput0.getText().toString())) {
    				pw0 = true;
    				pwInfo0.setText("");
    			} else {
    				pw0 = false;
    				pwInfo0.setText("Wrong current password");
    			}
    			checkEnabled();
    		}
        });
    	
        positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
    	pwInfo = (TextView) dialog.getCustomView().findViewById(R.id.pwInfo);
    	passwordInput1 = (EditText) dialog.getCustomView().findViewById(R.id.password1);
    	passwordInput2 = (EditText) dialog.getCustomView().findViewById(R.id.password2);
    	
    	passwordInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {}
            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
    			// Both fields must be equal and the edited one non-blank after trimming: "ab" and
    			// "ab" pass, but "  " and "  " fail.
    			if (passwordInput1.getText().toString().equals(passwordInput2.getText().toString()) && s.toString().trim().length() > 0) {
    				pw1 = true;
    				pwInfo.setText("");
    			} else {
    				pw1 = false;
    				pwInfo.setText("Password does not match");
    			}
    			checkEnabled();
    		}
        });
    	// Mirrors the first watcher so that editing either field rechecks the pair.
    	passwordInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {}
            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
    			if (passwordInput1.getText().toString().equals(passwordInput2.getText().toString()) && s.toString().trim().length() > 0) {
    				pw1 = true;
    				pwInfo.setText("");
    			} else {
    				pw1 = false;
    				pwInfo.setText("Password does not match");
    			}
    			checkEnabled();
    		
    		}
        });
	    
	    dialog.show();
	    // Disabled after show so the dialog opens with OK inactive until both checks pass;
	    // positiveAction was fetched from this dialog above.
	    positiveAction.setEnabled(false);

	}
	
	/**
	 * Called by all three text watchers to apply the current state of both flags to the OK button.
	 */
	private static void checkEnabled() {
		if (pw0 && pw1) {
			positiveAction.setEnabled(true);
		} else {
			positiveAction.setEnabled(false);
		}
	}

}
