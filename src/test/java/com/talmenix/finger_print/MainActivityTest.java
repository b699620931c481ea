/*
 * Checks MainActivity and MainService under Robolectric. The cases cover launching, the order of
 * the settings entries and the screen each opens, and the screens and requests made for missing
 * permissions. They also cover the toggle's flag with the service start or stop, and the
 * screen-off receiver. grantAll, setWriteSettings and clickEntry are shared helpers;
 * LockScreenTest calls grantAll before each of its tests.
 */
package com.talmenix.finger_print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.ListView;

import com.calmedor.background.ListWallpaperActivity;
import com.calmedor.main.main.ChangeTextActivity;
import com.calmedor.main.main.MainActivity;
import com.calmedor.main.main.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** Jobs 1 to 3: the start, the lock toggle and the lock on screen off. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromTheLauncherWithEveryEntry() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent must name MainActivity, and the activity is built with it as a user
        // launch would be.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        assertTrue(screen.findPreference("service_enabled") instanceof CheckBoxPreference);
        // The expected screens in list order after the toggle at position 0, so entry i+1 must
        // open screens[i]; the count adds one for the toggle.
        Class<?>[] screens = {ActivityCreatePasscodeT.class, ActivityPasscodeOld.class,
                ActivityCreatePasscode.class, ActivityPasscodeChange.class,
                ListWallpaperActivity.class, ChangeTextActivity.class, PreviewActivity.class};
        assertEquals(screens.length + 1, screen.getPreferenceCount());
        ShadowActivity shadow = shadowOf(activity);
        // Empties the started-activity queue first; otherwise the checks below would read one of
        // those screens.
        while (shadow.getNextStartedActivity() != null) {
            // the permission screens asked for at the start
        }
        for (int i = 0; i < screens.length; i++) {
            clickEntry(activity, i + 1);
            Intent started = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void asksForWhatTheLockScreenLacks() {
        // Refusing write-settings makes canWrite false, so both special screens must open.
        setWriteSettings(android.app.AppOpsManager.MODE_ERRORED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        java.util.Set<String> asked = new java.util.HashSet<String>();
        // Collects each started action; only presence is checked, not order.
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
            asked.add(next.getAction());
        }
        assertTrue(asked.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        assertTrue(asked.contains(Settings.ACTION_MANAGE_WRITE_SETTINGS));
        // Both runtime permissions are requested together, in the order the activity lists them.
        assertEquals(java.util.Arrays.asList(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                java.util.Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));

        // With everything granted, nothing is started or requested.
        grantAll();
        setWriteSettings(android.app.AppOpsManager.MODE_ALLOWED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void toggleWritesTheFlagAndStartsOrStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // Each test starts with empty preferences, so the flag is unset, the checkbox is off and
        // no service starts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = app.getSharedPreferences(CallHandler.PREFS_NAME, 0);
        CheckBoxPreference toggle = (CheckBoxPreference) activity.findPreference("service_enabled");
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(app).getNextStartedService());

        // Position 0 is the toggle; clicking it flips the checkbox and runs the change listener.
        clickEntry(activity, 0);
        assertTrue(toggle.isChecked());
        assertTrue(prefs.getBoolean("service_enabled", false));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        clickEntry(activity, 0);
        assertFalse(prefs.getBoolean("service_enabled", true));
        // Turning off must stop the same service class.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Opening the app with the lock on brings the service back.
        prefs.edit().putBoolean("service_enabled", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((CheckBoxPreference) activity.findPreference("service_enabled")).isChecked());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenOffOpensTheLockOnlyWhileEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(CallHandler.PREFS_NAME, 0);
        // create registers the receiver and startCommand mirrors a real start.
        org.robolectric.android.controller.ServiceController<MainService> service =
                Robolectric.buildService(MainService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered through the main looper, so it is idled before checking.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // With the flag off nothing opens and current_state stays unset.
        assertEquals("", prefs.getString("current_state", ""));

        prefs.edit().putBoolean("service_enabled", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockScreenActivity.class.getName(), lock.getComponent().getClassName());
        // The lock must carry FLAG_ACTIVITY_NEW_TASK because a service starts it.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("lock", prefs.getString("current_state", ""));

        // After destroy the receiver is unregistered, so a further screen-off opens nothing even
        // with the flag on.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Grants both runtime permissions and overlay drawing; write-settings is left at its mode.
     */
    static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Allows or refuses this app the write-settings permission (allowed by default). */
    static void setWriteSettings(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        // Write-settings is an app op, so canWrite follows the mode set here for this uid and
        // package.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                app.getPackageName(), mode);
    }

    /** Clicks the entry at this position of the settings list, as a tap on it does. */
    static void clickEntry(MainActivity activity, int position) {
        ListView list = activity.getListView();
        // Builds the row view through the adapter and reports a click at that position, using the
        // position as id too. The list's click handling then treats this as a tap on that
        // preference.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
