package com.evrelio.nativeapp.tdiflipbook.bookinfo;

/**
 * What BookinfoVersionChecker found: the local copy of the bookinfo file, the URL it came from,
 * the base URL of the book's files and the bookinfo version.
 */
class VersionCheckerResult {

    final String filePath;
    final String url;
    final String baseUrl;
    final int version;

    VersionCheckerResult(String filePath, String url, String baseUrl, int version) {
        this.filePath = filePath;
        this.url = url;
        this.baseUrl = baseUrl;
        this.version = version;
    }
}
