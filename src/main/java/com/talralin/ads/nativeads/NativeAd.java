package com.talralin.ads.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talralin.ads.common.MediationData;
import com.talralin.ads.mediation.util.ReportUtil;
import com.talralin.ads.nativeads.renderer.AdxAdRenderer;

/**
 * 네이티브 광고 에셋을 렌더링하고 클릭 및 impression 이벤트를 전달하는 객체입니다.
 *
 * `AdxAdRenderer`를 사용하여 광고 뷰를 생성하고 렌더링합니다.
 */
public class NativeAd {
    @NonNull
    public final Context mContext;
    @NonNull
    public final String mAdUnitId;
    @NonNull
    public final BaseNativeAd mBaseNativeAd;
    @Nullable
    public NativeEventListener mNativeEventListener;
    @Nullable
    public final AdxAdRenderer mAdxAdRenderer;

    @Nullable
    public MediationData mMediationData;

    public boolean mIsDestroyed;
    public boolean mRecordedImpression;
    public boolean mIsClicked;

    public NativeAd(@NonNull Context context,
                    @NonNull final String adUnitId,
                    @NonNull final BaseNativeAd baseNativeAd,
                    @Nullable final AdxAdRenderer adxAdRenderer,
                    @Nullable MediationData mediationData) {
        // Only the application context is kept, so the context passed in, often an Activity, is
        // not held by this ad.
        this.mContext = context.getApplicationContext();
        this.mAdUnitId = adUnitId;
        this.mMediationData = mediationData;
        this.mBaseNativeAd = baseNativeAd;
        // 베이스 광고의 클릭/impression 이벤트를 이 객체로 전달합니다.
        this.mBaseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdClicked() {
                // Routing through handleClick applies the once-only and destroyed checks to
                // network-reported clicks too. No view is known here, so null is passed.
                NativeAd.this.handleClick(null);
            }

            @Override
            public void onAdImpressed() {
                NativeAd.this.recordImpression(null);
            }
        });
        this.mAdxAdRenderer = adxAdRenderer;
    }

    /**
     * 리스너를 해제하고 `BaseNativeAd`를 파기합니다.
     */
    public void destroy() {
        // Repeat calls return early, so the base ad is destroyed only once.
        if (mIsDestroyed) {
            return;
        }

        // Dropping the listener, together with the mIsDestroyed checks below, means no callbacks
        // are delivered after destroy.
        mNativeEventListener = null;
        mBaseNativeAd.destroy();
        mIsDestroyed = true;
    }

    /**
     * `NativeAd`가 파기되었는지 여부를 나타냅니다.
     *
     * @return `destroy()`가 호출된 경우 `true`.
     */
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * 클릭을 한 번만 기록하고 `NativeEventListener`에 알립니다. 파기된 경우 무시합니다.
     *
     * @param view 클릭된 `View`이며 `null`일 수 있습니다.
     */
    public void handleClick(@Nullable final View view) {
        if (mIsClicked || mIsDestroyed) {
            return;
        }
        ReportUtil.sendMetric(mMediationData, "native", "click");
        if (mNativeEventListener != null) {
            mNativeEventListener.onClick(view);
        }
        mIsClicked = true;
    }
    /**
     * impression을 한 번만 기록하고 `NativeEventListener`에 알립니다. 파기된 경우 무시합니다.
     *
     * @param view impression이 발생한 `View`이며 `null`일 수 있습니다.
     */
    public void recordImpression(@Nullable final View view) {
        if (mRecordedImpression || mIsDestroyed) {
            return;
        }

        // Set before the metric and the listener call, so a repeat call made from inside
        // onImpression returns early.
        mRecordedImpression = true;
        ReportUtil.sendMetric(mMediationData, "native", "impression");
        if (mNativeEventListener != null) {
            mNativeEventListener.onImpression(view);
        }
    }

    public AdxAdRenderer getAdRenderer() {
        return mAdxAdRenderer;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * 네트워크의 `BaseNativeAd`를 반환합니다.
     * @return `BaseNativeAd` 인스턴스.
     */
    @NonNull
    public BaseNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }

    public View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent) {
        // Needs a renderer. If null was passed to the constructor, this throws
        // NullPointerException.
        return mAdxAdRenderer.createAdView(context, parent);
    }

    public void renderAdView(@NonNull final View view) {
        // Same renderer requirement as createAdView.
        mAdxAdRenderer.renderAdView(view, mBaseNativeAd);
    }

    /**
     * 네트워크 트래킹을 위해 ad 뷰를 준비합니다.
     * @param view 트래킹을 준비할 ad의 `View`를 지정합니다.
     */
    public void prepare(@NonNull final View view) {
        // After destroy, the base ad is never touched again.
        if (mIsDestroyed) {
            return;
        }
        mBaseNativeAd.prepare(view);
    }

    /**
     * 네트워킹 트래킹 리스너에 대한 연결을 해제합니다.
     * @param view 클릭 이벤트를 지우려는 `View`를 지정합니다.
     */
    public void clear(@NonNull final View view) {
        if (mIsDestroyed) {
            return;
        }

        mBaseNativeAd.clear(view);
    }

    /**
     * 클릭 및 impression 이벤트를 위한 `NativeEventListener`를 설정합니다.
     * @param nativeEventListener 이벤트 리스너.
     */
    public void setNativeEventListener(@Nullable final NativeEventListener nativeEventListener) {
        // Still allowed after destroy, but no events arrive then, because handleClick and
        // recordImpression return early.
        mNativeEventListener = nativeEventListener;
    }

    /**
     * 네이티브 광고의 클릭과 impression 이벤트를 전달하기 위한 인터페이스입니다.
     */
    public interface NativeEventListener {
        /**
         * ad 클릭 이벤트가 발생하면 호출됩니다.
         *
         * @param view ad 클릭을 일으킨 view를 나타냅니다.
         */
        void onClick(@Nullable View view);

        /**
         * ad impression 이벤트가 발생하면 호출됩니다.
         *
         * @param view ad impression을 일으킨 view를 나타냅니다.
         */
        void onImpression(@Nullable View view);
    }
}
