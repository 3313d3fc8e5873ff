/*
 * Shows a dialog with the live battery level as text and a progress bar, and offers two buttons:
 * one waits five seconds behind a spinner and then opens the system power usage summary, the other
 * closes the screen. onCreate builds the dialog and looks up its views, and only then registers
 * the battery receiver, because the receiver writes into those views. Cancelling the dialog or
 * pressing exit finishes the activity. onDestroy drops the pending delayed task and unregisters
 * the receiver. Network state is sampled once at creation into two flags.
 */
package com.daldetix.supercharger;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AlertClass extends Activity {
	TextView tvLevel;
	Button btcloseapps, btexit;
	 ProgressBar pb ;
	 ProgressDialog progress;
	 boolean wifiCheck, mobDataCheck;
	 long time, extratime;
	 Context context = this;
	 // One handler for the close-apps delay, so onDestroy can drop what is still pending.
	 Handler handler = new Handler();
	 Dialog dialog;
	 private Runnable runnable;

	    
	    /**
	     * Each battery broadcast carries the level extra; if it is missing the level shows as 0%,
	     * and the same value goes into both the bar and the text.
	     */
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
	        setContentView(R.layout.alertparent_layout);
	        

		    checkInternetOnOff();

	
	         dialog = new Dialog(context);
			dialog.setContentView(R.layout.alert_layout);
			dialog.setTitle(getString(R.string.app_name));
			dialog.show();
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					finish();
				}
			});

		   
		    tvLevel = (TextView)dialog. findViewById(R.id.tv_level);
		   
		    pb = (ProgressBar)dialog.findViewById(R.id.progressBar1);
		    
		   // The battery-changed broadcast is sticky, so registering delivers the current level at
		   // once; tvLevel and pb must already be set above or onReceive would reach null views.
		   context.registerReceiver(batteryLevelReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
       
		    btcloseapps = (Button)dialog.findViewById(R.id.bt_turnOffApps);
		    btexit = (Button)dialog. findViewById(R.id.bt_exit);
		    
		    
		    btcloseapps.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The spinner is stored in progress here, and the runnable dismisses that same
					// dialog after 5000 ms before leaving for the power usage screen.
					waitSpinner();
					Runnable openBatteryUsage = new Runnable() {
						
						@Override
						public void run() {
							 progress.dismiss();
							 Intent intentBatteryUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
			                    startActivity(intentBatteryUsage);
							
						}
					} ;
					
					handler.postDelayed(openBatteryUsage, 5000);
					
					
				}
		
			});
		    
		    
		    btexit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog .dismiss();
					finish();
					
				}
			});
		    
		    
		    
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
					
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
		
		// Any exception, such as a null NetworkInfo on a device without that network type, is
		// swallowed, and flags not yet assigned keep their default false.
		try
        {
         //WIFI 
         ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         // Wifi counts only when fully connected, while mobile data below also counts while it is
         // still connecting.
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
	  
	  
	  @Override
	   protected void onDestroy() {
	      super.onDestroy();
	      // This pairs with onCreate: the receiver registered there is removed here, and clearing
	      // every handler callback keeps the delayed runnable from dismissing a spinner and
	      // starting an activity after this one is gone.
	      handler.removeCallbacksAndMessages(null);
	      unregisterReceiver(batteryLevelReceiver);
	   }
	  
	  
}
