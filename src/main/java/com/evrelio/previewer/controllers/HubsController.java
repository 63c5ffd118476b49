package com.evrelio.previewer.controllers;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evrelio.previewer.content.AppDetails;
import com.evrelio.previewer.content.hubs.HubsArticle;
import com.evrelio.previewer.content.hubs.HubsArticleCacheTask;
import com.evrelio.previewer.content.hubs.HubsCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// this class is responsible for fetching hub categories and articles
public class HubsController {

  private static final String TAG = "HubsController";

  // all the Categories lives here
  public ArrayList<HubsCategory> currentCategories = new ArrayList<>();
  // State of current selection
  private HubsCategory currentCategory = null;
  private HubsArticle currentArticle = null;

  /**
   * @param pin app pin
   * @param hubId hub id
   * @return success: 0, failure: non-0
   */
  public int loadCategoriesForPublication(final String pin, String hubId) {

    // Returns 0 on success, -2 for a bad URL or an I/O failure, -3 for a refused connection, or an
    // HTTP status outside 200–399. A successful cache fallback replaces any of these with 0.
    int ret = 0;
    String jsonToImport = "";

    // This URL has no timestamp and is used as the cache lookup key, so cached entries still match
    // on later calls.
    final String urlString = endpoint() + hubId +
      "/sections?appkey=" + AppDetails.appkey;
    // The request uses a URL that changes every second (for example "&t=12345"), so the response
    // is not served from an HTTP cache.
    final String urlTimeKey = urlString + "&t=" + getTimeStamp();

    // Profiling
    // TODO: remove this
    long time1, time2;
    double timePassed;
    time1 = System.currentTimeMillis();

    Log.i(TAG, "Loading hub at Url: " + urlString);

    try {
      HttpURLConnection urlConnection = null;
      try {
        // A malformed URL leaves urlConnection null, which is handled by ret = -2 below.
        urlConnection = (HttpURLConnection) new URL(urlTimeKey).openConnection();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
      if (urlConnection != null) {

        StringBuilder sb = new StringBuilder();

        urlConnection.setRequestProperty("User-Agent", "3dissue-apps-android");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);

        // Profiling start
        // TODO: remove or redo this
        long partStart = System.currentTimeMillis();

        try {
          urlConnection.connect();
        } catch (ConnectException e) {
          // A refused connection only records -3. Execution still goes on to read the response
          // code.
          ret = -3;
        }

        int response = urlConnection.getResponseCode();

        // Only 2xx and 3xx statuses count as success. Any other status is stored in ret, which
        // sends the method to the cached copy below.
        if (response < HttpURLConnection.HTTP_OK || response >= HttpURLConnection.HTTP_BAD_REQUEST) {
          urlConnection.disconnect();
          Log.e(TAG, "HubController failed to retrieve data from api with status code: " + response);
          ret = response;
        } else {
          Log.i(TAG, "HubController successfully received data from api with status code: " + response);
        }

        long partEnd = System.currentTimeMillis();
        Log.d(TAG, "Hub loading phase 1 part 1: " + (partEnd - partStart) / 1000.0);

        // Profiling start
        // TODO: remove
        partStart = System.currentTimeMillis();

        InputStream inputStream = urlConnection.getInputStream();
        // Lines are joined without their breaks. JSON escapes newlines inside strings, so the
        // parsed result is unchanged.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        String temp;
        while ((temp = bufferedReader.readLine()) != null) {
          sb.append(temp);
        }

        partEnd = System.currentTimeMillis();
        Log.d(TAG, "Hub loading phase 1 part 2: " + (partEnd - partStart) / 1000.0);
        jsonToImport = sb.toString();

        urlConnection.disconnect();
      } else {
        ret = -2;
      }
    } catch (IOException e) {
      e.printStackTrace();
      ret = -2;
    }

    time2 = System.currentTimeMillis();
    timePassed = (time2 - time1) / 1000.0;
    Log.d(TAG, "Hub loading phase 1: " + timePassed);

    // Profiling start
    // TODO: remove
    time1 = System.currentTimeMillis();

    // Because of short-circuit evaluation, the body is parsed only when the request succeeded. The
    // cache is tried when either the request or the parse fails, and a failed parse with nothing
    // cached is returned as the failure.
    if (ret != 0 || (ret = parseCategoriesJson(jsonToImport)) != 0) {
      Log.w(TAG, "Trying to load cached json");
      jsonToImport = CacheController.getJson(pin + "_" + hubId, urlString);
      if (jsonToImport != null) {
        ret = parseCategoriesJson(jsonToImport);
      }
    } else {
      if (AppDetails.articleCacheEnabled) {
        // json is valid, update the cache
        Log.w(TAG, "Caching categories json");
        // The cache is overwritten only after the body parsed, so an unparsable response never
        // replaces a good cached copy.
        CacheController.updateJson(pin + "_" + hubId, urlString, jsonToImport);
      }
    }

    // Profiling end
    // TODO: remove or update
    time2 = System.currentTimeMillis();
    timePassed = (time2 - time1) / 1000.0;
    Log.d(TAG, "Hub loading phase 2: " + timePassed);

    // Articles are requested only after categories exist, because they are attached to those
    // category objects.
    if (ret != 0) return ret;


    // Profiling start
    // TODO: remove
    time1 = System.currentTimeMillis();

    // Fetch Articles
    loadArticlesForCategories(pin, hubId);

    // Profiling end
    // TODO: remove or update
    time2 = System.currentTimeMillis();
    timePassed = (time2 - time1) / 1000.0;
    Log.d(TAG, "Hub loading phase 3: " + timePassed);


    return 0;
  }

