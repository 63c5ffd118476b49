package com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData.interactive;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * One interactive item of a page (a link, a video, a gallery, a hotspot...), as an
 * InteractiveItemLoader read it from the page's items file. Positions and sizes are in the
 * pixels of the original page.
 */
public class InteractiveItem {

    public String type;
    public String videoType;
    public boolean hidesAudioControls;
    public boolean galleryIsSlidshow;
    public int galleryDuration;

    private String hotspotType;
    private boolean embedded;
    private String textContent;
    private String target;
    private String localTarget;
    private String title;
    private int padding;
    private String poster;
    private String localPoster;
    private String adLink;
    private List<GalleryItem> gallery;
    private String hubSectionId;
    private boolean autoStart;
    private int normalColor;
    private int selectedColor;
    private int posX;
    private int posY;
    private int widthItem;
    private int heightItem;
    private float rotation;
    private String analyticsLabel;
    private int pageNo;

    /**
     * One image of a gallery: the image and its thumbnail, each remote and local, with its texts.
     */
    public static class GalleryItem {
        public final String localTarget;
        public final String target;
        public final String poster;
        public final String localPoster;
        public final String label;
        public final String caption;
        public final String altText;

        GalleryItem(String localTarget, String target, String poster, String localPoster,
                    String label, String caption, String altText) {
            this.localTarget = localTarget;
            this.target = target;
            this.poster = poster;
            this.localPoster = localPoster;
            this.label = label;
            this.caption = caption;
            this.altText = altText;
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHotspotType(String hotspotType) {
        this.hotspotType = hotspotType;
    }

    public String getHotspotType() {
        return hotspotType;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    /**
     * The downloaded copy of the target in the book's local directory.
     */
    public void setLocalTarget(String localTarget) {
        this.localTarget = localTarget;
    }

    public String getLocalTarget() {
        return localTarget;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getPoster() {
        return poster;
    }

    public void setLocalPoster(String localPoster) {
        this.localPoster = localPoster;
    }

    public String getLocalPoster() {
        return localPoster;
    }

    /**
     * The link that a click on an advert opens.
     */
    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public String getAdLink() {
        return adLink;
    }

    /**
     * Starts an empty gallery.
     */
    public void initGallery() {
        gallery = new ArrayList<>();
    }

    public void addGalleryItem(String localTarget, String target, String poster, String localPoster,
                               String label, String caption, String altText) {
        gallery.add(new GalleryItem(localTarget, target, poster, localPoster, label, caption, altText));
    }

    /**
     * Null unless the item is a gallery.
     */
    public List<GalleryItem> getGallery() {
        return gallery;
    }

    public void setHubSectionId(String hubSectionId) {
        this.hubSectionId = hubSectionId;
    }

    public String getHubSectionId() {
        return hubSectionId;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    /**
     * @param colour a colour that android.graphics.Color.parseColor reads, e.g. "#ff0000"
     * @param alpha the opacity, from 0 to 1
     */
    public void setNormalColor(String colour, float alpha) {
        normalColor = colorWithAlpha(colour, alpha);
    }

    /**
     * The colour as ARGB, with the alpha given.
     */
    public int getNormalColor() {
        return normalColor;
    }

    /**
     * Same as setNormalColor, for the selected (rollover) state.
     */
    public void setSelectedColor(String colour, float alpha) {
        selectedColor = colorWithAlpha(colour, alpha);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private static int colorWithAlpha(String colour, float alpha) {
        int rgb = Color.parseColor(colour);
        return Color.argb(Math.round(alpha * 255), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getPosY() {
        return posY;
    }

    public void setWidthItem(int widthItem) {
        this.widthItem = widthItem;
    }

    public int getWidthItem() {
        return widthItem;
    }

    public void setHeightItem(int heightItem) {
        this.heightItem = heightItem;
    }

    public int getHeightItem() {
        return heightItem;
    }

    /**
     * In degrees.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setAnalyticsLabel(String analyticsLabel) {
        this.analyticsLabel = analyticsLabel;
    }

    public String getAnalyticsLabel() {
        return analyticsLabel;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageNo() {
        return pageNo;
    }
}
