package com.talralin.ads.nativeads;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Use `AdxViewBinder` to indicate where to display an asset of a native ad.
 *
 * 광고 에셋을 표시할 위치를 나타내려면 `AdxViewBinder`를 사용하세요.
 */
public class AdxViewBinder {

    /**
     * Holds the builder's own map instance, not a copy of it.
     */
    @NonNull
    public Map<String, Integer> extras;
    @LayoutRes
    public int layoutId;
    @IdRes
    public int titleId;
    @IdRes
    public int textId;
    @IdRes
    public int callToActionId;
    @IdRes
    public int mediaViewContainerId;
    @IdRes
    public int iconImageId;
    @IdRes
    public int adChoiceContainerId;
    @IdRes
    public int advertiserNameId;

    /**
     * Copies every ID as set on the builder. An ID that was never set stays 0, and no ID is
     * checked here.
     */
    private AdxViewBinder(@NonNull final Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.callToActionId = builder.callToActionId;
        this.mediaViewContainerId = builder.mediaViewContainerId;
        this.iconImageId = builder.iconImageId;
        this.adChoiceContainerId = builder.adChoiceContainerId;
        this.advertiserNameId = builder.advertiserNameId;
        // The map is kept by reference. So addExtra calls made after build() show up in this
        // binder, in the builder, and in every other binder built from that builder.
        this.extras = builder.extras;
    }

    public static final class Builder {
        /**
         * Final, so the layout can only be given through the constructor.
         */
        @LayoutRes
        public final int layoutId;
        @IdRes
        public int titleId;
        @IdRes
        public int textId;
        @IdRes
        public int callToActionId;
        @NonNull
        public Map<String, Integer> extras = Collections.emptyMap();
        @IdRes
        public int mediaViewContainerId;
        @IdRes
        public int iconImageId;
        @IdRes
        public int adChoiceContainerId;
        @IdRes
        public int advertiserNameId;

        /**
         * `layoutId`를 사용하여 빌더 인스턴스를 생성하세요. 뷰 바인더 인스턴스를 빌드하려면 `builder.build()`를 사용하세요.
         *
         * @param layoutId 네이티브 광고의 레이아웃.
         */
        public Builder(@LayoutRes final int layoutId) {
            this.layoutId = layoutId;
            // Replaces the immutable empty map from the field initializer. Without this, the first
            // addExtra would throw UnsupportedOperationException on put.
            this.extras = new HashMap<>();
        }

        /**
         * 타이틀을 표시할 지정된 ID를 가진` TextView`를 사용하세요.
         *
         * @param titleId 제목을 표시하려는 `TextView`의 ID를 지정합니다.
         * @return 이 `AdxViewBinder.Builder` 인스턴스.
         */
        @NonNull
        public final Builder titleId(@IdRes final int titleId) {
            this.titleId = titleId;
            return this;
        }

        /**
         * 텍스트를 표시할 지정된 ID를 가진 `TextView`를 사용하세요.
         *
         * @param textId 텍스트를 표시하려는 `TextView`의 ID를 지정합니다.
         * @return 이 `AdxViewBinder.Builder` 인스턴스.
         */
        @NonNull
        public final Builder textId(@IdRes final int textId) {
            this.textId = textId;
            return this;
        }

        /**
         * 콜 투 액션 텍스트를 표시할 지정된 ID를 가진` TextView`를 사용하세요.
         *
         * @param callToActionId 콜 투 액션 텍스트를 표시하려는 `TextView`의 ID를 지정합니다.
         * @return 이 `AdxViewBinder.Builder` 인스턴스.
         */
        @NonNull
        public final Builder callToActionId(@IdRes final int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        /**
         * 미디어콘텐츠를 표시할 컨테이너 뷰의 ID를 지정하세요.
         *
         * @param mediaViewContainerId 미디어콘텐츠를 표시하려는 컨테이너 뷰의 ID를 지정합니다.
         * @return 이 `AdxViewBinder.Builder` 인스턴스.
         */
        @NonNull
        public final Builder mediaViewContainerId(@IdRes final int mediaViewContainerId) {
            this.mediaViewContainerId = mediaViewContainerId;
            return this;
        }

        /**
         * 예를 들어 아이콘 이미지를 표시하는 데 사용됩니다.
         *
         * @param iconImageId 사용할 `ImageView`의 ID를 지정합니다.
         * @return 이 `AdxViewBinder.Builder` 인스턴스.
         */
        @NonNull
        public final Builder iconImageId(@IdRes final int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        /**
         * 광고 초이스(adchoice) 아이콘을 표시할 컨테이너 뷰의 ID를 지정하세요.
         *
         * @param adChoiceContainerId 광고 초이스 아이콘을 표시하려는 컨테이너 뷰의 ID를 지정합니다.
         * @return 이 `AdxViewBinder.Builder` 인스턴스
         */
        @NonNull
        public final Builder adChoiceContainerId(@IdRes int adChoiceContainerId) {
            this.adChoiceContainerId = adChoiceContainerId;
            return this;
        }

        /**
         * 광고 소재 업체 이름을 표시할 지정된 ID를 가진 `TextView`를 사용하세요.
         *
         * @param advertiserId 광고 소재 업체 이름을 표시하려는 `TextView`의 ID를 지정합니다.
         * @return 이 `AdxViewBinder.Builder` 인스턴스
         */
        @NonNull
        public final Builder advertiserNameId(@IdRes final int advertiserId) {
            this.advertiserNameId = advertiserId;
            return this;
        }

        /**
         * 추가 뷰의 ID를 키와 함께 등록합니다.
         */
        @NonNull
        public final Builder addExtra(@NonNull final String key, @IdRes final int id) {
            // A repeated key overwrites the ID stored earlier for that key.
            extras.put(key, id);
            return this;
        }

        /**
         * 추가 뷰의 키와 ID 목록을 주어진 맵의 복사본으로 교체합니다.
         */
        @NonNull
        public final Builder addExtras(@NonNull final Map<String, Integer> resourceIds) {
            // Replaces the map rather than merging into it, so entries from earlier addExtra calls
            // are dropped. Because it is a copy, later addExtra calls do not write into the
            // caller's map.
            this.extras = new HashMap<>(resourceIds);
            return this;
        }

        /**
         * 관련 속성으로 사용자 정의 `AdxViewBinder` 인스턴스를 빌드하는 데 사용합니다. `Builder`는 사용자 정의 `AdxViewBinder` 인스턴스의 유효성을 검사하지 않습니다.
         *
         * @return 사용자 정의 `AdxViewBinder`.
         */
        @NonNull
        public final AdxViewBinder build() {
            return new AdxViewBinder(this);
        }


    }
}
