package com.evrelio.previewer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.evrelio.previewer.content.ImageResource;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// SKELETON: to be written
public class TemplatedViewLayout {
  public View view;

  public TemplatedViewLayout(int index, Object json, ViewGroup parent, Map<String, Integer> viewIds,
                             Map<String, JSONObject> styles, Map<String, List<JSONObject>> layouts,
                             Map<String, ImageResource> images, Map<String, Typeface> fonts,
                             Context context, String screen, boolean create, boolean skipAnimationsParsing)
    throws JSONException {
    throw new UnsupportedOperationException("SKELETON");
  }
}
