package com.evrelio.previewer.content;

import com.evrelio.previewer.controllers.HubsController;
import com.evrelio.previewer.controllers.ParentAppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// the state of the app that is open in the previewer
public class AppDetails {

  // the hubs API that the app's hub is loaded from; the start may point it elsewhere
  public static String endpoint = "https://hubs.portal.example/api/";

  public static String pin = "";
  public static String hubId = "";
  public static String appkey = "";

  public static boolean articleCacheEnabled = true;
  public static boolean isAnimationsEnabled = true;

  // icon of the featured section of the hub, if any
  public static String featuredIcon = "";
  public static String featuredIconType = "";

  public static HubsController hubsController;
  public static ParentAppController parentAppController;

  public static List<DesignProfile> designProfiles = new ArrayList<>();
  public static List<String> standardAppList = new ArrayList<>();
  public static List<String> parentAppIDList = new ArrayList<>();

  // a screen that has never selected a tab starts at the first one
  public static Map<String, Integer> selectedTabIndexToKeepOnRotation = new HashMap<String, Integer>() {
    @Override
    public Integer get(Object screen) {
      Integer index = super.get(screen);
      return index != null ? index : 0;
    }
  };

  public static String hubsEndpoint() {
    return endpoint;
  }
}
