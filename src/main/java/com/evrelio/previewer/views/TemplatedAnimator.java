package com.evrelio.previewer.views;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Log;
import android.util.Property;
import android.view.View;

import com.evrelio.previewer.content.AppDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the animations of a screen's views. An animation is
 * {"trigger": name, "keyframes": [{"time": ms, "alpha": a, "x": dp, "y": dp, "scale": s, "rotation": deg}, ...]}:
 * the properties of the first keyframe are animated through the later ones, a keyframe that
 * leaves one out keeps its previous value.
 */
public class TemplatedAnimator {
  private static final String TAG = "TemplatedAnimator";
  // screen name, then trigger name, to the animations that the trigger plays
  public static Map<String, Map<String, List<Animation>>> screenToTriggerToAnimationsMap = new HashMap<>();

  private static final String[] KEYS = {"alpha", "x", "y", "scale", "scale", "rotation"};
  private static final List<Property<View, Float>> PROPERTIES = new ArrayList<>();

  static {
    PROPERTIES.add(View.ALPHA);
    PROPERTIES.add(View.TRANSLATION_X);
    PROPERTIES.add(View.TRANSLATION_Y);
    PROPERTIES.add(View.SCALE_X);
    PROPERTIES.add(View.SCALE_Y);
    PROPERTIES.add(View.ROTATION);
  }

  /** One animation of one view. */
  public static class Animation {
    final View view;
    final JSONArray keyframes;

    Animation(View view, JSONObject json) throws JSONException {
      this.view = view;
      this.keyframes = json.getJSONArray("keyframes");
    }

    // the value of a property in a keyframe, in pixels for x and y
    private float value(JSONObject keyframe, int property) {
      float value = (float) keyframe.optDouble(KEYS[property]);
      return property == 1 || property == 2 ? value * view.getResources().getDisplayMetrics().density : value;
    }

    void start() throws JSONException {
      JSONObject first = keyframes.getJSONObject(0);
      long duration = keyframes.getJSONObject(keyframes.length() - 1).optLong("time", 0);
      List<PropertyValuesHolder> holders = new ArrayList<>();
      for (int p = 0; p < KEYS.length; p++) {
        if (!first.has(KEYS[p])) {
          continue;
        }
        Keyframe[] frames = new Keyframe[keyframes.length()];
        float value = value(first, p);
        for (int k = 0; k < keyframes.length(); k++) {
          JSONObject keyframe = keyframes.getJSONObject(k);
          if (keyframe.has(KEYS[p])) {
            value = value(keyframe, p);
          }
          float fraction = duration > 0 ? (float) keyframe.optLong("time", 0) / duration : 1;
          frames[k] = Keyframe.ofFloat(fraction, value);
        }
        holders.add(PropertyValuesHolder.ofKeyframe(PROPERTIES.get(p), frames));
      }
      ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holders.toArray(new PropertyValuesHolder[0]));
      animator.setDuration(duration);
      animator.start();
    }
  }

  /** Puts each view at the first keyframe of its animations at once. */
  public static void applyFirstKeyFrameImmediately(List<Animation> animations) {
    for (Animation animation : animations) {
      try {
        JSONObject first = animation.keyframes.getJSONObject(0);
        for (int p = 0; p < KEYS.length; p++) {
          if (first.has(KEYS[p])) {
            PROPERTIES.get(p).set(animation.view, animation.value(first, p));
          }
        }
      } catch (JSONException e) {
        Log.e(TAG, "Cannot read the first keyframe: " + e);
      }
    }
  }

  /** Plays the animations that the trigger starts on that screen; with animations off, nothing. */
  public static void play(String screen, String trigger) {
    Map<String, List<Animation>> triggers = screenToTriggerToAnimationsMap.get(screen);
    if (!AppDetails.isAnimationsEnabled || triggers == null || triggers.get(trigger) == null) {
      return;
    }
    for (Animation animation : triggers.get(trigger)) {
      try {
        animation.start();
      } catch (JSONException e) {
        Log.e(TAG, "Cannot play an animation of " + trigger + ": " + e);
      }
    }
  }
}
