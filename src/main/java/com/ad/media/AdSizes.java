/*
 * Groups two plain width-and-height holders and maps an ad format to one threshold config inside a
 * markup block. Size holds only dimensions, while Frame adds an origin that its constructor always
 * sets to 0,0. An AdSizes instance just keeps four of these as given. The static sizeFor lookup
 * stands apart and needs no instance.
 */
package com.ad.media;

import com.ads.media.playback.markup.AdMarkup;

class AdSizes {
    private static String TAG = "com.a.a.dk";

    static final class Size {
        final int width;
        final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    static final class Frame {
        final int originX;
        final int originY;
        final int width;
        final int height;

        Frame(int width, int height) {
            this.originX = 0;
            this.originY = 0;
            this.width = width;
            this.height = height;
        }
    }

    final Size small;
    final Frame medium;
    final Size large;
    final Frame xlarge;

    AdSizes(Size small, Frame medium, Size large, Frame xlarge) {
        this.small = small;
        this.medium = medium;
        this.large = large;
        this.xlarge = xlarge;
    }

    /**
     * Picks one member of the block for each format and returns its effect; for example, W300_H250
     * yields block.exitEffect.effect. A null block or a null member gives null, and a format with
     * no case falls through to the final null. A null format throws NullPointerException from the
     * switch, unless the block was null first.
     */
    static AdMarkup.AdBlock.ThresholdConfig sizeFor(AdFormat format, AdMarkup.AdBlock block) {
        if (block == null) {
            return null;
        }

        switch (format) {
            case INTERSTITIAL_LANDSCAPE:
                if (block.enterEffect != null)
                    return block.enterEffect.effect;
                return null;
            case INTERSTITIAL_PORTRAIT:
                if (block.element != null)
                    return block.element.effect;
                return null;
            case IN_FEED:
                if (block.bounds != null)
                    return block.bounds.effect;
                return null;
            case BOUNCE:
                if (block.detail != null)
                    return block.detail.effect;
                return null;
            case W320_H180:
                if (block.clickable != null)
                    return block.clickable.effect;
                return null;
            case W300_H250:
                if (block.exitEffect != null)
                    return block.exitEffect.effect;
                return null;
        }
        return null;
    }
}
