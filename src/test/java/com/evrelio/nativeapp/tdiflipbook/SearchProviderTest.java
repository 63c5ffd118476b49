/*
 * Robolectric test of SearchProvider over the three search file formats: XML at version 70, JSON
 * at 91 and JSON at 100. Each one is parsed and searched for the same texts, and each must give
 * the same page numbers and snippets.
 */
package com.evrelio.nativeapp.tdiflipbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.SearchProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchProviderTest {

    private static final String BOOKS = "stubs/data/flipbook/books/";

    @Test
    public void findsTextInTheSearchFilesOfEachVersion() {
        // files and versions are parallel arrays, so index i pairs each file with the version that
        // reads it.
        String[] files = {"mag70/files/data/search.xml", "mag91/files/data/search.json", "mag100/data/search.json"};
        int[] versions = {70, 91, 100};
        for (int i = 0; i < files.length; i++) {
            SearchProvider search = new SearchProvider(BOOKS + files[i], versions[i]);
            search.parse();
            // The file name is the failure message, so a failing assertion names the format that
            // did not parse.
            assertTrue(files[i], search.isReady());

            // The upper-case query still finds the lower-case "winter", on 2 pages, the first
            // being page 1.
            List<SearchProvider.SearchResult> winter = search.findStringInData("WINTER");
            assertEquals(2, winter.size());
            assertEquals(1, winter.get(0).pageNumber);
            assertEquals("Cover: the winter issue", winter.get(0).snippet);

            // regex characters match as they are; one result a page, from 20 characters before it
            List<SearchProvider.SearchResult> sale = search.findStringInData("(Sale)");
            assertEquals(1, sale.size());
            assertEquals(2, sale.get(0).pageNumber);
            assertEquals("a preface, then the (sale) list and more winter (sale) notes", sale.get(0).snippet);
            // A lone "." matches no text, since it is searched for as a literal character.
            assertEquals(0, search.findStringInData(".").size());
        }

        // the pages of a JSON file before version 100 come in number order, page 10 after 9
        SearchProvider search = new SearchProvider(BOOKS + files[1], 91);
        search.parse();
        List<SearchProvider.SearchResult> tide = search.findStringInData("tide");
        assertEquals(2, tide.size());
        assertEquals(3, tide.get(0).pageNumber);
        assertEquals("Tide tables", tide.get(0).snippet);
        assertEquals(10, tide.get(1).pageNumber);
        assertEquals("Tide times", tide.get(1).snippet);
    }
}
