/*
 * Robolectric tests of the lock-screen preview. The battery level and icon come from sticky
 * battery broadcasts, the carrier name from the telephony shadow, and the signal icon from calls
 * made straight to the activity's signalListener. Other tests hold the fingerprint image to close
 * the preview, enter a passcode on its keypad, or change the stored unlock count to show the ad
 * slot. The screen is read through the static PreviewActivity.lockScreenView, and helpers from
 * PasscodeScreensTest and LockScreenTest do the tapping, touching and looper advancing.
 */
package com.talmenix.finger_print;

import static android.provider.Settings.System.SCREEN_OFF_TIMEOUT;
import static com.talmenix.finger_print.LockScreenTest.touch;
import static com.talmenix.finger_print.PasscodeScreensTest.idle;
import static com.talmenix.finger_print.PasscodeScreensTest.prefs;
import static com.talmenix.finger_print.PasscodeScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 13: the preview of the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    static PreviewActivity preview() {
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // The 10 ms idle lets tasks the activity posts during setup run before callers assert on
        // the screen.
        idle(10);
        return activity;
    }

    static int shownResource(int viewId) {
        ImageView view = PreviewActivity.lockScreenView.findViewById(viewId);
        // Reads the image on the view held in the static field at call time, so it follows
        // whichever preview was last assigned there.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static void battery(int level, int status) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
        // Sticky, so a receiver registered later, when the preview is built, still gets the last
        // level and status; each call replaces the previous sticky intent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
    }

    @Test
    public void statusShowsBatteryAndSignal() {
        Application app = RuntimeEnvironment.getApplication();
        // Sent before the preview exists, so the first reading comes from the sticky intent.
        battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        PreviewActivity activity = preview();
        TextView carrier = PreviewActivity.lockScreenView.findViewById(R.id.txv_layout_lockscreen_network);
        // The operator name is shown upper-cased.
        assertEquals("CARRIER", carrier.getText().toString());
        assertEquals(View.GONE, PreviewActivity.lockScreenView.findViewById(R.id.wifi_state).getVisibility());
        TextView level = PreviewActivity.lockScreenView.findViewById(R.id.txv_layout_lockscreen_bettery);
        assertEquals("30%", level.getText().toString());
        // At 30 % while discharging, the battery2 icon is expected.
        assertEquals(R.drawable.battery2, shownResource(R.id.img_layout_lockscreen_bettery));

        // Plugging in reads the battery again.
        battery(90, BatteryManager.BATTERY_STATUS_CHARGING);
        // The new sticky values are read when power connects; 90 % while charging gives battery5z.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(10);
        assertEquals("90%", level.getText().toString());
        assertEquals(R.drawable.battery5z, shownResource(R.id.img_layout_lockscreen_bettery));

        // GSM levels in ASU, as the phone reports them when the listener is registered.
        int[] asu = {0, 3, 8, 12, 20, 30};
        int[] icons = {R.drawable.network0, R.drawable.network1, R.drawable.network2,
                R.drawable.network3, R.drawable.network4, R.drawable.network5};
        for (int i = 0; i < asu.length; i++) {
            // Only GSM carries a value; the other cell types stay at their defaults. The RSSI is 2
            // × ASU − 113 dBm, so ASU 8 becomes −97 dBm, with bit error rate 0 and no timing
            // advance (Integer.MAX_VALUE).
            SignalStrength signal = new SignalStrength(new CellSignalStrengthCdma(),
                    new CellSignalStrengthGsm(2 * asu[i] - 113, 0, Integer.MAX_VALUE),
                    new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                    new CellSignalStrengthLte(), new CellSignalStrengthNr());
            // Calling the listener directly delivers each strength synchronously, so the icon can
            // be checked right after.
            activity.signalListener.onSignalStrengthsChanged(signal);
            assertEquals(icons[i], shownResource(R.id.img_layout_lockscreen_network));
        }
    }

    @Test
    public void holdClosesThePreview() {
        // A known timeout is set first so it can be compared once the preview is gone.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), SCREEN_OFF_TIMEOUT, 120000);
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = controller.get();
        View root = PreviewActivity.lockScreenView;
        touch(root.findViewById(R.id.finger_img), MotionEvent.ACTION_DOWN, 50, 50);
        // After a second of holding, the preview finishes and its view leaves the window.
        idle(1000);
        assertTrue(activity.isFinishing());
        assertFalse(LockScreenTest.windowViews().contains(root));
        // A finished activity is destroyed next, as the system does after finish().
        controller.pause().stop().destroy();
        // After destroy the system timeout reads 120000 again, the value set before the preview
        // opened.
        assertEquals(120000, Settings.System.getInt(activity.getContentResolver(), SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void ringingClosesThePreview() {
        // The same known timeout as in the hold test is set before the ringing case.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), SCREEN_OFF_TIMEOUT, 120000);
        LockScreenTest.ringingCloses(preview());
    }

    @Test
    public void passcodeUnlocksThePreview() {
        // With passcode_enabled on, holding the fingerprint opens the keypad instead of closing
        // the preview.
        prefs(CallHandler.PREFS_NAME).edit().putBoolean("passcode_enabled", true).commit();
        prefs("MY_PREFS").edit().putString("password", "2468").commit();
        PreviewActivity activity = preview();
        View root = PreviewActivity.lockScreenView;
        touch(root.findViewById(R.id.finger_img), MotionEvent.ACTION_DOWN, 50, 50);
        idle(600);
        assertEquals(View.VISIBLE, root.findViewById(R.id.downView).getVisibility());
        // The keypad's cancel button is INVISIBLE rather than GONE here.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.cancel_btn).getVisibility());

        // Wrong code: the dots are cleared after the wait and the preview stays open.
        type(root, "2469");
        idle(300);
        assertEquals(0, PasscodeScreensTest.filledDots(root));
        assertFalse(activity.isFinishing());
        type(root, "2468");
        // The right code records the unlock and raises count_unlock from 0 to 1 before finishing.
        assertEquals("unlock", prefs(CallHandler.PREFS_NAME).getString("current_state", ""));
        assertEquals(1, prefs(CallHandler.PREFS_NAME).getInt("count_unlock", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void adSlotShowsAfterFiftyUnlocksOnALargeScreen() {
        preview();
        // With no stored count, the ad slot stays hidden.
        assertEquals(View.GONE, PreviewActivity.lockScreenView.findViewById(R.id.adView).getVisibility());

        // 51 is above the fifty unlocks the test name refers to; a second preview is built so it
        // reads the new count.
        prefs(CallHandler.PREFS_NAME).edit().putInt("count_unlock", 51).commit();
        preview();
        assertEquals(View.VISIBLE, PreviewActivity.lockScreenView.findViewById(R.id.adView).getVisibility());
    }
}
