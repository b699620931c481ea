/*
 * Confirms a passcode by making the user type again the value passed in the "new_password" intent
 * extra on a four-dot keypad. Each digit tap goes through appendDigit, which grows enteredPasscode
 * and refreshes the dots, and then scheduleCheck, which debounces verifyPasscode on checkHandler.
 * On a match the passcode is written to MY_PREFS, enableLockService restarts MainService and sets
 * its flags, and MainActivity is opened. A full-length wrong entry vibrates, shakes the dots and
 * is cleared by clearInputTask. onCreate also skins each digit button from image paths stored in
 * MY_PREFS under "list_image_btns".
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

import com.calmedor.main.main.MainActivity;
import com.calmedor.main.main.MainService;
import com.calmedor.main.main.PDAM;

import java.io.File;
import java.util.Calendar;

public class ActivityPasscodeConfirm extends Activity {

	/**
	 * Name of the preference file that holds the saved "password" and the "list_image_btns" image
	 * list read in onCreate.
	 */
	public static String prefsName = "MY_PREFS";
	/**
	 * Name of a second preference file, separate from prefsName, which holds the service flags and
	 * the recent unlock and resume times.
	 */
	public static String passcodePrefsName = "passcode.photokeypad.preferences";

	private RelativeLayout oneButton;
	private RelativeLayout twoButton;
	private RelativeLayout threeButton;
	private RelativeLayout fourButton;
	private RelativeLayout fiveButton;
	private RelativeLayout sixButton;
	private RelativeLayout sevenButton;
	private RelativeLayout eightButton;
	private RelativeLayout nineButton;
	private RelativeLayout zeroButton;
	private TextView backButton;
	private TextView cancelButton;
	/**
	 * Holds the digits typed so far. It must stay in step with digitCount, because appendDigit
	 * caps on digitCount while verifyPasscode compares and measures this builder.
	 */
	private StringBuilder enteredPasscode;
	private int digitCount;
	private SharedPreferences prefs;
	private SharedPreferences passcodePrefs;
	ImageView dot1, dot2, dot3, dot4;
	TextView backView;
	/**
	 * Caps appendDigit and triggers the error branch in verifyPasscode, but updateDotIndicators
	 * draws exactly four dots, so changing this value also needs that method changed.
	 */
	private int maxPasscodeLength = 4;// the maximum length of a password;
	int prefsMode = MODE_PRIVATE;
	boolean adminActive = false;// by default the app isn't a device admin
	/**
	 * Together with resumeTimeoutSeconds, these thresholds in seconds are compared against
	 * seconds-of-day values in lockIfIdle.
	 */
	private int unlockTimeoutSeconds = 60;
	private int resumeTimeoutSeconds = 30;
	private int[] highlightColors = { Color.BLUE, Color.RED, Color.GREEN,
			Color.CYAN };
	ComponentName adminComponent;
	DevicePolicyManager devicePolicyManager;
	String button1Image = "None";
	String button2Image = "None";
	String button3Image = "None";
	String button4Image = "None";
	String button5Image = "None";
	String button6Image = "None";
	String button7Image = "None";
	String button8Image = "None";
	String button9Image = "None";
	String button0Image = "None";
	String spareSlot1 = "None";
	String spareSlot2 = "None";
	String spareSlot3 = "None";
	String spareSlot4 = "None";
	String spareSlot5 = "None";
	String spareSlot6 = "None";
	String spareSlot7 = "None";
	String spareSlot8 = "None";
	String spareSlot9 = "None";
	String spareSlot10 = "None";

	String imageButtonList;
	Runnable lockCheckTask = new Runnable() {
		public void run() {
			lockIfIdle(); // lock the device if idle
		}
	};

	/**
	 * Posted 220 ms after a wrong entry so the shake animation and the full dots show before the
	 * input resets. It reads the enteredPasscode field when it runs, so it still clears a builder
	 * swapped in by a long press.
	 */
	private Runnable clearInputTask = new Runnable() {
		public void run() {
			enteredPasscode.setLength(0);
			updateDotIndicators(0);
			digitCount = 0;
		}
	};

	private Runnable passwordCheckTask = new Runnable() {
		public void run() {
			verifyPasscode();
		}
	};
	String newPassword;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("hanv9488", "confirm keypad activity");

		setContentView(R.layout.activity_passcode_confirm);
		// May be null if the launching intent has no such extra, in which case the equals test in
		// verifyPasscode never matches and every four-digit entry is treated as wrong.
		newPassword = getIntent().getStringExtra("new_password");
		Log.d("new_password", "vao day");
		enteredPasscode = new StringBuilder();

		// Each digit handler appends first and then schedules the check, so verifyPasscode always
		// sees the newest digit. Clicks are delivered only after onCreate returns, so the dot
		// views bound at the end of this method exist before updateDotIndicators is first called.
		oneButton = (RelativeLayout) findViewById(R.id.one_btn);
		oneButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendDigit("1");
				scheduleCheck();
			}

		});

		twoButton = (RelativeLayout) findViewById(R.id.two_btn);
		twoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendDigit("2");
				scheduleCheck();
			}
		});

		threeButton = (RelativeLayout) findViewById(R.id.three_btn);
		threeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendDigit("3");
				scheduleCheck();
			}
		});

		fourButton = (RelativeLayout) findViewById(R.id.four_btn);
		fourButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendDigit("4");
				scheduleCheck();
			}
		});
		fiveButton = (RelativeLayout) findViewById(R.id.five_btn);
		fiveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendDigit("5");
				scheduleCheck();
			}
		});
		sixButton = (RelativeLayout) findViewById(R.id.six_btn);
		sixButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendDigit("6");
				scheduleCheck();
			}
		});
		sevenButton = (RelativeLayout) findViewById(R.id.seven_btn);
		sevenButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendDigit("7");
				scheduleCheck();
			}
		});
		eightButton = (RelativeLayout) findViewById(R.id.eight_btn);
		eightButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendDigit("8");
				scheduleCheck();
			}
		});
		nineButton = (RelativeLayout) findViewById(R.id.nine_btn);
		nineButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendDigit("9");
				scheduleCheck();
			}
		});
		zeroButton = (RelativeLayout) findViewById(R.id.zero_btn);
		zeroButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				appendDigit("0");
				scheduleCheck();
			}
		});
		backButton = (TextView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Guarded so that an empty entry does not drive digitCount below zero or call
				// deleteCharAt with index -1. Removing one digit then redraws the dots for the new
				// count.
				if (enteredPasscode.length() > 0) {
					digitCount = digitCount - 1;
					enteredPasscode.deleteCharAt(enteredPasscode.length() - 1);
					updateDotIndicators(digitCount);
				}
			}
		});
		cancelButton = (TextView) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closes the screen without saving anything, so the passcode stored earlier is
				// left unchanged.
				finish();
			}
		});

		// This is used to clear the users entry if they make a mistake
		backButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				digitCount = 0;
				// A fresh builder replaces the old one rather than truncating it. Returning false
				// leaves the long press unconsumed.
				enteredPasscode = new StringBuilder();
				updateDotIndicators(digitCount);
				return false;
			}
		});

		prefs = getSharedPreferences(prefsName, prefsMode);
		imageButtonList = prefs.getString("list_image_btns", "");
		// The list is colon-separated, and all ten paths are used only when it has at least ten
		// entries. An unset value gives "", which splits into one empty element, so every button
		// keeps the default "None" and falls back to its bundled background. Entries after the
		// tenth are ignored.
		String[] imgs = imageButtonList.split(":");
		if (imgs.length > 9) {
			button1Image = imgs[0];
			button2Image = imgs[1];
			button3Image = imgs[2];
			button4Image = imgs[3];
			button5Image = imgs[4];
			button6Image = imgs[5];
			button7Image = imgs[6];
			button8Image = imgs[7];
			button9Image = imgs[8];
			button0Image = imgs[9];
		}
		// Each button gets its custom image only when a path is set and a file exists there.
		// Otherwise it gets its numbered default drawable, so a deleted image file simply reverts
		// to the default look.
		if (!button1Image.equals("None")) {
			if (button1Image != null) {
				File f = new File(button1Image);
				if (f.exists()) {
					Drawable ImageButton1 = Drawable
							.createFromPath(button1Image);
					oneButton.setBackgroundDrawable(ImageButton1);
				} else {
					oneButton.setBackgroundResource(R.drawable.btn1_bg);
				}
			} else
				oneButton.setBackgroundResource(R.drawable.btn1_bg);
		} else
			oneButton.setBackgroundResource(R.drawable.btn1_bg);

		if (!button2Image.equals("None")) {
			if (button2Image != null) {
				File f = new File(button2Image);
				if (f.exists()) {
					Drawable ImageButton2 = Drawable
							.createFromPath(button2Image);
					twoButton.setBackgroundDrawable(ImageButton2);
				} else {
					twoButton.setBackgroundResource(R.drawable.btn2_bg);
				}
			} else
				twoButton.setBackgroundResource(R.drawable.btn2_bg);
		} else
			twoButton.setBackgroundResource(R.drawable.btn2_bg);

		if (!button3Image.equals("None")) {
			if (button3Image != null) {
				File f = new File(button3Image);
				if (f.exists()) {
					Drawable ImageButton3 = Drawable
							.createFromPath(button3Image);
					threeButton.setBackgroundDrawable(ImageButton3);
				} else {
					threeButton.setBackgroundResource(R.drawable.btn3_bg);
				}
			} else
				threeButton.setBackgroundResource(R.drawable.btn3_bg);
		} else
			threeButton.setBackgroundResource(R.drawable.btn3_bg);

		if (!button4Image.equals("None")) {
			if (button4Image != null) {
				File f = new File(button4Image);
				if (f.exists()) {
					Drawable ImageButton4 = Drawable
							.createFromPath(button4Image);
					fourButton.setBackgroundDrawable(ImageButton4);
				} else {
					fourButton.setBackgroundResource(R.drawable.btn4_bg);
				}
			} else
				fourButton.setBackgroundResource(R.drawable.btn4_bg);
		} else
			fourButton.setBackgroundResource(R.drawable.btn4_bg);

		if (!button5Image.equals("None")) {
			if (button5Image != null) {
				File f = new File(button5Image);
				if (f.exists()) {
					Drawable ImageButton5 = Drawable
							.createFromPath(button5Image);
					fiveButton.setBackgroundDrawable(ImageButton5);
				} else {
					fiveButton.setBackgroundResource(R.drawable.btn5_bg);
				}
			} else
				fiveButton.setBackgroundResource(R.drawable.btn5_bg);
		} else
			fiveButton.setBackgroundResource(R.drawable.btn5_bg);
		if (!button6Image.equals("None")) {
			if (button6Image != null) {
				File f = new File(button6Image);
				if (f.exists()) {
					Drawable ImageButton6 = Drawable
							.createFromPath(button6Image);
					sixButton.setBackgroundDrawable(ImageButton6);
				} else {
					sixButton.setBackgroundResource(R.drawable.btn6_bg);
				}
			} else
				sixButton.setBackgroundResource(R.drawable.btn6_bg);
		} else
			sixButton.setBackgroundResource(R.drawable.btn6_bg);

		// Load the custom button image
		if (!button7Image.equals("None") && button7Image != null) {
			Log.d("img_btn7", "1");
			File f = new File(button7Image);
			if (f.exists()) {
				Log.d("img_btn7", "2");
				Drawable ImageButton7 = Drawable
						.createFromPath(button7Image);
				sevenButton.setBackgroundDrawable(ImageButton7);
			} else {
				Log.d("img_btn7", "3");
				sevenButton.setBackgroundResource(R.drawable.btn7_bg);
			}
		} else {
			Log.d("img_btn7", "4");
			sevenButton.setBackgroundResource(R.drawable.btn7_bg);
		}

		// Load the custom button image
		if (!button8Image.equals("None")) {
			if (button8Image != null) {
				File f = new File(button8Image);
				if (f.exists()) {
					Drawable ImageButton8 = Drawable
							.createFromPath(button8Image);
					eightButton.setBackgroundDrawable(ImageButton8);
				} else {
					eightButton.setBackgroundResource(R.drawable.btn8_bg);
				}
			} else
				eightButton.setBackgroundResource(R.drawable.btn8_bg);
		} else
			eightButton.setBackgroundResource(R.drawable.btn8_bg);

		// Load the custom button image
		if (!button9Image.equals("None")) {
			if (button9Image != null) {
				File f = new File(button9Image);
				if (f.exists()) {
					Drawable ImageButton9 = Drawable
							.createFromPath(button9Image);
					nineButton.setBackgroundDrawable(ImageButton9);
				} else {
					nineButton.setBackgroundResource(R.drawable.btn9_bg);
				}
			} else
				nineButton.setBackgroundResource(R.drawable.btn9_bg);
		} else
			nineButton.setBackgroundResource(R.drawable.btn9_bg);

		// Load the custom button image
		if (!button0Image.equals("None")) {
			if (button0Image != null) {
				File f = new File(button0Image);
				if (f.exists()) {
					Drawable ImageButton0 = Drawable
							.createFromPath(button0Image);
					zeroButton.setBackgroundDrawable(ImageButton0);
				} else {
					zeroButton.setBackgroundResource(R.drawable.btn0_bg);
				}
			} else
				zeroButton.setBackgroundResource(R.drawable.btn0_bg);
		} else
			zeroButton.setBackgroundResource(R.drawable.btn0_bg);

		dot1 = (ImageView) findViewById(R.id.imgpass1);
		dot2 = (ImageView) findViewById(R.id.imgpass2);
		dot3 = (ImageView) findViewById(R.id.imgpass3);
		dot4 = (ImageView) findViewById(R.id.imgpass4);
		// backView is bound to the same back_btn view as backButton, so the visibility changes in
		// updateDotIndicators act on the back button itself.
		backView = (TextView) findViewById(R.id.back_btn);

	}

	// Locks the device if both the unlock and the resume timeouts have passed
	// and this app is an active device admin.
	void lockIfIdle() {

		// Both times default to 0 when never stored. A missing value therefore reads as a
		// long-past time, and that side always counts as timed out once the clock is past the
		// threshold.
		passcodePrefs = getSharedPreferences(passcodePrefsName, prefsMode);
		int recentUnlock = passcodePrefs.getInt("recent_unlock", 0);
		int recentResume = passcodePrefs.getInt("recent_resume", 0);
		Calendar cal = Calendar.getInstance();
		// Seconds since the start of the current 12-hour half, since Calendar.HOUR runs 0 to 11.
		// For example, 3:05:10 gives 3*3600 + 5*60 + 10 = 11110.
		int nowSecOfDay = cal.get(Calendar.HOUR) * 3600
				+ cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
		// Continuing the example, a recent_unlock of 11040 gives 70, which is at least 60 + 2, so
		// unlock has timed out. A recent_resume of 11090 gives 20, which is under 30, so the
		// method returns without locking.
		boolean unlockTimedOut = nowSecOfDay - recentUnlock >= unlockTimeoutSeconds + 2;
		boolean resumeTimedOut = nowSecOfDay - recentResume >= resumeTimeoutSeconds;
		if (!unlockTimedOut || !resumeTimedOut)
			return;
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(ActivityPasscodeConfirm.this,
				PDAM.class);
		// lockNow is reached only when the PDAM component is an active device admin. Otherwise the
		// method ends quietly.
		adminActive = devicePolicyManager.isAdminActive(adminComponent);
		if (adminActive) {
			devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

			devicePolicyManager.lockNow();

		}

	}

	/**
	 * Removing the pending check before posting a new one means taps less than 80 ms apart produce
	 * a single verifyPasscode after the last tap, not one per digit.
	 */
	public void scheduleCheck() {
		checkHandler.removeCallbacks(passwordCheckTask);
		checkHandler.postDelayed(passwordCheckTask, 80);
	}

	/**
	 * Created while the activity is being constructed, so it posts to that thread's looper. Both
	 * the debounced check and the button taps therefore run on the same thread and never overlap.
	 */
	private Handler checkHandler = new Handler();

	public void verifyPasscode() {
		Vibrator vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// The match test comes before the length test, so a newPassword shorter than four digits
		// is accepted as soon as that many digits are typed. For example, "12" matches after two
		// taps. An entry that is shorter and does not match does nothing and waits for more
		// digits.
		if (enteredPasscode.toString().equals(newPassword)) {

			prefs = getSharedPreferences(
					prefsName, prefsMode);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("password", newPassword);
			// commit writes synchronously, so the password is stored before the service restarts
			// and MainActivity starts.
			editor.commit();
			enableLockService();
			Toast.makeText(ActivityPasscodeConfirm.this,
					"Password: " + newPassword, Toast.LENGTH_SHORT).show();
			Intent i = new Intent(ActivityPasscodeConfirm.this,
					MainActivity.class);
			// CLEAR_TOP removes any activities above an existing MainActivity in the task, and
			// finish() then removes this screen as well.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("SHOW_LOAD_INTRO", true);
			startActivity(i);
			finish();
		} else if (enteredPasscode.length() == maxPasscodeLength) {

			// Reached only at exactly four digits, because appendDigit never lets the length go
			// past maxPasscodeLength.
			vibrate.vibrate(200);
			Handler handler = new Handler();
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			findViewById(R.id.lout_dot).startAnimation(shake);
			handler.postDelayed(clearInputTask, 220);
			Toast.makeText(this, getString(R.string.error_password),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void enableLockService() {
		// restart the service and mark the passcode as enabled
				stopService(new Intent(ActivityPasscodeConfirm.this, MainService.class));
				startService(new Intent(ActivityPasscodeConfirm.this, MainService.class));
				// This reassigns the shared prefs field to the passcode preference file, so after
				// a successful save the field no longer refers to MY_PREFS. Code that later uses
				// prefs expecting MY_PREFS must fetch it again.
				prefs = getSharedPreferences(
						passcodePrefsName, prefsMode);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("service_enabled", true);
				editor.putBoolean("passcode_enabled", true);
				
				editor.commit();
				
	}

	public void appendDigit(final String number) {
		// The count is raised first and rolled back when it passes the cap. A fifth tap therefore
		// leaves digitCount at 4 and the builder unchanged, and the later scheduled check sees the
		// same four digits again.
		digitCount = digitCount + 1;
		if (digitCount <= maxPasscodeLength) {
			updateDotIndicators(digitCount);

			enteredPasscode.append(number);
		} else
			digitCount = digitCount - 1;
	}

	/**
	 * Counts 1 to 4 fill that many dots and swap Cancel for the back button. Any other value,
	 * including 0, draws all dots open, hides back and shows Cancel again.
	 */
	public void updateDotIndicators(Integer dots) {
		if (dots == 1) {
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.openpass);
			dot3.setImageResource(R.drawable.openpass);
			dot4.setImageResource(R.drawable.openpass);
			backView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		} else if (dots == 2) {
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.openpass);
			dot4.setImageResource(R.drawable.openpass);
			backView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		} else if (dots == 3) {
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.feelpass);
			dot4.setImageResource(R.drawable.openpass);
			backView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		} else if (dots == 4) {
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.feelpass);
			dot4.setImageResource(R.drawable.feelpass);
			backView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		} else {
			dot1.setImageResource(R.drawable.openpass);
			dot2.setImageResource(R.drawable.openpass);
			dot3.setImageResource(R.drawable.openpass);
			dot4.setImageResource(R.drawable.openpass);
			backView.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Returning false from both menu callbacks keeps the options menu from being shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * The default back handling finishes the activity, just as Cancel does, without saving.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
