/*
 * Keeps one static list of loaded apps, keyed by pin and mirrored into the cache through
 * CacheController, and answers lookups by list position. Deleting a profile by position removes
 * every loaded app and every design profile in AppDetails that shares that pin, then clears that
 * pin's cache. restoreCachedLoadedApps rebuilds the list from the cache.
 */
package com.evrelio.previewer.controllers;

import android.util.Log;

import com.evrelio.previewer.content.AppDetails;
import com.evrelio.previewer.content.DesignProfile;
import com.evrelio.previewer.content.LoadedApp;

import java.util.ArrayList;

public class LoadingController {

  private static final String TAG = "LoadingController";

  /**
   * ArrayList.get throws IndexOutOfBoundsException for a position outside the list, so callers
   * must pass a valid index, unlike getLoadedApp which returns null.
   */
  public String getAppPinForPositionClicked(int pos) {
    return allLoadedApps.get(pos).getPin();
  }

  public String getAppId(int pos) {
    return allLoadedApps.get(pos).getAppId();
  }

  /**
   * Matching is exact and case-sensitive, and the scan stops at the first match.
   */
  public Boolean isStandardApp(String appId) {
    for (int i = 0; i < AppDetails.standardAppList.size();i++) {
      if (AppDetails.standardAppList.get(i).contentEquals(appId)) {
        return true;
      }
    }
    return false;
  }

  public Boolean isParentApp(String appId) {
    for (int i = 0; i < AppDetails.parentAppIDList.size();i++) {
      if (AppDetails.parentAppIDList.get(i).contentEquals(appId)) {
        return true;
      }
    }

    return false;
  }

  public void deleteProfile(int pos) {

    Log.w(TAG, "TODO: empty caches using pin");

    String pin = getAppPinForPositionClicked(pos);

    // For all Apps
    for (int i = 0; i < allLoadedApps.size(); i++) {
      if (allLoadedApps.get(i).getPin().contentEquals(pin)) {
        // Decrementing i re-checks the same index, which now holds the next element; without it,
        // adjacent matching entries would be skipped.
        allLoadedApps.remove(i--);
      }
    }

    // For Design Profiles
    for (int i = 0; i < AppDetails.designProfiles.size(); i++) {
      if (AppDetails.designProfiles.get(i).pin.contentEquals(pin)) {
        AppDetails.designProfiles.remove(i--);
      }
    }

    CacheController.clearCacheFor(pin);
  }

  private Boolean isIdInAllLoadedApps(String pin) {
    for (int i = 0; i < allLoadedApps.size(); i++) {
      // Pins are compared ignoring case here, while deleteProfile and addToLoadedAppList compare
      // them exactly.
      if (allLoadedApps.get(i).getPin().equalsIgnoreCase(pin)) {
        return true;
      }
    }
    return false;
  }

  public void removeExpiredTrials() {
    if (AppDetails.designProfiles.size() > 0) {
      ArrayList<Integer> profilesToDelete = new ArrayList<Integer>();
      for (int i = 0; i < AppDetails.designProfiles.size(); i++) {
        DesignProfile dp = AppDetails.designProfiles.get(i);
        if (isIdInAllLoadedApps(dp.pin)) {
          if (!PreviewAppController.trialTimeCheck(dp.p_endDate)) {
            profilesToDelete.add(i);
          }
        }
      }

      if (profilesToDelete.size() > 0) {
        for (int i = profilesToDelete.size() - 1; i >= 0; i--) {
          deleteProfile(profilesToDelete.get(i));
        }
      }
    }
  }

  // arraylist of all loaded apps
  private static ArrayList<LoadedApp> allLoadedApps = new ArrayList<LoadedApp>();

  public static void addToLoadedAppList(String name, String pin, String appId) {

    // treat a name stored as the string "null" as empty
    if (name.contentEquals("null")) {
      name = "";
    }


    Boolean isAdded = false;

    // The scan runs over the whole list and only records whether the pin is present. A duplicate
    // pin leaves both the list and the cache unchanged.
    for (int i = 0; i < allLoadedApps.size();i++) {
      if (allLoadedApps.get(i).getPin().contentEquals(pin)) {
        isAdded = true;
      }

    }
    if (!isAdded) {
      LoadedApp loadedApp = new LoadedApp(name, pin, appId);
      allLoadedApps.add(loadedApp);
      // Each new app is written to the cache so that restoreCachedLoadedApps can rebuild it later.
      CacheController.cacheLoadedApp(loadedApp);
    } else {
      Log.w(TAG, "Already added");
    }
  }

  public static int getAllLoadedAppsCount() {
    return allLoadedApps.size();
  }

  // get loadedApp at specific position, returns null if invalid
  public static LoadedApp getLoadedApp(int pos) {
    if ((pos >= allLoadedApps.size()) || (pos < 0)) return null;
    return allLoadedApps.get(pos);
  }

  public static void restoreCachedLoadedApps() {
    Log.w(TAG, "TODO: Check and remove all expired apps from the list here!");
    // Clearing first makes the list equal the cached set instead of appending the cached apps to
    // the current entries.
    allLoadedApps.clear();
    allLoadedApps.addAll(CacheController.getCachedLoadedApps());
  }
}
