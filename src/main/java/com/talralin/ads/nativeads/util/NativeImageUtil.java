/*
 * Loads one image URL into an ImageView by putting the pair in a one-entry map and passing it to
 * NativeAdImageHelper. The helper's success or error callback is then passed on to an optional
 * caller listener. An empty URL or a null view returns early: no load starts and no listener is
 * called.
 */
package com.talralin.ads.nativeads.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.talralin.ads.mediation.nativeads.NativeAdImageHelper;

import java.util.HashMap;

public class NativeImageUtil {
    public static final String TAG = NativeImageUtil.class.getSimpleName();

    public static void loadImage(String imgUrl, ImageView imageView) {
        loadImage(imgUrl, imageView, null);
    }

    public static void loadImage(String imgUrl, ImageView imageView, final ImageLoadEventListener imageLoadEventListener) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        if (imageView == null) {
            return;
        }

        // The helper takes a map of URL to view, and a fresh single-entry map means each call
        // loads exactly one image.
        HashMap<String, ImageView> urlToImageViewContainer = new HashMap<>();
        urlToImageViewContainer.put(imgUrl, imageView);

        NativeAdImageHelper imageHelper = new NativeAdImageHelper(imageView.getContext());
        imageHelper.load(urlToImageViewContainer, new NativeAdImageHelper.ImageLoadEventListener() {
            @Override
            public void onSuccess() {
                // The two-argument overload passes null, so both relays check the listener before
                // calling it.
                if (imageLoadEventListener != null) {
                    imageLoadEventListener.onSuccess();
                }
            }

            @Override
            public void onError() {
                if (imageLoadEventListener != null) {
                    imageLoadEventListener.onError();
                }
            }
        });
    }

    public interface ImageLoadEventListener {
        void onSuccess();
        void onError();
    }

}
