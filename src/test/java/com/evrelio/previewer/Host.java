package com.evrelio.previewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelio.previewer.content.AppDetails;
import com.evrelio.previewer.controllers.CacheController;
import com.facebook.soloader.SoLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The previewer opened on a test design (views.json) with the hubs API stand-in. */
class Host {
  final HubStandIn hub;
  PreviewActivity activity;

  Host() throws Exception {
    SoLoader.setInTestMode();
    CacheController.init(RuntimeEnvironment.getApplication());
    AppDetails.selectedTabIndexToKeepOnRotation.clear();
    hub = new HubStandIn();
  }

  static JSONObject design() throws Exception {
    InputStream in = Host.class.getResourceAsStream("/views.json");
    return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
  }

  /** Opens the design, waits for the hub (or the children) to load. */
  Host open(JSONObject design) throws Exception {
    return open(PreviewActivity.EXTRA_DESIGN, design.toString());
  }

  /** Opens the app that the extra names (EXTRA_APP or EXTRA_DESIGN). */
  Host open(String extra, String app) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
      .putExtra(extra, app)
      .putExtra(PreviewActivity.EXTRA_ENDPOINT, hub.server.endpoint());
    activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    for (int i = 0; i < 200 && content().getChildCount() == 0; i++) {
      Thread.sleep(20);
      idle();
    }
    return this;
  }

  ViewGroup content() {
    return activity.findViewById(android.R.id.content);
  }

  /** Builds the screen and lays it out; gives the screen's view. */
  View show(String screen) {
    activity.showScreen(screen);
    idle();
    return ((ViewGroup) content().getChildAt(0)).getChildAt(0);
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
  }

  /** Waits up to 4 s for the background work of a step to show. */
  static void await(java.util.concurrent.Callable<Boolean> shown) throws Exception {
    for (int i = 0; i < 200 && !shown.call(); i++) {
      Thread.sleep(20);
      idle();
    }
  }

  static <T extends View> List<T> all(View root, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(root)) {
      found.add(type.cast(root));
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      found.addAll(all(((ViewGroup) root).getChildAt(i), type));
    }
    return found;
  }

  /** The texts of the visible text views, in order, joined by "|". */
  static String texts(View root) {
    if (root.getVisibility() != View.VISIBLE) {
      return "";
    }
    if (root instanceof TextView) {
      return ((TextView) root).getText().toString();
    }
    StringBuilder texts = new StringBuilder();
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      String text = texts(((ViewGroup) root).getChildAt(i));
      texts.append(texts.length() > 0 && !text.isEmpty() ? "|" : "").append(text);
    }
    return texts.toString();
  }

  /** Creates and binds the holder of a grid position, as the grid does when it shows it. */
  static View bind(RecyclerView grid, int position) {
    RecyclerView.Adapter adapter = grid.getAdapter();
    RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
    adapter.bindViewHolder(holder, position);
    return holder.itemView;
  }

  void stop() {
    hub.stop();
  }
}
