/*
 * Starts the battery alert screen whenever this receiver fires; the new-task flag is needed
 * because a receiver's context is not an activity.
 */
package com.daldetix.supercharger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryInfoReceiver extends  BroadcastReceiver{
	
	/* opens the battery alert screen */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent broadCastIntent = new
				Intent(context, AlertClass.class);
		broadCastIntent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(broadCastIntent);
		
	}

}
