package com.evrelio.previewer.content.hubs;

import android.os.AsyncTask;

import com.evrelio.previewer.content.AppDetails;
import com.evrelio.previewer.controllers.CacheController;

// stores the articles of a category in the cache, so that an offline start still shows them
public class HubsArticleCacheTask extends AsyncTask<HubsCategory, Void, Void> {

  @Override
  protected Void doInBackground(HubsCategory... categories) {
    for (HubsCategory category : categories) {
      if (category == null) {
        continue;
      }
      // the same key and url that HubsController reads the category's cached articles with
      String key = AppDetails.pin + "_" + AppDetails.hubId + "_" + category.getCategoryId();
      String url = AppDetails.hubsEndpoint() + AppDetails.hubId + "/sections/" + category.getCategoryId()
        + "/items?appkey=" + AppDetails.appkey + "&items_count=50";
      CacheController.updateJson(key, url, category.articlesJson().toString());
    }
    return null;
  }
}
