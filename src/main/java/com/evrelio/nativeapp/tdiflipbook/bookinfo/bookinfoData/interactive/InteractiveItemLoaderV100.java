/*
 * Reads one flipbook page's interactive-item JSON, turns each entry into an InteractiveItem,
 * queues that entry's media for download and puts the item on the Page.
 * loadInteractiveItemsWithCallBack gets the JSON through FlipbookUtils from a remote URL and a
 * local path, then for each entry normalises its type code, fills type-specific fields in a chain
 * of branches, and applies shared steps: autostart, hotspot type and colours, placement, embedding
 * and analytics label. Local media paths are built by joining a directory with a relative part and
 * passed through localPathWithin, which rejects any path that resolves outside that directory. A
 * failing entry is logged and skipped without stopping the others, and page.notifyItemsChanged
 * runs once after the loop. The method returns false when the page JSON, its items array or its
 * page number can't be read.
 */
package com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive;

import android.net.Uri;
import android.util.Log;

import com.evrelio.nativeapp.R;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.BookInfo;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.BookInfoConstants;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.Page;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.hubslite.HubsLiteController;
import com.evrelio.nativeapp.tdiflipbook.utils.FlipbookUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the static log tag, so all data comes in and goes out through the
 * BookInfo and Page given to each call.
 */
public class InteractiveItemLoaderV100 implements InteractiveItemLoader {

    final private static String TAG = "IntItemLoaderV100";

