/*
 * Persists two kinds of data in the app's files directory: JSON strings under keys, each in its
 * own file inside json_cache beside the url it came from, and the loaded apps as one JSON array
 * file. init must run first, since it sets the directory and file that every other method uses.
 * Each public method is synchronized on the class, so a read, change and rewrite of the loaded
 * apps is not interleaved with another. Read and write failures are logged and give null, an empty
 * or partial list, or no change.
 */
package com.evrelio.previewer.controllers;

import android.content.Context;
import android.util.Log;

import com.evrelio.previewer.content.LoadedApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// keeps the hubs json and the loaded apps in the app's files, so that they outlive the process
public class CacheController {

  private static final String TAG = "CacheController";
  private static final String LOADED_APPS_FILE = "loaded_apps.json";

  private static File cacheDir;
  private static File loadedAppsFile;

  public static void init(Context context) {
    cacheDir = new File(context.getFilesDir(), "json_cache");
    // mkdirs does nothing when the directory already exists, so calling init again is harmless.
    cacheDir.mkdirs();
    loadedAppsFile = new File(context.getFilesDir(), LOADED_APPS_FILE);
  }

  private static File fileFor(String key) throws UnsupportedEncodingException {
    // The key is URL-encoded so that characters such as "/" cannot leave the directory; "1234_hub"
    // stays as it is and names "1234_hub.json".
    return new File(cacheDir, URLEncoder.encode(key, "UTF-8") + ".json");
  }

  /**
   * Entries are found by key alone: the url they were fetched from is kept beside them, so a
   * changed app key or endpoint still finds the cached copy.
   * @return the cached json, or null when there is none
   */
  public static synchronized String getJson(String key, String url) {
    try {
      File file = fileFor(key);
      if (!file.exists()) {
        return null;
      }
      // The stored url is read past; an entry without a json field throws JSONException and so
      // also gives null.
      return new JSONObject(read(file)).getString("json");
    } catch (IOException | JSONException e) {
      Log.w(TAG, "Cannot read cached json for " + key, e);
      return null;
    }
  }

  public static synchronized void updateJson(String key, String url, String json) {
    try {
      JSONObject entry = new JSONObject();
      entry.put("url", url);
      entry.put("json", json);
      // The whole file is replaced, so only the latest json for a key is kept.
      write(fileFor(key), entry.toString());
    } catch (IOException | JSONException e) {
      Log.e(TAG, "Cannot cache json for " + key, e);
    }
  }

  // removes every cached json of the app with this pin, and the app from the loaded apps
  public static synchronized void clearCacheFor(String pin) {
    File[] files = cacheDir.listFiles();
    if (files != null) {
      for (File file : files) {
        try {
          // Decoding the file name gives the key plus ".json", and only its start is tested:
          // "1234_hub_7.json" matches pin "1234", while pin "12" does not match it because of the
          // underscore.
          String key = URLDecoder.decode(file.getName(), "UTF-8");
          if (key.startsWith(pin + "_")) {
            file.delete();
          }
        } catch (UnsupportedEncodingException e) {
          Log.e(TAG, "Cannot read cache file name " + file.getName(), e);
        }
      }
    }
    // getCachedLoadedApps takes the same class lock again, which Java allows because its locks are
    // reentrant.
    List<LoadedApp> apps = getCachedLoadedApps();
    JSONArray kept = new JSONArray();
    for (LoadedApp app : apps) {
      if (!app.getPin().contentEquals(pin)) {
        kept.put(toJson(app));
      }
    }
    writeLoadedApps(kept);
  }

  public static synchronized void cacheLoadedApp(LoadedApp loadedApp) {
    JSONArray apps = new JSONArray();
    // Every entry with the same pin is dropped and the new one appended, so reopening an app
    // replaces its entry and moves it to the end.
    for (LoadedApp app : getCachedLoadedApps()) {
      if (!app.getPin().contentEquals(loadedApp.getPin())) {
        apps.put(toJson(app));
      }
    }
    apps.put(toJson(loadedApp));
    writeLoadedApps(apps);
  }

  public static synchronized List<LoadedApp> getCachedLoadedApps() {
    List<LoadedApp> apps = new ArrayList<>();
    // No file yet means no app has been cached.
    if (!loadedAppsFile.exists()) {
      return apps;
    }
    try {
      JSONArray array = new JSONArray(read(loadedAppsFile));
      for (int i = 0; i < array.length(); i++) {
        JSONObject app = array.getJSONObject(i);
        // Apps read before a bad entry stay in the returned list; the bad entry only ends the
        // reading.
        apps.add(new LoadedApp(app.getString("name"), app.getString("pin"), app.getString("appId")));
      }
    } catch (IOException | JSONException e) {
      Log.e(TAG, "Cannot read the loaded apps", e);
    }
    return apps;
  }

  private static JSONObject toJson(LoadedApp app) {
    JSONObject json = new JSONObject();
    try {
      json.put("name", app.getName());
      json.put("pin", app.getPin());
      json.put("appId", app.getAppId());
    } catch (JSONException e) {
      Log.e(TAG, "Cannot store loaded app " + app.getPin(), e);
    }
    return json;
  }

  private static void writeLoadedApps(JSONArray apps) {
    try {
      write(loadedAppsFile, apps.toString());
    } catch (IOException e) {
      Log.e(TAG, "Cannot store the loaded apps", e);
    }
  }

  private static String read(File file) throws IOException {
    // The buffer is sized from the file length, and a read may return fewer bytes than asked, so
    // reading repeats until the buffer is full or the stream ends.
    byte[] data = new byte[(int) file.length()];
    try (FileInputStream in = new FileInputStream(file)) {
      int offset = 0;
      while (offset < data.length) {
        int read = in.read(data, offset, data.length - offset);
        if (read < 0) {
          break;
        }
        offset += read;
      }
    }
    return new String(data, StandardCharsets.UTF_8);
  }

  private static void write(File file, String text) throws IOException {
    // FileOutputStream truncates the file first, and try-with-resources closes it even when the
    // write throws.
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }
}
