/*
 * Runs the main screen of a task and app manager. A pager shows the task and app lists, with a
 * bottom control bar of four action buttons, an info and confirm panel, and a pro unlock bought
 * through Play billing. List fragments call updateFromAdapter whenever the selection changes; that
 * method fills the selection summary, shows or hides the control bar, and relabels the buttons for
 * tasks or apps. Pressing an action button sets the static mode and ACTIVE code and opens or
 * refreshes the info panel. Confirming passes ACTIVE to CommandExecutor, or opens the unlock
 * dialog for pro-only actions.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.evvario.task.manager.R;
import com.stericson.RootTools.RootTools;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class MainActivity extends FragmentActivity implements BillingProcessor.IBillingHandler{

	/**
	 * Supplies the pages for mPager; onCreate opens page 1 first.
	 */
	private TestFragmentAdapter mAdapter;
	private ViewPager mPager;
	private PageIndicator mIndicator;
	/**
	 * Holds the "prefs" file that stores the "pro", "boost" and "hibernate" purchase flags.
	 */
	private SharedPreferences sp;
	
	/**
	 * The views are static so that the static helpers and other classes can reach them without an
	 * activity reference; initUI reassigns them every time onCreate runs.
	 */
	static LinearLayout controlLayout, infoLayout, confirmLayout, texts, moreLay;
	static Button btnClear, btnUninstall, btnDisable, btnProtect, yesButton, noButton;
	static ImageButton button1, button2, button3, button4;
	static RelativeLayout prgLay1, prgLay2, prgLay3;
	static TextView mainText, cText1, cText2, cText3, cText4, selectText, prgText3, text1title, text2title, text3title;
	static TextView text1, text2, text3;
	public static ProgressWheel wheel1, wheel2, wheel3;
	static ImageView prgImg1, prgImg2, prgImg3;
	static View pomView;
	/**
	 * Action code passed to CommandExecutor.preExecute: 1 boost, 2 hibernate, 3 kill, 4 uninstall,
	 * 5 clear or restart, 6 disable, 7 protect; the confirm button treats 2 and 7 as pro-only.
	 */
	static int ACTIVE = 1;
	
    // Product ids
	public static final String SKU_PRO = "pro";
	public static final String SKU_BOOST = "boost";
	public static final String SKU_HIBERNATE = "hibernate";
	
	public static BillingProcessor bp;
	/**
	 * Set in onCreate so that the static BuyPro can build its dialog and start a purchase.
	 */
	public static FragmentActivity mainActivity;
	/**
	 * Key that changeInfoText uses to choose the colours, text arrays and headline for the info
	 * panel.
	 */
	static String mode = "";
	/**
	 * True while the control bar acts on the app list, false for the task list;
	 * changeButtonsToApps sets it.
	 */
	static boolean isApps = false;
	/**
	 * Number of selected entries; updateFromAdapter copies it from the active list adapter and the
	 * info headline uses it for its count and plural.
	 */
	static int selectedAmount = 0;
	/**
	 * Selected memory as "<n> MB", appended to the info headline.
	 */
	static String mainString;
	/**
	 * True while the info and confirm panel is open; showInfo and hideInfo use it to avoid running
	 * their animations twice.
	 */
	static Boolean confirm = false;
	public static NativeAds ads;
	
	/**
	 * Lets onResume skip its refresh on the resume that directly follows onCreate.
	 */
	private boolean onCreateRunned = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateRunned = true;
        setContentView(R.layout.activity_main);
        sp = getSharedPreferences("prefs", MODE_PRIVATE);
        mainActivity = this;
        // initUI has to run before anything below, because the listeners and the later calls use
        // the static views it assigns.
        initUI();
        
        /* A boost or hibernate purchase also unlocks pro */
        SharedPreferences.Editor edit = sp.edit();
        // A stored boost or hibernate flag counts as pro, so either purchase also unlocks the
        // pro-only actions on the next start.
        if(sp.getBoolean("boost", false) || sp.getBoolean("hibernate", false)) {
        	edit.putBoolean("pro", true);
        }
        edit.commit();
        
        
        // NATIVE ADS
        if(!sp.getBoolean("pro", false)) {
        	ads = new NativeAds(this);
        }
        
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(1);
        // A limit of 10 keeps every page alive, so the list fragments and their static adapters
        // stay around while the user swipes.
        mPager.setOffscreenPageLimit(10);

        mIndicator.setViewPager(mPager);
        
        button2.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// Each action button maps to one mode and ACTIVE code for the task list and
				// another for the app list. If the panel is already open, the text is swapped with
				// an animation; otherwise it is set at once and the panel slides in.
				if(isApps) {
					mode = "protect";
					ACTIVE = 7;
				} else {
					mode = "hibernate";
					ACTIVE = 2;
				}
				if(confirm) {
					changeInfoTextAnim(MainActivity.this, mode);
				} else {
					changeInfoText(mode, MainActivity.this);
					showInfo(MainActivity.this);
				}
				changeButtons(button2, MainActivity.this);
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				if(isApps) {
					mode = "disable";
					ACTIVE = 6;
				} else {
					mode = "boost";
					ACTIVE = 1;
				}
				if(confirm) {
					changeInfoTextAnim(MainActivity.this, mode);
				} else {
					changeInfoText(mode, MainActivity.this);
					showInfo(MainActivity.this);
				}
				changeButtons(button1, MainActivity.this);
			}
		});
		
		
		button3.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				if(isApps) {
					// "uninstal" is matched by no branch in changeInfoText, so it falls through to
					// the uninstall text, or to the restart text when root access is missing.
					mode = "uninstal";
					ACTIVE = 4;
				} else {
					mode = "kill";
					ACTIVE = 3;
				}
				if(confirm) {
					changeInfoTextAnim(MainActivity.this, mode);
				} else {
					changeInfoText(mode, MainActivity.this);
					showInfo(MainActivity.this);
				}
				changeButtons(button3, MainActivity.this);
			}
		});
		
		button4.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				
				// Without root access, clearing app data is replaced by restart, which uses the
				// same ACTIVE code 5.
				if(isApps) {
					if(RootTools.isAccessGiven()) {
						mode = "clear";
						ACTIVE = 5;
					} else {
						mode = "restart";
						ACTIVE = 5;
					}
				} else {
					// In task mode the fourth button uses the protect mode; with isApps false,
					// changeInfoText then also shows the row of extra buttons (clear, uninstall,
					// disable, protect).
					mode = "protect";
					ACTIVE = 7;
				}
				
				if(confirm) {
					changeInfoTextAnim(MainActivity.this, mode);
				} else {
					changeInfoText(mode, MainActivity.this);
					showInfo(MainActivity.this);
				}
				
				changeButtons(button4, MainActivity.this);
			}
		});
		
		
		yesButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// Hibernate (2) and protect (7) need the stored pro flag. The flag is read fresh
				// from prefs here, so a purchase made during this session counts without a
				// restart.
				if(!MainActivity.this.getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("pro", false) && (ACTIVE == 7 || ACTIVE == 2)) {
					BuyPro();
				} else {
					// The panel and the control bar are hidden before the command runs; ACTIVE is
					// read when the click happens, so the last button or sub-button pressed
					// decides the action.
					MainActivity.hideInfo(MainActivity.this, true);
					CommandExecutor.preExecute(MainActivity.this, ACTIVE, null);
				}				
			}
		});
		
		noButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				MainActivity.hideInfo(MainActivity.this, false);
			}
		});
		
		// The extra buttons in task mode only change the info text, the fourth button's icon and
		// ACTIVE. They do not change mode, so the panel stays in the purple "more" state.
		btnClear.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				
				if(RootTools.isAccessGiven()) {
					changeInfoText("clear", MainActivity.this);
				} else {
					changeInfoText("restart", MainActivity.this);
				}
				yesButton.setText("CONFIRM");
				button4.setImageResource(R.drawable.clear_on);
				spinWheels(true);
				
				ACTIVE = 5;
			}
		});
		
		btnUninstall.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				changeInfoText("uninstal", MainActivity.this);
				yesButton.setText("CONFIRM");
				button4.setImageResource(R.drawable.uninstall_on);
				spinWheels(true);
				ACTIVE = 4;
			}
		});
		
		btnDisable.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				changeInfoText("disable", MainActivity.this);
				yesButton.setText("CONFIRM");
				button4.setImageResource(R.drawable.disable_on);
				spinWheels(true);
				ACTIVE = 6;
			}
		});
		
		btnProtect.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				changeInfoText("protect", MainActivity.this);
				
				if(MainActivity.this.getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("pro", false)) {
					yesButton.setText("CONFIRM");
				} else {
					yesButton.setText("UNLOCK");
				}
				
				button4.setImageResource(R.drawable.others_on);
				spinWheels(true);
				ACTIVE = 7;
			}
		});
		
		// Without root access the extra row offers only restart and protect, matching the app-mode
		// buttons that changeButtonsToApps hides.
		if(!RootTools.isAccessGiven()) {
			btnClear.setText("RESTART");
			btnDisable.setVisibility(View.GONE);
			btnUninstall.setVisibility(View.GONE);
		}

		// Purchase results come back through onActivityResult and then through the IBillingHandler
		// callbacks further down.
		bp = new BillingProcessor(this, "YOUR_LICENSE_KEY", this);
    }

    /**
     * Looks up every view from activity_main into the fields; the casts require the layout ids to
     * have exactly these view types.
     */
    private void initUI() {
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mainText = (TextView)findViewById(R.id.circleText);
        prgText3 = (TextView)findViewById(R.id.progres_text3);
        infoLayout = (LinearLayout)findViewById(R.id.infoLayout);
        controlLayout = (LinearLayout)findViewById(R.id.controlLayout);
        confirmLayout = (LinearLayout)findViewById(R.id.confirmLayout);
        texts = (LinearLayout)findViewById(R.id.texts);
        wheel1 = (ProgressWheel)findViewById(R.id.progress_wheel1);
        wheel2 = (ProgressWheel)findViewById(R.id.progress_wheel2);
        wheel3 = (ProgressWheel)findViewById(R.id.progress_wheel3);
        prgImg1 = (ImageView)findViewById(R.id.progress_image1);
        prgImg2 = (ImageView)findViewById(R.id.progress_image2);
        prgImg3 = (ImageView)findViewById(R.id.progress_image3);
        prgLay1 = (RelativeLayout)findViewById(R.id.progress_layout1);
        prgLay2 = (RelativeLayout)findViewById(R.id.progress_layout2);
        prgLay3 = (RelativeLayout)findViewById(R.id.progress_layout3);
        text1title = (TextView)findViewById(R.id.text1title);
        text2title = (TextView)findViewById(R.id.text2title);
        text3title = (TextView)findViewById(R.id.text3title);
        text1 = (TextView)findViewById(R.id.text1);
        text2 = (TextView)findViewById(R.id.text2);
        text3 = (TextView)findViewById(R.id.text3);
        selectText = (TextView)findViewById(R.id.selectText);
        cText1 = (TextView)findViewById(R.id.cText1);
        cText2 = (TextView)findViewById(R.id.cText2);
        cText3 = (TextView)findViewById(R.id.cText3);
        cText4 = (TextView)findViewById(R.id.cText4);
        pomView = findViewById(R.id.pomView);
        button1 = (ImageButton)findViewById(R.id.button1);
        button2 = (ImageButton)findViewById(R.id.button2);
        button3 = (ImageButton)findViewById(R.id.button3);
        button4 = (ImageButton)findViewById(R.id.button4);
        moreLay = (LinearLayout)findViewById(R.id.moreLay);
        btnClear = (Button)findViewById(R.id.btnClear);
        btnUninstall = (Button)findViewById(R.id.btnUninstal);
        btnDisable = (Button)findViewById(R.id.btnDisable);
        btnProtect = (Button)findViewById(R.id.btnProtect);
        yesButton = (Button)findViewById(R.id.yesButton);
        noButton = (Button)findViewById(R.id.noButton);
    }
    
    public static void showControls(Context c) {
	    // The visibility check stops a repeat call from replaying the slide-in. The bar becomes
	    // visible when the animation starts, and pomView only after it ends.
	    if(controlLayout.getVisibility() != View.VISIBLE) {  
		    Animation a = AnimationUtils.loadAnimation(c, R.anim.bottom_up);    
	        controlLayout.startAnimation(a);					
	        a.setAnimationListener(new Animation.AnimationListener() {		
				@Override
				public void onAnimationStart(Animation arg0) {
					controlLayout.setVisibility(View.VISIBLE);
				}				
				@Override
				public void onAnimationRepeat(Animation arg0) {}				
				@Override
				public void onAnimationEnd(Animation arg0) {
					pomView.setVisibility(View.VISIBLE);
				}
			});
	    }
    }
    
    public static void hideControls(Context c) {
    	// Mirror of showControls: pomView hides as the slide-out starts, and the bar is set GONE
    	// only when it ends, so the animation stays visible while it runs.
    	if(controlLayout.getVisibility() != View.GONE) {
 		   selectText.setVisibility(View.GONE);
 		   Animation a = AnimationUtils.loadAnimation(c, R.anim.up_bottom);		
 		   controlLayout.startAnimation(a);		
 		   a.setAnimationListener(new Animation.AnimationListener() {		
 			   @Override
 			   public void onAnimationStart(Animation arg0) {
 				   pomView.setVisibility(View.GONE);
 			   }				
 			   @Override
 			   public void onAnimationRepeat(Animation arg0) {}				
 			   @Override
 			   public void onAnimationEnd(Animation arg0) {
 				   controlLayout.setVisibility(View.GONE);
 			   }
 		   });
 	   }
    }
    
    
    /**
     * Opens the panel once per confirm cycle: the layouts are made visible before they animate,
     * and the wheels start only after the left-to-right slide ends.
     */
    private void showInfo(final Context c) {
    	if(!confirm) {
    		confirm = true;
    		infoLayout.setVisibility(View.VISIBLE);
    		confirmLayout.setVisibility(View.VISIBLE);
    		Animation b = AnimationUtils.loadAnimation(c, R.anim.bottom_up_second);    
    		controlLayout.startAnimation(b);
    		
    		Animation a = AnimationUtils.loadAnimation(c, R.anim.left_right);
    		infoLayout.startAnimation(a);
    		a.setAnimationListener(new Animation.AnimationListener() {		
    			@Override
    			public void onAnimationStart(Animation arg0) {}				
    			@Override
    			public void onAnimationRepeat(Animation arg0) {}				
    			@Override
    			public void onAnimationEnd(Animation arg0) {
    				spinWheels(true);
    			}
    		});
    	}
    }
    
    /**
     * The cleanup waits for the control bar animation a, not for the info slide b. When it ends,
     * it hides both layouts, replays the bar's slide-up, and resets every action button to its off
     * icon. With completeHide it then also hides the control bar.
     */
    static void hideInfo(final Context c, final Boolean completeHide) {
    	if(confirm) {
    		confirm = false;
    		Animation a = AnimationUtils.loadAnimation(c, R.anim.up_bottom_second);		
    		controlLayout.startAnimation(a);
    		
    		Animation b = AnimationUtils.loadAnimation(c, R.anim.right_left);
    		infoLayout.startAnimation(b);
    		
    		a.setAnimationListener(new Animation.AnimationListener() {		
    			@Override
    			public void onAnimationStart(Animation arg0) {}				
    			@Override
    			public void onAnimationRepeat(Animation arg0) {}				
    			@Override
    			public void onAnimationEnd(Animation arg0) {
    				infoLayout.setVisibility(View.GONE);
    	    		confirmLayout.setVisibility(View.GONE);
    	    		controlLayout.startAnimation(AnimationUtils.loadAnimation(c, R.anim.bottom_up));
    	    		// A new ImageButton equals none of the four buttons, so changeButtons sets all
    	    		// of them to all_off.
    	    		changeButtons(new ImageButton(c), c);
    	    		if(completeHide) {
    	    			hideControls(c);
    	    		}
    			}
    		});
    	}
    }
    
    /**
     * Slides the panel out, changes its content only once it is off screen, then slides it back in
     * and starts the wheels.
     */
    private void changeInfoTextAnim(final Context c, final String mode) {
		Animation a = AnimationUtils.loadAnimation(c, R.anim.right_left);
		infoLayout.startAnimation(a);
		a.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation arg0) {}				
			@Override
			public void onAnimationRepeat(Animation arg0) {}				
			@Override
			public void onAnimationEnd(Animation arg0) {
				changeInfoText(mode, c);
	    		Animation a = AnimationUtils.loadAnimation(c, R.anim.left_right);
	    		infoLayout.startAnimation(a);
	    		a.setAnimationListener(new Animation.AnimationListener() {		
	    			@Override
	    			public void onAnimationStart(Animation arg0) {}				
	    			@Override
	    			public void onAnimationRepeat(Animation arg0) {}				
	    			@Override
	    			public void onAnimationEnd(Animation arg0) {
	    				spinWheels(true);
	    			}
	    		});
			}
		});
	}
	
	/**
	 * Fills the info panel for a mode: colours, the three description lines from a string array,
	 * and a headline built from the verb, selectedAmount and mainString. With 1 selected task and
	 * mainString "40 MB", boost gives "Boost 1 task, 40 MB"; with 3 it gives "Boost 3 tasks, 40
	 * MB".
	 */
	private void changeInfoText(String mode, Context c) {
	    
		String texts[];
		String taskSing = " task, ";
		
		String appString;
		
		Resources r = c.getResources();
		
		if(selectedAmount != 1) {
			taskSing = " tasks, ";
		}
		
		// The extra row is hidden by default and shown again only in the fallback branch for the
		// task list.
		moreLay.setVisibility(View.GONE);
		
		if(mode.equals("boost")){
			changeColors(r.getColor(R.color.best_blue));
			texts = r.getStringArray(R.array.boost);	
			mainText.setText("Boost " + selectedAmount + taskSing + mainString);
		} else if(mode.equals("hibernate")){
			changeColors(r.getColor(R.color.green_light));
			texts = r.getStringArray(R.array.hibernate);
			mainText.setText("Hibernate " + selectedAmount + taskSing + mainString);
		} else if(mode.equals("kill")){
			changeColors(r.getColor(R.color.red));
			texts = r.getStringArray(R.array.kill);
			mainText.setText("Kill " + selectedAmount + taskSing + mainString);
		} else {			
			
			// Purple is only the default here; each sub-branch below sets its own colour over it,
			// and the extra-row buttons are reset to white before the active one is tinted.
			changeColors(r.getColor(R.color.purple));
			
			if(!isApps) {
				moreLay.setVisibility(View.VISIBLE);
			}
			
			btnClear.setTextColor(Color.parseColor("#ffffff"));
			btnUninstall.setTextColor(Color.parseColor("#ffffff"));
			btnDisable.setTextColor(Color.parseColor("#ffffff"));
			btnProtect.setTextColor(Color.parseColor("#ffffff"));
			
			appString = " apps, ";
			
			if(selectedAmount == 1) {
				appString = " app, ";
			}
			
			if(mode.equals("clear")) {
				changeColors(r.getColor(R.color.clear));
				btnClear.setTextColor(r.getColor(R.color.clear));
				texts = r.getStringArray(R.array.clear);	
				mainText.setText("Clear " + selectedAmount + appString + mainString);
			} else if(mode.equals("protect")) {
				changeColors(r.getColor(R.color.protect));
				btnProtect.setTextColor(r.getColor(R.color.protect));
				texts = r.getStringArray(R.array.protect);	
				mainText.setText("Protect " + selectedAmount + appString + mainString);
			} else if(mode.equals("disable")) {
				changeColors(r.getColor(R.color.disable));
				btnDisable.setTextColor(r.getColor(R.color.disable));
				texts = r.getStringArray(R.array.disable);	
				mainText.setText("Disable " + selectedAmount + appString + mainString);
			} else if(mode.equals("restart") || !RootTools.isAccessGiven()) {
				changeColors(r.getColor(R.color.clear));
				btnClear.setTextColor(r.getColor(R.color.clear));
				texts = r.getStringArray(R.array.restart);
				mainText.setText("Restart " + selectedAmount + taskSing + mainString);
			} else {
				changeColors(r.getColor(R.color.uninstall));
				btnUninstall.setTextColor(r.getColor(R.color.uninstall));
				texts = r.getStringArray(R.array.uninstal);	
				mainText.setText("Uninstall " + selectedAmount + appString + mainString);
			}
		}
		
		// Every mode's string array must have at least three entries, or these lookups throw
		// ArrayIndexOutOfBoundsException.
		text1.setText(texts[0]);
		text2.setText(texts[1]);
		text3.setText(texts[2]);
		
		// An empty third entry also clears the "changes" title, so no heading is left above an
		// empty line.
		if(texts[2].equals("")) {
			text3title.setText("");
		} else {
			text3title.setText(c.getResources().getString(R.string.changes));
		}
	}
	
	/**
	 * Shows the clicked button in its on state and every other button in its off state, and
	 * colours and labels the confirm button. View does not override equals, so the comparison is
	 * by identity. The label reads UNLOCK only for the pro-only buttons (2 in either mode, 4 in
	 * task mode) while the pro flag is unset.
	 */
	private static void changeButtons(ImageButton clicked, Context c) {
		
		SharedPreferences sp = c.getSharedPreferences("prefs", MODE_PRIVATE);
		
		if(clicked.equals(button1)) {
			if(isApps) {
				button1.setImageResource(R.drawable.disable_on);
				yesButton.setBackgroundColor(c.getResources().getColor(R.color.disable));
			} else {
				button1.setImageResource(R.drawable.boost_on);
				yesButton.setBackgroundColor(c.getResources().getColor(R.color.best_blue));
			}
			yesButton.setText("CONFIRM");
			
		} else {
			button1.setImageResource(R.drawable.all_off);
		}
		if(clicked.equals(button2)) {
			if(isApps) {
				button2.setImageResource(R.drawable.others_on);
				yesButton.setBackgroundColor(c.getResources().getColor(R.color.protect));
				
				if(sp.getBoolean("pro", false)) {
					yesButton.setText("CONFIRM");
				} else {
					yesButton.setText("UNLOCK");
				}
			} else {
				button2.setImageResource(R.drawable.hiber_on);
				yesButton.setBackgroundColor(c.getResources().getColor(R.color.green_light));
				
				if(sp.getBoolean("pro", false)) {
					yesButton.setText("CONFIRM");
				} else {
					yesButton.setText("UNLOCK");
				}
			}	
		} else {
			button2.setImageResource(R.drawable.all_off);
		}
		if(clicked.equals(button3)) {
			if(isApps) {
				button3.setImageResource(R.drawable.uninstall_on);
				yesButton.setBackgroundColor(c.getResources().getColor(R.color.uninstall));
			} else {
				button3.setImageResource(R.drawable.kill_on);
				yesButton.setBackgroundColor(c.getResources().getColor(R.color.red));
			}	
			yesButton.setText("CONFIRM");
			
		} else {
			button3.setImageResource(R.drawable.all_off);
		}
		if(clicked.equals(button4)) {
			if(isApps) {
				button4.setImageResource(R.drawable.clear_on);
				yesButton.setBackgroundColor(c.getResources().getColor(R.color.clear));
				yesButton.setText("CONFIRM");
			} else {
				button4.setImageResource(R.drawable.others_on);
				yesButton.setBackgroundColor(c.getResources().getColor(R.color.purple));
				
				if(sp.getBoolean("pro", false)) {
					yesButton.setText("CONFIRM");
				} else {
					yesButton.setText("UNLOCK");
				}
			}
		} else {
			button4.setImageResource(R.drawable.all_off);
		}
	}
	
	/**
	 * Visibility is reset at the start, so switching from the app list without root back to the
	 * task list shows buttons 1 and 3 again.
	 */
	private static void changeButtonsToApps(boolean apps) {
		isApps = apps;
		
		button1.setVisibility(View.VISIBLE);
		button3.setVisibility(View.VISIBLE);
		
		cText2.setVisibility(View.VISIBLE);
		cText3.setVisibility(View.VISIBLE);
		
		if(apps) {
			cText1.setText("Protect");
			cText2.setText("Disable");
			cText3.setText("Uninstall");
			cText4.setText("Clear");
			
			// Without root only protect and restart can be used on apps, so the disable and
			// uninstall buttons and their labels are hidden.
			if(!RootTools.isAccessGiven()) {
				button1.setVisibility(View.GONE);
				button3.setVisibility(View.GONE);
				cText2.setVisibility(View.GONE);
				cText3.setVisibility(View.GONE);
				cText4.setText("Restart");
			}
			
		} else {
			cText1.setText("Hibernate");
			cText2.setText("Boost");
			cText3.setText("Kill");
			cText4.setText("More");
		}
	}
	
	/**
	 * Calls spin() on all three wheels; when stop is true, it then sets each wheel's progress to
	 * 10.
	 */
	static void spinWheels(boolean stop) {
		wheel1.spin();
		wheel2.spin();
		wheel3.spin();
		
		if(stop) {
			wheel1.setProgress(10);
			wheel2.setProgress(10);
			wheel3.setProgress(10);
		}
	}
	
	/**
	 * Applies one accent colour to the wheels, the confirm button and the three section titles.
	 */
	private void changeColors(int color) {
		wheel1.setBarColor(color);
		wheel2.setBarColor(color);
		wheel3.setBarColor(color);
		yesButton.setBackgroundColor(color);
		text1title.setTextColor(color);
		text2title.setTextColor(color);
		text3title.setTextColor(color);
	}

	/**
	 * Opening new selection info always drops the confirm state and hides its panel. If the
	 * matching adapter is null, selectedAmount keeps its previous value and the size stays 0.
	 */
	public static void updateFromAdapter(Context c, boolean apps) {
		// A change of selection always closes the panel without animation, so the next button
		// press runs showInfo again.
		confirm = false;
		infoLayout.setVisibility(View.GONE);
		confirmLayout.setVisibility(View.GONE);
		
		int taskSize = 0;
		int appSize = 0;
		
		// Only the adapter for the current list is read. Sizes come from getSelectedMemory and are
		// shown in MB; for example, 2 apps with 150 gives "2 Apps selected, 150 MB" and sets
		// mainString to "150 MB".
		if(FragmentTasksUser.listAdapter != null && !apps) {
			selectedAmount = FragmentTasksUser.listAdapter.getSelectedAmount();
			taskSize = FragmentTasksUser.listAdapter.getSelectedMemory();
		} 
		if(FragmentApps.listAdapter != null && apps) {
			selectedAmount = FragmentApps.listAdapter.getSelectedAmount();
			appSize = FragmentApps.listAdapter.getSelectedMemory();
		}
		
		// The buttons are relabelled before the bar is shown, so it never slides in with the other
		// list's labels.
		changeButtonsToApps(apps);
		
		if(apps) {
			if(selectedAmount > 0) {
				showControls(c);
				String aps = " App selected, ";
				if(selectedAmount > 1) {
					aps = " Apps selected, ";
				}
				selectText.setVisibility(View.VISIBLE);
				selectText.setText(selectedAmount + aps + appSize + " MB");
				mainString = appSize +" MB";
			} else {
				hideControls(c);
			}
		} else {
			if(selectedAmount > 0) {
				String tasks = " Task selected, ";
				if(selectedAmount > 1) {
					tasks = " Tasks selected, ";
				}
				showControls(c);
				selectText.setVisibility(View.VISIBLE);
				selectText.setText(selectedAmount + tasks + taskSize + " MB");
				mainString = taskSize +" MB";
			} else {
				hideControls(c);
			}
		}
		
		// updateInfoImages reads listAdapter with no null check, so the adapter for the current
		// list has to exist at this point.
		updateInfoImages();
	}
	
	/**
	 * Lays out up to three icon slots for the current selection, reading the adapter that isApps
	 * selects. Counts 1 to 3 show that many slots. Any other count, including 0, shows all three
	 * with the third icon replaced by a "+(count-2)" label; 5 selected shows two icons and "+3".
	 */
	public static void updateInfoImages()
	{
		int count;	
		if(isApps) {
			count = FragmentApps.listAdapter.getSelectedAmount();
		} else {
			count = FragmentTasksUser.listAdapter.getSelectedAmount();
		}
		
		if(count == 1) {
			prgLay1.setVisibility(View.VISIBLE);
			prgLay2.setVisibility(View.GONE);
			prgLay3.setVisibility(View.GONE);
			prgText3.setVisibility(View.INVISIBLE);
			prgImg3.setVisibility(View.VISIBLE);
		} else if (count == 2) {
			prgLay1.setVisibility(View.VISIBLE);
			prgLay2.setVisibility(View.VISIBLE);
			prgLay3.setVisibility(View.GONE);
			prgText3.setVisibility(View.INVISIBLE);
			prgImg3.setVisibility(View.VISIBLE);
		} else if (count == 3) {
			prgLay1.setVisibility(View.VISIBLE);
			prgLay2.setVisibility(View.VISIBLE);
			prgLay3.setVisibility(View.VISIBLE);
			prgText3.setVisibility(View.INVISIBLE);
			prgImg3.setVisibility(View.VISIBLE);
		} else {
			prgLay1.setVisibility(View.VISIBLE);
			prgLay2.setVisibility(View.VISIBLE);
			prgLay3.setVisibility(View.VISIBLE);
			prgImg3.setVisibility(View.INVISIBLE);
			prgText3.setVisibility(View.VISIBLE);
			int restCount = count - 2;
			prgText3.setText("+" + restCount);
		}
		
		// Show icons of the first three selected entries
		int index = 0;
		
		if(isApps) {
			// Walks the list in adapter order and puts the icon of each selected entry into the
			// next free slot, returning after the third. Slots that this pass does not reach keep
			// the icons from the previous call.
			for (Appka app : FragmentApps.listAdapter.getList()) {
				if (app.getSelected()) {
					if(index == 0) {
						prgImg1.setImageDrawable(app.getIcon());
					} else if(index == 1) {
						prgImg2.setImageDrawable(app.getIcon());
					} else if(index == 2) {
						prgImg3.setImageDrawable(app.getIcon());
						return;
					}
					index++;
				}
			}
		} else {
			for (Appka app : FragmentTasksUser.listAdapter.getList()) {
				if (app.getSelected()) {
					if(index == 0) {
						prgImg1.setImageDrawable(app.getIcon());
					} else if(index == 1) {
						prgImg2.setImageDrawable(app.getIcon());
					} else if(index == 2) {
						prgImg3.setImageDrawable(app.getIcon());
						return;
					}
					index++;
				}
			}
		}
	}

	/**
	 * Static so that other screens can open the unlock dialog; it uses mainActivity and bp, so
	 * onCreate must have run first. Only the positive button starts a purchase, always of SKU_PRO.
	 */
	public static void BuyPro() {
		MaterialDialog dialog = new MaterialDialog.Builder(mainActivity)
		    .title("Unlock PRO")
		    .customView(R.layout.pro_version, true)
		    .positiveText("UNLOCK")
		    .negativeColor(Color.parseColor("#70000000"))
		    .negativeText("No, thanks")
		    .callback(new MaterialDialog.ButtonCallback() {
		        @Override
		        public void onPositive(MaterialDialog dialog) {
		        	MainActivity.bp.purchase(mainActivity, MainActivity.SKU_PRO);
		        }
		        @Override
		        public void onNegative(MaterialDialog dialog) {		        	
		        	dialog.dismiss();
		        }
		    }).build();
		dialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The first resume after onCreate is skipped and the flag is cleared. Every later resume
		// reloads the running tasks after 500 ms through GetRunningTasks.
		if(!onCreateRunned) {
	        new Handler().postDelayed(new Runnable() {
		        @Override
			    public void run() {
	        		new GetRunningTasks(MainActivity.this).execute();
		    	}
	        }, 500);
		} else {
			onCreateRunned = false;
		}		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the result first; only results it does not handle go on to
        // the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBillingError(int arg0, Throwable arg1) {
		
	}

	@Override
	public void onBillingInitialized() {
		
	}

	@Override
	public void onProductPurchased(String id, TransactionDetails arg1) {
		
		SharedPreferences.Editor edit = sp.edit();
		
		if(id.equals(MainActivity.SKU_PRO)) {
			edit.putBoolean("pro", true);
		}
		
		edit.commit();
		
		if(yesButton != null)
			yesButton.setText("CONFIRM");
		
		if(FragmentMain.mainButton != null)
			FragmentMain.mainButton.setText("CONFIRM");
	}

	@Override
	public void onPurchaseHistoryRestored() {
		SharedPreferences.Editor edit = sp.edit();
		
		if(bp.isPurchased(MainActivity.SKU_PRO) || bp.isPurchased(MainActivity.SKU_BOOST) || bp.isPurchased(MainActivity.SKU_HIBERNATE)) {
			edit.putBoolean("pro", true);
		}
		
		edit.commit();
	}
	
	@Override
    public void onDestroy() {
        // Releases the billing processor before the activity is torn down; bp stays in the static
        // field afterwards.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }
}
