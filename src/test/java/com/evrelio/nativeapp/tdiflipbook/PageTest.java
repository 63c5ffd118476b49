/*
 * Robolectric tests of Page. Interactive-item JSON is queued for download only for a page that
 * needs it and lacks the file. Two loads queued before the executor runs still give one set of
 * items. Image paths take different folders below and from version 100. The print URI prefers a
 * local large image. Observer callbacks posted from a background thread arrive on the main looper.
 */
package com.evrelio.nativeapp.tdiflipbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrelio.nativeapp.tdiflipbook.bookinfo.BookInfo;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.Page;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.PageObserver;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive.InteractiveItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PageTest extends FlipbookTestBase {

    @Test
    public void preloadQueuesAMissingItemsFile() throws Exception {
        BookInfo info = book(MAG100);
        // Only the requests made by the preloads below should count, so those from building the
        // book are dropped.
        requests.clear();
        // not dynamic: nothing queued
        new Page(3, info.getFlipbookFilesUrl(), dir, 800, 1000, 100).preloadInteractiveItemsJson(info);
        // already there: nothing queued
        new File(dir + "pages/interactive").mkdirs();
        // An empty file is enough for page 2 to count as already downloaded.
        new File(dir + "pages/interactive/2.json").createNewFile();
        page(2, info).preloadInteractiveItemsJson(info);
        page(1, info).preloadInteractiveItemsJson(info);
        // The preload finishes in the background, so the test waits until page 1's file exists
        // before reading the requests.
        awaitFiles("pages/interactive/1.json");
        // Exactly one request: page 3 is skipped as not dynamic and page 2 because its file
        // exists, so only page 1 fetched its file.
        assertEquals(Arrays.asList("books.example/mag100/pages/interactive/1.json"), requests);
    }

    @Test
    public void itemsAskedForTwiceBeforeTheTaskRunsLoadOnce() throws Exception {
        BookInfo info = book(MAG100);
        // A paused executor holds every async task until runAll, so both load calls below are
        // queued before either one runs.
        PausedExecutorService pool = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(pool);
        Page page = page(1, info);
        page.loadInteractiveItemsWithCallBack(null, info);
        page.loadInteractiveItemsWithCallBack(null, info);
        pool.runAll();
        // 15 items, the count of one load, shows the second queued call did not add a second copy.
        assertEquals(15, page.getInteractiveItems().size());
    }

    @Test
    public void imagePathsBeforeAndFromVersion100() throws Exception {
        // Version 91: remote images sit under the given files URL, in the tablet and smartphone
        // folders for small and thumb.
        Page old = new Page(3, "https://b.example/files/", dir, 800, 1000, 91);
        assertEquals("https://b.example/files/pages/large/3.jpg", old.getRemoteLargeImagePath());
        assertEquals("https://b.example/files/pages/tablet/3.jpg", old.getRemoteSmallImagePath());
        assertEquals("https://b.example/files/pages/smartphone/3.jpg", old.getRemoteThumbImagePath());
        // Local paths put "files/" under dir, so page 3 small becomes dir +
        // "files/pages/tablet/3.jpg".
        assertEquals(dir + "files/pages/tablet/3.jpg", old.getSmallImagePath());
        assertEquals(dir + "files/pages/smartphone/3.jpg", old.getThumbImagePath());

        // From version 100 the small and the thumb image share one mobile folder, remote and local
        // alike.
        Page page = new Page(3, "https://b.example/", dir, 800, 1000, 100);
        assertEquals("https://b.example/pages/mobile/3.jpg", page.getRemoteSmallImagePath());
        assertEquals("https://b.example/pages/mobile/3.jpg", page.getRemoteThumbImagePath());
        assertEquals(dir + "files/pages/mobile/3.jpg", page.getThumbImagePath());

        // print: the local large image once it is there, else the remote one
        assertEquals("https://b.example/pages/large/3.jpg", page.getPrintFileUri());
        // Creating the file at the local large path makes it count as present, so the print URI
        // switches to its file URI.
        File large = new File(page.getLargeImagePath());
        large.getParentFile().mkdirs();
        large.createNewFile();
        assertEquals(large.toURI().toString(), page.getPrintFileUri());
    }

    @Test
    public void observersAreToldOnTheMainThread() throws Exception {
        Page page = new Page(4, "https://b.example/", dir, 800, 1000, 100);
        List<String> told = new ArrayList<>();
        page.setPageObserver(new PageObserver() {
            @Override
            public void interactiveItemsChanged() {
                told.add("items, main thread: " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void interactiveItemsChanged(InteractiveItem item) {
                told.add(item.type + ", main thread: " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        // Items are added and the change is announced off the main thread, so any callback that
        // reaches the observer must have been posted.
        Thread background = new Thread(() -> {
            for (String type : new String[] {"wpg", "DOW", "cart"}) {
                InteractiveItem item = new InteractiveItem();
                item.setType(type);
                page.addInteractiveItem(item);
            }
            page.notifyItemsChanged();
        });
        background.start();
        background.join();
        // Runs the callbacks queued on the main looper; until then the observer list is empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Of the three types, only "wpg" gave a per-item callback, followed by the single change
        // for the whole list.
        assertEquals(Arrays.asList("wpg, main thread: true", "items, main thread: true"), told);
        assertEquals(1, page.getInteractiveItems().size());
        // The added item takes the page's number, 4, even though it was built without one.
        assertEquals(4, page.getInteractiveItems().get(0).getPageNo());
    }
}
