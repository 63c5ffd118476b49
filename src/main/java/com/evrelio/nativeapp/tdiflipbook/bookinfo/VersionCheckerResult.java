package com.evrelio.nativeapp.tdiflipbook.bookinfo;

// SKELETON: to be written
class VersionCheckerResult {
    VersionCheckerResult(String filePath, String url, String baseUrl, int version) { }
}
