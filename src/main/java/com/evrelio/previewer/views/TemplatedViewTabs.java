/*
 * Builds a tabbed section from a JSON description: a horizontal RecyclerView tab bar and a
 * ViewPager content area, stacked in a vertical LinearLayout with the bar above or below according
 * to the style's barPosition. Both parts show either the hub's current categories ("sections") or
 * the downloaded articles of a category ("articles"), with counts read through
 * AppDetails.hubsController. Tapping a tab moves the pager, and paging scrolls and re-highlights
 * the bar. Both paths go through selectedPosition, and each change rebinds the whole tab list.
 * When needToCreate is false the item and content layouts are only parsed, and view stays null.
 */
package com.evrelio.previewer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrelio.previewer.R;
import com.evrelio.previewer.content.AppDetails;
import com.evrelio.previewer.content.ImageResource;
import com.evrelio.previewer.content.hubs.HubsArticle;
import com.evrelio.previewer.content.hubs.HubsCategory;
import com.evrelio.previewer.helpers.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplatedViewTabs {

  private static final String TAG = TemplatedViewTabs.class.getSimpleName();
  // This field keeps track of which item shall be rendered differently
  private int selectedPosition = 0;
  /**
   * Root layout of the built section. It is left null when the constructor runs with needToCreate
   * false.
   */
  public View view;
  /**
   * Read later by the click and page listeners to decide whether pager moves and bar scrolls are
   * animated, so it is kept as a field and not only as the constructor local.
   */
  private boolean pageTransition = true;

  public TemplatedViewTabs(final JSONObject thisJson,
                           final ViewGroup parent,
                           Map<String, Integer> viewIds,
                           Map<String, JSONObject> styles,
                           Map<String, List<JSONObject>> layouts,
                           Map<String, ImageResource> reloadedImages,
                           Map<String, Typeface> reloadedFonts,
                           final Context context,
                           final String screen, boolean needToCreate,
                           boolean needToSkipAnimationsParsing) throws JSONException {
    // Defaults to sections when displaysType is absent. Any other value except articles (case
    // ignored) is rejected just below, before anything is built.
    String displaysType = "sections";
    // Read parameters
    if (thisJson.has("displaysType")) {
      displaysType = thisJson.getString("displaysType");
    }
    // Copied into a final local so that the adapters and listeners created below can capture it.
    final String displays = displaysType;
    if (!displays.equalsIgnoreCase("sections") && !displays.equalsIgnoreCase("articles")) {
      throw new JSONException("Do not know how to display " + displays);
    }

    // Read parameters
    boolean pageTransition = true;
    if (thisJson.has("pageTransition")) {
      pageTransition = thisJson.getBoolean("pageTransition");
    }
    this.pageTransition = pageTransition;

    // Find and parse the style of the whole view. Populates fields of TemplatedStyle class
    JSONObject styleJson = TemplatedView.getObjectMappingString("style", thisJson, styles);
    TemplatedStyle thisStyle = new TemplatedStyle(styleJson, context);
    // Are we going to display panels at top or at the bottom of the screen?
    boolean bottomBar = thisStyle.barPosition.equalsIgnoreCase("bottom");

    // Find tabContent
    JSONObject tabBarJson = thisJson.getJSONObject("tabBar");
    // Kept as Object because the content can be a reference rather than an inline object. Only an
    // inline object's own id is used later to register the pager.
    Object tabContentJson = thisJson.get("content");// "content": reference to the tabContent view
    // List of JSON objects to be examined to determine what layout to apply
    List<JSONObject> tabContentCandidates = TemplatedView.getLayoutVariationsJson(
            tabContentJson, styles, layouts);
    if (tabContentCandidates.size() < 1) {
      throw new JSONException("Cannot find tab content layout");
    }
    // Parse tab content attributes, populating fields of TemplatedStyle
    JSONObject tabContentStyleJson = TemplatedView.getObjectMappingString("style",
            tabContentCandidates.get(0), styles);
    new TemplatedStyle(tabContentStyleJson, context);

    // Parse tabBar JSON, populating fields of TemplatedStyle
    JSONObject tabBarStyleJson = TemplatedView.getObjectMappingString("style", tabBarJson, styles);
    TemplatedStyle tabBarStyle = new TemplatedStyle(tabBarStyleJson, context);

    // Find tabListItem
    Object tabListItemJson = tabBarJson.get("item");
    // List of JSON objects to be examined to determine what layout to apply
    List<JSONObject> tabListItemCandidates = TemplatedView.getLayoutVariationsJson(
            tabListItemJson, styles, layouts);
    if (tabListItemCandidates.size() < 1) {
      throw new JSONException("Cannot find tab item layout");
    }

    // Find tabListSelectedItem
    Object tabListSelectedItemJson = tabBarJson.get("selectedItem");
    // List of JSON objects to be examined to determine what layout to apply
    List<JSONObject> tabListSelectedItemCandidates = TemplatedView.getLayoutVariationsJson(
            tabListSelectedItemJson, styles, layouts);
    // A missing selected-item layout fails the whole section, even though that layout is used only
    // for the highlighted tab.
    if (tabListSelectedItemCandidates.size() < 1) {
      throw new JSONException("Cannot find tab item layout");
    }

    // In this branch each candidate index of the item and content layouts is passed to
    // TemplatedViewLayout with a null container and a null id map. The selected-item layout is not
    // parsed here.
    if (needToCreate == false) {
      // Skip creating the views but still parse the layouts
      for (int i = 0; i < tabListItemCandidates.size(); i++) {
        new TemplatedViewLayout(i, tabListItemJson, null, null,
                styles, layouts,
                reloadedImages, reloadedFonts,
                context, screen, needToCreate, needToSkipAnimationsParsing);
      }
      for (int i = 0; i < tabContentCandidates.size(); i++) {
        new TemplatedViewLayout(i, tabContentJson, null, null,
                styles, layouts,
                reloadedImages, reloadedFonts,
                context, screen, needToCreate, needToSkipAnimationsParsing);
      }
    } else {

      // Create this view and apply parameters
      final LinearLayout thisLayout = new LinearLayout(context);
      thisLayout.setOrientation(LinearLayout.VERTICAL);

      // Assign ID so that we can find this view later
      if (thisJson.has("id")) {
        String id = thisJson.getString("id");
        // An id already registered under this name in viewIds is reused. Otherwise a fresh one is
        // generated and stored, so lookups by this name in the shared map resolve to this layout.
        Integer generatedId = viewIds.get(id);
        if (generatedId == null) {
          generatedId = Utils.generateViewId();
          viewIds.put(id, generatedId);
        }
        TemplatedView.rememberView(screen, id, thisLayout);
        thisLayout.setId(generatedId);
      }

      // Create tabList
      Map<String, Integer> viewIdsTabList = new HashMap<>();
      // scrollBars chooses a theme attribute as the RecyclerView's default style, and 0 means no
      // default style attribute is applied.
      int recyclerViewStyle = tabBarStyle.scrollBars ? R.attr.scrollRecyclerViewStyle : 0;
      final RecyclerView thisTabList = new RecyclerView(context, null, recyclerViewStyle);
      // Assign ID so that we can find this view later
      if (tabBarJson.has("id")) {
        // The tab bar's and the pager's ids are put into local maps rather than viewIds, while
        // still being registered with rememberView for this screen.
        Integer generatedId = Utils.generateViewId();
        String id = tabBarJson.getString("id");
        viewIdsTabList.put(id, generatedId);
        TemplatedView.rememberView(screen, id, thisTabList);
        thisTabList.setId(generatedId);
      }

      // Create tabContent
      Map<String, Integer> tabContentIds = new HashMap<>();

      // Every branch below gives the pager an id, a generated one when the content JSON has none.
      // Android does not save the state of a view that has no id.
      final ViewPager thisTabContent = new ViewPager(context);
      // Assign ID so that we can find this view later
      if (tabContentJson instanceof JSONObject) {
        JSONObject contentAsJSON = (JSONObject) tabContentJson;
        if (contentAsJSON.has("id")) {
          Integer generatedId = Utils.generateViewId();
          String id = contentAsJSON.getString("id");
          tabContentIds.put(id, generatedId);
          TemplatedView.rememberView(screen, id, thisTabContent);
          thisTabContent.setId(generatedId);
        } else {
          Integer id = Utils.generateViewId();
          thisTabContent.setId(id);
        }
      } else {
        Integer id = Utils.generateViewId();
        thisTabContent.setId(id);
      }

      // Provide data to tabList
      thisTabList.setAdapter(new RecyclerView.Adapter<TabItemViewHolder>() {
        @Override
        public TabItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

          TemplatedViewLayout tabListItem = null;
          try {
            // The view type carries both the position and the selection. A non-negative type is
            // the item's position and serves as the candidate index into the normal item layouts.
            // A negative type marks the selected tab and always builds layout 0 of selectedItem.
            tabListItem = (viewType >= 0) ? new TemplatedViewLayout(viewType, tabListItemJson, null, null,
                    styles, layouts,
                    reloadedImages, reloadedFonts,
                    context, screen, needToCreate, needToSkipAnimationsParsing) :
                    new TemplatedViewLayout(0, tabListSelectedItemJson, null, null,
                            styles, layouts,
                            reloadedImages, reloadedFonts,
                            context, screen, needToCreate, needToSkipAnimationsParsing);
          } catch (JSONException e) {
            Log.e(TAG, "Error creating tabList's item view: " + e);
            e.printStackTrace();
          }
          return new TabItemViewHolder(TemplatedViewTabs.this, (tabListItem != null) ? tabListItem.view : null);
        }

        @Override
        public void onBindViewHolder(TabItemViewHolder holder, final int position) {
          // Configure views
          if (displays.equalsIgnoreCase("sections")) {

            // In sections mode, positions index currentCategories directly, matching the count
            // returned by getItemCount.
            HubsCategory category = AppDetails.hubsController.currentCategories.get(position);

            // Customize views
            if (holder.textTitle != null) {
              holder.textTitle.setText(category.getTitle());
            }
            if (holder.textAuthor != null) {
              // Sections have no author, date or summary, so those views get fixed literal text.
              holder.textAuthor.setText("AUTHOR");
            }
            if (holder.textDate != null) {
              holder.textDate.setText("DATE");
            }
            if (holder.textSummary != null) {
              holder.textSummary.setText("SUMMARY");
            }
            if (holder.image != null) {
              TemplatedView.setCategoryImage(holder.image, category);
            }

            // Set color tags for color schema selection
            holder.view.setTag(R.id.tag_id_category_id, category.getCategoryId());
            // The category id tag on the item root identifies its category. The category color is
            // then applied to each of the four tagged view lists in its own role.
            TemplatedView.addColor(holder.coloredViews, category.getColor());
            TemplatedView.addTextBackgroundColor(holder.textBackgroundColoredViews, category.getColor());
            TemplatedView.addBackgroundColor(holder.backgroundColoredViews, category.getColor());
            TemplatedView.addBorderColor(holder.borderColoredViews, category.getColor());

          } else if (displays.equalsIgnoreCase("articles")) {

            // In articles mode every tab belongs to the hub's current category, and positions
            // index that category's articles.
            HubsCategory category = AppDetails.hubsController.getCurrentCategory();
            HubsArticle article = category.getArticle(position);

            // Customize views
            if (holder.textTitle != null) {
              holder.textTitle.setText(article.getTitle());
            }
            if (holder.textAuthor != null) {
              holder.textAuthor.setText(article.getAuthorName());
            }
            if (holder.textDate != null) {
              holder.textDate.setText(article.getHumanizedDate());
            }
            if (holder.textSummary != null) {
              holder.textSummary.setText(article.getSummary());
            }
            if (holder.image != null) {
              holder.image.setImageURI(article.imageURL);
            }

            holder.view.setTag(R.id.tag_id_category_id, category.getCategoryId());
            holder.view.setTag(R.id.tag_id_article_id, article.getArticleID());
            // Set color tags for color schema selection
            TemplatedView.addColor(holder.coloredViews, category.getColor());
            TemplatedView.addTextBackgroundColor(holder.textBackgroundColoredViews, category.getColor());
            TemplatedView.addBackgroundColor(holder.backgroundColoredViews, category.getColor());
            TemplatedView.addBorderColor(holder.borderColoredViews, category.getColor());
            if (holder.downloadButton != null) {
              TemplatedView.updateDownloadButton(holder.downloadButton, article, screen);
            }

          }

          // Handle user touch events
          holder.view.setClickable(true);
          // The listener captures this bind's position. Because every selection change rebinds all
          // items, the captured value is refreshed each time.
          holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The pager is moved only when it has an adapter and the position is within its
              // count. The tab highlight below is updated in every case.
              if (thisTabContent.getAdapter() == null) {
                Log.e(TAG, "No adapter for tabContent");
              } else if (position < 0 || position >= thisTabContent.getAdapter().getCount()) {
                Log.e(TAG, "Wrong position for tabContent: " + position);
              } else {
                // When the page actually changes, this also fires onPageSelected below, which
                // scrolls the bar and sets the same selection again.
                thisTabContent.setCurrentItem(position, TemplatedViewTabs.this.pageTransition);
              }
              setSelectedPosition(thisTabList, position);
            }
          });
        }

        @Override
        public int getItemCount() {

          int result = 0;

          // Both modes fall back to 0 when the controller or its data is missing, so an empty bar
          // is shown.
          if (displays.equalsIgnoreCase("sections")) {

            if (AppDetails.hubsController != null && AppDetails.hubsController.currentCategories != null) {
              result = AppDetails.hubsController.currentCategories.size();
            }

          } else if (displays.equalsIgnoreCase("articles")) {
            if (AppDetails.hubsController != null && AppDetails.hubsController.getCurrentCategory() != null) {
              // Articles mode counts whatever currentDownloadedArticles reports for the current
              // category.
              result = AppDetails.hubsController.getCurrentCategory().currentDownloadedArticles();
            }
          }
          Log.d(TAG, "getItemCount: " + result);
          return result;
        }

        @Override
        public int getItemViewType(int position) {
          // Worked example: position 2 gives type 2 while unselected and -3 once selected. The
          // selection change therefore forces a new holder built from the selected-item layout.
          // The extra -1 keeps position 0 distinct, since it maps to -1 and not 0.
          return (position != selectedPosition) ? position : -position - 1;
        }

      });

      // Provide data to tabContent
      final Map<Integer, WeakReference<View>> tabContentChildren = new HashMap<>();
      // compareAndSet succeeds only once, so the first page built passes false for skipping
      // animation parsing, and every later page passes true.
      final AtomicBoolean needSkipAnimationsFirstTime = new AtomicBoolean(true);
      thisTabContent.setAdapter(new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

          Log.d(TAG, "instantiateItem: " + position);

          View tabContentItem = null;
          // An article's page is built with that article current, so that its "$" tags show it
          HubsArticle currentArticle = AppDetails.hubsController.getCurrentArticle();
          // The hub's current article is swapped for this page's article only while the page is
          // built. It is restored right after, even when building failed.
          if (displays.equalsIgnoreCase("articles")) {
            AppDetails.hubsController.setCurrentArticle(TemplatedView.getCategory(thisLayout).getArticle(position));
          }
          try {
            // The position doubles as the layout candidate index. A fresh id map keeps each page's
            // ids out of the screen's shared map.
            TemplatedViewLayout layout = new TemplatedViewLayout(position, tabContentJson, container, new HashMap<String, Integer>(), styles, layouts, reloadedImages, reloadedFonts, context, screen, needToCreate, !needSkipAnimationsFirstTime.compareAndSet(true, false));
            tabContentItem = layout.view;
          } catch (JSONException e) {
            Log.e(TAG, "Error creating content view: " + e);
            e.printStackTrace();
          }
          AppDetails.hubsController.setCurrentArticle(currentArticle);
          // When the page could not be built, an empty placeholder view stands in, and no tags or
          // cache entry are set for it.
          if (tabContentItem == null) {
            return new View(context);
          }
          if (displays.equalsIgnoreCase("sections")) {
            tabContentItem.setTag(R.id.tag_id_category_id,
                    AppDetails.hubsController.currentCategories.get(position).getCategoryId());
          } else if (displays.equalsIgnoreCase("articles")) {
            HubsCategory category = TemplatedView.getCategory(thisLayout);
            HubsArticle article = category.getArticle(position);
            tabContentItem.setTag(R.id.tag_id_category_id, category.getCategoryId());
            tabContentItem.setTag(R.id.tag_id_article_id, article.getArticleID());
          } else {
            Log.w(TAG, "Don't know how to display: " + displays);
          }
          // Pages are cached by position through weak references, so onPageSelected can replay
          // animations on a page without keeping removed pages alive.
          tabContentChildren.put(position, new WeakReference<View>(tabContentItem));

          return tabContentItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
          // The cache entry for this position is left in place, and only its weak reference lets
          // the removed view be collected.
          container.removeView((View) object);
        }

        @Override
        public int getCount() {

          int result = 0;

          if (displays.equalsIgnoreCase("sections")) {
            result = AppDetails.hubsController.currentCategories.size();
          } else if (displays.equalsIgnoreCase("articles")) {
            HubsCategory category = TemplatedView.getCategory(thisLayout);
            if (category != null) {
              result = category.currentDownloadedArticles();
            }
          } else {
            Log.w(TAG, "Don't know how to display: " + displays);
          }
          Log.d(TAG, "getCount: " + result);
          return result;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
          // instantiateItem returns the page view itself as the key, so an identity comparison is
          // enough.
          return view == object;
        }

      });
      thisTabContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        // The previously selected page, used to tell whether paging went forward or backward.
        int previousPosition = 0;

        @Override
        public void onPageSelected(int position) {

          Log.d(TAG, "onPageSelected");

          if (thisTabList.getAdapter() == null) {
            Log.e(TAG, "No tabList adapter");
            return;
          }
          // The pager and the tab bar compute their counts separately. A page outside the bar's
          // range is ignored, so the bar never scrolls to a missing item.
          if (position < 0 || position >= thisTabList.getAdapter().getItemCount()) {
            Log.e(TAG, "Wrong position for tabList: " + position);
            return;
          }

          // Remember selected tab in order to reselect it after screen orientation change
          AppDetails.selectedTabIndexToKeepOnRotation.put(screen, position);

          int totalChildren = thisTabList.getAdapter().getItemCount();
          int scrollPosition = position;

          // Make the neighboring elements visible
          if (thisTabList.getLayoutManager() != null && thisTabList.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager thisLayoutManager = (LinearLayoutManager) thisTabList.getLayoutManager();
            int firstVisible = thisLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisible = thisLayoutManager.findLastCompletelyVisibleItemPosition();
            // Worked example: if items 2 to 8 are fully visible, visibleRange is 6 and half is 3.
            // Paging forward to 5 scrolls toward 8, capped at the last item. Paging back to 5
            // scrolls toward 2, floored at 0. This keeps neighbors visible in the direction of
            // travel. With a range of 3 or less, the bar scrolls to the page itself.
            int visibleRange = lastVisible - firstVisible;
            int half = visibleRange / 2;
            int margin = 3;
            if (visibleRange > margin) {
              if (previousPosition <= position) {
                scrollPosition = Math.min(position + half, totalChildren - 1);
              } else {
                scrollPosition = Math.max(position - half, 0);
              }
            } else {
              scrollPosition = position;
            }
          }

          // pageTransition also chooses between animated and instant scrolling of the bar.
          if (TemplatedViewTabs.this.pageTransition) {
            thisTabList.smoothScrollToPosition(scrollPosition);
          } else {
            thisTabList.scrollToPosition(scrollPosition);
          }

          setSelectedPosition(thisTabList, position);// Redraw tab list buttons

          // Update animations
          WeakReference<View> thisView = tabContentChildren.get(position);
          // Only a page still held by its weak reference gets its animations reset. Otherwise
          // nothing is replayed.
          View view = (thisView != null) ? thisView.get() : null;
          if (view != null) {
            updateAnimations(view);
          }

          previousPosition = position;
        }

        // Walks the page's view tree depth-first. For each view carrying an animations JSON tag,
        // it parses those animations against this screen's trigger map and jumps them to their
        // first key frame. Nothing happens while animations are disabled globally.
        private void updateAnimations(View view) {

          Log.d(TAG, "updateAnimations");

          if (!AppDetails.isAnimationsEnabled) {
            return;
          }

          if (view.getTag(R.id.tag_id_animations_json) != null) {
            // The tag under this key is expected to hold a JSONArray, so any other type fails this
            // cast.
            JSONArray animationsSet = (JSONArray) view.getTag(R.id.tag_id_animations_json);
            try {
              Log.d(TAG, "updating animations");
              TemplatedAnimator.applyFirstKeyFrameImmediately(TemplatedView.parseAnimations(animationsSet,
                      view,
                      TemplatedAnimator.screenToTriggerToAnimationsMap.get(screen),
                      false));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
              updateAnimations(viewGroup.getChildAt(i));
            }
          }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

      });

      // A horizontal, non-reversed layout, whose justify mode is switched by the tab bar style's
      // justifyItems.
      JustifiableLinearLayoutManager thisLayoutManager = new JustifiableLinearLayoutManager(
              thisTabList, LinearLayoutManager.HORIZONTAL, false);
      thisLayoutManager.setJustifyEnabled(tabBarStyle.justifyItems);
      thisTabList.setLayoutManager(thisLayoutManager);

      // Apply style attributes:
      thisTabList.setLayoutParams(new LinearLayout.LayoutParams(tabBarStyle.width, tabBarStyle.height));
      // The style's offset is added to the top padding only.
      thisTabList.setPadding(tabBarStyle.paddingLeft, tabBarStyle.paddingTop + tabBarStyle.offset,
              tabBarStyle.paddingRight, tabBarStyle.paddingBottom);
      TemplatedView.addBackground(thisTabList, tabBarStyle.borderWidth, tabBarStyle.borderColor,
              tabBarStyle.backgroundColor, tabBarStyle.cornerRadius,
              tabBarStyle.backgroundGradient);
      // Tags the bar itself with "$color" under the same keys used for item views, marking it for
      // category coloring.
      if (tabBarStyle.findBackgroundColor) {
        thisTabList.setTag(R.id.tag_id_color_for_background, "$color");
      }
      if (tabBarStyle.findBorderColor) {
        thisTabList.setTag(R.id.tag_id_color_for_border, "$color");
      }

      // Set layout parameters for tabList and tabContent
      thisTabContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
      // Add tabContent and tabList to current view
      if (bottomBar) {
        // The pager's zero height with weight 1 gives it all the vertical space the bar leaves.
        // With the bar at the bottom, the pager is added first.
        thisLayout.addView(thisTabContent);
        thisLayout.addView(thisTabList);
      } else {
        thisLayout.addView(thisTabList);
        thisLayout.addView(thisTabContent);
      }

      // Select tab at last selected position
      int selectedTabIndex = AppDetails.selectedTabIndexToKeepOnRotation.get(screen);
      // Restores the tab kept across rotation for this screen. A stored index outside the pager's
      // count is ignored.
      if (thisTabContent.getAdapter() != null && selectedTabIndex >= 0 && selectedTabIndex < thisTabContent.getAdapter().getCount()) {
        thisTabContent.setCurrentItem(selectedTabIndex, pageTransition);
      }

      // The layout is added before its width and height are set, because addView gives the child
      // its layout params, and getLayoutParams below needs them.
      parent.addView(thisLayout);

      thisLayout.getLayoutParams().height = thisStyle.height;
      thisLayout.getLayoutParams().width = thisStyle.width;

      thisLayout.setPadding(thisStyle.paddingLeft, thisStyle.paddingTop + thisStyle.offset,
              thisStyle.paddingRight, thisStyle.paddingBottom);

      TemplatedView.addBackground(thisLayout, thisStyle.borderWidth, thisStyle.borderColor,
              thisStyle.backgroundColor, thisStyle.cornerRadius,
              thisStyle.backgroundGradient);
      if (thisStyle.findBackgroundColor) {
        thisLayout.setTag(R.id.tag_id_color_for_background, "$color");
      }
      if (thisStyle.findBorderColor) {
        thisLayout.setTag(R.id.tag_id_color_for_border, "$color");
      }
      TemplatedView.setOpacity(thisLayout, thisStyle.opacity);

      // handle parameters specific to the parent container
      if (parent instanceof RelativeLayout) {
        // Only a RelativeLayout parent gets the style's position and alignment rules, with names
        // resolved through the shared viewIds map.
        TemplatedView.addRelativeLayoutParams(thisLayout,
                viewIds,
                thisStyle.leftOf, thisStyle.rightOf, thisStyle.above, thisStyle.below,
                thisStyle.left, thisStyle.right, thisStyle.top, thisStyle.bottom,
                thisStyle.align, thisStyle.verticalAlign);
      }

      // Animations at this level honour needToSkipAnimationsParsing as given, unlike pages, whose
      // parsing depends on whether they are built first.
      if (AppDetails.isAnimationsEnabled && thisJson.has("animations")) {
        TemplatedAnimator.applyFirstKeyFrameImmediately(TemplatedView.parseAnimations(thisJson.getJSONArray("animations"),
                thisLayout,
                TemplatedAnimator.screenToTriggerToAnimationsMap.get(screen),
                needToSkipAnimationsParsing));
      }

      // Assigned only at the end, so view stays null if any step above throws.
      view = thisLayout;

    }
  }

  /**
   * The whole bar is rebound because getItemViewType depends on selectedPosition, and both the old
   * and the new selected items need new view types.
   */
  private void setSelectedPosition(RecyclerView tabList, int position) {
    selectedPosition = position;
    if (tabList.getAdapter() != null) {
      tabList.getAdapter().notifyDataSetChanged();
    }
  }

}
