package com.evrelio.previewer.helpers;

import android.widget.TextView;

public class FlipbookDownloader {
  // the parts of an article's download button
  public static class ViewHolder {
    public TextView label;
  }
}
