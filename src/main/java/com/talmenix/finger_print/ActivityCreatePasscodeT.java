/*
 * Shows a ten-key PIN pad for choosing a new four-digit passcode. Each digit key calls
 * appendDigit, which grows pressedDigits up to maxDigits and lights that many dots through
 * updateDots, then calls scheduleCompletionCheck. When exactly four digits are present,
 * checkPasscodeComplete passes them to ActivityPasscodeConfirm in the new_password extra and
 * closes this screen. Back removes the last digit, a long press on Back clears all digits, and
 * Cancel closes without saving. Key backgrounds come from a colon-separated list of image paths in
 * MY_PREFS, with bundled drawables as the fallback.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmedor.main.main.PDAM;

import java.io.File;
import java.util.Calendar;

public class ActivityCreatePasscodeT extends Activity {
	
	//these static variable can used by anotherclass
    public static String passcodePrefsName = "passcode.photokeypad.preferences";
    public static String prefsName = "MY_PREFS";

// General Key-Pad-Activities
    
// Views + Views of Passcode -Dots
    private RelativeLayout oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton,
                           sevenButton, eightButton, nineButton, zeroButton;
    private TextView backButton;
    private TextView cancelButton;
    /**
     * Digits entered so far, in press order. Its length always equals digitCount, from 0 to
     * maxDigits.
     */
    private StringBuilder pressedDigits;

    ImageView dot1, dot2, dot3, dot4;

    /**
     * Count of lit dots. Every handler changes it together with pressedDigits so the two never
     * drift apart.
     */
    private int digitCount;
	private SharedPreferences buttonPrefs;
	private SharedPreferences lockPrefs;
	private SharedPreferences appPrefs;

	TextView backLabel;

	/**
	 * Both of these are set only inside lockIfIdle, and only once both timeouts have passed.
	 */
	DevicePolicyManager policyManager;
	ComponentName adminComponent;
	
// Number of Allowed PIN-Digits
     //mật khẩu: 4 chữ số
    private int maxDigits = 4;
	
	int mode = Activity.MODE_PRIVATE;
	boolean adminActive = false;

    /**
     * Raw list_image_btns value. When the key is absent it is empty, which splits into a single
     * element and so keeps every key on its default.
     */
    String buttonConfig;

// Miscellaneous Timing Variables
    private int unlockTimeout = 60;
    /**
     * Both timeouts are in seconds and are compared with the second counts built in lockIfIdle;
     * the unlock test also adds a fixed 2 seconds.
     */
    private int resumeTimeout = 30;    

