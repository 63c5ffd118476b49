package com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive;

import com.evrelio.nativeapp.tdiflipbook.bookinfo.BookInfo;
import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.Page;

// SKELETON: to be written
public interface InteractiveItemLoader {
    Boolean loadInteractiveItemsWithCallBack(BookInfo bookInfo, Page page);
}
