package com.evrelio.previewer.views;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrelio.previewer.PreviewActivity;
import com.evrelio.previewer.R;
import com.evrelio.previewer.content.AppDetails;
import com.evrelio.previewer.content.hubs.HubsArticle;
import com.evrelio.previewer.content.hubs.HubsCategory;
import com.evrelio.previewer.controllers.ParentAppController;
import com.evrelio.previewer.helpers.FlipbookDownloader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Helpers that the templated views share: design lookups, data, colours, placement, actions. */
public class TemplatedView {
  private static final String TAG = "TemplatedView";

  // screen name, then the id that the design gives a view, to that view
  private static final Map<String, Map<String, View>> rememberedViews = new HashMap<>();

  /** A background whose border keeps its width when a "$color" border colour comes later. */
  private static class Background extends GradientDrawable {
    int borderWidth;
  }

  /** Plays a trigger's animations when a grid's scroll crosses a point. */
  private static class OnScrollAction {
    String screen;
    String trigger;
    int point;
  }

  /**
   * The object under key: given in place, or the name of one in the map (a style). A missing key
   * gives an empty object, so every default applies.
   */
  public static JSONObject getObjectMappingString(String key, JSONObject json, Map<String, JSONObject> styles) throws JSONException {
    Object value = json.opt(key);
    if (value instanceof JSONObject) {
      return (JSONObject) value;
    }
    if (value instanceof String) {
      JSONObject named = styles.get(value);
      if (named == null) {
        throw new JSONException("Cannot find " + key + " " + value);
      }
      return named;
    }
    return new JSONObject();
  }

  /**
   * The variations of a layout: json is a layout's name, one layout object, or an array of them.
   * An unknown name gives none.
   */
  public static List<JSONObject> getLayoutVariationsJson(Object json, Map<String, JSONObject> styles, Map<String, List<JSONObject>> layouts) throws JSONException {
    List<JSONObject> variations = new ArrayList<>();
    if (json instanceof String) {
      List<JSONObject> named = layouts.get(json);
      if (named != null) {
        variations.addAll(named);
      }
    } else if (json instanceof JSONObject) {
      variations.add((JSONObject) json);
    } else if (json instanceof JSONArray) {
      for (int i = 0; i < ((JSONArray) json).length(); i++) {
        variations.add(((JSONArray) json).getJSONObject(i));
      }
    }
    return variations;
  }

  /** Keeps the view that a screen's design names id; a later view of that name takes its place. */
  public static void rememberView(String screen, String id, View view) {
    if (!rememberedViews.containsKey(screen)) {
      rememberedViews.put(screen, new HashMap<String, View>());
    }
    rememberedViews.get(screen).put(id, view);
  }

  // the tag under key of the view or of its nearest ancestor that has one
  private static Object findTag(View view, int key) {
    for (View v = view; v != null; ) {
      if (v.getTag(key) != null) {
        return v.getTag(key);
      }
      ViewParent parent = v.getParent();
      v = parent instanceof View ? (View) parent : null;
    }
    return null;
  }

  /** The category tagged on the view or its nearest ancestor, else the current category. */
  public static HubsCategory getCategory(View view) {
    if (AppDetails.hubsController == null) {
      return null;
    }
    Object categoryId = findTag(view, R.id.tag_id_category_id);
    if (categoryId != null) {
      return AppDetails.hubsController.getCategoryWithId(categoryId.toString());
    }
    return AppDetails.hubsController.getCurrentCategory();
  }

  /** A category shows the image of its first article. */
  public static void setCategoryImage(SimpleDraweeView image, HubsCategory category) {
    HubsArticle first = category.getArticle(0);
    image.setImageURI(first != null ? first.imageURL : null);
  }

  // a "#RRGGBB" colour; null (no colour given) changes nothing
  public static void addColor(List<View> views, String color) {
    if (color == null) {
      return;
    }
    for (View view : views) {
      if (view instanceof TextView) {
        ((TextView) view).setTextColor(Color.parseColor(color));
      }
    }
  }

