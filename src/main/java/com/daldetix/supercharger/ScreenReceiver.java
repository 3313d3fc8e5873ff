/*
 * Counts screen-off events and stores the latest time in shared preferences; on unlock it starts
 * RamClearance when 1,500,000 ms have passed since the last screen-off or more than five have
 * built up.
 */
package com.daldetix.supercharger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

public class ScreenReceiver extends BroadcastReceiver {
	public static final String ramPref = "ramPref";
	
	long screenOnTime;
	long screenOffTime;
	
	int counter;
	
	Handler handler;
	Runnable runnable;
	
	SharedPreferences.Editor editor;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences sharedPref = context.getSharedPreferences(ramPref, Context.MODE_PRIVATE);
		this.editor = context.getSharedPreferences(ramPref, Context.MODE_PRIVATE).edit();
		
		// With no stored offTime, the default 0 makes the elapsed time huge, so the first unlock
		// launches RamClearance.
		screenOffTime = sharedPref.getLong("offTime", 0);
		counter = sharedPref.getInt("counter", 0);
		
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
			
			screenOnTime = System.currentTimeMillis();
			
			// --- Time is 25 mins
			if ((screenOnTime - screenOffTime) >= 1500000 || counter > 5){
				
				// The counter is reset before launch, so triggering by count again needs six more
				// screen-offs.
				counter = 0;
				editor.putInt("counter", counter);
				editor.commit();
				
				Intent i = new Intent(context, RamClearance.class);
				i.putExtra("counter", counter);
				// Needed to start an activity from a receiver's non-activity context.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			
			screenOffTime = System.currentTimeMillis();
			counter++;
			editor.putLong("offTime", screenOffTime);
			editor.putInt("counter", counter);
			editor.commit();
		}
	}
}
