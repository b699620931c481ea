package com.talmenix.finger_print;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the battery level as an icon and a percentage; as a started-only service it also resets
 * the shared static view and count when each instance is built.
 */
@SuppressLint("NewApi")
public class LockSVS extends Service {
	private int valueH, valueI;
	private float valueM;
	private static int count;
	private final int levelLimit = 50;
	private TextView batteryText;
	private LayoutInflater inflater = null;
	private static View view = null;
	private ImageView batteryIcon;
	private boolean flagK=false;
	private static Context appContext;
	private Bitmap batteryBitmap ;

	private boolean flagL=false;

	public LockSVS() {
		view = null;
		count = 0;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	class BatteryReceiver extends BroadcastReceiver {

		final LockSVS service;

		BatteryReceiver(LockSVS svc) {
			super();
			this.service = svc;
		}

		// Show the battery level as icon and percentage text
		@Override
		public void onReceive(Context context, Intent intent) {
			 // A missing "level" extra reads as 0, which shows the lowest icon and "0%".
			 int level = intent.getIntExtra("level", 0);
		    int plugged = intent.getIntExtra("plugged", 0);
		    
		    final BitmapDrawable bitmapDrawable ;
	        final Bitmap bitmap ;

		    // Charging wins over level, so a plugged-in device always shows the charging icon,
		    // even at 10%. Unplugged bands: 0–24 battery1, 25–49 battery2, 50–74 battery3, 75 and
		    // up battery4; for example, 60 shows battery3.
		    if(plugged!=0){
		    	bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.battery_charging);
        		bitmap = bitmapDrawable.getBitmap();
        		// Keeps the last bitmap drawn. batteryIcon and batteryText must be assigned before
        		// any broadcast arrives.
        		batteryBitmap = bitmap;
				batteryIcon.setImageBitmap(batteryBitmap);
				batteryText.setText(level + "%");
		    }else if(level<25){
		    	 bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.battery1);
		         bitmap = bitmapDrawable.getBitmap();
		    			batteryBitmap = bitmap;
					batteryIcon.setImageBitmap(batteryBitmap);
					batteryText.setText(level + "%");
				
		    }else if(level>=25 &&level<50){
		    	 bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.battery2);
		         bitmap = bitmapDrawable.getBitmap();
		    			batteryBitmap = bitmap;
					batteryIcon.setImageBitmap(batteryBitmap);
					batteryText.setText(level + "%");
					
		    }else if(level>=50 && level<75){
		    	 bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.battery3);
		         bitmap = bitmapDrawable.getBitmap();
		    			batteryBitmap = bitmap;
					batteryIcon.setImageBitmap(batteryBitmap);
					batteryText.setText(level + "%");
					
		    }else {
		    	 bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.battery4);
		         bitmap = bitmapDrawable.getBitmap();
		    			batteryBitmap = bitmap;
					batteryIcon.setImageBitmap(batteryBitmap);
					batteryText.setText(level + "%");
					
		    }
			
		}
	}

	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

}
