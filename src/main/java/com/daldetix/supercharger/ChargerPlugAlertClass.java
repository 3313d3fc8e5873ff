/*
 * Works like the battery alert screen but opens when a charger is plugged in, and its close-apps
 * button opens the Charger activity after a five-second spinner. While the "doneRating" preference
 * is false, each way out (dialog cancel, the exit button, the back key) goes through
 * ratingAlertDialog. That method counts visits in the "counter" preference and decides whether to
 * finish or show a rating prompt. doneRating is read once in onCreate and kept in step by the
 * prompt's rate button. onDestroy removes pending handler work and the battery receiver registered
 * in onCreate.
 */
package com.daldetix.supercharger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ChargerPlugAlertClass extends Activity {
	TextView tvLevel;
	Button btcloseapps, btexit;
	 ProgressBar pb ;
	 ProgressDialog progress;
	 boolean wifiCheck, mobDataCheck, doneRating;
	 long time, extratime;
	 Context context = this;
	 // One handler for the close-apps delay, so onDestroy can drop what is still pending.
	 Handler handler = new Handler();
	 Dialog dialog;
	 SharedPreferences app_preferences;
		SharedPreferences.Editor ratingEditor;
	 private Runnable runnable;
	    
	    
	    public BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
		    public void onReceive(Context context, Intent intent) {
		      int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		      tvLevel.setText(Integer.toString(level) + "%");
		      pb.setProgress(level);
		    }
		  };
		  
	
	    @Override
		   protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.charger_alert_parent_layout);
	        

		    checkInternetOnOff();

	
		    //get values
	        
	        app_preferences = PreferenceManager.getDefaultSharedPreferences(ChargerPlugAlertClass.this);
			// The prompt's rate button sets this field as well as the preference.
			doneRating = app_preferences.getBoolean("doneRating", false);
	         
	         dialog = new Dialog(context);
			dialog.setContentView(R.layout.charger_alert_layout);
			dialog.setTitle(getString(R.string.app_name));
			dialog.show();
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {

					// While doneRating is false, cancelling runs the rating prompt instead of
					// finishing. The prompt shows nothing while counter is 0, so the first cancel
					// only increments counter and finishes.
					if(doneRating == false)
						ratingAlertDialog();

					else
							finish();
	
				}
			});

		   
		    tvLevel = (TextView)dialog.findViewById(R.id.tv_level);
		   
		    pb = (ProgressBar)dialog.findViewById(R.id.progressBar1);
		    
		   // Registration comes after the view lookups because the sticky battery broadcast is
		   // delivered immediately and onReceive writes into tvLevel and pb.
		   context.registerReceiver(batteryLevelReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
       
		    btcloseapps = (Button)dialog.findViewById(R.id.bt_turnOffApps);
		    btexit = (Button)dialog.findViewById(R.id.bt_exit);
		    
		    
		    btcloseapps.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					waitSpinner();
					// The runnable relies on waitSpinner having set progress just before; it
					// closes this screen once Charger is started, so the alert does not stay
					// beneath it.
					Runnable openCharger = new Runnable() {
						
						@Override
						public void run() {
							 progress.dismiss();
							 Intent intent = new Intent(context, Charger.class);
							 intent.putExtra("charger", "checked");
							    startActivity(intent);
							   finish();
							
						}
					} ;
					
					handler.postDelayed(openCharger, 5000);
					
					
				}
		
			});
		    
		    
		    btexit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The exit button follows the same rule as a cancel: while doneRating is
					// false, the rating method either finishes the screen or shows the prompt over
					// it.
					if(doneRating == false)
						ratingAlertDialog();

					else{
					dialog .dismiss();
					finish();
					}
				}
			});
		    
		   
	 }
	    
	  public void waitSpinner() {
		  progress = new ProgressDialog(this);
          progress.setTitle(getString(R.string.waitSpinner_title));
          progress.setMessage(getString(R.string.waitSpinner_message));
          progress.show();
          
	    }  
	/* Records whether wifi and mobile data are connected */
	public void checkInternetOnOff() {
		
		try
        {
         //WIFI 
         ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         // Wifi needs a full connection, whereas mobile data also counts while only connecting;
         // any exception, such as a null NetworkInfo, is swallowed and leaves unassigned flags
         // false.
         if(mWifi.isConnected()) 
         { 
          
          wifiCheck = true;
          
         }
         else
         {
          
          wifiCheck = false;
         
         }
         //MOBILE DATA 
         
         NetworkInfo mobData = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         if(mobData.isConnectedOrConnecting()) 
         { 
          
          mobDataCheck = true;
         
         }
         else
         {
          
          mobDataCheck = false;
          
         }
        }
    catch(Exception e){}
	}
	    
	/**
	 * Every call increments the "counter" preference. The dialog shows only when counter was
	 * nonzero before the call; otherwise the screen finishes. With RunEvery 1 the modulo is
	 * always 0. For example, counter 0 gives no dialog, finishes and stores 1; counter 1 gives a
	 * dialog and stores 2.
	 */
	public void ratingAlertDialog(){
	try{ratingEditor = app_preferences.edit();

	final int RunEvery = 1;
	int getCounter = app_preferences.getInt("counter", 0);

	//show the rating dialog on every RunEvery-th call after the first
	if(getCounter !=0 && getCounter % RunEvery == 0){

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.alertDialog_rating_title));
		alert.setIcon(R.drawable.logo);
		alert.setMessage("Please rate us 5 stars if you liked the app");

		// The button labelled with the positiveButton string only finishes; doneRating stays
		// false, so the prompt comes back on a later exit.
		alert.setNegativeButton(getString(R.string.alertDialog_rating_positiveButton),
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {

		    	finish();

		    }
		  });

		alert.setPositiveButton(getString(R.string.alertDialog_rating_negativeButton),
				  new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	// Both the preference and the field are set, so this running screen stops
				    	// prompting as well as later launches; apply writes in the background.
				    	ratingEditor.putBoolean("doneRating", true);
						ratingEditor.apply();
						doneRating = true;

				    	String appName = getApplicationContext().getPackageName();
				    	// The market scheme opens the store app; where no activity handles it,
				    	// ActivityNotFoundException switches to the web page for the same package
				    	// name.
				    	try {
				    		Intent rateIntent = new Intent(Intent.ACTION_VIEW,
				    		Uri.parse("market://details?id="+ appName));
							startActivity(rateIntent);
				    	} catch (ActivityNotFoundException anfe) {
				    		Intent rateIntent = new Intent(Intent.ACTION_VIEW,
				    		Uri.parse("http://play.google.com/store/apps/details?id="
							+ appName));
				    		startActivity(rateIntent);
				    	}
				    }
				  });
		alert.show();

	    }
	else
		finish();

	// The counter is written right after show returns, not when a button is pressed, so each pass
	// raises it by one whether or not the user answers; commit writes synchronously, and any
	// exception earlier in the method skips this write.
	ratingEditor.putInt("counter", getCounter+1);
	ratingEditor.commit();}catch (Exception d){};
	}
	  
	  
	  @Override
	   protected void onDestroy() {
	      super.onDestroy();
	      // Clearing all callbacks stops the delayed Charger launch from running after the screen
	      // is gone.
	      handler.removeCallbacksAndMessages(null);
	      unregisterReceiver(batteryLevelReceiver);
	   }
	  
	  @Override
		   public void onBackPressed() {
		        // Back does not call the superclass, so while doneRating is false closing depends
		        // on ratingAlertDialog, which finishes only when it shows no prompt.
		        if(doneRating == false)
					ratingAlertDialog();
		        else
		        finish();
				
		   }
	  
}
