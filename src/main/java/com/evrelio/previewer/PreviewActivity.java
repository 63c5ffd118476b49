package com.evrelio.previewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.evrelio.previewer.content.AppDetails;
import com.evrelio.previewer.content.DesignProfile;
import com.evrelio.previewer.content.ImageResource;
import com.evrelio.previewer.content.LoadedApp;
import com.evrelio.previewer.controllers.CacheController;
import com.evrelio.previewer.controllers.HubsController;
import com.evrelio.previewer.controllers.LoadingController;
import com.evrelio.previewer.controllers.ParentAppController;
import com.evrelio.previewer.views.TemplatedViewLayout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens an app's design in the previewer: loads its hub or its children and shows its screens.
 * The app is chosen by EXTRA_APP (the app id of a shipped or already loaded design) or given
 * whole by EXTRA_DESIGN; EXTRA_ENDPOINT points the hubs API elsewhere.
 */
public class PreviewActivity extends Activity {

  private static final String TAG = "PreviewActivity";

  public static final String EXTRA_APP = "app";
  public static final String EXTRA_DESIGN = "design";
  public static final String EXTRA_ENDPOINT = "endpoint";

  // the designs that ship with the previewer
  private static final int[] SAMPLE_DESIGNS = {R.raw.hub_app, R.raw.parent_app};

