/*
 * Drives Heyzap interstitial ads and reports each status change to native code under the network
 * name "Heyzap" through AWAdProvider.nativeSetState. init starts the SDK once and installs a
 * status listener that maps availability, failure, hide and show to READY, FAILED, IDLE and
 * SHOWING. requestAd fetches an ad, and showInterstitial displays one only when the SDK says one
 * is available. startHeyzap is shared with the rewarded provider, so the SDK is started once for
 * both.
 */
package com.drarolix.ctl;

import com.drarolix.ctl.util.AWTools;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;

import proguard.annotation.Keep;

public class AWAdProvider_Heyzap extends AWAdProvider
{
	public static final String name = "Heyzap";
	
	//	Is Heyzap initialized?
	static boolean hasBeenStarted = false;
	
	//	Starts Heyzap once, choosing the flags by whether this is an Amazon build
	public static void startHeyzap() {
		// Later calls, such as the one from the rewarded provider's init, do nothing once the flag
		// is set.
		if (!hasBeenStarted) {
		    int platform;
		    // The current activity must be an AWApplication; an app name of exactly "Amazon" gives
		    // platform 5, anything else, including null, gives 1.
		    AWApplication app = (AWApplication)AWTools.getActivity();
		    String appName = app.getAppName();
		    if (appName != null && appName.equals("Amazon")) {
		        platform = 5;
		        AWTools.trace(1, "AWAdProvider_Heyzap: detected Amazon build");
		    } else {
                AWTools.trace(1, "AWAdProvider_Heyzap: detected non-Amazon build");
                platform = 1;
            }

			HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", AWTools.getActivity(), platform);
			// Set only after start returns, so if start throws, a later call tries again.
			hasBeenStarted = true;
		}
	}
		
	@Keep
	static public void init( final String a_Unused )	{	
		startHeyzap();
		
		// The placement argument is ignored in each callback; every event updates the single
		// "Heyzap" state.
		InterstitialAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
			@Override
			public void onAvailable(String placement) {
				AWAdProvider.nativeSetState( name, AWAdProvider.AWADSTATE_READY );				
			}

			// Audio and click events change no state.
			@Override
			public void onAudioFinished() {
			}

			@Override
			public void onAudioStarted() {
			}

			@Override
			public void onClick(String placement) {
			}

			@Override
			public void onFailedToFetch(String placement) {
				AWAdProvider.nativeSetState( name, AWAdProvider.AWADSTATE_FAILED );
			}

			@Override
			public void onFailedToShow(String placement) {
				AWAdProvider.nativeSetState( name, AWAdProvider.AWADSTATE_FAILED );
			}

			@Override
			public void onHide(String placement) {
				AWAdProvider.nativeSetState( name, AWAdProvider.AWADSTATE_IDLE );
			}

			@Override
			public void onShow(String placement) {
				AWAdProvider.nativeSetState( name, AWAdProvider.AWADSTATE_SHOWING );
			}
		});
	}
		
	@Keep
	static public void requestAd( final String name )	{	
		AWTools.trace(1, "Calling InterstitialAd.requestAd("  + name + ")");
		// The parameter shadows the static field name, so here it is the caller's string and is
		// used only in the trace.
		InterstitialAd.fetch();
	}
		
	@Keep
	static public boolean showInterstitial( final String name )	{
		// Availability is checked with no placement; the SHOWING state is set later by onShow, not
		// here.
		boolean wouldShow = InterstitialAd.isAvailable();
		if ( wouldShow )	{
			AWTools.trace(1,  "InterstitialAd.isAvailable(" + name + ") returned true - calling display");
            InterstitialAd.display(AWTools.getActivity());
		} else {
			AWTools.trace(1,  "InterstitialAd.isAvailable(" + name + ") returned false - not calling display");
		}
		
		return wouldShow;
	}
		
	@Keep
	static public boolean isAvailable( final String name )	{
		// Unlike showInterstitial, this passes the caller's name to the SDK as the placement.
		return InterstitialAd.isAvailable(name);
	}

}
