// Stand-in for the Ad Generation (ADG) SDK's native ad: only the members this app reads.
package com.socdm.d.adgeneration.nativead;

public class ADGNativeAd {
    public static final class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static final class Title {
        private final String text;

        Title(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static final class Data {
        private final String value;

        Data(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final Title title;

    public ADGNativeAd(String title) {
        this.title = new Title(title);
    }

    /**
     * Null here, as is getDesc; the SDK gives the ad's icon and description when present.
     */
    public Image getIconImage() {
        return null;
    }

    public Title getTitle() {
        return title;
    }

    public Data getDesc() {
        return null;
    }
}
