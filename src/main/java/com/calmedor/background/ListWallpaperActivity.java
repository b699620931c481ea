package com.calmedor.background;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import adapters.WallpaperAdapter;

import models.WallpaperItem;

import com.talmenix.finger_print.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.UILApplication;

public class ListWallpaperActivity extends Activity {

	GridView gridView;
	List<WallpaperItem> wallpapers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.theme_layout);
		AssetManager assetManager = getAssets();
		wallpapers = new ArrayList<WallpaperItem>();
		try {
			// Each file name under assets/wallpaper becomes one item. The url is the bare name,
			// not a full path. If listing throws, the grid stays empty.
			List<String> backgrounds = Arrays.asList(assetManager
					.list("wallpaper"));
			for (int i = 0; i < backgrounds.size(); i++) {
				WallpaperItem item = new WallpaperItem();
				String url = backgrounds.get(i);
				item.setUrl(url);
				wallpapers.add(item);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("assets", "IO EXception");
		}
		// The image loader must be set up before the adapter starts loading thumbnails.
		UILApplication.initImageLoader(this);
		gridView = (GridView) findViewById(R.id.gridview_theme);
		WallpaperAdapter adapter = new WallpaperAdapter(this, R.layout.theme_item,
				wallpapers);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The list is handed over through a static field, so it must be set before
				// startActivity. ITEM_POS is the grid position, which equals the list index.
				ViewerWallpaperActivity.wallpapers = wallpapers;
				Intent intent = new Intent(ListWallpaperActivity.this,
						ViewerWallpaperActivity.class);
				intent.putExtra("ITEM_POS", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
