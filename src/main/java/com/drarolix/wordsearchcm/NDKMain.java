/*
 * Starts the word search activity on top of AWApplication. It loads the native library once per
 * process, sets the window style and portrait orientation before the base onCreate runs, and wraps
 * each visible period in AWFlurry start and stop calls. When asked whether the device is ready, it
 * unpacks the bundled assets that suit this screen.
 */
package com.drarolix.wordsearchcm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.drarolix.ctl.AWApplication;
import com.drarolix.ctl.AWNDKLib;
import com.drarolix.ctl.flurry.AWFlurry;
import com.drarolix.ctl.util.AWTools;

import java.io.File;
import java.io.IOException;

/**
 * The main Activity class for the NDK application. Loads the native library.
 */
public class NDKMain extends AWApplication {
	static {
		// Runs once when the class loads, so the native library and the storage flag are set
		// before any instance or its onCreate exists.
		System.loadLibrary("WordSearchCM");
		AWNDKLib.useExternalStorage = false;
	}

	/**
	 * This function will be called when the application is first loaded.
	 *
	 * @param   savedInstanceState  Instance state from a previous instance (if
	 *                              any)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);     
		//Go full screen, but leave the title bar for nook color and nook tablet.
		if (!((Build.MANUFACTURER.equals("BN LLC") || Build.MANUFACTURER.equals("Barnes&Noble") || Build.MANUFACTURER.equals("BarnesAndNoble"))
				&& ((metrics.heightPixels >= 580 && metrics.heightPixels <= 600) || (metrics.heightPixels >= 980 && metrics.heightPixels <= 1024)))) {
			// Full screen is skipped only for the listed manufacturers whose screen height is 580
			// to 600 or 980 to 1024 pixels; a height of 1280, for example, gets full screen on
			// every device.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
			   					  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		AWApplication.setKeepOrientation(false);
		// Sensor portrait allows both portrait directions and exists only from API 9, so older
		// platforms get fixed portrait.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation	(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		else
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
		// Called last, because window features must be requested before any content is set.
		super.onCreate(savedInstanceState);		
	}

	@Override
	public  void  onActivityResult  (int  requestCode, int  resultCode, Intent  data){
		super.onActivityResult  (requestCode, resultCode, data);
	}
	
	/**
	 * Start the Flurry session
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AWFlurry.startFlurry();
	}

	/**
	 * End the Flurry session
	 */
	@Override
	protected void onStop() {
		AWFlurry.stopFlurry();
		super.onStop();
	}

	/**
	 * Performs app-specific device readiness tests (such as copying asset files
	 * to local storage). This is the class-specific version.
	 *
	 * @return  Returns true if any asset was unpacked; otherwise returns false.
	 */
	@Override
	protected boolean isDeviceReady() {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);		
		// Set after each unpackAsset call, so the result only says that at least one call was
		// made.
		boolean copiedAsset = false;
		try {
			// Get date of program file
			File file = new File(this.getPackageCodePath());
			long fileDateTime = file.lastModified();
			// list of assets
			String [] files = getAssets().list("");
			// The shorter screen side gates assets ending in 17.json or 15.json or containing
			// VacationPack13: they are unpacked only when it is above 480, so an 800x480 screen
			// skips them.
			int size = Math.min(metrics.widthPixels, metrics.heightPixels);
			for (int n=0; n<files.length; n++) {
				String assetName = files[n];
				// Branch order matters. The cache file and the screen-gated names are tested
				// before the generic .json case, and each BaseRes file before the generic .pdb
				// case, so a file that fails its screen test is not picked up by a later branch.
				if (assetName.contains("tmpcache.json")){
					continue;					
				}else if (assetName.endsWith("17.json") || assetName.endsWith("15.json") ||
						assetName.contains("VacationPack13")){
					if (size > 480){
						AWTools.unpackAsset(assetName, fileDateTime, false);
						copiedAsset = true;
					}
				}else if (assetName.endsWith(".json")){
					AWTools.unpackAsset(assetName, fileDateTime, false);
					copiedAsset = true;					
				} else if (assetName.endsWith("300BaseRes.pdb")){ 
					// The pixel ranges overlap, so more than one BaseRes file can be unpacked: a
					// 600x1024 screen takes both 480BaseRes and 600BaseRes, while 720x1280 takes
					// only 600BaseRes.
					if ((metrics.widthPixels >= 320 && metrics.widthPixels <= 480  && metrics.heightPixels >= 320 && metrics.heightPixels <= 480)){
						AWTools.unpackAsset(assetName, fileDateTime, false);
						copiedAsset = true;
					}
				} else if(assetName.endsWith("480BaseRes.pdb")){
					if ((metrics.widthPixels >= 480 && metrics.widthPixels <= 1024  && metrics.heightPixels >= 480 && metrics.heightPixels <= 1024)){
						AWTools.unpackAsset(assetName, fileDateTime, false);
						copiedAsset = true;
					}
				} else if(assetName.endsWith("600BaseRes.pdb")){
					if ((metrics.widthPixels >= 600 && metrics.widthPixels <= 1281  && metrics.heightPixels >= 600 && metrics.heightPixels <= 1281)){
						AWTools.unpackAsset(assetName, fileDateTime, false);
						copiedAsset = true;
					}
				} else if(assetName.endsWith("900BaseRes.pdb")){
					if ((metrics.widthPixels >= 800 && metrics.widthPixels <= 1440  && metrics.heightPixels >= 800 && metrics.heightPixels <= 1440)){
						AWTools.unpackAsset(assetName, fileDateTime, false);
						copiedAsset = true;
					}
				}else if(assetName.endsWith("1280BaseRes.pdb")){
					// This test has only a lower bound, so any screen at least 936 pixels on both
					// sides qualifies.
					if ((metrics.widthPixels >= 936  && metrics.heightPixels >= 936)){
						AWTools.unpackAsset(assetName, fileDateTime, false);
						copiedAsset = true;
					}
				} else if (assetName.endsWith(".pdb") || assetName.endsWith(".xml") || assetName.endsWith(".tree") || assetName.endsWith(".h") || assetName.endsWith(".rh") || assetName.endsWith(".sqlite")) {
					// Data files of these types are unpacked whatever the screen size, and all
					// other extensions are ignored.
					AWTools.unpackAsset(assetName, fileDateTime, false);
					copiedAsset = true;
				} 				
			}
		} catch (IOException e) {
			// ignore
		}
		// An IOException ends the loop early, and the result keeps whatever value it held at that
		// point.
		return copiedAsset;
	}
}
