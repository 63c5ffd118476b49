package com.evrelio.previewer.content.parent;

import org.json.JSONObject;

// one entry of a parent app's mapping: an app, or a question that leads to another mapping
public class Child {

  public String answerText;
  public String additionalText;
  public String cellImage;
  public boolean isApp;
  public String appId;
  public String mappingId;
  public String color;

  public Child(JSONObject json) {
    answerText = json.optString("answerText");
    additionalText = json.optString("additionalText");
    cellImage = json.optString("cellImage", null);
    appId = json.optString("appId", null);
    mappingId = json.optString("mappingId", null);
    isApp = appId != null;
    color = json.optString("color", null);
  }
}
