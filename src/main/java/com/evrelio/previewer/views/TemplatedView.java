package com.evrelio.previewer.views;

import android.view.View;
import android.view.ViewGroup;

import com.evrelio.previewer.content.hubs.HubsArticle;
import com.evrelio.previewer.content.hubs.HubsCategory;
import com.evrelio.previewer.helpers.FlipbookDownloader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// SKELETON: to be written
public class TemplatedView {
  private static UnsupportedOperationException skeleton() {
    return new UnsupportedOperationException("SKELETON");
  }

  public static JSONObject getObjectMappingString(String key, JSONObject json, Map<String, JSONObject> styles) throws JSONException { throw skeleton(); }
  public static List<JSONObject> getLayoutVariationsJson(Object json, Map<String, JSONObject> styles, Map<String, List<JSONObject>> layouts) throws JSONException { throw skeleton(); }
  public static void rememberView(String screen, String id, View view) { throw skeleton(); }
  public static HubsCategory getCategory(View view) { throw skeleton(); }
  public static void setCategoryImage(SimpleDraweeView image, HubsCategory category) { throw skeleton(); }
  public static void addColor(List<View> views, String color) { throw skeleton(); }
  public static void addTextBackgroundColor(List<View> views, String color) { throw skeleton(); }
  public static void addBackgroundColor(List<View> views, String color) { throw skeleton(); }
  public static void addBorderColor(List<View> views, String color) { throw skeleton(); }
  public static void addBackground(View view, int borderWidth, int borderColor, int backgroundColor, float cornerRadius, int[] gradient) { throw skeleton(); }
  public static void setOpacity(View view, float opacity) { throw skeleton(); }
  public static void addRelativeLayoutParams(View view, Map<String, Integer> viewIds, String leftOf, String rightOf, String above, String below, int left, int right, int top, int bottom, String align, String verticalAlign) { throw skeleton(); }
  public static void updateDownloadButton(View button, HubsArticle article, String screen) { throw skeleton(); }
  public static FlipbookDownloader.ViewHolder getDownloadButtonViews(View button) { throw skeleton(); }
  public static void addAction(View view, String action, String screen) { throw skeleton(); }
  public static List getOnScrollActions(JSONObject json, ViewGroup parent, Map<String, Integer> viewIds, String screen) throws JSONException { throw skeleton(); }
  public static void performOnScrollActions(int x, int y, int oldX, int oldY, View view, List actions) { throw skeleton(); }
  public static List<Object> parseAnimations(JSONArray animations, View view, Map<String, List<Object>> triggerToAnimations, boolean skipParsing) throws JSONException { throw skeleton(); }
}
