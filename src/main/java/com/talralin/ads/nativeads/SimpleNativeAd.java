package com.talralin.ads.nativeads;

import android.text.TextUtils;
import android.view.View;

import com.talralin.ads.nativeads.event.NativeAdClickListener;
import com.talralin.ads.nativeads.event.NativeAdImpressionListener;
import com.talralin.util.ADXLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for a simple native advertisement holding its assets, extras and impression settings.
 */
public abstract class SimpleNativeAd extends BaseNativeAd implements NativeAdImpressionListener, NativeAdClickListener {
    public final String TAG = SimpleNativeAd.class.getSimpleName();

    /**
     * Minimum on-screen time for an impression, in milliseconds.
     */
    public static final int DEFAULT_IMPRESSION_MIN_TIME_VIEWED_MS = 1000;
    /**
     * Minimum share of the view that must be visible, as a percent from 0 to 100.
     */
    public static final int DEFAULT_IMPRESSION_MIN_PERCENTAGE_VIEWED = 50;

    public String mTitle;
    public String mText;
    public String mSponsored;
    public String mIconImageUrl;
    public String mMainImageUrl;
    public String mCallToAction;
    public String mClickDestinationUrl;
    public String mPrivacyInformationIconImageUrl;

    public String mPrivacyInformationIconClickThroughUrl;

    public boolean mImpressionRecorded;

    // Default duration is 1 second.
    public int mImpressionMinTimeViewed = DEFAULT_IMPRESSION_MIN_TIME_VIEWED_MS;
    // Default viewability is 50%.
    public int mImpressionMinPercentageViewed = DEFAULT_IMPRESSION_MIN_PERCENTAGE_VIEWED;
    // Default minimum viewable height is disabled by default.
    public Integer mImpressionMinVisiblePx = null;

    /**
     * Keys are always non-empty strings. Values may be null, which HashMap allows.
     */
    public final Map<String, Object> mExtras = new HashMap<String, Object>();

    /**
     * Optional method. Sets an optional parameter.
     *
     * @param key The extra key to set.
     * @param value The extra value to set.
     */
    public final void addExtra(final String key, final Object value) {
        // Null or empty keys are dropped without storing. getExtra returns null for the same keys.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // A repeated key overwrites the earlier value.
        mExtras.put(key, value);
    }

    /**
     * Prepares the specified view to track impressions and clicks. Does nothing by default.
     *
     * @param view          The view to be prepared for click tracking.
     */
    @Override
    public void prepare(View view) {
    }

    /**
     * Call this method in response to the ad being clicked. Does nothing by default.
     */
    @Override
    public void handleClick(View view) {
    }

    /**
     * Records an impression for the given view. Does nothing by default.
     *
     * @param view The view that the impression happened on.
     */
    @Override
    public void recordImpression(View view) {

    }

    /** Invalidates this ad. */
    @Override
    public void destroy() {
        // Subclasses that override destroy skip this invalidate call unless they call super.
        invalidate();
    }

    public final String getTitle() {
        return mTitle;
    }

    public final String getText() {
        return mText;
    }

    public String getSponsored() {
        return mSponsored;
    }

    public final String getIconImageUrl() {
        return mIconImageUrl;
    }

    public final String getMainImageUrl() {
        return mMainImageUrl;
    }

    public final String getCallToAction() {
        return mCallToAction;
    }

    public String getPrivacyInformationIconImageUrl() {
        return mPrivacyInformationIconImageUrl;
    }

    public final String getPrivacyInformationIconClickThroughUrl() {
        return mPrivacyInformationIconClickThroughUrl;
    }

    public final String getClickDestinationUrl() {
        return mClickDestinationUrl;
    }

    public final Object getExtra(final String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        return mExtras.get(key);
    }

    public final Map<String, Object> getExtras() {
        // Returns a shallow copy, so adding or removing entries on the result leaves mExtras
        // unchanged. The values themselves are shared.
        return new HashMap<String, Object>(mExtras);
    }

    /**
     * Returns the amount of time that the impression tracker should wait before firing a
     * view-based impression, in milliseconds.
     *
     */
    @Override
    public final int getImpressionMinTimeViewed() {
        return mImpressionMinTimeViewed;
    }

    /**
     * Returns the percentage of a view that must be visible before an impression tracker fires,
     * represented as an int.
     */
    @Override
    public final int getImpressionMinPercentageViewed() {
        return mImpressionMinPercentageViewed;
    }

    /**
     * Returns the minimum pixels in height that must be visible before an impression tracker fires,
     * or null if the view should not be checked for minimum height.
     */
    @Override
    public final Integer getImpressionMinVisiblePx() {
        return mImpressionMinVisiblePx;
    }

    @Override
    public final boolean isImpressionRecorded() {
        return mImpressionRecorded;
    }

    public final void setTitle(String title) {
        mTitle = title;
    }

    public final void setText(String text) {
        mText = text;
    }

    public final void setIconImageUrl(String iconImageUrl) {
        mIconImageUrl = iconImageUrl;
    }

    public final void setMainImageUrl(String mainImageUrl) {
        mMainImageUrl = mainImageUrl;
    }

    public final void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    public final void setPrivacyInformationIconImageUrl(String privacyInformationIconImageUrl) {
        mPrivacyInformationIconImageUrl = privacyInformationIconImageUrl;
    }

    public final void setPrivacyInformationIconClickThroughUrl(final String url) {

        mPrivacyInformationIconClickThroughUrl = url;
    }

    public final void setClickDestinationUrl(String clickDestinationUrl) {
        mClickDestinationUrl = clickDestinationUrl;
    }

    public final void setSponsored(String sponsored) {
        mSponsored = sponsored;
    }

    public final void setImpressionMinTimeViewed(final int impressionMinTimeViewed) {
        // Only strictly positive durations are kept. Zero or a negative value is logged and leaves
        // the current value in place (1000 ms unless set before).
        if (impressionMinTimeViewed > 0) {
            mImpressionMinTimeViewed = impressionMinTimeViewed;
        } else {
            ADXLogUtil.d(TAG,"Ignoring non-positive impressionMinTimeViewed: " + impressionMinTimeViewed);
        }
    }

    public final void setImpressionMinPercentageViewed(final int impressionMinPercentageViewed) {
        // Both bounds are inclusive: 0 and 100 are accepted, while -1 or 101 only log and keep the
        // current value.
        if (impressionMinPercentageViewed >= 0 && impressionMinPercentageViewed <= 100) {
            mImpressionMinPercentageViewed = impressionMinPercentageViewed;
        } else {
            ADXLogUtil.d(TAG,"Ignoring impressionMinTimeViewed that's not a percent [0, 100]: " + impressionMinPercentageViewed);
        }
    }

    public final void setImpressionMinVisiblePx(final Integer impressionMinVisiblePx) {
        // Null and values of 0 or less never change the field. Once a height is set, this setter
        // cannot return it to null.
        if (impressionMinVisiblePx == null || impressionMinVisiblePx <= 0) {
            ADXLogUtil.d(TAG,"Ignoring null or non-positive impressionMinVisiblePx: " + impressionMinVisiblePx);
            return;
        }

        mImpressionMinVisiblePx = impressionMinVisiblePx;
    }

    @Override
    public final void setImpressionRecorded() {
        // One-way flag: nothing here sets it back to false.
        mImpressionRecorded = true;
    }

    /** Releases the given view. Does nothing by default. */
    @Override
    public void clear(View view) {
    }
}
