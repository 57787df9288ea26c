/*
 * Toast that shows a given text in a custom layout with the regular font for a short duration. The
 * context-only constructor leaves the toast without that custom view.
 */
package com.torrelio.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelio.R;
import com.torrelio.util.FontUtils;

public class SimpleToastPopup extends Toast {
	public SimpleToastPopup(Context context) {
		super(context);
	}
	
	public SimpleToastPopup(Context context, String text){
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.toastpopup, null);
		TextView toastText = view.findViewById(R.id.toast_text);
		toastText.setText(text);
		FontUtils.setFontNR(toastText);

		setDuration(Toast.LENGTH_SHORT);
		setView(view);
	}


}
