/*
 * Builds the settings list from a preference resource and keeps MainService running in step with
 * the lock flag. On creation the stored flag is copied into the checkbox, and the service is
 * restarted if the flag is on. The user is then sent to each system screen or runtime request the
 * app still lacks. A toggle writes the flag first and only then starts or stops the service, so
 * the service's receiver reads the new value.
 */
package com.calmedor.main.main;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;

import com.talmenix.finger_print.R;
import com.talmenix.finger_print.UnlockScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings: the lock toggle and one entry for each screen. The toggle shows and writes
 * "service_enabled" in the file that CallHandler and MainService read.
 */
public class MainActivity extends PreferenceActivity {

    CheckBoxPreference servicePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_main);

        final SharedPreferences prefs = getSharedPreferences(UnlockScreenActivity.PREFS_NAME, MODE_PRIVATE);
        boolean enabled = prefs.getBoolean("service_enabled", false);
        servicePreference = (CheckBoxPreference) findPreference("service_enabled");
        // The checked state is taken from the shared file on every creation, so the checkbox
        // follows what the service will read.
        servicePreference.setChecked(enabled);
        servicePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean on = (Boolean) newValue;
                // commit writes synchronously, so the flag is stored before the service is started
                // or stopped below.
                prefs.edit().putBoolean("service_enabled", on).commit();
                Intent service = new Intent(MainActivity.this, MainService.class);
                if (on) {
                    startService(service);
                } else {
                    stopService(service);
                }
                // Returning true lets the checkbox take the new state.
                return true;
            }
        });

        // Opening the app brings the lock back when it is enabled.
        if (enabled) {
            startService(new Intent(this, MainService.class));
        }
        askPermissions();
    }

    /**
     * Asks for what UnlockScreenActivity checks and finds missing.
     */
    private void askPermissions() {
        // Before Android M these permissions are granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Uri packageUri = Uri.parse("package:" + getPackageName());
        // Overlay drawing and writing system settings are granted only in system settings screens,
        // so each missing one opens its own screen; both may open, one above the other.
        if (!Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri));
        }
        if (!Settings.System.canWrite(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri));
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Only the missing runtime permissions are requested, together in one dialog, with
            // request code 1.
            requestPermissions(missing.toArray(new String[0]), 1);
        }
    }
}
