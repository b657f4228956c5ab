/*
 * Drives Heyzap rewarded (incentivized) ads and reports their status to native code under the
 * network name "HeyzapRewarded". init starts the SDK through the shared startHeyzap, then installs
 * a status listener with the same state mapping as the interstitial provider and a second listener
 * for the reward outcome. That outcome goes to native code through the inherited
 * nativeCallRewardCallback, separately from the ad states. requestAd fetches an ad and
 * showInterstitial displays one only when available.
 */
package com.drarolix.ctl;

import com.drarolix.ctl.util.AWTools;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;

import proguard.annotation.Keep;

public class AWAdProvider_HeyzapRewarded extends AWRewardedAdProvider {
    public static final String      name = "HeyzapRewarded";
 
    @Keep
    static public void init( final String a_Unused ) {  
        // If Heyzap proper hasn't been started, start it now
		AWAdProvider_Heyzap.startHeyzap();
		
        // The literal "HeyzapRewarded" in these callbacks equals the name field; native code keys
        // the state by this string, so the two must stay the same.
        IncentivizedAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
            @Override
            public void onAvailable(String placement) {
                AWAdProvider.nativeSetState( "HeyzapRewarded", AWAdProvider.AWADSTATE_READY );              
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
                AWAdProvider.nativeSetState( "HeyzapRewarded", AWAdProvider.AWADSTATE_FAILED );
            }

            @Override
            public void onFailedToShow(String placement) {
                AWAdProvider.nativeSetState( "HeyzapRewarded", AWAdProvider.AWADSTATE_FAILED );
            }

            @Override
            public void onHide(String placement) {
                AWAdProvider.nativeSetState( "HeyzapRewarded", AWAdProvider.AWADSTATE_IDLE );
            }

            @Override
            public void onShow(String placement) {
                AWAdProvider.nativeSetState( "HeyzapRewarded", AWAdProvider.AWADSTATE_SHOWING );
            }
        });
        
        // onComplete passes 1 and onIncomplete passes 0 with the network name, letting native code
        // decide whether to grant the reward after the ad ends.
        IncentivizedAd.setOnIncentiveResultListener(new HeyzapAds.OnIncentiveResultListener() {

            @Override
            public void onComplete(String placementId) {
                AWTools.trace(1, "setOnIncentiveResultListener:onComplete(" + placementId + ")");
                nativeCallRewardCallback("HeyzapRewarded", 1);
                
            }

            @Override
            public void onIncomplete(String placementId) {
                AWTools.trace(1, "setOnIncentiveResultListener:onIncomplete(" + placementId + ")");
                nativeCallRewardCallback("HeyzapRewarded", 0);
            }
        });
    }
        
    @Keep
    static public void requestAd( final String name )   {   
        AWTools.trace(1, "Calling IncentivizedAd.fetch("  + name + ")");
        IncentivizedAd.fetch();
    }
        
    @Keep
    static public boolean showInterstitial( final String name ) {
        // Availability is checked with no placement; SHOWING comes later from onShow, not from
        // this call.
        boolean wouldShow = IncentivizedAd.isAvailable();
        if ( wouldShow )    {
            AWTools.trace(1,  "IncentivizedAd.isAvailable(" + name + ") returned true - calling display");
            IncentivizedAd.display(AWTools.getActivity());
        } else {
            AWTools.trace(1,  "IncentivizedAd.isAvailable(" + name + ") returned false - not calling display");
        }
        
        return wouldShow;
    }
        
    @Keep
    static public boolean isAvailable( final String name )  {
        // Unlike showInterstitial, this passes the caller's name to the SDK as the placement.
        return IncentivizedAd.isAvailable(name);
    }
}