// Array for Colors of Passcode Dots
    private int[] dotColors = {Color.BLUE, Color.RED, Color.GREEN, Color.CYAN};

	/**
	 * One image path per key, in the order 1 to 9 then 0, matching the order of the
	 * list_image_btns entries. "None" selects the bundled drawable.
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
    
// Extra image paths
	String extraImage1 = "None";
	String extraImage2 = "None";
	String extraImage3 = "None";
	String extraImage4 = "None";
	String extraImage5 = "None";
	String extraImage6 = "None";
	String extraImage7 = "None";
	String extraImage8 = "None";
	String extraImage9 = "None";
	String extraImage10 = "None";
    
    /**
     * Wires the ten digit keys, Back and Cancel, then sets the key backgrounds and looks up the
     * dots. The dots and backLabel are found after the listeners are attached; this works because
     * clicks are only delivered after onCreate returns.
     */
    @SuppressLint("ResourceAsColor")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    Log.d("hanv9488", "create keypad activity");

        setContentView(R.layout.activity_passcode_create_r);

        // Created before any listener exists, since every key handler appends to it.
        pressedDigits = new StringBuilder();

        oneButton = (RelativeLayout)findViewById(R.id.one_btn);
        // Every digit key follows this same pattern. The check is scheduled even when appendDigit
        // ignored a fifth press, which does no harm because the check acts only at exactly four
        // digits.
        oneButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
                ActivityCreatePasscodeT.this.appendDigit("1");
                scheduleCompletionCheck();
        	}
        });
        
        twoButton = (RelativeLayout)findViewById(R.id.two_btn);
        twoButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
                ActivityCreatePasscodeT.this.appendDigit("2");
                scheduleCompletionCheck();
        	}
        });
        
        threeButton = (RelativeLayout)findViewById(R.id.three_btn);
        threeButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
                ActivityCreatePasscodeT.this.appendDigit("3");
                scheduleCompletionCheck();
        	}
        });
             
        fourButton = (RelativeLayout)findViewById(R.id.four_btn);
        fourButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
                ActivityCreatePasscodeT.this.appendDigit("4");
                scheduleCompletionCheck();
        	}
        });
        
        fiveButton = (RelativeLayout)findViewById(R.id.five_btn);
        fiveButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
                ActivityCreatePasscodeT.this.appendDigit("5");
                scheduleCompletionCheck();
        	}
        });
        
        sixButton = (RelativeLayout)findViewById(R.id.six_btn);
        sixButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
                ActivityCreatePasscodeT.this.appendDigit("6");
                scheduleCompletionCheck();
        	}
        });
             
        sevenButton = (RelativeLayout)findViewById(R.id.seven_btn);
        sevenButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
                ActivityCreatePasscodeT.this.appendDigit("7");
                scheduleCompletionCheck();
        	}
        });
        
        eightButton = (RelativeLayout)findViewById(R.id.eight_btn);
        eightButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
                ActivityCreatePasscodeT.this.appendDigit("8");
                scheduleCompletionCheck();
        	}
        });
        
        nineButton = (RelativeLayout)findViewById(R.id.nine_btn);
        nineButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
                ActivityCreatePasscodeT.this.appendDigit("9");
                scheduleCompletionCheck();
        	}
        });
        
        zeroButton = (RelativeLayout)findViewById(R.id.zero_btn);
        zeroButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
                ActivityCreatePasscodeT.this.appendDigit("0");
                scheduleCompletionCheck();
        	}
        });
        
        backButton = (TextView)findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            
        	@Override
            public void onClick(View v) {
                // The guard makes a press on an empty pad do nothing, so digitCount never goes
                // below zero. Example: with "125" entered, one press leaves "12" and two lit dots.
                if (pressedDigits.length() > 0) {
                    digitCount--;
                    pressedDigits.deleteCharAt(pressedDigits.length()-1);
                    updateDots(digitCount);
                }
            }
        });

       cancelButton = (TextView)findViewById(R.id.cancel_btn);
       cancelButton.setOnClickListener(new View.OnClickListener(){

        	   @Override
        	   public void onClick(View v) {
        		   // Closes without writing anything, so no passcode is created.
        		   ActivityCreatePasscodeT.this.finish();
        	   }
        	   
       });

       // Clears every digit at once and resets the dots, which also hides Back and shows Cancel
       // again.
       backButton.setOnLongClickListener(new View.OnLongClickListener() {
           
           @Override 
           public boolean onLongClick(View v) {
               digitCount = 0;
               pressedDigits = new StringBuilder();
               updateDots(digitCount);
               // Returning false leaves the long press unconsumed, so the click listener can also
               // fire on release. With no digits left, its guard makes that a no-op.
               return false; }
       });

       // read custom button images
       buttonPrefs = getSharedPreferences(prefsName, mode);
       
       buttonConfig = buttonPrefs.getString("list_image_btns", "");
       
       // String.split drops trailing empty strings, so a value such as "a:b:::" gives fewer parts
       // than separators.
       String buttonConfigElements[] = buttonConfig.split(":");
       
       // At least ten parts are needed, and parts after the tenth are ignored. A shorter list
       // leaves every key on "None". Example: ten parts starting "/p/a.png:None" give key 1 the
       // image file and key 2 its default drawable.
       if (buttonConfigElements.length > 9) {
           btn1Image = buttonConfigElements[0];
           btn2Image = buttonConfigElements[1];
           btn3Image = buttonConfigElements[2];
           btn4Image = buttonConfigElements[3];
           btn5Image = buttonConfigElements[4];
           btn6Image = buttonConfigElements[5];
           btn7Image = buttonConfigElements[6];
           btn8Image = buttonConfigElements[7];
           btn9Image = buttonConfigElements[8];
           btn0Image = buttonConfigElements[9];
       }
       
       //FIRST ELE
       if (!btn1Image.equals("None")) {
    	   
           if (btn1Image != null) {
               // If the path names no existing file, the key falls back to its bundled drawable
               // instead of a blank background.
               if ((new File(btn1Image)).exists()) {
                   Drawable dbm = Drawable.createFromPath(btn1Image);
                   oneButton.setBackgroundDrawable(dbm);
                   
               }else{
            	   oneButton.setBackgroundResource(R.drawable.btn1_bg);
               }
               
           }else{
        	   oneButton.setBackgroundResource(R.drawable.btn1_bg);
           } 
           
       }else{
    	   oneButton.setBackgroundResource(R.drawable.btn1_bg);
       }
       
       
       //SECOND ELE
       if (!btn2Image.equals("None")) {
    	   
           // Same rule as key 1, using this key's own drawable; keys 3 to 9 and 0 below repeat it.
           if (btn2Image != null) {
               
               if ((new File(btn2Image)).exists()) {
                   Drawable dbm = Drawable.createFromPath(btn2Image);
                   twoButton.setBackgroundDrawable(dbm);
               }else{
            	   
            	   twoButton.setBackgroundResource(R.drawable.btn2_bg);
               }
               
           }else{
        	   twoButton.setBackgroundResource(R.drawable.btn2_bg);
           }
           
       }else{
    	   twoButton.setBackgroundResource(R.drawable.btn2_bg);
       }
       
       
       //THIRD ELE
       if (!btn3Image.equals("None")) {
    	   
           if (btn3Image != null) {
               
               if ((new File(btn3Image)).exists()) {
                   Drawable dbm = Drawable.createFromPath(btn3Image);
                   threeButton.setBackgroundDrawable(dbm);
               }else{
            	   
            	   threeButton.setBackgroundResource(R.drawable.btn3_bg);
               }
               
           }else{
        	   threeButton.setBackgroundResource(R.drawable.btn3_bg);
           }
           
       }else{
    	   threeButton.setBackgroundResource(R.drawable.btn3_bg);
       }
       
       
       //FOURTH ELE
       if (!btn4Image.equals("None")) {
    	   
           if (btn4Image != null) {
               
               if ((new File(btn4Image)).exists()) {
                   Drawable dbm = Drawable.createFromPath(btn4Image);
                   fourButton.setBackgroundDrawable(dbm);
               }else{
            	   
            	   fourButton.setBackgroundResource(R.drawable.btn4_bg);
               }
               
           }else{
        	   fourButton.setBackgroundResource(R.drawable.btn4_bg);
           }
           
       }else{
    	   fourButton.setBackgroundResource(R.drawable.btn4_bg);
       }
       
       
       //FIFTH ELE
       if (!btn5Image.equals("None")) {
    	   
           if (btn5Image != null) {
               
               if ((new File(btn5Image)).exists()) {
                   Drawable dbm = Drawable.createFromPath(btn5Image);
                   fiveButton.setBackgroundDrawable(dbm);
               }else{
            	   
            	   fiveButton.setBackgroundResource(R.drawable.btn5_bg);
               }
               
           }else{
        	   fiveButton.setBackgroundResource(R.drawable.btn5_bg);
           }
           
       }else{
    	   fiveButton.setBackgroundResource(R.drawable.btn5_bg);
       }
       
       
     //SIXTH ELE
       if (!btn6Image.equals("None")) {
    	   
           if (btn6Image != null) {
               
               if ((new File(btn6Image)).exists()) {
                   Drawable dbm = Drawable.createFromPath(btn6Image);
                   sixButton.setBackgroundDrawable(dbm);
               }else{
            	   
            	   sixButton.setBackgroundResource(R.drawable.btn6_bg);
               }
               
           }else{
        	   sixButton.setBackgroundResource(R.drawable.btn6_bg);
           }
           
       }else{
    	   sixButton.setBackgroundResource(R.drawable.btn6_bg);
       }
       
       
     //SEVENTH ELE
       if (!btn7Image.equals("None")) {
    	   
           if (btn7Image != null) {
               // These log values trace the branch key 7 took: 1 means a configured path, 2 the
               // file was found, 3 the file was missing, 4 the key was set to None.
               Log.d("img_btn7","1");
               
               if ((new File(btn7Image)).exists() ) {
                   Log.d("img_btn7","2");
                   Drawable dbm = Drawable.createFromPath(btn7Image);
                   sevenButton.setBackgroundDrawable(dbm);
               }else{
                   Log.d("img_btn7","3");
            	   
            	   sevenButton.setBackgroundResource(R.drawable.btn7_bg);
               }
               
           }else{
        	   sevenButton.setBackgroundResource(R.drawable.btn7_bg);
           }
           
       }else{
           Log.d("img_btn7","4");
    	   sevenButton.setBackgroundResource(R.drawable.btn7_bg);
       }
       
       
     //EIGHTH ELE
       if (!btn8Image.equals("None")) {
    	   
           if (btn8Image != null) {
               
               if ((new File(btn8Image)).exists()) {
                   Drawable dbm = Drawable.createFromPath(btn8Image);
                   eightButton.setBackgroundDrawable(dbm);
               }else{
            	   
            	   eightButton.setBackgroundResource(R.drawable.btn8_bg);
               }
               
           }else{
        	   eightButton.setBackgroundResource(R.drawable.btn8_bg);
           }
           
       }else{
    	   eightButton.setBackgroundResource(R.drawable.btn8_bg);
       }
       
       
     //NINTH ELE
       if (!btn9Image.equals("None")) {
    	   
           if (btn9Image != null) {
               
               if ((new File(btn9Image)).exists()) {
                   Drawable dbm = Drawable.createFromPath(btn9Image);
                   nineButton.setBackgroundDrawable(dbm);
               }else{
            	   
            	   nineButton.setBackgroundResource(R.drawable.btn9_bg);
               }
               
           }else{
        	   nineButton.setBackgroundResource(R.drawable.btn9_bg);
           }
           
       }else{
    	   nineButton.setBackgroundResource(R.drawable.btn9_bg);
       }
       
       //TENTH ELE
       if (!btn0Image.equals("None")) {
    	   
           if (btn0Image != null) {
               
               if ((new File(btn0Image)).exists()) {
                   Drawable dbm = Drawable.createFromPath(btn0Image);
                   zeroButton.setBackgroundDrawable(dbm);
               }else{
            	   
            	   zeroButton.setBackgroundResource(R.drawable.btn0_bg);
               }
               
           }else{
        	   zeroButton.setBackgroundResource(R.drawable.btn0_bg);
           }
           
       }else{
    	   zeroButton.setBackgroundResource(R.drawable.btn0_bg);
       }
       
       // backLabel uses the same id as backButton, so both fields point to one view, which
       // updateDots shows or hides.
       dot1 = (ImageView) findViewById(R.id.imgpass1);
       dot2 = (ImageView) findViewById(R.id.imgpass2);
       dot3 = (ImageView) findViewById(R.id.imgpass3);
       dot4 = (ImageView) findViewById(R.id.imgpass4);
       backLabel = (TextView)findViewById(R.id.back_btn);

       appPrefs = getSharedPreferences(passcodePrefsName, mode);

    }

	/**
	 * 创建定时任务
	 */
	Runnable lockCheckTask = new Runnable() {
		// Holds no state of its own; each run reads the timestamps again through lockIfIdle.
		@Override
		public void run() {
            //lock device if timeout reached
			lockIfIdle();
		}
	};

    /**
     * Locks device if current time has passed resume or unlock timeout
     */
    void lockIfIdle(){

        //get recent unlock & resume timestamps
    	lockPrefs = getSharedPreferences(passcodePrefsName, mode);
        // A missing timestamp reads as 0, so each elapsed time is then counted from zero.
        int recentUnlock = lockPrefs.getInt("recent_unlock", 0);
        int recentResume = lockPrefs.getInt("recent_resume", 0);
        
        //get now in seconds
        Calendar time=Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11, so this counts seconds from the start of the current
        // 12-hour half of the day. The stored timestamps must use the same scale for the
        // differences to mean elapsed time. Example: 3:05:10 gives 3*3600 + 5*60 + 10 = 11110.
        int nowInSeconds = time.get( Calendar.HOUR ) * 3600 + time.get( Calendar.MINUTE ) * 60 + time.get( Calendar.SECOND );
        
        
        //if both timeouts have passed, lock the device
        if((nowInSeconds - recentUnlock >= unlockTimeout + 2) && (nowInSeconds - recentResume >= resumeTimeout)){

    		//check device admin status at first
        	policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
    		// Locking needs this app's admin component to be active; if it is not, nothing
    		// happens. Example: with recent_unlock at 11040 and now at 11110, 70 >= 60 + 2 passes
    		// the unlock test, and the resume test still needs at least 30 seconds since
    		// recent_resume.
    		adminComponent = new ComponentName(this, PDAM.class);
    		adminActive = policyManager.isAdminActive(adminComponent);
    		
    		if(adminActive){
    	    	//lock screen
    	    	policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
    	    	// lockNow locks the screen immediately through the device policy service.
    	    	policyManager.lockNow();
    	    	
    		}
        }
    }

   /** 
     * Checks for passcode completion after a short delay.
    */
    public void scheduleCompletionCheck() {
        // The delay lets the current click finish before the check runs on the UI thread. Each
        // press replaces the pending check, so fast presses open the confirm screen only once.
        checkHandler.removeCallbacks(completeTask);
        // postDelayed runs completeTask on the main thread, so it reads pressedDigits in sequence
        // with the click handlers.
        checkHandler.postDelayed(completeTask, 80);
    }

    /**
     * Created while the activity's fields are set up on the UI thread, so it posts to that
     * thread's looper. It exists before any key press can call scheduleCompletionCheck.
     */
    private Handler checkHandler = new Handler();

    /**
     * Runs the completion check.
     */
    private Runnable completeTask = new Runnable() {
        @Override
        public void run() {
            checkPasscodeComplete();
        }
    };

    /**
     * Clears the entered digits and the dots.
     */
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            // Clears the builder, the dots and the counter together so the three stay in step.
            pressedDigits.setLength(0);
            updateDots(0);
            digitCount = 0;
        }
    };
    
    /**
     * Opens the confirm screen once four digits are entered.
     */
    public void checkPasscodeComplete() {
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // Acts only at exactly maxDigits; with fewer digits the pad stays as it is. appendDigit
        // keeps the length from going past four.
        if (pressedDigits.length() == maxDigits) {
            
           Intent intent = new Intent(ActivityCreatePasscodeT.this,ActivityPasscodeConfirm.class);
           // The digits travel only in this intent extra; nothing is written to preferences here.
           intent.putExtra("new_password", pressedDigits.toString());
           startActivity(intent);
           // Closing the pad means Back from the confirm screen does not return to a pad already
           // holding four digits.
           finish();
            
        }
	
	}
    
    /**
     * Increments first and undoes the increment when the limit is passed, so a fifth press leaves
     * both the counter and the digits at four. Example: at 4 the count becomes 5, fails 5 <= 4,
     * and drops back to 4.
     */
    public void appendDigit(String digit) {
        digitCount++;
        if (digitCount <= maxDigits) {
            updateDots(digitCount);
            pressedDigits.append(digit);
        }else {
            digitCount--;
        }
    }

	/**
	 * Fills the passcode dots for the given digit count.
	 * @param digitCount
	 */
	public void updateDots(Integer digitCount) {
//TURN LIGHTS ON/OFF
		if (digitCount == 1){
			// Dot n is filled when n <= digitCount. Counts 1 to 4 show Back and hide Cancel, so
			// Cancel is offered only on an empty pad.
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.openpass);
			dot3.setImageResource(R.drawable.openpass);
			dot4.setImageResource(R.drawable.openpass);
			backLabel.setVisibility(View.VISIBLE);
	        cancelButton.setVisibility(View.GONE);
		} else if (digitCount == 2){
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.openpass);
			dot4.setImageResource(R.drawable.openpass);
			backLabel.setVisibility(View.VISIBLE);
	        cancelButton.setVisibility(View.GONE);
		} else if (digitCount == 3){
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.feelpass);
			dot4.setImageResource(R.drawable.openpass);
			backLabel.setVisibility(View.VISIBLE);
	        cancelButton.setVisibility(View.GONE);
		} else if (digitCount == 4){
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.feelpass);
			dot4.setImageResource(R.drawable.feelpass);
			backLabel.setVisibility(View.VISIBLE);
	        cancelButton.setVisibility(View.GONE);
		}else{
			// Any count outside 1 to 4, including 0, empties every dot, hides Back and shows
			// Cancel.
			dot1.setImageResource(R.drawable.openpass);
			dot2.setImageResource(R.drawable.openpass);
			dot3.setImageResource(R.drawable.openpass);
			dot4.setImageResource(R.drawable.openpass);
			backLabel.setVisibility(View.GONE);
	        cancelButton.setVisibility(View.VISIBLE);

		}
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false stops the options menu from being shown, here and in
		// onPrepareOptionsMenu.
		return false;
	}
    
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		return false;
	}

	//hành vi khi bấm nút back
	@Override
	public void onBackPressed(){
		// Behaves like Cancel: the entered digits are dropped without being saved.
		this.finish();
	}
	
	@Override
	protected void onPause() {
        // These lifecycle overrides only call the framework. No digits are saved across pause or
        // resume, so they stay only in memory while the activity lives.
        super.onPause();
	}

	@Override
	public void onDestroy(){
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
	protected void onUserLeaveHint(){
		super.onUserLeaveHint();
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}

}
