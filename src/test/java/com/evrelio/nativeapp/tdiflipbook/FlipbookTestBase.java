package com.evrelio.nativeapp.tdiflipbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.BookInfo;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.Page;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive.InteractiveItem;
import com.evrelio.stubs.FlipbookHostsStub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/** Starts the flipbook hosts stand-in and sends every request of the networking client to it. */
public abstract class FlipbookTestBase {

    static final String MAG100 = "https://books.example/mag100/index.html";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    FlipbookHostsStub hosts;
    // host and path of every request made, e.g. "books.example/mag100/data/issue.json"
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    // the book's local directory
    String dir;

    @Before
    public void startHosts() throws IOException {
        hosts = FlipbookHostsStub.start(0, new File("stubs/data/flipbook"));
        sendRequestsTo(hosts.port());
        dir = tmp.getRoot() + "/book/";
    }

    @After
    public void stopHosts() {
        hosts.stop();
    }

    /** The client keeps each fixed host in a header and sends the request to 127.0.0.1:port. */
    void sendRequestsTo(int port) {
        AndroidNetworking.initialize(RuntimeEnvironment.getApplication(), new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            requests.add(url.host() + url.encodedPath());
            return chain.proceed(chain.request().newBuilder()
                    .url(url.newBuilder().scheme("http").host("127.0.0.1").port(port).build())
                    .header(FlipbookHostsStub.ORIGINAL_HOST, url.host()).build());
        }).build());
    }

    /** Runs the main looper until done, for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The BookInfo when found, else the reason given. */
    Object find(String bookUrl) throws InterruptedException {
        Object[] result = new Object[1];
        new BookInfo(RuntimeEnvironment.getApplication(), bookUrl, dir, new BookInfo.BookInfoCallback() {
            @Override
            public void ready(BookInfo bookInfo) {
                result[0] = bookInfo;
            }

            @Override
            public void failed(String reason) {
                result[0] = reason;
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    BookInfo book(String bookUrl) throws InterruptedException {
        return (BookInfo) find(bookUrl);
    }

    /** A page of the book, as a viewer makes it. */
    Page page(int number, BookInfo info) {
        Page page = new Page(number, info.getFlipbookFilesUrl(), dir, info.getOrgPageWidth(), info.getOrgPageHeight(), info.getVersion());
        page.setDynamicInteractiveItems(true, info.getFlipbookFilesUrl(), dir);
        return page;
    }

    /** Loads the page's interactive items: true on success(), false on failed(). */
    static boolean load(Page page, BookInfo info) throws InterruptedException {
        Boolean[] result = new Boolean[1];
        page.loadInteractiveItemsWithCallBack(new Page.InterativeItemsCallback() {
            @Override
            public void success(ArrayList<InteractiveItem> items, Page page) {
                result[0] = true;
            }

            @Override
            public void failed(Page page) {
                result[0] = false;
            }
        }, info);
        await(() -> result[0] != null);
        return result[0];
    }

    /** Waits until these files of the local directory are there. */
    void awaitFiles(String... paths) throws InterruptedException {
        for (String path : paths) {
            await(() -> new File(dir + path).exists());
        }
    }
}
