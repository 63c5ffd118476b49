/*
 * Builds a scrolling grid from a JSON description. It validates the display type, resolves the
 * style and the item, header, footer and collapsed variants, and then either only walks those
 * layouts for animation parsing or creates the real widget. When creating, it makes a ViewPager
 * for paginated styles or a RecyclerView otherwise, and drives both from one RecyclerView.Adapter
 * whose rows are GridLayouts laid out by cycling through style patterns. Rows are bound from
 * shared state in AppDetails (hub categories, articles or parent-app children), so the counting,
 * view-type and binding methods all read that state at call time. The finished view may be wrapped
 * in a SwipeRefreshLayout, and is then added to the given parent, padded, styled and given its
 * animations.
 */
package com.evrelio.previewer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.evrelio.previewer.R;
import com.evrelio.previewer.content.AppDetails;
import com.evrelio.previewer.content.ImageResource;
import com.evrelio.previewer.content.hubs.HubsArticle;
import com.evrelio.previewer.content.hubs.HubsCategory;
import com.evrelio.previewer.content.parent.Child;
import com.evrelio.previewer.controllers.HubsController;
import com.evrelio.previewer.controllers.ParentAppController;
import com.evrelio.previewer.helpers.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplatedViewGrid {
    private static final String TAG = "TemplatedViewGrid";
    /**
     * Outermost view added to the parent: either the refresh wrapper or the grid widget itself.
     */
    public View view;
    /**
     * Assigned only when the pull-to-refresh wrapper is built; the refresh callback reads it.
     */
    public RecyclerView grid;

    /**
     * Tests only the view's top-left corner against the screen rectangle, with exclusive upper
     * bounds, so a view whose corner lies off screen counts as off even when part of it is
     * visible. Example: on a 1080x1920 screen, a corner at (0, 1920) is off screen.
     */
    private boolean isLocatedOnScreen(View view, int screenWidth, int screenHeight) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int locationX = location[0];
        int locationY = location[1];

        return !(locationX < 0 || locationX >= screenWidth || locationY < 0 || locationY >= screenHeight);
    }

    /**
     * Estimates the height left for the grid inside its parent. It starts from the parent's
     * height, or from the full screen height when the parent reports 0 or less because it has not
     * been laid out yet. It then subtracts the height of every visible, non-transparent sibling
     * whose corner is on screen. Siblings at least as tall as the height still remaining are
     * skipped, so in the measured branch the result stays above 0. Example: parent 1600 with an
     * on-screen toolbar of 200 and a tab bar of 150 gives 1250.
     */
    private int getGridHeight(ViewGroup vg, View gridObj) {
        int screenWidth = Utils.getScreenWidth();
        int screenHeight = Utils.getScreenHeight();
        Log.d(TAG, "resolution: " + screenHeight + " x " + screenWidth);
        int height = vg.getHeight();
        Log.d(TAG, "gridHeight initial0 = " + height);

        if (height <= 0) {
            height = screenHeight;
            Log.d(TAG, "gridHeight initial1 = " + height);
        } else {
            // Go through all children
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                // Don't check ourselves
                if (child == gridObj)
                    continue;
                int h = child.getHeight();
                if (h >= height)
                    continue;
                if (child.getVisibility() == View.VISIBLE &&
                        child.getAlpha() > 0f) {
                    // Check to see whether the view is on the screen or not
                    if (isLocatedOnScreen(child, screenWidth, screenHeight)) {
                        height -= h;
                        Log.d(TAG, "gridHeight subtracting " + h + " for " + child.getClass().getSimpleName() + " all children: " + vg.getChildCount());
                    }
                }
            }
        }
        Log.d(TAG, "gridHeight = " + height);
        return height;
    }

    /**
     * Maps a row index to its pattern. With a leading pattern, row 0 uses it and later rows shift
     * down by one before cycling through the patterns. Example: a leading pattern plus three
     * patterns, position 4 becomes 3 and picks patterns[0]. A negative position gives a negative
     * modulo and an invalid list index, so callers pass 0 or more.
     */
    private TemplatedStyle.Pattern getPattern(TemplatedStyle style, int position) {
        if (style.leadingPattern != null) {
            if (position == 0)
                return style.leadingPattern;
            position--;
        }
        return style.patterns.get(position % style.patterns.size());
    }

    /**
     * Throws JSONException for an unknown displaysType, for a style without patterns, or for an
     * item, parentItem, header, collapsedHeader, footer or collapsedFooter entry that resolves to
     * no layout variation. Optional entries that are missing or JSON null are left out.
     */
    public TemplatedViewGrid(JSONObject jsonObj,
                             ViewGroup viewGroup,
                             Map<String, Integer> viewIds,
                             Map<String, JSONObject> styles,
                             Map<String, List<JSONObject>> layoutVariations,
                             Map<String, ImageResource> images,
                             Map<String, Typeface> fonts,
                             Context context,
                             String screen,
                             boolean createView,
                             boolean skipAnimationsParsing)
            throws JSONException {
        Log.d(TAG, "createView: " + createView);
        // getString throws when displaysType is absent, so it is mandatory. Every later test of it
        // uses equalsIgnoreCase, so its casing does not matter.
        String displays = jsonObj.getString("displaysType");
        // Defaults to true. It is read only when binding sections, where it lets a category with
        // exactly one downloaded article carry that article's id.
        boolean canOpenArticlesDirectly = true;
        if (jsonObj.has("canOpenArticlesDirectly"))
            canOpenArticlesDirectly = jsonObj.getBoolean("canOpenArticlesDirectly");
        // The five accepted modes are sections, articlesAndSections, articles, children and
        // answers; children and answers take the same code path everywhere below.
        if (!displays.equalsIgnoreCase("sections") && !displays.equalsIgnoreCase("articlesAndSections") && !displays.equalsIgnoreCase("articles")
                && !displays.equalsIgnoreCase("children") && !displays.equalsIgnoreCase("answers"))
            throw new JSONException("Do not know how to display " + displays);
        JSONObject jsonStyleObj = TemplatedView.getObjectMappingString("style", jsonObj, styles);
        final TemplatedStyle style = new TemplatedStyle(jsonStyleObj, context);
        if (style.patterns == null)
            throw new JSONException("Cannot find pattern");
        // Column count for the grid layout manager; in the RecyclerView case it is forced to 1 for
        // every mode except articlesAndSections.
        int gridColumns = style.headerColumns;
        Object objItem = jsonObj.get("item");
        // The resolved list only validates that at least one variation exists and sets how many
        // instances the animation pass builds; created views receive the raw objItem instead.
        List<JSONObject> allItems = TemplatedView.getLayoutVariationsJson(objItem, styles, layoutVariations);
        if (allItems.size() < 1)
            throw new JSONException("Cannot find item layout");
        // Optional alternate item layout, used in children and answers grids for entries that the
        // parent app controller reports as submenus.
        Object objParentItem = null;
        List<JSONObject> allParentItems = new ArrayList<>();
        if (jsonObj.has("parentItem") && !jsonObj.isNull("parentItem")) {
            objParentItem = jsonObj.get("parentItem");
            List<JSONObject> parentItem = TemplatedView.getLayoutVariationsJson(objParentItem, styles, layoutVariations);
            allParentItems.addAll(parentItem);
            if (allParentItems.size() < 1)
                throw new JSONException("Cannot find parent item layout");
        }
        Object objHeader = null;
        List<JSONObject> allHeaders = new ArrayList<>();
        if (jsonObj.has("header") && !jsonObj.isNull("header")) {
            objHeader = jsonObj.get("header");
            List<JSONObject> header = TemplatedView.getLayoutVariationsJson(objHeader, styles, layoutVariations);
            allHeaders.addAll(header);
            if (allHeaders.size() < 1)
                throw new JSONException("Cannot find header layout");
        }
        // The collapsed header and footer replace the normal ones only for rows whose category is
        // collapsed, and isCollapsed reports that only in articlesAndSections mode.
        Object objCollapsedHeader = null;
        List<JSONObject> allCollapsedHeaders = new ArrayList<>();
        if (jsonObj.has("collapsedHeader") && !jsonObj.isNull("collapsedHeader")) {
            objCollapsedHeader = jsonObj.get("collapsedHeader");
            List<JSONObject> collapsedHeader = TemplatedView.getLayoutVariationsJson(objCollapsedHeader, styles, layoutVariations);
            allCollapsedHeaders.addAll(collapsedHeader);
            if (allCollapsedHeaders.size() < 1)
                throw new JSONException("Cannot find collapsed header layout");
        }
        Object objFooter = null;
        List<JSONObject> allFooters = new ArrayList<>();
        if (jsonObj.has("footer") && !jsonObj.isNull("footer")) {
            objFooter = jsonObj.get("footer");
            List<JSONObject> footer = TemplatedView.getLayoutVariationsJson(objFooter, styles, layoutVariations);
            allFooters.addAll(footer);
            if (allFooters.size() < 1)
                throw new JSONException("Cannot find footer layout");
        }
        Object objCollapsedFooter = null;
        List<JSONObject> allCollapsedFooters = new ArrayList<>();
        if (jsonObj.has("collapsedFooter") && !jsonObj.isNull("collapsedFooter")) {
            objCollapsedFooter = jsonObj.get("collapsedFooter");
            List<JSONObject> collapsedFooter = TemplatedView.getLayoutVariationsJson(objCollapsedFooter, styles, layoutVariations);
            allCollapsedFooters.addAll(collapsedFooter);
            if (allCollapsedFooters.size() < 1)
                throw new JSONException("Cannot find collapsed footer layout");
        }
        // Only items, headers and footers are walked, one instance per resolved variation, with
        // createView false; the parent item and the collapsed variants are not walked here.
        if (!createView) {
            // Just parse the tree for animations, do not create actual views
            for (int i = 0; i < allItems.size(); i++) {
                // Create each and every item
                new TemplatedViewLayout(i, objItem, null, null, styles, layoutVariations, images, fonts, context, screen, createView, skipAnimationsParsing);
            }
            if (objHeader != null) {
                for (int i = 0; i < allHeaders.size(); i++) {
                    // Create each and every header
                    new TemplatedViewLayout(i, objHeader, null, null, styles, layoutVariations, images, fonts, context, screen, createView, skipAnimationsParsing);
                }
            }
            if (objFooter != null) {
                for (int i = 0; i < allFooters.size(); i++) {
                    // Create each and every footer
                    new TemplatedViewLayout(i, objFooter, null, null, styles, layoutVariations, images, fonts, context, screen, createView, skipAnimationsParsing);
                }
            }
        } else {
            // Final copies, so that the anonymous adapter, the RecyclerView subclass and the
            // listeners below can capture them.
            final Object item = objItem;
            final Object header = objHeader;
            final Object footer = objFooter;
            final Object parentItem = objParentItem;
            final Object collapsedHeader = objCollapsedHeader;
            final Object collapsedFooter = objCollapsedFooter;
            final boolean finalCanOpenArticlesDirectly = canOpenArticlesDirectly;
            // Scroll actions are resolved once. When any exist and a parent is given, the
            // RecyclerView subclass below reports accumulated scroll offsets to them.
            final List onScrollsActions = TemplatedView.getOnScrollActions(jsonObj, viewGroup, viewIds, screen);
            final View internalView;
            GridLayoutManager gridLayoutManager;

            // Paginated styles show one adapter row per ViewPager page, through the PagerAdapter
            // set further down. The pager always gets an id, and a freshly generated one when the
            // JSON has none.
            if (style.paginate) {
                internalView = new ViewPager(context);
                if (jsonObj.has("id")) {
                    String id = jsonObj.getString("id");
                    // viewIds maps JSON ids to generated Android ids. A JSON id seen before reuses
                    // its generated id, so every lookup of that name resolves to this view's id.
                    Integer generatedId = viewIds.get(id);
                    if (generatedId == null) {
                        generatedId = Utils.generateViewId();
                        viewIds.put(id, generatedId);
                    }
                    TemplatedView.rememberView(screen, id, internalView);
                    internalView.setId(generatedId);
                } else {
                    internalView.setId(Utils.generateViewId());
                }
            } else {
                // scrollBars selects the scrollRecyclerViewStyle attribute; otherwise the
                // RecyclerView is created with no default style attribute.
                if (style.scrollBars) {
                    if (onScrollsActions.size() > 0 && viewGroup != null) {
                        // Tracks the total scroll offset by summing dx and dy. The new and
                        // previous totals go to the scroll actions before the totals are updated.
                        // Example: totals (0, 120) and a scroll of dy 30 pass new (0, 150) and old
                        // (0, 120).
                        internalView = new RecyclerView(context, null, R.attr.scrollRecyclerViewStyle) {
                            private int scrollX = 0;
                            private int scrollY = 0;

                            @Override
                            public void onScrolled(int dx, int dy) {
                                super.onScrolled(dx, dy);
                                TemplatedView.performOnScrollActions(scrollX + dx, scrollY + dy, scrollX, scrollY, this, onScrollsActions);
                                scrollX += dx;
                                scrollY += dy;
                            }
                        };
                    } else {
                        internalView = new RecyclerView(context, null, R.attr.scrollRecyclerViewStyle);
                    }
                } else {
                    if (onScrollsActions.size() > 0 && viewGroup != null) {
                        internalView = new RecyclerView(context, null, 0) {
                            private int scrollX = 0;
                            private int scrollY = 0;

                            @Override
                            public void onScrolled(int dx, int dy) {
                                super.onScrolled(dx, dy);
                                TemplatedView.performOnScrollActions(scrollX + dx, scrollY + dy, scrollX, scrollY, this, onScrollsActions);
                                scrollX += dx;
                                scrollY += dy;
                            }
                        };
                    } else {
                        internalView = new RecyclerView(context, null, 0);
                    }
                }
                // Unlike the paginated branch, a RecyclerView with no JSON id is given no id.
                if (jsonObj.has("id")) {
                    String id = jsonObj.getString("id");
                    Integer generatedId = viewIds.get(id);
                    if (generatedId == null) {
                        generatedId = Utils.generateViewId();
                        viewIds.put(id, generatedId);
                    }
                    TemplatedView.rememberView(screen, id, internalView);
                    internalView.setId(generatedId);
                }
            }
            // Final alias of the created widget. The adapter uses it as the sibling to skip when
            // measuring parent height, and as the view through which the current category is
            // looked up.
            final View thisGrid = internalView;

            // Each adapter position is a row. A row is either a GridLayout built from one style
            // pattern, or, in articles, children and answers modes, a header or footer row. The
            // same adapter serves the RecyclerView directly and the ViewPager through a
            // PagerAdapter.
            RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
                // Height available for one pattern row, computed lazily when the first pattern row
                // is created and reused for later ones; -1 means not computed yet.
                int gridRealHeight = -1;

                // Gives outer edges edgePadding and inner gaps itemPadding. The left and top
                // margins are edgePadding only in column or row 0. The right and bottom margins
                // are itemPadding unless the cell touches the pattern's last column or row, spans
                // to that edge, or is the last item. Example: in a pattern 2 cells wide, a cell at
                // x 0 that is not last gets left edgePadding and right itemPadding; a cell at x 1
                // gets left 0 and right edgePadding.
                private void setGridItemMargins(GridLayout.LayoutParams lp, TemplatedStyle.Pattern pattern, int position, boolean isLast) {
                    Pair<Integer, Integer> gridSize = getGridRelativeSize(pattern);
                    int gridWidth = gridSize.first;
                    int gridHeight = gridSize.second;
                    TemplatedStyle.Item item = pattern.items.get(position);
                    int x = item.x;
                    int y = item.y;
                    int width = item.width;
                    int height = item.height;
                    int itemLeftPadding = 0;
                    if (x == 0) {
                        itemLeftPadding = style.edgePadding;
                    }
                    int itemRightPadding = style.edgePadding;
                    if (x != gridWidth - 1 && !isLast) {
                        itemRightPadding = style.itemPadding;
                    }
                    int itemTopPadding = 0;
                    if (y == 0) {
                        itemTopPadding = style.edgePadding;
                    }
                    int itemBottomPadding = style.edgePadding;
                    if (y != gridHeight - 1 && !isLast) {
                        itemBottomPadding = style.itemPadding;
                    }
                    if (x + width == gridWidth) {
                        itemRightPadding = style.edgePadding;
                    }
                    if (y + height == gridHeight) {
                        itemBottomPadding = style.edgePadding;
                    }
                    // Articles always use the item padding at the bottom
                    if (displays.equalsIgnoreCase("articles")) {
                        itemBottomPadding = style.itemPadding;
                    }
                    // In children and answers mode, only the overall last item keeps the edge
                    // bottom margin; every other item gets itemPadding.
                    if (!isLast && (displays.equalsIgnoreCase("children") || displays.equalsIgnoreCase("answers"))) {
                        itemBottomPadding = style.itemPadding;
                    }
                    lp.setMargins(itemLeftPadding, itemTopPadding, itemRightPadding, itemBottomPadding);
                }

                // Derives the pattern's size in cells from the item with the largest y, taking y +
                // height, and separately from the item with the largest x, taking x + width.
                // Example: cells (0,0,1x1), (1,0,1x1) and (0,1,2x1) give width 1 + 1 = 2 from the
                // second cell and height 1 + 1 = 2 from the third.
                private Pair<Integer, Integer> getGridRelativeSize(TemplatedStyle.Pattern pattern) {
                    int gridRelativeHeight = 0;
                    int indexOfLastItemWithHeight = 0;
                    int gridRelativeWidth = 0;
                    int indexOfLastItemWithWidth = 0;
                    for (int i = 0; i < pattern.items.size(); i++) {
                        TemplatedStyle.Item patternItem = pattern.items.get(i);
                        if (patternItem.y >= indexOfLastItemWithHeight) {
                            indexOfLastItemWithHeight = patternItem.y;
                            gridRelativeHeight = patternItem.y + patternItem.height;
                        }
                        if (patternItem.x >= indexOfLastItemWithWidth) {
                            indexOfLastItemWithWidth = patternItem.x;
                            gridRelativeWidth = patternItem.x + patternItem.width;
                        }
                    }
                    return new Pair<>(gridRelativeWidth, gridRelativeHeight);
                }

                // Only articlesAndSections rows can be collapsed. The row index doubles as the
                // index into the current hub categories, and a failed lookup logs a warning and
                // returns false.
                private boolean isCollapsed(int itemNum) {
                    if (displays.equalsIgnoreCase("articlesAndSections")) {
                        if (itemNum < 0 || itemNum > AppDetails.hubsController.currentCategories.size()) {
                            Log.w(TAG, "Cannot get category index: " + itemNum);
                            return false;
                        }
                        HubsCategory category = AppDetails.hubsController.currentCategories.get(itemNum);
                        if (category == null) {
                            Log.w(TAG, "Cannot get category: " + itemNum);
                            return false;
                        }
                        return category.isCollapsed;
                    }
                    return false;
                }

                // viewType comes from getItemViewType. In articles, children and answers modes, -1
                // and -2 build header and footer rows. Any other value builds a pattern row, and
                // in the section modes that value is the row position itself.
                @Override
                public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // View type -1 marks the header, -2 the footer
                    if (viewType == -1 && (displays.equalsIgnoreCase("articles") || displays.equalsIgnoreCase("children") || displays.equalsIgnoreCase("answers"))) {
                        // A header row is a LinearLayout holding the templated header. If building
                        // it fails, the error is logged and the row stays empty with height 0.
                        View headerView = null;
                        int headerHeight = 0;
                        LinearLayout headerLayout = new LinearLayout(context);
                        if (header != null) {
                            try {
                                headerView = new TemplatedViewLayout(
                                        0,
                                        header,
                                        null,
                                        null,
                                        styles,
                                        layoutVariations,
                                        images,
                                        fonts,
                                        context,
                                        screen,
                                        createView,
                                        skipAnimationsParsing
                                ).view;
                                headerHeight = headerView.getLayoutParams().height;
                            } catch (JSONException e) {
                                Log.e(TAG, "Error creating header view: " + e);
                                e.printStackTrace();
                            }
                        }
                        if (headerView != null) {
                            headerLayout.addView(headerView);
                        }
                        // Header and footer heights are recorded as 0 because the whole row is the
                        // header.
                        return new GridViewHolder(headerLayout, headerHeight, 0, 0);
                    } else if (viewType == -2 && (displays.equalsIgnoreCase("articles") || displays.equalsIgnoreCase("children") || displays.equalsIgnoreCase("answers"))) {
                        View footerView = null;
                        int footerHeight = 0;
                        LinearLayout footerLayout = new LinearLayout(context);
                        if (footer != null) {
                            try {
                                footerView = new TemplatedViewLayout(
                                        0,
                                        footer,
                                        null,
                                        null,
                                        styles,
                                        layoutVariations,
                                        images,
                                        fonts,
                                        context,
                                        screen,
                                        createView,
                                        skipAnimationsParsing
                                ).view;
                                footerHeight = footerView.getLayoutParams().height;
                            } catch (JSONException e) {
                                Log.e(TAG, "Error creating footer view: " + e);
                                e.printStackTrace();
                            }
                        }
                        if (footerView != null) {
                            footerLayout.addView(footerView);
                        }
                        // Like the header row: empty with height 0 when the footer fails to build.
                        return new GridViewHolder(footerLayout, footerHeight, 0, 0);
                    } else {
                        GridLayout gridLayout = new GridLayout(context);
                        int headerHeight = 0;
                        View headerView = null;
                        // In articlesAndSections mode the view type equals the row position, so it
                        // serves both as the category index for the collapse check and as the
                        // index handed to the header and footer layouts.
                        boolean collapsed = isCollapsed(viewType);
                        if (header != null) {
                            try {
                                Object headerObj;
                                if (collapsed && collapsedHeader != null) {
                                    headerObj = collapsedHeader;
                                } else {
                                    headerObj = header;
                                }
                                headerView = new TemplatedViewLayout(
                                        viewType,
                                        headerObj,
                                        null,
                                        null,
                                        styles,
                                        layoutVariations,
                                        images,
                                        fonts,
                                        context,
                                        screen,
                                        createView,
                                        skipAnimationsParsing
                                ).view;
                                headerHeight = headerView.getLayoutParams().height;
                            } catch (JSONException e) {
                                Log.e(TAG, "Error creating header view: " + e);
                                e.printStackTrace();
                            }
                        }
                        int footerHeight = 0;
                        View footerView = null;
                        if (footer != null) {
                            try {
                                Object footerObj;
                                if (collapsed && collapsedFooter != null) {
                                    footerObj = collapsedFooter;
                                } else {
                                    footerObj = footer;
                                }
                                footerView = new TemplatedViewLayout(
                                        viewType,
                                        footerObj,
                                        null,
                                        null,
                                        styles,
                                        layoutVariations,
                                        images,
                                        fonts,
                                        context,
                                        screen,
                                        createView,
                                        skipAnimationsParsing
                                ).view;
                                footerHeight = footerView.getLayoutParams().height;
                            } catch (JSONException e) {
                                Log.e(TAG, "Error creating footer view: " + e);
                                e.printStackTrace();
                            }
                        }
                        // getPattern applies the leading-pattern shift and the modulo itself, so
                        // both an already reduced articles view type and a raw row index pick the
                        // right pattern.
                        TemplatedStyle.Pattern pattern = getPattern(style, viewType);

                        // Height sources in order: sectionHeight when positive, else the style
                        // height, else, when that is still negative, a measurement of the parent
                        // through getGridHeight.
                        if (gridRealHeight < 0) {
                            if (style.sectionHeight > 0)
                                gridRealHeight = style.sectionHeight;
                            else
                                gridRealHeight = style.height;
                            Log.d(TAG, "gridRealHeight1: " + gridRealHeight);
                        }

                        if (gridRealHeight < 0) {
                            gridRealHeight = getGridHeight((ViewGroup) viewGroup, thisGrid);
                            Log.d(TAG, "gridRealHeight2: " + gridRealHeight);
                        }

                        // Each pattern row gets an equal share of what is left after the header
                        // and footer, unless style.itemHeight fixes it. Example: 1200 available,
                        // header 200, footer 0 and a pattern of 2 rows give 500 per row.
                        int itemHeight = (gridRealHeight - headerHeight - footerHeight) / pattern.rows;
                        if (style.itemHeight > 0) {
                            itemHeight = style.itemHeight;
                        }

                        Log.d(TAG, "itemHeight: " + itemHeight);

                        Pair<Integer, Integer> gridSize = getGridRelativeSize(pattern);
                        int gridWidth = gridSize.first;
                        int gridHeight = gridSize.second;

                        // Example: itemHeight 500 and a pattern 2 cells high give 1000 for the
                        // items, so with a 200 header the row is 1200 tall.
                        int gridDesiredHeight = itemHeight * gridHeight;
                        int itemCount = pattern.items.size();
                        // A collapsed row keeps only its header and footer: no items are added and
                        // no item rows are reserved.
                        if (collapsed) {
                            gridDesiredHeight = 0;
                            gridHeight = 0;
                            itemCount = 0;
                        }
                        int desiredHeight = headerHeight + gridDesiredHeight + footerHeight;

                        // The row fills the parent's width; its height is the computed
                        // desiredHeight, which binding may later shrink.
                        gridLayout.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, desiredHeight));

                        gridLayout.setOrientation(GridLayout.HORIZONTAL);
                        gridLayout.setColumnCount(gridWidth);
                        // One extra grid row is reserved for each header and footer view that
                        // exists.
                        gridLayout.setRowCount((headerView != null ? 1 : 0) + gridHeight + (footerView != null ? 1 : 0));

                        int itemOff = 0;
                        // Header and footer views go inside a pattern row's GridLayout only in
                        // articlesAndSections mode. itemOff records that the item rows then start
                        // one row lower.
                        if (headerView != null && displays.equalsIgnoreCase("articlesAndSections")) {
                            // Setup the header layout
                            itemOff = 1;
                            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                            if (headerHeight > 0) {
                                // Use predefined height and full width
                                lp.rowSpec = GridLayout.spec(0, 1);
                                lp.columnSpec = GridLayout.spec(0, gridWidth);
                                lp.width = 0;
                                lp.height = headerHeight;
                                lp.setGravity(Gravity.FILL_HORIZONTAL);
                            } else {
                                // Let it fill available space
                                lp.rowSpec = GridLayout.spec(0, 1, 1);
                                // Weight 1 on both specs lets the header share leftover space with
                                // the weighted item cells.
                                lp.columnSpec = GridLayout.spec(0, gridWidth, 1);
                                lp.width = 0;
                                lp.height = 0;
                                lp.setGravity(Gravity.FILL);
                            }
                            gridLayout.addView(headerView, lp);
                        }
                        // One templated item is built per pattern cell. For collapsed rows
                        // itemCount is 0, so nothing is built.
                        for (int i = 0; i < itemCount; i++) {
                            View view = null;
                            try {
                                Object itemObj = item;
                                if ((displays.equalsIgnoreCase("children") || displays.equalsIgnoreCase("answers")) && parentItem != null) {
                                    // Check the app's actual position in list of children
                                    int currentPositionInList = getActualIndexFromPatterns(viewType, i, style);

                                    if (AppDetails.parentAppController.isSubmenu(currentPositionInList))
                                        // display submenu item
                                        itemObj = parentItem;
                                }
                                view = new TemplatedViewLayout(
                                        i,
                                        itemObj,
                                        null,
                                        null,
                                        styles,
                                        layoutVariations,
                                        images,
                                        fonts,
                                        context,
                                        screen,
                                        createView,
                                        skipAnimationsParsing
                                ).view;
                            } catch (JSONException e) {
                                Log.e(TAG, "Error creating grid's item view: " + e);
                                e.printStackTrace();
                            }
                            // A cell whose layout failed to build is left out of the GridLayout.
                            if (view != null) {
                                TemplatedStyle.Item templateItem = pattern.items.get(i);
                                int x = templateItem.x;
                                int y = templateItem.y;
                                int width = templateItem.width;
                                int height = templateItem.height;
                                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                                // Item rows move down by one to make room for the header at row 0.
                                if (itemOff != 0) {
                                    y++;
                                }
                                // Each spec's weight equals the cell's span. With a size of 0 and
                                // FILL gravity, cells share the row's space in proportion to their
                                // span. Example: a cell 2 rows high next to one that is 1 row high
                                // gets twice the height.
                                lp.rowSpec = GridLayout.spec(y, height, height);
                                lp.columnSpec = GridLayout.spec(x, width, width);
                                lp.width = 0;
                                lp.height = 0;
                                lp.setGravity(Gravity.FILL);
                                boolean isLast = false;
                                if (displays.equalsIgnoreCase("children") || displays.equalsIgnoreCase("answers")) {
                                    // Check if this is the last item of the last pattern
                                    int totalItems = getItemCount();
                                    // The last pattern row's view type is getItemCount() minus
                                    // one, minus one more for each header and footer. Example: 3
                                    // pattern rows plus a header and a footer give a count of 5
                                    // and an offset of -3, so view type 2 is the last row.
                                    int itemsOffset = -1;
                                    if (header != null)
                                        itemsOffset--;
                                    if (footer != null)
                                        itemsOffset--;
                                    if (i == itemCount - 1 && viewType == totalItems + itemsOffset)
                                        isLast = true;
                                }
                                setGridItemMargins(lp, pattern, i, isLast);
                                gridLayout.addView(view, lp);
                            }
                        }

                        // The footer sits in the row after the header (if any) and all item rows,
                        // spanning every column.
                        if (footerView != null && displays.equalsIgnoreCase("articlesAndSections")) {
                            // Setup the footer layout
                            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                            if (footerHeight > 0) {
                                // Use predefined height and full width
                                lp.rowSpec = GridLayout.spec(itemOff + gridHeight, 1);
                                lp.columnSpec = GridLayout.spec(0, gridWidth);
                                lp.width = 0;
                                lp.height = footerHeight;
                                lp.setGravity(Gravity.FILL_HORIZONTAL);
                            } else {
                                // Let it fill available space
                                lp.rowSpec = GridLayout.spec(itemOff + gridHeight, 1, 1);
                                lp.columnSpec = GridLayout.spec(0, gridWidth, 1);
                                lp.width = 0;
                                lp.height = 0;
                                lp.setGravity(Gravity.FILL);
                            }
                            gridLayout.addView(footerView, lp);
                        }

                        // Negative header or footer heights are stored as 0, so the height
                        // arithmetic in onBindViewHolder only subtracts real pixel heights.
                        return new GridViewHolder(gridLayout, desiredHeight, Math.max(headerHeight, 0), Math.max(footerHeight, 0));
                    }
                }

                // Fills each direct child of the row from the mode's data source, hides children
                // that have no data (GONE) and counts them, then sets the row height. The height
                // is either the full height or, when some cells are empty, scaled down to the
                // pattern rows actually in use. Every holder list is indexed by child position j,
                // which relies on the lists built in GridViewHolder staying aligned.
                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    GridViewHolder theHolder = (GridViewHolder) holder;
                    boolean dataFilled = true;
                    int viewType = getItemViewType(position);
                    // Header (-1) and footer (-2) must not reach getPattern; they use no pattern
                    TemplatedStyle.Pattern pattern = getPattern(style, Math.max(viewType, 0));
                    // The pattern's cell size is needed only for the height scaling at the end.
                    Pair<Integer, Integer> gridSize = getGridRelativeSize(pattern);
                    int gridWidth = gridSize.first;
                    int gridHeight = gridSize.second;
                    int gridItemCount = pattern.items.size();
                    int ourChildCount = theHolder.view.getChildCount();
                    int emptyItems = 0;

                    // The position indexes currentCategories directly. Child 0 is the header and
                    // the last child is the footer when those layouts exist; every other child is
                    // an article of that category.
                    if (displays.equalsIgnoreCase("articlesAndSections")) {
                        for (int j = 0; j < ourChildCount; j++) {
                            HubsCategory hubsCategory = AppDetails.hubsController.currentCategories.get(position);
                            if ((j == 0 && header != null) || (j == ourChildCount - 1 && footer != null)) {
                                // Set data
                                if (theHolder.textTitle.get(j) != null)
                                    theHolder.textTitle.get(j).setText(hubsCategory.getTitle());
                                if (theHolder.textAuthor.get(j) != null)
                                    theHolder.textAuthor.get(j).setText("AUTHOR");
                                if (theHolder.textDate.get(j) != null)
                                    theHolder.textDate.get(j).setText("DATE");
                                if (theHolder.textSummary.get(j) != null)
                                    theHolder.textSummary.get(j).setText("SUMMARY");
                                if (theHolder.image.get(j) != null)
                                    TemplatedView.setCategoryImage(theHolder.image.get(j), hubsCategory);
                                // The category id is stored as a view tag under tag_id_category_id
                                // on the header or footer child, the same tag article children
                                // receive below.
                                theHolder.children.get(j).setTag(R.id.tag_id_category_id, hubsCategory.getCategoryId());

                                // Set any colors if needed
                                TemplatedView.addColor(theHolder.coloredViews.get(j), hubsCategory.getColor());
                                TemplatedView.addTextBackgroundColor(theHolder.textBackgroundColoredViews.get(j), hubsCategory.getColor());
                                TemplatedView.addBackgroundColor(theHolder.backgroundColoredViews.get(j), hubsCategory.getColor());
                                TemplatedView.addBorderColor(theHolder.borderColoredViews.get(j), hubsCategory.getColor());

                                // Make sure our item is visible
                                theHolder.children.get(j).setVisibility(View.VISIBLE);
                            } else {
                                // This is an article!
                                if (!hubsCategory.isCollapsed) {
                                    int hubsArticleIndex = j;
                                    if (header != null) {
                                        // Articles are listed by number starting from 0, header's position take up 0 index
                                        hubsArticleIndex--;
                                    }
                                    HubsArticle hubsArticle = hubsCategory.getArticle(hubsArticleIndex);
                                    // A category with fewer articles than cells hides the extra
                                    // cells.
                                    if (hubsArticle == null) {
                                        // Make sure to hide the item
                                        emptyItems++;
                                        theHolder.children.get(j).setVisibility(View.GONE);
                                    } else {
                                        // Set data
                                        if (theHolder.textTitle.get(j) != null)
                                            theHolder.textTitle.get(j).setText(hubsArticle.getTitle());
                                        if (theHolder.textAuthor.get(j) != null)
                                            theHolder.textAuthor.get(j).setText(hubsArticle.getAuthorName());
                                        if (theHolder.textDate.get(j) != null)
                                            theHolder.textDate.get(j).setText(hubsArticle.getHumanizedDate());
                                        if (theHolder.textSummary.get(j) != null)
                                            theHolder.textSummary.get(j).setText(hubsArticle.getSummary());
                                        if (theHolder.image.get(j) != null)
                                            theHolder.image.get(j).setImageURI(hubsArticle.imageURL);
                                        theHolder.children.get(j).setTag(R.id.tag_id_category_id, hubsCategory.getCategoryId());
                                        theHolder.children.get(j).setTag(R.id.tag_id_article_id, hubsArticle.getArticleID());

                                        // Add any actions
                                        TemplatedView.addAction(theHolder.children.get(j), "openArticle", screen);

                                        // Set any colors if needed
                                        TemplatedView.addColor(theHolder.coloredViews.get(j), hubsCategory.getColor());
                                        TemplatedView.addTextBackgroundColor(theHolder.textBackgroundColoredViews.get(j), hubsCategory.getColor());
                                        TemplatedView.addBackgroundColor(theHolder.backgroundColoredViews.get(j), hubsCategory.getColor());
                                        TemplatedView.addBorderColor(theHolder.borderColoredViews.get(j), hubsCategory.getColor());

                                        // Make sure our item is visible
                                        theHolder.children.get(j).setVisibility(View.VISIBLE);

                                        // Set update/download button text if any
                                        if (theHolder.downloadButtons.get(j) != null)
                                            TemplatedView.updateDownloadButton(theHolder.downloadButtons.get(j), hubsArticle, screen);

                                        // Recompute the margins, treating the last downloaded article as the last item
                                        GridLayout.LayoutParams lp = (GridLayout.LayoutParams) theHolder.children.get(j).getLayoutParams();
                                        // Example: with 3 downloaded articles, article index 2
                                        // gets the last-item margins.
                                        int downloadedArticleCount = hubsCategory.currentDownloadedArticles();
                                        setGridItemMargins(lp, pattern, hubsArticleIndex, hubsArticleIndex == downloadedArticleCount - 1);
                                    }
                                }
                            }
                        }
                    } else if (displays.equalsIgnoreCase("articles")) {
                        // Every articles-mode row draws from the single category attached to this
                        // grid, looked up through thisGrid.
                        if ((header != null && position == 0) || (footer != null && position == getItemCount() - 1)) {
                            // Bind Header/Footer Data
                            dataFilled = true;
                            for (int j = 0; j < theHolder.view.getChildCount(); j++) {
                                HubsCategory hubsCategory = TemplatedView.getCategory(thisGrid);
                                // Set data
                                if (theHolder.textTitle.get(j) != null)
                                    theHolder.textTitle.get(j).setText(hubsCategory.getTitle());
                                if (theHolder.textAuthor.get(j) != null)
                                    theHolder.textAuthor.get(j).setText("AUTHOR");
                                if (theHolder.textDate.get(j) != null)
                                    theHolder.textDate.get(j).setText("DATE");
                                if (theHolder.image.get(j) != null)
                                    TemplatedView.setCategoryImage(theHolder.image.get(j), hubsCategory);
                                theHolder.children.get(j).setTag(R.id.tag_id_category_id, hubsCategory.getCategoryId());

                                // Set any colors if needed
                                TemplatedView.addColor(theHolder.coloredViews.get(j), hubsCategory.getColor());
                                TemplatedView.addTextBackgroundColor(theHolder.textBackgroundColoredViews.get(j), hubsCategory.getColor());
                                TemplatedView.addBackgroundColor(theHolder.backgroundColoredViews.get(j), hubsCategory.getColor());
                                TemplatedView.addBorderColor(theHolder.borderColoredViews.get(j), hubsCategory.getColor());

                                // Make sure our item is visible
                                theHolder.children.get(j).setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Drops the header row so that position counts pattern rows from 0, as
                            // getActualIndexFromPatterns expects.
                            if (header != null)
                                position--;
                            for (int j = 0; j < theHolder.view.getChildCount(); j++) {
                                HubsCategory hubsCategory = TemplatedView.getCategory(thisGrid);
                                // Example: no leading pattern, patterns of 3 and 2 cells, row 2
                                // cell 1 gives 3 + 2 + 1 = 6.
                                int hubsArticleIndex = getActualIndexFromPatterns(position, j, style);
                                HubsArticle hubsArticle = hubsCategory.getArticle(hubsArticleIndex);
                                // With a single article the height is not adjusted
                                dataFilled = hubsCategory.currentDownloadedArticles() != 1;
                                if (hubsArticle == null) {
                                    // Make sure to hide the item
                                    emptyItems++;
                                    theHolder.children.get(j).setVisibility(View.GONE);
                                } else {
                                    // Set data
                                    if (theHolder.textTitle.get(j) != null)
                                        theHolder.textTitle.get(j).setText(hubsArticle.getTitle());
                                    if (theHolder.textAuthor.get(j) != null)
                                        theHolder.textAuthor.get(j).setText(hubsArticle.getAuthorName());
                                    if (theHolder.textDate.get(j) != null)
                                        theHolder.textDate.get(j).setText(hubsArticle.getHumanizedDate());
                                    if (theHolder.textSummary.get(j) != null) {
                                        theHolder.textSummary.get(j).setText(hubsArticle.getSummary());
                                    }
                                    if (theHolder.image.get(j) != null)
                                        theHolder.image.get(j).setImageURI(hubsArticle.imageURL);
                                    theHolder.children.get(j).setTag(R.id.tag_id_category_id, hubsCategory.getCategoryId());
                                    theHolder.children.get(j).setTag(R.id.tag_id_article_id, hubsArticle.getArticleID());

                                    // Add any actions
                                    TemplatedView.addAction(theHolder.children.get(j), "openArticle", screen);

                                    // Set any colors if needed
                                    TemplatedView.addColor(theHolder.coloredViews.get(j), hubsCategory.getColor());
                                    TemplatedView.addTextBackgroundColor(theHolder.textBackgroundColoredViews.get(j), hubsCategory.getColor());
                                    TemplatedView.addBackgroundColor(theHolder.backgroundColoredViews.get(j), hubsCategory.getColor());
                                    TemplatedView.addBorderColor(theHolder.borderColoredViews.get(j), hubsCategory.getColor());

                                    // Make sure our item is visible
                                    theHolder.children.get(j).setVisibility(View.VISIBLE);

                                    // Set update/download button text if any
                                    if (theHolder.downloadButtons.get(j) != null)
                                        TemplatedView.updateDownloadButton(theHolder.downloadButtons.get(j), hubsArticle, screen);
                                }
                            }
                        }
                    } else if (displays.equalsIgnoreCase("sections")) {
                        // Each cell maps to one category through the flat index; an index past the
                        // end of currentCategories hides the cell.
                        for (int j = 0; j < theHolder.view.getChildCount(); j++) {
                            int hubsCategoryIndex = getActualIndexFromPatterns(position, j, style);
                            HubsCategory hubsCategory = null;
                            // With a single category the height is not adjusted
                            dataFilled = AppDetails.hubsController.currentCategories.size() != 1;
                            if (hubsCategoryIndex >= 0 && hubsCategoryIndex < AppDetails.hubsController.currentCategories.size()) {
                                hubsCategory = AppDetails.hubsController.currentCategories.get(hubsCategoryIndex);
                            }
                            if (hubsCategory == null) {
                                // Make sure to hide the item
                                emptyItems++;
                                theHolder.children.get(j).setVisibility(View.GONE);
                            } else {
                                // Set data
                                if (theHolder.textTitle.get(j) != null)
                                    theHolder.textTitle.get(j).setText(hubsCategory.getTitle());
                                if (theHolder.textAuthor.get(j) != null)
                                    theHolder.textAuthor.get(j).setText("AUTHOR");
                                if (theHolder.textDate.get(j) != null)
                                    theHolder.textDate.get(j).setText("DATE");
                                if (theHolder.image.get(j) != null)
                                    TemplatedView.setCategoryImage(theHolder.image.get(j), hubsCategory);
                                theHolder.children.get(j).setTag(R.id.tag_id_category_id, hubsCategory.getCategoryId());


                                // The cell carries an article id only when articles may be opened
                                // directly and exactly one article is downloaded. Otherwise the
                                // tag is cleared, so a reused row cannot keep an article id from
                                // an earlier binding.
                                if (finalCanOpenArticlesDirectly && hubsCategory.currentDownloadedArticles() == 1) {
                                    HubsArticle article = hubsCategory.getArticle(0);
                                    theHolder.children.get(j).setTag(R.id.tag_id_article_id, article.getArticleID());
                                } else {
                                    theHolder.children.get(j).setTag(R.id.tag_id_article_id, null);
                                }

                                // Set any colors if needed
                                TemplatedView.addColor(theHolder.coloredViews.get(j), hubsCategory.getColor());
                                TemplatedView.addTextBackgroundColor(theHolder.textBackgroundColoredViews.get(j), hubsCategory.getColor());
                                TemplatedView.addBackgroundColor(theHolder.backgroundColoredViews.get(j), hubsCategory.getColor());
                                TemplatedView.addBorderColor(theHolder.borderColoredViews.get(j), hubsCategory.getColor());

                                // Make sure our item is visible
                                theHolder.children.get(j).setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (displays.equalsIgnoreCase("children") || displays.equalsIgnoreCase("answers")) {
                        if ((header != null && position == 0) || (footer != null && position == getItemCount() - 1)) {
                            // Nothing to bind for the header/footer

                        } else {
                            // Same header shift as in articles mode, so the row index matches the
                            // one used when the row was created.
                            if (header != null)
                                position--;
                            for (int j = 0; j < ourChildCount; j++) {

                                int childIndex = getActualIndexFromPatterns(position, j, style);
                                // Children come from the list mapped to the current mapping id;
                                // when that id is null or has no list, every cell in the row is
                                // hidden.
                                String mappingID = ParentAppController.currentMappingId;
                                List<Child> allChildren = null;
                                if (mappingID != null) {
                                    allChildren = AppDetails.parentAppController.allChildrenMap.get(mappingID);
                                }
                                Child child = null;

                                if (allChildren != null) {
                                    if (childIndex >= 0 && childIndex < allChildren.size()) {
                                        child = allChildren.get(childIndex);
                                    }
                                }

                                if (child == null) {
                                    // Make sure to hide the item
                                    emptyItems++;
                                    theHolder.children.get(j).setVisibility(View.GONE);
                                } else {
                                    // Set data
                                    if (theHolder.textTitle.get(j) != null)
                                        theHolder.textTitle.get(j).setText(child.answerText);
                                    if (theHolder.textSummary.get(j) != null)
                                        theHolder.textSummary.get(j).setText(child.additionalText);
                                    if (theHolder.textAuthor.get(j) != null)
                                        theHolder.textAuthor.get(j).setText("AUTHOR");
                                    if (theHolder.textDate.get(j) != null)
                                        theHolder.textDate.get(j).setText("DATE");

                                    if (theHolder.image.get(j) != null)
                                        theHolder.image.get(j).setImageURI(child.cellImage);

                                    // An app child stores its app id and gets the openChildApp
                                    // action; any other child stores its mapping id and gets
                                    // openParentApp.
                                    if (child.isApp) {
                                        Log.d(TAG, "APP");
                                        theHolder.children.get(j).setTag(R.id.tag_id_child_app_id, child.appId);

                                        // Add any actions
                                        TemplatedView.addAction(theHolder.children.get(j), "openChildApp", screen);
                                    } else {
                                        Log.d(TAG, "QUESTION");
                                        theHolder.children.get(j).setTag(R.id.tag_id_mapping_id, child.mappingId);

                                        // Add any actions
                                        TemplatedView.addAction(theHolder.children.get(j), "openParentApp", screen);
                                    }
                                    // Set any colors if needed
                                    TemplatedView.addColor(theHolder.coloredViews.get(j), child.color);
                                    TemplatedView.addTextBackgroundColor(theHolder.textBackgroundColoredViews.get(j), child.color);
                                    TemplatedView.addBackgroundColor(theHolder.backgroundColoredViews.get(j), child.color);
                                    TemplatedView.addBorderColor(theHolder.borderColoredViews.get(j), child.color);

                                    // Make sure our item is visible
                                    theHolder.children.get(j).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // Rows without layout params are left untouched; this step needs the params
                    // the parent assigned when the row was added.
                    ViewGroup.LayoutParams lp = theHolder.view.getLayoutParams();
                    if (lp != null) {
                        // If some items are empty, shrink the height to the rows that are in use
                        if (dataFilled && emptyItems > 0 && theHolder.height > 0) {
                            // fillItems counts children that have data. Header and footer children
                            // are taken out of the count when their recorded heights are above 0.
                            int fillItems = ourChildCount - emptyItems;
                            // Adjust fillItems to only include actual articles/children and not headers/footers
                            if (theHolder.countedHeaderHeight > 0)
                                fillItems--;
                            if (theHolder.countedFooterHeight > 0)
                                fillItems--;
                            // Default scale is full height
                            float scale = 1f;
                            // Walks the pattern cells row by row to find the row that holds the
                            // last filled cell, then keeps only that many rows. Example: a pattern
                            // 2 wide and 3 high with 3 filled cells finds the third cell in row 1,
                            // so the scale is 2/3. With no filled cells nothing matches and the
                            // full height stays.
                            int currItem = 0;
                            for (int row = 0; row < gridHeight && scale == 1f; row++) {
                                for (int col = 0; col < gridWidth; col++) {
                                    currItem++;
                                    if (currItem == fillItems) {
                                        // We found the desired row
                                        scale = (float) (row + 1) / (float) gridHeight;
                                        Log.d(TAG, "Found null items, setting height to: " + (row + 1) + "/" + gridHeight);
                                        break;
                                    }
                                }
                            }
                            // Only the item area is scaled; header and footer heights are added
                            // back unchanged. Example: height 1200 with a 200 header and scale 2/3
                            // gives (int)(1000 * 2/3) = 666, plus 200 = 866.
                            lp.height = (int) (scale * (theHolder.height - theHolder.countedFooterHeight - theHolder.countedHeaderHeight)) + theHolder.countedFooterHeight + theHolder.countedHeaderHeight;
                        } else {
                            // The full height is also restored here, which resets a reused row
                            // that an earlier binding had shrunk.
                            lp.height = theHolder.height;
                        }
                    }
                }

                // Converts a pattern row and a cell within it into a flat data index. It sums the
                // cell counts of all earlier rows, counting the leading pattern for row 0 when one
                // exists, so the cost grows with the row number. Example: a leading pattern of 1
                // cell and one pattern of 4 cells, row 2 cell 3 gives 1 + 4 + 3 = 8.
                private int getActualIndexFromPatterns(int position, int j, TemplatedStyle style) {
                    int currItemID = 0;

                    for (int p = 0; p < position; p++) {
                        // Skip all previous patterns
                        if (style.leadingPattern == null) {
                            int patternID = p % (style.patterns.size());
                            currItemID += style.patterns.get(patternID).items.size();
                        } else {
                            if (p == 0) {
                                currItemID += style.leadingPattern.items.size();
                            } else {
                                int patternID = (p - 1) % (style.patterns.size());
                                currItemID += style.patterns.get(patternID).items.size();
                            }
                        }
                    }

                    currItemID = currItemID + j;

                    return currItemID;
                }

                // Counts how many pattern rows hold stuffCount entries, consuming patterns in the
                // same order getActualIndexFromPatterns uses; the last row may be only partly
                // filled. Example: 7 entries with patterns of 3 and 2 cells use rows of 3, 2 and
                // 3, so the count is 3. Zero or negative input gives 0.
                private int getItemCountForPatterns(int stuffCount, TemplatedStyle style) {
                    int count = 0;
                    int p = 0;
                    while (stuffCount > 0) {
                        // See if we have a leading pattern and handle it
                        if (style.leadingPattern == null) {
                            int patternID = p % (style.patterns.size());
                            stuffCount -= style.patterns.get(patternID).items.size();
                            p++;
                            count++;
                        } else {
                            if (p == 0) {
                                stuffCount -= style.leadingPattern.items.size();
                                p++;
                                count++;
                            } else {
                                int patternID = (p - 1) % (style.patterns.size());
                                stuffCount -= style.patterns.get(patternID).items.size();
                                p++;
                                count++;
                            }
                        }
                    }
                    return count;
                }

                // The row count is read live from shared controller state, so the adapter must be
                // notified after that state changes. articlesAndSections uses one row per category
                // with no pattern grouping; the other modes turn entry counts into pattern rows.
                @Override
                public int getItemCount() {
                    int count = 0;
                    if (displays.equalsIgnoreCase("articlesAndSections")) {
                        if (AppDetails.hubsController != null && AppDetails.hubsController.currentCategories != null) {
                            count = AppDetails.hubsController.currentCategories.size();
                        }
                    } else if (displays.equalsIgnoreCase("articles")) {
                        HubsCategory hubsCategory = TemplatedView.getCategory(thisGrid);
                        if (hubsCategory != null)
                            count = hubsCategory.currentDownloadedArticles();

                        // Figure out what patterns we will need to display the articles
                        count = getItemCountForPatterns(count, style);

                        // Add in the header if any
                        if (count > 0 && header != null)
                            count++;

                        // Add in the footer if any
                        if (count > 0 && footer != null)
                            count++;

                    } else if (displays.equalsIgnoreCase("sections")) {
                        if (AppDetails.hubsController != null && AppDetails.hubsController.currentCategories != null) {
                            count = AppDetails.hubsController.currentCategories.size();
                        }
                        // Figure out what patterns we will need to display the categories
                        count = getItemCountForPatterns(count, style);
                    } else if (displays.equalsIgnoreCase("children") || displays.equalsIgnoreCase("answers")) {
                        if (AppDetails.parentAppController != null) {

                            // A null mapping id leaves the count at 0, which also suppresses the
                            // header and footer.
                            String mappingID = ParentAppController.currentMappingId;
                            List<Child> allChildren = null;

                            if (mappingID != null) {
                                allChildren = AppDetails.parentAppController.allChildrenMap.get(mappingID);
                                count = allChildren != null ? allChildren.size() : 0;
                                count = getItemCountForPatterns(count, style);
                            }

                            if (count > 0 && header != null)
                                count++;

                            if (count > 0 && footer != null)
                                count++;
                        }
                    }
                    Log.d(TAG, "getItemCount: " + count);
                    return count;
                }

                // Section modes return the position, so each category row gets its own view type
                // and onCreateViewHolder builds it for that category. Children and answers return
                // the row index without the header.
                @Override
                public int getItemViewType(int position) {
                    // -1 is the header, -2 the footer
                    if (displays.equalsIgnoreCase("articlesAndSections") || displays.equalsIgnoreCase("sections")) {
                        // Sections use their position as the view type
                        return position;
                    } else if (displays.equalsIgnoreCase("children") || displays.equalsIgnoreCase("answers")) {
                        if (position == 0 && header != null)
                            return -1;
                        if (position == getItemCount() - 1 && footer != null)
                            return -2;
                        // Adjust for the header if there is any
                        return position + (header != null ? -1 : 0);
                    } else if (displays.equalsIgnoreCase("articles")) {
                        if (position == 0 && header != null)
                            return -1;
                        if (position == getItemCount() - 1 && footer != null)
                            return -2;
                        // Need to allow for leading pattern, otherwise need to adjust for header if there is any
                        int adjustedPos = position;
                        if (header != null) {
                            adjustedPos--;
                        }
                        int patternOffset = 0;
                        if (style.leadingPattern != null) {
                            if (adjustedPos == 0) {
                                return adjustedPos;
                            } else {
                                adjustedPos -= 1;
                            }
                            patternOffset = 1;
                        }
                        adjustedPos = adjustedPos % style.patterns.size();
                        return adjustedPos + patternOffset;
                    } else {
                        Log.w(TAG, "Unknown viewtype");
                        return 0;
                    }
                }

            };

            // Pages drive the RecyclerView adapter by hand: each page creates a fresh holder for
            // its view type, adds the row to the container, then binds it. Adding first gives rows
            // without params default ones, which the height step in binding needs. destroyItem
            // only removes the view; nothing is recycled.
            if (style.paginate) {
                ((ViewPager) thisGrid).setAdapter(new PagerAdapter() {
                    @Override
                    public Object instantiateItem(final ViewGroup container, final int position) {
                        GridViewHolder viewHolder = (GridViewHolder) adapter.onCreateViewHolder(container, adapter.getItemViewType(position));
                        container.addView(viewHolder.view);
                        adapter.onBindViewHolder(viewHolder, position);
                        return viewHolder.view;
                    }

                    @Override
                    public void destroyItem(final ViewGroup container, final int position, final Object object) {
                        container.removeView((View) object);
                    }

                    @Override
                    public int getCount() {
                        return adapter.getItemCount();
                    }

                    @Override
                    public boolean isViewFromObject(final View view, final Object object) {
                        // A page is identified by its root view, the object instantiateItem
                        // returns.
                        return view == object;
                    }

                });
            } else {
                // Only articlesAndSections uses headerColumns; every other mode stacks rows in a
                // single column.
                if (!displays.equalsIgnoreCase("articlesAndSections"))
                    gridColumns = 1;
                if (style.direction.equalsIgnoreCase("horizontal")) {
                    gridLayoutManager = new GridLayoutManager(context, gridColumns, GridLayoutManager.HORIZONTAL, false);
                } else {
                    gridLayoutManager = new GridLayoutManager(context, gridColumns);
                }
                ((RecyclerView) thisGrid).setLayoutManager(gridLayoutManager);
                RecyclerView recView = (RecyclerView) thisGrid;
                recView.setAdapter(adapter);

                // In articles mode, more articles of the category are loaded when the last visible
                // row comes within 5 rows of the end.
                if (displays.equalsIgnoreCase("articles")) {
                    final View listView = thisGrid;
                    recView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        // Item count at the moment the last load started. A new load starts only
                        // once the count has changed, so repeated scroll events near the end do
                        // not start several loads for the same count.
                        int itemCountBeforeUpdate = 0;

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // Check if we are at the bottom of a list, then load more data and get a continuous feed
                            HubsCategory category = TemplatedView.getCategory(listView);
                            if (category == null) {
                                // We need to recheck here if the category is still with us
                                Log.w(TAG, "No category");
                                return;
                            }
                            GridLayoutManager lManager = (GridLayoutManager) ((RecyclerView) listView).getLayoutManager();

                            if (lManager != null) {
                                int scrollTo = lManager.findLastVisibleItemPosition();
                                Log.d(TAG, "SCROLLTO: " + scrollTo);
                                int positionsLeft = 5;
                                int itemCount = ((RecyclerView) listView).getAdapter().getItemCount();
                                // Example: with 20 rows and last visible position 15, 15 >= 20 -
                                // 5, so a load starts and 20 is remembered.
                                if (scrollTo >= itemCount - positionsLeft && itemCount != itemCountBeforeUpdate) {
                                    itemCountBeforeUpdate = itemCount;
                                    addMoreArticles(category);
                                }
                            }
                        }

                        // Each call starts a fresh ItemLoader; doInBackground does not read the 0L
                        // argument.
                        private void addMoreArticles(HubsCategory category) {
                            ItemLoader itemLoader = new ItemLoader(category);
                            itemLoader.execute(0L);
                        }

                        // Runs getMoreArticles on a background thread; onPostExecute runs on the
                        // UI thread and refreshes the adapter there.
                        class ItemLoader extends AsyncTask<Long, String, Long> {
                            HubsCategory category = null;
                            int beforeSize = 0;
                            int afterSize = 0;

                            ItemLoader(HubsCategory category) {
                                this.category = category;
                            }

                            @Override
                            protected Long doInBackground(Long... longs) {
                                beforeSize = category.currentDownloadedArticles();
                                String nextArticles = category.getMoreArticles();
                                // An empty result from getMoreArticles yields 1 and anything else
                                // yields 0; onPostExecute refreshes the adapter only on 1.
                                if (nextArticles.equalsIgnoreCase("")) {
                                    return 1L;
                                } else {
                                    return 0L;
                                }
                            }

                            @Override
                            protected void onProgressUpdate(String... percent) {
                            }

                            @Override
                            protected void onPostExecute(Long aLong) {
                                try {
                                    // Any exception while notifying the adapter is caught and only
                                    // logged.
                                    if (aLong == 1) {
                                        // Show the newly loaded articles
                                        ((RecyclerView) listView).getAdapter().notifyDataSetChanged();
                                    } else {
                                        Log.d(TAG, "Failed to load more articles");
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, "next article: fail");
                                }
                            }
                        }
                    });
                }
            }

            // Only RecyclerView grids in sections or articles mode with pullToRefresh set to true
            // get the refresh wrapper; getBoolean throws when the value cannot be read as a
            // boolean.
            if (thisGrid instanceof RecyclerView && jsonObj.has("pullToRefresh") && jsonObj.getBoolean("pullToRefresh")
                    && (displays.equalsIgnoreCase("sections") || displays.equalsIgnoreCase("articles"))) {
                final SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(context);
                // The same color fills all four slots of the spinner's color cycle.
                swipeRefreshLayout.setColorSchemeColors(style.refreshControlColor, style.refreshControlColor, style.refreshControlColor, style.refreshControlColor);
                // The spinner background is one of two fixed colors, chosen by whether
                // refreshControlColor is dark.
                boolean isDark = Utils.isColorDark(style.refreshControlColor);
                if (isDark) {
                    swipeRefreshLayout.setProgressBackgroundColorSchemeColor(0xFFFBFBFB);
                } else {
                    swipeRefreshLayout.setProgressBackgroundColorSchemeColor(0xFF21252B);
                }
                // Moves the spinner's end position down by style.offset, matching the top padding
                // the grid gets further down.
                swipeRefreshLayout.setProgressViewOffset(true, swipeRefreshLayout.getProgressViewStartOffset(), swipeRefreshLayout.getProgressViewEndOffset() + style.offset);
                // Only RelativeLayout and LinearLayout parents get explicit full-size params; with
                // other parents the wrapper keeps whatever addView assigns.
                if (viewGroup instanceof RelativeLayout) {
                    swipeRefreshLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                } else if (viewGroup instanceof LinearLayout) {
                    swipeRefreshLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                swipeRefreshLayout.addView(thisGrid);
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The callback refreshes the adapter through the grid field, which is set
                        // below before any user refresh can fire, and then stops the spinner.
                        HubsController.HubRefreshCallback callback = new HubsController.HubRefreshCallback() {
                            @Override
                            public void completed() {
                                grid.getAdapter().notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        };
                        Log.d(TAG, "Refresh called");
                        // Sections refresh the whole category list; articles refresh the
                        // controller's current category.
                        if (displays.equalsIgnoreCase("sections")) {
                            AppDetails.hubsController.refreshCategories(callback);
                        } else {
                            HubsCategory category = AppDetails.hubsController.getCurrentCategory();
                            AppDetails.hubsController.refreshCategory(callback, category);
                        }
                    }
                });
                // view is the outer wrapper added to the parent, and grid points at the inner
                // RecyclerView.
                view = swipeRefreshLayout;
                grid = (RecyclerView) thisGrid;
                viewGroup.addView(swipeRefreshLayout);
            } else {
                view = thisGrid;
                // viewGroup is used here without a null check, so a null parent throws
                // NullPointerException.
                viewGroup.addView(thisGrid);
            }

            // Sizes are set only after addView, because a view added without params receives
            // default ones then, so getLayoutParams is non-null here.
            view.getLayoutParams().height = style.height;
            view.getLayoutParams().width = style.width;

            // For a RecyclerView the offset becomes inner top padding, added to the style's
            // padding when the grid is the outer view itself. With clipToPadding off, items
            // scroll through that space instead of being cut at it.
            if (thisGrid instanceof RecyclerView) {
                view.setPadding(style.paddingLeft, style.paddingTop, style.paddingRight, style.paddingBottom);
                if (view != thisGrid)
                    thisGrid.setPadding(0, style.offset, 0, 0);
                else
                    thisGrid.setPadding(style.paddingLeft, style.paddingTop + style.offset, style.paddingRight, style.paddingBottom);
                if (style.offset > 0)
                    ((RecyclerView) thisGrid).setClipToPadding(false);
            } else {
                // A paginated grid takes the offset in its own top padding.
                view.setPadding(style.paddingLeft, style.paddingTop + style.offset, style.paddingRight, style.paddingBottom);
            }

            // Background, border and opacity go on the inner grid, not on the refresh wrapper.
            TemplatedView.addBackground(thisGrid, style.borderWidth, style.borderColor, style.backgroundColor, style.cornerRadius, style.backgroundGradient);
            TemplatedView.setOpacity(thisGrid, style.opacity);

            // These tags mark the grid itself as a target for tag-based color lookup, the same tag
            // and value pair GridViewHolder searches its children for.
            if (style.findBackgroundColor)
                thisGrid.setTag(R.id.tag_id_color_for_background, "$color");
            if (style.findBorderColor)
                thisGrid.setTag(R.id.tag_id_color_for_border, "$color");

            // Setup all relative layouts and related params
            if (viewGroup instanceof RelativeLayout) {
                // Relative-layout rules are set on the outer view, since that is the direct child
                // of the RelativeLayout.
                TemplatedView.addRelativeLayoutParams(view, viewIds, style.leftOf, style.rightOf, style.above, style.below, style.left, style.right, style.top, style.bottom, style.align, style.verticalAlign);
            }
            // Parse the animations
            if (AppDetails.isAnimationsEnabled && jsonObj.has("animations")) {
                JSONArray animationObjs = jsonObj.getJSONArray("animations");
                TemplatedAnimator.applyFirstKeyFrameImmediately(TemplatedView.parseAnimations(animationObjs, thisGrid, TemplatedAnimator.screenToTriggerToAnimationsMap.get(screen), skipAnimationsParsing));
            }
        }
    }
}
