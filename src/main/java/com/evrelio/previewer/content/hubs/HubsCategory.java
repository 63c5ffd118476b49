package com.evrelio.previewer.content.hubs;

import android.util.Log;

import com.evrelio.previewer.content.AppDetails;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// a section of the hub and the articles downloaded for it
public class HubsCategory {

  private static final String TAG = "HubsCategory";
  // how many articles one request for more asks for
  private static final int ARTICLES_PER_REQUEST = 50;

  private final String categoryId;
  private final String title;
  private final String color;
  public int numArticles;
  public boolean isCollapsed;
  private final List<HubsArticle> articles = new ArrayList<>();

  public HubsCategory(JSONObject json) throws JSONException {
    categoryId = json.get("id").toString();
    title = json.getString("title");
    color = json.optString("color", null);
    numArticles = json.optInt("items_count", 0);
    isCollapsed = json.optBoolean("collapsed", false);
  }

  public String getCategoryId() {
    return categoryId;
  }

  public String getTitle() {
    return title;
  }

  public String getColor() {
    return color;
  }

  /**
   * An article already held (same id) is replaced rather than repeated. A position of -1 keeps
   * its place, or appends a new one; any other position (a refresh) places it at that index.
   */
  public synchronized void addArticle(JSONObject json, int position) {
    HubsArticle article = new HubsArticle(json);
    int existing = -1;
    for (int i = 0; i < articles.size(); i++) {
      if (articles.get(i).getArticleID().equals(article.getArticleID())) {
        existing = i;
        break;
      }
    }
    if (position < 0) {
      if (existing >= 0) {
        articles.set(existing, article);
      } else {
        articles.add(article);
      }
      return;
    }
    if (existing >= 0) {
      articles.remove(existing);
    }
    articles.add(Math.min(position, articles.size()), article);
  }

  // null when there is no article at that index
  public synchronized HubsArticle getArticle(int index) {
    if (index < 0 || index >= articles.size()) {
      return null;
    }
    return articles.get(index);
  }

  public synchronized int currentDownloadedArticles() {
    return articles.size();
  }

  synchronized JSONArray articlesJson() {
    JSONArray array = new JSONArray();
    for (HubsArticle article : articles) {
      array.put(article.json);
    }
    return array;
  }

  /**
   * Fetches the articles that follow the ones already downloaded and adds them.
   * @return "" on success, otherwise what went wrong
   */
  public String getMoreArticles() {
    String urlString = AppDetails.hubsEndpoint() + AppDetails.hubId + "/sections/" + categoryId
      + "/items?appkey=" + AppDetails.appkey + "&items_count=" + ARTICLES_PER_REQUEST
      + "&offset=" + currentDownloadedArticles();
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
      connection.setRequestProperty("Accept", "application/json");
      int response = connection.getResponseCode();
      if (response < HttpURLConnection.HTTP_OK || response >= HttpURLConnection.HTTP_BAD_REQUEST) {
        connection.disconnect();
        return "Failed to load more articles, status code: " + response;
      }
      StringBuilder sb = new StringBuilder();
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String line;
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }
      connection.disconnect();
      JSONArray more = new JSONArray(sb.toString());
      for (int i = 0; i < more.length(); i++) {
        addArticle(more.getJSONObject(i), -1);
      }
      return "";
    } catch (Exception e) {
      Log.w(TAG, "Failed to load more articles", e);
      return "Failed to load more articles: " + e;
    }
  }
}
