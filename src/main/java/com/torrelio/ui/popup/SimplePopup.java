/*
 * Message popup with a confirm button, an optional cancel button, and an optional title and
 * subtitle. Constructors only store texts and flags, and getCreatedView applies them when the view
 * is built, hiding any part left null. Button clicks report STATE_OK or STATE_CANCEL to the
 * listener before dismissing, and dismiss removes the popup from PopupManager.
 */
package com.torrelio.ui.popup;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrelio.R;
import com.torrelio.ui.popup.base.BasePopup;
import com.torrelio.ui.popup.base.PopupManager;
import com.torrelio.util.FontUtils;

public class SimplePopup extends BasePopup<PopupListenerFactory.SimplePopupListener> {

	private TextView mConfirm = null;
	private TextView mCancel = null;
	private RelativeLayout mCancelBtn = null;
	private RelativeLayout mConfirmBtn = null;
	private TextView mSubTitle = null;
	private TextView mTitle = null;
	private TextView mMessage = null;
	private String mTitleText = null;
	private String mSubTitleText = null;
	private String mMsgText = null;
	private String mBtnCancelText = null;
	private String mBtnConfirmText = null;
	private SpannableStringBuilder mSp = null;

	private boolean mIsTwoButton;
	private boolean mIsBackCancel;
	private int mColor = 0;
	private boolean mIsTitle = false;

	/**
	 * Only this constructor registers the popup with PopupManager, while every instance removes
	 * itself in dismiss.
	 */
	public SimplePopup()
	{
		super();
		PopupManager.getInstance().addPopup(this);
	}

	/**
	 * Builds a one-button popup, and a back press reports cancel to the listener.
	 */
	public SimplePopup(String message, String confirmText) {
		super();
		mMsgText = message;
		mBtnConfirmText = confirmText;
		mIsTwoButton = false;
		mIsBackCancel = true;
	}

	public SimplePopup(String message, String confirmText, String cancelText) {
		super();
		mMsgText = message;
		mBtnConfirmText = confirmText;
		mBtnCancelText = cancelText;
		mIsTwoButton = true;
		mIsBackCancel = true;
	}

	public SimplePopup(String titleText, String msgText, String confirmText, String cancelText) {
		super();
		mTitleText = titleText;
		mMsgText = msgText;
		mBtnConfirmText = confirmText;
		mBtnCancelText = cancelText;
		mIsTwoButton = true;
		mIsBackCancel = true;
	}

	/**
	 * The literal string "null" marks an absent title, subtitle or cancel text, and any other
	 * cancel text turns on the second button. titleText, msgTitleText and cancelText must not be
	 * null, because equals is called on them. mIsBackCancel stays false, so a back press does not
	 * reach the listener.
	 */
	public SimplePopup(String titleText, String msgTitleText, String msgText, String cancelText, String confirmText) {
		super();

		if (!titleText.equals("null")) {
			mTitleText = titleText;
		}
		if (!msgTitleText.equals("null")) {
			mSubTitleText = msgTitleText;
		}
		mMsgText = msgText;
		if (!cancelText.equals("null")) {
			mBtnCancelText = cancelText;
			mIsTwoButton = true;
		}
		mBtnConfirmText = confirmText;
	}

	public SimplePopup(String titleText, String msgText, String confirmText, String cancelText, boolean isTitle) {
		super();
		mTitleText = titleText;
		mMsgText = msgText;
		mBtnConfirmText = confirmText;
		mBtnCancelText = cancelText;
		mIsTwoButton = true;
		mIsBackCancel = true;
		mIsTitle = isTitle;
	}

	/**
	 * Builds a one-button popup with a title.
	 */
	public SimplePopup(String title, String message, String confirm, boolean flag) {
		super();
		mTitleText = title;
		mMsgText = message;
		mBtnConfirmText = confirm;
		mIsTwoButton = false;
		mIsBackCancel = true;
	}

	@Override
	public View getCreatedView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popup_simple, container, false);
		mConfirm = view.findViewById(R.id.popup_confirm);
		mConfirmBtn = view.findViewById(R.id.popup_confirm_btn);
		mMessage = view.findViewById(R.id.popup_message);
		mTitle = view.findViewById(R.id.popup_title);
		mSubTitle = view.findViewById(R.id.popup_bold);

		if (mBtnConfirmText != null) {
			mConfirm.setText(mBtnConfirmText);
		}
		// A null or empty message hides the message view rather than leaving a blank line.
		if (!TextUtils.isEmpty(mMsgText)) {
			mMessage.setText(mMsgText);
		} else {
			mMessage.setVisibility(View.GONE);
		}
		mConfirmBtn.setOnClickListener(mOnClickListener);

		if (mTitleText != null) {
			mTitle.setText(mTitleText);
			FontUtils.setFontNM(mTitle);
		} else {
			mTitle.setVisibility(View.GONE);
		}

		if (mSubTitleText != null) {
			mSubTitle.setText(mSubTitleText);
			FontUtils.setFontNM(mSubTitle);
		} else {
			mSubTitle.setVisibility(View.GONE);
		}
		// The cancel views are looked up and wired only in two-button mode, so mCancel stays null
		// otherwise.
		if (mIsTwoButton) {
			mCancel = view.findViewById(R.id.popup_cancel);
			mCancelBtn = view.findViewById(R.id.popup_cancel_btn);
			mCancelBtn.setVisibility(View.VISIBLE);
			if (mBtnCancelText != null) {
				mCancel.setText(mBtnCancelText);
			}
			mCancelBtn.setOnClickListener(mOnClickListener);
		}
		// Zero means no custom color, so a color value of exactly 0 is never applied.
		if (mColor != 0) {
			mMessage.setTextColor(mColor);
		}
		// When both are set, spannable text overrides the plain message text set just above.
		if (mSp != null) {
			mMessage.setText(mSp);
		}
		FontUtils.setFontNM(mConfirmBtn);
		FontUtils.setFontNM(mConfirm);
		FontUtils.setFontNR(mMessage);
		FontUtils.setFontNM(mCancel);

		return view;

	}

	// cancel reports -1, confirm reports 0
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		// The listener is called before dismiss, so it still sees the popup open, and dismiss runs
		// whether or not a listener is set.
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.popup_cancel_btn) {

				if (mListener != null) {
					mListener.onClick(SimplePopup.this, BaseDialogListener.STATE_CANCEL);
					dismiss();
				} else {
					dismiss();
				}

			} else if (id == R.id.popup_confirm_btn) {
				if (mListener != null) {
					mListener.onClick(SimplePopup.this, BaseDialogListener.STATE_OK);
					dismiss();
				} else {
					dismiss();
				}
			}
		}
	};

	@Override
	public void onCancel(android.content.DialogInterface dialog) {
		// Cancelling the dialog, for example with a back press, reports STATE_CANCEL only when
		// mIsBackCancel is set. Every constructor sets it except the no-argument and five-string
		// ones.
		if (mListener != null && mIsBackCancel) {
			mListener.onClick(SimplePopup.this, BaseDialogListener.STATE_CANCEL);
		}
		super.onCancel(dialog);

	}

	/**
	 * Must be called before the view is created, because the color is read only in getCreatedView,
	 * as is the spannable text.
	 */
	public void setMsgTextColor(int color) {
		mColor = color;
	}

	public void setMsgSpannableText(SpannableStringBuilder text) {
		mSp = text;
	}

	@Override
	public void dismiss() {
		PopupManager.getInstance().removePopup(this);
		super.dismiss();
	}

}
