/*
 * Changes the stored text passcode. The old password typed must equal the "password" value in
 * MY_PREFS, and the new one must be non-empty and typed the same way twice; only then does it
 * replace the stored value and close the screen. A wrong old password shows a retry toast and
 * leaves the fields as typed. A mismatched or empty new password shows the toast and clears all
 * three fields.
 */
package com.talmenix.finger_print;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityPasscodeChange extends Activity {
	
    public static String prefsName = "MY_PREFS";
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    Button okButton;
	private SharedPreferences prefs;
	int privateMode = MODE_PRIVATE;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_passcode_change);
        
        oldPasswordField =  (EditText) findViewById(R.id.passwordold);
        newPasswordField =  (EditText) findViewById(R.id.passwordnew);
        confirmPasswordField =  (EditText) findViewById(R.id.passwordnewconfirm);
        okButton =  (Button) findViewById(R.id.ok);
        
        okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				prefs = getSharedPreferences(prefsName, privateMode);
				
			    //read current password. If not equal to password field, login failed
			    String oldPassword = prefs.getString("password", "");
			    String passwordEntered = oldPasswordField.getText().toString();
			    
			    //read password confirm, check that it matches the new password field
			    String confirmEntered = confirmPasswordField.getText().toString();
			    String newPassword = newPasswordField.getText().toString();
			    
			    //reject if current password is wrong, or confirmation doesn't match new password
			    if(!oldPassword.equals(passwordEntered)){
			        Toast.makeText(ActivityPasscodeChange.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
			    }
			    else if(!newPassword.equals(confirmEntered) || !oldPassword.equals(passwordEntered) || newPassword.matches("")){
		    	Toast.makeText(ActivityPasscodeChange.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
		    	//clear fields for another try
		    	oldPasswordField.setText("");
		    	newPasswordField.setText("");
		    	confirmPasswordField.setText("");
			    }
			    else{
			    	SharedPreferences.Editor editor = prefs.edit();
				    editor.putString("password", newPassword);
				    // commit writes synchronously, so the new password is saved before the screen
				    // closes.
				    editor.commit();
				    
				    finish();
			    }
				
			}
		});
    }
    
    @Override
    public void onBackPressed(){
    	finish();
    	super.onBackPressed();
    }
}
