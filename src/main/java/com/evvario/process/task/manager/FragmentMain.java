/*
 * Drives the main screen, which offers boost, hibernate and kill actions over the user tasks
 * listed by FragmentTasksUser, showing a summary text, three progress wheels and up to three task
 * icons. Every view reference and the loading state are static fields. The static methods
 * startLoading, stopLoading and updateInfoImages can therefore be called from other classes, but
 * only after onCreateView has run initViews. The expected order is startLoading while tasks load,
 * then stopLoading, which takes a snapshot of the task list, counts it, sums its memory and
 * renders the boost view. The mode buttons then set the shared mode value that the main button
 * passes to CommandExecutor.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvario.task.manager.R;

import java.util.ArrayList;

public class FragmentMain extends Fragment {

	static ImageButton button1, button2, button3, button4, settingsBack;
	static LinearLayout infoLayout, controlLayout, texts, settingsLayout, confirmLayout, moreLay;
	static TextView text1title, text2title, text3title, text1, text2, text3, selectText, mainText, cText1, cText2, cText3, cText4, prgText3;
	static RelativeLayout prgLay1, prgLay2, prgLay3;
	static ImageView prgImg1, prgImg2, prgImg3;
	public static Button btnBoost, btnKill, btnHiber, mainButton, settingsButton;
	public static ProgressWheel wheel1, wheel2, wheel3;
	private View v;
	/**
	 * Action code handed to CommandExecutor.preExecute: 1 is boost, 2 hibernate, 3 kill; the mode
	 * buttons change it only once loading has finished.
	 */
	private static int mode = 1; // default boost mode
	/**
	 * Snapshot of the adapter's user tasks taken in stopLoading; it stays null until the first
	 * load completes.
	 */
	static ArrayList<Appka> userTasks;
	/**
	 * Size of userTasks; it picks singular or plural wording in changeInfoText and how many icon
	 * slots updateInfoImages shows.
	 */
	static int selectedAmount = 0;
	/**
	 * Cleared by startLoading and set by stopLoading; the mode buttons ignore clicks while it is
	 * false.
	 */
	public static Boolean isLoaded = false;
	/**
	 * Total memory of userTasks formatted like "165 MB", appended to each mode's summary.
	 */
	static String mainString;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.main_fragment, null);
		// initViews must run before ViewSettings.initSettings and before any static method here,
		// since all of them read the static view fields.
		initViews();
		ViewSettings.initSettings(getActivity(), v);
		return v;
	}

	/**
	 * Puts the screen in its loading look: clears isLoaded so the mode buttons do nothing, spins
	 * the wheels with no fixed progress, and leaves only the first icon slot visible with its
	 * image cleared.
	 */
	public static void startLoading() {
		isLoaded = false;
		spinWheels(false);
		mainText.setText("Loading...");
		prgLay1.setVisibility(View.VISIBLE);
		prgLay2.setVisibility(View.GONE);
		prgLay3.setVisibility(View.GONE);
		prgImg1.setImageBitmap(null);
	}

	/**
	 * Reads the list from FragmentTasksUser.listAdapter, so FragmentTasksUser.setData must have
	 * created that adapter first; selectedAmount and mainString are computed before changeInfoText
	 * because it uses both.
	 */
	public static void stopLoading(Context c) {
		isLoaded = true;
		userTasks = FragmentTasksUser.listAdapter.getUserTasksList();
		selectedAmount = userTasks.size();
		mainString = getMemory();
		changeInfoText("boost", c);
	}

	private void initViews() {
		mainText = (TextView) v.findViewById(R.id.circleText);
		prgText3 = (TextView) v.findViewById(R.id.progres_text3);
		infoLayout = (LinearLayout) v.findViewById(R.id.infoLayout);
		controlLayout = (LinearLayout) v.findViewById(R.id.controlLayout);
		confirmLayout = (LinearLayout) v.findViewById(R.id.confirmLayout);
		texts = (LinearLayout) v.findViewById(R.id.texts);
		wheel1 = (ProgressWheel) v.findViewById(R.id.progress_wheel1);
		wheel2 = (ProgressWheel) v.findViewById(R.id.progress_wheel2);
		wheel3 = (ProgressWheel) v.findViewById(R.id.progress_wheel3);
		prgImg1 = (ImageView) v.findViewById(R.id.progress_image1);
		prgImg2 = (ImageView) v.findViewById(R.id.progress_image2);
		prgImg3 = (ImageView) v.findViewById(R.id.progress_image3);
		prgLay1 = (RelativeLayout) v.findViewById(R.id.progress_layout1);
		prgLay2 = (RelativeLayout) v.findViewById(R.id.progress_layout2);
		prgLay3 = (RelativeLayout) v.findViewById(R.id.progress_layout3);

		text1title = (TextView) v.findViewById(R.id.text1title);
		text2title = (TextView) v.findViewById(R.id.text2title);
		text3title = (TextView) v.findViewById(R.id.text3title);
		text1 = (TextView) v.findViewById(R.id.text1);
		text2 = (TextView) v.findViewById(R.id.text2);
		text3 = (TextView) v.findViewById(R.id.text3);
		selectText = (TextView) v.findViewById(R.id.selectText);

		cText1 = (TextView) v.findViewById(R.id.cText1);
		cText2 = (TextView) v.findViewById(R.id.cText2);
		cText3 = (TextView) v.findViewById(R.id.cText3);
		cText4 = (TextView) v.findViewById(R.id.cText4);

		button1 = (ImageButton) v.findViewById(R.id.button1);
		button2 = (ImageButton) v.findViewById(R.id.button2);
		button3 = (ImageButton) v.findViewById(R.id.button3);
		button4 = (ImageButton) v.findViewById(R.id.button4);

		moreLay = (LinearLayout) v.findViewById(R.id.moreLay);
		settingsLayout = (LinearLayout) v.findViewById(R.id.settingsLayout);

		btnBoost = (Button) v.findViewById(R.id.btnBoost);
		btnKill = (Button) v.findViewById(R.id.btnKill);
		btnHiber = (Button) v.findViewById(R.id.btnHiber);

		mainButton = (Button) v.findViewById(R.id.mainButton);
		settingsButton = (Button) v.findViewById(R.id.settingsButton);
		settingsBack = (ImageButton) v.findViewById(R.id.settingsBack);

		btnBoost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clicks before stopLoading are ignored, so mode keeps its previous value.
				if (isLoaded) {
					changeInfoText("boost", getActivity());
					mode = 1;
				}
			}
		});

		btnHiber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isLoaded) {
					changeInfoText("hibernate", getActivity());
					mode = 2;
					// Hibernate needs the "pro" flag; without it the label is set to UNLOCK after
					// changeInfoText has set CONFIRM, and the main button's handler opens the
					// purchase flow instead.
					SharedPreferences sp = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
					if (!sp.getBoolean("pro", false))
						mainButton.setText("UNLOCK");
				}
			}
		});

		btnKill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isLoaded) {
					changeInfoText("kill", getActivity());
					mode = 3;
				}
			}
		});

		mainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
				// Mode 2 without the pro flag goes to purchase whether or not loading has
				// finished.
				if (mode == 2 && !sp.getBoolean("pro", false)) {
					MainActivity.BuyPro();
				} else {
					// Runs the chosen action only with a loaded, non-empty list; otherwise a toast
					// tells whether loading is still in progress or no tasks exist.
					if (userTasks != null && userTasks.size() > 0 && isLoaded) {
						CommandExecutor.preExecute(getActivity(), mode, userTasks);
					} else if (!isLoaded) {
						Toast.makeText(getActivity(), "Loading...", Toast.LENGTH_SHORT).show();
					} else if (userTasks.size() == 0) {
						Toast.makeText(getActivity(), "No user tasks running...", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showSettings(getActivity());
			}
		});

		settingsBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideSettings(getActivity());
			}
		});
	}

	private static void showSettings(Context c) {
		// The panel is made visible right after the slide-in animation starts, so it is drawn
		// while it animates.
		Animation a = AnimationUtils.loadAnimation(c, R.anim.bottom_up_total);
		settingsLayout.startAnimation(a);
		settingsLayout.setVisibility(View.VISIBLE);
	}

	private static void hideSettings(Context c) {
		Animation a = AnimationUtils.loadAnimation(c, R.anim.up_bottom_total);
		settingsLayout.startAnimation(a);
		// The panel is hidden only in onAnimationEnd, so it stays visible while it slides out;
		// hiding it at once would cut the animation short.
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				settingsLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Renders one mode. All three mode buttons are reset to white, then the chosen one is
	 * highlighted, the wheels and titles are recoloured, and the summary and three description
	 * lines are filled from the mode's string array. For example, boost with selectedAmount 5 and
	 * mainString "340 MB" gives "Boost\n All 5 user tasks, 340 MB"; with 1 task it gives "Boost\n
	 * 1 user task, 340 MB".
	 */
	private static void changeInfoText(String mode, Context c) {
		String[] texts = null;
		String tasks = " user tasks, ";
		String all = " All ";
		if (selectedAmount == 1) {
			tasks = " user task, ";
			all = " ";
		}
		// Any mode switch resets the label to CONFIRM, replacing an earlier UNLOCK.
		mainButton.setText("CONFIRM");
		btnBoost.setTextColor(c.getResources().getColor(R.color.white));
		btnKill.setTextColor(c.getResources().getColor(R.color.white));
		btnHiber.setTextColor(c.getResources().getColor(R.color.white));
		if (mode.equals("boost")) {
			changeColors(c.getResources().getColor(R.color.best_blue));
			texts = c.getResources().getStringArray(R.array.boost);
			mainText.setText("Boost\n" + all + selectedAmount + tasks + mainString);
			btnBoost.setTextColor(c.getResources().getColor(R.color.light_blue));
			mainButton.setBackgroundResource(R.drawable.material_button_blue);
		} else if (mode.equals("hibernate")) {
			changeColors(c.getResources().getColor(R.color.green_light));
			texts = c.getResources().getStringArray(R.array.hibernate);
			mainText.setText("Hibernate\n" + all + selectedAmount + tasks + mainString);
			btnHiber.setTextColor(c.getResources().getColor(R.color.green_light));
			mainButton.setBackgroundResource(R.drawable.material_button_green);
		} else if (mode.equals("kill")) {
			changeColors(c.getResources().getColor(R.color.red));
			texts = c.getResources().getStringArray(R.array.kill);
			mainText.setText("Kill\n" + all + selectedAmount + tasks + mainString);
			btnKill.setTextColor(c.getResources().getColor(R.color.red));
			mainButton.setBackgroundResource(R.drawable.material_button_red);
		}
		// The mode's string array needs at least three entries; an empty third entry also blanks
		// the third title.
		text1.setText(texts[0]);
		text2.setText(texts[1]);
		text3.setText(texts[2]);
		if (texts[2].equals(""))
			text3title.setText("");
		else
			text3title.setText(c.getResources().getString(R.string.changes));

		// Runs last so that, with no tasks, its fixed message replaces the summary set above.
		updateInfoImages();
	}

	/**
	 * Shows one icon slot per task, up to three. With four or more tasks the third slot shows "+N"
	 * for the tasks beyond the first two, so 5 tasks show two icons and "+3". With zero tasks it
	 * shows a tick and the optimized message instead of the summary.
	 */
	public static void updateInfoImages() {
		prgLay2.setVisibility(View.GONE);
		prgLay3.setVisibility(View.GONE);
		prgImg3.setVisibility(View.VISIBLE);
		prgText3.setVisibility(View.INVISIBLE);
		if (selectedAmount == 0) {
			mainText.setText("100% optimized\nNo user tasks running...");
			prgImg1.setImageResource(R.drawable.tick);
		} else if (selectedAmount == 1) {
			// only the first progress layout is shown
		} else if (selectedAmount == 2) {
			prgLay2.setVisibility(View.VISIBLE);
		} else if (selectedAmount == 3) {
			prgLay2.setVisibility(View.VISIBLE);
			prgLay3.setVisibility(View.VISIBLE);
		} else {
			prgLay2.setVisibility(View.VISIBLE);
			prgLay3.setVisibility(View.VISIBLE);
			prgImg3.setVisibility(View.INVISIBLE);
			prgText3.setVisibility(View.VISIBLE);
			prgText3.setText("+" + (selectedAmount - 2));
		}
		int i = 0;

		// Assigns icons from the first three tasks in list order and returns after the third. With
		// four or more tasks the third icon is still set but stays invisible behind the count.
		for (Appka appka : userTasks) {
			if (i == 0) {
				prgImg1.setImageDrawable(appka.getIcon());
			} else if (i == 1) {
				prgImg2.setImageDrawable(appka.getIcon());
			} else if (i == 2) {
				prgImg3.setImageDrawable(appka.getIcon());
				return;
			}
			i++;

		}
	}

	/**
	 * Adds up each task's memory and labels it in MB; tasks of 120 and 45 give "165 MB", and an
	 * empty list gives "0 MB".
	 */
	private static String getMemory() {
		int sum = 0;
		for (Appka a : userTasks) {
			sum += a.getMemory();
		}
		return sum + " MB";
	}

	/**
	 * Applies one colour to the wheels and titles, then gives each wheel the fixed progress used
	 * once a mode is shown.
	 */
	private static void changeColors(int color) {
		wheel1.setBarColor(color);
		wheel2.setBarColor(color);
		wheel3.setBarColor(color);
		text1title.setTextColor(color);
		text2title.setTextColor(color);
		text3title.setTextColor(color);
		spinWheels(true);
	}

	/**
	 * With stop false the wheels only spin, as during loading; with true each wheel also gets
	 * progress 10 after spin().
	 */
	static void spinWheels(boolean stop) {
		wheel1.spin();
		wheel2.spin();
		wheel3.spin();
		if (stop) {
			wheel1.setProgress(10);
			wheel2.setProgress(10);
			wheel3.setProgress(10);
		}
	}

}
