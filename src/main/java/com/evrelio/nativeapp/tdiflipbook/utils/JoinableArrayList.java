package com.evrelio.nativeapp.tdiflipbook.utils;

import java.util.ArrayList;

/**
 * A list of strings that can be joined into one string, e.g. the path segments of a URL.
 */
public class JoinableArrayList extends ArrayList<String> {

    /**
     * Each string is followed by the separator, so ["books", "a"] and "/" give "books/a/" and an
     * empty list gives "". A path built from it can have a file name appended directly.
     */
    public String stringWithSeperatingString(String separator) {
        StringBuilder joined = new StringBuilder();
        for (String string : this) {
            joined.append(string).append(separator);
        }
        return joined.toString();
    }
}
