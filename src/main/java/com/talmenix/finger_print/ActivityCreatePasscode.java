/*
 * Lets the user set a text passcode by typing it twice. On a match it saves it under the
 * "password" key of the MY_PREFS preferences, restarts MainService, and marks the service enabled
 * in two preference files. It then opens MainActivity with a created_pwd extra and closes. A
 * mismatch only shows a retry toast and leaves both fields as typed.
 */
package com.talmenix.finger_print;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calmedor.main.main.MainActivity;
import com.calmedor.main.main.MainService;

/**
 * 创建密码的界面
 */
public class ActivityCreatePasscode extends Activity {
	
    // 保存密码的名称
    public static String prefsName = "MY_PREFS";
    /**
     * Separate preference file from prefsName; enableService writes the service_enabled flag here.
     */
    public static String passcodePrefsName = "passcode.photokeypad.preferences";
    // 密码输入框
    EditText passwordField;
    // 确认密码
    EditText confirmField;
    Button okButton;
    private SharedPreferences prefs;
    int privateMode = MODE_PRIVATE;
    
    // 设置界面
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_passcode_create);
        
        passwordField =  (EditText) findViewById(R.id.password);
        confirmField =  (EditText) findViewById(R.id.passwordconfirm);
        okButton =  (Button) findViewById(R.id.ok);

    	// 点击之后的操作
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			    prefs = getSharedPreferences(prefsName, privateMode);
			    SharedPreferences.Editor editor = prefs.edit();
			    
			    //read password confirm, check that it matches the new password field
			    String passwordEntered = passwordField.getText().toString();
			    String confirmEntered = confirmField.getText().toString();
			    			    
			    //save only if the confirmation matches the new password
			    if(passwordEntered.equals(confirmEntered)){
			    	
			    	editor.putString("password", passwordEntered);
				    // commit writes synchronously, so the password is saved before the service
				    // restarts and before MainActivity starts.
				    editor.commit();
				    	
				    // Runs only after the password has been committed, never on a mismatch.
				    enableService();
			    	
			        Intent intent = new Intent(ActivityCreatePasscode.this,MainActivity.class);
			        intent.putExtra("created_pwd", "created_pwd");
			    	startActivity(intent);
			    	
			    	// Removes this screen so that Back from MainActivity does not return to
			    	// passcode creation.
			    	finish();
			    }
			    else{
			        Toast.makeText(ActivityCreatePasscode.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
			    }
				
			}
		});
        
    }
    
    @Override
    public void onBackPressed() {
    	// Back always swaps this screen for MainActivity, but without the created_pwd extra that a
    	// saved passcode sends.
    	finish();
        Intent intent = new Intent(ActivityCreatePasscode.this,MainActivity.class);
    	startActivity(intent);
    }

    /**
     * Stopping before starting makes MainService start anew even if it was already running. The
     * same true flag is then written to both the passcode preference file and the default shared
     * preferences.
     */
    private void enableService(){
	    
        //restart service
        stopService(new Intent(ActivityCreatePasscode.this, MainService.class));
        startService(new Intent(ActivityCreatePasscode.this, MainService.class));
        
        //set enabled in preferences
        prefs = getSharedPreferences(passcodePrefsName, privateMode);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("service_enabled", true);
        editor.commit();
        
    	// This local variable hides the prefs field, so the field keeps pointing at the passcode
    	// preference file.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityCreatePasscode.this);
    	SharedPreferences.Editor e = prefs.edit();
    	e.putBoolean("service_enabled", true);
        e.commit();
	    
    }
}
