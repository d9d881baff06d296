package com.evvario.process.task.manager.protector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evvario.task.manager.R;

/**
 * Full-screen PIN pad drawn over other apps. It goes away once the typed digits equal the stored
 * password, or when the home button is pressed.
 */
public class Overlay {

	private Context context;
	private WindowManager.LayoutParams params;
	private WindowManager windowManager;
	private View mView;
	private EditText pw;
	private Button digitButton1;
	private Button digitButton2;
	private Button digitButton3;
	private Button digitButton4;
	private Button digitButton5;
	private Button digitButton6;
	private Button digitButton7;
	private Button digitButton8;
	private Button digitButton9;
	private Button digitButton0;
	private ImageButton bback;
	private Button bremove;
	private Vibrator myVib;
	private SharedPreferences sp;

	public Overlay(Context c) {

		// set context and vars
		context = c;
		sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mView = View.inflate(context, R.layout.overlay, null);
		pw = (EditText) mView.findViewById(R.id.pw);

		// get vibrator
		myVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		// set listeners
		buttonListeners();

		// display itself
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		// TYPE_SYSTEM_ALERT draws above other apps; FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL
		// lets touches outside this view reach the windows behind it.
		params.gravity = Gravity.CENTER;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	// add view
	public void showOverlay() {
		windowManager.addView(mView, params);
	}

	// destroy instance of drawing itself and remove it from the window
	public void hideOverlay() {
		// Cleared here as well, so a later Alarm tick does not try to hide this view a second
		// time.
		Alarm.isShown = false;
		windowManager.removeView(mView);
		// The view is dropped, so an instance is single-use; Alarm creates a new Overlay for each
		// lock.
		mView = null;
	}

	private boolean checkPw() {
		// The fallback only applies when no password is stored; the keypad adds digits only, so
		// that fallback is never matched. Appending "" turns the Editable into a String for
		// equals.
		return sp.getString("myPassword", "somethingWhichDontMatch").equals(pw.getText() + "");
	}

	// add char to password
	private void addChar(String ch) {
		// Short 20 ms vibration as key feedback.
		myVib.vibrate(20);
		pw.setText(pw.getText() + ch);
		// Checked after every digit, with no confirm step: a stored "1234" unlocks on the fourth
		// press.
		if (checkPw())
			hideOverlay();
	}

	// remove char from password
	private void removeChar() {
		myVib.vibrate(20);
		String text = pw.getText() + "";
		// Skips an empty field, where substring(0, -1) would throw.
		if (text.length() > 0) {
			pw.setText(text.substring(0, text.length() - 1));
		}
	}

	private void buttonListeners() {

		digitButton1 = (Button) mView.findViewById(R.id.b1);
		digitButton2 = (Button) mView.findViewById(R.id.b2);
		digitButton3 = (Button) mView.findViewById(R.id.b3);
		digitButton4 = (Button) mView.findViewById(R.id.b4);
		digitButton5 = (Button) mView.findViewById(R.id.b5);
		digitButton6 = (Button) mView.findViewById(R.id.b6);
		digitButton7 = (Button) mView.findViewById(R.id.b7);
		digitButton8 = (Button) mView.findViewById(R.id.b8);
		digitButton9 = (Button) mView.findViewById(R.id.b9);
		digitButton0 = (Button) mView.findViewById(R.id.b0);
		bremove = (Button) mView.findViewById(R.id.bremove);
		bback = (ImageButton) mView.findViewById(R.id.bback);

		// buttons
		digitButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addChar("1");
			}
		});

		digitButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addChar("2");
			}
		});

		digitButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addChar("3");
			}
		});

		digitButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addChar("4");
			}
		});

		digitButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addChar("5");
			}
		});

		digitButton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addChar("6");
			}
		});

		digitButton7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addChar("7");
			}
		});

		digitButton8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addChar("8");
			}
		});

		digitButton9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addChar("9");
			}
		});

		digitButton0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addChar("0");
			}
		});

		// remove
		bremove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				removeChar();
			}
		});

		// HOME
		bback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the locked app for the home screen instead of unlocking. NEW_TASK is
				// needed because the context may not be an activity. Returning to the locked app
				// later changes the top package again and shows a new overlay.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startMain);
				hideOverlay();
			}
		});
	}
}
