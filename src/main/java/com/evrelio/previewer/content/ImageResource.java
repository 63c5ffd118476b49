package com.evrelio.previewer.content;

// an image of the design, shown by an image view of a layout
public class ImageResource {

  public final String uri;

  public ImageResource(String uri) {
    this.uri = uri;
  }
}
