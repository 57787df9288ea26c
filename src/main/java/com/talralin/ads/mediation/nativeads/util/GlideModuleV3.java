/*
 * Schedules a main-thread timeout for an image load. When delayMin is positive, a Runnable posted
 * after delayMin milliseconds reports onFailedToLoad unless mIsFinished is already set, and then
 * sets the flag so that failure is sent only once.
 */
package com.talralin.ads.mediation.nativeads.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class GlideModuleV3 {
    public static final String TAG = "GlideModuleV3";
    public Context mContext;
    public ImageView mImageView;
    public ImageModuleEventListener mImageModuleEventListener;
    public boolean mIsFinished;
    public Handler mHandler;

    public GlideModuleV3(Context context, ImageView iv, ImageModuleEventListener listener) {
        mContext = context;
        mImageView = iv;
        mImageModuleEventListener = listener;
    }

    public void load(String url, long delayMin) {
        try {
            // A delayMin of zero or less posts nothing, so this method makes no listener call; any
            // Throwable thrown while creating the Handler or posting is reported as a failure with
            // its message.
            if (delayMin > 0) {
                mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsFinished) {
                            mIsFinished = true;
                            if (mImageModuleEventListener != null) {
                                mImageModuleEventListener.onFailedToLoad("Image loading time is delayed.");
                            }
                        }
                    }
                }, delayMin);
            }
        } catch (Throwable e) {
            if (mImageModuleEventListener != null) {
                mImageModuleEventListener.onFailedToLoad("exception : " + e.getMessage());
            }
        }
    }
}
