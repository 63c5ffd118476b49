/*
 * Checks the tab layouts of the views.json design, each made of a tab bar RecyclerView and a
 * ViewPager in one LinearLayout. In tabs the bar sits above the pages, and in articleTabs below
 * them. The selected tab is read from the colour of its title. The tests check that a tap on the
 * bar moves the pages, that a page change moves the bar, and that a rebuilt layout keeps the
 * selection.
 */
package com.evrelio.previewer;

import static com.evrelio.previewer.Host.texts;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrelio.previewer.content.AppDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TemplatedViewTabs built from views.json, on the hub of stubs/data/hubs.json. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
  private Host host;

  @Before
  public void setUp() throws Exception {
    host = new Host();
  }

  @After
  public void tearDown() {
    host.stop();
  }

  // the tabs whose title is red, the colour of the selectedItem layout
  private static String selected(RecyclerView bar) {
    StringBuilder selected = new StringBuilder();
    // The titles are joined with no separator, so one selected tab gives its title and no selected
    // tab gives an empty string.
    for (int i = 0; i < bar.getChildCount(); i++) {
      TextView title = (TextView) bar.getChildAt(i).findViewWithTag("$title");
      if (title.getCurrentTextColor() == 0xFFFF0000) {
        selected.append(title.getText());
      }
    }
    return selected.toString();
  }

  @Test
  public void tabBarAndPagesMoveTogetherSpreadOverTheBarAndKeepTheSelectedTab() throws Exception {
    LinearLayout tabs = (LinearLayout) host.open(Host.design()).show("tabs");
    RecyclerView bar = (RecyclerView) tabs.getChildAt(0);
    ViewPager pages = (ViewPager) tabs.getChildAt(1);
    assertEquals("News|Travel|Editorial", texts(bar));
    assertEquals("News", selected(bar));
    // justified: a third of the bar each
    for (int i = 0; i < 3; i++) {
      // The justified bar gives each of the three tabs 320 / 3 = 106 px by integer division, which
      // implies a bar 320 wide.
      assertEquals(320 / 3, bar.getChildAt(i).getWidth());
    }
    // Clicking the third tab moves the pager to item 2 and turns Editorial red.
    bar.getChildAt(2).performClick();
    Host.idle();
    assertEquals(2, pages.getCurrentItem());
    assertEquals("Editorial", selected(bar));
    // a swipe to the second page
    pages.setCurrentItem(1);
    Host.idle();
    assertEquals("Travel", selected(bar));
    // built again, as on rotation
    tabs = (LinearLayout) host.show("tabs");
    assertEquals(1, ((ViewPager) tabs.getChildAt(1)).getCurrentItem());
    assertEquals("Travel", selected((RecyclerView) tabs.getChildAt(0)));
  }

  @Test
  public void articleTabsShowTheCategoryArticlesWithTheBarUnderThePages() throws Exception {
    host.open(Host.design());
    // articleTabs shows the current category's articles, so News is made current before it is
    // built.
    AppDetails.hubsController.setCurrentCategory(AppDetails.hubsController.getCategoryWithId("news"));
    LinearLayout tabs = (LinearLayout) host.show("articleTabs");
    ViewPager pages = (ViewPager) tabs.getChildAt(0);
    RecyclerView bar = (RecyclerView) tabs.getChildAt(1);
    assertEquals("Harbour bridge reopens|New library wing|Winter market dates", texts(bar));
    assertEquals(pages.getBottom(), bar.getTop());
    // Each page carries its article id in a view tag, and n1 is the first News article.
    assertEquals("n1", pages.getChildAt(0).getTag(R.id.tag_id_article_id));
    assertEquals("Harbour bridge reopens|Traffic returns after a year of works.", texts(pages.getChildAt(0)));
    // a page made when another tab is selected shows its own article
    bar.getChildAt(2).performClick();
    Host.idle();
    // The pager may keep its pages in any child order, so the page for n3 is found by its tag, not
    // by its position.
    View third = null;
    for (int i = 0; i < pages.getChildCount(); i++) {
      if ("n3".equals(pages.getChildAt(i).getTag(R.id.tag_id_article_id))) {
        third = pages.getChildAt(i);
      }
    }
    assertEquals("Winter market dates|Stalls open every weekend until January.", texts(third));
  }
}
