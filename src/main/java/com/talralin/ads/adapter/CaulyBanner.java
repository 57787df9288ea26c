/*
 * Adapts the Cauly custom-ad SDK to the banner custom-event interface. loadAd checks the context
 * and the "app_code" server extra, reads an optional "test_mode" flag, then calls requestAd, which
 * asks the SDK for ad data and registers a listener. When the SDK reports a loaded ad, the first
 * entry of its ad list becomes an AdItem and is drawn into either a WebView layout ("html"
 * content) or an image layout, kept in mAdView for getAdView. Every outcome reaches the host
 * through mCustomEventListener, and an ad the SDK marks as not chargeable counts as a failure
 * unless test mode is true.
 */
package com.talralin.ads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talralin.ads.common.AdConstants;
import com.talralin.ads.common.BCustomEventListener;
import com.talralin.ads.common.BannerCustomEvent;
import com.talralin.library.standard.R;
import com.talralin.util.ADXLogUtil;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyBrowserUtil;
import com.fsn.cauly.CaulyCustomAd;
import com.fsn.cauly.CaulyCustomAdListener;
import com.fsn.cauly.CaulyNativeAdInfoBuilder;
import com.fsn.cauly.ImageCacheManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cauly Custom Event Banner
 */
public class CaulyBanner extends BannerCustomEvent {
    /**
     * Class log tag
     */
    public static final String TAG = "CaulyBanner";
    /**
     * Banner event listener
     */
    public BCustomEventListener mCustomEventListener;
    /**
     * BannerAdSize
     */
    public AdConstants.BANNER_AD_SIZE mBannerAdSize;
    /**
     * Cauly Banner View
     */
    public View mAdView;
    /**
     * Cauly App Code
     */
    public String mAdUnitId;
    /**
     * Cauly CustomAD
     */
    public CaulyCustomAd mCaulyCustomAd;
    /**
     * Context used to load the ad
     */
    public Context mContext;
    /**
     * Test Mode
     */
    public Boolean mTestMode;

    /**
     * Flat holder for one ad's string fields as read from the SDK map; the private constructor
     * leaves convertToAdItem as the only place items are made. description is never filled there,
     * so it stays null.
     */
    public class AdItem {
        public String id;
        public String title;
        public String description;
        public String subtitle;
        public String linkUrl;
        public String image_l;
        public String image_r;
        public String image;
        public String icon;
        public String image_content_type;

        private AdItem() {}
    }

