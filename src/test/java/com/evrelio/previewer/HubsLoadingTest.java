package com.evrelio.previewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.evrelio.previewer.content.AppDetails;
import com.evrelio.previewer.content.hubs.HubsCategory;
import com.evrelio.previewer.controllers.CacheController;
import com.evrelio.previewer.controllers.HubsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HubsController and HubsCategory against the hubs API stand-in (the start itself: StartTest). */
@RunWith(RobolectricTestRunner.class)
public class HubsLoadingTest {
  private HubStandIn hub;

  @Before
  public void setUp() throws Exception {
    CacheController.init(RuntimeEnvironment.getApplication());
    hub = new HubStandIn();
    AppDetails.hubId = "demo";
    AppDetails.appkey = "demo-key";
    AppDetails.pin = "1001";
  }

  @After
  public void tearDown() {
    hub.stop();
  }

  @Test
  public void anUnreachableHubWithNothingCachedFails() {
    hub.stop();
    assertNotEquals(0, new HubsController().loadCategoriesForPublication("9999", "demo"));
  }

  @Test
  public void onlyAFeaturedSectionGivesTheIconsAndABodyThatFailsToParseFails() throws Exception {
    hub.edit("\"title\": \"News\"", "\"title\": \"News\", \"featured\": true");
    HubsController controller = new HubsController();
    // a featured section without its icon fails to parse, and nothing is cached
    assertNotEquals(0, controller.loadCategoriesForPublication("1001", "demo"));
    // The same controller is tried again once the featured section has a font icon; the three
    // categories load and the icon ends up in AppDetails.featuredIcon.
    hub.edit("\"featured\": true", "\"featured\": true, \"icon_type\": \"font\", \"icon\": \"star\"");
    assertEquals(0, controller.loadCategoriesForPublication("1001", "demo"));
    assertEquals(3, controller.currentCategories.size());
    assertEquals("star", AppDetails.featuredIcon);
  }

  @Test
  public void moreArticlesArePagedAfterTheOnesHeld() throws Exception {
    StringBuilder items = new StringBuilder();
    // Builds 60 travel articles, m1 to m60, and inserts them ahead of t1. The data already holds
    // two travel articles, so the section has 62 in all.
    for (int i = 1; i <= 60; i++) {
      items.append(i > 1 ? "," : "").append("{\"id\": \"m").append(i).append("\", \"section_id\": \"travel\", \"title\": \"Trip ")
        .append(i).append("\"}");
    }
    hub.edit("{\"id\": \"t1\", \"section_id\": \"travel\"", items + ", {\"id\": \"t1\", \"section_id\": \"travel\"");
    HubsController controller = new HubsController();
    assertEquals(0, controller.loadCategoriesForPublication("1001", "demo"));
    HubsCategory travel = controller.getCategoryWithId("travel");
    // The first load holds only 50 of the 62.
    assertEquals(50, travel.currentDownloadedArticles());

    // One more page brings in the remaining 12, so 50 + 12 = 62 are held, and index 61 is the last
    // travel article in the data.
    assertEquals("", travel.getMoreArticles());
    assertEquals(62, travel.currentDownloadedArticles());
    assertEquals("Night trains return", travel.getArticle(61).getTitle());

    // nothing new: the articles held are not repeated
    assertEquals("", travel.getMoreArticles());
    assertEquals(62, travel.currentDownloadedArticles());

    hub.stop();
    assertNotEquals("", travel.getMoreArticles());
  }
}
