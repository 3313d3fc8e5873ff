/*
 * Runs a timed memory clean-up display. onCreate shows a progress dialog with an animation, builds
 * a hidden stats dialog and measures memory once as a baseline; startClearingRam then queues three
 * delayed steps on one handler. At 3 s the app's cache directory is deleted, background processes
 * of every installed package are asked to stop, and memory is measured again against the baseline.
 * At 5 s the stats dialog replaces the progress dialog. At 9 s the stats close and the screen
 * either finishes or goes to the rating prompt, which uses the "doneRating" and "counter"
 * preferences.
 */
package com.daldetix.supercharger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class RamClearance  extends Activity{
	 double totalMemory, availMemory, usedMemory, iavailMemory, iusedMemory,itotalMemory;
	 int percFreeMemory, percUsedMemory, ipercFreeMemory;
	 ProgressBar pb;
	 Dialog dialog, ramDialog; 
	 AnimationDrawable ramAnimation;
	 ImageView animImage;
	 TextView tvTotalRam, tvPhoneSpeed,tvRamUsage, tvRamCleared,tvBatteryBurden,tvValRamCleared,tvValPhoneSpeed,tvValBatteryBurden;
	 Handler handler;
	 Runnable ramClearanceRunnable, ramDialogRunnable, ramDialogFinishRunnable;
	 
	 boolean doneRating;
	 SharedPreferences app_preferences;
	 private RamClearance ramClearance;

	 AdRequest adRequestBanner;
	 AdView adView;
	 
	 SharedPreferences.Editor ratingEditor;
	 
	 
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.ram_clearance_parent);
	        
	        
	        //get values
	        
	        app_preferences = PreferenceManager.getDefaultSharedPreferences(RamClearance.this);
			doneRating = app_preferences.getBoolean("doneRating", false);
	        
	        dialog = new Dialog(this);
	        dialog.setContentView(R.layout.ram_clearance);
	        dialog.setTitle("Ram Clearance");
	        dialog.show();
	        pb = (ProgressBar) dialog.findViewById(R.id.ramProgressBar);
	        tvTotalRam = (TextView) dialog.findViewById(R.id.tvTotalRam);
	        pb.setMax(100);
			
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
					
				}
			});
	        
	        
	        //Create the Ram Animation
	        
	        ImageView img = (ImageView)dialog.findViewById(R.id.iv_ramclearance);
	    img.setBackgroundResource(R.drawable.screwanim);
	     ramAnimation = (AnimationDrawable)img.getBackground();
	     
	     
	     // create the ram stats dialog
	     
	     ramDialog = new Dialog(this);
	     ramDialog.setContentView(R.layout.ram_toast);
	     ramDialog.setTitle("Ram Clearance Stats");
	     
	     ramDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				
			}
		});
	     
	     // The stat views must be found before calculateRam runs below, since it writes into them
	     // on its first call.
	     tvRamCleared = (TextView) ramDialog.findViewById(R.id.tv_memoryCleared);
	     tvPhoneSpeed = (TextView) ramDialog.findViewById(R.id.tv_phoneSpeed);
	     tvBatteryBurden = (TextView) ramDialog.findViewById(R.id.tv_batteryBurden);
	     
	     tvValRamCleared = (TextView) ramDialog.findViewById(R.id.tv_valMemoryCleared);
	     tvValPhoneSpeed = (TextView) ramDialog.findViewById(R.id.tv_valPhoneSpeed);
	     tvValBatteryBurden = (TextView) ramDialog.findViewById(R.id.tv_valBatteryBurden);
	     
	     
	     ///// start ram clearance
	     calculateRam();
	     // The first measurement becomes the baseline; during that call the baseline fields were
	     // still 0, so the stats texts hold raw values until the 3 s step rewrites them.
	     iavailMemory = availMemory;
	     ipercFreeMemory = 100 - percUsedMemory;
	     startClearingRam();
	        
	 }
	 
	 
	 
	 public void startClearingRam(){
		 ramAnimation.start();
		 
		 handler = new Handler();
		 ramClearanceRunnable = new Runnable() {
			
			@Override
			public void run() {
				freeMemory();
				killProcesses();
				calculateRam();
				
			}
		};
		
		// The runnables are posted out of order but run by delay: clearing at 3000 ms, stats
		// dialog at 5000 ms, closing at 9000 ms.
		handler.postDelayed(ramClearanceRunnable, 3000);
		ramDialogRunnable = new Runnable() {
			
			@Override
			public void run() {
				// With doneRating false, the rating method finishes at once when the counter is 0;
				// otherwise it shows the prompt and the screen stays until a button is pressed.
				ramDialog.dismiss();
				
				if(doneRating == true)
					finish();
				
				else{
					ratingAlertDialog();
				}
			}
		};
		
		handler.postDelayed(ramDialogRunnable, 9000);
		
		ramDialogFinishRunnable = new Runnable() {
			
			@Override
			public void run() {
				ramAnimation.stop();
				dialog.dismiss();
				ramDialog.show();
			}
		};
		
		handler.postDelayed(ramDialogFinishRunnable, 5000);
	 }

	 
	 public void freeMemory(){
		 try
		    {
		 trimCache(this);
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();

		    }
		 
	 }
	 
	

	 @SuppressLint("NewApi")
	    public  void calculateRam() 
	    {
	        ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
	        actManager.getMemoryInfo(memInfo);
	        // Dividing the byte counts by 1048576 gives whole mebibytes as a long, stored as
	        // double, and the int cast below truncates the percentage. For example, 3072 MiB total
	        // and 1024 MiB available give 2048 used, 66% used and 34% free.
	        totalMemory = (memInfo.totalMem /1048576L);
	        availMemory = (memInfo.availMem /1048576L);

	        usedMemory = totalMemory - availMemory;
	        percUsedMemory = (int) ((usedMemory / totalMemory) * 100);
	        percFreeMemory = 100 - percUsedMemory;
	        
	      
	        
	        // Compared with the baseline: if available memory rises to 1280 MiB and free goes from
	        // 34% to 42%, the texts read 256Mb, 8 times and (int)(42 × 1.2 − 34) = 16%. Values go
	        // negative when free memory shrinks.
	        tvValRamCleared.setText((int) (availMemory - iavailMemory) + "Mb");
	        tvValPhoneSpeed.setText(percFreeMemory - ipercFreeMemory +" times");
	        tvValBatteryBurden.setText((int) (percFreeMemory * 1.2 - ipercFreeMemory) + "%");
	        
	        tvTotalRam.setText(percUsedMemory + "%");
	        
	        pb.setProgress(percUsedMemory);
	        
	    }
		   
	 
	 public static void trimCache(Context context){
		    try{
		        File dir = context.getCacheDir();
		        // A null or non-directory cache path is left alone, and exceptions are swallowed.
		        if(dir != null && dir.isDirectory()){
		            deleteDir(dir);
		        }
		    }catch(Exception e){
		    }
		}

		public static boolean deleteDir(File dir){
		    // Directories are emptied depth-first before deleting themselves, while plain files
		    // skip the loop and are deleted directly. The first child that fails stops the walk
		    // with false and leaves later children in place. Called on the cache directory, this
		    // removes that directory too.
		    if(dir != null && dir.isDirectory()){
		        String[] children = dir.list();
		        for(int i = 0; i < children.length; i++){
		            boolean success = deleteDir(new File(dir, children[i]));
		            if(!success){
		                return false;
		            }
		        }
		    }
		    // The directory is now empty so delete it
		    return dir.delete();
		}
		
		
		public void killProcesses(){
			List<ApplicationInfo> packages;
			  PackageManager pm;
			  pm = getPackageManager();
			  //get a list of installed apps.
			  packages = pm.getInstalledApplications(0);

			  ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			  for (ApplicationInfo packageInfo : packages) {

			        if(packageInfo.packageName!= null)
			        {
			        	mActivityManager.killBackgroundProcesses(packageInfo.packageName);
			        }

			 }
		}
		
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

				alert.setPositiveButton(getString(R.string.alertDialog_rating_negativeButton),
				  new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	// finish only requests the close, so the preference write and store launch
				    	// below still run, with the market link falling back to the web page when
				    	// no activity handles it.
				    	finish();
				    	
				    	ratingEditor.putBoolean("doneRating", true);
						ratingEditor.commit();

				    	String appName = getApplicationContext().getPackageName();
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

				// The button labelled with the positiveButton string only finishes, so doneRating
				// stays false and counting continues on later visits.
				alert.setNegativeButton(getString(R.string.alertDialog_rating_positiveButton),
						  new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {

						    	finish();

						    }
						  });

				alert.show();

			    }
			else
				finish();

			// The counter is written once show returns, before any button is pressed; an exception
			// earlier in the method skips this write.
			ratingEditor.putInt("counter", getCounter+1);
			ratingEditor.commit();}catch (Exception d){};
		}
		
		 @Override
			protected void onDestroy() {
			  super.onDestroy();
			  // Removing the three runnables keeps them from touching dialogs or finishing after
			  // the screen is gone; handler is set in startClearingRam, which onCreate always
			  // calls.
			  handler.removeCallbacks(ramDialogFinishRunnable);
		      handler.removeCallbacks(ramDialogRunnable);
		      handler.removeCallbacks(ramClearanceRunnable);
			 
			 }
		 
		 @Override
			public void onBackPressed() {
				super.onBackPressed();
				finish();
			}
}
