/*
 * Shows a full-screen lock overlay with a fake fingerprint pad and an optional four-digit keypad,
 * and records unlock and resume data in shared preferences. onCreate checks permissions, saves and
 * replaces the system screen-off timeout, loads a wallpaper, adds rootView to the WindowManager,
 * then wires the keypad and fingerprint views. A long press on the finger image posts
 * ShowSuccessTask and HoldTask. HoldTask either unlocks or reveals the keypad, whose digits go
 * through appendDigit and a debounced checkPasscode. Both unlock paths write the same preference
 * keys, then call finish() and onDestroy(). onDestroy removes the overlay, stops call monitoring
 * and restores the saved timeout.
 */
package com.talmenix.finger_print;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmedor.main.main.BitmapUtils;
import com.calmedor.main.main.MainActivity;
import com.rate.lib.RateHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * The activity owns an extra window added through WindowManager, so its real UI lives in the
 * static rootView rather than in the activity's content view.
 */
public class UnlockScreenActivity extends Activity {

    LinearLayout downLayout;

    /**
     * Same file name as the literal used for passcodePrefs, so passcodePrefs and
     * passcodeStatePrefs read and write one preferences file.
     */
    public static String PREFS_NAME = "passcode.photokeypad.preferences";
    public static String MY_PREFS_NAME = "MY_PREFS";
    /**
     * Static, so a later instance replaces it; onDestroy removes whichever view it holds at that
     * moment.
     */
    public static ViewGroup rootView;

    // number built using input
    private StringBuilder input;
    /**
     * Kept in step with input's length by appendDigit, the back button and resetInputTask, and
     * passed to updateDots to decide how many dots are filled.
     */
    private int inputCount;

    private SharedPreferences passcodePrefs;
    private WindowManager windowManager;
    private SharedPreferences passcodeStatePrefs;

    // scan finger
    private ImageView fingerImg;
    private TextView tipText;
    private ImageView scanImg;
    /**
     * Raw screen coordinates of the ACTION_DOWN, used in ACTION_MOVE to measure how far the finger
     * drifted.
     */
    private float downX;
    private float downY;
    /**
     * Set when the finger drifts more than 50 px; HoldTask reads it and skips the unlock.
     */
    private boolean moved;

    ImageView dot1;
    ImageView dot2;
    ImageView dot3;
    ImageView dot4;

    TextView backBtnView;
    TextView cancelBtn;
    Animation fadeIn;
    RelativeLayout imgLayout;
    String buttonImages;
    Context appContext;
    LockOverlay lockController;

    // number pad
    private RelativeLayout oneBtn;
    private RelativeLayout twoBtn;
    private RelativeLayout threeBtn;
    private RelativeLayout fourBtn;
    private RelativeLayout fiveBtn;
    private RelativeLayout sixBtn;
    private RelativeLayout sevenBtn;
    private RelativeLayout eightBtn;
    private RelativeLayout nineBtn;
    private RelativeLayout zeroBtn;
    private TextView backBtn;
    /**
     * Caps the entry at four digits, matching the four dot views, and sets the length at which a
     * wrong entry is rejected.
     */
    private int maxLength = 4;
    /**
     * Drawn once per onCreate from 0–19; only the value 5 triggers RateHelper after an unlock, a
     * 1-in-20 chance.
     */
    int rateRoll;
    /**
     * Loaded from "count_unlock" in onCreate; the unlock paths store unlockCount + 1 only while it
     * is below 60, so the stored count stops at 60.
     */
    public  int unlockCount = 0;
    /**
     * "None" means no custom image, and the button keeps its built-in drawable; bindKeypad
     * overwrites these only when the saved list has ten or more entries.
     */
    String btn1Path = "None";
    String btn2Path = "None";
    String btn3Path = "None";
    String btn4Path = "None";
    String btn5Path = "None";
    String btn6Path = "None";
    String btn7Path = "None";
    String btn8Path = "None";
    String btn9Path = "None";
    String btn0Path = "None";
    /**
     * One shared instance per direction, so every view passed to startRotation with the same
     * direction runs the same animation object.
     */
    RotateAnimation rotateCw = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    RotateAnimation rotateCcw = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF,
            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    private SharedPreferences prefs;
    /**
     * Set by HoldTask once the hold has completed; ACTION_UP checks it to choose between leaving
     * the success text and showing the fail text.
     */
    private boolean scanDone = false;
    /**
     * Screen-off timeout in milliseconds applied while this screen is up. It also marks values
     * this screen wrote itself, so they are never saved as the user's own setting.
     */
    public static int DEFAULT_TIMEOUT = 15002;
    /**
     * Registered in onResume and unregistered in onDestroy, so call monitoring only lasts while
     * the screen exists.
     */
    private CallStateListener customPhoneListener = new CallStateListener();

