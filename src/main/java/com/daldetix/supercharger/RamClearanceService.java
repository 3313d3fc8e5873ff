/*
 * Runs as a started service that shows a floating yellow panel, 800 by 300 pixels, over other
 * apps, holding a Stop button and a text label that the user can drag around. onCreate registers
 * ScreenReceiver, builds the panel and adds it through the window manager. onDestroy unregisters
 * the receiver and removes the panel, so both live exactly as long as the service.
 */
package com.daldetix.supercharger;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RamClearanceService extends Service{


	String stBatteryTime;
	TextView batteryTime;
	WindowManager wm;
	Button stop;
	LinearLayout ll;
	ScreenReceiver screenReceiver;
	    @Override
	    public IBinder onBind(Intent arg0) {
	        // Returning null means clients cannot bind; the service runs only when started.
	        return null;
	    }

	    @Override
	    public void onCreate() {
	        super.onCreate();

	        // SCREEN_OFF reaches only receivers registered at run time, so ScreenReceiver lives
	        // as long as this service.
	        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
	        screenReceiver = new ScreenReceiver();
	        registerReceiver(screenReceiver, screenFilter);

	       batteryTime = new TextView(this);
			 batteryTime.setTextColor(Color.parseColor("#000000"));
			 batteryTime.setText("miscellaneous");

			 wm = (WindowManager) getSystemService(WINDOW_SERVICE);

				ll = new LinearLayout(this);
				stop = new Button(this);


				stop.setText("Stop");
				stop.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// onDestroy removes the overlay, however the service stops.
						 stopSelf();
					}
				});
				
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				ll.setBackgroundColor(Color.parseColor("#FFFF00"));
				ll.setLayoutParams(llParams);
				
				// The window is not focusable, so keys and input focus stay with the app below;
				// centre gravity makes x and y offsets from the screen centre, starting at 0, 0.
				final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(800,300,
						WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
				 wmParams.x = 0;
				 wmParams.y = 0;
				 wmParams.gravity = Gravity.CENTER;

				 
				 wm.addView(ll, wmParams);
				 ll.addView(stop);
				 ll.addView(batteryTime);


				// lets the overlay be dragged around the screen
				ll.setOnTouchListener(new View.OnTouchListener() {
					
					float touchedX, touchedY;
					int x, y;
					
					// updatedParams is the same object as wmParams, so each drag starts from where
					// the last one left the panel.
					WindowManager.LayoutParams updatedParams = wmParams;
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						switch(event.getAction()){

						case MotionEvent.ACTION_DOWN:

							x = updatedParams.x;
							y = updatedParams.y;

							touchedX = event.getRawX();
							touchedY = event.getRawY();

							break;
						case MotionEvent.ACTION_MOVE:


							// The new position is the position at touch-down plus how far the
							// finger has moved in screen coordinates: down at rawX 100 with x at
							// 0, then moving to rawX 160, sets x to 60.
							updatedParams.x = (int) (x + (event.getRawX() - touchedX));
							updatedParams.y = (int) (y + (event.getRawY() - touchedY));
							wm.updateViewLayout(ll, updatedParams);
							break;
						}
						// Returning true claims every touch, which keeps ACTION_MOVE events coming
						// after ACTION_DOWN.
						return true;
					}
					
				});

	    }


	    @Override
	    public void onDestroy() {
	        unregisterReceiver(screenReceiver);
	        // The overlay belongs to the window manager, so it is removed when the service ends.
	        wm.removeView(ll);
	        super.onDestroy();
	    }

}