  /**
   * Take a string containing json and make category objects
   * @param json
   * @return success: 0, failure: non-0
   */
  private int parseCategoriesJson(String json) {
    // Returns -2 for malformed JSON and -1 if a category cannot be built. On failure,
    // currentCategories may hold only the categories built so far.
    int ret = 0;
    JSONArray categoryJsonArray;
    try {
      JSONObject jsonObj;

      categoryJsonArray = new JSONArray(json);

      // The list is replaced rather than cleared. A repeated id in the same array therefore
      // updates items_count instead of adding a second category.
      currentCategories = new ArrayList<>();

      // Profiling start
      // TODO: remove
      long time1 = System.currentTimeMillis();

      // These are reset so that a hub with no featured entry ends with empty strings.
      AppDetails.featuredIconType = "";
      AppDetails.featuredIcon = "";

      // isFeatured is reset per entry, so only an entry whose "featured" key is true counts, and
      // the last such entry's icons win.
      for (int i = 0; i < categoryJsonArray.length(); ++i) {
        boolean isFeatured = false;
        jsonObj = new JSONObject(categoryJsonArray.getString(i));
        final String categoryId = jsonObj.get("id").toString();

        if (jsonObj.has("featured")) {
          isFeatured = jsonObj.getBoolean("featured");
        }
        if (isFeatured) {
          // A featured entry must have icon_type and icon. Otherwise a JSONException turns the
          // whole parse into -2.
          AppDetails.featuredIconType = jsonObj.getString("icon_type");
          AppDetails.featuredIcon = jsonObj.getString("icon");
        }
      } // for (int i = 0; i < categoryJsonArray.length(); ++i) {

      // Profiling end
      // TODO: remove or update
      long time2 = System.currentTimeMillis();
      double timePassed = (time2 - time1) / 1000.0;
      Log.d(TAG, "Hub loading phase 2 part 1: " + timePassed);

      // Profiling start
      // TODO: remove
      time1 = System.currentTimeMillis();

      for (int i = 0, len = categoryJsonArray.length(); i < len; ++i) {
        jsonObj = new JSONObject(categoryJsonArray.getString(i));

        final String categoryId = jsonObj.getString("id");
        // One category that fails to build aborts the rest with -1.
        if (!addCategory(jsonObj, categoryId)) {
          return -1;
        }
      }

      // Profiling end
      // TODO: remove or update
      time2 = System.currentTimeMillis();
      timePassed = (time2 - time1) / 1000.0;
      Log.d(TAG, "Hub loading phase 2 part 2: " + timePassed);
    } catch (JSONException e) {
      e.printStackTrace();
      ret = -2;
    }
    return ret;
  }