    /**
     * Converts a Cauly ad map into an AdItem.
     *
     * @param ad ad data returned by Cauly
     * @return the converted item, or null if the data could not be read
     */
    private AdItem convertToAdItem(HashMap<String, Object> ad) {
        // A key that is missing just leaves its field null, but a value that is present and not a
        // String makes its cast throw ClassCastException; the catch turns that into a null result,
        // which onLoadedAd reports as an error.
        try {
            // result
            AdItem item = new AdItem();

            // basic info
            item.id = (String) ad.get("id");
            item.title = (String) ad.get("title");
            item.subtitle = (String) ad.get("subtitle");
            item.icon = (String) ad.get("icon");
            item.image = (String) ad.get("image");
            item.linkUrl = (String) ad.get("linkUrl");

            // only left/right banner
            item.image_l = (String) ad.get("image_l");
            item.image_r = (String) ad.get("image_r");
            item.image_content_type = (String) ad.get("image_content_type");

            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates the CaulyCustomAd once and then reuses it, but replaces its ad info and listener on
     * every call, so each request reports to the listener stored by the latest loadAd.
     */
    private void requestAd() {
        ADXLogUtil.logAdapterEvent(
                "Cauly",
                "Banner",
                "Load"
        );

        if (mCaulyCustomAd == null) {
            mCaulyCustomAd = new CaulyCustomAd(mContext);
        }

        CaulyAdInfo adInfo = new CaulyNativeAdInfoBuilder(mAdUnitId).build();
        mCaulyCustomAd.setAdInfo(adInfo);
        mCaulyCustomAd.setCustomAdListener(new CaulyCustomAdListener() {
            @Override
            public void onShowedAd() {

            }

            @Override
            public void onClikedAd() {
                ADXLogUtil.logAdapterEvent(
                        "Cauly",
                        "Banner",
                        "Click"
                );

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdClicked();
                }
            }

            @Override
            public void onFailedAd(int i, String s) {
                // Codes 200 and -200 are logged as "(NO FILL)" without the SDK message; any other
                // code logs the message in parentheses, e.g. code 400 with message "x" logs
                // "Failure, 400(x)".
                ADXLogUtil.logAdapterEvent(
                        "Cauly",
                        "Banner",
                        "Failure, " + i + (i != 200 && i != -200 ? "("+s+")" : " (NO FILL)")
                );

                if (mCustomEventListener != null) {
                    mCustomEventListener.onAdError();
                }
            }

            @Override
            public void onLoadedAd(boolean isChargable) {
                // mTestMode stays null unless "test_mode" was supplied; Boolean.TRUE.equals treats
                // null as false without unboxing it.
                if (isChargable || Boolean.TRUE.equals(mTestMode)) {
                    // Only the first ad in the list is used; any further entries are ignored.
                    List<HashMap<String, Object>> adlist = mCaulyCustomAd.getAdsList();
                    if (adlist != null && adlist.size() > 0) {
                        AdItem adItem = convertToAdItem(adlist.get(0));
                        if (adItem == null) {
                            // The ad's data could not be read: reported as a failure.
                            if (mCustomEventListener != null) {
                                mCustomEventListener.onAdError();
                            }
                            return;
                        }

                        // For HTML content the image field holds the URL that the WebView loads,
                        // and linkUrl is where a tap sends the user.
                        if ("html".equals(adItem.image_content_type)) {
                            // HTML banner
                            mAdView = View.inflate(mContext, R.layout.cauly_banner_webview, null);
                            WebView webView = mAdView.findViewById(R.id.webbanner);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.setVerticalScrollBarEnabled(false);
                            webView.setHorizontalScrollBarEnabled(false);
                            webView.getSettings().setUseWideViewPort(true);
                            webView.loadUrl(adItem.image);
                            // Returning true consumes every touch event, so the WebView page
                            // itself gets no taps or scrolls. A click is counted only on
                            // ACTION_UP, giving one click per tap rather than one per down or move
                            // event.
                            webView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        ADXLogUtil.logAdapterEvent(
                                                "Cauly",
                                                "Banner",
                                                "Click"
                                        );

                                        CaulyBrowserUtil.openBrowser(mContext, adItem.linkUrl);

                                        if (mCustomEventListener != null) {
                                            mCustomEventListener.onAdClicked();
                                        }
                                    }
                                    return true;
                                }
                            });
                        } else {
                            // Non-HTML ads show a single image fetched through the SDK's
                            // ImageCacheManager, and a click anywhere on the inflated view opens
                            // linkUrl.
                            mAdView = View.inflate(mContext, R.layout.cauly_banner_view, null);

                            ImageView image = mAdView.findViewById(R.id.image);
                            ImageCacheManager.getInstance(mContext).setImageBitmap("" + adItem.image, image);

                            mAdView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ADXLogUtil.logAdapterEvent(
                                            "Cauly",
                                            "Banner",
                                            "Click"
                                    );

                                    CaulyBrowserUtil.openBrowser(mContext, adItem.linkUrl);

                                    if(mCustomEventListener != null) {
                                        mCustomEventListener.onAdClicked();
                                    }
                                }
                            });
                        }

