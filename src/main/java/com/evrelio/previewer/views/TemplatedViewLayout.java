package com.evrelio.previewer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrelio.previewer.R;
import com.evrelio.previewer.content.AppDetails;
import com.evrelio.previewer.content.ImageResource;
import com.evrelio.previewer.content.hubs.HubsArticle;
import com.evrelio.previewer.helpers.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one variation of a layout (index picks it, cycling) and adds it to parent when there is
 * one. An element is {"type", "id", "style", "tag", "action", "animations", ...} of a type:
 * "layout" (the default: a RelativeLayout of its "children"), "text" ("text"), "image" ("image",
 * a name of the design's images), "web" ("html", shown in an UnclickableWebView), "grid"
 * (TemplatedViewGrid) or "tabs" (TemplatedViewTabs). A "tag" of "$title", "$author", "$date",
 * "$summary" or "$image" marks where a grid or tab bar puts its data; outside them these show the
 * current article. "downloadButton" tags a text as an article's download button.
 */
public class TemplatedViewLayout {
  public View view;

  private final Map<String, JSONObject> styles;
  private final Map<String, List<JSONObject>> layouts;
  private final Map<String, ImageResource> images;
  private final Map<String, Typeface> fonts;
  private final Context context;
  private final String screen;
  private final boolean create;
  private final boolean skipAnimationsParsing;

  public TemplatedViewLayout(int index, Object json, ViewGroup parent, Map<String, Integer> viewIds,
                             Map<String, JSONObject> styles, Map<String, List<JSONObject>> layouts,
                             Map<String, ImageResource> images, Map<String, Typeface> fonts,
                             Context context, String screen, boolean create, boolean skipAnimationsParsing)
    throws JSONException {
    this.styles = styles;
    this.layouts = layouts;
    this.images = images;
    this.fonts = fonts;
    this.context = context;
    this.screen = screen;
    this.create = create;
    this.skipAnimationsParsing = skipAnimationsParsing;
    List<JSONObject> variations = TemplatedView.getLayoutVariationsJson(json, styles, layouts);
    if (variations.isEmpty()) {
      throw new JSONException("Cannot find layout " + json);
    }
    if (!TemplatedAnimator.screenToTriggerToAnimationsMap.containsKey(screen)) {
      TemplatedAnimator.screenToTriggerToAnimationsMap.put(screen, new HashMap<String, List<TemplatedAnimator.Animation>>());
    }
    // a layout built for a grid cell or a tab gets no id map: its ids only place its own views
    view = build(variations.get(index % variations.size()), parent, viewIds != null ? viewIds : new HashMap<String, Integer>());
  }

  // the current article's value for a data tag, or null
  private static String currentArticleValue(String tag) {
    HubsArticle article = AppDetails.hubsController != null ? AppDetails.hubsController.getCurrentArticle() : null;
    if (article == null) {
      return null;
    }
    switch (tag) {
      case "$title": return article.getTitle();
      case "$author": return article.getAuthorName();
      case "$date": return article.getHumanizedDate();
      case "$summary": return article.getSummary();
      case "$image": return article.imageURL;
      default: return null;
    }
  }

  private View build(JSONObject json, ViewGroup parent, Map<String, Integer> viewIds) throws JSONException {
    String type = json.optString("type", "layout");
    if (type.equals("grid")) {
      return new TemplatedViewGrid(json, parent, viewIds, styles, layouts, images, fonts, context, screen, create, skipAnimationsParsing).view;
    }
    if (type.equals("tabs")) {
      return new TemplatedViewTabs(json, parent, viewIds, styles, layouts, images, fonts, context, screen, create, skipAnimationsParsing).view;
    }
    Map<String, List<TemplatedAnimator.Animation>> triggers = TemplatedAnimator.screenToTriggerToAnimationsMap.get(screen);
    JSONArray children = json.optJSONArray("children");
    if (!create) {
      // only walk the tree, so that the animations' triggers get registered
      if (AppDetails.isAnimationsEnabled && json.has("animations")) {
        TemplatedView.parseAnimations(json.getJSONArray("animations"), null, triggers, skipAnimationsParsing);
      }
      for (int i = 0; children != null && i < children.length(); i++) {
        build(children.getJSONObject(i), null, viewIds);
      }
      return null;
    }

    TemplatedStyle style = new TemplatedStyle(TemplatedView.getObjectMappingString("style", json, styles), context);
    String tag = json.optString("tag", null);
    String data = tag != null ? currentArticleValue(tag) : null;
    View view;
    if (type.equals("text")) {
      TextView text = new TextView(context);
      text.setText(data != null ? data : json.optString("text"));
      text.setTextColor(style.textColor);
      text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
      view = text;
    } else if (type.equals("image")) {
      SimpleDraweeView image = new SimpleDraweeView(context);
      ImageResource resource = images.get(json.optString("image"));
      if (data != null || resource != null) {
        image.setImageURI(data != null ? data : resource.uri);
      }
      view = image;
    } else if (type.equals("web")) {
      UnclickableWebView web = new UnclickableWebView(context, null);
      web.loadData(json.optString("html"), "text/html", "UTF-8");
      view = web;
    } else if (type.equals("layout")) {
      view = new RelativeLayout(context);
    } else {
      throw new JSONException("Do not know how to build " + type);
    }

    if (json.has("id")) {
      String id = json.getString("id");
      Integer generatedId = viewIds.get(id);
      if (generatedId == null) {
        generatedId = Utils.generateViewId();
        viewIds.put(id, generatedId);
      }
      TemplatedView.rememberView(screen, id, view);
      view.setId(generatedId);
    }
    if (tag != null) {
      view.setTag(tag);
    }
    if (parent != null) {
      parent.addView(view);
      view.getLayoutParams().width = style.width;
      view.getLayoutParams().height = style.height;
    } else {
      view.setLayoutParams(new ViewGroup.LayoutParams(style.width, style.height));
    }
    view.setPadding(style.paddingLeft, style.paddingTop + style.offset, style.paddingRight, style.paddingBottom);
    TemplatedView.addBackground(view, style.borderWidth, style.borderColor, style.backgroundColor, style.cornerRadius, style.backgroundGradient);
    TemplatedView.setOpacity(view, style.opacity);
    // "$color" marks the view to take the colour of the category or child it shows
    if (style.findTextColor)
      view.setTag(R.id.tag_id_color, "$color");
    if (style.findTextBackgroundColor)
      view.setTag(R.id.tag_id_color_for_text_background, "$color");
    if (style.findBackgroundColor)
      view.setTag(R.id.tag_id_color_for_background, "$color");
    if (style.findBorderColor)
      view.setTag(R.id.tag_id_color_for_border, "$color");
    if (parent instanceof RelativeLayout) {
      TemplatedView.addRelativeLayoutParams(view, viewIds, style.leftOf, style.rightOf, style.above, style.below, style.left, style.right, style.top, style.bottom, style.align, style.verticalAlign);
    }
    if (json.has("action")) {
      TemplatedView.addAction(view, json.getString("action"), screen);
    }
    if (AppDetails.isAnimationsEnabled && json.has("animations")) {
      TemplatedAnimator.applyFirstKeyFrameImmediately(TemplatedView.parseAnimations(json.getJSONArray("animations"), view, triggers, skipAnimationsParsing));
    }
    for (int i = 0; children != null && i < children.length(); i++) {
      build(children.getJSONObject(i), (ViewGroup) view, viewIds);
    }
    return view;
  }
}