  private JSONObject design;
  private final Map<String, Integer> viewIds = new HashMap<>();
  private final Map<String, JSONObject> styles = new HashMap<>();
  private final Map<String, List<JSONObject>> layouts = new HashMap<>();
  private final Map<String, ImageResource> images = new HashMap<>();
  private final Map<String, Typeface> fonts = new HashMap<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // buffer memory chunks and no native code: images decode on a device and in a JVM host alike
    Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
      .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
      .experiment().setNativeCodeDisabled(true)
      .build());
    AndroidNetworking.initialize(getApplicationContext());
    CacheController.init(this);
    if (getIntent().hasExtra(EXTRA_ENDPOINT)) {
      AppDetails.endpoint = getIntent().getStringExtra(EXTRA_ENDPOINT);
    }
    try {
      open();
    } catch (JSONException e) {
      Log.e(TAG, "Cannot open the design", e);
      showMessage("This app's design cannot be read");
    }
  }

  private void open() throws JSONException {
    LoadingController.restoreCachedLoadedApps();
    design = getIntent().hasExtra(EXTRA_DESIGN)
      ? new JSONObject(getIntent().getStringExtra(EXTRA_DESIGN))
      : findDesign(getIntent().getStringExtra(EXTRA_APP));
    if (design == null) {
      showMessage("No app to open");
      return;
    }
    final String pin = design.getString("pin");
    String appId = design.getString("appId");
    CacheController.updateJson(pin + "_design", "", design.toString());
    LoadingController.addToLoadedAppList(design.optString("name"), pin, appId);

    // every loaded app's trial is checked; an app whose trial has ended is removed with its cache
    AppDetails.designProfiles.clear();
    // in the loaded apps' order: removeExpiredTrials deletes by these positions
    for (int i = 0; i < LoadingController.getAllLoadedAppsCount(); i++) {
      LoadedApp app = LoadingController.getLoadedApp(i);
      String cached = CacheController.getJson(app.getPin() + "_design", "");
      if (cached != null) {
        AppDetails.designProfiles.add(new DesignProfile(app.getPin(), new JSONObject(cached).optString("trialEndDate", null)));
      }
    }
    new LoadingController().removeExpiredTrials();
    if (!isLoaded(pin)) {
      showMessage("The trial of " + design.optString("name") + " has ended");
      return;
    }

    AppDetails.pin = pin;
    AppDetails.hubId = design.optString("hubId");
    AppDetails.appkey = design.optString("appKey");
    AppDetails.isAnimationsEnabled = design.optBoolean("animationsEnabled", true);
    readDesign();

    LoadingController loadingController = new LoadingController();
    if (design.has("mappings")) {
      if (!loadingController.isParentApp(appId)) {
        AppDetails.parentAppIDList.add(appId);
      }
      AppDetails.parentAppController = new ParentAppController(design.getJSONObject("mappings"), design.getString("startMapping"));
      showScreen(design.getString("startScreen"));
    } else {
      if (!loadingController.isStandardApp(appId)) {
        AppDetails.standardAppList.add(appId);
      }
      AppDetails.hubsController = new HubsController();
      new HubLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pin, AppDetails.hubId);
    }
  }

  // loads the app's hub off the main thread, then shows the first screen
  private class HubLoadTask extends AsyncTask<String, Void, Integer> {
    @Override
    protected Integer doInBackground(String... pinAndHub) {
      return AppDetails.hubsController.loadCategoriesForPublication(pinAndHub[0], pinAndHub[1]);
    }

    @Override
    protected void onPostExecute(Integer result) {
      if (result != 0) {
        Log.w(TAG, "The hub could not be loaded: " + result);
        // with no cached sections to fall back on there is nothing to show
        if (AppDetails.hubsController.currentCategories.isEmpty()) {
          showMessage("The hub of " + design.optString("name") + " could not be loaded");
          return;
        }
      }
      try {
        showScreen(design.getString("startScreen"));
      } catch (JSONException e) {
        Log.e(TAG, "The design has no start screen", e);
      }
    }
  }

  private boolean isLoaded(String pin) {
    for (int i = 0; i < LoadingController.getAllLoadedAppsCount(); i++) {
      if (LoadingController.getLoadedApp(i).getPin().contentEquals(pin)) {
        return true;
      }
    }
    return false;
  }

  // a shipped design, else the cached design of a loaded app
  private JSONObject findDesign(String appId) throws JSONException {
    for (int id : SAMPLE_DESIGNS) {
      InputStream in = getResources().openRawResource(id);
      JSONObject sample = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
      if (sample.getString("appId").equals(appId)) {
        return sample;
      }
    }
    for (LoadedApp app : CacheController.getCachedLoadedApps()) {
      if (app.getAppId().equals(appId)) {
        String cached = CacheController.getJson(app.getPin() + "_design", "");
        return cached != null ? new JSONObject(cached) : null;
      }
    }
    return null;
  }

  private void readDesign() throws JSONException {
    JSONObject designStyles = design.optJSONObject("styles");
    if (designStyles != null) {
      for (Iterator<String> names = designStyles.keys(); names.hasNext(); ) {
        String name = names.next();
        styles.put(name, designStyles.getJSONObject(name));
      }
    }
    JSONObject designLayouts = design.optJSONObject("layouts");
    if (designLayouts != null) {
      for (Iterator<String> names = designLayouts.keys(); names.hasNext(); ) {
        String name = names.next();
        JSONArray variations = designLayouts.getJSONArray(name);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < variations.length(); i++) {
          list.add(variations.getJSONObject(i));
        }
        layouts.put(name, list);
      }
    }
    JSONObject designImages = design.optJSONObject("images");
    if (designImages != null) {
      for (Iterator<String> names = designImages.keys(); names.hasNext(); ) {
        String name = names.next();
        images.put(name, new ImageResource(designImages.getString(name)));
      }
    }
  }

  /** Builds the design's screen of that name in place of the one shown. */
  public void showScreen(String screen) {
    RelativeLayout root = new RelativeLayout(this);
    setContentView(root);
    try {
      new TemplatedViewLayout(0, design.getJSONObject("screens").get(screen), root, viewIds, styles, layouts,
        images, fonts, this, screen, true, false);
    } catch (JSONException e) {
      Log.e(TAG, "Cannot build screen " + screen, e);
      showMessage("This screen cannot be shown");
    }
  }

  /** Opens another app (a parent app's child) in the previewer. */
  public void openApp(String appId) {
    startActivity(new Intent(this, PreviewActivity.class)
      .putExtra(EXTRA_APP, appId)
      .putExtra(EXTRA_ENDPOINT, AppDetails.endpoint));
  }

  private void showMessage(String message) {
    TextView text = new TextView(this);
    text.setText(message);
    setContentView(text);
  }
}