                        // Both layouts need a view with id imagePrivacy, because findViewById
                        // returning null here would make setOnClickListener throw. Its opt-out URL
                        // is built from the app code and the ad's id.
                        mAdView.findViewById(R.id.imagePrivacy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CaulyBrowserUtil.openBrowser(mContext, mCaulyCustomAd.getOptoutUrl(mAdUnitId, adItem.id));
                            }
                        });

                        ADXLogUtil.logAdapterEvent(
                                "Cauly",
                                "Banner",
                                "Success"
                        );

                        // mAdView is already set at this point, so a host that calls getAdView
                        // from onAdLoaded gets the new view.
                        if (mCustomEventListener != null) {
                            mCustomEventListener.onAdLoaded();
                        }
                        // The impression is reported to the SDK right after loading, with the ad's
                        // id, not when the view actually appears on screen.
                        mCaulyCustomAd.sendImpressInform(adItem.id);
                    } else {
                        // Reached when a chargeable (or test) load returns a null or empty ad
                        // list.
                        ADXLogUtil.logAdapterEvent(
                                "Cauly",
                                "Banner",
                                "Failure, Ad List is Empty"
                        );

                        if (mCustomEventListener != null) {
                            mCustomEventListener.onAdError();
                        }
                    }
                } else {
                    ADXLogUtil.logAdapterEvent(
                            "Cauly",
                            "Banner",
                            "Failure, This Ad is not charged."
                    );

                    if (mCustomEventListener != null) {
                        mCustomEventListener.onAdError();
                    }
                }
            }
        });

        // banner ad type, single ad receive mode
        mCaulyCustomAd.requestAdData(4, 1);
    }

    // BannerCustomEvent

    @Override
    public void setBannerAdSize(AdConstants.BANNER_AD_SIZE size) {
        // Stored only; this adapter's request and layouts do not read it.
        mBannerAdSize = size;
    }

    @Override
    public void loadAd(Context context, Map<String, String> serverExtras, BCustomEventListener broadcastReceiver) {
        ADXLogUtil.d(TAG, ":::" + "loadAd" + ":::" + serverExtras);
        // The listener is stored before any check so that every early return below can still
        // report onAdError.
        mCustomEventListener = broadcastReceiver;

        if (context == null) {
            Log.d(TAG, "Activity cannot be null.");
            if (mCustomEventListener != null){
                mCustomEventListener.onAdError();
            }
            return ;
        }

        mContext = context;

        // A missing "app_code" gives null, which the isEmpty check below rejects.
        mAdUnitId = serverExtras.get("app_code");

        // Boolean.valueOf yields true only for "true" in any letter case; without the key,
        // mTestMode keeps whatever value an earlier call left.
        if (serverExtras.containsKey("test_mode")) {
            mTestMode = Boolean.valueOf(serverExtras.get("test_mode"));
        }

        if (TextUtils.isEmpty(mAdUnitId)) {
            Log.d(TAG, "The AdUnitId cannot be null.");
            if (mCustomEventListener != null){
                mCustomEventListener.onAdError();
            }
            return ;
        }

        if (TextUtils.isEmpty(mAdUnitId)) {
            Log.d(TAG, "The adunit id cannot be null.");
            if (mCustomEventListener != null){
                mCustomEventListener.onAdError();
            }

            return;
        } else if (mContext == null) {
            Log.d(TAG, "Context cannot be null.");
            if (mCustomEventListener != null){
                mCustomEventListener.onAdError();
            }

            return;
        }

        // Reached only with a non-null context and a non-empty app code; the result arrives later
        // through the SDK listener.
        requestAd();
    }

    @Override
    public View getAdView() {
        // Null until the first successful onLoadedAd, then replaced by each later successful load.
        return mAdView;
    }

    @Override
    public void destroy() {
        ADXLogUtil.d(TAG, ":::" + "destroy" + ":::");

        // Nulling the listener first makes any SDK callback that still arrives after destroy
        // report nothing to the host.
        mCustomEventListener = null;

        // The SDK object is cancelled and dropped, so a later loadAd builds a new CaulyCustomAd;
        // mAdView is left as it was.
        if (mCaulyCustomAd != null) {
            mCaulyCustomAd.removeAllViews();
            mCaulyCustomAd.cancel();
            mCaulyCustomAd = null;
        }
    }
}
