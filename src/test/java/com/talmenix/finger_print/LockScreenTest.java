/*
 * Drives UnlockScreenActivity under Robolectric and reads the lock's root from its static
 * rootView. Each test seeds the shared preference files before building the lock, because the lock
 * reads them while starting. It then checks tip text, keypad dots, window views, started
 * activities and the stored state. Timed steps are reached through idle calls. Helpers come from
 * PasscodeScreensTest and MainActivityTest.
 */
package com.talmenix.finger_print;

import static com.talmenix.finger_print.PasscodeScreensTest.filledDots;
import static com.talmenix.finger_print.PasscodeScreensTest.idle;
import static com.talmenix.finger_print.PasscodeScreensTest.prefs;
import static com.talmenix.finger_print.PasscodeScreensTest.type;
import static android.provider.Settings.System.SCREEN_OFF_TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmedor.main.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

/** Jobs 4 to 7: the lock screen, its permissions and calls, and the wallpaper it shows. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Runs before every test, so each lock starts with overlays allowed and both runtime
     * permissions granted; a test that needs a refusal takes one away afterwards.
     */
    @Before
    public void grantPermissions() {
        MainActivityTest.grantAll();
    }

    /**
     * Every view added through the window manager, where the lock places its root; used to check
     * that the lock is shown and later removed.
     */
    static List<View> windowViews() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /**
     * Builds the lock through create, start and resume, then calls idle(10) so that work posted
     * while starting has run before any assertion.
     */
    static UnlockScreenActivity lock() {
        UnlockScreenActivity activity = Robolectric.buildActivity(UnlockScreenActivity.class).setup().get();
        idle(10);
        return activity;
    }

    /**
     * Sends one synthetic touch at view-local coordinates with equal down and event times, so
     * calls differ only in action and position.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static String tip(View root) {
        return ((TextView) root.findViewById(R.id.tv_tip)).getText().toString();
    }

    @Test
    public void stillFingerUnlocksAndMovingFingerFails() {
        // An unlock count of 7 lets the success path be checked to add exactly one, giving 8.
        prefs(CallHandler.PREFS_NAME).edit().putInt("count_unlock", 7).putString("current_state", "lock").commit();
        UnlockScreenActivity activity = lock();
        View root = UnlockScreenActivity.rootView;
        assertTrue(windowViews().contains(root));
        // The lock is shown both as a window view and as a dialog; both must be gone after the
        // unlock.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Giving the dialog focus must leave the navigation bar hidden.
        ShadowDialog.getLatestDialog().onWindowFocusChanged(true);
        int systemUi = ShadowDialog.getLatestDialog().getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, systemUi & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        View finger = root.findViewById(R.id.finger_img);

        touch(finger, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(activity.getString(R.string.scanning), tip(root));
        // Moving the finger 60 px during the scan turns it into a failure at once.
        touch(finger, MotionEvent.ACTION_MOVE, 100, 160);
        assertEquals(activity.getString(R.string.fail), tip(root));
        idle(1000);
        // Lifting after the failure must leave the state at lock, and 600 later the tip returns to
        // the long-press prompt.
        touch(finger, MotionEvent.ACTION_UP, 100, 160);
        assertEquals("lock", prefs(CallHandler.PREFS_NAME).getString("current_state", ""));
        idle(600);
        assertEquals(activity.getString(R.string.long_press), tip(root));

        // A finger held still for 600 reaches success.
        touch(finger, MotionEvent.ACTION_DOWN, 100, 100);
        idle(600);
        assertEquals(activity.getString(R.string.success), tip(root));
        // The unlock itself follows 400 later: the state and recent_unlock are written, the count
        // becomes 8, and both the window view and the dialog go away.
        idle(400);
        SharedPreferences state = prefs(CallHandler.PREFS_NAME);
        assertEquals("unlock", state.getString("current_state", ""));
        assertEquals(8, state.getInt("count_unlock", 0));
        assertTrue(state.contains("recent_unlock"));
        assertTrue(activity.isFinishing());
        assertFalse(windowViews().contains(root));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passcodeUnlocksAfterTheHold() {
        // Passcode mode is switched on in one file while the code itself lives in MY_PREFS; the
        // lock needs both.
        prefs(CallHandler.PREFS_NAME).edit().putBoolean("passcode_enabled", true).commit();
        prefs("MY_PREFS").edit().putString("password", "1357").commit();
        UnlockScreenActivity activity = lock();
        View root = UnlockScreenActivity.rootView;
        View keypadPanel = root.findViewById(R.id.downView);
        View fingerPanel = root.findViewById(R.id.img_layout);
        // The keypad starts hidden; a held finger opens it in place of the finger panel, and
        // cancel swaps them back.
        assertEquals(View.GONE, keypadPanel.getVisibility());

        touch(root.findViewById(R.id.finger_img), MotionEvent.ACTION_DOWN, 100, 100);
        idle(600);
        assertEquals(View.VISIBLE, keypadPanel.getVisibility());
        assertEquals(View.GONE, fingerPanel.getVisibility());
        root.findViewById(R.id.cancel_btn).performClick();
        assertEquals(View.GONE, keypadPanel.getVisibility());
        assertEquals(View.VISIBLE, fingerPanel.getVisibility());

        // Back removes one of the two typed digits; a long press on back clears the rest.
        type(root, "13");
        root.findViewById(R.id.back_btn).performClick();
        assertEquals(1, filledDots(root));
        root.findViewById(R.id.back_btn).performLongClick();
        assertEquals(0, filledDots(root));

        // A wrong four-digit code vibrates for 200 ms and keeps all four dots filled. After 300
        // the dots clear, and the lock stays open.
        type(root, "1358");
        android.os.Vibrator vibrator = (android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals(4, filledDots(root));
        idle(300);
        assertEquals(0, filledDots(root));
        assertFalse(activity.isFinishing());

        // The right code unlocks at once, with no wait.
        type(root, "1357");
        assertEquals("unlock", prefs(CallHandler.PREFS_NAME).getString("current_state", ""));
        assertTrue(activity.isFinishing());
    }

    /**
     * Passes only if no window holds a view with the fingerprint image id, meaning no lock layout
     * was added.
     */
    static void assertNoLockShown() {
        for (View window : windowViews()) {
            assertNull(window.findViewById(R.id.finger_img));
        }
    }

    @Test
    public void missingPermissionSendsTheUserToMainActivity() {
        // Without overlay drawing, the lock must send the user to MainActivity and finish without
        // adding its window.
        ShadowSettings.setCanDrawOverlays(false);
        UnlockScreenActivity activity = lock();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNoLockShown();

        // The second pass grants everything again, then refuses only the phone-state permission,
        // which must have the same effect.
        MainActivityTest.grantAll();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        activity = lock();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNoLockShown();
    }

    @Test
    public void callsRecordTheStateAndReopenTheLock() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences state = prefs(CallHandler.PREFS_NAME);
        // A ringing broadcast must set incomming_state.
        app.sendBroadcast(callState(TelephonyManager.EXTRA_STATE_RINGING));
        idle(10);
        assertTrue(state.getBoolean("incomming_state", false));

        // Going idle clears it. With the state at lock but service_enabled still off, no activity
        // may start.
        state.edit().putString("current_state", "lock").commit();
        app.sendBroadcast(callState(TelephonyManager.EXTRA_STATE_IDLE));
        idle(10);
        assertFalse(state.getBoolean("incomming_state", true));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the flag on, the same idle broadcast must reopen the lock.
        state.edit().putBoolean("service_enabled", true).commit();
        app.sendBroadcast(callState(TelephonyManager.EXTRA_STATE_IDLE));
        idle(10);
        assertEquals(UnlockScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // This timeout, set before the lock opens, is the value ringingCloses expects to be put
        // back.
        Settings.System.putInt(app.getContentResolver(), SCREEN_OFF_TIMEOUT, 120000);
        ringingCloses(lock());
    }

    /**
     * A ring closes the screen, which was opened with a 120000 ms timeout, and puts that timeout
     * back; the closed screen hears no later call.
     */
    static void ringingCloses(android.app.Activity activity) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony shadow notifies the listeners registered with the manager, so this reaches
        // the lock's call handling.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(activity.isFinishing());
        assertEquals(120000, Settings.System.getInt(activity.getContentResolver(), SCREEN_OFF_TIMEOUT, -1));

        // The timeout is changed after the close; an off-hook state must leave the new value
        // untouched, showing the closed screen stopped listening.
        Settings.System.putInt(activity.getContentResolver(), SCREEN_OFF_TIMEOUT, 60000);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(60000, Settings.System.getInt(activity.getContentResolver(), SCREEN_OFF_TIMEOUT, -1));
    }

    /**
     * The broadcast sent on a call-state change, with the state string as its extra.
     */
    private static Intent callState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    /** The width of the wallpaper shown: 2.jpg is 90 px wide, wall1.jpg 108, wall5.jpg 72. */
    static int wallpaperWidth(View root) {
        ImageView wallpaper = root.findViewById(R.id.img_unlock);
        // Assumes the wallpaper view holds a BitmapDrawable; the decoded bitmap's width tells
        // which file was shown.
        return ((BitmapDrawable) wallpaper.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsTheChosenWallpaperOrItsDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no choice stored, the default is shown.
        lock();
        assertEquals(90, wallpaperWidth(UnlockScreenActivity.rootView));

        // A chosen asset name takes precedence.
        prefs("MY_PREFS").edit().putString("imagebackground", "wall1.jpg").commit();
        lock();
        assertEquals(108, wallpaperWidth(UnlockScreenActivity.rootView));

        // An empty asset choice makes the lock use the device photo path from the default
        // preferences; the photo is a copy of wall5.jpg in the files directory.
        File photo = new File(app.getFilesDir(), "photo.jpg");
        PasscodeScreensTest.copyAsset("wallpaper/wall5.jpg", photo);
        prefs("MY_PREFS").edit().putString("imagebackground", "").commit();
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        defaults.edit().putString("deviceimagebackground", photo.getPath()).commit();
        lock();
        assertEquals(72, wallpaperWidth(UnlockScreenActivity.rootView));

        // A device path that cannot be opened falls back to the default asset.
        defaults.edit().putString("deviceimagebackground", "/missing/photo.jpg").commit();
        lock();
        assertEquals(90, wallpaperWidth(UnlockScreenActivity.rootView));
    }
}
