package com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData;

import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive.InteractiveItem;

/**
 * Told by a Page, on the main thread, when its interactive items change.
 */
public interface PageObserver {

    /**
     * A batch of items was put on the page (Page.notifyItemsChanged()).
     */
    void interactiveItemsChanged();

    /**
     * One item was added to the page (Page.addInteractiveItem).
     */
    void interactiveItemsChanged(InteractiveItem item);
}
