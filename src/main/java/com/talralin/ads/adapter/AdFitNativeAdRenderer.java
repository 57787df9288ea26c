/*
 * Renders a loaded AdFit native ad into a publisher layout described by an AdxViewBinder.
 * createAdView inflates that layout inside a frame carrying a fixed id. renderAdView looks up or
 * builds a holder of the layout's views, binds the ad's binder to a fresh AdFitNativeAdView, and
 * moves the layout content into that view inside the frame. Holders are cached per view so later
 * renders of a reused view skip the lookups, and a later render replaces the AdFit view added the
 * time before.
 */
package com.talralin.ads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralin.ads.nativeads.AdxViewBinder;
import com.talralin.ads.nativeads.BaseNativeAd;
import com.talralin.ads.nativeads.renderer.AdxAdRenderer;
import com.talralin.util.ADXLogUtil;
import com.kakao.adfit.ads.na.AdFitMediaView;
import com.kakao.adfit.ads.na.AdFitNativeAdBinder;
import com.kakao.adfit.ads.na.AdFitNativeAdLayout;
import com.kakao.adfit.ads.na.AdFitNativeAdView;
import com.mopub.nativeads.NativeRendererHelper;

import java.util.WeakHashMap;

public class AdFitNativeAdRenderer implements AdxAdRenderer<AdFitNativeAd.AdFitNativeAdService> {

    public static final String TAG = "AdFitNativeAdRenderer";

    public final AdxViewBinder mViewBinder;
    /**
     * Keyed by the wrapping frame returned from createAdView; the weak keys let an entry go once
     * its view is no longer referenced elsewhere.
     */
    public final WeakHashMap<View, AdFitNativeViewHolder> mViewHolderMap;

    /**
     * Marks frames made by createAdView; renderAdView only moves content inside a view that has
     * this id.
     */
    public static final int ID_WRAPPING_FRAME = 1001;

    public AdFitNativeAdRenderer(AdxViewBinder viewBinder) {
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<>();
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params and the content is attached
        // to the wrapping frame instead.
        final View adView = LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
        final FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(ID_WRAPPING_FRAME);
        frameLayout.addView(adView);

        return frameLayout;
    }

    @Override
    public boolean supports(final BaseNativeAd baseNativeAd) {
        return baseNativeAd instanceof AdFitNativeAd.AdFitNativeAdService;
    }

    @Override
    public void renderAdView(final View view, final AdFitNativeAd.AdFitNativeAdService adFitNativeAd) {
        // The holder is built once per view; findViewById searches descendants, so the cached
        // views stay valid after the content moves into the AdFit view.
        AdFitNativeViewHolder adFitStaticNativeViewHolder = mViewHolderMap.get(view);
        if (adFitStaticNativeViewHolder == null) {
            adFitStaticNativeViewHolder = AdFitNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, adFitStaticNativeViewHolder);
        }

