/*
 * Defines the string keys and short type codes that describe flipbook buttons, plus three static
 * checks that classify a type code. isAutoStartType and isTypeRecognised switch on the exact
 * string, so matching is case-sensitive and a null type throws a NullPointerException. isHotspot
 * instead compares ignoring case. The type codes are compile-time constants, which lets them serve
 * as case labels, so changing one value changes every switch that names it. The class is abstract
 * and declares only static members.
 */
package com.evrelio.nativeapp.tdiflipbook.bookinfo.bookinfoData;

/**
 * Class with BookInfo constants
 */

public abstract class BookInfoConstants {

    /**
     * Each of these keys has a value equal to its own constant name, while the rotation and
     * hotspot entries below break that pattern with short values.
     */
    public static final String TDIButtonTitleKey = "TDIButtonTitleKey";
    public static final String TDIButtonLinkKey = "TDIButtonLinkKey";
    public static final String TDIButtonIconKey = "TDIButtonIconKey";

    //Rollover
    public static final String TDIButtonRolloverKey = "TDIButtonRolloverKey";

    public static final String TDIButtonRolloverOpacityKey = "TDIButtonRolloverOpacityKey";
    public static final String TDIButtonRolloutOpacityKey = "TDIButtonRolloutOpacityKey";
    /**
     * Unlike its neighbours, this key's value is the plain word rotation, not the constant name.
     */
    public static final String TDIButtonRolloverRotationKey = "rotation";
    public static final String TDIButtonRolloverAutoPlayKey = "TDIButtonRolloverAutoPlayKey";


    //RollOut
    public static final String TDIButtonRolloutKey = "TDIButtonRolloutKey";
    /**
     * Although declared as a key, this value is also accepted as a button type by isTypeRecognised
     * and isHotspot.
     */
    public static final String TDIButtonHotspotKey = "hot";
    public static final String TDIButtonTypeKey = "TDIButtonTypeKey";
    public static final String TDIButtonVideoTypeKey = "TDIButtonVideoTypeKey";


    /**
     * Short type codes used as case labels below; two codes in the same switch must differ, since
     * duplicate case labels do not compile.
     */
    public static final String TDIButtonTypeVideoEmbedded = "vemp";
    public static final String TDIButtonTypeVideoEmbeddedAutoPlay = "vema";
    public static final String TDIButtonTypeImageGallery = "img";
    public static final String TDIButtonTypeImageGalleryEmbedded = "iem";
    public static final String TDIButtonTypeWebPage = "wpg";
    public static final String TDIButtonTypeAnimation = "ani";
    public static final String TDIButtonTypeEmbeddedAnimation = "aem";
    public static final String TDIButtonTypeWebLink = "wl";
    public static final String TDIButtonTypeFormPage = "fwp";
    public static final String TDIButtonTypeHubEmail = "email";
    public static final String TDIButtonTypeHubTwitter = "twit";
    public static final String TDIButtonTypeHubFlickr = "flickr";
    public static final String TDIButtonTypeHubWrite = "write";
    public static final String TDIButtonTypeHubFacebook = "fbook";
    public static final String TDIButtonTypeHubYoutube = "yout";
    public static final String TDIButtonTypeHubArticle = "article";
    public static final String TDIButtonTypeHubSlideshare = "slide";
    public static final String TDIButtonTypeHubTumblr = "tmblr";
    public static final String TDIButtonTypeHubRss = "rss";
    public static final String TDIButtonTypeHubGoogle = "google";
    public static final String TDIButtonTypeHubVimeo = "vimeo";
    public static final String TDIButtonTypeGoToPage = "gtp";
    public static final String TDIButtonTypeComment = "com";
    public static final String TDIButtonTypePhone = "pho";
    public static final String TDIButtonTypeEmail = "em";
    public static final String TDIButtonTypeInfo = "info";
    public static final String TDIButtonTypeAdvert = "adv";
    public static final String TDIButtonTypeAudioOnStart = "aos";
    public static final String TDIButtonTypeAudio = "pal";

    /**
     * Both audiobook codes count as auto-start types.
     */
    public static final String TDIButtonTypeAudioBookAudio = "aud";
    public static final String TDIButtonTypeAudioBookDelay = "del";

    /**
     * The plain video code is recognised but not auto-start, while the on-start code is both.
     */
    public static final String TDIButtonTypeVideo = "pvl";
    public static final String TDIButtonTypeVideoOnStart = "vos";

    /**
     * No classifier lists these values, so isTypeRecognised returns false for each of them.
     */
    public static final String TDIButtonVideoTypeFile = "video";
    public static final String TDIButtonVideoTypeYoutube = "yvideo";
    public static final String TDIButtonVideoTypeVimeo = "vvideo";

    /**
     * Returns true for exactly seven codes. For example, "vos" gives true and "pvl" gives false.
     * Each of the seven is also accepted by isTypeRecognised.
     */
    public static boolean isAutoStartType(String type) {
        switch (type) {
            case TDIButtonTypeAdvert:
            case TDIButtonTypeVideoOnStart:
            case TDIButtonTypeVideoEmbeddedAutoPlay:
            case TDIButtonTypeAudioOnStart:
            case TDIButtonTypeImageGalleryEmbedded:
            case TDIButtonTypeAudioBookAudio:
            case TDIButtonTypeAudioBookDelay:
                return true;
        }
        return false;
    }

    /**
     * Matching ignores case, so "HOT" gives true here, while isTypeRecognised("HOT") gives false
     * because its switch compares exactly.
     */
    public static boolean isHotspot(String type) {
        return type.equalsIgnoreCase(TDIButtonHotspotKey);
    }

    /**
     * Accepts every type code declared above plus the hotspot key, 34 labels in all.
     */
    public static boolean isTypeRecognised(String type) {
        switch (type) {
            case TDIButtonTypeImageGallery:
            case TDIButtonTypeImageGalleryEmbedded:
            case TDIButtonTypeVideoEmbedded:
            case TDIButtonTypeVideoEmbeddedAutoPlay:
            case TDIButtonTypeWebPage:
            case TDIButtonTypeAnimation:
            case TDIButtonTypeEmbeddedAnimation:
            case TDIButtonTypeWebLink:
            case TDIButtonTypeFormPage:
            case TDIButtonTypeHubEmail:
            case TDIButtonTypeHubTwitter:
            case TDIButtonTypeHubFlickr:
            case TDIButtonTypeHubWrite:
            case TDIButtonTypeHubFacebook:
            case TDIButtonTypeHubYoutube:
            case TDIButtonTypeHubArticle:
            case TDIButtonTypeHubSlideshare:
            case TDIButtonTypeHubTumblr:
            case TDIButtonTypeHubRss:
            case TDIButtonTypeHubGoogle:
            case TDIButtonTypeHubVimeo:
            case TDIButtonTypeComment:
            case TDIButtonTypePhone:
            case TDIButtonTypeEmail:
            case TDIButtonTypeInfo:
            case TDIButtonTypeAdvert:
            case TDIButtonTypeAudioOnStart:
            case TDIButtonTypeAudio:
            case TDIButtonTypeAudioBookAudio:
            case TDIButtonTypeAudioBookDelay:
            case TDIButtonTypeGoToPage:
            case TDIButtonTypeVideoOnStart:
            case TDIButtonTypeVideo:

            case TDIButtonHotspotKey:
                return true;
        }
        // Any other string, including an empty one, falls through to false.
        return false;
    }
}
