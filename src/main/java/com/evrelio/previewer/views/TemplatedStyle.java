package com.evrelio.previewer.views;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The style of a view, read from a style JSON. Lengths are numbers in dp, given here in pixels;
 * a width or height may also be "match" (MATCH_PARENT) or "wrap" (WRAP_CONTENT, the default).
 * Colours are "#RRGGBB" or "#AARRGGBB"; a background, border, text or text background colour of
 * "$color" marks the view to take the colour of the category or child that it shows.
 */
public class TemplatedStyle {
  public int width, height, paddingLeft, paddingTop, paddingRight, paddingBottom, offset;
  public int edgePadding, itemPadding, sectionHeight, itemHeight, headerColumns;
  public int refreshControlColor, borderWidth, borderColor, backgroundColor, textColor;
  public float cornerRadius, opacity, textSize;
  public int[] backgroundGradient;
  public boolean paginate, scrollBars, findBackgroundColor, findBorderColor, justifyItems;
  public boolean findTextColor, findTextBackgroundColor;
  public String direction, barPosition;
  // ids of the views that this one is placed beside, and where it sits in its parent
  public String leftOf, rightOf, above, below, align, verticalAlign;
  // margins from the parent's edges
  public int left, right, top, bottom;
  public Pattern leadingPattern;
  public List<Pattern> patterns;

  /** Cells of one grid row: each item takes a place in a grid of columns and rows. */
  public static class Pattern {
    public List<Item> items;
    // the rows that share the grid's height; defaults to the rows the items reach
    public int rows;
  }

  public static class Item {
    public int x, y, width, height;
  }

  private final float density;

  public TemplatedStyle(JSONObject json, Context context) throws JSONException {
    density = context.getResources().getDisplayMetrics().density;
    width = size(json, "width");
    height = size(json, "height");
    int padding = length(json, "padding");
    paddingLeft = json.has("paddingLeft") ? length(json, "paddingLeft") : padding;
    paddingTop = json.has("paddingTop") ? length(json, "paddingTop") : padding;
    paddingRight = json.has("paddingRight") ? length(json, "paddingRight") : padding;
    paddingBottom = json.has("paddingBottom") ? length(json, "paddingBottom") : padding;
    offset = length(json, "offset");
    edgePadding = length(json, "edgePadding");
    itemPadding = length(json, "itemPadding");
    sectionHeight = length(json, "sectionHeight");
    itemHeight = length(json, "itemHeight");
    headerColumns = json.optInt("headerColumns", 1);

    refreshControlColor = color(json, "refreshControlColor", Color.BLACK);
    borderWidth = length(json, "borderWidth");
    findBorderColor = "$color".equals(json.optString("borderColor"));
    borderColor = findBorderColor ? Color.TRANSPARENT : color(json, "borderColor", Color.TRANSPARENT);
    findBackgroundColor = "$color".equals(json.optString("backgroundColor"));
    backgroundColor = findBackgroundColor ? Color.TRANSPARENT : color(json, "backgroundColor", Color.TRANSPARENT);
    findTextColor = "$color".equals(json.optString("textColor"));
    textColor = findTextColor ? Color.BLACK : color(json, "textColor", Color.BLACK);
    findTextBackgroundColor = "$color".equals(json.optString("textBackgroundColor"));
    textSize = (float) json.optDouble("textSize", 14);
    cornerRadius = length(json, "cornerRadius");
    opacity = (float) json.optDouble("opacity", 1);
    JSONArray gradient = json.optJSONArray("gradient");
    if (gradient != null) {
      backgroundGradient = new int[gradient.length()];
      for (int i = 0; i < gradient.length(); i++) {
        backgroundGradient[i] = Color.parseColor(gradient.getString(i));
      }
    }

    paginate = json.optBoolean("paginate", false);
    scrollBars = json.optBoolean("scrollBars", false);
    justifyItems = json.optBoolean("justifyItems", false);
    direction = json.optString("direction", "vertical");
    barPosition = json.optString("barPosition", "top");

    leftOf = json.optString("leftOf", null);
    rightOf = json.optString("rightOf", null);
    above = json.optString("above", null);
    below = json.optString("below", null);
    align = json.optString("align", null);
    verticalAlign = json.optString("verticalAlign", null);
    left = length(json, "left");
    right = length(json, "right");
    top = length(json, "top");
    bottom = length(json, "bottom");

    if (json.has("leadingPattern")) {
      leadingPattern = pattern(json.getJSONObject("leadingPattern"));
    }
    JSONArray patternsJson = json.optJSONArray("patterns");
    if (patternsJson != null) {
      patterns = new ArrayList<>();
      for (int i = 0; i < patternsJson.length(); i++) {
        patterns.add(pattern(patternsJson.getJSONObject(i)));
      }
    }
  }

  private static Pattern pattern(JSONObject json) throws JSONException {
    Pattern pattern = new Pattern();
    pattern.items = new ArrayList<>();
    int reached = 0;
    JSONArray items = json.getJSONArray("items");
    for (int i = 0; i < items.length(); i++) {
      JSONObject itemJson = items.getJSONObject(i);
      Item item = new Item();
      item.x = itemJson.optInt("x", 0);
      item.y = itemJson.optInt("y", 0);
      item.width = itemJson.optInt("width", 1);
      item.height = itemJson.optInt("height", 1);
      reached = Math.max(reached, item.y + item.height);
      pattern.items.add(item);
    }
    pattern.rows = json.optInt("rows", reached);
    return pattern;
  }

  private int length(JSONObject json, String key) {
    return Math.round((float) json.optDouble(key, 0) * density);
  }

  private int size(JSONObject json, String key) {
    String value = json.optString(key, "wrap");
    if (value.equals("match")) {
      return ViewGroup.LayoutParams.MATCH_PARENT;
    }
    if (value.equals("wrap")) {
      return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    return length(json, key);
  }

  private static int color(JSONObject json, String key, int otherwise) {
    return json.has(key) ? Color.parseColor(json.optString(key)) : otherwise;
  }
}
