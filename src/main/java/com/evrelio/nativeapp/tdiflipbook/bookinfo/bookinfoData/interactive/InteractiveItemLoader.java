package com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive;

import com.evrelio.nativeapp.tdiflipbook.bookinfo.BookInfo;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.Page;

/**
 * Reads the interactive items file of a page, in the format of one bookinfo version, and puts
 * its items on the page.
 */
public interface InteractiveItemLoader {

    /**
     * Runs on a background thread.
     * @return true when the file was read, even if some items were skipped; false when it could
     * not be read
     */
    Boolean loadInteractiveItemsWithCallBack(BookInfo bookInfo, Page page);
}
