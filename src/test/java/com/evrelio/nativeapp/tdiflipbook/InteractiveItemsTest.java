/*
 * Loads the interactive items of book pages through page() and load() of FlipbookTestBase and
 * checks the parsed fields of each item type, for a version 100 book (mag100) and an older one
 * (mag91). Relative media paths become targets under the book's files URL and local paths under
 * dir/files/, and parsing queues those files for download, which awaitFiles then waits for. The
 * other cases: broken or unsupported items are skipped, a missing items file fails the load,
 * tablets take other paddings, and a hub item loads the hub's publication into the BookInfo.
 */
package com.evrelio.nativeapp.tdiflipbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.evrelio.nativeapp.tdiflipbook.bookinfo.BookInfo;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.Page;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive.InteractiveItem;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.hubslite.HubsLiteController;
import com.evrelio.previewer.controllers.CacheController;
import com.evrelio.stubs.HubsApiStub;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InteractiveItemsTest extends FlipbookTestBase {

    /**
     * The seven local files that page 1 of mag100 names; both tests that load that page wait for
     * all of them.
     */
    private static final String[] MAG100_MEDIA = {"files/media/videos/v.mp4", "files/media/p.jpg",
            "files/media/audio/a.mp3", "files/media/pictures/g.jpg", "files/media/pictures/t.jpg", "files/media/videos/ad.mp4",
            "files/media/thumbs/g.jpg"};

    /**
     * Builds page 1 as a viewer does and fails the test unless load() ends in success().
     */
    private List<InteractiveItem> loadPage1(BookInfo info) throws Exception {
        Page page = page(1, info);
        assertTrue(load(page, info));
        return page.getInteractiveItems();
    }

    @Test
    public void loadsEveryItemTypeFromVersion100() throws Exception {
        BookInfo info = book(MAG100);
        // The relative targets of the items are expected as this URL plus their media path.
        String files = info.getFlipbookFilesUrl();
        List<InteractiveItem> items = loadPage1(info);
        // 15 items; "zzz" is not supported and skipped
        assertEquals(15, items.size());

        InteractiveItem web = items.get(0);
        assertEquals("wpg", web.type);
        assertEquals("https://web.example/", web.getTarget());
        assertEquals("Web", web.getTitle());
        // Ten on the default configuration; under sw600dp the same item takes 40, as
        // tabletsTakeTheirOwnPadding checks.
        assertEquals(10, web.getPadding());
        assertEquals(200, web.getPosX());
        assertEquals(100, web.getPosY());
        assertEquals(400, web.getWidthItem());
        assertEquals(200, web.getHeightItem());
        assertEquals(15f, web.getRotation(), 0);
        assertEquals("fwp", items.get(1).type);
        assertEquals(5, items.get(1).getPadding());
        assertEquals("info", items.get(2).type);
        assertEquals("Hello", items.get(2).getTextContent());

        InteractiveItem video = items.get(3);
        assertEquals("vemp", video.type);
        assertEquals("relative", video.videoType);
        // The local path is dir plus files/ plus the item's relative media path, e.g. dir +
        // files/media/videos/v.mp4.
        assertEquals(dir + "files/media/videos/v.mp4", video.getLocalTarget());
        assertEquals(dir + "files/media/p.jpg", video.getLocalPoster());
        assertTrue(video.isEmbedded() && video.isAutoStart());
        assertEquals("pvl", items.get(4).type);
        assertEquals("yvideo", items.get(4).videoType);
        assertEquals("https://video.example/1", items.get(4).getTarget());

        InteractiveItem audio = items.get(5);
        assertEquals("pal", audio.type);
        assertEquals(dir + "files/media/audio/a.mp3", audio.getLocalTarget());
        assertTrue(audio.hidesAudioControls);
        InteractiveItem advert = items.get(6);
        assertEquals("adv", advert.type);
        assertEquals("https://shop.example/", advert.getAdLink());
        assertTrue(advert.isAutoStart());
        // An advert carries a link of its own besides its video, whose local copy is under
        // dir/files/media/videos/.
        assertEquals(dir + "files/media/videos/ad.mp4", advert.getLocalTarget());

        InteractiveItem selfHostedVideo = items.get(7);
        assertEquals("vos", selfHostedVideo.type);
        // For a self-hosted video the target is the files URL plus the media path, and the local
        // copy mirrors that path under dir/files/.
        assertEquals(files + "media/videos/v.mp4", selfHostedVideo.getTarget());
        assertEquals(dir + "files/media/videos/v.mp4", selfHostedVideo.getLocalTarget());
        assertEquals("sv", selfHostedVideo.getAnalyticsLabel());
        InteractiveItem selfHostedAudio = items.get(8);
        assertEquals(files + "media/audio/a.mp3", selfHostedAudio.getTarget());
        assertEquals(dir + "files/media/audio/a.mp3", selfHostedAudio.getLocalTarget());

        InteractiveItem gallery = items.get(9);
        assertEquals("iem", gallery.type);
        // A gallery's slideshow flag and duration come with it; each entry has a local image, a
        // local poster and a caption.
        assertTrue(gallery.galleryIsSlidshow);
        assertEquals(3000, gallery.galleryDuration);
        assertEquals(dir + "files/media/pictures/g.jpg", gallery.getGallery().get(0).localTarget);
        assertEquals(dir + "files/media/pictures/t.jpg", gallery.getGallery().get(0).localPoster);
        assertEquals("D", gallery.getGallery().get(0).caption);

        assertEquals(files + "media/anim.html", items.get(10).getTarget());
        InteractiveItem animation = items.get(11);
        assertEquals("aem", animation.type);
        assertEquals(files + "media/p.jpg", animation.getPoster());
        assertEquals(dir + "files/media/p.jpg", animation.getLocalPoster());

        InteractiveItem hotspot = items.get(12);
        assertEquals("hot", hotspot.type);
        assertEquals("gtp", hotspot.getHotspotType());
        assertEquals("5", hotspot.getTarget());
        // The normal and selected colours are compared as packed ARGB ints: half-transparent red
        // and opaque green.
        assertEquals(Color.argb(128, 255, 0, 0), hotspot.getNormalColor());
        assertEquals(Color.argb(255, 0, 255, 0), hotspot.getSelectedColor());

        // a relative one gets the book's files URL once; its label is optional
        InteractiveItem relativeAudio = items.get(13);
        assertNull(relativeAudio.getAnalyticsLabel());
        assertEquals(files + "media/audio/a.mp3", relativeAudio.getTarget());
        assertEquals(dir + "files/media/audio/a.mp3", relativeAudio.getLocalTarget());
        // a slideshow without a transition shows each image for 1000 ms; its thumbnail, named as
        // its image in another folder, has a file of its own
        assertEquals(1000, items.get(14).galleryDuration);
        assertEquals(dir + "files/media/thumbs/g.jpg", items.get(14).getGallery().get(0).localPoster);

        // each file named is downloaded to the local directory
        awaitFiles(MAG100_MEDIA);
    }

    @Test
    public void loadsEveryItemTypeBeforeVersion100() throws Exception {
        BookInfo info = book("https://books.example/mag91/index.html");
        String files = info.getFlipbookFilesUrl();
        // page 4: a relative aos, whose "v20d" is also read as the controls flag, so it is skipped
        load(page(4, info), info);
        List<InteractiveItem> items = loadPage1(info);
        assertEquals(12, items.size());

        InteractiveItem web = items.get(0);
        assertEquals("wpg", web.type);
        assertEquals("Web", web.getTitle());
        assertEquals(10, web.getPadding());
        assertEquals(10, web.getPosX());
        assertEquals(20, web.getPosY());
        assertEquals(30, web.getWidthItem());
        assertEquals(40, web.getHeightItem());
        assertEquals(15f, web.getRotation(), 0);
        assertEquals(5, items.get(1).getPadding());
        assertEquals("Hello", items.get(2).getTextContent());
        // The older info item has a title as well as its text.
        assertEquals("Info", items.get(2).getTitle());

        InteractiveItem video = items.get(3);
        assertEquals(files + "media/v.mp4", video.getTarget());
        assertEquals(dir + "files/media/v.mp4", video.getLocalTarget());
        assertEquals(files + "media/p.jpg", video.getPoster());
        assertEquals(dir + "files/media/p.jpg", video.getLocalPoster());
        assertEquals("https://video.example/1", items.get(4).getTarget());
        // A remote video has a target but no local path.
        assertNull(items.get(4).getLocalTarget());

        InteractiveItem audio = items.get(5);
        assertEquals(files + "media/a.mp3", audio.getTarget());
        assertEquals(dir + "files/media/a.mp3", audio.getLocalTarget());
        assertTrue(audio.hidesAudioControls);
        assertEquals("adv", items.get(6).type);
        assertEquals(files + "media/a.mp3", items.get(6).getAdLink());
        // In the older format an advert's link and its local file name the same media file.
        assertEquals(dir + "files/media/a.mp3", items.get(6).getLocalTarget());

        InteractiveItem gallery = items.get(7);
        assertEquals("Gal", gallery.getTitle());
        assertTrue(gallery.galleryIsSlidshow);
        assertEquals(3000, gallery.galleryDuration);
        assertEquals(dir + "files/media/g.jpg", gallery.getGallery().get(0).localTarget);
        // Older gallery entries carry alt text where version 100 entries have a caption.
        assertEquals("alt", gallery.getGallery().get(0).altText);

        assertEquals(files + "media/anim.html", items.get(8).getTarget());
        assertEquals(dir + "files/media/p.jpg", items.get(9).getLocalPoster());
        InteractiveItem hotspot = items.get(10);
        assertEquals("hot", hotspot.type);
        assertEquals("gtp", hotspot.getHotspotType());
        assertEquals("5", hotspot.getTarget());
        assertEquals(Color.argb(128, 255, 0, 0), hotspot.getNormalColor());
        assertEquals(Color.argb(255, 0, 255, 0), hotspot.getSelectedColor());

        // a relative advert and the aos of page 4 get the book's files URL once
        InteractiveItem relativeAdvert = items.get(11);
        assertEquals(dir + "files/media/v.mp4", relativeAdvert.getLocalTarget());
        assertEquals(files + "media/v.mp4", relativeAdvert.getAdLink());

        // requests holds host and path without a scheme, so "https:" in one would mean a full URL
        // was put inside another path, that is, a files URL added twice.
        awaitFiles("files/media/v.mp4", "files/media/p.jpg", "files/media/a.mp3", "files/media/g.jpg", "files/media/t.jpg");
        // the page 1 files were queued after those of page 4
        assertFalse(requests.toString(), requests.toString().contains("https:"));
    }

    @Test
    public void aBrokenItemOrAnUnsupportedOneIsSkipped() throws Exception {
        // page 2: kept, unsupported and a missing required key (skipped), kept
        for (String book : new String[] {MAG100, "https://books.example/mag91/index.html"}) {
            // Both books use the same dir, so the temporary folder is cleared before each lookup.
            tmp.delete();
            BookInfo info = book(book);
            Page page = page(2, info);
            assertTrue(load(page, info));
            // Of the four items on page 2 only the two complete, supported ones are kept, and
            // load() still reports success.
            assertEquals(2, page.getInteractiveItems().size());
            // no items file
            assertFalse(load(page(3, info), info));
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsTakeTheirOwnPadding() throws Exception {
        List<InteractiveItem> items = loadPage1(book(MAG100));
        assertEquals(40, items.get(0).getPadding());
        assertEquals(30, items.get(1).getPadding());
        awaitFiles(MAG100_MEDIA);
    }

    @Test
    public void aHubItemLoadsItsPublicationOncePerBook() throws Exception {
        // The cache controller is initialised before any hub is loaded.
        CacheController.init(RuntimeEnvironment.getApplication());
        // the stand-in's "mag" hub takes the empty key; tests run before may have left another
        com.evrelio.previewer.content.AppDetails.appkey = "";
        // A hubs API started on a free port, answering from hubs.json.
        HubsApiStub hubsApi = HubsApiStub.start(0, new File("stubs/data/flipbook/hubs.json"));
        try {
            // The hub URL is the endpoint with api/ swapped for the mag section path of s1.
            String hubUrl = hubsApi.endpoint().replace("api/", "mag/section/s1");
            BookInfo info = book(MAG100);
            new File(dir + "pages/interactive").mkdirs();
            // Page 5's items file is written into the local directory by hand; it holds one
            // article button whose resource is the hub URL.
            Files.write(new File(dir + "pages/interactive/5.json").toPath(), ("{\"page\": 5, \"items\": [{\"category\": \"btn\","
                    + " \"type\": \"article\", \"resource\": \"" + hubUrl + "\", \"title\": \"Hub\"}]}").getBytes());
            Page page = page(5, info);
            assertTrue(load(page, info));
            // The item's section id is s1, the segment after section/ in its resource.
            assertEquals("s1", page.getInteractiveItems().get(0).getHubSectionId());
            // Loading the page also loaded the hub: the controller knows section s1 with its title
            // and first article.
            assertTrue(info.isHubLoaded());
            HubsLiteController hub = info.getHubController();
            assertEquals("News", hub.getCategoryWithId("s1").getTitle());
            assertEquals("Harbour opens", hub.getCategoryWithId("s1").getArticle(0).getTitle());

            // loaded once for the book: a second hub item keeps it
            assertTrue(load(page(5, info), info));
            assertSame(hub, info.getHubController());
        } finally {
            // Stopped in finally so the hubs API ends even when an assertion fails.
            hubsApi.stop();
        }
    }
}
