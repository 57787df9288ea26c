/*
 * Chrome client for an activity's WebView that shows a page's custom view (such as fullscreen
 * video) over the whole window, hands links opened in new windows to outside apps, and answers
 * file chooser requests with gallery picks. Custom view state lives in the fields set by
 * onShowCustomView and cleared by onHideCustomView. File chooser callbacks are parked in
 * MainActivity's static fields, so MainActivity's result handling must deliver results under the
 * two request codes defined here.
 */
package com.torrelio.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.torrelio.TorreLioApplication;

public class FullscreenableChromeClient extends WebChromeClient {
    /**
     * 2001 answers the single-Uri callback path, and 2002 answers the Uri[] path used by
     * onShowFileChooser.
     */
    public static final int FILECHOOSER_NORMAL_REQ_CODE = 2001;
    public static final int FILECHOOSER_LOLLIPOP_REQ_CODE = 2002;

    private Activity mActivity = null;
    private View mCustomView;
    private FrameLayout mFullscreenContainer;
    private CustomViewCallback mCustomViewCallback;
    /**
     * Saved when a custom view is shown and restored when it is hidden.
     */
    private int mOriginalOrientation;

    public FullscreenableChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A second custom view while one is already shown is declined by reporting it hidden
            // at once, and super is then skipped.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The orientation is saved before setFullscreen forces landscape, so hiding can
            // restore the real one.
            mOriginalOrientation = mActivity.getRequestedOrientation();

            // The holder goes straight into the decor view, so it covers the whole window, action
            // bar included.
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            mFullscreenContainer = new FullscreenHolder(mActivity);
            mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
            mCustomView = view;
            setFullscreen(true);
            mCustomViewCallback = callback;
        }
        // Reached after showing the view, or at once on SDKs below ICE_CREAM_SANDWICH, where
        // nothing is shown.
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The page's requested orientation is ignored; setFullscreen always forces landscape.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Makes a hide without a matching show a no-op.
        if (mCustomView == null) {
            return;
        }

        // Runs before mCustomView is cleared, so setFullscreen can still reset that view's system
        // UI visibility.
        setFullscreen(false);
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();

        // Overrides the portrait that setFullscreen(false) just requested with the orientation
        // saved at show time.
        mActivity.setRequestedOrientation(mOriginalOrientation);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The new WebView is built on the application context and handed back through the
        // transport; sendToTarget delivers it to the requesting page.
        WebView newWebView = new WebView(TorreLioApplication.getAppContext());
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        // Links opened in a new window are handed to an external app.
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles the link's scheme: it is not opened.
                }
                // Returning true means the new window never loads the URL itself.
                return true;
            }
        });
        // True tells the WebView that a window was supplied.
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallbackNormal) {
        openFileChooser(filePathCallbackNormal, "");
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallbackNormal, String acceptType) {
        MainActivity.filePathCallbackNormal = filePathCallbackNormal;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_NORMAL_REQ_CODE);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The capture hint is dropped.
        openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier request is answered with null first, so every
        // callback gets exactly one answer before it is replaced.
        if (MainActivity.filePathCallbackLollipop != null) {
            MainActivity.filePathCallbackLollipop.onReceiveValue(null);
            MainActivity.filePathCallbackLollipop = null;
        }

        MainActivity.filePathCallbackLollipop = filePathCallback;

        runCamera(fileChooserParams.isCaptureEnabled());
        return true;
    }

    /**
     * When capture is not requested, starts a gallery image pick whose result arrives under
     * FILECHOOSER_LOLLIPOP_REQ_CODE; a capture request, which nothing here serves, is answered
     * with null at once, so the page is not left waiting.
     */
    private void runCamera(boolean isCaptureEnabled) {
        if (isCaptureEnabled) {
            MainActivity.filePathCallbackLollipop.onReceiveValue(null);
            MainActivity.filePathCallbackLollipop = null;
        } else {
            Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK);
            contentSelectionIntent.setType("vnd.android.cursor.dir/image");
            contentSelectionIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "사진 가져올 방법을 선택하세요.");

            mActivity.startActivityForResult(chooserIntent, FILECHOOSER_LOLLIPOP_REQ_CODE);
        }
    }

    private void setFullscreen(boolean enabled) {
        Window win = mActivity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            // Sets the fullscreen bit with OR and clears it below with AND NOT, leaving other
            // window flags unchanged.
            winParams.flags |= bits;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            winParams.flags &= ~bits;
            if (mCustomView != null) {
                mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            // Portrait is requested on exit; onHideCustomView then replaces it with the saved
            // orientation.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        win.setAttributes(winParams);
    }

    /**
     * Black backdrop behind the custom view. It consumes every touch, so touches never reach the
     * views underneath.
     */
    private static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * The same match-parent params are shared by the view inside the holder and the holder inside
     * the decor.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
}
