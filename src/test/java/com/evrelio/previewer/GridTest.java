/*
 * Robolectric tests of the previewer's grid screens, built from views.json against a hub holding
 * News, Travel and Editorial. They cover section cells with image, colour and tap target, and
 * cycling cell patterns with shrinking rows. They also cover article lists that load more near the
 * end, per-category rows with collapse, question and app mappings, paging, and pull to refresh.
 * Each test starts a fresh Host and stops its hub server afterwards, and edits the hub's JSON
 * through text replacement before or after opening a design.
 */
package com.evrelio.previewer;

import static com.evrelio.previewer.Host.bind;
import static com.evrelio.previewer.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelio.previewer.content.AppDetails;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** TemplatedViewGrid built from views.json, on the hub of stubs/data/hubs.json. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
  /**
   * Editorial's category entry as it appears in the hub JSON, used as the anchor for inserting
   * more categories after it.
   */
  private static final String EDITORIAL = "{\"id\": \"editorial\", \"title\": \"Editorial\", \"color\": \"#B23A48\"}";
  private Host host;

  @Before
  public void setUp() throws Exception {
    host = new Host();
  }

  @After
  public void tearDown() {
    host.stop();
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void sectionsShowACellPerCategoryWithTitleImageAndColourAndOpenIt() throws Exception {
    String png = new File("src/test/resources/red.png").toURI().toString();
    // The edit puts an image_url, pointing to a local PNG, after the matched text, so the lead
    // cell has a real file to decode.
    host.hub.edit("works.\"", "works.\", \"image_url\": \"" + png + "\"");
    RecyclerView grid = Host.all(host.open(Host.design()).show("sections"), RecyclerView.class).get(0);
    ViewGroup lead = (ViewGroup) grid.getChildAt(0);
    ViewGroup row = (ViewGroup) grid.getChildAt(1);
    // Two rows: the leading cell for News, then a row of Travel and Editorial.
    assertEquals(2, grid.getChildCount());
    assertEquals("News", texts(lead));
    assertEquals("Travel|Editorial", texts(row));
    final SimpleDraweeView image = Host.all(lead, SimpleDraweeView.class).get(0);
    assertTrue(String.valueOf(image.getController()).contains("uri=" + png));
    // Decoding is asynchronous, so the test polls until the hierarchy holds an image; native
    // graphics mode makes the PNG decode.
    Host.await(() -> image.getHierarchy().hasImage());
    assertTrue(image.getHierarchy().hasImage());
    // Each cell's text takes its category's colour; Editorial's "#B23A48" becomes the opaque
    // 0xFFB23A48.
    assertEquals(0xFF2E7D32, Host.all(row.getChildAt(0), TextView.class).get(0).getCurrentTextColor());
    assertEquals(0xFFB23A48, Host.all(row.getChildAt(1), TextView.class).get(0).getCurrentTextColor());
    // Editorial holds one article, so a tap opens that article; Travel opens its articles
    assertNull(row.getChildAt(0).getTag(R.id.tag_id_article_id));
    // The single article's id, e1, is kept on the cell as its tap target.
    assertEquals("e1", row.getChildAt(1).getTag(R.id.tag_id_article_id));
    row.getChildAt(1).performClick();
    assertEquals("A letter from the editor", texts(host.content()));
    ((ViewGroup) Host.all(host.show("sections"), RecyclerView.class).get(0).getChildAt(1)).getChildAt(0).performClick();
    // Opening Travel's articles is posted, so the main looper has to run before the content is
    // read.
    Host.idle();
    assertEquals("Travel|Three days on the coast|Night trains return|end", texts(host.content()));
  }

  @Test
  public void cellsFollowTheLeadingPatternThenThePatternsInTurnAndUnusedRowsShrink() throws Exception {
    // Four more categories follow Editorial, making 7 in all.
    host.hub.edit(EDITORIAL, EDITORIAL + ", {\"id\": \"s4\", \"title\": \"S4\"}, {\"id\": \"s5\", \"title\": \"S5\"},"
      + " {\"id\": \"s6\", \"title\": \"S6\"}, {\"id\": \"s7\", \"title\": \"S7\"}");
    // Empty item lists for the new categories, which keeps them from being shown as single-article
    // cells.
    host.hub.edit("\"items\": {", "\"items\": {\"s4\": [], \"s5\": [], \"s6\": [], \"s7\": [], ");
    RecyclerView grid = (RecyclerView) host.open(Host.design()).show("cycle");
    // 7 categories: leading 1, then 3, 2, and 3 again with one in use
    assertEquals(4, grid.getAdapter().getItemCount());
    assertEquals("News", texts(bind(grid, 0)));
    View full = bind(grid, 1);
    assertEquals("Travel|Editorial|S4", texts(full));
    assertEquals("S5|S6", texts(bind(grid, 2)));
    View partial = bind(grid, 3);
    assertEquals("S7", texts(partial));
    // The partial row hides its unused third cell.
    assertEquals(View.GONE, ((ViewGroup) partial).getChildAt(2).getVisibility());
    // 600 over the pattern's 2 rows; the partial one keeps only its first row
    assertEquals(600, full.getLayoutParams().height);
    assertEquals(300, partial.getLayoutParams().height);
    // no pull to refresh: the grid itself takes the style's padding and its offset
    assertEquals(5, grid.getPaddingLeft());
    assertEquals(13, grid.getPaddingTop());
  }

  /**
   * The articles screen shows the hubs controller's current category, so that is set before the
   * screen is built.
   */
  private RecyclerView articles(String category) {
    AppDetails.hubsController.setCurrentCategory(AppDetails.hubsController.getCategoryWithId(category));
    return Host.all(host.show("articles"), RecyclerView.class).get(0);
  }

  /**
   * Inserts 60 travel articles, Trip 1 to Trip 60, ahead of t1, so the category holds more than
   * one page of articles.
   */
  private void trips() throws Exception {
    StringBuilder items = new StringBuilder();
    for (int i = 1; i <= 60; i++) {
      items.append("{\"id\": \"m").append(i).append("\", \"section_id\": \"travel\", \"title\": \"Trip ").append(i).append("\"}, ");
    }
    host.hub.edit("{\"id\": \"t1\"", items + "{\"id\": \"t1\"");
  }

  @Test
  public void articlesShowTheCategoryBetweenHeaderAndFooterAndLoadMoreNearTheEnd() throws Exception {
    trips();
    host.open(Host.design());
    RecyclerView grid = articles("travel");
    // 50 articles: leading 1, then 2 and 1 in turn (33 patterns), with header and footer
    assertEquals(36, grid.getAdapter().getItemCount());
    assertEquals("Travel", texts(grid.getChildAt(0)));
    assertEquals("Trip 1", texts(grid.getChildAt(1)));
    assertEquals("Trip 2|Trip 3", texts(grid.getChildAt(2)));
    assertEquals("Trip 4", texts(grid.getChildAt(3)));
    assertEquals("Trip 5|Trip 6", texts(grid.getChildAt(4)));
    // The last position, 35, is the footer.
    assertEquals("end", texts(bind(grid, 35)));
    grid.scrollToPosition(35);
    // Scrolling to the footer starts loading the next page, which the test waits for by polling
    // the item count.
    Host.await(() -> grid.getAdapter().getItemCount() > 36);
    // 62: 10 more patterns of 3
    assertEquals(44, grid.getAdapter().getItemCount());
    // Position 42 holds the last article of the category.
    assertEquals("Night trains return", texts(bind(grid, 42)));
  }

  @Test
  public void articlesAndSectionsShowARowPerCategoryAndACollapsedOneWithoutArticles() throws Exception {
    // Marks Travel as collapsed in the hub JSON.
    host.hub.edit("\"title\": \"Travel\",", "\"title\": \"Travel\", \"collapsed\": true,");
    RecyclerView grid = (RecyclerView) host.open(Host.design()).show("both");
    assertEquals(3, grid.getChildCount());
    assertEquals("News|Harbour bridge reopens|New library wing|Winter market dates|end", texts(grid.getChildAt(0)));
    // The collapsed row shows a "+" with only its header and footer.
    assertEquals("+|Travel|end", texts(grid.getChildAt(1)));
    assertEquals("Editorial|A letter from the editor|end", texts(grid.getChildAt(2)));
  }

  @Test
  public void articlesAndSectionsRowsPutTheHeaderAboveAndTheFooterBelowTheArticlesAndShrink() throws Exception {
    host.hub.edit("\"title\": \"Travel\",", "\"title\": \"Travel\", \"collapsed\": true,");
    RecyclerView grid = (RecyclerView) host.open(Host.design()).show("both");
    ViewGroup news = (ViewGroup) grid.getChildAt(0);
    // 130: header 30, two rows of (130 - 30 - 20) / 2 = 40, footer 20
    assertEquals(130, news.getHeight());
    // Child tops step 0, 30, 70 and 110: the header, each 40-high article row, then the footer.
    assertEquals(0, news.getChildAt(0).getTop());
    assertEquals(30, news.getChildAt(1).getTop());
    assertEquals(70, news.getChildAt(3).getTop());
    assertEquals(110, news.getChildAt(5).getTop());
    // collapsed: header and footer only
    assertEquals(50, grid.getChildAt(1).getHeight());
    // one article: its row of the two
    assertEquals(90, grid.getChildAt(2).getHeight());
  }

  @Test
  public void childrenShowTheMappingWithQuestionsInTheParentItemAndKeepTheLastMargins() throws Exception {
    // The children screen starts at mapping "root". An answer with a mappingId is a question that
    // leads to that mapping, and one with an appId opens that app.
    JSONObject design = Host.design().put("startScreen", "children").put("startMapping", "root").put("mappings", new JSONObject(
      "{\"root\": [{\"answerText\": \"Read\", \"appId\": \"hub-sample\"}, {\"answerText\": \"More\", \"mappingId\": \"more\"}],"
        + " \"more\": [{\"answerText\": \"Back\", \"mappingId\": \"root\"}, {\"answerText\": \"Again\", \"appId\": \"hub-sample\"}]}"));
    RecyclerView grid = (RecyclerView) host.open(design).show("children");
    View app = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
    View question = ((ViewGroup) grid.getChildAt(1)).getChildAt(0);
    assertEquals("Read", texts(app));
    // A question's cell is marked with "?" before its answer text.
    assertEquals("?|More", texts(question));
    // The app cell has a bottom margin of 4, while the last item, the question, keeps 10.
    assertEquals(4, ((ViewGroup.MarginLayoutParams) app.getLayoutParams()).bottomMargin);
    assertEquals(10, ((ViewGroup.MarginLayoutParams) question.getLayoutParams()).bottomMargin);
    // a question shows its own children, each in its own layout; an app opens in the previewer
    question.performClick();
    Host.idle();
    grid = Host.all(host.content(), RecyclerView.class).get(0);
    assertEquals("?|Back|Again", texts(grid));
    ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
    // The tap starts an activity whose EXTRA_APP names the app.
    assertEquals("hub-sample", shadowOf(host.activity).getNextStartedActivity().getStringExtra(PreviewActivity.EXTRA_APP));
  }

  @Test
  public void paginateShowsTheGridAsPages() throws Exception {
    // The paged screen splits the three categories over 2 pages: News and Travel, then Editorial.
    ViewPager pager = (ViewPager) host.open(Host.design()).show("paged");
    assertEquals(2, pager.getAdapter().getCount());
    assertEquals("News|Travel", texts(pager.getChildAt(0)));
    assertEquals("Editorial", texts(pager.getChildAt(1)));
  }

  // what the spinner does once pulled far enough
  private static SwipeRefreshLayout pull(View spinner) {
    // Sets the spinner refreshing and calls its listener, read by reflection, as a full pull
    // would.
    SwipeRefreshLayout swipe = (SwipeRefreshLayout) spinner;
    swipe.setRefreshing(true);
    ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    return swipe;
  }

  @Test
  public void pullingReloadsEveryCategoryOrTheCategoryShownThroughTheHubsController() throws Exception {
    // The design is opened before the edits, so the new articles appear only once the pull reloads
    // them.
    host.open(Host.design());
    host.hub.edit("{\"id\": \"n1\"", "{\"id\": \"n0\", \"section_id\": \"news\", \"title\": \"Late news\", \"image_url\": \"http://127.0.0.1/n0.png\"}, {\"id\": \"n1\"");
    host.hub.edit("{\"id\": \"e1\"", "{\"id\": \"e0\", \"section_id\": \"editorial\", \"title\": \"Readers write\"}, {\"id\": \"e1\"");
    final SwipeRefreshLayout sections = pull(host.show("sections"));
    final SimpleDraweeView image = Host.all(sections, SimpleDraweeView.class).get(0);
    // The reload runs in the background; the test waits until the lead image switches to n0.png.
    Host.await(() -> String.valueOf(image.getController()).contains("n0.png"));
    assertTrue(String.valueOf(image.getController()).contains("uri=http://127.0.0.1/n0.png"));
    // Once the reload is done, the spinner has stopped.
    assertFalse(sections.isRefreshing());
    // Editorial, with two articles now, opens its articles
    View editorial = ((ViewGroup) Host.all(sections, RecyclerView.class).get(0).getChildAt(1)).getChildAt(1);
    // With two articles now, the Editorial cell carries no article id.
    assertNull(editorial.getTag(R.id.tag_id_article_id));
    editorial.performClick();
    Host.idle();
    assertEquals("Editorial|Readers write|A letter from the editor|end", texts(host.content()));

    host.hub.edit("{\"id\": \"n0\"", "{\"id\": \"n00\", \"section_id\": \"news\", \"title\": \"Later news\"}, {\"id\": \"n0\"");
    // The articles screen for News; here its grid sits inside the spinner, which is the grid's
    // parent.
    final RecyclerView grid = articles("news");
    final SwipeRefreshLayout spinner = pull((View) grid.getParent());
    Host.await(() -> !spinner.isRefreshing());
    // Pulling on the article list reloads only News, which now shows n00 first and n0 second.
    assertEquals("News|Later news|Late news|Harbour bridge reopens|New library wing|Winter market dates|end", texts(grid));
  }
}
