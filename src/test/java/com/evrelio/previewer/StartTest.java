package com.evrelio.previewer;

import static com.evrelio.previewer.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.evrelio.previewer.controllers.CacheController;
import com.evrelio.previewer.controllers.LoadingController;

import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PreviewActivity, the start, on the sample apps and the hubs API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  /**
   * The hub's section titles in order, as texts joins them with |.
   */
  private static final String SECTIONS = "News|Travel|Editorial";
  private Host host;

  @Before
  public void setUp() throws Exception {
    host = new Host();
  }

  @After
  public void tearDown() {
    host.stop();
  }

  /**
   * The \A delimiter makes next() return the whole resource in one token, which is then parsed as
   * a JSON object.
   */
  private static JSONObject sample(int design) throws Exception {
    return new JSONObject(new Scanner(RuntimeEnvironment.getApplication().getResources().openRawResource(design), "UTF-8")
      .useDelimiter("\\A").next());
  }

  /**
   * Gives the pins of the loaded apps in list order, separated by single spaces; with no app
   * loaded it gives an empty string.
   */
  private static String loadedPins() {
    StringBuilder pins = new StringBuilder();
    for (int i = 0; i < LoadingController.getAllLoadedAppsCount(); i++) {
      pins.append(LoadingController.getLoadedApp(i).getPin()).append(' ');
    }
    return pins.toString().trim();
  }

  @Test
  public void theHubAppShowsItsSectionsThenASectionsArticles() throws Exception {
    host.open(PreviewActivity.EXTRA_APP, "hub-sample");
    assertEquals(SECTIONS, texts(host.content()));
    ViewGroup grid = (ViewGroup) Host.all(host.content(), android.support.v7.widget.RecyclerView.class).get(0);
    ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
    // Clicking the first cell opens News, and idling lets its screen show the title, then the
    // headline, author and summary of each article.
    Host.idle();
    assertEquals("News|Harbour bridge reopens|Ana Ruiz|Traffic returns after a year of works.|New library wing|Tom Field|Three floors of reading rooms open to all."
      + "|Winter market dates|Ana Ruiz|Stalls open every weekend until January.", texts(host.content()));
  }

  @Test
  public void aRefusedKeyOrAStoppedHubShowsTheCachedHub() throws Exception {
    // nothing cached yet: no hub to show
    host.open(sample(R.raw.hub_app).put("appKey", "wrong-key"));
    // Nothing is cached yet, so a refused key leaves only the failure message.
    assertEquals("The hub of Hub sample could not be loaded", texts(host.content()));
    host.open(PreviewActivity.EXTRA_APP, "hub-sample");
    assertEquals(SECTIONS, texts(host.content()));
    host.hub.edit("News", "Headlines");

    host.open(sample(R.raw.hub_app).put("appKey", "wrong-key"));
    assertEquals(SECTIONS, texts(host.content()));

    // After host.stop() the hub app still starts and shows the same sections, which can only have
    // come from the cache.
    host.stop();
    host.open(PreviewActivity.EXTRA_APP, "hub-sample");
    assertEquals(SECTIONS, texts(host.content()));
  }

  @Test
  public void anAppWhoseTrialEndedIsRemovedWithItsCacheAndTheOthersSurviveARestart() throws Exception {
    host.open(PreviewActivity.EXTRA_APP, "hub-sample");
    host.open(PreviewActivity.EXTRA_APP, "parent-sample");
    // A third app, pin 3001, has a trial end date that has passed. It is refused, its design and
    // hub data leave the cache, and apps 1001 and 2001 stay loaded.
    host.open(sample(R.raw.hub_app).put("pin", "3001").put("appId", "old-sample").put("trialEndDate", "2020-01-31"));
    assertEquals("The trial of Hub sample has ended", texts(host.content()));
    assertEquals("1001 2001", loadedPins());
    assertNull(CacheController.getJson("3001_design", ""));
    assertNull(CacheController.getJson("3001_demo", ""));
    assertNotNull(CacheController.getJson("1001_demo", ""));

    // a new start restores the loaded apps from the cache
    host.open(PreviewActivity.EXTRA_APP, "hub-sample");
    assertEquals("1001 2001", loadedPins());
  }

  @Test
  public void theParentAppShowsItsChildrenAndOpensAChildApp() throws Exception {
    host.open(PreviewActivity.EXTRA_APP, "parent-sample");
    assertEquals("Read the news|The hub sample|More apps|Another question", texts(host.content()));
    ViewGroup grid = (ViewGroup) Host.all(host.content(), android.support.v7.widget.RecyclerView.class).get(0);
    ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
    // The second cell leads to a child list. Its first cell starts another activity whose
    // EXTRA_APP names the app, and that app is then opened here as a new start.
    Host.idle();
    assertEquals("The hub again|Opens the hub sample", texts(host.content()));
    grid = (ViewGroup) Host.all(host.content(), android.support.v7.widget.RecyclerView.class).get(0);
    ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
    String opened = shadowOf(host.activity).getNextStartedActivity().getStringExtra(PreviewActivity.EXTRA_APP);
    host.open(PreviewActivity.EXTRA_APP, opened);
    assertEquals(SECTIONS, texts(host.content()));
  }
}
