package com.evrelio.previewer.helpers;

// SKELETON: to be written
public class FlipbookDownloader {
  public static class ViewHolder {
  }
}
