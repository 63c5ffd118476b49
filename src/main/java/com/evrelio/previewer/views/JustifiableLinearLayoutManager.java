package com.evrelio.previewer.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

// SKELETON: to be written
public class JustifiableLinearLayoutManager extends LinearLayoutManager {
  public JustifiableLinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
    super(recyclerView.getContext(), orientation, reverseLayout);
  }

  public void setJustifyEnabled(boolean enabled) {
    throw new UnsupportedOperationException("SKELETON");
  }
}
