package com.evrelio.previewer.views;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// SKELETON: to be written
public class TemplatedAnimator {
  public static Map<String, Map<String, List<Object>>> screenToTriggerToAnimationsMap = new HashMap<>();

  public static void applyFirstKeyFrameImmediately(List<Object> animations) {
    throw new UnsupportedOperationException("SKELETON");
  }
}
