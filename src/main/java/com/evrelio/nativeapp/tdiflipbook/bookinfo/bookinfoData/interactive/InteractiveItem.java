package com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive;

// SKELETON: to be written
public class InteractiveItem {
    public String type;
    public String videoType;
    public boolean hidesAudioControls;
    public boolean galleryIsSlidshow;
    public int galleryDuration;
    private static UnsupportedOperationException skeleton() { return new UnsupportedOperationException("SKELETON"); }
    public void setType(String v) { throw skeleton(); }
    public void setHotspotType(String v) { throw skeleton(); }
    public void setEmbedded(boolean v) { throw skeleton(); }
    public void setTextContent(String v) { throw skeleton(); }
    public void setTarget(String v) { throw skeleton(); }
    public String getTarget() { throw skeleton(); }
    public void setTitle(String v) { throw skeleton(); }
    public void setPadding(int v) { throw skeleton(); }
    public void setVideoType(String v) { throw skeleton(); }
    public void setLocalTarget(String v) { throw skeleton(); }
    public void setPoster(String v) { throw skeleton(); }
    public void setLocalPoster(String v) { throw skeleton(); }
    public void setAdLink(String v) { throw skeleton(); }
    public void initGallery() { throw skeleton(); }
    public void addGalleryItem(String a, String b, String c, String d, String e, String f, String g) { throw skeleton(); }
    public void setHubSectionId(String v) { throw skeleton(); }
    public void setAutoStart(boolean v) { throw skeleton(); }
    public void setNormalColor(String colour, float alpha) { throw skeleton(); }
    public void setSelectedColor(String colour, float alpha) { throw skeleton(); }
    public void setPosX(int v) { throw skeleton(); }
    public void setPosY(int v) { throw skeleton(); }
    public void setWidthItem(int v) { throw skeleton(); }
    public void setHeightItem(int v) { throw skeleton(); }
    public void setRotation(float v) { throw skeleton(); }
    public void setAnalyticsLabel(String v) { throw skeleton(); }
    public void setPageNo(int v) { throw skeleton(); }
    public int getPageNo() { throw skeleton(); }
}
