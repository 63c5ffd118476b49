package com.evrelio.nativeapp.tdiflipbook.utils;

import java.util.ArrayList;

// SKELETON: to be written
public class JoinableArrayList extends ArrayList<String> {
    public String stringWithSeperatingString(String separator) { throw new UnsupportedOperationException("SKELETON"); }
}
