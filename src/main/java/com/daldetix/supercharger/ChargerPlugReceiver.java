/*
 * Starts the charger alert screen in a new task, as a receiver's context is not an activity, and
 * shows a long toast over it. Both the screen and the toast are raised on each broadcast received.
 */
package com.daldetix.supercharger;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class ChargerPlugReceiver extends  BroadcastReceiver{
	ProgressBar pb ;
	Dialog dialog;
	TextView tvLevel;
	
	/* opens the charger alert screen and shows a toast */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent broadCastIntent = new
				Intent(context, ChargerPlugAlertClass.class);
		broadCastIntent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(broadCastIntent);
		Toast.makeText(context, "Charge with Super Fast Charger", Toast.LENGTH_LONG).show();
	}

}
