/*
 * Wraps one Amazon interstitial ad and reports its life cycle to native code through this class's
 * own one-argument nativeSetState. start registers the app key and creates the shared static
 * interstitialAd with its listener, so it must run before fetchInterstitial or showInterstitial,
 * which both use that field; stop clears it. A fetch marks REQUESTING and loads on the UI thread.
 * The listener then moves the state to READY, FAILED or IDLE, and a successful show marks SHOWING.
 */
package com.drarolix.ctl;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.drarolix.ctl.util.AWTools;

import proguard.annotation.Keep;

public class AWAdProvider_Amazon extends AWAdProvider
{
	public static InterstitialAd interstitialAd;

	@Keep
	public static void start( String apiKey )	{
		//	Initialise the ads framework
		AWTools.trace(1, "AWAdProvider_Amazon.start()");

		// Any exception during key registration or ad creation is reported to native code as
		// FAILED instead of reaching the caller.
		try {
	    	AdRegistration.setAppKey(apiKey);
			interstitialAd = new InterstitialAd(AWTools.getActivity());
			interstitialAd.setListener(new InterstitialAdListener());
		} catch (Exception e) {
			AWTools.trace(1, "Exception: " + e.toString());
			nativeSetState( AWAdProvider.AWADSTATE_FAILED );
		}

		AWTools.trace(1, "AWAdProvider_Amazon.start() exits");
	}

	@Keep
	public static void stop()	{
		AWTools.trace(1, "AWAdProvider_Amazon.stop()");
		interstitialAd = null;
	}

	//	This function fetches an interstitial ad for display
	//	When one is ready, nativeSetState() will be called with AWAdProvider.AWADSTATE_READY
	@Keep
	public static void fetchInterstitial()	{
		AWTools.trace(1, "fetchInterstitial() calling loadAd");
		// REQUESTING is set before the load is queued, so native code sees the request while the
		// UI-thread task is still pending; the listener later replaces it with READY or FAILED.
		nativeSetState( AWAdProvider.AWADSTATE_REQUESTING );

	    AWTools.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs later on the UI thread and reads interstitialAd at that moment, not when
				// the task was posted.
				interstitialAd.loadAd();
			}
	    });

		AWTools.trace(1, "fetchInterstitial() calling loadAd exits");
	}

	//	This function attempts to show an interstitial ad. It returns true if the ad will show or false if not
	@Keep
	public static boolean showInterstitial()	{
		boolean didShowAd = interstitialAd.showAd();
		if (didShowAd) {
			AWTools.trace(7, "interstitialAd.showAd() returned true - showing ad");
			nativeSetState( AWAdProvider.AWADSTATE_SHOWING );
		} else {
			AWTools.trace(7, "interstitialAd.showAd() returned false - not showing ad");
			// An ad that could not show drops a READY state back to IDLE, so native code stops
			// treating it as ready; other states such as REQUESTING are left as they are.
			if ( nativeGetState() == AWAdProvider.AWADSTATE_READY )
				nativeSetState( AWAdProvider.AWADSTATE_IDLE );
		}

		return didShowAd;
	}

	//	Native methods
	public static native void nativeSetState( int adState );
	public static native int nativeGetState();

	//	Class which handles events from the ad system
	static class InterstitialAdListener extends DefaultAdListener
	{
		@Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            // Only a load of the current interstitialAd moves the state to READY; a load reported
            // for any other Ad object is only traced.
            if (ad == interstitialAd ) {
				nativeSetState( AWAdProvider.AWADSTATE_READY );
            	AWTools.trace(1, "InterstitialAdListener.onAdLoaded() - ad loaded");
            }
            else {
            	AWTools.trace(1, "InterstitialAdListener.onAdLoaded() - unknown ad loaded!?!");
            }
        }

		@Override
		public void onAdFailedToLoad(Ad ad, AdError error) {
			nativeSetState( AWAdProvider.AWADSTATE_FAILED );
        	AWTools.trace(1, "InterstitialAdListener.onAdLoaded() - ad load FAILED");
		}

		@Override
	    public void onAdDismissed(Ad ad) {
        	AWTools.trace(1, "InterstitialAdListener.onAdLoaded() - ad dismissed");
			// Dismissal returns the state to IDLE, so another fetchInterstitial is needed before
			// the next show.
			nativeSetState( AWAdProvider.AWADSTATE_IDLE );
	    }

	}
}
