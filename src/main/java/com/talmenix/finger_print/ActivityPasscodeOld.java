/*
 * Shows a ten-key passcode pad with four progress dots. Each key press appends a digit to a shared
 * buffer and schedules a short delayed check against the "password" string stored in the MY_PREFS
 * preferences. A match opens ActivityCreatePasscodeT and closes this screen. A wrong entry that
 * fills all four digits vibrates, shakes the dot row, shows an error toast and clears the buffer
 * shortly afterwards. Key backgrounds come from a colon-separated list of image file paths in the
 * same preferences, with bundled drawables as the fallback. The buffer, inputCount and the dot
 * views are shared by the key handlers, the back key and the delayed runnables.
 */
package com.talmenix.finger_print;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmedor.main.main.PDAM;

import java.io.File;
import java.util.Calendar;

public class ActivityPasscodeOld extends Activity {

	/**
	 * Caps how many digits appendDigit accepts, and sets the length at which a non-matching entry
	 * is rejected; updateDots can only draw four dots, so raising this alone shows no extra dots.
	 */
	private int maxPasscodeLength = 4;
	int mode = MODE_PRIVATE;
	boolean adminActive=false;
	/**
	 * Thresholds in seconds read by lockIfTimedOut against the stored "recent_unlock" and
	 * "recent_resume" times.
	 */
	private int unlockTimeoutSeconds = 60;
	private int resumeTimeoutSeconds = 30;
	/**
	 * Shared preference file holding the stored "password" and the "list_image_btns" key-image
	 * list.
	 */
	public static String prefsName = "MY_PREFS";
	private int[] dotColors = new int[] { Color.BLUE, Color.RED, Color.GREEN,
			Color.CYAN };
	/**
	 * Image file path for each digit key, where "None" means the bundled drawable; onCreate
	 * overwrites these only when the stored list has at least ten fields.
	 */
	String buttonImage1 = "None";
	String buttonImage2 = "None";
	String buttonImage3 = "None";
	String buttonImage4 = "None";
	String buttonImage5 = "None";
	String buttonImage6 = "None";
	String buttonImage7 = "None";
	String buttonImage8 = "None";
	String buttonImage9 = "None";
	String buttonImage0 = "None";
	String spareImage1 = "None";
	String spareImage2 = "None";
	String spareImage3 = "None";
	String spareImage4 = "None";
	String spareImage5 = "None";
	String spareImage6 = "None";
	String spareImage7 = "None";
	String spareImage8 = "None";
	String spareImage9 = "None";
	String spareImage10 = "None";
	
	private TextView backButton, cancelButton;
	
	private RelativeLayout oneButton, twoButton, threeButton, fourButton,
	 fiveButton, sixButton, sevenButton, eightButton,
			nineButton, zeroButton;

	ImageView dotImage1, dotImage2, dotImage3, dotImage4;
	TextView backLabel;

	/**
	 * Digits typed so far. appendDigit, the back key, the long press and clearRunnable each change
	 * it together with inputCount, so its length always equals inputCount.
	 */
	private StringBuilder passcodeBuilder;
	private int inputCount;

	private SharedPreferences passcodePrefs;
	
