/*
 * Loads a book's search text into one string per page and does case-insensitive literal searches
 * over it. parse() chooses the reader: version 100 or higher reads a JSON array, otherwise a URL
 * containing ".json" selects a JSON object, and anything else selects XML. Position i in the page
 * list is reported as page i+1. isReady() turns true only after a parse succeeds; before that,
 * findStringInData returns an empty list.
 */
package com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData;

import android.util.Log;

import com.evrelio.nativeapp.tdiflipbook.utils.FlipbookUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SearchProvider {
    private static final String TAG = "SearchProvider";
    private String searchFileUrl;
    /**
     * Position i holds the text reported as page i+1; it is filled in page order by the JSON
     * readers and in document order by the XML reader.
     */
    private List<String> pageData;

    public boolean isReady() {
        return providerIsReady;
    }

    private boolean providerIsReady;
    private boolean usesJson;
    private int bookinfoVersion;

    public class SearchResult {

        public int pageNumber;
        public String snippet;

        public SearchResult(String snippet, int pageNumber) {
            this.pageNumber = pageNumber;
            this.snippet = snippet;
        }
    }

    /**
     * The JSON flag is taken from the URL as given, and then every "//" in the stored URL is
     * collapsed to "/".
     */
    public SearchProvider(String searchFileUrl, int bookinfoVersion) {
        this.searchFileUrl = searchFileUrl;
        pageData = new ArrayList<>();
        providerIsReady = false;
        usesJson = searchFileUrl.contains(".json");
        this.searchFileUrl = this.searchFileUrl.replace("//", "/");
        this.bookinfoVersion = bookinfoVersion;
    }

    /**
     * Pattern.quote makes regex characters in the query literal. Only the first match in each page
     * yields a result. The snippet runs from the start index to the end of that page's text, and
     * results follow page order.
     */
    public List<SearchResult> findStringInData(String searchStr) {
        List<SearchResult> result = new ArrayList<>();
        Pattern pattern = Pattern.compile(Pattern.quote(searchStr), Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < pageData.size(); i++) {
            String data = pageData.get(i);
            Matcher matcher = pattern.matcher(data);
            if (matcher.find()) {
                // Snippet starts up to 20 characters before the match
                int startIndex = matcher.start() - 20;
                if (startIndex < 0) {
                    startIndex = 0;
                }
                String snippet = data.substring(startIndex);
                result.add(new SearchResult(snippet, (i + 1)));
            }
        }
        return result;
    }

    /**
     * pageData is not cleared, so calling this again appends every page a second time.
     */
    public void parse() {
        if (bookinfoVersion >= 100) {
            parseJsonV100();
        } else if (usesJson) {
            parseJson();
        } else {
            parseXml();
        }
    }

    /**
     * Page numbers are read as integers, so the TreeSet orders them by number. A repeated
     * pageNumber keeps the last entry. pageData is filled only after the whole array parsed.
     */
    private void parseJson() {
        JSONObject search = FlipbookUtils.getUriJsonObject(searchFileUrl, null);

        if (search != null) {
            try {
                JSONObject results = search.getJSONObject("results");
                JSONArray pages = results.getJSONArray("page");
                Map<Integer, String> data = new HashMap<>();
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject page = pages.getJSONObject(i);
                    data.put(page.getInt("pageNumber"), page.getString("data"));
                }
                Set<Integer> sorted = new TreeSet<>(data.keySet());
                for (Integer key : sorted) {
                    pageData.add(data.get(key));

                }
                providerIsReady = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a top-level array whose entries use "page" rather than "pageNumber". Sorting and
     * last-entry-wins on duplicates work as in parseJson, and a JSONException leaves pageData
     * unchanged and the provider not ready.
     */
    private void parseJsonV100() {
        JSONArray search = FlipbookUtils.getUriJsonArray(searchFileUrl, null);
        if (search != null) {
            try {
                Map<Integer, String> data = new HashMap<>();
                for(int i = 0; i < search.length(); i++) {
                    JSONObject page = search.getJSONObject(i);
                    data.put(page.getInt("page"), page.getString("data"));
                }
                Set<Integer> sorted = new TreeSet<>(data.keySet());
                for (Integer key : sorted) {
                    pageData.add(data.get(key));
                }
                providerIsReady = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Each <page> element's text is appended in document order. A parse error returns without
     * marking the provider ready but keeps the pages read so far; a file that cannot be opened or
     * given to a parser leaves it not ready too.
     */
    private void parseXml() {
        XmlPullParser parser = getUriXmlPullParser(searchFileUrl);
        if (parser != null) {
            // If getEventType throws, -1 matches no case, so the loop simply calls next() to move
            // on.
            int eventType = -1;
            try {
                eventType = parser.getEventType();
            } catch (Exception e) {

            }
            try {
                String tagName = "";
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            tagName = parser.getName();
                            switch (tagName) {
                                case "page":
                                    // nextText consumes the element through its end tag, so the
                                    // END_TAG branch below has nothing to do for pages.
                                    String page = parser.nextText();
                                    pageData.add(page);
                                    break;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            switch (tagName) {
                                case "page":
                                    break;
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                Log.e(TAG, "Problem parsing search file");
                return;
            }


        }
        // Reached only when the parser was null or the document ended normally, so the provider is
        // marked ready just in the second case.
        providerIsReady = parser != null;
    }

    /**
     * Namespace-aware parsing is switched on. A null encoding lets the parser detect the encoding
     * from the stream. The method returns null when no parser can be made or setInput throws.
     */
    protected XmlPullParser getUriXmlPullParser(String uri) {
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
        } catch (XmlPullParserException e) {
            Log.d("getUriXmlPullParser", "Unable to create XmlPullParser", e);
            return null;
        }
        InputStream in = FlipbookUtils.getInputStreamForParser(uri);
        try {
            parser.setInput(in, null);
        } catch (Exception e) {
            return null;
        }
        return parser;
    }


}