    /**
     * Checks that path, once resolved, lies inside baseDir, and returns path unchanged if it does.
     * Example: base "/data/book/" resolves to "/data/book" with prefix "/data/book/";
     * "/data/book/files/a.mp4" passes, while "/data/book/files/../../x" resolves to "/data/x" and
     * throws.
     */
    private static String localPathWithin(String baseDir, String path) {
        try {
            // A null base becomes the empty path, which File resolves against the current working
            // directory.
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling such as "/data/bookX/a" from matching the base
            // "/data/book" by plain prefix.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!target.equals(base) && !target.startsWith(prefix)) {
                // The RuntimeException is caught by the item loop's RuntimeException handler, so a
                // rejected path skips only that item.
                throw new RuntimeException("Local path outside book directory: " + path);
            }
        } catch (IOException e) {
            // A path that can't be resolved is wrapped the same way, so it also skips only the
            // current item.
            throw new RuntimeException("Local path could not be resolved: " + path, e);
        }
        // Callers store the string as they built it, not the canonical form used for the check.
        return path;
    }

    @Override
    public Boolean loadInteractiveItemsWithCallBack(BookInfo bookInfo, final Page page) {
        String interactivePath     = "pages/interactive";
        String interactiveFilename = page.getPageNumber() + ".json";

        String interactiveFilenameFull = bookInfo.getFlipbookFilesUrl()    + interactivePath + "/" + interactiveFilename;
        String localFileFull           = bookInfo.getLocalFilesDirectory() + interactivePath + "/" + interactiveFilename;

        // If this yields null, getJSONArray below throws a NullPointerException, which the last
        // catch turns into a false result.
        JSONObject jsonInteractive = FlipbookUtils.getUriJsonObject(interactiveFilenameFull, localFileFull);
        if ( page.getPageNumber() == 4 ) {
            Log.e(TAG, "");
        }

        try {
            // A missing "items" or "page" key throws JSONException, and the method returns false
            // without adding items or notifying the page.
            JSONArray items   = jsonInteractive.getJSONArray("items");
            // The JSON page number is 1-based, so "page": 3 gives 2. The download queue calls use
            // this value; the item's getPageNo() is set only when the item is put on the page.
            int   pageNumber = jsonInteractive.getInt("page") - 1;

            if(items != null){
                // The length is read once; the array is not changed while the loop runs.
                for(int i = 0, count = items.length(); i < count; i++){
                    try {
                        // Set only for the "emb" category. Later steps use it to choose the "vemp"
                        // and "iem" types and to force autostart on.
                        boolean blnIsEmbedded = false;
                        JSONObject itemObject = items.getJSONObject(i); //The individual interactive item JSON Object

                        InteractiveItem newInteractiveItem = new InteractiveItem();

                        // A missing "category" or "type" throws a checked JSONException, so the
                        // outer per-item catch skips this entry.
                        String category = itemObject.getString("category");
                        String itemType = itemObject.getString("type");

                        newInteractiveItem.setType(itemType);

                        // Categories are compared ignoring case. Any category other than "hot" or
                        // "emb" makes a plain item that is neither a hotspot nor embedded.
                        if(category.equalsIgnoreCase("hot")){
                            newInteractiveItem.setHotspotType(itemType);
                        } else if(category.equalsIgnoreCase("emb")) {
                            newInteractiveItem.setEmbedded(true);
                            blnIsEmbedded = true;
                        }

                        //set resource if it exists
                        if(itemObject.has("resource")) {
                            // By default the resource serves as both text content and target; the
                            // type branches below overwrite either one as needed.
                            newInteractiveItem.setTextContent(itemObject.getString("resource"));
                            newInteractiveItem.setTarget(itemObject.getString("resource"));
                        }

                        // A RuntimeException raised in here skips this item. A checked
                        // JSONException, such as a required key missing from getString, escapes to
                        // the outer catch, which skips this item too.
                        try {//to ensure does not break out

                            // Each branch rewrites itemType to one canonical code, for example
                            // "wp" to "wpg". That rewritten value, not the raw one, later picks
                            // the default autostart and the final type.
                            if (itemType.equalsIgnoreCase("wpg") || itemType.equalsIgnoreCase("wp")) {//Website
                                itemType = "wpg";
                                newInteractiveItem.setTarget(itemObject.getString("resource"));
                                newInteractiveItem.setTitle(itemObject.getString("title"));

                                // Page padding
                                if (bookInfo.getContext() != null && itemObject.has("v29d") && itemObject.has("v29e")) {
                                    // The R.bool.tablet resource picks "v29d" on tablets and
                                    // "v29e" otherwise. Example: "24" becomes padding 24. A
                                    // non-numeric string throws NumberFormatException, and the
                                    // item is skipped.
                                    newInteractiveItem.setPadding(bookInfo.getContext().getResources().getBoolean(R.bool.tablet) ? Integer.parseInt(itemObject.getString("v29d")) : Integer.parseInt(itemObject.getString("v29e")));
                                }

                            } else if (itemType.equalsIgnoreCase("info") || itemType.equalsIgnoreCase("inf")) {//info
                                itemType = "info";

                                if(itemObject.has("description")){
                                    // The description replaces the resource text set earlier;
                                    // without one, the resource stays as text content.
                                    newInteractiveItem.setTextContent(itemObject.getString("description"));
                                }
                                if(itemObject.has("title")){
                                    newInteractiveItem.setTitle(itemObject.getString("title"));
                                }
                            } else if (itemType.equalsIgnoreCase("frm") || itemType.equalsIgnoreCase("fwp")) {//Form Web Page
                                itemType = "fwp";
                                newInteractiveItem.setTarget(itemObject.getString("resource"));
                                newInteractiveItem.setTitle(itemObject.getString("title"));

                                // Page padding
                                if (bookInfo.getContext() != null && itemObject.has("v29d") && itemObject.has("v29e")) {
                                    newInteractiveItem.setPadding(bookInfo.getContext().getResources().getBoolean(R.bool.tablet) ? Integer.parseInt(itemObject.getString("v29d")) : Integer.parseInt(itemObject.getString("v29e")));
                                }
                            } else if(itemType.equalsIgnoreCase("vid")){//Video
                                String videoType = null;
                                if(itemObject.has("source")){
                                    videoType = itemObject.getString("source");
                                }
                                newInteractiveItem.setVideoType(videoType);
                                Uri uriVideo = null;
                                String strVideoUrl = itemObject.getString("resource");

                                // contentEquals is case-sensitive, so only the exact source
                                // "relative" gets a local file and a download.
                                if(videoType!= null && videoType.contentEquals("relative")){
                                    uriVideo = Uri.parse(strVideoUrl);
                                    // Only the last URL segment is kept. Example: "media/clip.mp4"
                                    // becomes localFilesDir + "files/media/videos/clip.mp4".
                                    newInteractiveItem.setLocalTarget(localPathWithin(page.localFilesDir, page.localFilesDir + "files/media/videos/" + uriVideo.getLastPathSegment()));//local target
                                    newInteractiveItem.setTarget(strVideoUrl);

                                    // ensure that the item is added to the download queue
                                    bookInfo.addItemToDownloadQueue(strVideoUrl, false,false, pageNumber);
                                }
                                // Every video source keeps its raw resource as target;
                                // non-relative sources get no local target and are not queued
                                // here.
                                newInteractiveItem.setTarget(strVideoUrl);

                                // check if the video is embedded so we can set the correct interactive item type
                                String videoInteractiveType = "pvl";
                                if (blnIsEmbedded){
                                    videoInteractiveType = "vemp";
                                }
                                // itemType now holds "pvl" or "vemp", so the autostart default and
                                // final type below use the video code, not "vid".
                                itemType = videoInteractiveType;

                                // set interactive item type
                                newInteractiveItem.setType(videoInteractiveType);

                                // set video poster
                                if(itemObject.has("poster")){
                                    String videoPoster = itemObject.getString("poster");
                                    // Example: a poster of getFlipbookFilesUrl + "img/p.jpg" maps
                                    // to localFilesDir + "files/img/p.jpg". The local path is
                                    // checked even when the poster is not downloaded, so a path
                                    // outside the directory skips the item.
                                    String videoPosterLocal = localPathWithin(page.localFilesDir, page.localFilesDir + "files/" + videoPoster.replace(bookInfo.getFlipbookFilesUrl(), ""));
                                    newInteractiveItem.setPoster(videoPoster);

                                    // check if the image is not default value
                                    if(!videoPoster.equalsIgnoreCase(page.remoteFilesDir)) {
                                        // A poster equal to page.remoteFilesDir counts as the
                                        // default value, so it is neither queued nor given a local
                                        // poster.
                                        bookInfo.addItemToDownloadQueue(videoPoster, false,false, pageNumber);
                                        newInteractiveItem.setLocalPoster(videoPosterLocal);
                                    }
                                }

                            } else if(itemType.equalsIgnoreCase("aud")){//Audio
                                String strAudioUrl = itemObject.getString("resource");

                                Uri uriAudio = Uri.parse(strAudioUrl);
                                // Unlike video, audio is always given a local target by its last
                                // segment and queued, whatever its source.
                                newInteractiveItem.setLocalTarget(localPathWithin(page.localFilesDir, page.localFilesDir + "files/media/audio/" + uriAudio.getLastPathSegment()));

                                newInteractiveItem.setTarget(strAudioUrl);
                                // ensure that the item is added to the download queue
                                bookInfo.addItemToDownloadQueue(strAudioUrl, false,false, pageNumber);

                                // handle hide audio controls
                                newInteractiveItem.hidesAudioControls = itemObject.has("hideControls") ? itemObject.getBoolean("hideControls") : false;
                                // Audio is stored as "pal", the same code the self-hosted branch
                                // handles.
                                itemType = "pal";
                                newInteractiveItem.setType("pal");
                            }  else if(itemType.equalsIgnoreCase("adv") || itemType.equalsIgnoreCase("ad")){//Advertisement
                                // A missing action or resource becomes "", so the item still gets
                                // a target, local target and queue entry built from it.
                                String strAdUrl = itemObject.has("action") ? itemObject.getString("action") : "";
                                String adURL = itemObject.has("resource") ? itemObject.getString("resource") : "";

                                newInteractiveItem.setTarget(adURL);
                                newInteractiveItem.setType("adv");

                                // The resource's relative path is kept under "files/", with no
                                // media subfolder.
                                newInteractiveItem.setLocalTarget(localPathWithin(page.localFilesDir, page.localFilesDir + "files/" + adURL));//local target
                                bookInfo.addItemToDownloadQueue(adURL, false, false, pageNumber);
                                newInteractiveItem.setAdLink(strAdUrl);
                                itemType = "adv";

                            }  else if(itemType.equalsIgnoreCase("aos") || itemType.equalsIgnoreCase("adv") || itemType.equalsIgnoreCase("pal") || itemType.equalsIgnoreCase("vos") || itemType.equalsIgnoreCase("ad")){//Self-hosted audio or video
                                // The advertisement branch above claims "adv" and "ad" first, so
                                // this branch runs for "aos", "pal" and "vos".
                                String videoType = null;
                                if(itemObject.has("source")){
                                    videoType = itemObject.getString("source");
                                }
                                newInteractiveItem.setVideoType(videoType);
                                String strVideoUrl = itemObject.getString("resource");

                                if (videoType!= null && videoType.contentEquals("relative")) {
                                    // The local path is built from the raw resource before the
                                    // remote prefix is added on the next line.
                                    newInteractiveItem.setLocalTarget(localPathWithin(page.localFilesDir, page.localFilesDir + "files/" + strVideoUrl));
                                    // Example: resource "media/a.mp4" becomes remoteFilesDir +
                                    // "media/a.mp4" as both target and download URL.
                                    strVideoUrl = page.remoteFilesDir + strVideoUrl;
                                    newInteractiveItem.setTarget(strVideoUrl);

                                    // ensure that the item is added to the download queue
                                    bookInfo.addItemToDownloadQueue(strVideoUrl, false,false, pageNumber);
                                }

                                newInteractiveItem.setTarget(strVideoUrl);
                                // A relative resource reaches the download queue call a second
                                // time here. A URL equal to remoteFilesDir, such as a relative
                                // entry with an empty resource, is not queued.
                                if (!strVideoUrl.equalsIgnoreCase(page.remoteFilesDir)) {
                                    bookInfo.addItemToDownloadQueue(strVideoUrl, false, false, pageNumber);
                                }

                                // ensure that the item is added to the download queue and set the local target
                                if (itemType.equalsIgnoreCase("pal") || itemType.equalsIgnoreCase("aos")) {
                                    // This uses the resource as the item gives it, not
                                    // strVideoUrl after any remote prefixing above.
                                    String strAudioUrl = itemObject.getString("resource");
                                    // Example: resource "media/a.mp3" gives local localFilesDir +
                                    // "files/media/a.mp3" and remote remoteFilesDir +
                                    // "media/a.mp3". These replace the target and local target set
                                    // above.
                                    String strAudioUrlLocal = localPathWithin(page.localFilesDir, page.localFilesDir + "files/" + strAudioUrl);
                                    String strAudioUrlRemote = page.remoteFilesDir + strAudioUrl;
                                    bookInfo.addItemToDownloadQueue(strAudioUrlRemote, false, false, pageNumber);

                                    newInteractiveItem.setLocalTarget(strAudioUrlLocal);
                                    newInteractiveItem.setTarget(strAudioUrlRemote);

                                    // handle hide audio controls
                                    if (itemObject.has("hideControls")) {
                                        // Unlike the "aud" branch, an absent hideControls leaves
                                        // the field as it was instead of setting false.
                                        newInteractiveItem.hidesAudioControls = itemObject.getBoolean("hideControls");
                                    }
                                }

                                // analyticsLabel is optional here, as in the later lookup.
                                if (itemObject.has("analyticsLabel")) {
                                    newInteractiveItem.setAnalyticsLabel(itemObject.getString("analyticsLabel"));
                                }
                            } else if(itemType.equalsIgnoreCase("img")){//Image gallery
                                // The embedded flag splits galleries into "iem" and "img". That
                                // choice drives the autoplay handling and autostart below.
                                itemType = blnIsEmbedded ? "iem" : "img";
                                // The gallery is initialised before any addGalleryItem call in the
                                // loop below.
                                newInteractiveItem.initGallery();

                                if(itemObject.has("title")) {
                                    newInteractiveItem.setTitle(itemObject.getString("title"));
                                }

                                // slideshow settings
                                if(itemObject.has("autoplay")) {
                                    // The duration is the "delay" of the "transition" object, or
                                    // 1000 without one.
                                    newInteractiveItem.galleryIsSlidshow = itemObject.getBoolean("autoplay");
                                    // Autoplay turns the gallery into a slideshow, not an
                                    // autostarting item; the autostart step later forces "img" to
                                    // false.
                                    newInteractiveItem.galleryDuration = 1000;
                                    if (itemObject.has("transition")) {
                                        newInteractiveItem.galleryDuration = itemObject.getJSONObject("transition").getInt("delay");
                                    }
                                }

                                // add the gallery images and queue them for download
                                JSONArray galleryItems = itemObject.getJSONArray("items");
                                // Gallery entries need both "resource" and "thumbnail"; a missing
                                // one throws JSONException and drops the whole gallery item.
                                for (int j = 0; j < galleryItems.length(); j++) {
                                    JSONObject galleryObject = galleryItems.getJSONObject(j);
                                    String imageUrl = galleryObject.getString("resource");
                                    String thumbnailUrl = galleryObject.getString("thumbnail");
                                    Uri imageUri = Uri.parse(imageUrl);
                                    Uri thumbnailUri = Uri.parse(thumbnailUrl);
                                    // Gallery files use the book-level directory and keep their
                                    // path in the book, as posters do, so two images with the same
                                    // file name in different folders get a local file each.
                                    String imageLocal = localPathWithin(bookInfo.getLocalFilesDirectory(), bookInfo.getLocalFilesDirectory() + "files/" + imageUrl.replace(bookInfo.getFlipbookFilesUrl(), ""));
                                    String thumbnailLocal = localPathWithin(bookInfo.getLocalFilesDirectory(), bookInfo.getLocalFilesDirectory() + "files/" + thumbnailUrl.replace(bookInfo.getFlipbookFilesUrl(), ""));

                                    // The overload taking a Uri and a File sends each download to
                                    // the exact local file that addGalleryItem records.
                                    bookInfo.addItemToDownloadQueue(imageUri, new File(imageLocal), false, false, pageNumber);
                                    bookInfo.addItemToDownloadQueue(thumbnailUri, new File(thumbnailLocal), false, false, pageNumber);

                                    String galleryAction = galleryObject.has("action") ? galleryObject.getString("action") : null;
                                    String galleryDescription = galleryObject.has("description") ? galleryObject.getString("description") : null;
                                    // A missing title becomes "", while a missing description or
                                    // action stays null.
                                    newInteractiveItem.addGalleryItem(imageLocal, imageUrl, thumbnailUrl, thumbnailLocal,
                                            galleryObject.has("title") ? galleryObject.getString("title") : "", galleryDescription, galleryAction);
                                }
                            } else if(BookInfo.isHubType(itemType)) {//Embedded Hub Content
                                String strHubUrl = itemObject.getString("resource");
                                newInteractiveItem.setTarget(strHubUrl);
                                newInteractiveItem.setTitle(itemObject.getString("title"));

                                // get the hub section id
                                Uri uri_item = Uri.parse(strHubUrl);
                                List<String> item_segments = uri_item.getPathSegments();
                                // Example: ".../mag/section/7" gives the segments [mag, section,
                                // 7], the section id "7" and the prefix "mag". The publication API
                                // URL then becomes everything before the "mag" segment plus
                                // "api/".
                                int index_section = item_segments.indexOf("section");
                                // If "section" is absent, indexOf gives -1 and the first segment
                                // becomes the id. If "section" is the last segment, get throws
                                // IndexOutOfBoundsException and the item is skipped.
                                newInteractiveItem.setHubSectionId(item_segments.get(index_section + 1));

                                // load initial categories
                                if (!bookInfo.isHubLoaded()){
                                    // get publication and api url
                                    String itemPrefix = item_segments.get(index_section - 1);
                                    int prefixStartIndex = strHubUrl.indexOf("/" + itemPrefix + "/section/") + 1;
                                    String publicationApiUrl = strHubUrl.substring(0, prefixStartIndex) + "api/";

                                    // load the hub categories for the publication
                                    HubsLiteController hubsLiteController = new HubsLiteController();
                                    // Categories are fetched once per book, through the first hub
                                    // item met while isHubLoaded is false.
                                    int initialisationResponse = hubsLiteController.loadCategoriesForPublication(itemPrefix, publicationApiUrl);

                                    // Only a result of 0 stores the controller and marks the hub
                                    // loaded; any other result leaves it unloaded, so the next hub
                                    // item tries again.
                                    if (initialisationResponse == 0){
                                        bookInfo.setHubController(hubsLiteController);
                                        bookInfo.setHubLoaded(true);
                                    }
                                }
                            } else if(itemType.contentEquals("ani") || itemType.contentEquals("aem")){//Legacy interactive items
                                try {
                                    String strAudioUrl = itemObject.getString("resource");
                                    // Resources without an http or https scheme are taken as
                                    // relative to the book. Example: "audio/a.mp3" becomes
                                    // getFlipbookFilesUrl + "audio/a.mp3".
                                    if ((itemType.contentEquals("ani") || itemType.contentEquals("aem")) && (!strAudioUrl.contains("https://") && !strAudioUrl.contains("http://"))){
                                        strAudioUrl = bookInfo.getFlipbookFilesUrl() + strAudioUrl;//append book url
                                    }
                                    newInteractiveItem.setTarget(strAudioUrl);

                                    if (itemType.contentEquals("aem")){
                                        String posterString = itemObject.getString("poster");
                                        String posterUrl = bookInfo.getFlipbookFilesUrl() + posterString;
                                        // The local poster keeps the poster's relative path under
                                        // the book-level "files/" directory.
                                        String localPosterUrl = localPathWithin(bookInfo.getLocalFilesDirectory(), bookInfo.getLocalFilesDirectory() + "files/" + posterString);

                                        newInteractiveItem.setPoster(posterUrl);
                                        // An empty poster string makes posterUrl equal the book
                                        // URL, which counts as no poster, so nothing is queued.
                                        if(!posterUrl.equalsIgnoreCase(bookInfo.getFlipbookFilesUrl())) {//Check if Image string has the default value
                                            bookInfo.addItemToDownloadQueue(posterUrl, false,false, pageNumber);//Add the image into the download queue
                                            newInteractiveItem.setLocalPoster(localPosterUrl);//Set local image Url
                                        }
                                    }
                                } catch (Exception exTarget) {
                                    // Any failure in this block, including a path rejected by
                                    // localPathWithin, is only logged; the item is still added,
                                    // possibly without target or poster.
                                    Log.e(TAG, "Failed to set target for interactive item: " + exTarget.getMessage());
                                }
                            } else {
                                // throw default exception for unrecognised types
                                if ( BookInfoConstants.isTypeRecognised(itemType) ) {
                                    // Types that BookInfoConstants recognises but that have no
                                    // branch above are kept as they are.
                                    if ( newInteractiveItem.getTarget() == null && itemObject.has("resource") ) {
                                        newInteractiveItem.setTarget(itemObject.getString("resource"));
                                    }
                                    else {
                                        Log.w(TAG, itemType+ " Type recognised but it has no explicit configuration");
                                    }

                                }
                                else {
                                    // Unrecognised types throw here, and the RuntimeException
                                    // handler below skips the item with a warning.
                                    throw new RuntimeException("\"" + itemType + "\" item is not supported by Apps");
                                }
                            }

                            //Add a property for this interactive item if it is an autoplay item (video or audio)
                            if(itemObject.has("autoplay") && !itemType.equalsIgnoreCase("iem")){
                                // Embedded galleries ("iem") never reach here, and their autostart
                                // is forced on later.
                                boolean isAutoPlay = itemObject.getBoolean("autoplay");
                                if(itemType.equalsIgnoreCase("img")){
                                    // For galleries, "autoplay" means slideshow, which was handled
                                    // in the gallery branch, so it doesn't make the item
                                    // autostart.
                                    isAutoPlay = false;
                                }
                                newInteractiveItem.setAutoStart(isAutoPlay);
                            }else{
                                // Without an autoplay key, the default comes from
                                // BookInfoConstants.isAutoStartType for the canonical itemType.
                                try{
                                    if(newInteractiveItem.videoType != null){
                                        if(newInteractiveItem.videoType.equals("yvideo")
                                                || newInteractiveItem.videoType.equals("vvideo")){
                                            // remote video types - ordinary video items are of type relative
                                        }
                                    }
                                    else if(itemType.equalsIgnoreCase("iem")){
                                        // embedded gallery
                                    }
                                }
                                catch(Exception ex){
                                    Log.e(TAG, "Failed to determine video type for autoplay", ex);
                                }

                                //Ensure configuration determines whether interactive is set for autostart by default
                                newInteractiveItem.setAutoStart(BookInfoConstants.isAutoStartType(itemType));
                            }

                            //Hotspots get the hotspot type, other items keep their own type
                            if(category.equalsIgnoreCase("hot")){
                                // Hotspots carry "hot" as their type and keep the canonical code
                                // as hotspot type, replacing the raw code set earlier.
                                newInteractiveItem.setType("hot");
                                newInteractiveItem.setHotspotType(itemType);
                            } else {
                                // This overwrites the type set earlier in the branches with the
                                // canonical itemType.
                                newInteractiveItem.setType(itemType);
                            }

                            // Rollout and rollover colours are read only for hotspots, and each is
                            // optional.
                            if(category.equalsIgnoreCase("hot")) {
                                // Is the rollout colour defined?
                                if(itemObject.has("rollout")){
                                    JSONObject rollout = itemObject.getJSONObject("rollout");
                                    float opacity = 1;
                                    if (rollout.has("opacity")) {
                                        // Opacity defaults to 1. Example: 0.5 passes through
                                        // BigDecimal.valueOf to 0.5f.
                                        opacity = BigDecimal.valueOf(rollout.getDouble("opacity")).floatValue();
                                    }
                                    // "colour" is required once "rollout" is present; a missing
                                    // one throws JSONException and drops the item.
                                    newInteractiveItem.setNormalColor(rollout.getString("colour"), opacity);
                                }

                                // Is the rollover colour defined?
                                if (itemObject.has("rollover")){
                                    JSONObject rollover = itemObject.getJSONObject("rollover");
                                    String colour = rollover.getString("colour");
                                    float opacity = 1;
                                    if(rollover.has("opacity")){
                                        opacity = BigDecimal.valueOf(rollover.getDouble("opacity")).floatValue();
                                    }
                                    newInteractiveItem.setSelectedColor(colour, opacity);
                                }
                            }

                            //Add additional data for positioning the object correctly
                            JSONObject placement = null;
                            // Without "placement", the position, size and rotation are left unset
                            // on the item.
                            if(itemObject.has("placement")) {
                                placement = itemObject.getJSONObject("placement"); //Create the placement property object for this interactive object

                                // Example: x 25 on an original page width of 800 gives round(800 *
                                // 0.25) = 200. All four keys are required, so a missing one drops
                                // the item.
                                String key = "x";
                                //set properties of the actual InteractiveItem
                                // Note the values are determined as a percentage and then rounded
                                newInteractiveItem.setPosX((int) Math.round(bookInfo.getOrgPageWidth() * (placement.getDouble(key) / 100)));

                                key = "y";
                                // y and height scale by the original page height, while x and
                                // width use the width. Example: 12.5 on 1000 gives 125.
                                newInteractiveItem.setPosY((int) Math.round(bookInfo.getOrgPageHeight() * (placement.getDouble(key) / 100)));

                                key = "width";
                                newInteractiveItem.setWidthItem((int) Math.round(bookInfo.getOrgPageWidth() * (placement.getDouble(key) / 100)));

                                key = "height";
                                newInteractiveItem.setHeightItem((int) Math.round(bookInfo.getOrgPageHeight() * (placement.getDouble(key) / 100)));


                                // Rotation is read as a string and parsed; non-numeric text throws
                                // NumberFormatException and skips the item.
                                if (placement.has("rotation")) {
                                    String rotationStr = placement.getString("rotation");
                                    if (rotationStr != null) {
                                        newInteractiveItem.setRotation(Float.parseFloat(rotationStr));
                                    } else {
                                        newInteractiveItem.setRotation(0);
                                    }
                                } else {
                                    // Items placed with no rotation key get rotation 0.
                                    newInteractiveItem.setRotation(0);
                                }
                            }

                            //set embedded property
                            newInteractiveItem.setEmbedded(blnIsEmbedded);


                            // Embedded items always autostart, overriding the autoplay or default
                            // value set above.
                            if (blnIsEmbedded){
                                newInteractiveItem.setAutoStart(true);
                            }

                            // set analytics label if present
                            if (itemObject.has("analyticsLabel")){
                                // Set whenever present, for every type, after the type branches.
                                newInteractiveItem.setAnalyticsLabel(itemObject.getString("analyticsLabel"));
                            }

                            //Add the new interactive item to the page
                            page.putInteractiveItem(newInteractiveItem);

                        }catch(RuntimeException exRuntime){
                            // Unsupported items are skipped
                            Log.w(TAG, "Unsupported item found", exRuntime);
                        }

                    } catch (Exception ex){
                        // Catches checked JSONExceptions and anything else escaping the inner
                        // block, so one bad entry never ends the loop.
                        Log.e(TAG, "Skipped interactive item due to exception: ", ex);
                        continue;
                    }
                }

                // Notify observers that the items changed
                page.notifyItemsChanged();

            }
        } catch (JSONException ex) {
            // Reached when "items" or "page" is missing or malformed; no items are added and the
            // page is not notified.
            return false;
        } catch (NullPointerException ex) {
            // Covers the case where the page JSON object itself is null.
            Log.e(TAG, "Interactive items could not be read for page. ", ex);
            return false;
        }
        // Return success for the operation
        return true;
    }
}
