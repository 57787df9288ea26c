/*
 * Loads one native ad for an ad unit through an MNativeAd mediation object, which answers either
 * with a finished view (onAdLoaded) or with a list of mediation entries (onMediationLoaded). The
 * entries are tried in list order. An entry that carries a bid response goes back to the mediation
 * object, and any other entry is loaded as a named custom event through a
 * NativeCustomEventAdapter. Each failure moves mAdIdx forward until the list runs out, and then
 * the listener gets onNativeFail. The context is held weakly, and losing it triggers destroy.
 * destroy stops loading, frees the built NativeAd and swaps in a listener that destroys late ads.
 * Metrics for attempt, fill and nofill go through ReportUtil only while the loader is not
 * destroyed.
 */
package com.talralin.ads.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talralin.ads.common.MediationData;
import com.talralin.ads.common.MediationSettings;
import com.talralin.ads.mediation.MNativeAd;
import com.talralin.ads.mediation.nativeads.NativeAdView;
import com.talralin.ads.mediation.util.ReportUtil;
import com.talralin.ads.nativeads.adapter.AdxNativeCustomEvent;
import com.talralin.ads.nativeads.adapter.NativeCustomEvent;
import com.talralin.ads.nativeads.adapter.NativeCustomEventAdapter;
import com.talralin.ads.nativeads.renderer.AdRendererRegistry;
import com.talralin.ads.nativeads.renderer.AdxAdRenderer;
import com.talralin.util.ADXLogUtil;

