/*
 * Loads a MoPub static native ad and exposes its assets through the host's native-ad type.
 * loadNativeAd reads "adunit_id" from serverExtras and initializes the MoPub SDK when needed. It
 * then hands off to a new MoPubNativeAdService, which owns the request. After a load, that service
 * wraps the StaticNativeAd along with three ImageViews it creates for the icon, the main image and
 * the privacy icon. Asset getters read from the wrapped ad and return null before a load or after
 * destroy. Load results go to the CustomEventNativeListener, while clicks and impressions go
 * through notifyAdClicked and notifyAdImpressed.
 */
package com.talralin.ads.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talralin.ads.mediation.util.ClickThroughUtil;
import com.talralin.ads.mediation.util.DisplayUtil;
import com.talralin.ads.nativeads.adapter.NativeCustomEvent;
import com.talralin.ads.nativeads.util.NativeImageUtil;
import com.talralin.util.ADXLogUtil;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.Map;

public class MoPubNativeAd extends NativeCustomEvent {
    public static String TAG = MoPubNativeAd.class.getSimpleName();

    @Override
    public void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        ADXLogUtil.d(TAG, ":::loadNativeAd:::" + serverExtras);

        // Only serverExtras supplies the ad unit id; a missing or empty value fails at once
        // without touching the SDK.
        final String adUnitId = serverExtras.get("adunit_id");

        if (TextUtils.isEmpty(adUnitId)) {
            Log.d(TAG, "The AdUnitId cannot be null.");
            // customEventNativeListener must be non-null here because it is called without a
            // check, unlike in the service's callbacks.
            customEventNativeListener.onNativeAdFailed();
            return;
        }

        // Every loadNativeAd call creates its own MoPubNativeAdService. When the SDK is not
        // initialized, that service is created only once the init callback fires.
        if (!MoPub.isSdkInitialized()) {
            ADXLogUtil.d(TAG, ":::MoPub Initialize:::");
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId)
                    .withLogLevel(MoPubLog.LogLevel.INFO)
                    .build();

            MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    ADXLogUtil.d(TAG, ":::MoPub initialization completed:::");
                    new MoPubNativeAdService(context, adUnitId, customEventNativeListener).load();
                }
            });
        } else {
            new MoPubNativeAdService(context, adUnitId, customEventNativeListener).load();
        }
    }

    /**
     * Wraps a single MoPub native request; its ad state is filled in only by onNativeLoad and
     * stays null until then.
     */
    public static class MoPubNativeAdService extends AdxMediaNativeAd {
        public Context mContext;
        public String mAdUnitId;
        public CustomEventNativeListener mCustomEventNativeListener;

        /**
         * Set on a successful static load and cleared by destroy. Every delegate below checks it
         * for null, so calls before load or after destroy return null or do nothing.
         */
        public StaticNativeAd mStaticNativeAd;
        /**
         * These three views are created in onNativeLoad and are null before it; getMediaView and
         * getAdChoiceView hand them out directly.
         */
        public ImageView mIconImageView;
        public ImageView mMainImageView;
        public ImageView mPrivacyIconImageView;

        public MoPubNativeAdService(final Context context, final String adUnitId, final CustomEventNativeListener customEventNativeListener) {
            this.mContext = context;
            this.mAdUnitId = adUnitId;
            this.mCustomEventNativeListener = customEventNativeListener;
        }

        public void load() {
            ADXLogUtil.logAdapterEvent("MoPub", "Native", "Load");

            // The network listener receives either onNativeFail or onNativeLoad for the request
            // started by makeRequest below.
            final MoPubNative moPubNative = new MoPubNative(mContext, mAdUnitId, new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    ADXLogUtil.logAdapterEvent("MoPub", "Native", "Failure, " + errorCode);
                    if (mCustomEventNativeListener != null) {
                        mCustomEventNativeListener.onNativeAdFailed();
                    }
                }

                @Override
                public void onNativeLoad(NativeAd nativeAd) {
                    // The event listener is attached to the NativeAd before the base ad is
                    // unwrapped, so later click and impression events on the prepared view reach
                    // notifyAdClicked and notifyAdImpressed.
                    nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onClick(View view) {
                            ADXLogUtil.logAdapterEvent("MoPub", "Native", "Click");
                            notifyAdClicked();
                        }

                        @Override
                        public void onImpression(View view) {
                            ADXLogUtil.logAdapterEvent("MoPub", "Native", "Impression");
                            notifyAdImpressed();
                        }
                    });
                    final BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();

                    // Only StaticNativeAd is supported; any other BaseNativeAd subtype is reported
                    // as a failure, and the fields stay null.
                    if (baseNativeAd instanceof StaticNativeAd) {
                        mStaticNativeAd = (StaticNativeAd) baseNativeAd;

                        mIconImageView = new ImageView(mContext);
                        mMainImageView = new ImageView(mContext);
                        mPrivacyIconImageView = new ImageView(mContext);

                        // The privacy icon is given a fixed size of 20 dp on each side, converted
                        // to pixels for the device by DisplayUtil.dpToPx.
                        mPrivacyIconImageView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dpToPx(mContext, 20), DisplayUtil.dpToPx(mContext, 20)));
                        mPrivacyIconImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Any exception from opening the privacy link is caught and
                                // printed rather than propagating out of the click handler.
                                try {
                                    ClickThroughUtil.goToBrowser(view.getContext(), mStaticNativeAd.getPrivacyInformationIconClickThroughUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // getIconDrawable reads whatever drawable mIconImageView holds at the
                        // moment it is called, so it depends on what these loadImage calls have
                        // placed in the views.
                        NativeImageUtil.loadImage(mStaticNativeAd.getIconImageUrl(), mIconImageView);
                        NativeImageUtil.loadImage(mStaticNativeAd.getMainImageUrl(), mMainImageView);
                        NativeImageUtil.loadImage(mStaticNativeAd.getPrivacyInformationIconImageUrl(), mPrivacyIconImageView);

                        ADXLogUtil.d(TAG, "icon url : " + mStaticNativeAd.getIconImageUrl());
                        ADXLogUtil.d(TAG, "main url : " + mStaticNativeAd.getMainImageUrl());
                        ADXLogUtil.d(TAG, "privacyIcon url : " + mStaticNativeAd.getPrivacyInformationIconImageUrl());

                        ADXLogUtil.logAdapterEvent("MoPub", "Native", "Success");
                        if (mCustomEventNativeListener != null) {
                            // The service itself, not the anonymous network listener, is passed as
                            // the loaded ad, so the host calls the getters below on it.
                            mCustomEventNativeListener.onNativeAdLoaded(MoPubNativeAdService.this);
                        }
                    } else {
                        ADXLogUtil.logAdapterEvent("MoPub", "Native", "Failure");
                        ADXLogUtil.d(TAG, "Loaded native ad is not an instance of StaticNativeAd.");

                        if (mCustomEventNativeListener != null) {
                            mCustomEventNativeListener.onNativeAdFailed();
                        }
                    }
                }
            });

            // A static renderer is registered before the request so that static ads can be
            // delivered. Its binder has layout id 0 and binds no view ids, since assets are read
            // through the getters instead of rendered by MoPub.
            final ViewBinder viewBinder = new ViewBinder.Builder(0).build();
            moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(viewBinder));

            // Requests title, text, icon, main image and call-to-action assets; these feed
            // getTitle, getText, getIconImageUrl, the main image view and getCallToAction.
            moPubNative.makeRequest(new RequestParameters.Builder().desiredAssets(EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT)).build());
        }

        @Override
        public View getMediaView() {
            return mMainImageView;
        }

        @Override
        public String getIconImageUrl() {
            if (mStaticNativeAd != null) {
                return mStaticNativeAd.getIconImageUrl();
            }
            return null;
        }

        @Override
        public String getTitle() {
            if (mStaticNativeAd != null) {
                return mStaticNativeAd.getTitle();
            }
            return null;

        }

        @Override
        public String getText() {
            if (mStaticNativeAd != null) {
                return mStaticNativeAd.getText();
            }
            return null;
        }

        @Override
        public String getAdvertiserName() {
            if (mStaticNativeAd != null) {
                // The advertiser name is taken from MoPub's sponsored text.
                return mStaticNativeAd.getSponsored();
            }
            return null;
        }

        @Override
        public String getCallToAction() {
            if (mStaticNativeAd != null) {
                return mStaticNativeAd.getCallToAction();
            }
            return null;
        }

        @Override
        public Drawable getIconDrawable() {
            if (mIconImageView != null) {
                return mIconImageView.getDrawable();
            }
            return null;
        }

        @Override
        public void prepare(View view) {
            // prepare and clear hand view tracking to the wrapped StaticNativeAd. Because
            // registerViewForInteraction and unregisterViewForInteraction do nothing, these two
            // methods are the only path for click and impression tracking.
            if (mStaticNativeAd != null) {
                mStaticNativeAd.prepare(view);
            }
        }

        @Override
        public void clear(View view) {
            if (mStaticNativeAd != null) {
                mStaticNativeAd.clear(view);
            }
        }

        @Override
        public void destroy() {
            // Only the StaticNativeAd is released; the ImageViews are kept, so getMediaView and
            // getAdChoiceView still return views after destroy while the text getters return null.
            if (mStaticNativeAd != null) {
                mStaticNativeAd.destroy();
                mStaticNativeAd = null;
            }
        }

        @Override
        public View getAdChoiceView() {
            return mPrivacyIconImageView;
        }
        
        @Override
        public void registerViewForInteraction(View adView) {
            //do nothing
        }

        @Override
        public void unregisterViewForInteraction(View adView) {
            //do nothing
        }
    }
}
