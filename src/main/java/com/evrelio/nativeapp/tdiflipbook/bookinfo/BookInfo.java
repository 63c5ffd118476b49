package com.evrelio.nativeapp.tdiflipbook.bookinfo;

import android.content.Context;
import android.net.Uri;

import com.evrelio.nativeapp.tdiflipbook.bookinfo.hubslite.HubsLiteController;

import java.io.File;

// SKELETON: to be written
public class BookInfo {
    private static UnsupportedOperationException skeleton() { return new UnsupportedOperationException("SKELETON"); }
    public int getVersion() { throw skeleton(); }
    public String getFlipbookFilesUrl() { throw skeleton(); }
    public String getLocalFilesDirectory() { throw skeleton(); }
    public Context getContext() { throw skeleton(); }
    public int getOrgPageWidth() { throw skeleton(); }
    public int getOrgPageHeight() { throw skeleton(); }
    public boolean isHubLoaded() { throw skeleton(); }
    public void setHubLoaded(boolean loaded) { throw skeleton(); }
    public void setHubController(HubsLiteController controller) { throw skeleton(); }
    public static boolean isHubType(String type) { throw skeleton(); }
    public void addItemToDownloadQueue(String url, boolean a, boolean b, int page) { throw skeleton(); }
    public void addItemToDownloadQueue(Uri url, File destination, boolean a, boolean b, int page) { throw skeleton(); }
}
