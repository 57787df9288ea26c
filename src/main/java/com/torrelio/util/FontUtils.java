package com.torrelio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Three Noto Sans KR weights loaded once from assets. Until init runs, every getter returns null.
 */
public class FontUtils {
  private static Typeface mNotoSansRegular;
  private static Typeface mNotoSansMedium;
  private static Typeface mNotoSansBold;

  public static void init(Context context) {
    // createFromAsset throws if the file is absent, so these names must match the bundled asset
    // files exactly.
    mNotoSansRegular = Typeface.createFromAsset(context.getAssets(), "NotoSansKrRegular.otf");
    mNotoSansMedium = Typeface.createFromAsset(context.getAssets(), "NotoSansKrMedium.otf");
    mNotoSansBold = Typeface.createFromAsset(context.getAssets(), "NotoSansKrBold.otf");
  }

  /**
   * setFontNR.
   *
   * @param view the view.
   */
  public static void setFontNR(View view) {
    if (view == null) {
      return;
    }

    // Only TextView and its subclasses, such as Button and EditText, get the font. Other views are
    // ignored without error.
    if (view instanceof TextView) {
      ((TextView) view).setTypeface(mNotoSansRegular);
    }
  }

  /**
   * setFontNM.
   *
   * @param view the view.
   */
  public static void setFontNM(View view) {
    if (view == null) {
      return;
    }

    if (view instanceof TextView) {
      ((TextView) view).setTypeface(mNotoSansMedium);
    }
  }

  /**
   * setFontNB.
   *
   * @param view the view
   */
  public static void setFontNB(View view) {
    if (view == null) {
      return;
    }

    if (view instanceof TextView) {
      ((TextView) view).setTypeface(mNotoSansBold);
    }
  }

  public static void setFontNR(ViewGroup group) {
    setFont(group, mNotoSansRegular);
  }

  public static void setFontNM(ViewGroup group) {
    setFont(group, mNotoSansMedium);
  }

  public static void setFontNB(ViewGroup group) {
    setFont(group, mNotoSansBold);
  }

  /**
   * Gives the font to every TextView inside the group, at any depth.
   */
  private static void setFont(ViewGroup group, Typeface typeface) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof ViewGroup) {
        setFont((ViewGroup) child, typeface);
      } else if (child instanceof TextView) {
        ((TextView) child).setTypeface(typeface);
      }
    }
  }

  /**
   * setFontNR.
   *
   * @param activity activity.
   * @param viewId the view id.
   */
  public static void setFontNR(Activity activity, int viewId) {
    if (activity == null) {
      return;
    }

    // findViewById returns null for an id not in the layout, and the View overload then returns
    // without doing anything. A layout's text views get the font through the ViewGroup overload.
    if (activity.findViewById(viewId) instanceof ViewGroup) {
      setFontNR((ViewGroup) activity.findViewById(viewId));
    } else {
      setFontNR(activity.findViewById(viewId));
    }
  }

  /**
   * setFontNM.
   *
   * @param activity activity
   * @param viewId the view id
   */
  public static void setFontNM(Activity activity, int viewId) {
    if (activity == null) {
      return;
    }

    if (activity.findViewById(viewId) instanceof ViewGroup) {
      setFontNM((ViewGroup) activity.findViewById(viewId));
    } else {
      setFontNM(activity.findViewById(viewId));
    }
  }

  /**
   * setFontNB.
   *
   * @param activity Activity
   * @param viewId the view id
   */
  public static void setFontNB(Activity activity, int viewId) {
    if (activity == null) {
      return;
    }

    if (activity.findViewById(viewId) instanceof ViewGroup) {
      setFontNB((ViewGroup) activity.findViewById(viewId));
    } else {
      setFontNB(activity.findViewById(viewId));
    }
  }


  /**
   * Null until init has run.
   */
  public static Typeface getFontNR() {
    return mNotoSansRegular;
  }

  public static Typeface getFontNM() {
    return mNotoSansMedium;
  }

  public static Typeface getFontNB() {
    return mNotoSansBold;
  }
}
