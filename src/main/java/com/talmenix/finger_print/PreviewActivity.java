/*
 * Puts a full-screen lock overlay over other apps and takes it away after a finger is held still
 * on a fingerprint image and, when a passcode is enabled, after four correct digits. onCreate
 * saves and overrides the system screen-off timeout, inflates lockScreenView, adds it through the
 * WindowManager as a system-level window, and fills in the wallpaper, carrier, Wi-Fi, battery and
 * keypad. A touch on the finger image starts animations and two delayed tasks; if the finger stays
 * within 50 pixels, ScanTimeoutTask triggers DismissTask, which either closes the lock or shows
 * the keypad. Keypad taps fill passcodeInput, and scheduleUnlockCheck debounces checkPasscode,
 * which on a match records unlock data and finishes. onDestroy unregisters receivers and
 * listeners, removes the overlay and restores the saved timeout; a ringing or answered call also
 * tears it down.
 */
package com.talmenix.finger_print;

import static android.provider.Settings.System.SCREEN_OFF_TIMEOUT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calmedor.main.main.BitmapUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PreviewActivity extends Activity {

    /**
     * Preferences file holding passcode_enabled and the unlock counters and timestamps; onCreate,
     * loadAd, checkPasscode and onResume open it by the same literal string, so changing this
     * constant alone would split the data between two files.
     */
    public static String photoKeypadPrefsName = "passcode.photokeypad.preferences";
    /**
     * Preferences holding the password, the wallpaper asset name, the keypad image list, the
     * last-read missed call and SMS ids, and the user's saved screen-off timeout.
     */
    public static String myPrefsName = "MY_PREFS";
    /**
     * Root of the inflated overlay; every view lookup in this class goes through it, so it must be
     * inflated in onCreate before setupKeypad, initViews or any receiver or listener callback
     * runs.
     */
    public static ViewGroup lockScreenView;
    /**
     * Written as the system screen-off timeout while the lock is shown; onCreate and onDestroy
     * also compare against it to tell whether a user value was saved, so a user setting equal to
     * it is neither saved nor restored.
     */
    public static int defaultScreenOffTimeout = 15002;
    LinearLayout downView;
    Animation fadeInAnimation;

    AdView adView;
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
	/**
	 * Digits typed so far; enteredCount tracks its length and drives the dot display.
	 */
	private StringBuilder passcodeInput;
	/**
	 * Kept equal to passcodeInput.length() by appendDigit, the back button and clearInputTask, so
	 * it stays within 0..maxPasscodeLength.
	 */
	private int enteredCount;
	private SharedPreferences mainPrefs;
	private SharedPreferences unlockPrefs;
	private WindowManager windowManager;
	private int lastMissedCallId,lastSmsId;
    private SharedPreferences settingsPrefs;
    private ImageView fingerImage;
    private TextView tipText;
    private ImageView bgVariety;
    private ImageView scanImage;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the origin for the 50-pixel movement
     * check.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Set when the finger strays more than 50 pixels; ScanTimeoutTask reads it to refuse the scan,
     * and ACTION_UP clears it.
     */
    private boolean touchMoved;

    ImageView passDot1,passDot2,passDot3,passDot4;
    TextView passBackButton;
	
    SignalStrengthListener signalListener;
    CallStateListener phoneListener = new CallStateListener();
    /**
     * Colon-separated list of keypad button image paths, read in setupKeypad.
     */
    String listImageBtns;
    /**
     * When set, checkPasscode opens the SMS conversation whose id is getFirst() if getSecond() is
     * "sms", and the call log otherwise.
     */
    PairHolder pendingAlert;
    Context appContext;

    LockOverlay screenLock;
    /**
     * appendDigit ignores digits past this length, a wrong code triggers the shake only once this
     * many digits are in, and updateDots draws exactly four dots.
     */
    private int maxPasscodeLength = 4;
	int privateMode = MODE_PRIVATE;
	/**
	 * Read from count_unlock; ads load only once it passes 50, and checkPasscode stops
	 * incrementing it at 60.
	 */
	public int unlockCount = 0;
    /**
     * Ids written to id_misscall_read and id_sms_read on unlock, and only when greater than zero.
     */
    private int pendingMissedCallId = 0;
    private int pendingSmsId = 0;
    /**
     * "None" means the button keeps its built-in drawable; setupKeypad replaces these only when
     * the stored list has at least ten entries.
     */
    String btn1Image = "None";
	String btn2Image = "None";
	String btn3Image = "None";
	String btn4Image = "None";
	String btn5Image = "None";
	String btn6Image = "None";
	String btn7Image = "None";
	String btn8Image = "None";
	String btn9Image = "None";
	String btn0Image = "None";

    /**
     * Shared animation instances: startRotation reconfigures and restarts one of them on each
     * call, clockwise for ring 0 and counter-clockwise otherwise, pivoting on each view's centre.
     */
    RotateAnimation clockwiseSpin = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    RotateAnimation counterClockwiseSpin = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Set only by ScanTimeoutTask; ACTION_UP reads it to decide whether to show the failure state.
     */
    private boolean scanSucceeded = false;
    /**
     * Both tasks are posted on fingerImage and removed from it, so they must be posted and
     * cancelled through that same view.
     */
    private Runnable scanSuccessTask = new ScanSuccessTask();
    private Runnable scanTimeoutTask = new ScanTimeoutTask();
    /**
     * Runs the hint reset and the debounced unlock check on the main thread.
     */
    private Handler handler = new Handler();
    @Override
    @SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        appContext  = this;
        //get prefs
        unlockPrefs = PreviewActivity.this.getSharedPreferences("passcode.photokeypad.preferences",
                privateMode);
        unlockCount = unlockPrefs.getInt("count_unlock", 0);
        mainPrefs = getSharedPreferences(myPrefsName,privateMode);
        // The -1 default marks a setting that could not be read, which skips both the save and the
        // override below.
        int systemTurnOffTime = Settings.System.getInt(getContentResolver(), SCREEN_OFF_TIMEOUT, -1);
        Editor editor = mainPrefs.edit();
        // Saving only when the value differs from the override keeps a later onCreate, run while
        // the override is still in effect, from overwriting the saved user value with the override
        // itself.
        if(systemTurnOffTime != -1 && systemTurnOffTime != PreviewActivity.defaultScreenOffTimeout) {
            editor.putInt("system_turn_off_time", systemTurnOffTime);
            editor.commit();
        }
        if(systemTurnOffTime != -1) {
            // Writing system settings can throw when the app is not allowed to change them; the
            // error is ignored so the lock still appears with the old timeout.
            try {
                Settings.System.putInt(getContentResolver(),SCREEN_OFF_TIMEOUT,PreviewActivity.defaultScreenOffTimeout);
            } catch (Exception e) {
            }
        }

        //get resources
        windowManager=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the view is attached through the WindowManager rather
        // than set as the activity content.
        lockScreenView = (ViewGroup) inflater.inflate(R.layout.activity_screen_preview, null);
        RelativeLayout mainParent = (RelativeLayout)lockScreenView.findViewById(R.id.main_parent);
        String filename = mainPrefs.getString("imagebackground","");
        lastMissedCallId = mainPrefs.getInt("id_misscall_read",0);
        lastSmsId = mainPrefs.getInt("id_sms_read",0);
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        settingsPrefs = getSharedPreferences(photoKeypadPrefsName,privateMode);

        // Each power change registers batteryReceiver again for one fresh battery reading.
        registerReceiver(this.powerConnectedReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));

        registerReceiver(this.powerDisconnectedReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));


        TextView txv_layout_lockscreen_network = (TextView)lockScreenView.findViewById(R.id.txv_layout_lockscreen_network);

        txv_layout_lockscreen_network.setText(getCarrierName());

        ImageView wifiState = (ImageView)lockScreenView.findViewById(R.id.wifi_state);
        Boolean isConnect = isWifiConnected();
        if(isConnect)
        {
        	wifiState.setVisibility(View.VISIBLE);
        }
        else
        {
        	wifiState.setVisibility(View.GONE);
        }


        // Wallpaper choice: an asset name in MY_PREFS or a device file path in the default
        // preferences; when exactly one is set it is used, and when both or neither are set the
        // wall5.jpg asset is used.
        String devicefilename = mPrefs.getString("deviceimagebackground","");
        try
        {
        	Bitmap sampledBitmap = null;
        	
        	if((!filename.equals(""))&&(devicefilename.equalsIgnoreCase("")))
        	{
        		
        		// Decoding at the display size lets BitmapUtils load a smaller bitmap rather than
        		// the full image.
        		int width = windowManager.getDefaultDisplay().getWidth();
                int height = windowManager.getDefaultDisplay().getHeight();
                sampledBitmap = BitmapUtils.decodeAsset(this, "wallpaper/"+filename, width, height);
        	}
        	else if((!devicefilename.equalsIgnoreCase(""))&&(filename.equals("")))
        	{	        	
	        	
	        	int width = windowManager.getDefaultDisplay().getWidth();
                int height = windowManager.getDefaultDisplay().getHeight();
	        	try
		        {
		        	
			        // A device file that cannot be decoded falls back to the built-in wall5.jpg
			        // asset.
			        Uri devicefilenametoUri = Uri.fromFile (new File (devicefilename));	        
			        sampledBitmap = BitmapUtils.decodeUri(this, devicefilenametoUri, width, height);
		        }catch(Exception e){
		        	
		        	sampledBitmap = BitmapUtils.decodeAsset(this, "wallpaper/wall5.jpg", width, height);
		        }
        	}
        	else
        	{
        		int width = windowManager.getDefaultDisplay().getWidth();
                int height = windowManager.getDefaultDisplay().getHeight();
                sampledBitmap = BitmapUtils.decodeAsset(this, "wallpaper/wall5.jpg", width, height);
                
        	}
            ImageView img_unlock = (ImageView)lockScreenView.findViewById(R.id.img_unlock);
            ImageView img_unlock2 = (ImageView)lockScreenView.findViewById(R.id.img_unlock2);
             
           
            // With no bitmap, both image views keep whatever the layout gives them.
            if(sampledBitmap!=null)
            {
        	
            img_unlock.setImageBitmap(sampledBitmap);
            img_unlock2.setImageBitmap(sampledBitmap);
            }
           
        }
        catch(Exception e){}
        catch(OutOfMemoryError mem){}

        // The same params object is first given to the activity window and then changed below for
        // the overlay passed to addView.
        WindowManager.LayoutParams localLayoutParams=new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );
        // The overlay is added through the application context's WindowManager, and DismissTask
        // and onDestroy remove it through this same field.
        windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        getWindow().setAttributes(localLayoutParams);
        localLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        localLayoutParams.width =  WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.height =  WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.format = PixelFormat.OPAQUE;
        localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Lollipop and later use TYPE_PHONE, earlier versions TYPE_SYSTEM_ALERT; this replaces the
        // type set on the line above on every path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            localLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else{
            localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // On Lollipop and later the flags are replaced outright by FLAG_LAYOUT_IN_SCREEN, dropping
        // the watch-outside and not-touch-modal flags; on KitKat translucent status is added to
        // the existing flags.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){    
			localLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){    
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // System-level window types need the overlay permission; if it is missing, addView throws
        // and onCreate stops here.
        windowManager.addView(lockScreenView, localLayoutParams);
        // Asks for the options menu again; both menu callbacks return false, so none is shown.
        invalidateOptionsMenu();
        // setupKeypad and initViews both look up views in lockScreenView, which is why they run
        // only after it has been inflated.
        setupKeypad();


        initViews();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        // Ads are requested only on screens of at least 480 by 800 pixels and after more than 50
        // unlocks, for example 720 by 1280 with 51 unlocks.
        if(width >= 480 && height >= 800 && unlockCount > 50)loadAd();

        // Failures to show the overlay are ignored; onDestroy dismisses it inside its own try
        // block.
        screenLock = new LockOverlay();
        try {
            screenLock.show(this);
        } catch (Exception e) {
        }

      // Assigned last, yet showDownView uses them only after a scan, which happens after onCreate
      // returns.
      fadeInAnimation = AnimationUtils.loadAnimation(getBaseContext(),  R.anim.icon_fade_in);
      downView = (LinearLayout) lockScreenView.findViewById(R.id.downView);


    }
    /**
     * Returns the network operator name in upper case; on screens 480 pixels wide or less, names
     * over nine characters become empty, so a ten-character name shows as "" there but in full,
     * upper-cased, on a 720-pixel screen.
     */
    public String getCarrierName(){
    	String carrierName = "";
    	TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        carrierName = telephonyManager.getNetworkOperatorName();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// Long operator names are hidden on narrow screens
		if(width <= 480) {
			if(carrierName.length() > 9) {
				carrierName = "";
			}else{
				carrierName = carrierName.toUpperCase();
			}
		}else{
			carrierName = carrierName.toUpperCase();
		}
        return carrierName;
    }

	/**
	 * Reports whether the Wi-Fi network is connected; onCreate shows the Wi-Fi icon only when it
	 * is.
	 */
	public Boolean isWifiConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		
	}
	
	/**
	 * Maps the level to six icon buckets: up to 15, 35, 55, 80, 95, and above 95, with the "z"
	 * drawable variant when charging; for example 40 percent while charging shows battery3z, and
	 * 96 percent on battery shows battery6.
	 */
	public void updateBattery(int battery,boolean charging)
	{			
		TextView txv_layout_lockscreen_bettery = (TextView)lockScreenView.findViewById(R.id.txv_layout_lockscreen_bettery);		
		txv_layout_lockscreen_bettery.setText(battery+"%");
		ImageView img_layout_lockscreen_bettery = (ImageView)lockScreenView.findViewById(R.id.img_layout_lockscreen_bettery);
		if(battery<=15)
		{
			if(charging)
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery1z));
			}
			else
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery1));
			}
		}
		else if(battery<=35)
		{
			if(charging)
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery2z));
			}
			else
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery2));
			}
		}
		else if(battery<=55)
		{
			if(charging)
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery3z));
			}
			else
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery3));
			}
		}
		else if(battery<=80)
		{
			if(charging)
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery4z));
			}
			else
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery4));
			}
		}
		else if(battery<=95)
		{
			if(charging)
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery5z));
			}
			else
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery5));
			}
		}
		else
		{
			if(charging)
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery6z));
			}
			else
			{
				img_layout_lockscreen_bettery.setImageDrawable(this.getResources().getDrawable(R.drawable.battery6));
			}
		}
	}
	
	
	/**
	 * Delivers one battery reading and then unregisters itself, so each registration updates the
	 * icon once; ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
	 * state right away.
	 */
	private BroadcastReceiver batteryReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing level defaults to 0, which shows the lowest icon.
			int level=intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// A full battery counts as charging, so it shows the charging variant.
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || 
					   status == BatteryManager.BATTERY_STATUS_FULL;



			try
			{
				// Errors from the view update are ignored so the unregister below still runs.
				updateBattery(level,isCharging);
			}
			catch(Exception ex){}
			 unregisterReceiver(batteryReceiver);
		}
	};
	
	/**
	 * Re-registers batteryReceiver so plugging in refreshes the battery icon.
	 */
	private BroadcastReceiver powerConnectedReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			 registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			
		}
		
	};
	
	/**
	 * Re-registers batteryReceiver so unplugging refreshes the battery icon.
	 */
	private BroadcastReceiver powerDisconnectedReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			 registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			
		}
		
	};

    @Override
    protected void onStop() {

        super.onStop();
    }

    @SuppressLint("ClickableViewAccessibility")
	public void initViews() {
        // Builds the clock, date, call listener and fingerprint views and wires the touch handling
        // that drives the scan.
        TextView dateTimeText = (TextView) lockScreenView.findViewById(R.id.datetime);
        Typeface font= FontLoader.loadTypeface(appContext, "EurostileLTStd-Cn.otf");
        dateTimeText.setTypeface(font);
        Calendar now = Calendar.getInstance();
        // The date text is formatted once with a US-locale pattern and does not change while the
        // lock stays up.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, yyyy MMM dd", Locale.US);
        dateTimeText.setText(sdf.format(now.getTime()));

        DigitalClock digitalClock = (DigitalClock)lockScreenView.findViewById(R.id.digitalClock);
        Typeface  fontClock = FontLoader.loadTypeface(appContext, "DS-DIGIB.TTF");
        digitalClock.setTypeface(fontClock);

        TelephonyManager telephonyManager =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing or answered call reaches CallStateListener, which tears the lock down.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);



        ImageView rotation1 = (ImageView) lockScreenView.findViewById(R.id.rotation1);
		bgVariety = (ImageView) lockScreenView.findViewById(R.id.bg_variety);
		fingerImage = (ImageView) lockScreenView.findViewById(R.id.finger_img);
		tipText = (TextView)lockScreenView.findViewById(R.id.tv_tip);
		tipText.setText(R.string.long_press);
		scanImage = (ImageView)lockScreenView.findViewById(R.id.img_scan);
		ImageView rotation2 =(ImageView) lockScreenView.findViewById(R.id.rotation2);
        // The outer ring spins from the start; rotation1 spins only while a finger is down.
        startRotation(rotation2,0);

        // Read once when the listener is built; the touch timings use this value, while
        // startScanLine and DismissTask read the preference again each time.
        final Boolean passcodeEnabled = settingsPrefs.getBoolean("passcode_enabled", false);




        // Timeline with a passcode: down at 0 ms, success text at 300 ms, acceptance at 500 ms if
        // still held; without a passcode these are 700 ms and 900 ms.
        fingerImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("HNV", ":::"+motionEvent.getAction());
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = motionEvent.getRawX();
                        touchDownY = motionEvent.getRawY();
                        scanImage.setVisibility(View.VISIBLE);
                        startRotation(rotation1,1);
                        startScanLine();
                        // Stops the idle pulse started by the previous ACTION_UP.
                        fingerImage.clearAnimation();
                        scanSucceeded = false;
                        tipText.setText(R.string.scanning);
                        if(passcodeEnabled) {
                            // The success text always comes 200 ms before the acceptance task, so
                            // lifting between the two shows the failure state even though the
                            // success text appeared.
                            fingerImage.postDelayed(scanSuccessTask, 300);
                            fingerImage.postDelayed(scanTimeoutTask, 500);
                        }else{
                            fingerImage.postDelayed(scanSuccessTask, 700);
                            fingerImage.postDelayed(scanTimeoutTask, 900);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Movement over 50 pixels on either axis fails the scan; for example 30
                        // pixels right and 60 pixels down cancels both tasks.
                        if (Math.abs(touchDownX - motionEvent.getRawX()) > 50
                                || Math.abs(touchDownY - motionEvent.getRawY()) > 50) {
                            touchMoved = true;
                            rotation1.clearAnimation();
                            fingerImage.removeCallbacks(scanSuccessTask);
                            fingerImage.removeCallbacks(scanTimeoutTask);
                            tipText.setText(R.string.fail);
                            tipText.setBackgroundResource(R.drawable.red);
                            bgVariety.setBackgroundResource(R.drawable.denied);
                            scanImage.clearAnimation();
                            scanImage.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // Lifting cancels any pending tasks, so lifting at 400 ms with a passcode
                    // leaves scanSucceeded false and shows the failure state.
                    case MotionEvent.ACTION_UP:
                        startFingerPulse();
                        fingerImage.removeCallbacks(scanSuccessTask);
                        fingerImage.removeCallbacks(scanTimeoutTask);
                        rotation1.clearAnimation();
                        touchMoved = false;
                        if (!scanSucceeded) {
                            tipText.setText(R.string.fail);
                            tipText.setBackgroundResource(R.drawable.red);
                            bgVariety.setBackgroundResource(R.drawable.denied);
                        }
                        // Half a second after lifting, ResetHintTask returns the hint and
                        // background to idle, whatever the outcome.
                        handler.postDelayed(new ResetHintTask(), 500);
                        scanImage.clearAnimation();
                        scanImage.setVisibility(View.INVISIBLE);
                        break;
                }
                // Consuming the event keeps the MOVE and UP events of the same gesture coming to
                // this listener.
                return true;
            }
            // Resets the hint to the long-press prompt with its blue background and clears the
            // access or denied background.
            class ResetHintTask implements Runnable{
                @Override
                public void run() {
                    tipText.setText(R.string.long_press);
                    tipText.setBackgroundResource(R.drawable.blue);
                    bgVariety.setBackgroundColor(bgVariety.getContext().getResources()
                            .getColor(android.R.color.transparent));
                }
            }

        });
    }

    /**
     * Fades the finger image between 30 and 100 percent opacity, one second each way, until the
     * next touch clears it.
     */
    private void startFingerPulse() {
        AlphaAnimation animation = new AlphaAnimation(0.3f,1f);
        animation.setRepeatMode(AlphaAnimation.REVERSE);
        animation.setDuration(1000);
        animation.setRepeatCount(AlphaAnimation.INFINITE);
        fingerImage.startAnimation(animation);
    }

    /**
     * Haptic feedback ignores the user's global haptic setting; DismissTask runs 50 ms later.
     */
    public void vibrateAndDismiss(){
        fingerImage.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        fingerImage.postDelayed(new DismissTask(), 50);
    }
    /**
     * Reveals the keypad panel with the fade-in loaded in onCreate.
     */
    public void showDownView(){
    	downView.setVisibility(View.VISIBLE);
    	downView.startAnimation(fadeInAnimation);

    }

    /**
     * Sweeps the scan line from half the finger image height above its rest position to half
     * below; with REVERSE, a repeat count of 1 gives down and back in 600 ms and a count of 2
     * gives 900 ms, close to the 500 ms and 900 ms acceptance delays.
     */
    private void startScanLine() {
        Boolean passcodeEnabled = settingsPrefs.getBoolean("passcode_enabled", false);
        TranslateAnimation animation = new TranslateAnimation(0, 0,
                -0.5f * fingerImage.getHeight(), 0.5f * fingerImage.getHeight());
        if(passcodeEnabled) {
            animation.setDuration(300);
            animation.setRepeatCount(1);
        }else{
            animation.setDuration(300);
            animation.setRepeatCount(2);
        }
        animation.setRepeatMode(TranslateAnimation.REVERSE);
        // Keeps the scan line at its final position until the next animation or clearAnimation.
        animation.setFillAfter(true);
        scanImage.startAnimation(animation);
    }

    /**
     * With a passcode the overlay stays up and only the keypad appears; without one the activity
     * finishes and the overlay is removed, so onDestroy's own removal attempt fails inside its try
     * block.
     */
    class DismissTask implements Runnable{
        @Override
        public void run() {
        	Boolean passcodeEnabled = settingsPrefs.getBoolean("passcode_enabled", false);
            if (passcodeEnabled) {
            	Log.e("testpasscode","xxx");
            	showDownView();
            } else {
            	Log.e("testpasscode","aaa");
		    finish();		

		    windowManager.removeView(lockScreenView);

                scanImage.clearAnimation();
                scanImage.setVisibility(View.INVISIBLE);
                bgVariety.setBackgroundColor(bgVariety.getContext().getResources()
                        .getColor(android.R.color.transparent));
            }
        }
    }
    /**
     * Ring 0 turns clockwise, any other value counter-clockwise, one turn per eight seconds,
     * forever; the linear interpolator keeps the speed constant. Because the animations are
     * shared, calling this again restarts that spin.
     */
    private void startRotation(View ring,int i) {

        RotateAnimation rotate;

        if (i == 0)
            rotate = clockwiseSpin;
        else
            rotate = counterClockwiseSpin;

        rotate.setDuration(8000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ring.startAnimation(rotate);

    }
    /**
     * Each digit button appends its digit and schedules a debounced check, so a match unlocks as
     * soon as the last digit lands without a confirm button.
     */
    public void setupKeypad(){
        passcodeInput = new StringBuilder();
		oneButton=(RelativeLayout)lockScreenView.findViewById(R.id.one_btn);
		oneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("1");
				scheduleUnlockCheck();
			}
		});
		
		
		twoButton= (RelativeLayout)lockScreenView.findViewById(R.id.two_btn);
		twoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("2");
				scheduleUnlockCheck();
			}
		});
		
		
		threeButton=(RelativeLayout)lockScreenView.findViewById(R.id.three_btn);
		threeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("3");
				scheduleUnlockCheck();
			}
		});
		
		
		fourButton=(RelativeLayout)lockScreenView.findViewById(R.id.four_btn);
		fourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("4");
				scheduleUnlockCheck();
			}
		});
		
		
		fiveButton=(RelativeLayout)lockScreenView.findViewById(R.id.five_btn);
		fiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("5");
				scheduleUnlockCheck();
			}
		});
		
		
		sixButton=(RelativeLayout)lockScreenView.findViewById(R.id.six_btn);
		sixButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("6");
				scheduleUnlockCheck();
			}
		});
		
		
		sevenButton=(RelativeLayout)lockScreenView.findViewById(R.id.seven_btn);
		sevenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("7");
				scheduleUnlockCheck();
			}
		});
		
		
		eightButton=(RelativeLayout)lockScreenView.findViewById(R.id.eight_btn);
		eightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("8");
				scheduleUnlockCheck();
			}
		});
		
		
		nineButton=(RelativeLayout)lockScreenView.findViewById(R.id.nine_btn);
		nineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("9");
				scheduleUnlockCheck();
			}
		});
		
		
		zeroButton=(RelativeLayout)lockScreenView.findViewById(R.id.zero_btn);
		zeroButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendDigit("0");
				scheduleUnlockCheck();
			}
		});
		
		backButton=(TextView)lockScreenView.findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the last digit only when there is one, keeping enteredCount from going
				// below zero.
				if(passcodeInput.length()>0){
					enteredCount--;
					passcodeInput.deleteCharAt(passcodeInput.length() - 1);
					updateDots(enteredCount);
				}
			}
		});
		backButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so the click listener can also
				// fire; on the now empty input it does nothing.
				enteredCount=0;
				passcodeInput = new StringBuilder();
				updateDots(enteredCount);
				return false;
			}
		});	
		mainPrefs=getSharedPreferences(myPrefsName,privateMode);
		listImageBtns =  mainPrefs.getString("list_image_btns", "");
	    // Entries are in button order 1 to 9 and then 0; fewer than ten entries, such as "p1:p2",
	    // leave every button on its built-in drawable.
	    String[] arrListImages = listImageBtns.split(":");
        if(arrListImages.length > 9) {
            btn1Image = arrListImages[0];
            btn2Image = arrListImages[1];
            btn3Image = arrListImages[2];
            btn4Image = arrListImages[3];
            btn5Image = arrListImages[4];
            btn6Image = arrListImages[5];
            btn7Image = arrListImages[6];
            btn8Image = arrListImages[7];
            btn9Image = arrListImages[8];
            btn0Image = arrListImages[9];
        }
		
        // A button uses its custom image only when its path is not "None" and the file exists;
        // otherwise it falls back to its own btnN_bg drawable.
        if(!btn1Image.equals("None")) {
            if(btn1Image != null) {
                File file = new File(btn1Image);
                if(file.exists()) {
                    Drawable d = Drawable.createFromPath(btn1Image);
                    oneButton.setBackgroundDrawable(d);
                }else{
                    oneButton.setBackgroundResource(R.drawable.btn1_bg);
                }
            }else{
                oneButton.setBackgroundResource(R.drawable.btn1_bg);
            }
        }else{
            oneButton.setBackgroundResource(R.drawable.btn1_bg);
        }

        if(!btn2Image.equals("None")) {
            if(btn2Image != null) {
                File file = new File(btn2Image);
                if(file.exists()) {
                    Drawable d = Drawable.createFromPath(btn2Image);
                    twoButton.setBackgroundDrawable(d);
                }else{
                    twoButton.setBackgroundResource(R.drawable.btn2_bg);
                }
            }else{
                twoButton.setBackgroundResource(R.drawable.btn2_bg);
            }
        }else{
            twoButton.setBackgroundResource(R.drawable.btn2_bg);
        }

        if(!btn3Image.equals("None")) {
            if(btn3Image != null) {
                File file = new File(btn3Image);
                if(file.exists()) {
                    Drawable d = Drawable.createFromPath(btn3Image);
                    threeButton.setBackgroundDrawable(d);
                }else{
                    threeButton.setBackgroundResource(R.drawable.btn3_bg);
                }
            }else{
                threeButton.setBackgroundResource(R.drawable.btn3_bg);
            }
        }else{
            threeButton.setBackgroundResource(R.drawable.btn3_bg);
        }

        if(!btn4Image.equals("None")) {
            if(btn4Image != null) {
                File file = new File(btn4Image);
                if(file.exists()) {
                    Drawable d = Drawable.createFromPath(btn4Image);
                    fourButton.setBackgroundDrawable(d);
                }else{
                    fourButton.setBackgroundResource(R.drawable.btn4_bg);
                }
            }else{
                fourButton.setBackgroundResource(R.drawable.btn4_bg);
            }
        }else{
            fourButton.setBackgroundResource(R.drawable.btn4_bg);
        }

        if(!btn5Image.equals("None")) {
            if(btn5Image != null) {
                File file = new File(btn5Image);
                if(file.exists()) {
                    Drawable d = Drawable.createFromPath(btn5Image);
                    fiveButton.setBackgroundDrawable(d);
                }else{
                    fiveButton.setBackgroundResource(R.drawable.btn5_bg);
                }
            }else{
                fiveButton.setBackgroundResource(R.drawable.btn5_bg);
            }
        }else{
            fiveButton.setBackgroundResource(R.drawable.btn5_bg);
        }

        if(!btn6Image.equals("None")) {
            if(btn6Image != null) {
                File file = new File(btn6Image);
                if(file.exists()) {
                    Drawable d = Drawable.createFromPath(btn6Image);
                    sixButton.setBackgroundDrawable(d);
                }else{
                    sixButton.setBackgroundResource(R.drawable.btn6_bg);
                }
            }else{
                sixButton.setBackgroundResource(R.drawable.btn6_bg);
            }
        }else{
            sixButton.setBackgroundResource(R.drawable.btn6_bg);
        }

        if(!btn7Image.equals("None")) {
            if(btn7Image != null) {
                File file = new File(btn7Image);
                if(file.exists()) {
                    Drawable d = Drawable.createFromPath(btn7Image);
                    sevenButton.setBackgroundDrawable(d);
                }else{
                    sevenButton.setBackgroundResource(R.drawable.btn7_bg);
                }
            }else{
                sevenButton.setBackgroundResource(R.drawable.btn7_bg);
            }
        }else{
            sevenButton.setBackgroundResource(R.drawable.btn7_bg);
        }

        if(!btn8Image.equals("None")) {
            if(btn8Image != null) {
                File file = new File(btn8Image);
                if(file.exists()) {
                    Drawable d = Drawable.createFromPath(btn8Image);
                    eightButton.setBackgroundDrawable(d);
                }else{
                    eightButton.setBackgroundResource(R.drawable.btn8_bg);
                }
            }else{
                eightButton.setBackgroundResource(R.drawable.btn8_bg);
            }
        }else{
            eightButton.setBackgroundResource(R.drawable.btn8_bg);
        }

        if(!btn9Image.equals("None")) {
            if(btn9Image != null) {
                File file = new File(btn9Image);
                if(file.exists()) {
                    Drawable d = Drawable.createFromPath(btn9Image);
                    nineButton.setBackgroundDrawable(d);
                }else{
                    nineButton.setBackgroundResource(R.drawable.btn9_bg);
                }
            }else{
                nineButton.setBackgroundResource(R.drawable.btn9_bg);
            }
        }else{
            nineButton.setBackgroundResource(R.drawable.btn9_bg);
        }

        if(!btn0Image.equals("None")) {
            if(btn0Image != null) {
                File file = new File(btn0Image);
                if(file.exists()) {
                    Drawable d = Drawable.createFromPath(btn0Image);
                    zeroButton.setBackgroundDrawable(d);
                }else{
                    zeroButton.setBackgroundResource(R.drawable.btn0_bg);
                }
            }else{
                zeroButton.setBackgroundResource(R.drawable.btn0_bg);
            }
        }else{
            zeroButton.setBackgroundResource(R.drawable.btn0_bg);
        }

        passDot1=(ImageView)lockScreenView.findViewById(R.id.imgpass1);
        passDot2=(ImageView)lockScreenView.findViewById(R.id.imgpass2);
        passDot3=(ImageView)lockScreenView.findViewById(R.id.imgpass3);
        passDot4=(ImageView)lockScreenView.findViewById(R.id.imgpass4);

        passBackButton=(TextView)lockScreenView.findViewById(R.id.back_btn);
        // The cancel button is hidden, so the keypad offers only digits and back.
        lockScreenView.findViewById(R.id.cancel_btn).setVisibility(View.INVISIBLE);
        TelephonyManager telephonyManager =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Registers the same call-state listener that initViews registers.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

    }
    /**
     * Keeps the banner hidden until an ad loads; when the user opens it, records the time under
     * recent_open_banner and destroys the view.
     */
    private void loadAd() {
        adView=(AdView)lockScreenView.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                if (adView != null) {
                    Calendar calendarLoadAd = Calendar.getInstance();
                    // Seconds since the start of the current 12-hour half, because Calendar.HOUR
                    // runs 0 to 11; 3:25:10 PM gives 3*3600 + 25*60 + 10 = 12310.
                    int currentTime = (calendarLoadAd.get(Calendar.HOUR) * 3600) + (calendarLoadAd.get(Calendar.MINUTE) * 60) + calendarLoadAd.get(Calendar.SECOND);
                    unlockPrefs = PreviewActivity.this.getSharedPreferences("passcode.photokeypad.preferences",
                            privateMode);
                    Editor editor = unlockPrefs.edit();
                    editor.putInt("recent_open_banner", currentTime);
                    editor.commit();
                    adView.destroy();
                }
            }
        });
        
        // Builds a request that marks two devices as test devices.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("8FCD31867A87E84647B60A67C590579D").build();
        adView.loadAd(adRequest);
    }
    /**
     * Debounces checks: each tap cancels any pending check and schedules one 80 ms later, so two
     * taps 50 ms apart cause only one check.
     */
    public void scheduleUnlockCheck() {
        handler.removeCallbacks(unlockTask);
        handler.postDelayed(unlockTask, 80);
    }
    /**
     * Ends the whole process; posted by checkPasscode only when memory runs low after an unlock.
     */
    private Runnable exitTask = new Runnable() {
        @Override
        public void run() {
            System.exit(0);
        }
    };  
    /**
     * Runs 220 ms after a wrong full-length code so the shake plays before the dots empty.
     */
    private Runnable clearInputTask = new Runnable() {
        @Override
        public void run() {
            passcodeInput.setLength(0);
            updateDots(0);
            enteredCount=0;
        }
    };
    private Runnable unlockTask = new Runnable() {
        @Override
        public void run() {
            checkPasscode();
        }
    };
    /**
     * Runs after each digit: an exact match with the stored password unlocks, a full-length
     * mismatch vibrates and shakes, and shorter input does nothing, so with "1234" stored, "12"
     * waits for more digits.
     */
    public void checkPasscode(){
        // get vibrator
        Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mainPrefs=getSharedPreferences(myPrefsName,privateMode);
        String checkPassword = mainPrefs.getString("password", "");

        if(passcodeInput.toString().equals(checkPassword)){
            mainPrefs=getSharedPreferences(myPrefsName,privateMode);
            Calendar currentCalendar = Calendar.getInstance();
            // Same 12-hour seconds count as in loadAd, stored under recent_unlock.
            int currentTime = (currentCalendar.get(Calendar.HOUR)*3600)+(currentCalendar.get(Calendar.MINUTE)*60)+currentCalendar.get(Calendar.SECOND);
            unlockPrefs = PreviewActivity.this.getSharedPreferences("passcode.photokeypad.preferences",
                    privateMode);
            Editor editor = unlockPrefs.edit();
            editor.putInt("recent_unlock", currentTime);
            editor.putString("current_state", "unlock");
            // The counter stops at 60, which is above the 50 needed for ads.
            if(unlockCount < 60)editor.putInt("count_unlock", unlockCount + 1);
            editor.commit();

            Editor smsAndCallEditor = mainPrefs.edit();
            if(pendingMissedCallId > 0) {
                smsAndCallEditor.putInt("id_misscall_read", pendingMissedCallId);
            }
            if(pendingSmsId > 0) {
                smsAndCallEditor.putInt("id_sms_read", pendingSmsId);
            }
            // Committing only when there is a positive id skips a needless disk write.
            if(pendingMissedCallId > 0 || pendingSmsId > 0) {
                smsAndCallEditor.commit();
            }

            // onDestroy is called right away so the overlay is removed and the timeout restored
            // before any pending alert screen opens.
            finish();
            onDestroy();
            if(pendingAlert != null) {
                if(pendingAlert.getSecond().equals("sms")) {
                    try {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setData(Uri.parse("content://mms-sms/conversations/"+pendingAlert.getFirst()));
                        startActivity(smsIntent);
                    }catch(Exception e) {
                    }
                }else {
                    Intent callLogList = new Intent();
                    callLogList.setAction(Intent.ACTION_VIEW);
                    callLogList.setType(android.provider.CallLog.Calls.CONTENT_TYPE);
                    startActivity(callLogList);
                }
            }

            // Sizes in whole megabytes; with a 192 MB maximum and 170 MB in use, 22 is below 192 /
            // 6 = 32, so the process exits 300 ms later.
            Long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
            Long totalMemory = Runtime.getRuntime().totalMemory() / 1024 / 1024;

            if (maxMemory - totalMemory < maxMemory / 6) {

                new Handler().postDelayed(exitTask, 300);
            }
        }
        else if(passcodeInput.length() == maxPasscodeLength){
            // Vibrate on wrong pass
            vb.vibrate(200);

            //Shake Animation
            Handler handler = new Handler();
            final Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
            lockScreenView.findViewById(R.id.lout_dot).startAnimation(anim);
            handler.postDelayed(clearInputTask, 220);
        }
    }
    /**
     * Counts first, then undoes the count when it goes past the limit, so a fifth digit is dropped
     * and neither the input nor the dots change.
     */
    public void appendDigit(String digit){
        enteredCount++;
		if(enteredCount <=  maxPasscodeLength){
			updateDots(enteredCount);		    
			passcodeInput.append(digit);	
		}else{
			enteredCount--;
		}
    }
    /**
     * 1 to 4 fill that many dots and show the back button; 0 or any other value empties all four
     * and hides it.
     */
    public void updateDots(Integer enterCount){
        if (enterCount == 1) {
            passDot1.setImageResource(R.drawable.feelpass);
            passDot2.setImageResource(R.drawable.openpass);
            passDot3.setImageResource(R.drawable.openpass);
            passDot4.setImageResource(R.drawable.openpass);
            passBackButton.setVisibility(View.VISIBLE);
        }
        else if (enterCount == 2) {
            passDot1.setImageResource(R.drawable.feelpass);
            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.openpass);
            passDot4.setImageResource(R.drawable.openpass);
            passBackButton.setVisibility(View.VISIBLE);
        }
        else if (enterCount == 3) {
            passDot1.setImageResource(R.drawable.feelpass);
            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.feelpass);
            passDot4.setImageResource(R.drawable.openpass);
            passBackButton.setVisibility(View.VISIBLE);
        }
        else if (enterCount == 4) {
            passDot1.setImageResource(R.drawable.feelpass);
            passDot2.setImageResource(R.drawable.feelpass);
            passDot3.setImageResource(R.drawable.feelpass);
            passDot4.setImageResource(R.drawable.feelpass);
            passBackButton.setVisibility(View.VISIBLE);
        }
        else {
            passDot1.setImageResource(R.drawable.openpass);
            passDot2.setImageResource(R.drawable.openpass);
            passDot3.setImageResource(R.drawable.openpass);
            passDot4.setImageResource(R.drawable.openpass);
            passBackButton.setVisibility(View.GONE);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Stops signal updates; onResume registers a fresh listener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(signalListener, PhoneStateListener.LISTEN_NONE);

    }

    /**
     * Each teardown step has its own try block so one failure does not skip the rest; this can run
     * more than once, because checkPasscode and CallStateListener call it directly.
     */
    @Override 
    public void onDestroy() {
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(powerConnectedReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(powerDisconnectedReceiver);
        } catch (Exception e) {
        }

        try
        {		
            if(lockScreenView!=null && windowManager!=null)
            {
            	windowManager.removeView(lockScreenView);
            }
        }
        catch(Exception ex){
            try {
                ex.printStackTrace();
            } catch (Exception exx) {
            }
        }
        try
        {
            screenLock.dismiss();
        }
        catch(Exception ex){
            try {
                ex.printStackTrace();
            } catch (Exception exx) {
            }
        }
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        // The default equals the override, so when no user value was saved nothing is written
        // back.
        int systemTurnOffTime = mainPrefs.getInt("system_turn_off_time", PreviewActivity.defaultScreenOffTimeout);
        if(systemTurnOffTime != PreviewActivity.defaultScreenOffTimeout) {
            try {
                Settings.System.putInt(getContentResolver(),SCREEN_OFF_TIMEOUT,systemTurnOffTime);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Gets an immediate battery reading from the sticky broadcast; the receiver unregisters
        // itself after it.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        signalListener = new SignalStrengthListener(this);
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        unlockPrefs = PreviewActivity.this.getSharedPreferences("passcode.photokeypad.preferences",
                privateMode);
        Editor editor = unlockPrefs.edit();
        Calendar currentCalendar = Calendar.getInstance();
        // Stores the 12-hour seconds count under recent_resume, as in checkPasscode.
        editor.putInt("recent_resume", (currentCalendar.get(Calendar.HOUR)*3600)+(currentCalendar.get(Calendar.MINUTE)*60)+currentCalendar.get(Calendar.SECOND));
        editor.commit();
    }

    /**
     * A ringing or answered call finishes the activity and removes the overlay at once; other
     * states leave it up.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state,String incomingNumber){
            super.onCallStateChanged(state, incomingNumber);
            switch(state){
                //when Off hook i.e in call
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    onDestroy();
                    break;
                //when Ringing
                case TelephonyManager.CALL_STATE_RINGING:
                    finish();
                    onDestroy();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only shows the success colours; acceptance and scanSucceeded are left to ScanTimeoutTask.
     */
    class ScanSuccessTask implements Runnable {
        @Override
        public void run() {
            tipText.setText(R.string.success);
            tipText.setBackgroundResource(R.drawable.green);
            bgVariety.setBackgroundResource(R.drawable.access);
        }
    }

    /**
     * Accepts the scan only if the finger has not moved past the threshold by the time this runs;
     * ACTION_UP cancels it if the finger lifts first.
     */
    class ScanTimeoutTask implements Runnable {
        @Override
        public void run() {
            // Finger held still long enough: accept the scan
            if (!touchMoved) {
                vibrateAndDismiss();
                scanSucceeded = true;
            }
        }
    }

    /**
     * Maps the GSM signal level, 0 to 31 or 99 for unknown, to one of six icons: 0 or 99 show
     * none, 1 to 5 one bar, 6 to 9 two, 10 to 15 three, 16 to 23 four, and 24 or more five; a
     * level of 12 shows network3.
     */
    public class SignalStrengthListener extends PhoneStateListener {
        Context context ;
        public SignalStrengthListener(Context _context) {
            context = _context ;
        }
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int signalStrengthValue = signalStrength.getGsmSignalStrength();
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(TELEPHONY_SERVICE);
            // With no SIM the level is forced to 0, so the empty icon shows.
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                signalStrengthValue = 0;
            }
            try
            {
    			
    			ImageView img_layout_lockscreen_network = (ImageView)lockScreenView.findViewById(R.id.img_layout_lockscreen_network);
                if(signalStrengthValue == 99 || signalStrengthValue == 0)
                {
                	img_layout_lockscreen_network.setImageDrawable(getResources().getDrawable(R.drawable.network0));
                }
                else if(signalStrengthValue < 6)//1
                {
                	img_layout_lockscreen_network.setImageDrawable(getResources().getDrawable(R.drawable.network1));
                }
                else if(signalStrengthValue < 10)//2
                {
                	img_layout_lockscreen_network.setImageDrawable(getResources().getDrawable(R.drawable.network2));
                }
                else if(signalStrengthValue < 16)//3
                {
                	img_layout_lockscreen_network.setImageDrawable(getResources().getDrawable(R.drawable.network3));              
                }
                else if(signalStrengthValue < 24)//4
                {
                	img_layout_lockscreen_network.setImageDrawable(getResources().getDrawable(R.drawable.network4));    
                }
                else //5
                {
                	img_layout_lockscreen_network.setImageDrawable(getResources().getDrawable(R.drawable.network5));  
                }
            } catch (Exception ex) {}
        }
    }
    /**
     * When the lock window loses focus, for example as the status bar is pulled down, calls the
     * hidden StatusBarManager.collapse by reflection; any failure is ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // Collapse the status bar
            try {
                Object service = getSystemService("statusbar");            
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method collapse = statusbarManager.getMethod("collapse");
                collapse.setAccessible(true);
                collapse.invoke(service);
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
     * Returning false shows no options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
}
