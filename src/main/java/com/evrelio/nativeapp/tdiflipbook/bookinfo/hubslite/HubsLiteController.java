package com.evrelio.nativeapp.tdiflipbook.bookinfo.hubslite;

import com.evrelio.previewer.controllers.HubsController;

/**
 * The hub of a book's hub items: the previewer's HubsController, fetching from the API of the
 * book's publication instead of the app's hubs endpoint.
 */
public class HubsLiteController extends HubsController {

    private String apiUrl;

    /**
     * @param publication the publication, which is the hub id on its API
     * @param apiUrl the publication's API, ending with "/"
     * @return success: 0, failure: non-0
     */
    @Override
    public int loadCategoriesForPublication(String publication, String apiUrl) {
        this.apiUrl = apiUrl;
        return super.loadCategoriesForPublication(publication, publication);
    }

    @Override
    protected String endpoint() {
        return apiUrl;
    }
}
