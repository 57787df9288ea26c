/*
 * Process-wide static cache and loader for native ads, keyed by ad unit id. loadAd hands a cached
 * ad to every listener, or else marks the unit as waiting and calls preloadAd. preloadAd builds an
 * AdxNativeAd with five renderers bound to the unit's view binder and caches what it returns.
 * getNativeAdView renders the cached ad, takes it out of the cache and preloads a replacement. A
 * "loading" flag means a loadAd caller awaits a notification, and a "preloading" flag means a
 * request is in flight. init supplies the context every load needs, and clear destroys cached ads
 * and nulls all static state, so init must run again before further use.
 */
package com.talralin.ads.nativeads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.talralin.ads.adapter.AdFitNativeAdRenderer;
import com.talralin.ads.adapter.AdManagerAdRenderer;
import com.talralin.ads.adapter.AdMobAdRenderer;
import com.talralin.ads.adapter.AdxMediaAdRenderer;
import com.talralin.ads.nativeads.position.NativeAdPosition;
import com.talralin.ads.nativeads.renderer.AdxNativeAdRenderer;
import com.talralin.base.TtlHashMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AdxNativeAdFactory {

    public static final String TAG = "AdxNativeAdFactory";

    /**
     * Set by init and used by every preload. clear sets it to null.
     */
    public static Context mContext;

    /**
     * Created on the thread that first loads this class. new Handler() with no Looper needs that
     * thread to have one.
     */
    public static Handler mHandler = new Handler();

    public static boolean mInitialized = false;

    /**
     * Holds at most one ready ad per unit. preloadAd fills it and getNativeAdView empties it.
     */
    public static TtlHashMap<String, NativeAd> mNativeAdMap = new TtlHashMap<>(TimeUnit.MINUTES, 60L);

    /**
     * preloadAd reads the binder when it builds renderers, so it must be set before the unit is
     * loaded.
     */
    public static HashMap<String, AdxViewBinder> mAdxViewBinderMap = new HashMap<>();

    /**
     * True while a loadAd caller waits for onSuccess or onFailure for that unit.
     */
    public static HashMap<String, Boolean> mLoadingMap = new HashMap<>();

    /**
     * True while an AdxNativeAd request is in flight, so preloadAd does not start a second request
     * for the same unit.
     */
    public static HashMap<String, Boolean> mPreloadingMap = new HashMap<>();

    /**
     * Every listener hears about every unit, and the adUnitId argument tells them apart.
     */
    public static Set<NativeAdListener> mSetListener = new HashSet<>();

    /**
     * Factory Client Native Ad Interface
     */
    public interface NativeAdListener {

        void onSuccess(final String adUnitId, final NativeAd nativeAd);

        void onFailure(final String adUnitId);
    }

    /**
     * Added at once, unlike removal, which is posted.
     */
    public static void addListener(NativeAdListener listener) {
        mSetListener.add(listener);
    }

    /**
     * Removal is posted instead of done at once. A listener that removes itself inside onSuccess
     * or onFailure therefore does not change the set while fireOnSuccess or fireOnFailure iterates
     * over it.
     */
    public static void removeListener(NativeAdListener listener) {
        // After clear() there is no handler and no listener set, so nothing is left to remove.
        if(mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mSetListener != null) {
                    mSetListener.remove(listener);
                }
            }
        });
    }

    /**
     * Returns the binder previously set for the unit, or null, as HashMap.put does.
     */
    public static AdxViewBinder setAdxViewBinder(final String adUnitId, final AdxViewBinder adxViewBinder) {
        return mAdxViewBinderMap.put(adUnitId, adxViewBinder);
    }

    public static AdxViewBinder getAdxViewBinder(final String adUnitId) {
        return mAdxViewBinderMap.get(adUnitId);
    }

    public static NativeAd getNativeAd(final String adUnitId) {
        return mNativeAdMap.get(adUnitId);
    }

    public static boolean isInitialized() {
        return mInitialized;
    }

    /**
     * A unit never marked counts as not loading, and isPreloading below works the same way.
     */
    public static boolean isLoading(final String adUnitId) {
        Boolean isLoading = mLoadingMap.get(adUnitId);
        return isLoading != null ? isLoading : false;
    }

    public static void setIsLoading(final String adUnitId, final boolean isLoading) {
        mLoadingMap.put(adUnitId, isLoading);
    }

    public static boolean isPreloading(final String adUnitId) {
        Boolean isPreloading = mPreloadingMap.get(adUnitId);
        return isPreloading != null ? isPreloading : false;
    }

    public static void setIsPreloading(final String adUnitId, final boolean isPreloading) {
        mPreloadingMap.put(adUnitId, isPreloading);
    }

    /**
     * <pre>
     *     Factory 클래스를 초기화한다.
     * </pre>
     */
    public static void init(final Context context) {
        if(isInitialized()) {
            Log.d(TAG, "ADX NativeAdFactory: Already initialized");
            return;
        }

        mContext = context;
        mInitialized = true;

        if(mHandler == null) {
            mHandler = new Handler();
        }
        if(mNativeAdMap == null) {
            mNativeAdMap = new TtlHashMap<>(TimeUnit.MINUTES, 60L);
        }
        if(mAdxViewBinderMap == null) {
            mAdxViewBinderMap = new HashMap<>();
        }
        if(mLoadingMap == null) {
            mLoadingMap = new HashMap<>();
        }
        if(mPreloadingMap == null) {
            mPreloadingMap = new HashMap<>();
        }
        if(mSetListener == null) {
            mSetListener = new HashSet<>();
        }
    }

    /**
     * <pre>
     *     Factory 클래스를 해제(초기화) 한다.
     * </pre>
     */
    public static void clear() {
        mInitialized = false;

        if(mHandler != null) {
            mHandler = null;
        }

        if(mContext != null) {
            mContext = null;
        }

        if(mNativeAdMap != null) {
            for(final NativeAd nativeAd : mNativeAdMap.values()) {
                nativeAd.destroy();
            }
            mNativeAdMap.clear();
            mNativeAdMap = null;
        }

        if(mAdxViewBinderMap != null) {
            mAdxViewBinderMap.clear();
            mAdxViewBinderMap = null;
        }

        if(mLoadingMap != null) {
            mLoadingMap.clear();
            mLoadingMap = null;
        }
        if(mPreloadingMap != null) {
            mPreloadingMap.clear();
            mPreloadingMap = null;
        }

        if(mSetListener != null) {
            mSetListener.clear();
            mSetListener = null;
        }
    }

    /**
     * <pre>
     *     &lt;NativeView/&gt;를 랜더링하고 반환한다.
     * </pre>
     */
    public static View getNativeAdView(final Context context, final String adUnitId, final ViewGroup parent, final NativeAd.NativeEventListener nativeEventListener) {
        return getNativeAdView(context, adUnitId, null, parent, nativeEventListener);
    }

    /**
     * <pre>
     *     &lt;NativeView/&gt;를 랜더링하고 반환한다.
     * </pre>
     */
    public static View getNativeAdView(final Context context, final String adUnitId, final View convertView, final ViewGroup parent, final NativeAd.NativeEventListener nativeEventListener) {
        if(getNativeAd(adUnitId) == null) {
            return null;
        }

        if(getAdxViewBinder(adUnitId) == null) {
            return null;
        }

        final NativeAd nativeAd = getNativeAd(adUnitId);

        View renderedAdView;
        try {
            NativeAdAdapterClient nativeAdAdapterClient = new NativeAdAdapterClient(context, 0, 2);
            renderedAdView = nativeAdAdapterClient.getAdView(convertView, parent, nativeAd);
        } catch (ClassCastException e) {
            throw e;
        } catch (Exception e) {
            return null;
        }

        // Replaces the ad's listener with one that forwards to the caller's. A null caller
        // listener drops the events.
        nativeAd.setNativeEventListener(new NativeAd.NativeEventListener() {
            @Override
            public void onImpression(View view) {
                if(nativeEventListener != null) {
                    nativeEventListener.onImpression(view);
                }
            }

            @Override
            public void onClick(View view) {
                if(nativeEventListener != null) {
                    nativeEventListener.onClick(view);
                }
            }
        });

        // Removed before preloadAd, whose cache check would otherwise return at once.
        mNativeAdMap.remove(adUnitId);
        preloadAd(adUnitId);

        return renderedAdView;
    }

    /**
     * <pre>
     *     &lt;NativeView/&gt;를 랜더링하고 반환한다.
     * </pre>
     */
    public static View getNativeAdViewReuse(final Context context, final String adUnitId, final NativeAd nativeAd, final View convertView, final ViewGroup parent, final NativeAd.NativeEventListener nativeEventListener) {
        if(getNativeAd(adUnitId) == null) {
            return null;
        }

        if(getAdxViewBinder(adUnitId) == null) {
            return null;
        }

        if(context == null) {
            return null;
        }

        View renderedAdView;
        try {
            NativeAdAdapterClient nativeAdAdapterClient = new NativeAdAdapterClient(context, 0, 2);
            renderedAdView = nativeAdAdapterClient.getAdView(convertView, parent, nativeAd);
        } catch (Exception e) {
            return null;
        }

        nativeAd.setNativeEventListener(new NativeAd.NativeEventListener() {
            @Override
            public void onImpression(View view) {
                if(nativeEventListener != null) {
                    nativeEventListener.onImpression(view);
                }
            }

            @Override
            public void onClick(View view) {
                if(nativeEventListener != null) {
                    nativeEventListener.onClick(view);
                }
            }
        });

        preloadAd(adUnitId);

        return renderedAdView;
    }

    /**
     * <pre>
     *     &lt;AdxAdapter/&gt;을 생성하고 반환한다.
     * </pre>
     */
    public static AdxAdAdapter getAdxAdAdapter(final Activity activity, final Adapter originAdapter, final String adUnitId, final NativeAdPosition.ClientPosition positioning) {
        AdxAdAdapter adxAdAdapter = new AdxAdAdapter(activity, originAdapter, positioning);

        adxAdAdapter.registerAdRenderer(new AdxNativeAdRenderer(getAdxViewBinder(adUnitId)));
        adxAdAdapter.registerAdRenderer(new AdManagerAdRenderer(getAdxViewBinder(adUnitId)));
        adxAdAdapter.registerAdRenderer(new AdMobAdRenderer(getAdxViewBinder(adUnitId)));
        adxAdAdapter.registerAdRenderer(new AdxMediaAdRenderer(getAdxViewBinder(adUnitId)));
        adxAdAdapter.registerAdRenderer(new AdFitNativeAdRenderer(getAdxViewBinder(adUnitId)));

        return adxAdAdapter;
    }

    /**
     * <pre>
     *     RecyclerView.Adapter를 상속한 &lt;AdxRecyclerAdapter/&gt;을 생성하고 반환한다.
     * </pre>
     */
    public static AdxRecyclerAdapter getAdxRecyclerAdapter(final Activity activity, final RecyclerView.Adapter originAdapter, final String adUnitId, final NativeAdPosition.ClientPosition positioning) {
        AdxRecyclerAdapter adxRecyclerAdapter = new AdxRecyclerAdapter(activity, originAdapter, positioning);

        adxRecyclerAdapter.registerAdRenderer(new AdxNativeAdRenderer(getAdxViewBinder(adUnitId)));
        adxRecyclerAdapter.registerAdRenderer(new AdManagerAdRenderer(getAdxViewBinder(adUnitId)));
        adxRecyclerAdapter.registerAdRenderer(new AdMobAdRenderer(getAdxViewBinder(adUnitId)));
        adxRecyclerAdapter.registerAdRenderer(new AdxMediaAdRenderer(getAdxViewBinder(adUnitId)));
        adxRecyclerAdapter.registerAdRenderer(new AdFitNativeAdRenderer(getAdxViewBinder(adUnitId)));

        return adxRecyclerAdapter;
    }

    /**
     * <pre>
     *     네이티브 광고를 요청한다.
     * </pre>
     */
    public static void loadAd(final String adUnitId) {
        if(mNativeAdMap.get(adUnitId) != null) {
            fireOnSuccess(adUnitId, mNativeAdMap.get(adUnitId));
            return;
        }

        if(isLoading(adUnitId)) {
            return;
        }

        setIsLoading(adUnitId, true);
        preloadAd(adUnitId);
    }

    /**
     * <pre>
     *     광고를 미리 로드해 둔다.
     * </pre>
     */
    public static void preloadAd(final String adUnitId) {
        if(mNativeAdMap.get(adUnitId) != null) {
            return;
        }

        if(isPreloading(adUnitId)) {
            return;
        }

        // Without the context from init() nothing can load: a client waiting in loadAd is told of
        // the failure, and the unit is not marked, so it loads once init() has run.
        if(mContext == null) {
            if(isLoading(adUnitId)) {
                setIsLoading(adUnitId, false);
                fireOnFailure(adUnitId);
            }
            return;
        }

        // Marked before the request starts, so a repeat call during a synchronous answer still
        // sees it in flight.
        setIsPreloading(adUnitId, true);

        // Uses the context from init().
        AdxNativeAd adxNativeAd = new AdxNativeAd(mContext, adUnitId, new AdxNativeAd.NativeNetworkListener() {
            @Override
            public void onNativeFail() {

                // After clear the result is ignored, and neither the cache nor the flags change.
                if(!isInitialized()) {
                    return;
                }

                setIsPreloading(adUnitId, false);
                if(isLoading(adUnitId)) {
                    setIsLoading(adUnitId, false);
                    fireOnFailure(adUnitId);
                }
            }

            @Override
            public void onNativeLoad(NativeAd nativeAd) {

                if(!isInitialized()) {
                    return;
                }

                setIsPreloading(adUnitId, false);

                // Cached even when no caller waits, so the next loadAd or getNativeAdView can
                // serve it.
                mNativeAdMap.put(adUnitId, nativeAd);

                // Only a waiting loadAd caller causes a notification. A plain preload stays
                // silent.
                if(isLoading(adUnitId)) {
                    setIsLoading(adUnitId, false);
                    fireOnSuccess(adUnitId, nativeAd);
                }
            }
        });
        // The binder is read now and is null if setAdxViewBinder has not been called for this
        // unit.
        adxNativeAd.registerAdRenderer(new AdxNativeAdRenderer(getAdxViewBinder(adUnitId)));
        adxNativeAd.registerAdRenderer(new AdManagerAdRenderer(getAdxViewBinder(adUnitId)));
        adxNativeAd.registerAdRenderer(new AdMobAdRenderer(getAdxViewBinder(adUnitId)));
        adxNativeAd.registerAdRenderer(new AdxMediaAdRenderer(getAdxViewBinder(adUnitId)));
        adxNativeAd.registerAdRenderer(new AdFitNativeAdRenderer(getAdxViewBinder(adUnitId)));

        adxNativeAd.loadAd();
    }

    /**
     * <pre>
     *     Factory 클라이언트에게 로드되었음을 알림
     * </pre>
     */
    public static void fireOnSuccess(final String adUnitId, final NativeAd nativeAd) {
        try {
            for(final NativeAdListener nativeAdListener : mSetListener) {
                nativeAdListener.onSuccess(adUnitId, nativeAd);
            }
        } catch (ClassCastException e) {
            throw e;
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     *     Factory 클라이언트에게 로드되지 않았음을 알림
     * </pre>
     */
    public static void fireOnFailure(final String adUnitId) {
        try {
            for(final NativeAdListener nativeAdListener : mSetListener) {
                nativeAdListener.onFailure(adUnitId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
