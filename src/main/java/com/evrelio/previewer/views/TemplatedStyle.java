package com.evrelio.previewer.views;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

// SKELETON: to be written
public class TemplatedStyle {
  public int width, height, paddingLeft, paddingTop, paddingRight, paddingBottom, offset;
  public int edgePadding, itemPadding, sectionHeight, itemHeight, headerColumns;
  public int refreshControlColor, borderWidth, borderColor, backgroundColor;
  public float cornerRadius, opacity;
  public int[] backgroundGradient;
  public boolean paginate, scrollBars, findBackgroundColor, findBorderColor, justifyItems;
  public String direction = "vertical", barPosition = "top";
  public String leftOf, rightOf, above, below, align, verticalAlign;
  public int left, right, top, bottom;
  public Pattern leadingPattern;
  public List<Pattern> patterns;

  public static class Pattern {
    public List<Item> items;
    public int rows;
  }

  public static class Item {
    public int x, y, width, height;
  }

  public TemplatedStyle(JSONObject json, Context context) {
    throw new UnsupportedOperationException("SKELETON");
  }
}