        try {
            AdFitNativeAdBinder adFitNativeAdBinder = adFitNativeAd.getAdFitNativeAdBinder();
            // Clicks reported by AdFit are forwarded to the ad as its click event.
            adFitNativeAdBinder.setOnAdClickListener(new AdFitNativeAdBinder.OnAdClickListener() {
                @Override
                public void onAdClicked(final View clickedView) {
                    ADXLogUtil.logAdapterEvent("AdFit", "Native", "Click");
                    if (adFitNativeAd != null) {
                        adFitNativeAd.notifyAdClicked();
                    }
                }
            });

            // A new AdFitNativeAdView is made on each render, and the layout's views are bound to
            // it before it joins the hierarchy.
            AdFitNativeAdView adView = new AdFitNativeAdView(view.getContext());
            updateAdView(adFitNativeAd, adFitStaticNativeViewHolder, adView, adFitNativeAdBinder);

            // Move the inflated content from the wrapping frame into the AdFit ad view
            if (view instanceof FrameLayout && view.getId() == ID_WRAPPING_FRAME) {
                FrameLayout frameLayout = (FrameLayout) view;
                View adContent = frameLayout.getChildAt(0);
                if (adContent instanceof AdFitNativeAdView) {
                    // Rendered before: the content leaves the previous AdFit view, which is dropped.
                    AdFitNativeAdView oldAdView = (AdFitNativeAdView) adContent;
                    adContent = oldAdView.getChildAt(0);
                    // The content has to leave its old parent first, since a view that already has
                    // a parent cannot be added to another.
                    oldAdView.removeView(adContent);
                    frameLayout.removeView(oldAdView);
                }

                adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // On a first render this detaches the content from the frame; after an earlier
                // render it is already detached and the call has no effect.
                frameLayout.removeView(adContent);
                adView.addView(adContent);
                frameLayout.addView(adView);
            }

            // Reached only when every step above succeeded; any exception, such as a null binder
            // on an ad that has not loaded, skips the impression and is only logged.
            adFitNativeAd.notifyAdImpressed();
            ADXLogUtil.logAdapterEvent("AdFit", "Native", "Impression");
        } catch (Exception e) {
            Log.e(TAG, "error : " + e);
        }
    }

    /**
     * Builds the AdFit layout from the holder's views and binds the ad to it. A fresh
     * AdFitMediaView replaces whatever the media container held; with no container, a null media
     * view is passed to the builder.
     */
    private void updateAdView(AdFitNativeAd.AdFitNativeAdService adFitStaticNativeAd, AdFitNativeViewHolder viewHolder,
                              AdFitNativeAdView adView, AdFitNativeAdBinder adFitNativeAdBinder) {

        AdFitMediaView mediaView = null;
        if (viewHolder.mMediaViewContainer != null) {
            mediaView = new AdFitMediaView(adView.getContext());
            viewHolder.mMediaViewContainer.removeAllViews();
            viewHolder.mMediaViewContainer.addView(mediaView);
        }

        // This button never joins the hierarchy; it only collects the call-to-action text AdFit
        // binds, so that text can be copied to the layout's own button, and when it stays empty
        // the layout's button is left unchanged.
        Button callToActionView = new Button(adView.getContext());
        AdFitNativeAdLayout adLayout = new AdFitNativeAdLayout.Builder(adView)
                .setTitleView(viewHolder.mTitleView)
                .setMediaView(mediaView)
                .setProfileIconView(viewHolder.mIconImageView)
                .setCallToActionButton(callToActionView)
                .build();

        adFitNativeAdBinder.bind(adLayout);

        // Copy the call-to-action text filled in by AdFit to the layout's own button
        if (!TextUtils.isEmpty(callToActionView.getText())) {
            NativeRendererHelper.addTextView(viewHolder.mCallToActionView, callToActionView.getText().toString());
        }
    }

    /**
     * Plain holder of the layout views found through the binder's ids; an id not in the layout
     * leaves its field null, and a view of another type throws on the cast.
     */
    public static class AdFitNativeViewHolder {

        /**
         * Shared instance whose fields are all null.
         */
        public static final AdFitNativeViewHolder EMPTY_VIEW_HOLDER = new AdFitNativeViewHolder();

        public View mMainView;
        public TextView mTitleView;
        public Button mCallToActionView;
        public FrameLayout mAdChoicesIconContainer;
        public ImageView mIconImageView;
        public FrameLayout mMediaViewContainer;

        public static AdFitNativeViewHolder fromViewBinder(final View view, final AdxViewBinder adxViewBinder) {

            final AdFitNativeViewHolder adFitStaticNativeViewHolder = new AdFitNativeViewHolder();
            adFitStaticNativeViewHolder.mMainView = view;
            adFitStaticNativeViewHolder.mTitleView = (TextView) view.findViewById(adxViewBinder.titleId);
            adFitStaticNativeViewHolder.mCallToActionView = (Button) view.findViewById(adxViewBinder.callToActionId);
            adFitStaticNativeViewHolder.mAdChoicesIconContainer = (FrameLayout) view.findViewById(adxViewBinder.adChoiceContainerId);
            adFitStaticNativeViewHolder.mIconImageView = (ImageView) view.findViewById(adxViewBinder.iconImageId);
            adFitStaticNativeViewHolder.mMediaViewContainer = (FrameLayout) view.findViewById(adxViewBinder.mediaViewContainerId);

            return adFitStaticNativeViewHolder;
        }

    }
}
