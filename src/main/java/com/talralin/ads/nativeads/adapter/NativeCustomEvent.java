package com.talralin.ads.nativeads.adapter;

import android.content.Context;

import com.talralin.ads.nativeads.BaseNativeAd;

import java.util.Map;

public abstract class NativeCustomEvent {
	public abstract void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras);

	/**
	 * Called by NativeCustomEventAdapter when loading ends in success, failure or timeout. It does
	 * nothing by default.
	 */
	public void onInvalidate() {

	}

	public interface CustomEventNativeListener {
		/*
		 * Called by the custom event when it successfully loads an ad.
		 */
		void onNativeAdLoaded(BaseNativeAd nativeAd);

		/*
		 * Called by the custom event when it fails to load an ad.
		 */
		void onNativeAdFailed();
	}
}
