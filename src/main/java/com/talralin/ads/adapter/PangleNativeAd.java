/*
 * Connects Pangle feed ads to the `NativeCustomEvent` contract. `loadNativeAd` stores the context
 * and listener, reads `app_id` and `placement_id` from the server extras, and starts the SDK if
 * needed. `requestAd` then asks for one feed ad and wraps each returned `TTFeedAd` in a
 * `PangleNativeAdService` before passing it to the listener. The wrapper exposes title, text,
 * icon, call to action, an ad-choice view and the SDK's media view. Its
 * `registerViewForInteraction` gathers leaf views as click targets and hands them to the SDK,
 * which reports clicks and impressions back through `notifyAdClicked` and `notifyAdImpressed`.
 */
package com.talralin.ads.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talralin.ads.nativeads.adapter.NativeCustomEvent;
import com.talralin.ads.nativeads.util.NativeImageUtil;
import com.talralin.gdpr.ADXGDPR;
import com.talralin.util.ADXLogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PangleNativeAd extends NativeCustomEvent {
    public final String TAG = PangleNativeAd.class.getSimpleName();

    /**
     * Set in `loadNativeAd` and null-checked in every asynchronous callback, because those
     * callbacks run after the call has returned.
     */
    public CustomEventNativeListener mCustomEventNativeListener;

    public String mAppId;
    public String mAdUnitId;

    /**
     * Used for the SDK config, for creating the ad native and for building each wrapper's views,
     * so it must be set before `buildConfig` or `requestAd` runs.
     */
    public Context mContext;

    private TTAdConfig buildConfig() {
        // Pangle's GDPR flag is 1 when the stored consent result is 2 (denied)
        return new TTAdConfig.Builder()
                .appId(mAppId)
                .setGDPR(ADXGDPR.getResultGDPR(mContext.getApplicationContext()) == 2 ? 1 : 0)
                .useTextureView(false)
                .debug(true)
                .supportMultiProcess(true)
                .build();
    }

    /**
     * Called either from `loadNativeAd` directly or from the init success callback; a missing ad
     * manager is reported as `onNativeAdFailed`.
     */
    private void requestAd() {
        ADXLogUtil.logAdapterEvent("Pangle", "Native", "Load");

        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        if (ttAdManager != null) {
            ttAdManager.createAdNative(mContext).loadFeedAd(
                    new AdSlot.Builder()
                            .setCodeId(mAdUnitId)
                            .setImageAcceptedSize(640, 320)
                            .withBid("")
                            .setAdCount(1)
                            .build(),

                    new TTAdNative.FeedAdListener() {
                        @Override
                        public void onError(final int code, final String message) {
                            ADXLogUtil.logAdapterEvent("Pangle", "Native", "Failure, " + code + "(" + message + ")");
                            if (mCustomEventNativeListener != null) {
                                mCustomEventNativeListener.onNativeAdFailed();
                            }
                        }

                        @Override
                        public void onFeedAdLoad(List<TTFeedAd> ads) {
                            // A null or empty list counts as a failure. Each returned ad gets its
                            // own `onNativeAdLoaded` call, even though the slot asks for one.
                            if (ads != null && ads.size() > 0) {
                                ADXLogUtil.logAdapterEvent("Pangle", "Native", "Success");
                                // With no listener, the loaded ads are dropped without being
                                // wrapped.
                                if (mCustomEventNativeListener != null) {
                                    for (TTFeedAd feedAd :
                                            ads) {
                                        mCustomEventNativeListener.onNativeAdLoaded(new PangleNativeAdService(feedAd, mContext));
                                    }
                                }
                            } else {
                                ADXLogUtil.logAdapterEvent("Pangle", "Native", "Failure");
                                if (mCustomEventNativeListener != null) {
                                    mCustomEventNativeListener.onNativeAdFailed();
                                }
                            }
                        }
                    });
        } else {
            ADXLogUtil.logAdapterEvent("Pangle", "Native", "Failure");

            if (mCustomEventNativeListener != null) {
                mCustomEventNativeListener.onNativeAdFailed();
            }
        }
    }

    /**
     * Acts as the SDK's interaction listener for its own ad, passing itself in
     * `registerViewForInteraction` so clicks and impressions come back to this object.
     */
    public class PangleNativeAdService extends AdxMediaNativeAd implements TTNativeAd.AdInteractionListener {

        public final TTFeedAd mTTFeedAd;

        public final ImageView mIconView;
        public final ImageView mAdChoiceView;

        public PangleNativeAdService(final TTFeedAd ttFeedAd, Context context) {
            mTTFeedAd = ttFeedAd;
            // The icon is loaded into this off-screen view, and `getIconDrawable` returns whatever
            // drawable it holds at the time of the call.
            mIconView = new ImageView(context);
            mAdChoiceView = new ImageView(context);
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts 15dp to pixels. For example, at density 2.0 this is 30 px, and at density
            // 2.625 it is 39.375, which rounds to 39.
            int adChoiceSize = (int) Math.round(15.0f * scale);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(adChoiceSize, adChoiceSize);
            mAdChoiceView.setLayoutParams(layoutParams);
            // Tapping the ad-choice view opens the SDK's privacy screen. For that reason, click
            // registration skips this view so it keeps its own handler.
            mAdChoiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mTTFeedAd != null) {
                        mTTFeedAd.showPrivacyActivity();
                    }
                }
            });

            if (mTTFeedAd != null) {
                if (mTTFeedAd.getIcon() != null) {
                    // The image loader is only called when the icon has a non-empty URL.
                    if (!TextUtils.isEmpty(mTTFeedAd.getIcon().getImageUrl())) {
                        NativeImageUtil.loadImage(mTTFeedAd.getIcon().getImageUrl(), mIconView);
                    }
                }

                if (mTTFeedAd.getAdLogo() != null) {
                    // The SDK's ad logo bitmap becomes the content of the ad-choice view.
                    mAdChoiceView.setImageBitmap(mTTFeedAd.getAdLogo());
                }
            }

            Log.d("ADX-PANGLE", "ImageMode : " + mTTFeedAd.getImageMode());
        }

        @Override
        public Drawable getIconDrawable() {
            return mIconView != null ? mIconView.getDrawable() : null;
        }

        @Override
        public View getAdChoiceView() {
            return mAdChoiceView;
        }

        /**
         * The SDK supplies the media view itself; this returns null only when there is no feed ad.
         */
        @Override
        public View getMediaView() {
            if (mTTFeedAd != null) {
                Log.d("ADX-PANGLE", "AdView : " + mTTFeedAd.getAdView());
                return mTTFeedAd.getAdView();
            }
            return null;
        }

        @Override
        public String getTitle() {
            return mTTFeedAd != null ? mTTFeedAd.getTitle() : null;
        }

        @Override
        public String getText() {
            return mTTFeedAd != null ? mTTFeedAd.getDescription() : null;
        }

        @Override
        public String getAdvertiserName() {
            return null;
        }

        @Override
        public String getIconImageUrl() {
            return mTTFeedAd != null && mTTFeedAd.getIcon() != null ? mTTFeedAd.getIcon().getImageUrl() : null;
        }

        @Override
        public String getCallToAction() {
            return mTTFeedAd != null ? mTTFeedAd.getButtonText() : null;
        }

        @Override
        public void unregisterViewForInteraction(final View view) {

        }

        /**
         * The cast requires the given view to be a `ViewGroup`. Click targets are gathered to a
         * depth of 10, and the creative view list is passed empty.
         */
        @Override
        public void registerViewForInteraction(final View view) {
            final List<View> clickViews = new ArrayList<View>();
            assembleChildViewsWithLimit(view, clickViews, 10, mAdChoiceView);
            final List<View> creativeViews = new ArrayList<View>();
            if (mTTFeedAd != null) {
                mTTFeedAd.registerViewForInteraction((ViewGroup) view, clickViews, creativeViews, this);
            }
        }

        /**
         * Both this and creative clicks are reported as one kind of click through
         * `notifyAdClicked`.
         */
        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            ADXLogUtil.logAdapterEvent("Pangle", "Native", "Click");
            notifyAdClicked();
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            ADXLogUtil.logAdapterEvent("Pangle", "Native", "Click");
            notifyAdClicked();
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            ADXLogUtil.logAdapterEvent("Pangle", "Native", "Impression");
            notifyAdImpressed();
        }

        @Override
        public void destroy() {

        }
    }

    /**
     * Walks the view tree to collect click targets: null views and the privacy icon are skipped,
     * and views with no children are added. Once `depth` reaches 0, the view there is added whole
     * without looking inside it. For example, starting at 10 from the root, a group nested ten
     * levels down is added as one target.
     */
    private void assembleChildViewsWithLimit(
            final View view,
            final List<View> outAssembledViews,
            int depth,
            final ImageView privacyIconView
    ) {
        if (view == null) {
            ADXLogUtil.d(TAG, "View given is null. Ignoring");
            return;
        }

        if (depth <= 0) {
            ADXLogUtil.d(TAG, "Depth limit reached; adding this view regardless of its type.");
            outAssembledViews.add(view);
            return;
        }

        if (view == privacyIconView) {
            ADXLogUtil.d(TAG, "Privacy Icon GView can't register click handler. Ignoring");
            return;
        }

        // A group with children is split into its children, each one level deeper; an empty group
        // is treated as a leaf and added.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup parentView = (ViewGroup) view;
            for (int i = 0; i < parentView.getChildCount(); i++) {
                assembleChildViewsWithLimit(parentView.getChildAt(i), outAssembledViews, depth - 1, privacyIconView);
            }
        } else {
            outAssembledViews.add(view);
        }
    }

    /**
     * The failure paths here call the passed-in listener directly, without a null check, unlike
     * the asynchronous callbacks.
     */
    @Override
    public void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        ADXLogUtil.d(TAG, ":::loadNativeAd:::" + serverExtras);

        mContext = context;
        mCustomEventNativeListener = customEventNativeListener;

        // Ids come from the server extras under `app_id` and `placement_id`; a missing key gives
        // null, which the checks below reject.
        mAppId = serverExtras.get("app_id");
        mAdUnitId = serverExtras.get("placement_id");

        if (TextUtils.isEmpty(mAppId)) {
            Log.d(TAG, "The AppId cannot be null.");
            customEventNativeListener.onNativeAdFailed();
            return;
        }

        if (TextUtils.isEmpty(mAdUnitId)) {
            Log.d(TAG, "The AdUnitId cannot be null.");
            customEventNativeListener.onNativeAdFailed();
            return;
        }

        // The SDK is started once; when init has already succeeded, the request is made straight
        // away. When init fails, the load ends with `onNativeAdFailed`.
        if (!TTAdSdk.isInitSuccess()) {
            TTAdSdk.init(context, buildConfig(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    ADXLogUtil.d(TAG, "Pangle SDK initialization is completed.");

                    requestAd();
                }

                @Override
                public void fail(int code, String msg) {
                    ADXLogUtil.d(TAG, "Pangle SDK failed to initialize. (" + code + ", " + msg + ")");
                    if (mCustomEventNativeListener != null) {
                        mCustomEventNativeListener.onNativeAdFailed();
                    }
                }
            });
        } else {
            requestAd();
        }
    }
}
