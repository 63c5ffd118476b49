package com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData;

import com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive.InteractiveItem;

// SKELETON: to be written
public interface PageObserver {
    void interactiveItemsChanged();
    void interactiveItemsChanged(InteractiveItem item);
}
