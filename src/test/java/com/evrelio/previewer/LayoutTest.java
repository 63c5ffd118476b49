/*
 * Checks that layouts built from the views.json design are sized, placed, coloured, animated and
 * given working web elements. Each test gets a fresh Host and stops it afterwards. A test opens
 * Host.design(), sometimes changed first, and builds a named layout with show. The checks read
 * view geometry, the Robolectric shadow of each view's GradientDrawable background and views after
 * the main looper's clock has been advanced.
 */
package com.evrelio.previewer;

import static com.evrelio.previewer.Host.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrelio.previewer.views.UnclickableWebView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGradientDrawable;

/** The style, colours, animations and web elements of layouts built from views.json. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {
  /**
   * The colour expected on the Travel cell's title, in its text, background fill, stroke and the
   * span over its first word.
   */
  private static final int GREEN = 0xFF2E7D32;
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
   * The shadow records the colour and stroke last set on the view's GradientDrawable; the cast
   * assumes the layout gave the view that kind of background.
   */
  private static ShadowGradientDrawable background(View view) {
    return shadowOf((GradientDrawable) view.getBackground());
  }

  @Test
  public void styleSizesPlacesAndPaintsViewsAndColorMarksTakeTheCategoryColour() throws Exception {
    ViewGroup screen = (ViewGroup) host.open(Host.design()).show("styled");
    View a = screen.getChildAt(0);
    View b = screen.getChildAt(1);
    assertEquals(100, a.getWidth());
    assertEquals(50, a.getHeight());
    assertEquals(4, a.getPaddingLeft());
    assertEquals(2 + 6, a.getPaddingTop());
    assertEquals(2, a.getPaddingBottom());
    assertEquals(0xFF00FF00, background(a).getLastSetColor());
    assertEquals(3, background(a).getStrokeWidth());
    assertEquals(0xFF0000FF, background(a).getStrokeColor());
    assertEquals(5f, ((GradientDrawable) a.getBackground()).getCornerRadius(), 0);
    assertEquals(0.5f, a.getAlpha(), 0);
    // View b gets a two-stop gradient, red to blue, instead of a single fill.
    assertArrayEquals(new int[] {0xFFFF0000, 0xFF0000FF}, ((GradientDrawable) b.getBackground()).getColors());
    // a at the right edge, 7 from it and 10 from the top; b below it, on its left
    assertEquals(screen.getWidth() - 7, a.getRight());
    assertEquals(10, a.getTop());
    assertEquals(a.getBottom(), b.getTop());
    assertEquals(a.getLeft(), b.getRight());

    // The grid cells follow the section order News, Travel, Editorial, so cell 1 is Travel, and
    // its title is found by the $title tag.
    RecyclerView grid = Host.all(host.show("sections"), RecyclerView.class).get(0);
    TextView travel = (TextView) grid.getChildAt(1).findViewWithTag("$title");
    assertEquals(GREEN, travel.getCurrentTextColor());
    assertEquals(GREEN, background(travel).getLastSetColor());
    assertEquals(GREEN, background(travel).getStrokeColor());
    // getSpans(0, 6) covers the six characters of "Travel", which carry a BackgroundColorSpan in
    // the category colour.
    assertEquals(GREEN, ((Spanned) travel.getText()).getSpans(0, 6, BackgroundColorSpan.class)[0].getBackgroundColor());
  }

  @Test
  public void animationsStartAtTheirFirstKeyframeAndPlayWhenTheGridScrollsPastTheirPoint() throws Exception {
    ViewGroup screen = (ViewGroup) host.open(Host.design()).show("animated");
    View text = screen.getChildAt(0);
    RecyclerView grid = (RecyclerView) screen.getChildAt(1);
    // Before any scroll, the text sits at its first keyframe: transparent and shifted 40 to the
    // right.
    assertEquals(0f, text.getAlpha(), 0);
    assertEquals(40f, text.getTranslationX(), 0);
    // Scrolling 40 does not reach the animation's point, so nothing changes after 500 ms. A
    // further 20, 60 in all, passes it, and 500 ms later the text is opaque and back at 0.
    grid.scrollBy(0, 40);
    idleFor(500);
    assertEquals(0f, text.getAlpha(), 0);
    grid.scrollBy(0, 20);
    idleFor(500);
    assertEquals(1f, text.getAlpha(), 0);
    assertEquals(0f, text.getTranslationX(), 0);

    // a tab page is put back at the first keyframe when it is shown
    ViewPager pages = (ViewPager) ((LinearLayout) host.show("tabs")).getChildAt(1);
    View first = ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
    View second = ((ViewGroup) pages.getChildAt(1)).getChildAt(0);
    assertEquals(0f, first.getAlpha(), 0);
    assertEquals(1f, second.getAlpha(), 0);
    // Selecting page 1 puts its view back to alpha 0, its first keyframe, although it was at 1
    // before.
    pages.setCurrentItem(1);
    Host.idle();
    assertEquals(0f, second.getAlpha(), 0);
  }

  @Test
  public void withAnimationsOffNothingMoves() throws Exception {
    // The design is opened with animationsEnabled false. The text then starts in its final state
    // and stays there through a 60 scroll.
    ViewGroup screen = (ViewGroup) host.open(Host.design().put("animationsEnabled", false)).show("animated");
    View text = screen.getChildAt(0);
    assertEquals(1f, text.getAlpha(), 0);
    ((RecyclerView) screen.getChildAt(1)).scrollBy(0, 60);
    idleFor(100);
    assertEquals(1f, text.getAlpha(), 0);
    assertEquals(0f, text.getTranslationX(), 0);
  }

  @Test
  public void aWebElementShowsItsHtmlAndATapOnItReachesItsCell() throws Exception {
    RecyclerView grid = (RecyclerView) host.open(Host.design()).show("web");
    UnclickableWebView web = Host.all(grid.getChildAt(1), UnclickableWebView.class).get(0);
    // The web element is given its HTML as data rather than a URL, and the shadow records what was
    // last loaded.
    assertEquals("<b>Read</b>", shadowOf(web).getLastLoadData().data);
    // The tap is sent to the decor view at 5 px inside the web view's window position, so it goes
    // through normal touch routing. A down and an up 50 ms apart make a click.
    int[] at = new int[2];
    web.getLocationInWindow(at);
    View window = host.activity.getWindow().getDecorView();
    long time = SystemClock.uptimeMillis();
    window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
    // Idling runs the work the click posted. The expected text shows that the tap reached the cell
    // behind the web view.
    Host.idle();
    // the Travel cell's openSection: the Travel articles
    assertEquals("Travel|Three days on the coast|Night trains return|end", texts(host.content()));
  }

  /**
   * Advances the main looper's clock by millis, running the animation frames and posted tasks that
   * fall due in that span.
   */
  private static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }
}
