/*
 * Holds the settings and runtime state of one native video ad: media files, tracking URLs, events,
 * end card, replacement image, range-checked playback options and a State enum for the player.
 * shouldInviewPlay and shouldInviewStop compare the previous and current visible fraction of the
 * view, fed through setCurrentInviewRatio, against the inview and outview thresholds to decide
 * when autoplay starts or stops. selectVideo picks one of several media files by network type,
 * pixel area and aspect ratio. createImageView builds a clickable fallback image when an
 * alternative image URL is present.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.jalreza.common.Log;
import com.jalreza.common.Network;
import com.jalreza.common.StringUtil;
import com.jalreza.nativead.AdstirNativeAdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class AdstirNativeVideo{
    enum State {
        INIT, IDLE, PREPARING, PREPARED, PLAYING, PAUSED, REPLACEIMAGE, ENDCARD
    }

    private String mediaId;
    private int spotNo;
    private String altImage;
    private String mediaFile;
    private AdstirNativeMedia media;
    private MediaPlayer mediaPlayer;
    private int duration;
    private String errorUrl;
    private String[] clickTrackingUrls;
    private AdstirMediaEventList mediaEvents;
    private String clickThroughUrl;
    private Endcard endcard;
    private ReplaceImage replaceImage;
    private boolean isAutoRepeat = true;
    private int repeatWait = 5;
    private boolean soundSetting = false;
    private float volumeRatio = 1;
    private boolean autoPlay = true;
    /**
     * Visible fraction that must be crossed upward to start autoplay and downward to stop it; the
     * setters keep both thresholds within 0 to 1.
     */
    private float inviewRatio = 0.5f;
    private float outviewRatio = 0f;
    /**
     * previousInviewRatio keeps the value before the latest update, so the pair tells the
     * direction of the last change.
     */
    private float currentInviewRatio = 0f;
    private float previousInviewRatio = 0f;
    private State currentState = State.INIT;
    private AdstirNativeAdResponse nativeAdResponse; // link to Ad
    private AdstirNativeMedia[] medias;
    private ArrayList<Icon> icons = new ArrayList<>();

    AdstirNativeVideo(String mediaId, int spotNo) {
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    public AdstirNativeVideo(String mediaId, int spotNo, AdstirNativeAdResponse nativeAdResponse){
        this.mediaId = mediaId;
        this.spotNo = spotNo;
        this.nativeAdResponse = nativeAdResponse;
        // The response's image URL becomes the fallback image; when it is non-empty, isVideoAd
        // returns false.
        this.altImage = nativeAdResponse.getImage();
    }

    /**
     * Returns true only on a rise in visibility while not playing and with autoplay on: reaching
     * full visibility, or crossing either threshold upward. With inviewRatio 0.5, going from 0.3
     * to 0.6 returns true, but going from 0.6 to 0.8 does not.
     */
    boolean shouldInviewPlay(){
        if (!autoPlay) { return false; }
        switch(currentState){
            case PLAYING:
                return false;
            default:
                if (previousInviewRatio < currentInviewRatio) {
                    if (currentInviewRatio >= 1.0f) {
                        return true;
                    }
                    if (previousInviewRatio <= inviewRatio && inviewRatio <= currentInviewRatio) {
                        return true;
                    } else if (previousInviewRatio < outviewRatio && outviewRatio <= currentInviewRatio) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Mirror of shouldInviewPlay for a drop while playing: returns true when visibility reaches
     * zero or crosses a threshold downward. With inviewRatio 0.5, going from 0.7 to 0.4 stops,
     * while 0.4 to 0.2 stops only if the outview threshold lies between them.
     */
    boolean shouldInviewStop(){
        if (currentInviewRatio < previousInviewRatio && autoPlay) {
            if (currentState != State.PLAYING) { return false; }
            if (currentInviewRatio <= 0f) { return true; }
            if(previousInviewRatio >= inviewRatio && inviewRatio >= currentInviewRatio){
                return true;
            } else if (previousInviewRatio >= outviewRatio && outviewRatio >= currentInviewRatio){
                return true;
            }
            return false;
        }
        return false;
    }


    /**
     * Values outside 0 to 1 are ignored without shifting the previous value, so a bad reading does
     * not count as a change.
     */
    void setCurrentInviewRatio(float currentInviewRatio) {
        if (currentInviewRatio >= 0.0f && currentInviewRatio <= 1.0f) {
            this.previousInviewRatio = this.currentInviewRatio;
            this.currentInviewRatio = currentInviewRatio;
        }
    }

    /**
     * A play check made right after this compares against zero, so a view already visible past a
     * threshold counts as crossing it; the next setCurrentInviewRatio overwrites the zero.
     */
    void resetPreviousInviewRatio() {
        previousInviewRatio = 0f;
    }

    float getCurrentInviewRatio() {
        return currentInviewRatio;
    }

    MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    /**
     * Only a null argument releases the held player; a new player simply replaces the reference.
     */
    void setMediaPlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null && this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = mediaPlayer;
    }

    State getCurrentState() {
        return this.currentState;
    }

    void setCurrentState(State currentState) {
        this.currentState = currentState;
    }

    String getErrorUrl() {
        return this.errorUrl;
    }

    void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    int getDuration() {
        return this.duration;
    }

    /**
     * Negative durations are ignored and the old value kept; setRepeatWait treats negative values
     * the same way.
     */
    void setDuration(int duration) {
        if(duration >= 0){
            this.duration = duration;
        }
    }

    AdstirMediaEventList getMediaEvents() {
        return this.mediaEvents;
    }

    /**
     * Refreshes the list's name cache so has() matches the events just set.
     */
    void setMediaEvents(AdstirMediaEventList mediaEvents) {
        this.mediaEvents = mediaEvents;
        this.mediaEvents.updateBelongs();
    }

    String[] getClickTrackingUrl() {
        return this.clickTrackingUrls;
    }

    void setClickTrackingUrls(String[] clickTrackingUrls) {
        this.clickTrackingUrls = clickTrackingUrls;
    }

    String getClickThroughUrl() {
        return this.clickThroughUrl;
    }

    void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    Endcard getEndcard() {
        return this.endcard;
    }

    void setEndcard(Endcard endcard) {
        this.endcard = endcard;
    }

    ReplaceImage getReplaceImage() {
        return this.replaceImage;
    }

    void setReplaceImage(ReplaceImage replaceImage) {
        this.replaceImage = replaceImage;
    }

    boolean isAutoRepeat() {
        return this.isAutoRepeat;
    }

    void setAutoRepeat(boolean isAutoRepeat) {
        this.isAutoRepeat = isAutoRepeat;
    }

    int getRepeatWait() {
        return this.repeatWait;
    }

    void setRepeatWait(int repeatWait) {
        if(repeatWait >=0) {
            this.repeatWait = repeatWait;
        }
    }

    boolean isSoundSetting(){
        return this.soundSetting;
    }

    void setSoundSetting(boolean soundSetting) {
        this.soundSetting = soundSetting;
    }

    float getVolumeRatio() {
        return volumeRatio;
    }

    /**
     * Out-of-range values are logged and the previous ratio, 1 by default, stays in use.
     */
    void setVolumeRatio(float volumeRatio) {
        if(volumeRatio >= 0.0 && volumeRatio <= 1.0) {
            this.volumeRatio = volumeRatio;
        } else{
            Log.e("volumeRatio is invalid : "+ volumeRatio + ". using default value.");
        }
    }

    boolean isAutoPlay() {
        return autoPlay;
    }

    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Out-of-range thresholds are ignored without logging, unlike setVolumeRatio.
     */
    void setInviewRatio(float inviewRatio) {
        if((inviewRatio > 1.0f) || (inviewRatio < 0.0f) ) {
            return;
        }
        this.inviewRatio = inviewRatio;
    }

    void setOutviewRatio(float outviewRatio) {
        if((outviewRatio > 1.0f) || (outviewRatio < 0.0f) ) {
            return;
        }
        this.outviewRatio = outviewRatio;
    }

    AdstirNativeMedia[] getMedias() {
        return medias;
    }

    void setMedias(AdstirNativeMedia[] medias) {
        this.medias = medias;
    }

    ArrayList<Icon> getIcons() {
        return icons;
    }

    void setIcons(ArrayList<Icon> icons) {
        this.icons = icons;
    }

    int getSpotNo() {
        return spotNo;
    }

    String getMediaId() {
        return mediaId;
    }

    String getMediaFile() {
        return mediaFile;
    }

    void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    /**
     * Returns null when there is no fallback image URL; clicks on the image are reported to the
     * response when one was given.
     */
    ImageViewAsync createImageView(Context context){
        if(StringUtil.isEmpty(altImage)){
            return null;
        }
        ImageViewAsync imageView = new ImageViewAsync(context, altImage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(nativeAdResponse!=null){
                    nativeAdResponse.click();
                } else {
                    return;
                }
            }
        });
        return imageView;
    }

    /**
     * A video ad is recognised by having no alternative image, not by any video data.
     */
    public boolean isVideoAd(){
        return StringUtil.isEmpty(altImage);
    }

    /**
     * One media is used as is, and none leaves media null. Otherwise the largest-area group is
     * used on wifi and the smallest elsewhere, then the media whose log of height over width is
     * nearest to inputSize wins. For example, 1280x720 and 720x1280 share an area, their keys are
     * about -5753641 and 5753641, and inputSize 0.4 gives 4000000, so 720x1280 is chosen.
     */
    AdstirNativeMedia selectVideo(Context context, double inputSize) {
        if(medias.length == 1) {
            media = medias[0];
            return media;
        } else if(medias.length > 1) {
            Size size = new Size();
            for (int i = 0; i < medias.length; i++) {
                // Media with equal pixel area land in the same group, which keeps their indexes in
                // order.
                size.put(medias[i].getWidth() * medias[i].getHeight(), i);
            }
            ArrayList<Integer> index;
            if (Network.getNetworkEnvName(context).equals("wifi")) {
                index = size.get(size.lastKey());
            } else {
                index = size.get(size.firstKey());
            }
            AdstirNativeMedia[] filteredMedia = new AdstirNativeMedia[index.size()];
            for (int i = 0; i < index.size(); i++) {
                filteredMedia[i] = medias[index.get(i)];
            }
            HashMap<Integer, Integer> hash = new HashMap<>();
            for (int j = 0; j < filteredMedia.length; j++) {
                // Aspect ratios are compared as natural logs scaled by 10^7 and truncated to int,
                // so a square gives 0. Media with identical keys collapse into one entry, and the
                // later index wins.
                hash.put((int)(Math.log((float)filteredMedia[j].getHeight()/(filteredMedia[j].getWidth())) * 10000000), j);
            }
            // inputSize is therefore read on the same log scale, not as a plain height-to-width
            // ratio.
            int argument = (int)(inputSize * 10000000);
            int nearest = valueOfNearestKey(hash, argument);
            media = filteredMedia[nearest];
            return media;
        }
        media = null;
        return media;
    }

    /**
     * TreeMap from pixel area to the indexes of every media with that area; its sorting makes
     * firstKey the smallest area and lastKey the largest.
     */
    class Size extends TreeMap<Integer, ArrayList<Integer>> {
        private Size() {
        }

        /**
         * Appends to the existing list instead of replacing it, and returns what TreeMap.put
         * returns: the previous list, or null.
         */
        public ArrayList<Integer> put(Integer key, Integer value) {
            ArrayList<Integer> arr;
            if (get(key) == null) {
                arr = new ArrayList<>();
            } else {
                arr = get(key);
            }
            arr.add(value);
            return super.put(key, arr);
        }
    }

    AdstirNativeMedia getMedia() {
        return media;
    }

    /**
     * Finds the key closest to index and returns the position stored under it. floor or ceiling
     * returns null when no key lies on that side, unboxing that null throws, and the nearest end
     * key is used instead. selectVideo calls this only with at least one entry.
     */
    private static int valueOfNearestKey(HashMap<Integer, Integer> hash, int index) {
        Set<Integer> keySet = hash.keySet();
        TreeSet<Integer> keyTree = new TreeSet<Integer>(keySet);
        int floor;
        try {
            floor = keyTree.floor(index);
        } catch (java.lang.NullPointerException e) {
            floor = keyTree.first();
        }
        int ceil;
        try {
            ceil = keyTree.ceiling(index);
        } catch (java.lang.NullPointerException e) {
            ceil = keyTree.last();
        }
        // A tie in distance goes to the floor, the lower key, because the comparison is strict.
        int minKey = (Math.abs(floor - index) > Math.abs(ceil - index)) ? ceil : floor;
        return hash.get(minKey);
    }

}