  /**
   * fetch articles for every category and add them to the category objects
   */
  private void loadArticlesForCategories(final String pin, final String hubId) {
    // fetch articles from all categories concurrently
    final int n = currentCategories.size();
    // Each category gets its own thread. The joins below make this method return only after every
    // category has finished loading.
    if (n > 0) {
      Thread[] threads = new Thread[n];
      for (int i = 0; i < n; ++i) {
        // copy categoryId to be referenced in anonymous class
        final String categoryId = currentCategories.get(i).getCategoryId();
        threads[i] = new Thread(new Runnable() {
          public void run() {
            fetchArticlesForCategory(pin, hubId, categoryId, false);
          }
        });
        threads[i].start();
      }

      for (int i = 0; i < n; ++i) {
        if (threads[i] != null) {
          try {
            threads[i].join();
          } catch (InterruptedException e) {
            // An interrupted join is logged, and the remaining threads are still joined.
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * 1. fetch articles json
   * 2. and parse the json for given category
   * 3. on error read cached articles into category from cache
   * 4. on success update cache
   *
   * @param pin app pin
   * @param hubId hub id
   * @param categoryId category id
   * @param isRefresh refreshing old category?
   */
  private void fetchArticlesForCategory(String pin, String hubId,
                                        final String categoryId,
                                        final boolean isRefresh) {

    int ret = 0;

    // This is the cache key for the category. It has no timestamp, and each request asks for 50
    // items.
    final String urlString = endpoint() + hubId +
      "/sections/" + categoryId + "/items?appkey=" + AppDetails.appkey +
      "&items_count=50";

    String jsonToImport = "";
    final String urlTimeKey = endpoint() + hubId +
      "/sections/" + categoryId + "/items?appkey=" + AppDetails.appkey +
      "&items_count=50" +"&t="+getTimeStamp();

    Log.i(TAG, "Loading articles at Url: " + urlString);

    try {
      HttpURLConnection urlConnection = null;
      try {
        urlConnection = (HttpURLConnection) new URL(urlTimeKey).openConnection();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }

      if (urlConnection != null) {
        StringBuilder sb = new StringBuilder();

        urlConnection.setRequestProperty("User-Agent", "3dissue-apps-android");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);

        try {
          urlConnection.connect();
        } catch (ConnectException e) {
          // Failures here are only logged. Any exception below leaves jsonToImport empty, which
          // makes the parse return -1 and triggers the cache fallback.
          Log.d(TAG, "Articles: Connection Fail");
        }

        int response = urlConnection.getResponseCode();

        if (response < HttpURLConnection.HTTP_OK || response >= HttpURLConnection.HTTP_BAD_REQUEST) {
          urlConnection.disconnect();
          Log.e(TAG, "HubController failed to retrieve data from api with status code: " + response);
        } else {
          Log.i(TAG, "HubController successfully received data from api with status code: " + response);
        }

        // For a 4xx/5xx status, getInputStream throws. The catch below absorbs that exception.
        InputStream inputStream = urlConnection.getInputStream();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        String temp;
        while ((temp = bufferedReader.readLine()) != null) {
          sb.append(temp);
        }

        jsonToImport = sb.toString();
        urlConnection.disconnect();
      } else {
        Log.d(TAG, "Articles: Connection Null");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }


    // check if json is valid
    if (parseArticlesJson(jsonToImport, categoryId, isRefresh) != 0) {
      // json is NOT valid, try to read cached articles
      ret = parseArticlesJson(CacheController.getJson(pin + "_" + hubId + "_" + categoryId, urlString),
        categoryId, isRefresh);
      // Both the network and the cache failed. The category keeps any articles added before the
      // failure.
      if (ret != 0) {
        Log.e(TAG, "Error parsing cached articles json: " + ret + ". Cannot load articles");
      }
    } else {
      if (AppDetails.articleCacheEnabled) {
        // json is valid, update the cache
        Log.w(TAG, "Caching articles json");
        CacheController.updateJson(pin + "_" + hubId + "_" + categoryId, urlString, jsonToImport);
      }
    }
  }

  /**
   *
   * @param json json string to parse
   * @param categoryId category id to match articles against
   * @param isRefresh refreshing old category?
   * @return success: 0, failure: non-0
   */
  private int parseArticlesJson(String json, String categoryId, boolean isRefresh) {

    // catch blank json outside the try-catch
    if (json == null || json.contentEquals("")) {
      // Null covers a missing cache entry. An empty body returns -1, while malformed JSON returns
      // -2.
      Log.w(TAG, "parseAndStoreArticlesJson: empty json");
      return -1;
    }
    try {
      JSONArray articleJsonArray = new JSONArray(json);

      for (int i = 0, n = articleJsonArray.length(); i < n; ++i) {
        JSONObject jsonObj = new JSONObject(articleJsonArray.getString(i));

        // Articles go to the requested category by default. A section_id that matches a known
        // category (ignoring case) overrides this, and a mismatch is only logged.
        HubsCategory hc = getCategoryWithId(categoryId);
        if (jsonObj.has("section_id")) {
          String id = jsonObj.getString("section_id");
          if (id != null) {
            if (categoryId != null) {
              if (!id.equalsIgnoreCase(categoryId)) {
                Log.w(TAG, "Category id in article differs from category id we are loading articles for!");
              }
            }
            HubsCategory hc1 = getCategoryWithId(id);
            if (hc1 != null) {
              hc = hc1;
            }
          }
        } else {
          Log.w(TAG, "Article to add does not have a category id");
        }

        if (hc != null) {
          // On refresh, the article's array index is passed as its position. Otherwise -1 is
          // passed.
          hc.addArticle(jsonObj, isRefresh ? i : -1);
        } else {
          Log.e(TAG, "Cannot find category to add article to");
        }
      }
    } catch (JSONException e) {
      Log.w(TAG, "Error parsing articles json: " + e);
      return -2;
    }

    // The cache task is handed the requested category only, even when some articles were placed in
    // other categories.
    if (AppDetails.articleCacheEnabled) {
      // every time we modify category content, make sure we store it to cache
      new HubsArticleCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCategoryWithId(categoryId));
    }
    return 0;
  }

  // the hubs API that the categories and articles are fetched from
  protected String endpoint() {
    return AppDetails.hubsEndpoint();
  }

  // return number of categories
  public int count() {
    if (currentCategories == null) {
      return 0;
    }
    return currentCategories.size();
  }

  // returns the arraylist of all categories
  public ArrayList<HubsCategory> getCategories() {
    return currentCategories;
  }

  // returns a category with specified id, returns null otherwise
  public HubsCategory getCategoryWithId(String categoryId) {
    for (HubsCategory hc : currentCategories) {
      // The match ignores case, and the first match wins.
      if (hc.getCategoryId().equalsIgnoreCase(categoryId)) {
        return hc;
      }
    }
    return null;
  }

  // returns category at specified index, defaults to first category if
  // index is out of bounds
  public HubsCategory getCategoryAtIndex(int i) {
    // For example, with 3 categories both 5 and -1 return index 0. An empty list returns null.
    final int maxIndex = count() - 1;
    if (count() == 0) return null;
    if ((i < 0) || (i > maxIndex)) {
      i = 0;
    }
    return currentCategories.get(i);
  }

  public HubsCategory getCurrentCategory() {
    return currentCategory;
  }

  public void setCurrentCategory(HubsCategory cat) {
    if (cat != null) {
      Log.d(TAG, "setCurrentCategory: " + cat.getCategoryId());
    } else {
      Log.d(TAG, "setCurrentCategory: null");
    }
    currentCategory = cat;
  }

  public HubsArticle getCurrentArticle() {
    return currentArticle;
  }

  public void setCurrentArticle(HubsArticle article) {
    if (article != null) {
      Log.d(TAG, "setCurrentArticle: " + article.getArticleID());
    } else {
      Log.d(TAG, "setCurrentArticle: null");
    }

    currentArticle = article;
  }

  /**
   * checks for existence of category in currentCategory.
   * if present, updates the number of articles
   * if not present, make category and add it to currentCategories
   *
   * @param obj
   * @param cat
   * @return true if success, false if fail.
   */
  private boolean addCategory(JSONObject obj, String cat) {

    // check if category already exists
    HubsCategory hubsCatObj = getCategoryWithId(cat);
    if (hubsCatObj != null) { // if same
      try {
        // update number of the articles
        hubsCatObj.numArticles = obj.getInt("items_count");
      } catch (JSONException e) {
        Log.w(TAG, "Error updating number of the articles: " + e);
      }
    } else {
      // same category doesn't exist
      try {
        // TODO: check if the new category is valid

        // Profiling start
        // TODO: remove
        long time1 = System.currentTimeMillis();

        hubsCatObj = new HubsCategory(obj);

        // Profiling end
        // TODO: remove or update
        long time2 = System.currentTimeMillis();
        double timePassed = (time2 - time1) / 1000.0;
        Log.d(TAG, "Hub loading phase 2 part 2 HubsCategory creation: " + timePassed);

      } catch (JSONException e) {
        e.printStackTrace();
        Log.e(TAG, "Error parsing category: " + e);
        return false;
      }

      currentCategories.add(hubsCatObj);
    }

    return true;
  }

  // return unique time stamp (*in seconds*) to append to the urls
  private String getTimeStamp() {
    // Integer division turns 12345678 ms into "12345". Calls within the same second return the
    // same value.
    Long ts = System.currentTimeMillis() / 1000;
    return ts.toString();
  }

  // for triggering an UI action after fetching a category
  public interface HubRefreshCallback {
    public void completed();
  }

  /**
   * Returns immediately. The callback fires later from onPostExecute, which runs on the main
   * thread.
   */
  public void refreshCategories(HubRefreshCallback callback) {
    HubRefreshTask task = new HubRefreshTask(callback);
    task.run();
  }

  public void refreshCategory(HubRefreshCallback callback, HubsCategory cat) {
    // The constructor leaves singleCategory false, so this call also refreshes every category.
    HubRefreshTask task = new HubRefreshTask(callback, cat);
    task.run();
  }

  // refreshes all categories in background
  private class HubRefreshTask extends AsyncTask<Integer, Integer, Integer> {
    private HubRefreshCallback callback;
    private HubsCategory category;
    private boolean singleCategory;

    public HubRefreshTask(@NonNull HubRefreshCallback callback) {
      this.callback = callback;
      singleCategory = false;
    }

    public HubRefreshTask(@NonNull HubRefreshCallback callback, @NonNull HubsCategory category) {
      this.callback = callback;
      singleCategory = false; // TODO: fetch a specific category
      this.category = category;
    }

    public void run() {
      // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks. An AsyncTask runs only
      // once, so each refresh creates a new task.
      this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    @Override
    protected void onPostExecute(Integer integer) {
      super.onPostExecute(integer);
      // callback when we are done fetching all categories
      callback.completed();
    }

    @Override
    protected Integer doInBackground(Integer[] integers) {
      if (singleCategory) { // FIXME: this will never happen until above is fixed
        fetchArticlesForCategory(AppDetails.pin, AppDetails.hubId, category.getCategoryId(), true);
      } else {
        // fetch all hubs
        for (HubsCategory cat : currentCategories) {
          // Categories are fetched one after another here, using the global pin and hubId, with
          // isRefresh set.
          fetchArticlesForCategory(AppDetails.pin, AppDetails.hubId, cat.getCategoryId(), true);
        }
      }
      return null;
    }
  }

}
