/*
 * Static helpers for the view code: fresh view ids, the display size in pixels, a recursive search
 * for views by tag, and a light or dark test for colours.
 */
package com.evrelio.previewer.helpers;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Utils {

  public static int generateViewId() {
    return View.generateViewId();
  }

  public static int getScreenWidth() {
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight() {
    return Resources.getSystem().getDisplayMetrics().heightPixels;
  }

  // the root and every view below it whose tag under key equals tag
  public static List<View> getViewsByTag(ViewGroup root, int key, Object tag) {
    // A null root gives an empty list; otherwise the search is depth first, each group before its
    // children, in child order.
    List<View> views = new ArrayList<>();
    if (root == null) {
      return views;
    }
    if (tag.equals(root.getTag(key))) {
      views.add(root);
    }
    for (int i = 0; i < root.getChildCount(); i++) {
      View child = root.getChildAt(i);
      if (child instanceof ViewGroup) {
        views.addAll(getViewsByTag((ViewGroup) child, key, tag));
      } else if (tag.equals(child.getTag(key))) {
        views.add(child);
      }
    }
    return views;
  }

  // perceived brightness below half
  public static boolean isColorDark(int color) {
    // Weights red, green and blue by perceived brightness and scales to 0..1, ignoring alpha: pure
    // red gives 0.299, so dark, and white gives 1.0.
    double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    return brightness < 0.5;
  }
}
