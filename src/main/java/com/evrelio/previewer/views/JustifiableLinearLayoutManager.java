package com.evrelio.previewer.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A horizontal bar's layout manager that can spread its items over the bar: with justify on, an
 * item narrower than an equal share of the bar's width is widened to that share, so items that
 * fit fill the bar evenly. Wider items keep their width and the bar scrolls as usual.
 */
public class JustifiableLinearLayoutManager extends LinearLayoutManager {
  private boolean justifyEnabled = false;

  public JustifiableLinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
    super(recyclerView.getContext(), orientation, reverseLayout);
  }

  public void setJustifyEnabled(boolean enabled) {
    justifyEnabled = enabled;
    requestLayout();
  }

  @Override
  public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
    super.measureChildWithMargins(child, widthUsed, heightUsed);
    if (!justifyEnabled || getItemCount() == 0) {
      return;
    }
    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
    int share = (getWidth() - getPaddingLeft() - getPaddingRight()) / getItemCount() - lp.leftMargin - lp.rightMargin;
    if (child.getMeasuredWidth() < share) {
      child.measure(View.MeasureSpec.makeMeasureSpec(share, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    }
  }
}
