/*
 * Records phone-call activity in the passcode.photokeypad.preferences file. Outgoing-call, ringing
 * and off-hook broadcasts set "incomming_state" to true, and idle sets it to false. Each of these
 * also stores the current epoch milliseconds under "incomming_recent_milisecond". When the phone
 * returns to idle while "current_state" is "lock" and "service_enabled" is true, it starts
 * UnlockScreenActivity.
 */
package com.talmenix.finger_print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class CallHandler extends BroadcastReceiver{

    Boolean incomingState;
    private SharedPreferences prefs;
    public static String PREFS_NAME = "passcode.photokeypad.preferences";
    int mode = Context.MODE_PRIVATE;

    @Override
    public void onReceive(Context context, Intent intentReceived) {


        prefs = context.getSharedPreferences(PREFS_NAME, mode);

        String stateStr = intentReceived.getExtras().getString(TelephonyManager.EXTRA_STATE);
        long trackTime = System.currentTimeMillis();


        final SharedPreferences.Editor editor = prefs.edit();
        // The action is tested before the call state, so an outgoing-call broadcast takes this
        // branch whatever state extra it carries.
        if(intentReceived.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            //outgoing
            incomingState = true;
            editor.putBoolean("incomming_state", incomingState);
            editor.putLong("incomming_recent_milisecond",trackTime);
            // commit writes synchronously, so the flag and time are saved before onReceive
            // returns.
            editor.commit();

        }
        else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
            incomingState = true;
            editor.putBoolean("incomming_state", incomingState);
            editor.putLong("incomming_recent_milisecond",trackTime);
            editor.commit();
        }

        else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
            //Off hook
            incomingState = true;
            editor.putBoolean("incomming_state", incomingState);
            editor.putLong("incomming_recent_milisecond",trackTime);
            editor.commit();

        }
        else if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
            //Phone idle
            incomingState = false;
            editor.putBoolean("incomming_state", incomingState);
            editor.putLong("incomming_recent_milisecond",trackTime);
            editor.commit();

            String lock_screen_current_state = prefs.getString("current_state", "");
            Boolean state_service_enabled = prefs.getBoolean("service_enabled", false);

            // Both conditions must hold; a missing "current_state" reads as an empty string and a
            // missing "service_enabled" reads as false, so neither starts the activity.
            if ((lock_screen_current_state.equals("lock")) &&(state_service_enabled)) {
                Intent in = new Intent(context, UnlockScreenActivity.class);
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(in);

            }

        }
    }
}
