package com.evrelio.nativeapp.tdiflipbook.bookinfo.hubslite;

// SKELETON: to be written
public class HubsLiteController {
    public int loadCategoriesForPublication(String publication, String apiUrl) { throw new UnsupportedOperationException("SKELETON"); }
}
