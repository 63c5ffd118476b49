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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to load interactive items from configuration file
 * Retrieves all links (e.g. gallery images) and add them to
 * the download manager
 */

public class InteractiveItemLoaderV91 implements InteractiveItemLoader {

	private static final String TAG = "IntItemLoaderV91";

	/**
	 * Loads the interactive items for one page and puts each onto the page. Returns true when the
	 * JSON was read and every item was either added or skipped; an item that fails, with a checked
	 * or a runtime exception, is skipped. Returns false when the file has no "v12" array or cannot
	 * be read.
	 */
	@Override
	public Boolean loadInteractiveItemsWithCallBack(final BookInfo bookInfo, final Page page) {

		// Get the interactive items JSON
		String targetUrl = bookInfo.getFlipbookFilesUrl() + "pages/interactive/" + page.pageNumber + ".json";
        String targetLocation = bookInfo.getLocalFilesDirectory() + "pages/interactive/" + page.pageNumber + ".json";

        // When a cached copy exists it is read in place of the remote file, and no save location
        // is passed.
        File i_item_cache = new File(targetLocation);
        if(i_item_cache.exists()) {
            targetUrl = targetLocation;
            targetLocation = null;
        }

		// If this yields null, the NullPointerException caught below makes the page return false.
		JSONObject obj = FlipbookUtils.getUriJsonObject(targetUrl,targetLocation);

		// Run through creating items and adding any gallery urls to download manager, if there are any

		try {

			JSONArray ints = obj.getJSONArray("v12");

			if (ints != null) {

				final int numints = ints.length();
				for (int i = 0; i < numints; i++) {

					// Exceptions thrown before the inner try, such as a missing "v13" or "v14" or
					// a non-numeric "v14", skip this item as well.
					try {
						// Get the item and its page no
						final JSONObject item = ints.getJSONObject(i);
						// "v14" is 1-based, and pageno is 0-based, so "3" gives 2.
						final int pageno = Integer.parseInt(item.getString("v14")) - 1;

						// Create a new interactive item
						InteractiveItem intitem = new InteractiveItem();

						// For all interactives
						String type = item.getString("v13");
						intitem.setType(type);
						// The stored type stays "hot", but the branches below dispatch on the
						// hotspot type from "v13a".
						if (type.equalsIgnoreCase("hot")) {
							// Get hotspot type
							final String hotspottype = item.getString("v13a");
							intitem.setHotspotType(hotspottype);
							// The hotspot type decides how the item is handled from here on
							type = hotspottype;
						}

						// Get original text (V21) if present
						if (item.has("v21")) {
							// The text becomes a provisional target. Branches below may replace
							// it, and a recognised type without its own branch uses "v20" only
							// when this left no target.
							intitem.setTextContent(item.getString("v21"));
							intitem.setTarget(item.getString("v21"));
						}

						// A RuntimeException in here, including a NumberFormatException, skips
						// only this item, and so does a JSONException from a missing key.
						// Downloads already queued by a skipped item stay queued.
						try {

							if (type.equalsIgnoreCase("wpg")) {
								intitem.setTarget(item.getString("v20"));
								intitem.setTitle(item.getString("v20a"));

		                        if(bookInfo.getContext() != null
		                                && item.has("v29d") && item.has("v29e")){
		                            boolean isTablet = bookInfo.getContext().getResources().getBoolean(R.bool.tablet);
		                            intitem.setPadding(
		                                    isTablet?Integer.parseInt(item.getString("v29d"))
		                                            :Integer.parseInt(item.getString("v29e"))
		                                    );
		                        }

							} else if (type.equalsIgnoreCase("fwp")) {
								intitem.setTarget(item.getString("v20"));
								intitem.setTitle(item.getString("v20a"));

		                        if(bookInfo.getContext() != null
		                                && item.has("v29d") && item.has("v29e")){
		                            boolean isTablet = bookInfo.getContext().getResources().getBoolean(R.bool.tablet);
		                            intitem.setPadding(
		                                    isTablet?Integer.parseInt(item.getString("v29d"))
		                                            :Integer.parseInt(item.getString("v29e"))
		                                    );
		                        }

							} else if (type.equalsIgnoreCase("vos")
									|| type.equalsIgnoreCase("pvl")
									|| type.equalsIgnoreCase("vema")
									|| type.equalsIgnoreCase("vemp")
									|| type.equalsIgnoreCase("aos")
									|| type.equalsIgnoreCase("adv")
									|| type.equalsIgnoreCase("pal")
									|| type.equalsIgnoreCase("vos")) {
								// Get video type
								String videoType = item.has("v20d") ? item.getString("v20d") : null;
								intitem.setVideoType(videoType);

								// Get video including video placeholders
								String video = item.getString("v20");

								// If this is a relative video then add on full path
								if (videoType != null
										&& videoType.contentEquals("relative")) {
									// Prepare video locations
									final String localvideo = page.localFilesDir + "files/" + video;
									video = page.remoteFilesDir + video;

									// Save and add videos to the download manager
									intitem.setLocalTarget(localvideo);
									intitem.setTarget(video);
									bookInfo.addItemToDownloadQueue(video, false, false, pageno);
								}

								// Add video/audio to download queue if not already queued and add target to item
								intitem.setTarget(video);
								// For a relative video, an empty "v20" leaves video equal to
								// remoteFilesDir, so nothing extra is queued.
								if (!video.equalsIgnoreCase(page.remoteFilesDir)) {
									bookInfo.addItemToDownloadQueue(video, false, false, pageno);
								}

								// Add poster
								if (type.equalsIgnoreCase("vema")
										|| type.equalsIgnoreCase("vemp")) {
									// Filenames
									final String posterFilename = item.getString("v20a");
									final String posterUrl = page.remoteFilesDir + posterFilename;
									final String localposterUrl = page.localFilesDir + "files/" + posterFilename;
									// Save target and add poster to the download manager
									intitem.setPoster(posterUrl);
									// An empty "v20a" leaves the URL equal to the files directory.
									// The poster is still set, but nothing is queued and no local
									// poster is set.
									if (!posterUrl.equalsIgnoreCase(page.remoteFilesDir)) {
										bookInfo.addItemToDownloadQueue(posterUrl, false, false, pageno);
										intitem.setLocalPoster(localposterUrl);
									}
								}

								// Add advert click link
								if (type.equalsIgnoreCase("adv")) {
									// Save and add advert link
									final String localAdClick = page.localFilesDir + "files/" + item.getString("v20");
									final String adlink = page.remoteFilesDir + item.getString("v20");

									// Send directly as this is what will be clicked as target is video
									intitem.setType("adv");
									intitem.setLocalTarget(localAdClick);
									intitem.setAdLink(adlink);
								}

								// Add audio to download queue if not already queued and add target to item. pal or aos
								if (type.equalsIgnoreCase("pal")
										|| type.equalsIgnoreCase("aos")) {
									// Save and add audio to the download manager
									final String localaudio = page.localFilesDir + "files/" + item.getString("v20");
									final String audiooUrl = page.remoteFilesDir + item.getString("v20");
									bookInfo.addItemToDownloadQueue(audiooUrl, false, false, pageno);
									intitem.setLocalTarget(localaudio);
									intitem.setTarget(audiooUrl);

									if (item.has("v20d")) {
										// The controls are hidden when "v20d" is false.
										intitem.hidesAudioControls = !item.getBoolean("v20d");
									}

								}

								// Get video label
								intitem.setAnalyticsLabel(item.getString("v22"));
							} else if (type.equalsIgnoreCase("img") || type.equalsIgnoreCase("iem")) {

								// The gallery stays empty unless both "v20a" and "v20d" are
								// present.
								intitem.initGallery();

								/**
								 * Get the gallery title to pass to external gallery viewer
								 * The slideshow settings (v20a, v20d) and the gallery images
								 * are only read if both v20a and v20d are present
								 */

								if (item.has("v20")) {
									intitem.setTitle(item.getString("v20"));
								}

								if (item.has("v20a") && item.has("v20d")) {
									intitem.galleryIsSlidshow = item.getBoolean("v20a");
									intitem.galleryDuration = item.getInt("v20d");

									// Gallery images are either an array or a single object
									JSONArray galitems;
									// If "v10" is neither an array nor an object, the
									// JSONException from the fallback skips the item.
									try {
										galitems = item.getJSONArray("v10");
									} catch (JSONException e) {
										galitems = new JSONArray();

										galitems.put(item.getJSONObject("v10"));
									}

									// Loop through images
									for (int j = 0; j < galitems.length(); j++) {

										final JSONObject galitem = galitems.getJSONObject(j);

										String target = null, poster = null, posterLocal = null;
										String label = "", caption=null, altText=null;

										// Add image to download queue
										if (galitem.has("v20")) {
											target = galitem.getString("v20");
										}
										bookInfo.addItemToDownloadQueue(target, false, false, 0);

										String targetLocal = bookInfo.getLocalFilesDirectory() + "files/" + target;

										// Get alt text
										if (galitem.has("v20a")) {
											altText = galitem.getString("v20a");
										}

										// Add poster to download queue
										if (galitem.has("v20c")) {
											poster = galitem.getString("v20c");
										}
										bookInfo.addItemToDownloadQueue(poster, false, false, 0);
										posterLocal = bookInfo.getLocalFilesDirectory() + "files/" + poster;

										// Get image label
										if (galitem.has("v22")) {
											label = galitem.getString("v22");
										}

										// Get image caption
										if (galitem.has("v20e")) {
											caption = galitem.getString("v20e");
										}

										intitem.addGalleryItem(targetLocal, target, poster, posterLocal, label, caption,altText);
									}
								}
							} else if(BookInfo.isHubType(type)){

                                    final String target = item.getString("v20");
                                    intitem.setTarget(target);
                                    intitem.setTitle(item.getString("v21")); // Use the caption as title
                                    String url = target;

								// Hubs
                                final List<String> segments = Uri.parse(url).getPathSegments();
                                final int indexId = segments.indexOf("section") + 1;

                                intitem.setHubSectionId(segments.get(indexId));
                                if( !bookInfo.isHubLoaded()) {
                                    int publicationIndex = segments.indexOf("section") - 1;
                                    String publication = segments.get(publicationIndex);
                                    int host_position = url.indexOf("/" + publication + "/section/") + 1;
                                    String baseReadingUrl = url.substring(0, host_position);
                                    url = baseReadingUrl + "api/";

                                    // Load Hub data
                                    HubsLiteController hubController = new HubsLiteController();
                                    // The hub is marked loaded only on a 0 result, so a later hub
                                    // item on any page retries the load.
                                    if(hubController.loadCategoriesForPublication(publication, url)==0){
                                        bookInfo.setHubController(hubController);
                                        bookInfo.setHubLoaded(true);
                                    }
                                }


							} else if(type.contentEquals("ani")
                                || type.contentEquals("aem")){

                                // Failures here are only logged, and the item is still positioned
                                // and added to the page.
                                try {
            						String target = item.getString("v20");

            						if((type.contentEquals("ani")
            					            || type.contentEquals("aem"))
            					            && !(target.contains("https://")
            					            || target.contains("http://"))){
            					           target = bookInfo.getFlipbookFilesUrl() + target;
            			        	}
            					    // If AEM, make sure the Poster is downloaded
            			        	intitem.setTarget(target);
            			        	if( type.contentEquals("aem")){
        			        			final String posterFilename = item.getString("v20a");
            			        		final String posterUrl = bookInfo.getFlipbookFilesUrl() + posterFilename;
            			        		final String localposterUrl = bookInfo.getLocalFilesDirectory() + "files/" + posterFilename;
									// Save target and add poster to the download manager
									intitem.setPoster(posterUrl);
									// An empty "v20a" leaves the URL equal to the flipbook files
									// URL, so nothing is queued.
									if (!posterUrl.equalsIgnoreCase(bookInfo.getFlipbookFilesUrl())) {
										bookInfo.addItemToDownloadQueue(posterUrl, false, false, pageno);
										intitem.setLocalPoster(localposterUrl);
									}
								}
                                } catch (Exception e) {
                                    Log.e(TAG, "Failed to set target for interactive item: " + e.getMessage());
                                }
                            } else if(BookInfoConstants.isTypeRecognised(type)){
                                if(intitem.getTarget() == null
                                        && item.has("v20")) {
                                    intitem.setTarget(item.getString("v20"));
                                } else {
                                    Log.w(TAG, type + " Type recognised but it has no explicit configuration");
                                }
                            } else {
                                // This is caught as a RuntimeException below, so only this item is
                                // skipped.
                                throw new RuntimeException("\"" + type + "\""+" item is not supported by Apps");
                            }

                            // Set whether item starts automatically or not
                            intitem.setAutoStart(BookInfoConstants.isAutoStartType(type));
                            // Position and size must be numeric strings. A missing key or a bad
                            // number skips the item.
                            intitem.setPosX(Integer.parseInt(item.getString("v16")));
                            intitem.setPosY(Integer.parseInt(item.getString("v17")));
                            intitem.setWidthItem(Integer.parseInt(item.getString("v18")));
                            intitem.setHeightItem(Integer.parseInt(item.getString("v19")));
                            // "v19a" is required, and its absence skips the item.
                            final String rotation = item.getString("v19a");
                            if(rotation != null){
                                intitem.setRotation(Float.parseFloat(rotation));
                            }

                            if(item.has("v23b")) {
                                final String colour = item.getString("v23b");
                                // Alpha defaults to 1 when "v24b" is absent. The selected colour
                                // below uses "v23a" and "v24a" the same way.
                                float alpha = 1;
                                if(item.has("v24b")){
                                    final String alphastr = item.getString("v24b");
                                    if(alphastr != null){
                                        alpha = Float.parseFloat(alphastr);
                                    }
                                }
                                intitem.setNormalColor(colour, alpha);
                            }

                            if(item.has("v23a")){
                                final String colour = item.getString("v23a");
                                float alpha = 1;
                                if(item.has("v24a")){
                                    final String alphastr = item.getString("v24a");
                                    if(alphastr != null){
                                        alpha = Float.parseFloat(alphastr);
                                    }
                                }
                                intitem.setSelectedColor(colour, alpha);
                            }

                            // Place tracking label
                            intitem.setAnalyticsLabel(item.getString("v22"));

                            if (type.equalsIgnoreCase("info")) {
                                if (item.has("v21")) {
                                    intitem.setTextContent(item.getString("v21"));
                                }
                                if(item.has("v20")){
                                    intitem.setTitle(item.getString("v20"));
                                }
                                // Add to page
                                page.putInteractiveItem(intitem);

                            } else {

                                page.putInteractiveItem(intitem);
                            }
                        } catch (RuntimeException e){
                            // Item is skipped, loading goes on with the next one
                            Log.w(TAG,"Unsupported item found", e);
                        } catch (Exception e) {
                            Log.e(TAG, "Skipped interactive item due to exception: ", e);
                            continue;
                        }
                    } catch (Exception e) {
						// skip the item
						Log.e(TAG,
								"Skipped interactive item due to exception: ", e);
						continue;
					}
					// This runs after every item added, or skipped by a RuntimeException.
					page.notifyItemsChanged();
				}

			}
		} catch (JSONException e) {
			return false;
		} catch (NullPointerException npe) {
			Log.e(TAG, "Interactive items could not be read for page. ", npe);
			return false;
		}

		// This is true even when some items were skipped.
		return true;
	}
}
