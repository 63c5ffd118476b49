/*
 * A WebView that only displays content: it is made non-clickable and non-focusable, never claims
 * touch mode, and reports every touch event as unhandled, so touches are left to the views around
 * it.
 */
package com.evrelio.previewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class UnclickableWebView extends WebView {

  public UnclickableWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setClickable(false);
    setFocusable(false);
    setFocusableInTouchMode(false);
    setLongClickable(false);
  }

  @Override
  public boolean isInTouchMode() { return false; }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    return false;
  }

}
