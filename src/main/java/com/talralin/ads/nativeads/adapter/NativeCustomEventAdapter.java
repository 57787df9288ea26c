/*
 * Loads a native ad through a NativeCustomEvent subclass created by class name and passes the
 * first outcome to the external listener. The event's success and failure callbacks race a
 * ten-second timeout. Whichever arrives first calls invalidate, which sets mCompleted, cancels the
 * timeout and tears down the event, so later arrivals return early.
 */
package com.talralin.ads.nativeads.adapter;

import android.content.Context;
import android.os.Handler;

import com.talralin.ads.nativeads.BaseNativeAd;
import com.talralin.ads.nativeads.util.ReflectionUtil;
import com.talralin.util.ADXLogUtil;

import java.util.Map;

public class NativeCustomEventAdapter {

	public final String TAG = NativeCustomEventAdapter.class.getSimpleName();

	/**
	 * Set only by invalidate and checked by both callbacks and the timeout.
	 */
	public volatile boolean mCompleted;

	public NativeCustomEvent nativeCustomEvent;

	public NativeCustomEvent.CustomEventNativeListener mExternalListener;

	public final Handler mHandler;
	public final Runnable mTimeout;

	public NativeCustomEventAdapter(final NativeCustomEvent.CustomEventNativeListener beaconListener) {
		mExternalListener = beaconListener;
		mCompleted = false;
		// A Handler built with no arguments uses the creating thread's Looper, so the timeout runs
		// on that thread.
		mHandler = new Handler();

		mTimeout = new Runnable() {
			@Override
			public void run() {
				if (mCompleted) {
					return;
				}

				ADXLogUtil.d(TAG, "network timeout!");
				stopLoading();
				mExternalListener.onNativeAdFailed();
			}
		};
	}

	public void loadNative(final Context context, final String customClass, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {

		try {
			nativeCustomEvent = ReflectionUtil.create(customClass);
			nativeCustomEvent.loadNativeAd(context, createListener(), localExtras, serverExtras);

			// Posted after loadNativeAd returns. If the event already called back synchronously,
			// the runnable later finds mCompleted true and exits.
			mHandler.postDelayed(mTimeout, 10000);
		} catch (Exception e) {
			e.printStackTrace();

			ADXLogUtil.d(TAG, "Not found Adapter : " + customClass);

			mExternalListener.onNativeAdFailed();
		}
	}

	private NativeCustomEvent.CustomEventNativeListener createListener() {
		return new NativeCustomEvent.CustomEventNativeListener() {
			@Override
			public void onNativeAdLoaded(BaseNativeAd nativeAd) {
				if (mCompleted) {
					return;
				}

				ADXLogUtil.d(TAG, "onNativeAdLoaded");
				invalidate();

				mExternalListener.onNativeAdLoaded(nativeAd);
			}

			@Override
			public void onNativeAdFailed() {
				if (mCompleted) {
					return;
				}

				ADXLogUtil.d(TAG, "onNativeAdFailed");
				invalidate();

				mExternalListener.onNativeAdFailed();
			}
		};
	}

	public void stopLoading() {
		try {
			// While mCompleted is still false this is skipped, and invalidate below tears the
			// event down instead.
			if (nativeCustomEvent != null && mCompleted) {
				nativeCustomEvent.onInvalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		invalidate();
	}

	private synchronized void invalidate() {
		if (mCompleted) {
			return;
		}

		mCompleted = true;

		/*
         * Once completed, later listener callbacks and the timeout are ignored.
         */
		mHandler.removeCallbacks(mTimeout);

		if (nativeCustomEvent != null) {
			try {
				nativeCustomEvent.onInvalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}

			nativeCustomEvent = null;
		}
	}
}