import h.a.a.a.a;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AdxNativeAd {
    public final String TAG = AdxNativeAd.class.getSimpleName();
    public final String mAdUnitId;

    /**
     * Held weakly so this loader does not keep the context alive. getContextOrDestroy treats a
     * cleared reference as the signal to destroy.
     */
    public final WeakReference<Context> mContext;

    /**
     * Receives the outcome of a load. destroy replaces it with EMPTY_NETWORK_LISTENER, so results
     * that arrive later are discarded.
     */
    public NativeNetworkListener mNativeNetworkListener;

    /**
     * Waterfall entries from the latest onMediationLoaded, tried in list order starting at index
     * 0.
     */
    public ArrayList<MediationData> mMediationData;

    /**
     * mAdIdx is the entry currently loading and mAdTotalSize is the list size. failedAdNetwork
     * advances only while mAdIdx + 1 < mAdTotalSize.
     */
    public int mAdIdx = 0;
    public int mAdTotalSize = 0;

    public AdRendererRegistry mAdRendererRegistry;
    /**
     * Adapter for the entry still loading, or null when no network load is in flight. This lets a
     * new load or destroy stop it.
     */
    public NativeCustomEventAdapter mNativeAdapter;

    /**
     * Created on the first loadAd, reused by later calls, and released by destroy.
     */
    public MNativeAd mMediationNativeAd;

    /**
     * Kept sorted by key. loadAdNetwork puts "AdUnitId" here before each network load, which
     * overwrites any caller value under that key.
     */
    public Map<String, Object> mLocalExtras = new TreeMap<>();

    public boolean mIsDestroyed;

    /**
     * Copies the caller's map, so later changes to it do not reach network loads. A null map
     * resets the extras to empty.
     */
    public void setLocalExtras(final Map<String, Object> localExtras) {
        if (localExtras == null) {
            mLocalExtras = new TreeMap<>();
        } else {
            mLocalExtras = new TreeMap<>(localExtras);
        }
    }

    public interface NativeNetworkListener {

        void onNativeFail();

        void onNativeLoad(NativeAd nativeAd);
    }

    /**
     * destroy 이후 전달되는 광고를 바로 폐기하는 리스너
     */
    public static final NativeNetworkListener EMPTY_NETWORK_LISTENER = new NativeNetworkListener() {
        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            nativeAd.destroy();
        }

        @Override
        public void onNativeFail() {
        }
    };

    public AdxNativeAd(final Context context, final String adUnitId, final NativeNetworkListener listener) {
        this(context, adUnitId, new AdRendererRegistry(), listener);
    }

    public AdxNativeAd(final Context context, final String adUnitId, AdRendererRegistry adRendererRegistry, NativeNetworkListener listener) {
        mContext = new WeakReference<>(context);
        mAdUnitId = adUnitId;
        mNativeNetworkListener = listener;
        mAdRendererRegistry = adRendererRegistry;
    }

    /**
     * <pre>
     *     네이티브 광고를 요청한다.
     * </pre>
     */
    public void loadAd() {
        loadAd(null);
    }

    /**
     * Installs the mediation listener and starts the request. If the context is already gone, it
     * returns without loading, and getContextOrDestroy has destroyed this loader by then.
     */
    public void loadAd(final Integer duration) {

        if (getContextOrDestroy() == null) {
            return;
        }

        if(mMediationNativeAd == null) {
            mMediationNativeAd = new MNativeAd(getContextOrDestroy(), null);
        }

        mMediationNativeAd.setSlotId(mAdUnitId);
        mMediationNativeAd.setAdListener(new MNativeAd.AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mNativeNetworkListener.onNativeFail();
            }

            @Override
            public void onAdLoaded(NativeAdView nativeAdView) {
                // The answer can arrive after the context is gone. In that case the ad is reported
                // as failed instead of being built.
                final Context context = getContextOrDestroy();

                if (context == null) {
                    mNativeNetworkListener.onNativeFail();
                    return;
                }

                BaseNativeAd baseNativeAd;

                // Wraps the returned view as a BaseNativeAd, so the registry picks a renderer the
                // same way it does for network ads.
                AdxNativeCustomEvent adxNativeCustomEvent = new AdxNativeCustomEvent(context, nativeAdView);
                baseNativeAd = adxNativeCustomEvent.getBaseNativeAd();

                AdxAdRenderer adxAdRenderer = mAdRendererRegistry.getRendererForAd(baseNativeAd);
                Log.d(TAG, "onNativeAdLoaded - renderer : " + adxAdRenderer);

                // With no matching renderer the ad cannot be shown, so the load fails.
                if(adxAdRenderer == null) {
                    mNativeNetworkListener.onNativeFail();
                    return;
                }

                // Built without mediation data, unlike an ad from the waterfall.
                mNativeAd = new NativeAd(context, mAdUnitId, baseNativeAd, adxAdRenderer, null);
                mNativeNetworkListener.onNativeLoad(mNativeAd);
                ADXLogUtil.d(TAG, "onNativeLoad...");
            }

            @Override
            public void onMediationLoaded(final ArrayList<MediationData> mediationData, MediationSettings mediationSettings) {
                mMediationData = mediationData;

                // A null or empty list ends the load at once with a failure.
                if (mMediationData == null || mMediationData.size() <= 0) {
                    ADXLogUtil.d(TAG, "Mediation data is null!");
                    if (mNativeNetworkListener != null) {
                        mNativeNetworkListener.onNativeFail();
                    }
                    return;
                }

                // Restarting at index 0 makes a repeated load walk the new list from its first
                // entry.
                mAdIdx = 0;
                mAdTotalSize = mMediationData.size();
                loadAdNetwork(mAdIdx);
            }
        });
        mMediationNativeAd.loadAd();
    }

    /**
     * Gives an entry that holds a bid response to the mediation object. It does nothing once
     * destroy has released that object.
     */
    public void parsingBidResponse(MediationData mediationData) {
        if (a.s0()) {
            ADXLogUtil.d(TAG, a.M("parsingBidResponse : ").append(mediationData.getBidResponse()).toString());
        }
        if(mMediationNativeAd != null) {
            mMediationNativeAd.parsingBidResponse(mediationData);
        }
    }

    /**
     * A null renderer is ignored apart from a log line.
     */
    public void registerAdRenderer(final AdxAdRenderer adRenderer) {
        if (adRenderer == null) {
            ADXLogUtil.d(TAG, "Can't register a null adRenderer");
            return;
        }

        mAdRendererRegistry.registerAdRenderer(adRenderer);
    }


    /**
     * Tries entry adIdx. A non-empty bid response goes to parsingBidResponse, and the waterfall
     * does not advance from here. Otherwise a fresh adapter loads the named custom event. Any
     * exception, including an index beyond the list, sends nofill and moves on to the next entry.
     */
    private void loadAdNetwork(int adIdx) {
        MediationData currentMediationData = null;
        String customEventName = null;
        try {
            currentMediationData = mMediationData.get(adIdx);

            if (!TextUtils.isEmpty(currentMediationData.getBidResponse())) {
                parsingBidResponse(currentMediationData);
                return;
            } else {
                customEventName = currentMediationData.getCustomEventName();
            }

            MediationData finalCurrentMediationData = currentMediationData;
            NativeCustomEvent.CustomEventNativeListener customEventNativeListener = new NativeCustomEvent.CustomEventNativeListener() {
                @Override
                public void onNativeAdFailed() {
                    if (!mIsDestroyed) {
                        ReportUtil.sendMetric(finalCurrentMediationData, "native", "nofill");
                    }
                    // Cleared so a later destroy does not stop an adapter that has already
                    // answered.
                    mNativeAdapter = null;
                    failedAdNetwork();
                }

                @Override
                public void onNativeAdLoaded(final BaseNativeAd baseNativeAd) {

                    ADXLogUtil.d(TAG, "onNativeAdLoaded : " + baseNativeAd);

                    mNativeAdapter = null;

                    final Context context = getContextOrDestroy();

                    // By this point getContextOrDestroy has destroyed this loader, so the late ad
                    // is freed and failedAdNetwork returns without trying more entries.
                    if (context == null) {
                        if (!mIsDestroyed) {
                            ReportUtil.sendMetric(finalCurrentMediationData, "native", "nofill");
                        }
                        baseNativeAd.destroy();
                        failedAdNetwork();
                        return;
                    }

                    AdxAdRenderer adxAdRenderer = mAdRendererRegistry.getRendererForAd(baseNativeAd);
                    ADXLogUtil.d(TAG, "onNativeAdLoaded - renderer : " + adxAdRenderer);

                    // No renderer fits this network's ad, so it is freed and the next entry is
                    // tried.
                    if(adxAdRenderer == null) {
                        if (!mIsDestroyed) {
                            ReportUtil.sendMetric(finalCurrentMediationData, "native", "nofill");
                        }
                        baseNativeAd.destroy();
                        failedAdNetwork();
                        return;
                    }

                    mNativeAd = new NativeAd(context, mAdUnitId, baseNativeAd, adxAdRenderer, finalCurrentMediationData);
                    mNativeNetworkListener.onNativeLoad(mNativeAd);

                    if (!mIsDestroyed) {
                        ReportUtil.sendMetric(finalCurrentMediationData, "native", "fill");
                    }
                }
            };

            // Stops any earlier adapter before replacing it, so two networks never load for this
            // loader at once.
            if (mNativeAdapter != null) {
                mNativeAdapter.stopLoading();
            }
            mNativeAdapter = new NativeCustomEventAdapter(customEventNativeListener);
            mLocalExtras.put("AdUnitId", mAdUnitId);
            Map params = convertJsonToMap(currentMediationData);
            mNativeAdapter.loadNative(getContextOrDestroy(), currentMediationData.getCustomEventName(), mLocalExtras, params);

            // Sent after loadNative returns. A network that answers synchronously has therefore
            // already sent fill or nofill.
            if (!mIsDestroyed) {
                ReportUtil.sendMetric(currentMediationData, "native", "attempt");
            }
        } catch (Exception e) {
            ADXLogUtil.d(TAG, "Exception : " + customEventName
                                + ", AD index : " + adIdx);
            e.printStackTrace();

            if (!mIsDestroyed) {
                ReportUtil.sendMetric(currentMediationData, "native", "nofill");
            }
            failedAdNetwork();
        }
    }

    /**
     * Example with three entries: a failure at index 0 loads 1, a failure at 1 loads 2, and a
     * failure at 2 gives 2 + 1 < 3 false, so onNativeFail fires. After destroy it does nothing.
     */
    private void failedAdNetwork() {
        if (mIsDestroyed) return;

        if (mAdIdx + 1 < mAdTotalSize) {
            mAdIdx++;
            loadAdNetwork(mAdIdx);
        } else {
            if(mNativeNetworkListener != null) {
                mNativeNetworkListener.onNativeFail();
            }
        }
    }

    public Context getContextOrDestroy() {
        Context context = mContext.get();
        if (context == null) {
            destroy();
        }
        return context;
    }

    /**
     * Can be called again, because every release is null-checked. Repeat calls only reset the flag
     * and the listener.
     */
    public void destroy() {
        mIsDestroyed = true;
        // A network still loading is stopped.
        if (mNativeAdapter != null) {
            mNativeAdapter.stopLoading();
            mNativeAdapter = null;
        }
        // Clearing the reference makes every later getContextOrDestroy return null.
        mContext.clear();

        if(mMediationNativeAd != null) {
            mMediationNativeAd.destroy();
            mMediationNativeAd = null;
        }

        if(mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }

        mNativeNetworkListener = EMPTY_NETWORK_LISTENER;
    }

    /**
     * Flattens the entry's custom-event JSON object into a map of strings. For example,
     * {"id":"x","n":5} becomes id → "x" and n → "5", because getString converts the number. If
     * parsing fails partway, the map keeps the pairs read so far, and it stays empty if the JSON
     * cannot be parsed at all.
     */
    public Map convertJsonToMap(MediationData mediationData) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(mediationData.getCustomEventParams());
            Iterator<String> keys = jsonObj.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                String value =
                        jsonObj.getString(key);
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * AD Network 광고 정보를 Integrated 모델로 변환할 class instace
     */
    public NativeAd mNativeAd;
}
