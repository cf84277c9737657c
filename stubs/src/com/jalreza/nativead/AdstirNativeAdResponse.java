// Stand-in for the Adstir SDK (an ad service, not served by any registry): only the members this
// app calls. Nothing is fetched, so the asset downloads report onFailed; clicks and impressions
// are sent nowhere.
package com.jalreza.nativead;

import com.jalreza.nativead.video.AdstirNativeVideo;

/**
 * No field is ever set in this stub, so each getter gives null, whereas the SDK's response carries
 * the received ad's texts, rating and asset URLs.
 */
public class AdstirNativeAdResponse {
    private String title;
    private String description;
    private String cta;
    private Double rating;
    private String icon;
    private String image;
    private AdstirNativeVideo video;
    private AdstirLoadIconListener loadIconListener;
    private AdstirLoadImageListener loadImageListener;

    public interface AdstirLoadIconListener {
        void onLoad(byte[] iconAsBytes);

        void onFailed();
    }

    public interface AdstirLoadImageListener {
        void onLoad(byte[] imageAsBytes);

        void onFailed();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCta() {
        return cta;
    }

    public Double getRating() {
        return rating;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public AdstirNativeVideo getVideo() {
        return video;
    }

    public void setOnLoadIconListener(AdstirLoadIconListener listener) {
        this.loadIconListener = listener;
    }

    public void setOnLoadImageListener(AdstirLoadImageListener listener) {
        this.loadImageListener = listener;
    }

    public void getIconAsBytes() {
        if (loadIconListener != null) {
            loadIconListener.onFailed();
        }
    }

    public void getImageAsBytes() {
        if (loadImageListener != null) {
            loadImageListener.onFailed();
        }
    }

    public void impression() {
    }

    public void click() {
    }
}
