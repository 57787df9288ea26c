/*
 * Loads a URL into an ImageView with Picasso and reports one outcome to an
 * ImageModuleEventListener. An optional main-thread timeout races the Picasso callback, and
 * mIsFinished, shared by both, lets only the first of them notify the listener.
 */
package com.talralin.ads.mediation.nativeads.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PicassoModule {
    public final static String TAG = "PicassoModule";
    public Context mContext;
    public ImageView mImageView;
    public boolean mIsFinished;
    public ImageModuleEventListener mImageEventListener;
    public Handler mHandler;

    public PicassoModule(Context context, ImageView iv, ImageModuleEventListener listener) {
        mContext = context;
        mImageView = iv;
        mImageEventListener = listener;
    }

    public void load(String url, long delay) {
        try {
            // delay is in milliseconds, and 0 or less disables the timeout; e.g. with delay 3000
            // and an image that arrives after 5000 ms, the listener gets the timeout failure at
            // 3000 and the later onSuccess is ignored, though Picasso still puts the image into
            // the view.
            if (delay > 0) {
                mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsFinished) {
                            mIsFinished = true;
                            if (mImageEventListener != null) {
                                mImageEventListener.onFailedToLoad("Image loading time is delayed.");
                            }
                        }
                    }
                }, delay);
            }
            // Picasso delivers its callbacks on the main thread, the same looper as the timeout
            // Handler, so the check and set of mIsFinished cannot interleave.
            Picasso.get()
                    .load(url)
                    .into(mImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (!mIsFinished) {
                                mIsFinished = true;
                                if (mImageEventListener != null) {
                                    mImageEventListener.onLoaded("");
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (!mIsFinished) {
                                mIsFinished = true;
                                if (mImageEventListener != null) {
                                    mImageEventListener.onFailedToLoad("");
                                }
                            }
                        }
                    });
        } catch (Throwable e) {
            // Exceptions thrown while posting the timeout or starting the request are reported
            // with their message.
            if (mImageEventListener != null) {
                mImageEventListener.onFailedToLoad("exception : " + e.getMessage());
            }
        }
    }
}
