/*
 * Initialises the ad SDK and, at construction, requests ten native ads with 150x150 images
 * downloaded. Each received ad is wrapped as an Appka row with the name "NativeAd" and its ad
 * details, then added to the list getAds returns. That list is returned directly, so a caller
 * holding it also sees rows added by a later callback; GetRunningTasks appends these rows after a
 * divider.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;

public class NativeAds {
	
	private ArrayList<Appka> apps;
	private StartAppNativeAd startAppNativeAd;
	private NativeAdPreferences nativePrefs;
	private AdEventListener adListener;
	
	public NativeAds(final Context c) {
		StartAppSDK.init(c, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
		apps = new ArrayList<Appka>();
		startAppNativeAd = new StartAppNativeAd(c);
		nativePrefs = new NativeAdPreferences()
		    .setAdsNumber(10)
		    .setAutoBitmapDownload(true)
		    .setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150);
		adListener = new AdEventListener() {
		    @Override
		    public void onReceiveAd(Ad arg0) {
				// Adds every ad the native ad object holds at the moment of the callback.
				for (NativeAdDetails ad : startAppNativeAd.getNativeAds()) {
					apps.add(new Appka("NativeAd", "", 0.0, null, false, 0, 0, 0, false, ad, null));
				}
		    }
		    @Override
		    public void onFailedToReceiveAd(Ad arg0) {
		    	Log.e("MyApplication", "Error while loading Ad");
		    }
		};
		startAppNativeAd.loadAd(nativePrefs, adListener);
	}
	
	public ArrayList<Appka> getAds() {
		return apps;
	}
}