  // the colour behind the text itself, so it is set after the text
  public static void addTextBackgroundColor(List<View> views, String color) {
    if (color == null) {
      return;
    }
    for (View view : views) {
      if (view instanceof TextView) {
        SpannableString text = new SpannableString(((TextView) view).getText());
        text.setSpan(new BackgroundColorSpan(Color.parseColor(color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) view).setText(text);
      }
    }
  }

  public static void addBackgroundColor(List<View> views, String color) {
    if (color == null) {
      return;
    }
    for (View view : views) {
      background(view).setColor(Color.parseColor(color));
    }
  }

  public static void addBorderColor(List<View> views, String color) {
    if (color == null) {
      return;
    }
    for (View view : views) {
      Background background = background(view);
      background.setStroke(background.borderWidth, Color.parseColor(color));
    }
  }

  private static Background background(View view) {
    if (!(view.getBackground() instanceof Background)) {
      addBackground(view, 0, Color.TRANSPARENT, Color.TRANSPARENT, 0, null);
    }
    return (Background) view.getBackground();
  }

  /** A gradient, when given, runs from top to bottom in place of the background colour. */
  public static void addBackground(View view, int borderWidth, int borderColor, int backgroundColor, float cornerRadius, int[] gradient) {
    Background background = new Background();
    background.borderWidth = borderWidth;
    if (gradient != null) {
      background.setColors(gradient);
    } else {
      background.setColor(backgroundColor);
    }
    background.setCornerRadius(cornerRadius);
    background.setStroke(borderWidth, borderColor);
    view.setBackground(background);
  }

  public static void setOpacity(View view, float opacity) {
    view.setAlpha(opacity);
  }

  /**
   * Places the view in its RelativeLayout: beside the views whose ids are given (ids not in
   * viewIds are skipped), at an edge or the centre ("left", "right", "center"; "top", "bottom",
   * "center"), with margins from the edges.
   */
  public static void addRelativeLayoutParams(View view, Map<String, Integer> viewIds, String leftOf, String rightOf, String above, String below, int left, int right, int top, int bottom, String align, String verticalAlign) {
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
    String[] ids = {leftOf, rightOf, above, below};
    int[] verbs = {RelativeLayout.LEFT_OF, RelativeLayout.RIGHT_OF, RelativeLayout.ABOVE, RelativeLayout.BELOW};
    for (int i = 0; i < ids.length; i++) {
      if (ids[i] != null && viewIds.get(ids[i]) != null) {
        lp.addRule(verbs[i], viewIds.get(ids[i]));
      }
    }
    if ("left".equals(align)) {
      lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    } else if ("right".equals(align)) {
      lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    } else if ("center".equals(align)) {
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }
    if ("top".equals(verticalAlign)) {
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    } else if ("bottom".equals(verticalAlign)) {
      lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    } else if ("center".equals(verticalAlign)) {
      lp.addRule(RelativeLayout.CENTER_VERTICAL);
    }
    lp.setMargins(left, top, right, bottom);
    view.setLayoutParams(lp);
  }

  /**
   * Nothing of an article is downloaded in the previewer, so its button offers the download.
   */
  public static void updateDownloadButton(View button, HubsArticle article, String screen) {
    FlipbookDownloader.ViewHolder views = (FlipbookDownloader.ViewHolder) button.getTag(R.id.tag_id_download_button_viewholder);
    views.label.setText("Download");
  }

  // the download button is a text view of a layout, tagged "downloadButton"
  public static FlipbookDownloader.ViewHolder getDownloadButtonViews(View button) {
    FlipbookDownloader.ViewHolder views = new FlipbookDownloader.ViewHolder();
    views.label = (TextView) button;
    return views;
  }

  /**
   * A tap performs the action with what is tagged on the view or its ancestors:
   * openArticle and openSection open the tagged article ("article" screen), or else the
   * category ("articles" screen); openParentApp shows the screen again with the tagged mapping;
   * openChildApp opens the tagged app.
   */
  public static void addAction(View view, final String action, final String screen) {
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG, "Action " + action + " on " + screen);
        if (action.equals("openArticle") || action.equals("openSection")) {
          HubsCategory category = getCategory(v);
          Object articleId = findTag(v, R.id.tag_id_article_id);
          AppDetails.hubsController.setCurrentCategory(category);
          if (articleId == null) {
            ((PreviewActivity) v.getContext()).showScreen("articles");
            return;
          }
          for (int i = 0; i < category.currentDownloadedArticles(); i++) {
            if (category.getArticle(i).getArticleID().equals(articleId)) {
              AppDetails.hubsController.setCurrentArticle(category.getArticle(i));
            }
          }
          ((PreviewActivity) v.getContext()).showScreen("article");
        } else if (action.equals("openParentApp")) {
          ParentAppController.currentMappingId = (String) findTag(v, R.id.tag_id_mapping_id);
          // built again, a grid's cells take the item or parentItem layout of the new children
          ((PreviewActivity) v.getContext()).showScreen(screen);
        } else if (action.equals("openChildApp")) {
          ((PreviewActivity) v.getContext()).openApp((String) findTag(v, R.id.tag_id_child_app_id));
        } else {
          Log.w(TAG, "Unknown action: " + action);
        }
      }
    });
  }

  /** A grid's "onScroll": [{"at": dp scrolled, "trigger": name}, ...]. */
  public static List getOnScrollActions(JSONObject json, ViewGroup parent, Map<String, Integer> viewIds, String screen) throws JSONException {
    List<OnScrollAction> actions = new ArrayList<>();
    JSONArray actionsJson = json.optJSONArray("onScroll");
    for (int i = 0; actionsJson != null && i < actionsJson.length(); i++) {
      OnScrollAction action = new OnScrollAction();
      action.screen = screen;
      action.trigger = actionsJson.getJSONObject(i).getString("trigger");
      action.point = Math.round((float) actionsJson.getJSONObject(i).getDouble("at") * Resources.getSystem().getDisplayMetrics().density);
      actions.add(action);
    }
    return actions;
  }

  /**
   * Plays the trigger of each action whose point lies between the old and the new scroll, either
   * way. A grid scrolls along one axis, so the other total stays 0 and the two add up.
   */
  public static void performOnScrollActions(int x, int y, int oldX, int oldY, View view, List actions) {
    for (Object object : actions) {
      OnScrollAction action = (OnScrollAction) object;
      if ((oldX + oldY < action.point) != (x + y < action.point)) {
        TemplatedAnimator.play(action.screen, action.trigger);
      }
    }
  }

  /**
   * Keeps the animations JSON on the view, then, unless skipped, makes the view's animations and
   * adds them to the animations that their triggers play. Without a view only the triggers are
   * registered.
   */
  public static List<TemplatedAnimator.Animation> parseAnimations(JSONArray animations, View view, Map<String, List<TemplatedAnimator.Animation>> triggerToAnimations, boolean skipParsing) throws JSONException {
    List<TemplatedAnimator.Animation> parsed = new ArrayList<>();
    if (view != null) {
      view.setTag(R.id.tag_id_animations_json, animations);
    }
    if (skipParsing) {
      return parsed;
    }
    for (int i = 0; i < animations.length(); i++) {
      JSONObject json = animations.getJSONObject(i);
      String trigger = json.getString("trigger");
      if (triggerToAnimations != null && !triggerToAnimations.containsKey(trigger)) {
        triggerToAnimations.put(trigger, new ArrayList<TemplatedAnimator.Animation>());
      }
      if (view != null) {
        TemplatedAnimator.Animation animation = new TemplatedAnimator.Animation(view, json);
        parsed.add(animation);
        if (triggerToAnimations != null) {
          triggerToAnimations.get(trigger).add(animation);
        }
      }
    }
    return parsed;
  }
}