	private SharedPreferences prefs;
	DevicePolicyManager devicePolicyManager;
	ComponentName adminComponent;
	String buttonImagesConfig;
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode_old);

		passcodeBuilder = new StringBuilder();

		// Every digit key follows the same pattern: append its digit, then reschedule the delayed
		// check so the check sees the latest buffer.
		oneButton = (RelativeLayout) findViewById(R.id.one_btn);
		oneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("1");
				scheduleVerify();
			}
		});

		twoButton = (RelativeLayout) findViewById(R.id.two_btn);
		twoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("2");
				scheduleVerify();
			}
		});

		threeButton = (RelativeLayout) findViewById(R.id.three_btn);
		threeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("3");
				scheduleVerify();
			}
		});

		fourButton = (RelativeLayout) findViewById(R.id.four_btn);
		fourButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("4");
				scheduleVerify();
			}
		});

		fiveButton = (RelativeLayout) findViewById(R.id.five_btn);
		fiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("5");
				scheduleVerify();
			}
		});

		sixButton = (RelativeLayout) findViewById(R.id.six_btn);
		sixButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("6");
				scheduleVerify();
			}
		});

		sevenButton = (RelativeLayout) findViewById(R.id.seven_btn);
		sevenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("7");
				scheduleVerify();
			}
		});

		eightButton = (RelativeLayout) findViewById(R.id.eight_btn);
		eightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("8");
				scheduleVerify();
			}
		});

		nineButton = (RelativeLayout) findViewById(R.id.nine_btn);
		nineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("9");
				scheduleVerify();
			}
		});

		

		zeroButton = (RelativeLayout) findViewById(R.id.zero_btn);
		zeroButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				appendDigit("0");
				scheduleVerify();
			}
		});

		backButton = (TextView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard keeps inputCount from going negative and avoids deleteCharAt(-1) on an
				// empty buffer, which would throw.
				if (passcodeBuilder.length() > 0) {
					inputCount--;
					passcodeBuilder.deleteCharAt(passcodeBuilder.length() - 1);
					updateDots(inputCount);
				}
			}
		});
		
		cancelButton = (TextView) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the screen without checking anything; updateDots only shows it
				// while the buffer is empty.
				finish();
			}
		});
				
		// Returning false leaves the long press unconsumed, so the release can still deliver a
		// click; the click handler's length check then finds the empty buffer and does nothing.
		backButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				inputCount = 0;
				// A new builder replaces the old one instead of being cleared; the delayed check
				// reads the field, so it sees the new empty buffer.
				passcodeBuilder = new StringBuilder();
				updateDots(inputCount);
				return false;
			}
		});
		
		prefs = getSharedPreferences(prefsName, mode);
		// Fields map in order to keys 1 to 9 and then 0, so "a:b:c:d:e:f:g:h:i:j" gives key 1 "a"
		// and key 0 "j".
		buttonImagesConfig = prefs.getString("list_image_btns", "");
		String[] buttonImages = buttonImagesConfig.split(":");
		
		// Ten or more fields are needed and any extra fields are ignored. With fewer, including
		// the default, all ten keys keep "None" and use bundled drawables.
		if(buttonImages.length>9){
			buttonImage1 = buttonImages[0];
			buttonImage2 = buttonImages[1];
			buttonImage3 = buttonImages[2];
			buttonImage4 = buttonImages[3];
			buttonImage5 = buttonImages[4];
			buttonImage6 = buttonImages[5];
			buttonImage7 = buttonImages[6];
			buttonImage8 = buttonImages[7];
			buttonImage9 = buttonImages[8];
			buttonImage0 = buttonImages[9];
		}

		// For each key, "None" or a path whose file is missing falls back to the bundled drawable;
		// otherwise the file is decoded with Drawable.createFromPath and set as the key
		// background.
		if(buttonImage1.equals("None")){
			oneButton.setBackgroundResource(R.drawable.btn1_bg);
		}else{
			if(buttonImage1==null){
				oneButton.setBackgroundResource(R.drawable.btn1_bg);
			}else{
				if(new File(buttonImage1).exists()){
					Drawable draw = Drawable.createFromPath(buttonImage1);
					oneButton.setBackgroundDrawable(draw);
				}else{
					oneButton.setBackgroundResource(R.drawable.btn1_bg);
				}
				
			}
		}
		if(buttonImage2.equals("None")){
			twoButton.setBackgroundResource(R.drawable.btn2_bg);
		}else{
			if(buttonImage2==null){
				twoButton.setBackgroundResource(R.drawable.btn2_bg);
			}else{
				if(new File(buttonImage2).exists()){
					Drawable draw = Drawable.createFromPath(buttonImage2);
					twoButton.setBackgroundDrawable(draw);
				}else{
					twoButton.setBackgroundResource(R.drawable.btn2_bg);
				}
			}
		}
		if(buttonImage3.equals("None")){
			threeButton.setBackgroundResource(R.drawable.btn3_bg);
		}else{
			if(buttonImage3==null){
				threeButton.setBackgroundResource(R.drawable.btn3_bg);
			}else{
				if(new File(buttonImage3).exists()){
					Drawable draw = Drawable.createFromPath(buttonImage3);
					threeButton.setBackgroundDrawable(draw);
				}else{
					threeButton.setBackgroundResource(R.drawable.btn3_bg);
				}
			}
		}
		if(buttonImage4.equals("None")){
			fourButton.setBackgroundResource(R.drawable.btn4_bg);
		}else{
			if(buttonImage4==null){
				fourButton.setBackgroundResource(R.drawable.btn4_bg);
			}else{
				if(new File(buttonImage4).exists()){
					Drawable draw = Drawable.createFromPath(buttonImage4);
					fourButton.setBackgroundDrawable(draw);
				}else{
					fourButton.setBackgroundResource(R.drawable.btn4_bg);
				}
			}
		}
		if(buttonImage5.equals("None")){
			fiveButton.setBackgroundResource(R.drawable.btn5_bg);
		}else{
			if(buttonImage5==null){
				fiveButton.setBackgroundResource(R.drawable.btn5_bg);
			}else{
				if(new File(buttonImage5).exists()){
					Drawable draw = Drawable.createFromPath(buttonImage5);
					fiveButton.setBackgroundDrawable(draw);
				}else{
					fiveButton.setBackgroundResource(R.drawable.btn5_bg);
				}
			}
		}
		if(buttonImage6.equals("None")){
			sixButton.setBackgroundResource(R.drawable.btn6_bg);
		}else{
			if(buttonImage6==null){
				sixButton.setBackgroundResource(R.drawable.btn6_bg);
			}else{
				if(new File(buttonImage6).exists()){
					Drawable draw = Drawable.createFromPath(buttonImage6);
					sixButton.setBackgroundDrawable(draw);
				}else{
					sixButton.setBackgroundResource(R.drawable.btn6_bg);
				}
			}
		}
		if(buttonImage7.equals("None")){
			// These log values trace the branch taken for key 7: "4" means the default drawable,
			// "1" means a custom path, "2" means the file was found and "3" means it was missing.
			Log.d("img_btn7", "4");
			sevenButton.setBackgroundResource(R.drawable.btn7_bg);
		}else{
			if(buttonImage7==null){
				Log.d("img_btn7", "4");
				sevenButton.setBackgroundResource(R.drawable.btn7_bg);
			}else{
				Log.d("img_btn7", "1");
				if(new File(buttonImage7).exists()){
					Log.d("img_btn7", "2");
					Drawable draw = Drawable.createFromPath(buttonImage7);
					sevenButton.setBackgroundDrawable(draw);
				}else{
					Log.d("img_btn7", "3");
					sevenButton.setBackgroundResource(R.drawable.btn7_bg);
				}
			}
		}
		if(buttonImage8.equals("None")){
			eightButton.setBackgroundResource(R.drawable.btn8_bg);
		}else{
			if(buttonImage8==null){
				eightButton.setBackgroundResource(R.drawable.btn8_bg);
			}else{
				if(new File(buttonImage8).exists()){
					Drawable draw = Drawable.createFromPath(buttonImage8);
					eightButton.setBackgroundDrawable(draw);
				}else{
					eightButton.setBackgroundResource(R.drawable.btn8_bg);
				}
			}
		}
		if(buttonImage9.equals("None")){
			nineButton.setBackgroundResource(R.drawable.btn9_bg);
		}else{
			if(buttonImage9==null){
				nineButton.setBackgroundResource(R.drawable.btn9_bg);
			}else{
				if(new File(buttonImage9).exists()){
					Drawable draw = Drawable.createFromPath(buttonImage9);
					nineButton.setBackgroundDrawable(draw);
				}else{
					nineButton.setBackgroundResource(R.drawable.btn9_bg);
				}
			}
		}
		if(buttonImage0.equals("None")){
			zeroButton.setBackgroundResource(R.drawable.btn0_bg);
		}else{
			if(buttonImage0==null){
				zeroButton.setBackgroundResource(R.drawable.btn0_bg);
			}else{
				if(new File(buttonImage0).exists()){
					Drawable draw = Drawable.createFromPath(buttonImage0);
					zeroButton.setBackgroundDrawable(draw);
				}else{
					zeroButton.setBackgroundResource(R.drawable.btn0_bg);
				}
			}
		}
		
		// The dots are looked up after the listeners are attached, which works because no click
		// can reach a listener before onCreate returns.
		dotImage1 = (ImageView) findViewById(R.id.imgpass1);
		dotImage2 = (ImageView) findViewById(R.id.imgpass2);
		dotImage3 = (ImageView) findViewById(R.id.imgpass3);
		dotImage4 = (ImageView) findViewById(R.id.imgpass4);
		
		// This is the same view as backButton, since both use R.id.back_btn, so updateDots shows
		// or hides the back key itself through this field.
		backLabel = (TextView) findViewById(R.id.back_btn);
	}
	/**
	 * Works in seconds since the last midnight or noon, because Calendar.HOUR runs from 0 to 11;
	 * for example 3:05:10 PM gives 3*3600 + 5*60 + 10 = 11110. The device is locked only when both
	 * stored times are old enough and this app is an active device admin.
	 */
	void lockIfTimedOut() {
		passcodePrefs = getSharedPreferences("passcode.photokeypad.preferences",
				mode);
		int previous_seconds = passcodePrefs.getInt("recent_unlock", 0);
		int recent_view_seconds = passcodePrefs.getInt("recent_resume", 0);
		Calendar cal = Calendar.getInstance();
		int current_seconds = 3600 * cal.get(Calendar.HOUR) + 60
				* cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND);
		// Locking needs at least unlockTimeoutSeconds + 2 seconds (62 with the defaults) since
		// "recent_unlock" and at least 30 seconds since "recent_resume".
		if (((current_seconds - previous_seconds) >= (unlockTimeoutSeconds + 2))
				&& ((current_seconds - recent_view_seconds) >= resumeTimeoutSeconds)) {  
			devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
			adminComponent = new ComponentName(this, PDAM.class);
			// lockNow is called only while the PDAM admin component is active, because the
			// platform refuses it from an app that is not an active admin.
			adminActive = devicePolicyManager.isAdminActive(adminComponent);
			if(adminActive){
				devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
				devicePolicyManager.lockNow();
			}
		}
	}
	/**
	 * Wraps lockIfTimedOut so it can be posted to a Handler.
	 */
	Runnable lockCheckRunnable = new Runnable() {
		@Override
		public void run() {
			lockIfTimedOut();
		}
	};

	/**
	 * Resets the buffer, the dots and the count together. It is posted after a failed entry so the
	 * shake plays on the filled dots before they empty.
	 */
	private Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			passcodeBuilder.setLength(0);
			updateDots(0);
			inputCount = 0;
		}
	};

	/**
	 * Each call replaces the pending check with a new one. Several fast presses leave one check,
	 * which sees the buffer as it is when it runs.
	 */
	public void scheduleVerify() {
		verifyHandler.removeCallbacks(verifyRunnable);
		verifyHandler.postDelayed(verifyRunnable, 80);
	}

	/**
	 * Created during construction, so it is bound to the thread that builds the activity, and
	 * verifyRunnable runs on that thread.
	 */
	private Handler verifyHandler = new Handler();

	private Runnable verifyRunnable = new Runnable() {
		@Override
		public void run() {
			verifyPasscode();
		}
	};

	/**
	 * Reads the stored password on each call, so a changed password takes effect at the next check
	 * without recreating the screen.
	 */
	public void verifyPasscode() {
		Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		prefs = getSharedPreferences(prefsName, mode);
		String savedPassword = prefs.getString("password", "");
		
		// The match is tested at every length, so a stored "12" is accepted after two presses.
		if (passcodeBuilder.toString().equals(savedPassword)) {
			Intent intent = new Intent(this, ActivityCreatePasscodeT.class);
			startActivity(intent);
			finish();
		} else if (passcodeBuilder.length() == maxPasscodeLength) {
			vib.vibrate(200);
			Handler handle = new Handler();
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			findViewById(R.id.lout_dot).startAnimation(shake);
			
			// Key presses in the next 220 ms are still capped at four digits by appendDigit, so
			// the buffer cannot grow before it is cleared.
			handle.postDelayed(clearRunnable, 220);
			
			Toast.makeText(this, getString(R.string.error_password),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Increments first and undoes the increment when the cap is passed. A fifth press leaves the
	 * buffer and dots unchanged, but its scheduleVerify still re-checks the same four digits, so a
	 * wrong full entry fails again.
	 */
	public void appendDigit(String digit) {
		inputCount++;
		if (inputCount <= maxPasscodeLength) {
			updateDots(inputCount);
			passcodeBuilder.append(digit);
		} else {
			inputCount--;
		}
	}

	/**
	 * A count from 1 to 4 fills that many dots and swaps the cancel key for the back key. Any
	 * other value, such as 0, shows four empty dots, hides the back key and shows cancel.
	 */
	public void updateDots(Integer inputCount) {

		if (inputCount == 1) {

			dotImage1.setImageResource(R.drawable.feelpass);
			dotImage2.setImageResource(R.drawable.openpass);
			dotImage3.setImageResource(R.drawable.openpass);
			dotImage4.setImageResource(R.drawable.openpass);
			backLabel.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		} else if (inputCount == 2) {

			dotImage1.setImageResource(R.drawable.feelpass);
			dotImage2.setImageResource(R.drawable.feelpass);
			dotImage3.setImageResource(R.drawable.openpass);
			dotImage4.setImageResource(R.drawable.openpass);
			backLabel.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		} else if (inputCount == 3) {

			dotImage1.setImageResource(R.drawable.feelpass);
			dotImage2.setImageResource(R.drawable.feelpass);
			dotImage3.setImageResource(R.drawable.feelpass);
			dotImage4.setImageResource(R.drawable.openpass);
			backLabel.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		} else if (inputCount == 4) {

			dotImage1.setImageResource(R.drawable.feelpass);
			dotImage2.setImageResource(R.drawable.feelpass);
			dotImage3.setImageResource(R.drawable.feelpass);
			dotImage4.setImageResource(R.drawable.feelpass);
			backLabel.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		} else {
			
			dotImage1.setImageResource(R.drawable.openpass);
			dotImage2.setImageResource(R.drawable.openpass);
			dotImage3.setImageResource(R.drawable.openpass);
			dotImage4.setImageResource(R.drawable.openpass);
			backLabel.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returning false here and in onPrepareOptionsMenu keeps the options menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
