/*
 * Holds one flipbook page: its page number, local and remote paths for three image sizes, optional
 * tiled-zoom (GSIV) settings and the page's interactive items. Loading the items runs as an
 * AsyncTask on a static thread pool shared by every page, and the task hands this page to a V100
 * or V91 loader chosen by the book info version. When the loader succeeds, the caller's callback
 * receives this page's live item list on the main thread. Observers registered with
 * setPageObserver are told about item changes on the main looper.
 */
package com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.evrelio.nativeapp.tdiflipbook.bookinfo.BookInfo;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive.InteractiveItem;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive.InteractiveItemLoaderV100;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive.InteractiveItemLoaderV91;
import com.evrelio.nativeapp.tdiflipbook.utils.FlipbookUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page {

    public static final String TAG = "PAGE";
    /**
     * Most recent loading task, checked by loadInteractiveItemsWithCallBack so loads for one page
     * do not overlap.
     */
    WeakReference<InterativeItemTask> task;
    public Integer tileWidth;
    public int pageNumber;
    public Integer baseWidth;
    public Integer baseColumns;
    public Integer baseRows;
    public Integer layers;
    public String remoteTileDir;
    public JSONArray layerDescription;
    private String largeImagePath;
    private String smallImagePath;
    private String thumbImagePath;
    private String remoteLargeImagePath;
    private String remoteSmallImagePath;
    private String remoteThumbImagePath;
    /**
     * Created empty in the constructor. The list itself is returned by getInteractiveItems and
     * passed to success callbacks, so later additions show up to those holders.
     */
    ArrayList<InteractiveItem> interactiveItems;
    private Boolean dynamicInteractiveItems;
    public String remoteFilesDir;
    public String localFilesDir;
    public float columnScale;
    public boolean gsivEnabled = false;
    /**
     * Static, so shared by all pages; addInteractiveItem replaces it when it is null or its looper
     * thread has died.
     */
    private static Handler threadHandler;
    /**
     * Plain list read on the main thread by both notify methods; it allows duplicates.
     */
    private ArrayList<PageObserver> pageObservers = new ArrayList<>();
    /**
     * Created lazily by the first load on any page and then reused by all pages.
     */
    private static ExecutorService executorService;
    private int orgPageWidth;
    private int orgPageHeight;

    private static final int DEFAULT_THREAD_POOL_SIZE = 4;

    public Boolean usesDynamicInteractiveItems() {
        return dynamicInteractiveItems;
    }

    /**
     * Sets gsivEnabled before parsing, so on a JSONException the flag stays true while baseRows
     * and baseColumns keep their earlier values, which are null if never set. Rows and columns are
     * stored as strings in the first layer entry, so they are parsed with parseInt, whose
     * NumberFormatException is not caught here.
     */
    public void configureGSIV(String remoteTileDir, JSONArray layerDescription, float columnScale, Integer layers, int baseWidth, int tileWidth, String localFIlesDir) {
        gsivEnabled = true;
        this.tileWidth= tileWidth;
        this.remoteTileDir = remoteTileDir;
        this.layerDescription = layerDescription;
        this.columnScale = columnScale;
        this.layers = layers;
        this.baseWidth = baseWidth;
        this.localFilesDir = localFIlesDir;
        try {
            JSONObject zoom0 = layerDescription.getJSONObject(0);
            this.baseRows = Integer.parseInt(zoom0.getString("rows"));
            this.baseColumns = Integer.parseInt(zoom0.getString("columns"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list counts as not ready, so a page whose load found no items reports false.
     */
    public boolean interativeItemsReady() {
        return (interactiveItems != null && interactiveItems.size() > 0);
    }

    /**
     * The directory arguments are used only to build image paths here. The remoteFilesDir and
     * localFilesDir fields are set later by setDynamicInteractiveItems or configureGSIV.
     */
    public Page(int pageNumber, String remoteFilesDir, String localFilesDir, int orgPageWidth,
                int orgPageHeight, int bookJsonVersion) {
        this.pageNumber = pageNumber;
        this.dynamicInteractiveItems = false;

        String largeImageURL = remoteFilesDir + "pages/large/" + pageNumber + ".jpg";
        String smallImageURL = "";
        String thumbImageURL = "";
        this.remoteLargeImagePath = largeImageURL;

        this.largeImagePath = localFilesDir + "files/pages/large/" + pageNumber + ".jpg";

        // For example, page 5 with version 90 gets small "pages/tablet/5.jpg" and thumb
        // "pages/smartphone/5.jpg", while version 100 or higher points both at
        // "pages/mobile/5.jpg". Local paths insert "files/" after localFilesDir.
        if (bookJsonVersion < 100) {
            smallImageURL = remoteFilesDir + "pages/tablet/" + pageNumber + ".jpg";
            this.smallImagePath = localFilesDir + "files/pages/tablet/" + pageNumber + ".jpg";
            thumbImageURL = remoteFilesDir + "pages/smartphone/" + pageNumber + ".jpg";
            this.thumbImagePath = localFilesDir + "files/pages/smartphone/" + pageNumber + ".jpg";
        } else {
            smallImageURL = remoteFilesDir + "pages/mobile/" + pageNumber + ".jpg";
            this.smallImagePath = localFilesDir + "files/pages/mobile/" + pageNumber + ".jpg";
            thumbImageURL = remoteFilesDir + "pages/mobile/" + pageNumber + ".jpg";
            this.thumbImagePath = localFilesDir + "files/pages/mobile/" + pageNumber + ".jpg";
        }

        this.remoteSmallImagePath = smallImageURL;
        this.remoteThumbImagePath = thumbImageURL;
        interactiveItems = new ArrayList<>();
        this.orgPageWidth = orgPageWidth;
        this.orgPageHeight = orgPageHeight;
    }

    public int getOrgPageWidth() {
        return orgPageWidth;
    }

    public int getOrgPageHeight() {
        return orgPageHeight;
    }

    /**
     * Returns a file: URI when the large image has been downloaded, otherwise the remote
     * large-image URL.
     */
    public String getPrintFileUri() {
        File f = new File(largeImagePath);
        if (f.exists()) {
            return f.toURI().toString();
        }
        return remoteLargeImagePath;
    }

    public void setDynamicInteractiveItems(Boolean usesDynamicInteractiveItems, String remotefilesdir, String localfilesdir) {
        this.dynamicInteractiveItems = usesDynamicInteractiveItems;
        remoteFilesDir = remotefilesdir;
        localFilesDir = localfilesdir;
    }

    /**
     * Items of type "dow" or "cart" (any case) are dropped without notice. Other items are tagged
     * with this page's number, appended, and announced to observers one by one on the main looper.
     */
    public void addInteractiveItem(final InteractiveItem item) {
        if (item.type.equalsIgnoreCase("dow") || item.type.equalsIgnoreCase("cart")) {
           return;
        }
        item.setPageNo(pageNumber);
        interactiveItems.add(item);
        // Keeps the shared handler bound to a live looper. The post below uses its own main-looper
        // handler.
        if (threadHandler == null || !threadHandler.getLooper().getThread().isAlive()) {
            threadHandler = new Handler(Looper.getMainLooper());
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
               notifyItemsChanged(item);
            }
        });
    }

    /**
     * Same filter and tagging as addInteractiveItem, but observers hear nothing until
     * notifyItemsChanged() is called.
     */
    public void putInteractiveItem(final InteractiveItem item) {
        if (item.type.equalsIgnoreCase("dow") || item.type.equalsIgnoreCase("cart")) {
            return;
        }
        item.setPageNo(pageNumber);
        interactiveItems.add(item);
    }

    /**
     * Skips the type filter and sends no notification.
     */
    public void addAudioBookItem(final InteractiveItem item) {
        item.setPageNo(pageNumber);
        interactiveItems.add(item);
    }

    /**
     * Posting to the main looper means observers always run on the UI thread, even when this is
     * called from a loader's worker thread.
     */
    public void notifyItemsChanged() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PageObserver observer : pageObservers) {
                    observer.interactiveItemsChanged();
                }
            }
        });
    }

    /**
     * Runs on the calling thread; addInteractiveItem reaches it only through a main-looper post.
     */
    private void notifyItemsChanged(InteractiveItem item) {
        for (PageObserver observer : pageObservers) {
            observer.interactiveItemsChanged(item);
        }
    }

    /**
     * A null observer is ignored. An observer added twice is notified twice.
     */
    public void setPageObserver(PageObserver observer) {
        if (observer != null) {
            pageObservers.add(observer);
        }
    }

    /**
     * Clears every registered observer.
     */
    public void removePageObservers() {
        pageObservers.removeAll(pageObservers);
    }

    public ArrayList<InteractiveItem> getInteractiveItems() {
        return interactiveItems;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getLargeImagePath() {
        return largeImagePath;
    }

    public String getSmallImagePath() {
        return smallImagePath;
    }

    public String getThumbImagePath() {
        return thumbImagePath;
    }

    public String getRemoteLargeImagePath() {
        return remoteLargeImagePath;
    }

    public String getRemoteSmallImagePath() {
        return remoteSmallImagePath;
    }

    public String getRemoteThumbImagePath() { return remoteThumbImagePath; }

    private JSONObject getUriJsonObject(String uri) {
        InputStream in = null;
        Boolean result = true;
        if (uri.contains("http://") || uri.contains("https://")) {
            in = FlipbookUtils.getInputStreamForParser(uri);

        } else {
            try {
                File f = new File(uri);
                in = new FileInputStream(f);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }

        }
        JSONObject searchObj = null;
        if (in != null) {
            try {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
                searchObj = new JSONObject(responseStrBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result ? searchObj : null;
    }

    /**
     * A call made while an earlier task is still queued or running is ignored, and its callback is
     * never invoked. The weak reference lets a finished task be collected. All pages share one
     * static pool of 4 threads.
     */
    public void loadInteractiveItemsWithCallBack(InterativeItemsCallback callback, BookInfo info) {
        // running is set before execution, so a second call made before doInBackground starts is
        // still blocked. onPostExecute clears it, which lets the next call start a fresh task.
        if (task == null || task.get() == null || !task.get().running) {
            InterativeItemTask itemTask = new InterativeItemTask(callback, info);
            task = new WeakReference<>(itemTask);
            itemTask.running = true;
            if (executorService == null) {
                executorService = Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
            }
            itemTask.executeOnExecutor(executorService);
        }
    }

    /**
     * Does nothing unless dynamic items are on, and it relies on localFilesDir from
     * setDynamicInteractiveItems. It queues the page's JSON for download only when no local copy
     * exists.
     */
    public void preloadInteractiveItemsJson(BookInfo info) {
        if (dynamicInteractiveItems) {
            String destination = localFilesDir + "pages/interactive/" + pageNumber + ".json";
            File f = new File(destination);
            if (!f.exists()) {
                info.addItemToDownloadQueue("pages/interactive/" + pageNumber + ".json", false, false, pageNumber);
            }
        }
    }

    /**
     * Both methods run on the main thread: success through a posted Runnable, and failed directly
     * from onPostExecute.
     */
    public interface InterativeItemsCallback {
        void success(ArrayList<InteractiveItem> items, Page page);

        void failed(Page page);
    }

    /**
     * Inner class so the loaders and callbacks can reach the enclosing page through Page.this.
     */
    private class InterativeItemTask extends AsyncTask<Void, Void, Boolean> {
        private boolean running;
        private InterativeItemsCallback callback;
        private BookInfo bookInfo;

        InterativeItemTask(InterativeItemsCallback callback, BookInfo bookInfo) {
            this.callback = callback;
            this.bookInfo = bookInfo;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            running = true;
            boolean success;
            // Book info version 100 and newer uses the V100 loader
            if(bookInfo.getVersion() >= 100) {
                success = new InteractiveItemLoaderV100().loadInteractiveItemsWithCallBack(bookInfo, Page.this);
            } else {
                success = new InteractiveItemLoaderV91().loadInteractiveItemsWithCallBack(bookInfo, Page.this);
            }
            return success;
        }

        /**
         * running is cleared before any callback, so a callback may start another load for this
         * page. The success callback is posted, so it runs after the current main-thread message
         * and receives the live item list.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            running = false;
            if(success) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(interactiveItems, Page.this);
                    }
                });
            } else {
                callback.failed(Page.this);
            }
        }
    }
}
