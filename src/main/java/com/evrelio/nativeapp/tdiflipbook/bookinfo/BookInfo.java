package com.evrelio.nativeapp.tdiflipbook.bookinfo;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.BookInfoConstants;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.hubslite.HubsLiteController;
import com.evrelio.nativeapp.tdiflipbook.utils.FlipbookUtils;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONObject;

/**
 * A book: finds its bookinfo file and version (BookinfoVersionChecker), then gives the loaders
 * and pages its URLs, directories and page size, holds its hub and downloads its files to the
 * local directory.
 *
 * The local directory mirrors the book's files URL (getFlipbookFilesUrl()) under "files/", e.g.
 * "media/a.mp3" is downloaded to "files/media/a.mp3", except the interactive items files, which
 * the loaders read at "pages/interactive/N.json" directly under the local directory.
 */
public class BookInfo {

    private static final String TAG = "BookInfo";

    private static final String INTERACTIVE_ITEMS_PATH = "pages/interactive/";

    /**
     * Told, on the main thread, whether the book could be found.
     */
    public interface BookInfoCallback {
        void ready(BookInfo bookInfo);

        void failed(String reason);
    }

    private final Context context;
    private final String localFilesDirectory;
    private int version;
    private String flipbookFilesUrl;
    private int orgPageWidth;
    private int orgPageHeight;
    private boolean hubLoaded;
    private HubsLiteController hubController;

    // every url ever queued, so that none is downloaded twice
    private final Set<String> queuedUrls = new HashSet<>();
    private final LinkedList<Download> downloadQueue = new LinkedList<>();
    private boolean downloading;

    private static class Download {
        final String url;
        final File destination;

        Download(String url, File destination) {
            this.url = url;
            this.destination = destination;
        }
    }

    /**
     * Must be called on a thread with a looper (the main thread). Finds the book from its local
     * copy or else its host, then calls back.
     *
     * @param bookUrl the URL of the book's index.html, files/data/bookinfo.json or
     *                files/data/bookinfo.xml
     * @param localFilesDirectory the book's local directory, ending with a separator
     */
    public BookInfo(Context context, String bookUrl, String localFilesDirectory, final BookInfoCallback callback) {
        this.context = context;
        this.localFilesDirectory = localFilesDirectory;
        new BookinfoVersionChecker().runWithCallback(bookUrl, localFilesDirectory, new BookinfoVersionChecker.VersionCheckerCallback() {
            @Override
            public void versionFound(VersionCheckerResult resultSummary) {
                version = resultSummary.version;
                flipbookFilesUrl = resultSummary.baseUrl;
                readPageSize(resultSummary.filePath);
                callback.ready(BookInfo.this);
            }

            @Override
            public void failed(String failReason, @Nullable Throwable throwable) {
                Log.e(TAG, "Book not found at " + bookUrl + ": " + failReason, throwable);
                callback.failed(failReason);
            }
        });
    }

    /**
     * The original page size is the "width" and "height" of a JSON bookinfo file. An XML one
     * (version 70, whose items are placed in pixels) gives none.
     */
    private void readPageSize(String bookinfoPath) {
        if (!bookinfoPath.endsWith(".json")) {
            return;
        }
        JSONObject json = FlipbookUtils.getUriJsonObject(bookinfoPath, null);
        if (json != null) {
            orgPageWidth = json.optInt("width");
            orgPageHeight = json.optInt("height");
        }
    }

    public int getVersion() {
        return version;
    }

    /**
     * The base URL of the book's files, ending with "/": the book's folder from version 100 on,
     * else its "files/" folder.
     */
    public String getFlipbookFilesUrl() {
        return flipbookFilesUrl;
    }

    public String getLocalFilesDirectory() {
        return localFilesDirectory;
    }

    public Context getContext() {
        return context;
    }

    public int getOrgPageWidth() {
        return orgPageWidth;
    }

    public int getOrgPageHeight() {
        return orgPageHeight;
    }

    public boolean isHubLoaded() {
        return hubLoaded;
    }

    public void setHubLoaded(boolean hubLoaded) {
        this.hubLoaded = hubLoaded;
    }

    /**
     * The hub that the book's hub items show, once loaded.
     */
    public HubsLiteController getHubController() {
        return hubController;
    }

    public void setHubController(HubsLiteController hubController) {
        this.hubController = hubController;
    }

    /**
     * True for the types of the hub buttons.
     */
    public static boolean isHubType(String type) {
        switch (type) {
            case BookInfoConstants.TDIButtonTypeHubEmail:
            case BookInfoConstants.TDIButtonTypeHubTwitter:
            case BookInfoConstants.TDIButtonTypeHubFlickr:
            case BookInfoConstants.TDIButtonTypeHubWrite:
            case BookInfoConstants.TDIButtonTypeHubFacebook:
            case BookInfoConstants.TDIButtonTypeHubYoutube:
            case BookInfoConstants.TDIButtonTypeHubArticle:
            case BookInfoConstants.TDIButtonTypeHubSlideshare:
            case BookInfoConstants.TDIButtonTypeHubTumblr:
            case BookInfoConstants.TDIButtonTypeHubRss:
            case BookInfoConstants.TDIButtonTypeHubGoogle:
            case BookInfoConstants.TDIButtonTypeHubVimeo:
                return true;
        }
        return false;
    }

    /**
     * Queues a file of the book for download to the local directory (see the class comment). Each
     * URL is queued once; a null or empty one, or one outside the book's files URL, is ignored.
     *
     * @param url a URL, or a path relative to getFlipbookFilesUrl(), e.g. "pages/interactive/3.json"
     * @param a every caller passes false; nothing tells what it means, so it is not used
     * @param b every caller passes false; nothing tells what it means, so it is not used
     * @param page the page that the file belongs to
     */
    public void addItemToDownloadQueue(String url, boolean a, boolean b, int page) {
        if (url == null || url.isEmpty()) {
            return;
        }
        String remoteUrl = remoteUrl(url);
        if (!remoteUrl.startsWith(flipbookFilesUrl)) {
            Log.w(TAG, "Not a file of the book, not downloaded: " + url);
            return;
        }
        String path = remoteUrl.substring(flipbookFilesUrl.length());
        if (!path.startsWith(INTERACTIVE_ITEMS_PATH)) {
            path = "files/" + path;
        }
        queueDownload(remoteUrl, new File(localFilesDirectory + path));
    }

    /**
     * Queues a file for download to the destination given. Each URL is queued once; a null or
     * empty one is ignored.
     *
     * @param url a URL, or a path relative to getFlipbookFilesUrl()
     */
    public void addItemToDownloadQueue(Uri url, File destination, boolean a, boolean b, int page) {
        if (url == null || url.toString().isEmpty()) {
            return;
        }
        queueDownload(remoteUrl(url.toString()), destination);
    }

    private String remoteUrl(String url) {
        return url.contains("://") ? url : flipbookFilesUrl + url;
    }

    private synchronized void queueDownload(String url, File destination) {
        if (!queuedUrls.add(url)) {
            return;
        }
        downloadQueue.add(new Download(url, destination));
        if (!downloading) {
            downloadNext();
        }
    }

    /**
     * Downloads the queued files one after another. A failed one is logged and left out.
     */
    private synchronized void downloadNext() {
        final Download download = downloadQueue.poll();
        downloading = download != null;
        if (download == null) {
            return;
        }
        AndroidNetworking.download(download.url, download.destination.getParent(), download.destination.getName())
                .setTag(download.url)
                .setPriority(Priority.LOW)
                .build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        downloadNext();
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(TAG, "Could not download " + download.url, anError);
                        downloadNext();
                    }
                });
    }
}
