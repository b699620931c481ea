package com.calmedor.main.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.talmenix.finger_print.R;

public class ChangeTextActivity  extends PreferenceActivity {

    EditTextPreference textPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_set_text);

        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string is used when no text has been saved yet; the title mirrors the value.
        String s = share.getString("key_slide_text", "");
        textPreference = (EditTextPreference) findPreference("key_slide_text");
        textPreference.setText(s);
        textPreference.setTitle(s);

        // SharedPreferences holds listeners weakly, so the field below keeps this one alive.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(listener);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            // Only the slide-text key refreshes the text and title.
            if (s.equals("key_slide_text")) {
                textPreference.setText(sharedPreferences.getString("key_slide_text", ""));
                textPreference.setTitle(sharedPreferences.getString("key_slide_text", ""));

            }

        }
    };
}
