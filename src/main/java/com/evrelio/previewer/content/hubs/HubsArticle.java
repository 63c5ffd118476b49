package com.evrelio.previewer.content.hubs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

// one article of a hub section, as the hubs API gives it
public class HubsArticle {

  public String imageURL;
  // the article as it came, so that it can be cached again
  final JSONObject json;

  public HubsArticle(JSONObject json) {
    this.json = json;
    imageURL = json.optString("image_url", null);
  }

  public String getArticleID() {
    return json.optString("id");
  }

  public String getTitle() {
    return json.optString("title");
  }

  public String getAuthorName() {
    return json.optString("author_name");
  }

  public String getSummary() {
    return json.optString("summary");
  }

  // "2026-12-01T10:00:00Z" gives "1 Dec 2026"; a date that cannot be read is shown as it is
  public String getHumanizedDate() {
    String date = json.optString("published_at");
    try {
      SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
      Date parsed = in.parse(date);
      return new SimpleDateFormat("d MMM yyyy", Locale.US).format(parsed);
    } catch (ParseException e) {
      return date;
    }
  }
}