    /**
     * Lint suppressions cover the color resource and the API-23 Settings calls below.
     */
    @SuppressLint({"ResourceAsColor", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        // On Android 6.0 and later the overlay needs write-settings and draw-over-apps rights plus
        // phone-state and storage permission. Missing any of them sends the user to MainActivity
        // and clears active, so the setup below is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Log.d("hnv1234566", "onCreate: "+Settings.System.canWrite(this)+":"+Settings.canDrawOverlays(this));
            // canWrite is needed for the SCREEN_OFF_TIMEOUT write, and canDrawOverlays is needed
            // for the addView call further down.
            if (!Settings.System.canWrite(this) || !Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(this, MainActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
                active = false;
            }
            // READ_PHONE_STATE is needed for the call-state listener registered in onResume;
            // WRITE_EXTERNAL_STORAGE is needed for reading wallpaper and button image files.
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED
                    ||ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {

                Log.d("hnv1234566", "onCreate: ");


                Intent intent = new Intent(this, MainActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();

                active = false;

            }
        }
        // Everything up to the matching brace runs only when the permission checks passed, which
        // also guarantees prefs is assigned before onDestroy reads it.
        if(active) {
            passcodePrefs = getSharedPreferences("passcode.photokeypad.preferences", MODE_PRIVATE);
            unlockCount = passcodePrefs.getInt("count_unlock", 0);

        prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

        int current_screen_time_out = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,-1);

        SharedPreferences.Editor editor = prefs.edit();

        // Saves the current timeout only if it is readable and is not the value this screen sets.
        // This way a second launch, while the timeout is still DEFAULT_TIMEOUT, cannot overwrite
        // the user's real setting.
        if (current_screen_time_out != -1 && current_screen_time_out != DEFAULT_TIMEOUT) {
            editor.putInt("system_turn_off_time", current_screen_time_out);
            editor.commit();

        }
        // Exceptions are swallowed, so a refused write leaves the system timeout unchanged and the
        // screen still opens.
        if (current_screen_time_out != -1) {
            try {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, DEFAULT_TIMEOUT);
            } catch (Exception ignored) {

            }
        }

        Random rateRand = new Random();
        rateRoll = rateRand.nextInt(20);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Inflated with a null parent because the view is attached directly to the WindowManager
        // below, not to the activity's content.
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_screen_passcode, null);



        // The wallpaper source is picked from two keys. "imagebackground" names a file under the
        // wallpaper/ assets folder, and "deviceimagebackground" in the default preferences holds a
        // file path. Exactly one must be non-empty for it to be used; both or neither fall back to
        // the asset wallpaper/2.jpg.
        String bgImage = prefs.getString("imagebackground", "");
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        passcodeStatePrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String bgImageDevice= defaultPrefs.getString("deviceimagebackground","");
        try {
            Bitmap bitmap = null;

            // Decoded at the display size so the bitmap matches the full-screen overlay.
            if (!bgImage.equals("") && bgImageDevice.equalsIgnoreCase("")) {
                WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();  // deprecated
                int height = display.getHeight();
                bitmap = BitmapUtils.decodeAsset(UnlockScreenActivity.this,
                        "wallpaper/" + bgImage, width, height);

            } else if (!bgImageDevice.equalsIgnoreCase("") && bgImage.equals("")) {
                WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();  // deprecated
                int height = display.getHeight();
                try {
                    // A device path that cannot be decoded, for example a deleted file, falls back
                    // to the same bundled asset as the default branch.
                    bitmap = BitmapUtils.decodeUri(UnlockScreenActivity.this,
                            Uri.fromFile(new File(bgImageDevice)), width,
                            height);
                } catch (Exception e) {
                    bitmap = BitmapUtils.decodeAsset(UnlockScreenActivity.this,
                            "wallpaper/2.jpg" , width,
                            height);
                }

            } else {

                WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                bitmap = BitmapUtils.decodeAsset(UnlockScreenActivity.this,
                        "wallpaper/" + "2.jpg", display.getWidth(), display.getHeight());



            }

            ImageView bg = (ImageView) rootView.findViewById(R.id.img_unlock);
            ImageView bg2 = (ImageView) rootView.findViewById(R.id.img_unlock2);

            // Both image views get the same bitmap; if decoding failed or ran out of memory, the
            // catch blocks leave whatever the layout itself defines.
            if (bitmap != null) {
                    bg.setImageBitmap(bitmap);
                    bg2.setImageBitmap(bitmap);
            }

        } catch (Exception e1) {
        } catch (OutOfMemoryError e) {
        }



        // This first configuration is what getWindow().setAttributes receives, before the same
        // object is edited for the overlay added below.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        getWindow().setAttributes(params);

        // The fields set from here on configure the window that rootView is added to: portrait,
        // full screen and opaque.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        params.format = PixelFormat.OPAQUE;

        // Picks an overlay window type per API level; from Android 8.0 on,
        // TYPE_APPLICATION_OVERLAY is the only overlay type apps may use.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // On Lollipop and later the assignment replaces all flags, dropping the touch flags set in
        // the constructor; on KitKat the translucent-status flag is added to them instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        // Needs the draw-over-apps right checked at the top; onDestroy undoes this with
        // removeView.
        windowManager.addView(rootView, params);

        // The menu callbacks below return false, so no options menu is shown.
        invalidateOptionsMenu();
        // Both setup methods look up views in rootView, so they must run after it is inflated.
        bindKeypad();
        initFingerprintView();

        fadeIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.icon_fade_in);
        downLayout = (LinearLayout) rootView.findViewById(R.id.downView);
        imgLayout = (RelativeLayout) rootView.findViewById(R.id.img_layout);

        }
        // Created and shown whether or not active is still true; onDestroy dismisses it, and any
        // failure to show it is ignored.
        lockController = new LockOverlay();
        try {

            lockController.show(this);
        } catch (Exception e) {

        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }


    /**
     * Fills the date text and fonts, starts the decorative rotation, and installs the touch
     * handler that drives the fake fingerprint scan.
     */
    public void initFingerprintView() {
        // init main view
        TextView datetime = (TextView) rootView.findViewById(R.id.datetime);
        datetime.setTypeface(FontLoader.loadTypeface(appContext, "EurostileLTStd-Cn.otf"));
        Calendar calendar = Calendar.getInstance();
        String date = new SimpleDateFormat("EEE, yyyy MMM dd").format(calendar.getTime());
        datetime.setText(date);
        final DigitalClock digitalClock = (DigitalClock) rootView.findViewById(R.id.digitalClock);
        digitalClock.setTypeface(FontLoader.loadTypeface(appContext, "DS-DIGIB.TTF"));
        fingerImg = (ImageView) rootView.findViewById(R.id.finger_img);

        tipText = (TextView) rootView.findViewById(R.id.tv_tip);

        tipText.setText(R.string.long_press);
        scanImg = (ImageView) rootView.findViewById(R.id.img_scan);


        // init rotate view
        ImageView rotationImg2 = (ImageView) rootView.findViewById(R.id.rotation2);

        // Direction 0 selects the clockwise animation.
        startRotation(rotationImg2, 0);

        // init finger animation

        final Boolean passcodeEnabled = passcodeStatePrefs.getBoolean("passcode_enabled", false);

        // The passcode setting is read once when the listener is created, so it sets the scan
        // timings for the life of this view.
        fingerImg.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // A press starts the scan visuals and schedules success and hold. With the
                    // passcode enabled this takes 300 ms and 500 ms, otherwise 500 ms and 900 ms.
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        scanImg.setVisibility(View.VISIBLE);
                        startScanShake();
                        fingerImg.clearAnimation();
                        scanDone = false;
                        tipText.setText(R.string.scanning);
                        // postDelayed at main looper
                        if (passcodeEnabled) {
                            // Both tasks are posted on fingerImg, so the removeCallbacks calls on
                            // fingerImg in ACTION_UP and ACTION_MOVE can cancel them.
                            fingerImg.postDelayed(showSuccessTask, 300);
                            fingerImg.postDelayed(holdTask, 500);
                        } else {
                            fingerImg.postDelayed(showSuccessTask, 500);
                            fingerImg.postDelayed(holdTask, 900);
                        }
                        break;
                    // Lifting the finger cancels any pending success or hold task; if the hold had
                    // not completed, the tip shows the fail state until ResetTipTask runs.
                    case MotionEvent.ACTION_UP:
                        startPulse();
                        fingerImg.removeCallbacks(showSuccessTask);
                        fingerImg.removeCallbacks(holdTask);
                        moved = false;
                        if (!scanDone) {
                            tipText.setText(R.string.fail);
                            tipText.setBackgroundResource(R.drawable.red);
                        }
                        // Runs on every release, so after 500 ms the tip always returns to the
                        // long-press prompt with the blue background.
                        handler.postDelayed(new ResetTipTask(), 500);
                        scanImg.clearAnimation();
                        scanImg.setVisibility(View.INVISIBLE);
                        break;
                    // A drift above 50 px on either axis cancels the scan. For example, a move
                    // from x=100 to x=160 gives dX = 60 and fails, while x=140 gives dX = 40 and
                    // keeps scanning.
                    case MotionEvent.ACTION_MOVE:
                        float dX = Math.abs(downX - event.getRawX());
                        float dY = Math.abs(downY - event.getRawY());
                        if ((dX > 50) || (dY > 50)) {
                            moved = true;
                            fingerImg.removeCallbacks(showSuccessTask);
                            fingerImg.removeCallbacks(holdTask);
                            tipText.setText(R.string.fail);
                            tipText.setBackgroundResource(R.drawable.red);
                            scanImg.clearAnimation();
                            scanImg.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
                // Consuming every event keeps this view receiving the MOVE and UP events for the
                // gesture.
                return true;
            }

            // Defined inside the touch listener so it can be created fresh on each release.
            class ResetTipTask implements Runnable {
                public void run() {
                    tipText.setText(R.string.long_press);
                    tipText.setBackgroundResource(R.drawable.blue);
                }
            }


        });

    }

    /**
     * A 1-second fade between 30% and full opacity that repeats in reverse forever, so the finger
     * image pulses until the next press clears it.
     */
    private void startPulse() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        fingerImg.startAnimation(alphaAnimation);
    }

    /**
     * Only changes the visuals; the unlock itself waits for HoldTask, which is scheduled 200 ms or
     * 400 ms later.
     */
    class ShowSuccessTask implements Runnable {
        public void run() {
            scanImg.setVisibility(View.INVISIBLE);
            tipText.setText(R.string.success);
            tipText.setBackgroundResource(R.drawable.green);
        }
    }


    /**
     * Last step of a successful long press; the moved check covers a drift that happened after the
     * task was posted.
     */
    class HoldTask implements Runnable {
        public void run() {
            if (!moved) {
                vibrateThenUnlock();
                // Set right after vibrateThenUnlock posts UnlockTask 50 ms ahead, so scanDone is
                // already true when the unlock runs and when the finger lifts.
                scanDone = true;
            }
        }
    }

    /**
     * The haptic flag makes the long-press buzz play even when system haptic feedback is turned
     * off.
     */
    public void vibrateThenUnlock() {
        fingerImg.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        fingerImg.postDelayed(new UnlockTask(), 50);
    }


    /**
     * Re-reads the passcode setting at run time. If it is on, the fingerprint only opens the
     * keypad; otherwise this task unlocks directly, just like a correct passcode.
     */
    class UnlockTask implements Runnable {
        public void run() {
            Boolean passcodeEnabled = passcodeStatePrefs.getBoolean("passcode_enabled", false);
            if (passcodeEnabled) {
                Log.e("testpasscode", "xxx");
                showPasscodeView();
            } else {
                prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                Calendar calendar = Calendar.getInstance();
                // Calendar.HOUR is on the 12-hour clock, so timeInSecond counts seconds since the
                // start of the current half-day. At 3:15:20 it is 3*3600 + 15*60 + 20 = 11720.
                int hourInSecond = calendar.get(Calendar.HOUR) * 3600;
                int minuteInSecond = calendar.get(Calendar.MINUTE) * 60;
                int timeInSecond = hourInSecond + minuteInSecond + calendar.get(Calendar.SECOND);
                passcodePrefs = getSharedPreferences("passcode.photokeypad.preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = passcodePrefs.edit();
                editor.putInt("recent_unlock", timeInSecond);
                editor.putString("current_state", "unlock");
                    // Only increments while the stored count is below 60, so it stays at 60 once
                    // reached.
                    if (unlockCount < 60) {
                        editor.putInt("count_unlock", unlockCount + 1);
                    }
                editor.commit();

                // onDestroy is called directly so the overlay window, lock controller, call
                // listener and timeout are torn down at once; its try/catch blocks absorb failures
                // when the system calls it again.
                finish();
                onDestroy();
                // 5 is the one of 20 possible rateRoll values that shows the rate prompt.
                if (rateRoll == 5) {
                    try {
                        RateHelper.show(appContext);
                    } catch (Exception x) {
                    }
                }
                // Compares heap headroom in MB against one sixth of the maximum. With max 192 and
                // total 170, the headroom 22 is below 32, so the whole process exits 300 ms later.
                Long maxMem = Runtime.getRuntime().maxMemory() / 1024 / 1024;
                Long totalMem = Runtime.getRuntime().totalMemory() / 1024 / 1024;
                if (maxMem - totalMem < maxMem / 6) {
                    new Handler().postDelayed(exitTask, 300);
                }
                scanImg.clearAnimation();
            }
        }
    }

    /**
     * Swaps the fingerprint layout for the keypad layout with the fade-in animation loaded in
     * onCreate.
     */
    public void showPasscodeView() {

        downLayout.setVisibility(View.VISIBLE);
        downLayout.startAnimation(fadeIn);
        imgLayout.setVisibility(View.GONE);
    }

    /**
     * Moves the scan line through the finger image's height while the finger is down.
     */
    private void startScanShake() {
        Boolean passcodeEnabled = passcodeStatePrefs.getBoolean("passcode_enabled", false);
        // Runs from half the view's height above its position to half below; this uses the
        // measured height, which is zero until the view is laid out.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                fingerImg.getHeight() * (-0.5f), fingerImg.getHeight() * 0.5f);
        Log.d("HNVV", "heigth: " + fingerImg.getHeight());
        // Each pass takes 300 ms and REVERSE plays back and forth. A repeat count of 1 gives two
        // passes (600 ms), and 2 gives three passes (900 ms), the same as the 900 ms hold delay in
        // that case.
        if (passcodeEnabled) {
            translateAnimation.setDuration(300);
            translateAnimation.setRepeatCount(1);
        } else {
            translateAnimation.setDuration(300);
            translateAnimation.setRepeatCount(2);
        }
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setFillAfter(true);
        scanImg.startAnimation(translateAnimation);
    }


    /**
     * 8 seconds per full turn at a constant speed, repeating forever.
     */
    private void startRotation(View view, int direction) {
        RotateAnimation rotateAnimation = direction == 0 ? rotateCw : rotateCcw;
        rotateAnimation.setDuration(8000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotateAnimation);
    }


    /**
     * Sets up the digit and back buttons, loads custom button images, and looks up the dot, back
     * and cancel views that updateDots uses.
     */
    public void bindKeypad() {
        // A new builder on each call starts the entry empty.
        input = new StringBuilder();

        oneBtn = (RelativeLayout) rootView.findViewById(R.id.one_btn);
        // Each digit button appends its digit and then re-arms the delayed check, so the check
        // runs once the taps pause.
        oneBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("1");
                scheduleCheckPasscode();
            }
        });
        twoBtn = (RelativeLayout) rootView.findViewById(R.id.two_btn);
        twoBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("2");
                scheduleCheckPasscode();
            }
        });
        threeBtn = (RelativeLayout) rootView.findViewById(R.id.three_btn);
        threeBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("3");
                scheduleCheckPasscode();
            }
        });
        fourBtn = (RelativeLayout) rootView.findViewById(R.id.four_btn);
        fourBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("4");
                scheduleCheckPasscode();
            }
        });
        fiveBtn = (RelativeLayout) rootView.findViewById(R.id.five_btn);
        fiveBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("5");
                scheduleCheckPasscode();
            }
        });
        sixBtn = (RelativeLayout) rootView.findViewById(R.id.six_btn);
        sixBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("6");
                scheduleCheckPasscode();
            }
        });

        sevenBtn = (RelativeLayout) rootView.findViewById(R.id.seven_btn);
        sevenBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("7");
                scheduleCheckPasscode();
            }
        });
        eightBtn = (RelativeLayout) rootView.findViewById(R.id.eight_btn);
        eightBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("8");
                scheduleCheckPasscode();
            }
        });
        nineBtn = (RelativeLayout) rootView.findViewById(R.id.nine_btn);
        nineBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("9");
                scheduleCheckPasscode();
            }
        });
        zeroBtn = (RelativeLayout) rootView.findViewById(R.id.zero_btn);
        zeroBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                appendDigit("0");
                scheduleCheckPasscode();
            }
        });
        backBtn = (TextView) rootView.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // With nothing entered this does nothing, which keeps inputCount from going below
                // zero.
                if (input.length() > 0) {
                    inputCount--;
                    input.deleteCharAt(input.length() - 1);
                    updateDots(inputCount);
                }
            }
        });
        // Clears the whole entry. Returning false leaves the long press unconsumed, but the click
        // handler then finds an empty entry and does nothing.
        backBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                inputCount = 0;
                input = new StringBuilder();
                updateDots(inputCount);
                return false;
            }
        });
        prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

        // Custom images are stored as one colon-separated string with paths in button order 1–9
        // and then 0.
        buttonImages = prefs.getString("list_image_btns", "");
        String[] buttonImagesName = buttonImages.split(":");
        // Needs at least ten parts; any shorter list is ignored and all buttons keep their default
        // drawables.
        if (buttonImagesName.length > 9) {
            btn1Path = buttonImagesName[0];
            btn2Path = buttonImagesName[1];
            btn3Path = buttonImagesName[2];
            btn4Path = buttonImagesName[3];
            btn5Path = buttonImagesName[4];
            btn6Path = buttonImagesName[5];
            btn7Path = buttonImagesName[6];
            btn8Path = buttonImagesName[7];
            btn9Path = buttonImagesName[8];
            btn0Path = buttonImagesName[9];
        }
        // Each button uses its custom image only when the path is not "None" and the file exists;
        // every other case sets the bundled btnN_bg drawable. The same pattern repeats for all ten
        // buttons.
        if (!btn1Path.equals("None")) {
            if (btn1Path != null) {
                File imgFile = new File(btn1Path);
                if (imgFile.exists()) {
                    Drawable d = Drawable.createFromPath(btn1Path);
                    oneBtn.setBackgroundDrawable(d);
                } else {
                    oneBtn.setBackgroundResource(R.drawable.btn1_bg);
                }
            } else {
                oneBtn.setBackgroundResource(R.drawable.btn1_bg);
            }
        } else {
            oneBtn.setBackgroundResource(R.drawable.btn1_bg);
        }
        if (!btn2Path.equals("None")) {
            if (btn2Path != null) {
                File imgFile = new File(btn2Path);
                if (imgFile.exists()) {
                    Drawable d = Drawable.createFromPath(btn2Path);
                    twoBtn.setBackgroundDrawable(d);
                } else {
                    twoBtn.setBackgroundResource(R.drawable.btn2_bg);
                }
            } else {
                twoBtn.setBackgroundResource(R.drawable.btn2_bg);
            }
        } else {
            twoBtn.setBackgroundResource(R.drawable.btn2_bg);
        }
        if (!btn3Path.equals("None")) {
            if (btn3Path != null) {
                File imgFile = new File(btn3Path);
                if (imgFile.exists()) {
                    Drawable d = Drawable.createFromPath(btn3Path);
                    threeBtn.setBackgroundDrawable(d);
                } else {
                    threeBtn.setBackgroundResource(R.drawable.btn3_bg);
                }
            } else {
                threeBtn.setBackgroundResource(R.drawable.btn3_bg);
            }
        } else {
            threeBtn.setBackgroundResource(R.drawable.btn3_bg);
        }
        if (!btn4Path.equals("None")) {
            if (btn4Path != null) {
                File imgFile = new File(btn4Path);
                if (imgFile.exists()) {
                    Drawable d = Drawable.createFromPath(btn4Path);
                    fourBtn.setBackgroundDrawable(d);
                } else {
                    fourBtn.setBackgroundResource(R.drawable.btn4_bg);
                }
            } else {
                fourBtn.setBackgroundResource(R.drawable.btn4_bg);
            }
        } else {
            fourBtn.setBackgroundResource(R.drawable.btn4_bg);
        }
        if (!btn5Path.equals("None")) {
            if (btn5Path != null) {
                File imgFile = new File(btn5Path);
                if (imgFile.exists()) {
                    Drawable d = Drawable.createFromPath(btn5Path);
                    fiveBtn.setBackgroundDrawable(d);
                } else {
                    fiveBtn.setBackgroundResource(R.drawable.btn5_bg);
                }
            } else {
                fiveBtn.setBackgroundResource(R.drawable.btn5_bg);
            }
        } else {
            fiveBtn.setBackgroundResource(R.drawable.btn5_bg);
        }
        if (!btn6Path.equals("None")) {
            if (btn6Path != null) {
                File imgFile = new File(btn6Path);
                if (imgFile.exists()) {
                    Drawable d = Drawable.createFromPath(btn6Path);
                    sixBtn.setBackgroundDrawable(d);
                } else {
                    sixBtn.setBackgroundResource(R.drawable.btn6_bg);
                }
            } else {
                sixBtn.setBackgroundResource(R.drawable.btn6_bg);
            }
        } else {
            sixBtn.setBackgroundResource(R.drawable.btn6_bg);
        }
        if (!btn7Path.equals("None")) {
            if (btn7Path != null) {
                File imgFile = new File(btn7Path);
                if (imgFile.exists()) {
                    Drawable d = Drawable.createFromPath(btn7Path);
                    sevenBtn.setBackgroundDrawable(d);
                } else {
                    sevenBtn.setBackgroundResource(R.drawable.btn7_bg);
                }
            } else {
                sevenBtn.setBackgroundResource(R.drawable.btn7_bg);
            }
        } else {
            sevenBtn.setBackgroundResource(R.drawable.btn7_bg);
        }
        if (!btn8Path.equals("None")) {
            if (btn8Path != null) {
                File imgFile = new File(btn8Path);
                if (imgFile.exists()) {
                    Drawable d = Drawable.createFromPath(btn8Path);
                    eightBtn.setBackgroundDrawable(d);
                } else {
                    eightBtn.setBackgroundResource(R.drawable.btn8_bg);
                }
            } else {
                eightBtn.setBackgroundResource(R.drawable.btn8_bg);
            }
        } else {
            eightBtn.setBackgroundResource(R.drawable.btn8_bg);
        }
        if (!btn9Path.equals("None")) {
            if (btn9Path != null) {
                File imgFile = new File(btn9Path);
                if (imgFile.exists()) {
                    Drawable d = Drawable.createFromPath(btn9Path);
                    nineBtn.setBackgroundDrawable(d);
                } else {
                    nineBtn.setBackgroundResource(R.drawable.btn9_bg);
                }
            } else {
                nineBtn.setBackgroundResource(R.drawable.btn9_bg);
            }
        } else {
            nineBtn.setBackgroundResource(R.drawable.btn9_bg);
        }
        if (!btn0Path.equals("None")) {
            if (btn0Path != null) {
                File imgFile = new File(btn0Path);
                if (imgFile.exists()) {
                    Drawable d = Drawable.createFromPath(btn0Path);
                    zeroBtn.setBackgroundDrawable(d);
                } else {
                    zeroBtn.setBackgroundResource(R.drawable.btn0_bg);
                }
            } else {
                zeroBtn.setBackgroundResource(R.drawable.btn0_bg);
            }
        } else {
            zeroBtn.setBackgroundResource(R.drawable.btn0_bg);
        }

        // These lookups must run before the first updateDots call, which a digit or back tap can
        // trigger.
        dot1 = (ImageView) rootView.findViewById(R.id.imgpass1);
        dot2 = (ImageView) rootView.findViewById(R.id.imgpass2);
        dot3 = (ImageView) rootView.findViewById(R.id.imgpass3);
        dot4 = (ImageView) rootView.findViewById(R.id.imgpass4);
        backBtnView = (TextView) rootView.findViewById(R.id.back_btn);
        cancelBtn = (TextView) rootView.findViewById(R.id.cancel_btn);
        // Goes back to the fingerprint view. Cancel is only visible when updateDots was last
        // called with zero, so no digits are left pending.
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                downLayout.setVisibility(View.GONE);
                imgLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Debounce: removing the pending check first means a burst of taps within 80 ms leads to a
     * single checkPasscode call.
     */
    public void scheduleCheckPasscode() {
        handler.removeCallbacks(checkPasscodeTask);
        handler.postDelayed(checkPasscodeTask, 80);
    }


    /**
     * Runs after every digit, so it accepts the entry as soon as it equals the stored password,
     * and rejects it only once maxLength digits are entered.
     */
    public void checkPasscode() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        String password = prefs.getString("password", "");
        // The success branch writes the same preference keys and runs the same teardown, rate
        // prompt and memory check as UnlockTask's direct-unlock branch.
        if (input.toString().equals(password)) {
            prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            Calendar calendar = Calendar.getInstance();
            int hourInSecond = calendar.get(Calendar.HOUR) * 3600;
            int minuteInSecond = calendar.get(Calendar.MINUTE) * 60;
            int timeInSecond = hourInSecond + minuteInSecond + calendar.get(Calendar.SECOND);
            passcodePrefs = getSharedPreferences("passcode.photokeypad.preferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = passcodePrefs.edit();
            editor.putInt("recent_unlock", timeInSecond);
            editor.putString("current_state", "unlock");
            if (unlockCount < 60) {
                editor.putInt("count_unlock", unlockCount + 1);
            }
            editor.commit();
            // Closes the activity and tears down the overlay at once, as in UnlockTask.
            finish();
            onDestroy();

            if (rateRoll == 5) {
                try {
                    RateHelper.show(appContext);
                } catch (Exception x) {
                }
            }
            Long maxMem = Runtime.getRuntime().maxMemory() / 1024 / 1024;
            Long totalMem = Runtime.getRuntime().totalMemory() / 1024 / 1024;
            if (maxMem - totalMem < maxMem / 6) {
                new Handler().postDelayed(exitTask, 300);

            }
        } else if (input.length() == maxLength) {
            // A full-length wrong entry vibrates for 200 ms and shakes the dot row; the entry is
            // cleared 220 ms later so the shake plays over the filled dots first.
            v.vibrate(200);
            Handler handler = new Handler();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            rootView.findViewById(R.id.lout_dot).startAnimation(shake);
            handler.postDelayed(resetInputTask, 220);
        }
    }

    /**
     * Ends the whole process; it is only posted when the heap headroom check above finds memory
     * low.
     */
    private Runnable exitTask = new Runnable() {
        public void run() {
            System.exit(0);
        }
    };
    /**
     * Clears the text, the dots and the counter together so they stay in step for the next
     * attempt.
     */
    private Runnable resetInputTask = new Runnable() {
        public void run() {
            input.setLength(0);
            updateDots(0);
            inputCount = 0;

        }
    };

    /**
     * Kept as a single field so scheduleCheckPasscode can cancel the pending instance with
     * removeCallbacks.
     */
    private Runnable checkPasscodeTask = new Runnable() {
        public void run() {
            checkPasscode();
        }
    };

    /**
     * Single instances, so ACTION_UP and ACTION_MOVE can cancel exactly what ACTION_DOWN posted.
     */
    private Runnable showSuccessTask = new ShowSuccessTask();
    private Runnable holdTask = new HoldTask();

    /**
     * Counts first and rolls back on overflow, so a fifth tap changes nothing: inputCount goes to
     * 5, fails the check and returns to 4.
     */
    public void appendDigit(String digit) {
        inputCount++;
        if (inputCount <= maxLength) {
            updateDots(inputCount);
            input.append(digit);
        } else {
            inputCount--;
        }
    }

    /**
     * Fills as many dots as the count, from 1 to 4; the back button shows whenever digits are
     * entered, and cancel replaces it only when the entry is empty.
     */
    public void updateDots(Integer inputCount) {
        if (inputCount == 1) {
            dot1.setImageResource(R.drawable.feelpass);
            dot2.setImageResource(R.drawable.openpass);
            dot3.setImageResource(R.drawable.openpass);
            dot4.setImageResource(R.drawable.openpass);
            backBtnView.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
        } else if (inputCount == 2) {
            dot1.setImageResource(R.drawable.feelpass);
            dot2.setImageResource(R.drawable.feelpass);
            dot3.setImageResource(R.drawable.openpass);
            dot4.setImageResource(R.drawable.openpass);
            backBtnView.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
        } else if (inputCount == 3) {
            dot1.setImageResource(R.drawable.feelpass);
            dot2.setImageResource(R.drawable.feelpass);
            dot3.setImageResource(R.drawable.feelpass);
            dot4.setImageResource(R.drawable.openpass);
            backBtnView.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
        } else if (inputCount == 4) {
            dot1.setImageResource(R.drawable.feelpass);
            dot2.setImageResource(R.drawable.feelpass);
            dot3.setImageResource(R.drawable.feelpass);
            dot4.setImageResource(R.drawable.feelpass);
            backBtnView.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
        } else {
            // Reached for zero, which is the count after clearing or deleting the last digit.
            dot1.setImageResource(R.drawable.openpass);
            dot2.setImageResource(R.drawable.openpass);
            dot3.setImageResource(R.drawable.openpass);
            dot4.setImageResource(R.drawable.openpass);
            backBtnView.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);

        }
    }

    /**
     * super.onBackPressed already finishes the activity, so the extra finish() has no further
     * effect.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Teardown for every exit path. It removes the overlay, dismisses the lock controller, stops
     * call monitoring and restores the saved timeout. Each step that can fail is wrapped so the
     * next step still runs.
     */
    @Override
    public void onDestroy() {
        try {


            // rootView is static, so the null checks cover a view that was never inflated, for
            // example when onCreate returned early.
            if (rootView != null)
                if (windowManager != null)
                    windowManager.removeView(rootView);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            lockController.dismiss();
        } catch (Exception x) {
            x.printStackTrace();
        }
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
        // Skipped when onCreate redirected, since prefs was never set and no timeout was changed.
        // A saved value equal to DEFAULT_TIMEOUT is not written back.
        if (active) {
            int systemOffTime = prefs.getInt("system_turn_off_time", DEFAULT_TIMEOUT);
            if (systemOffTime != DEFAULT_TIMEOUT) {
                try {
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, systemOffTime);
                } catch (Exception ignored) {
                }
            }
        }
        super.onDestroy();

    }

    /**
     * Starts listening for calls and records the resume time in the same half-day-seconds format
     * as "recent_unlock".
     */
    @Override
    protected void onResume() {

        super.onResume();
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Unregistered with LISTEN_NONE in onDestroy.
        telephonyManager.listen(customPhoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        passcodePrefs = getSharedPreferences("passcode.photokeypad.preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = passcodePrefs.edit();
        Calendar calendar = Calendar.getInstance();
        int hourInSecond = calendar.get(Calendar.HOUR) * 3600;
        int minuteInSecond = calendar.get(Calendar.MINUTE) * 60;
        int timeInSecond = hourInSecond + minuteInSecond + calendar.get(Calendar.SECOND);

        editor.putInt("recent_resume", timeInSecond);
        editor.commit();

    }

    /**
     * Closes the lock screen when a call rings or is answered, so the phone UI is not covered by
     * the overlay.
     */
    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // Same teardown as an unlock, but nothing is written to preferences, so the unlock
                // count and time stay unchanged.
                case TelephonyManager.CALL_STATE_RINGING:
                    finish();
                    onDestroy();
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    onDestroy();
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Returning false from both menu callbacks stops any options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }


    /**
     * On losing focus, reflection calls StatusBarManager.collapse through the "statusbar" service
     * to close a pulled-down status bar. Any failure, such as the method not existing, is ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            try {
                Object sbservice = getSystemService("statusbar");
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method collapse = statusbarManager.getMethod("collapse");
                collapse.setAccessible(true);
                collapse.invoke(sbservice);

            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Created when the activity is constructed on the main thread, so checkPasscodeTask and
     * ResetTipTask run on the main looper.
     */
    private Handler handler = new Handler();

    /**
     * Starts true and is cleared only by the permission redirect in onCreate. It gates the main
     * setup and the timeout restore in onDestroy.
     */
    public boolean active=true;

}
