/*
 * Checks how BookInfo finds a book, through the helpers of FlipbookTestBase: book() and find()
 * block by idling the main looper until ready() or failed() is called, and requests holds the host
 * and path of each fetch in order. Every lookup writes into the same dir, so a test calls
 * tmp.delete() between lookups to clear the local copy left by the one before. The cases cover the
 * files tried in turn, the failure reason, a local copy read with no network, and the download
 * queue.
 */
package com.evrelio.nativeapp.tdiflipbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.evrelio.nativeapp.tdiflipbook.bookinfo.BookInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookInfoTest extends FlipbookTestBase {

    @Test
    public void findsTheBookOnItsHost() throws Exception {
        BookInfo info = book(MAG100);
        assertEquals(100, info.getVersion());
        assertEquals("https://books.example/mag100/", info.getFlipbookFilesUrl());
        assertEquals(dir, info.getLocalFilesDirectory());
        assertEquals(800, info.getOrgPageWidth());
        assertEquals(1000, info.getOrgPageHeight());
        assertTrue(new File(dir + "data/issue.json").exists());
    }

    @Test
    public void triesTheKnownFilesInTurn() throws Exception {
        // no issue.json: files/data/bookinfo.json, the version in its "v..." keys
        BookInfo info = book("https://books.example/mag91/files/data/bookinfo.json");
        assertEquals(91, info.getVersion());
        assertEquals("https://books.example/mag91/files/", info.getFlipbookFilesUrl());
        // issue.json is asked for first at the book's folder, and only after that fails is
        // files/data/bookinfo.json tried; the files URL then ends in files/.
        assertEquals(Arrays.asList("books.example/mag91/data/issue.json", "books.example/mag91/files/data/bookinfo.json"), requests);

        // an issue.json that is not JSON is deleted; the version in the "value..." keys
        tmp.delete();
        assertEquals(95, book("https://books.example/broken/index.html").getVersion());
        assertFalse(new File(dir + "data/issue.json").exists());

        tmp.delete();
        assertEquals(70, book("https://books.example/mag70/files/data/bookinfo.xml").getVersion());

        tmp.delete();
        // find() returns the reason string passed to failed(), here naming the bookinfo.xml URL
        // under files/.
        assertEquals("Server answered 404 for https://books.example/none/files/data/bookinfo.xml",
                find("https://books.example/none/index.html"));
    }

    @Test
    public void findsTheLocalCopyWithNoNetwork() throws Exception {
        new File(dir + "data").mkdirs();
        Files.write(new File(dir + "data/issue.json").toPath(), "{}".getBytes());
        // Binding port 0 and closing the socket gives a port with nothing listening, so any
        // request would fail; the empty requests list shows none was even made, and a local
        // issue.json with no keys still gives version 100.
        try (ServerSocket socket = new ServerSocket(0)) {
            sendRequestsTo(socket.getLocalPort());
        }
        assertEquals(100, book(MAG100).getVersion());
        assertEquals(Collections.emptyList(), requests);
    }

    @Test
    public void downloadQueueTakesEachFileOnce() throws Exception {
        BookInfo info = book(MAG100);
        requests.clear();
        info.addItemToDownloadQueue("media/p.jpg", false, false, 1);
        info.addItemToDownloadQueue("https://books.example/mag100/media/p.jpg", false, false, 1);
        // A relative path, the same file as a full URL under the files URL, and a Uri with another
        // local File all name one file, and only one request is made for it.
        info.addItemToDownloadQueue(Uri.parse("media/p.jpg"), new File(dir + "other.jpg"), false, false, 1);
        info.addItemToDownloadQueue(null, false, false, 1);
        info.addItemToDownloadQueue("", false, false, 1);
        // A null path, an empty path and a URL on another host make no request.
        info.addItemToDownloadQueue("https://elsewhere.example/x.jpg", false, false, 1);
        info.addItemToDownloadQueue(Uri.parse("media/pictures/g.jpg"), new File(dir + "g.jpg"), false, false, 1);
        info.addItemToDownloadQueue("pages/interactive/1.json", false, false, 1);
        // one after another: the last file there means that all before it were fetched
        awaitFiles("files/media/p.jpg", "g.jpg", "pages/interactive/1.json");
        assertEquals(Arrays.asList("books.example/mag100/media/p.jpg", "books.example/mag100/media/pictures/g.jpg",
                "books.example/mag100/pages/interactive/1.json"), requests);
        assertEquals("p.jpg", new String(Files.readAllBytes(new File(dir + "files/media/p.jpg").toPath())));
    }
}
