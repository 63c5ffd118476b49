/*
 * Holds one grid row's root view and caches, for each direct child of that root, the tagged
 * subviews that binding fills in: image, title, author, date and summary text, four lists of
 * color-target views, and a download button. All per-child lists are filled in one loop, so index
 * j in every list refers to child j.
 */
package com.evrelio.previewer.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelio.previewer.R;
import com.evrelio.previewer.helpers.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

class GridViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup view;
    /**
     * Full row height chosen when the row was built; binding either restores it or scales the item
     * part of it.
     */
    public int height;
    public List<View> children;
    public List<SimpleDraweeView> image;
    public List<TextView> textTitle;
    public List<TextView> textAuthor;
    public List<TextView> textDate;
    public List<TextView> textSummary;
    public List<List<View>> coloredViews;
    public List<List<View>> textBackgroundColoredViews;
    public List<List<View>> backgroundColoredViews;
    public List<List<View>> borderColoredViews;
    public List<View> downloadButtons;
    /**
     * Header and footer heights inside this row, 0 when absent; binding keeps them fixed while it
     * scales the rest of the row.
     */
    public int countedHeaderHeight = 0;
    public int countedFooterHeight = 0;


    public GridViewHolder(View view, int height, int countedHeaderHeight, int countedFooterHeight) {
        super(view);
        this.view = (ViewGroup) view;
        this.height = height;
        this.countedHeaderHeight = countedHeaderHeight;
        this.countedFooterHeight = countedFooterHeight;
        children = new ArrayList<>();
        image = new ArrayList<>();
        textTitle = new ArrayList<>();
        textAuthor = new ArrayList<>();
        textDate = new ArrayList<>();
        textSummary = new ArrayList<>();
        coloredViews = new ArrayList<>();
        textBackgroundColoredViews = new ArrayList<>();
        backgroundColoredViews = new ArrayList<>();
        borderColoredViews = new ArrayList<>();
        downloadButtons = new ArrayList<>();

        // Only direct children are walked. findViewWithTag searches a child and its descendants
        // and returns null when nothing matches, so these lists can hold null entries.
        for (int i = 0; i < this.view.getChildCount(); i++) {
            View outerChild = this.view.getChildAt(i);
            children.add(outerChild);

            image.add((SimpleDraweeView) outerChild.findViewWithTag("$image"));
            textTitle.add((TextView) outerChild.findViewWithTag("$title"));
            textAuthor.add((TextView) outerChild.findViewWithTag("$author"));
            textDate.add((TextView) outerChild.findViewWithTag("$date"));
            textSummary.add((TextView) outerChild.findViewWithTag("$summary"));
            // Each child is cast to ViewGroup here, so a child that is a plain View throws
            // ClassCastException.
            coloredViews.add(Utils.getViewsByTag((ViewGroup) outerChild, R.id.tag_id_color, "$color"));
            textBackgroundColoredViews.add(Utils.getViewsByTag((ViewGroup) outerChild, R.id.tag_id_color_for_text_background, "$color"));
            backgroundColoredViews.add(Utils.getViewsByTag((ViewGroup) outerChild, R.id.tag_id_color_for_background, "$color"));
            borderColoredViews.add(Utils.getViewsByTag((ViewGroup) outerChild, R.id.tag_id_color_for_border, "$color"));

            // The button's inner views are found once and stored as a tag on the button, so later
            // updates need no second search.
            View downloadButton = outerChild.findViewWithTag("downloadButton");
            if (downloadButton != null)
                downloadButton.setTag(R.id.tag_id_download_button_viewholder, TemplatedView.getDownloadButtonViews(downloadButton));

            // Added even when null, which keeps this list aligned with children.
            downloadButtons.add(downloadButton);
        }
    }
}
