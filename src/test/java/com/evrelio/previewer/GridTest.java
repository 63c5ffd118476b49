package com.evrelio.previewer;

import static com.evrelio.previewer.Host.bind;
import static com.evrelio.previewer.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelio.previewer.content.AppDetails;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TemplatedViewGrid built from views.json, on the hub of stubs/data/hubs.json. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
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
  public void sectionsShowACellPerCategoryWithTitleImageAndColourAndOpenIt() throws Exception {
    host.hub.edit("works.\"", "works.\", \"image_url\": \"http://127.0.0.1/n1.png\"");
    RecyclerView grid = (RecyclerView) host.open(Host.design()).show("sections");
    ViewGroup lead = (ViewGroup) grid.getChildAt(0);
    ViewGroup row = (ViewGroup) grid.getChildAt(1);
    assertEquals(2, grid.getChildCount());
    assertEquals("News", texts(lead));
    assertEquals("Travel|Editorial", texts(row));
    assertTrue(String.valueOf(Host.all(lead, SimpleDraweeView.class).get(0).getController()).contains("uri=http://127.0.0.1/n1.png"));
    assertEquals(0xFF2E7D32, Host.all(row.getChildAt(0), TextView.class).get(0).getCurrentTextColor());
    assertEquals(0xFFB23A48, Host.all(row.getChildAt(1), TextView.class).get(0).getCurrentTextColor());
    // Editorial holds one article, so a tap opens that article; Travel opens its articles
    assertNull(row.getChildAt(0).getTag(R.id.tag_id_article_id));
    assertEquals("e1", row.getChildAt(1).getTag(R.id.tag_id_article_id));
    row.getChildAt(1).performClick();
    assertEquals("A letter from the editor", texts(host.content()));
    ((ViewGroup) ((RecyclerView) host.show("sections")).getChildAt(1)).getChildAt(0).performClick();
    Host.idle();
    assertEquals("Travel|Three days on the coast|Night trains return|end", texts(host.content()));
  }
}
