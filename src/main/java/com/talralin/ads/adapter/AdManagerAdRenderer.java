/*
 * Renders a Google native ad carried by an AdManagerNativeAdService into a publisher layout
 * described by an AdxViewBinder. createAdView wraps the inflated layout in a frame with a fixed
 * id. renderAdView gets a cached holder of the layout's views, fills them and registers them on a
 * fresh NativeAdView, then insertGoogleNativeAdView moves the layout content into that view inside
 * the frame. On a later render the previous NativeAdView is removed and destroyed, and when the ad
 * asks for it the content's margins are moved onto the ad view and restored before each new move.
 */
package com.talralin.ads.adapter;

import android.content.Context;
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
import com.talralin.ads.nativeads.util.NativeImageUtil;
import com.talralin.util.ADXLogUtil;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Map;
import java.util.WeakHashMap;

public class AdManagerAdRenderer implements AdxAdRenderer<AdManagerNativeAd.AdManagerNativeAdService> {

    public static final String TAG = "AdManagerAdRenderer";

    /**
     * insertGoogleNativeAdView acts only on a FrameLayout that carries this id, which createAdView
     * sets.
     */
    public static final int ID_WRAPPING_FRAME = 1001;
    /**
     * Given to each NativeAdView placed inside the wrapping frame.
     */
    public static final int ID_GOOGLE_NATIVE_VIEW = 1002;
    /**
     * Keys into AdxViewBinder.extras for optional views; fromViewBinder looks up each id only when
     * its key is present.
     */
    public static final String VIEW_BINDER_KEY_STAR_RATING = "key_star_rating";
    public static final String VIEW_BINDER_KEY_ADVERTISER = "key_advertiser";
    public static final String VIEW_BINDER_KEY_STORE = "key_store";
    public static final String VIEW_BINDER_KEY_PRICE = "key_price";
    public static final String VIEW_BINDER_KEY_AD_CHOICES_ICON_CONTAINER = "ad_choices_container";

    public final AdxViewBinder mViewBinder;
    /**
     * Holders cached per wrapping frame, with weak keys so an entry goes once its view is no
     * longer referenced elsewhere.
     */
    public final WeakHashMap<View, GoogleStaticNativeViewHolder> mViewHolderMap;

    public AdManagerAdRenderer(AdxViewBinder viewBinder) {
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<>();
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params and the content goes into
        // the wrapping frame instead.
        final View adView = LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
        final FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(ID_WRAPPING_FRAME);
        // FrameLayout.addView converts params of any other type to FrameLayout.LayoutParams, which
        // the margin casts in insertGoogleNativeAdView rely on.
        frameLayout.addView(adView);
        ADXLogUtil.d(TAG, "Ad view created.");

        return frameLayout;
    }

    @Override
    public boolean supports(BaseNativeAd baseNativeAd) {
        return baseNativeAd instanceof AdManagerNativeAd.AdManagerNativeAdService;
    }

    @Override
    public void renderAdView(View view, final AdManagerNativeAd.AdManagerNativeAdService googleStaticNativeAd) {
        // The holder is built once per view; lookups search descendants, so cached views stay
        // valid after the content moves into the NativeAdView.
        GoogleStaticNativeViewHolder googleStaticNativeViewHolder = mViewHolderMap.get(view);
        if (googleStaticNativeViewHolder == null) {
            googleStaticNativeViewHolder = GoogleStaticNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, googleStaticNativeViewHolder);
        }

