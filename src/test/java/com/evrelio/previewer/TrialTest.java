/*
 * Checks the trial end check and the removal of apps whose trial has ended, together with their
 * cache entries. Those apps are taken out of the static lists that LoadingController and
 * AppDetails hold.
 */
package com.evrelio.previewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrelio.previewer.content.AppDetails;
import com.evrelio.previewer.content.DesignProfile;
import com.evrelio.previewer.controllers.CacheController;
import com.evrelio.previewer.controllers.LoadingController;
import com.evrelio.previewer.controllers.PreviewAppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {

  @Test
  public void aTrialRunsToTheEndOfItsEndDate() {
    // A date far ahead passes, while a past date, an unparseable string or null gives false
    // without throwing.
    assertTrue(PreviewAppController.trialTimeCheck("2099-01-01"));
    assertFalse(PreviewAppController.trialTimeCheck("2020-01-01"));
    assertFalse(PreviewAppController.trialTimeCheck("not a date"));
    assertFalse(PreviewAppController.trialTimeCheck(null));
  }

  @Test
  public void onlyTheAppsWhoseTrialEndedAreRemovedWithTheirCache() {
    CacheController.init(RuntimeEnvironment.getApplication());
    // The lists are static and outlive a single test, so this test starts from what the cache
    // restores and from an empty designProfiles.
    LoadingController.restoreCachedLoadedApps();
    AppDetails.designProfiles.clear();
    // Four apps, pins 11 to 44. Two have end dates already passed (22 and 44) and two have dates
    // ahead. Each app gets a loaded-app entry, a design profile and a cache entry under pin_demo.
    String[][] apps = {{"11", "2099-01-01"}, {"22", "2020-01-01"}, {"33", "2099-01-01"}, {"44", "2021-06-30"}};
    for (String[] app : apps) {
      LoadingController.addToLoadedAppList("App " + app[0], app[0], "app-" + app[0]);
      AppDetails.designProfiles.add(new DesignProfile(app[0], app[1]));
      CacheController.updateJson(app[0] + "_demo", "url", "[]");
    }

    // Of the four, 11 and 33 remain, in their original order, with their two profiles; the cache
    // entries of 22 and 44 are gone.
    new LoadingController().removeExpiredTrials();

    assertEquals(2, LoadingController.getAllLoadedAppsCount());
    assertEquals("11", LoadingController.getLoadedApp(0).getPin());
    assertEquals("33", LoadingController.getLoadedApp(1).getPin());
    assertEquals(2, AppDetails.designProfiles.size());
    assertNotNull(CacheController.getJson("33_demo", "url"));
    assertNull(CacheController.getJson("22_demo", "url"));
    assertNull(CacheController.getJson("44_demo", "url"));
    // the removed apps do not come back with a restart
    LoadingController.restoreCachedLoadedApps();
    // Restoring still gives 2, so the removal also reached what the cache restores from.
    assertEquals(2, LoadingController.getAllLoadedAppsCount());
  }
}
