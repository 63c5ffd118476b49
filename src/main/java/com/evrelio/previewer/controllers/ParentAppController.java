package com.evrelio.previewer.controllers;

import com.evrelio.previewer.content.parent.Child;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// the children of a parent app, by the id of the mapping (the question) that lists them
public class ParentAppController {

  // the mapping whose children are shown
  public static String currentMappingId;

  public Map<String, List<Child>> allChildrenMap = new HashMap<>();

  /**
   * @param mappings each mapping id with its array of children
   * @param startMappingId the mapping shown first
   */
  public ParentAppController(JSONObject mappings, String startMappingId) throws JSONException {
    Iterator<String> ids = mappings.keys();
    while (ids.hasNext()) {
      String id = ids.next();
      JSONArray children = mappings.getJSONArray(id);
      List<Child> list = new ArrayList<>();
      for (int i = 0; i < children.length(); i++) {
        list.add(new Child(children.getJSONObject(i)));
      }
      allChildrenMap.put(id, list);
    }
    currentMappingId = startMappingId;
  }

  // true when the child at this position of the current mapping is a question, not an app
  public boolean isSubmenu(int position) {
    List<Child> children = allChildrenMap.get(currentMappingId);
    if (children == null || position < 0 || position >= children.size()) {
      return false;
    }
    return !children.get(position).isApp;
  }
}