        // A new NativeAdView on each render; the one from an earlier render is destroyed in
        // insertGoogleNativeAdView.
        NativeAdView nativeAdView = new NativeAdView(view.getContext());
        updateNativeAdview(googleStaticNativeAd, googleStaticNativeViewHolder, nativeAdView);
        insertGoogleNativeAdView(nativeAdView, view, googleStaticNativeAd.shouldSwapMargins());
    }

    /**
     * Each text view the layout has is registered as its asset, then shown with the ad's value, or
     * made INVISIBLE, which keeps its space in the layout, when the value is null. Views the
     * layout lacks are skipped.
     */
    private void updateNativeAdview(AdManagerNativeAd.AdManagerNativeAdService googleStaticNativeAd,
                                    GoogleStaticNativeViewHolder staticNativeViewHolder,
                                    NativeAdView nativeAdView) {
        final TextView titleView = staticNativeViewHolder.mTitleView;
        if (titleView != null) {
            nativeAdView.setHeadlineView(titleView);
            if (googleStaticNativeAd.getTitle() != null) {
                titleView.setText(googleStaticNativeAd.getTitle());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }

        final TextView textView = staticNativeViewHolder.mTextView;
        if (textView != null) {
            nativeAdView.setBodyView(textView);
            if (googleStaticNativeAd.getText() != null) {
                textView.setText(googleStaticNativeAd.getText());
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
        }

        final TextView callToActionView = staticNativeViewHolder.mCallToActionView;
        if (callToActionView != null) {
            callToActionView.setText(googleStaticNativeAd.getCallToAction());
            nativeAdView.setCallToActionView(callToActionView);
            if (googleStaticNativeAd.getCallToAction() != null) {
                callToActionView.setText(googleStaticNativeAd.getCallToAction());
                callToActionView.setVisibility(View.VISIBLE);
            } else {
                callToActionView.setVisibility(View.INVISIBLE);
            }
        }

        // The container's earlier children are cleared so a later render shows only the new
        // MediaView, which scales images with CENTER_CROP.
        if (staticNativeViewHolder.mMediaViewContainer != null) {
            MediaView mediaView = new MediaView(nativeAdView.getContext());
            mediaView.setMediaContent(googleStaticNativeAd.getMediaContent());
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            staticNativeViewHolder.mMediaViewContainer.removeAllViews();
            staticNativeViewHolder.mMediaViewContainer.addView(mediaView);
            nativeAdView.setMediaView(mediaView);
        }

        // A ready drawable is used before the URL; with neither, the image view keeps its earlier
        // content but is still registered as the icon view.
        if (staticNativeViewHolder.mIconImageId != null) {
            final ImageView iconImageView = staticNativeViewHolder.mIconImageId;
            if (googleStaticNativeAd.getIconDrawable() != null) {
                iconImageView.setImageDrawable(googleStaticNativeAd.getIconDrawable());
            } else if (googleStaticNativeAd.getIconImageUrl() != null) {
                NativeImageUtil.loadImage(googleStaticNativeAd.getIconImageUrl(), iconImageView);
            }

            nativeAdView.setIconView(iconImageView);
        }

        final TextView textViewAdvertiser = staticNativeViewHolder.mAdvertiserTextView;
        if (textViewAdvertiser != null) {
            nativeAdView.setAdvertiserView(textViewAdvertiser);
            if (googleStaticNativeAd.getAdvertiser() != null) {
                textViewAdvertiser.setText(googleStaticNativeAd.getAdvertiser());
                textViewAdvertiser.setVisibility(View.VISIBLE);
            } else {
                textViewAdvertiser.setVisibility(View.INVISIBLE);
            }
        }

        // The AdChoices view replaces any earlier child of the container and is registered on the
        // ad view.
        if (staticNativeViewHolder.mAdChoicesIconContainer != null) {
            AdChoicesView adChoicesView = new AdChoicesView(nativeAdView.getContext());
            staticNativeViewHolder.mAdChoicesIconContainer.removeAllViews();
            staticNativeViewHolder.mAdChoicesIconContainer.addView(adChoicesView);
            nativeAdView.setAdChoicesView(adChoicesView);
        }

        // The ad is attached last, once every asset view has been registered on the ad view.
        nativeAdView.setNativeAd(googleStaticNativeAd.getNativeAd());
    }

    /**
     * Works only on a frame built by createAdView; for any other view the NativeAdView stays
     * detached and only a debug line is logged.
     */
    public static void insertGoogleNativeAdView(NativeAdView googleNativeAdView, View adWrapperView, boolean shouldSwapMargins) {
        if (adWrapperView instanceof FrameLayout && adWrapperView.getId() == ID_WRAPPING_FRAME) {
            FrameLayout frameLayout = (FrameLayout) adWrapperView;
            googleNativeAdView.setId(ID_GOOGLE_NATIVE_VIEW);

            View adContent = frameLayout.getChildAt(0);
            if (adContent instanceof NativeAdView) {
                // Rendered before: the content leaves the previous NativeAdView, which is destroyed
                // with its ad, and takes back the margins that view took from it.
                NativeAdView oldAdView = (NativeAdView) adContent;
                adContent = oldAdView.getChildAt(0);
                // Without this the content would still carry the zeroed margins from the last
                // move, and the swap below would put zero margins on the new view.
                if (shouldSwapMargins) {
                    FrameLayout.LayoutParams oldParams = (FrameLayout.LayoutParams) oldAdView.getLayoutParams();
                    ((FrameLayout.LayoutParams) adContent.getLayoutParams()).setMargins(oldParams.leftMargin,
                            oldParams.topMargin, oldParams.rightMargin, oldParams.bottomMargin);
                }
                oldAdView.removeView(adContent);
                frameLayout.removeView(oldAdView);
                oldAdView.destroy();
            }
            // Worked example: content with 16px margins on all sides. On a first render the new
            // view gets MATCH_PARENT with 16px margins and the content gets 0, so the inset stays
            // 16px; on the next render the old view's 16px is copied back to the content first, so
            // the same swap gives 16px again.
            if (shouldSwapMargins) {
                // Move the content's margins onto the Google native ad view
                FrameLayout.LayoutParams newLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                FrameLayout.LayoutParams adContentLayoutParams = (FrameLayout.LayoutParams) adContent.getLayoutParams();
                newLayoutParams.setMargins(adContentLayoutParams.leftMargin,
                        adContentLayoutParams.topMargin,
                        adContentLayoutParams.rightMargin,
                        adContentLayoutParams.bottomMargin);
                googleNativeAdView.setLayoutParams(newLayoutParams);
                adContentLayoutParams.setMargins(0, 0, 0, 0);
            } else {
                googleNativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // On a first render this detaches the content from the frame; after an earlier render
            // it was already taken out of the old view, so the call has no effect. The new view is
            // then the frame's only child, so the next render finds it at index 0.
            frameLayout.removeView(adContent);
            googleNativeAdView.addView(adContent);
            frameLayout.addView(googleNativeAdView);
        } else {
            ADXLogUtil.d(TAG, "Couldn't add Google native ad view. Wrapping view not found.");
        }
    }

    /**
     * Holds views found by id in the rendered view; an id not in the layout gives a null field,
     * and a view of another type throws on the cast.
     */
    public static class GoogleStaticNativeViewHolder {

        /**
         * Shared instance whose fields are all null.
         */
        public static final GoogleStaticNativeViewHolder EMPTY_VIEW_HOLDER = new GoogleStaticNativeViewHolder();

        public View mMainView;
        public TextView mTitleView;
        public TextView mStarRatingTextView;
        public TextView mTextView;
        public TextView mAdvertiserTextView;
        public TextView mStoreTextView;
        public TextView mPriceTextView;
        public Button mCallToActionView;
        public ImageView mIconImageId;
        public FrameLayout mMediaViewContainer;
        public FrameLayout mAdChoicesIconContainer;

        public static GoogleStaticNativeViewHolder fromViewBinder(final View view, final AdxViewBinder adxViewBinder) {

            final GoogleStaticNativeViewHolder googleStaticNativeViewHolder = new GoogleStaticNativeViewHolder();
            googleStaticNativeViewHolder.mMainView = view;
            googleStaticNativeViewHolder.mTitleView = (TextView) view.findViewById(adxViewBinder.titleId);
            googleStaticNativeViewHolder.mTextView = (TextView) view.findViewById(adxViewBinder.textId);
            googleStaticNativeViewHolder.mCallToActionView = (Button) view.findViewById(adxViewBinder.callToActionId);
            googleStaticNativeViewHolder.mAdChoicesIconContainer = (FrameLayout) view.findViewById(adxViewBinder.adChoiceContainerId);
            googleStaticNativeViewHolder.mIconImageId = (ImageView) view.findViewById(adxViewBinder.iconImageId);
            googleStaticNativeViewHolder.mMediaViewContainer = (FrameLayout) view.findViewById(adxViewBinder.mediaViewContainerId);
            // extras must be non-null here; each optional key that is absent leaves its field
            // null.
            final Map<String, Integer> viewBinderExtras = adxViewBinder.extras;

            final Integer starRatingId = viewBinderExtras.get(VIEW_BINDER_KEY_STAR_RATING);
            if (starRatingId != null) {
                googleStaticNativeViewHolder.mStarRatingTextView = (TextView) view.findViewById(starRatingId);
            }

            final Integer advertiserId = viewBinderExtras.get(VIEW_BINDER_KEY_ADVERTISER);
            if (advertiserId != null) {
                googleStaticNativeViewHolder.mAdvertiserTextView = (TextView) view.findViewById(advertiserId);
            }

            final Integer storeId = viewBinderExtras.get(VIEW_BINDER_KEY_STORE);
            if (storeId != null) {
                googleStaticNativeViewHolder.mStoreTextView = (TextView) view.findViewById(storeId);
            }

            final Integer priceId = viewBinderExtras.get(VIEW_BINDER_KEY_PRICE);
            if (priceId != null) {
                googleStaticNativeViewHolder.mPriceTextView = (TextView) view.findViewById(priceId);
            }

            return googleStaticNativeViewHolder;
        }

    }
}
