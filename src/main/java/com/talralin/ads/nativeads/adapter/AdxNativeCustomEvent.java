/*
 * Adapts an already loaded ADX native ad view into a SimpleNativeAd. The outer custom event builds
 * AdxSimpleNativeAd in its constructor, copying text, image URLs, call to action, opt-out assets
 * and tracking URL lists out of the view's NativeAdData, and exposes it through getBaseNativeAd.
 * prepare binds a view to the ad's impression tracker and click handler, and clear unbinds it.
 * recordImpression and handleClick report the stored tracking URLs through ReportUtil and notify
 * listeners.
 */
package com.talralin.ads.nativeads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.talralin.ads.mediation.nativeads.NativeAdData;
import com.talralin.ads.mediation.nativeads.NativeAdView;
import com.talralin.ads.mediation.util.ReportUtil;
import com.talralin.ads.nativeads.BaseNativeAd;
import com.talralin.ads.nativeads.SimpleNativeAd;
import com.talralin.ads.nativeads.event.NativeAdClickHandler;
import com.talralin.ads.nativeads.tracker.ImpressionTracker;
import com.talralin.util.ADXLogUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * Custom event wrapping an already loaded ADX native ad view into a {@link SimpleNativeAd}.
 */
public class AdxNativeCustomEvent extends NativeCustomEvent {
    public final String TAG = AdxNativeCustomEvent.class.getSimpleName();

    public final AdxSimpleNativeAd mAdxNativeAd;

    public AdxNativeCustomEvent(Context context, NativeAdView adxNativeAdView) {
        // The ad is built eagerly here with a null load listener, so adxNativeAdView must already
        // hold its data.
        mAdxNativeAd = new AdxSimpleNativeAd(context, null , adxNativeAdView);
    }

    /**
     * Empty because the ad already exists from the constructor; callers read it through
     * getBaseNativeAd rather than waiting for a callback.
     */
    @Override
    public void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
    }

    public BaseNativeAd getBaseNativeAd() { return mAdxNativeAd; }

    public class AdxSimpleNativeAd extends SimpleNativeAd {

        public final NativeAdClickHandler mNativeAdClickHandler;
        public final ImpressionTracker mImpressionTracker;

        public final Context mContext;
        public final CustomEventNativeListener mCustomEventNativeListener;

        public ArrayList<String> trackingImpUrls;
        public ArrayList<String> trackingClkUrls;

        public AdxSimpleNativeAd(final Context context, final CustomEventNativeListener customEventNativeListener, final NativeAdView adxNativeAdView) {
            mContext = context.getApplicationContext();
            mImpressionTracker = new ImpressionTracker(mContext);
            mNativeAdClickHandler = new NativeAdClickHandler(mContext);
            mCustomEventNativeListener = customEventNativeListener;

            NativeAdData nativeAdData = adxNativeAdView.getNativeAdData();
            // These lists are kept for ReportUtil in recordImpression and handleClick, and are
            // also handed to the base class tracker methods below.
            trackingImpUrls = nativeAdData.getTrackingImpUrls();
            trackingClkUrls = nativeAdData.getTrackingClkUrls();

            setTitle(nativeAdData.getTitle());
            setText(nativeAdData.getDescription());
            setIconImageUrl(nativeAdData.getIconImageUrl());
            setMainImageUrl(nativeAdData.getMainImageUrl());
            // A null or empty call to action from the data is replaced by the fixed label, so the
            // value set here is never empty.
            if(!TextUtils.isEmpty(nativeAdData.getCallToAction())){
                setCallToAction(nativeAdData.getCallToAction());
            }else{
                setCallToAction("Click Here");
            }
            setClickDestinationUrl(nativeAdData.getLink());

            // The opt-out link and image are each set only when non-empty; otherwise the inherited
            // fields keep their null defaults.
            if(!TextUtils.isEmpty(nativeAdData.getOptoutLink())){
                setPrivacyInformationIconClickThroughUrl(nativeAdData.getOptoutLink());
            }
            if(!TextUtils.isEmpty(nativeAdData.getOptoutImageUrl())){
                setPrivacyInformationIconImageUrl(nativeAdData.getOptoutImageUrl());
            }

            addImpressionTrackers(new JSONArray(nativeAdData.getTrackingImpUrls()));
            addClickTrackers(new JSONArray(nativeAdData.getTrackingClkUrls()));

            final ArrayList<String> imageUrls = new ArrayList<String>();

            if(!TextUtils.isEmpty(getIconImageUrl())){
                imageUrls.add(getIconImageUrl());
            }

            if(!TextUtils.isEmpty(getMainImageUrl())){
                imageUrls.add(getMainImageUrl());
            }

            // The source view is destroyed last, after every value it supplies has been copied.
            adxNativeAdView.destroy();
        }

        /**
         * Replaces the inherited destroy, which calls invalidate, with a no-op.
         */
        @Override
        public void destroy() {
        }

        @Override
        public void handleClick(View view) {
            ADXLogUtil.d(AdxNativeCustomEvent.this.TAG, "handleClick");

            // Click URLs are reported before listeners are notified and before the destination URL
            // is opened for the clicked view.
            ReportUtil.sendReport("NATIVE_CLICK_TAG", trackingClkUrls);

            notifyAdClicked();

            if(mNativeAdClickHandler != null) {
                mNativeAdClickHandler.openClickDestinationUrl(getClickDestinationUrl(), view);
            }
        }


        @Override
        public void prepare(final View view) {
            if(mImpressionTracker != null) {
                // The view is registered with both helpers, with this ad passed as the listener;
                // clear removes both registrations for the same view.
                mImpressionTracker.addView(view, this);
            }

            if(mNativeAdClickHandler != null) {
                mNativeAdClickHandler.setOnClickListener(view, this);
            }
        }



        @Override
        public void clear(final View view) {
            if(mImpressionTracker != null) {
                mImpressionTracker.removeView(view);
            }

            if(mNativeAdClickHandler != null) {
                mNativeAdClickHandler.clearOnClickListener(view);
            }
        }

        @Override
        public void recordImpression(final View view) {
            ADXLogUtil.d(AdxNativeCustomEvent.this.TAG, "recordImpression");

            // Each call reports the full impression URL list, then notifies listeners through the
            // base class.
            ReportUtil.sendReport("NATIVE_IMPRESSION_TAG", trackingImpUrls);

            notifyAdImpressed();
        }
    }
}
