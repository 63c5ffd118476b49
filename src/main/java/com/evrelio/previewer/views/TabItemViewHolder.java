/*
 * Caches the subviews of one tab-bar item so the tab-bar adapter in TemplatedViewTabs can fill
 * them on each bind without searching the item's hierarchy again. Title, author, date, summary and
 * image are found by their "$" tags. Four lists gather the views tagged "$color" under separate
 * tag keys, so one category color can be applied as text color, text background, background or
 * border.
 */
package com.evrelio.previewer.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelio.previewer.R;
import com.evrelio.previewer.helpers.FlipbookDownloader;
import com.evrelio.previewer.helpers.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

class TabItemViewHolder extends RecyclerView.ViewHolder {
  public View view;
  public SimpleDraweeView image;
  public TextView textTitle;
  public TextView textAuthor;
  public TextView textDate;
  public TextView textSummary;
  public List<View> coloredViews;
  public List<View> textBackgroundColoredViews;
  public List<View> backgroundColoredViews;
  public List<View> borderColoredViews;
  public View downloadButton;
  final private TemplatedViewTabs owner;

  TabItemViewHolder(TemplatedViewTabs owner, View view) {
    super(view);

    this.owner = owner;

    this.view = view;
    this.image = (SimpleDraweeView) view.findViewWithTag("$image");
    this.textTitle = (TextView) view.findViewWithTag("$title");
    this.textAuthor = (TextView) view.findViewWithTag("$author");
    this.textDate = (TextView) view.findViewWithTag("$date");
    this.textSummary = (TextView) view.findViewWithTag("$summary");

    // Casting the root to ViewGroup requires the item layout to be a container. Any single-view
    // field above stays null when the layout lacks that tag, which is why the binder checks each
    // one before use.
    coloredViews = Utils.getViewsByTag((ViewGroup) view, R.id.tag_id_color, "$color");
    textBackgroundColoredViews = Utils.getViewsByTag((ViewGroup) view, R.id.tag_id_color_for_text_background, "$color");
    backgroundColoredViews = Utils.getViewsByTag((ViewGroup) view, R.id.tag_id_color_for_background, "$color");
    borderColoredViews = Utils.getViewsByTag((ViewGroup) view, R.id.tag_id_color_for_border, "$color");

    // Store viewholder of the downloadButton
    this.downloadButton = view.findViewWithTag("downloadButton");
    if (this.downloadButton != null) {
      // The download button's inner views are looked up once here and stored on the button under
      // their own tag key, so later updates of that button can read them from it.
      FlipbookDownloader.ViewHolder viewHolder = TemplatedView.getDownloadButtonViews(this.downloadButton);
      this.downloadButton.setTag(R.id.tag_id_download_button_viewholder, viewHolder);
    }
  }

}
