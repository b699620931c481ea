package com.calmedor.background;

import adapters.WallpaperPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import models.WallpaperItem;

import com.talmenix.finger_print.R;

import java.util.List;

/**
 * The static wallpapers list must be assigned before this activity starts.
 */
public class ViewerWallpaperActivity extends Activity{
	ViewPager viewPager;
	public static List<WallpaperItem> wallpapers;
	public WallpaperPagerAdapter adapter = null;
	public static String PREFS_NAME = "MY_PREFS";
	private SharedPreferences prefs;
	int prefsMode = Context.MODE_PRIVATE;
	Button applyButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_background_view);
		viewPager =(ViewPager)findViewById(R.id.viewPager);
		adapter = new WallpaperPagerAdapter(this,wallpapers);
		viewPager.setAdapter(adapter);
		Intent intent = getIntent();
		// With no ITEM_POS extra, the pager opens at index 1.
		viewPager.setCurrentItem(intent.getIntExtra("ITEM_POS", 1));
		applyButton = (Button) findViewById(R.id.btn_viewer);
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentPos = viewPager.getCurrentItem();
				WallpaperItem wallpaper = adapter.items.get(currentPos);
				String wallpaperUrl = wallpaper.getUrl();
				// The asset file name goes into the "MY_PREFS" file, and deviceimagebackground is
				// blanked in the default preferences, which is a separate file. Both commit
				// synchronously before finish().
				prefs = getSharedPreferences(PREFS_NAME,prefsMode);
                Editor e = prefs.edit();
                e.putString("imagebackground", wallpaperUrl);
                e.commit();
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewerWallpaperActivity.this);
                Editor editor = sharedPrefs.edit();
                editor.putString("deviceimagebackground","");
                editor.commit();
                // The application context lets the toast outlive this finishing activity.
                Toast.makeText(getApplication(), getResources().getString(R.string.set_wallpaper),
    			Toast.LENGTH_SHORT).show();
                finish();
			}
		});
	}

}
