/*
 * Builds an image ad spot whose loading starts as soon as it is constructed, through a chain of
 * worker threads and callbacks. A thread looks up the advertising ID, then AdDataFetchTask fetches
 * XML ad data with it and returns the body on the main thread. There parseAdData turns the XML
 * into an AdData, an ImageButton sized from the image's width and height joins the container, and
 * AdImageLoader fetches the image and reports completion or cancellation. createView returns the
 * container at once, and the button appears in it later.
 */
package jp.evlaDex.AdAdapter.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import jp.co.raltato.comic.callbacks.Callback;
import jp.co.raltato.comic.util.DisplayUtil;
import jp.evlaDex.AdAdapter.AdCallbackRegistry;
import jp.evlaDex.AdAdapter.AdViewSpot;

public final class AppLovinAdapter extends AdViewSpot {
    // The system property applovin.ad.url (read once) points this adapter and VideoAdAdapter at
    // another ad server.
    static final String AD_URL = System.getProperty("applovin.ad.url", "https://a.applovin.com/ad");

    /**
     * Created in the constructor and shared with AdClickListener, which takes its context; the ad
     * button is added to it on the main thread once the response arrives.
     */
    FrameLayout container;

    public AppLovinAdapter(Activity activity, String adID, Callback listener, Point estimatedViewSize) {
        super(activity, adID, listener);
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(estimatedViewSize.x, estimatedViewSize.y);
        container.setLayoutParams(lp);
        final AdIdListener idListener = new AdIdListener() {
            @Override
            public void onAdIdReady(String idfa) {
                final AdResponseListener responseListener = new AdResponseListener() {
                    @Override
                    public void onResponse(String body) {
                        // parseAdData never returns null; fields the XML lacks stay empty, and a
                        // missing or non-integer width or height makes parseInt throw below, which
                        // cancels the spot.
                        final AdData adData = parseAdData(body);
                        Context context = container.getContext();
                        final ImageButton ibutton = new ImageButton(context);
                        ibutton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        AdClickListener clickListener = new AdClickListener(AppLovinAdapter.this, adData);
                        ibutton.setOnClickListener(clickListener);
                        float imageWidth;
                        float imageHeight;
                        try {
                            imageWidth = Integer.parseInt(adData.imageWidth);
                            imageHeight = Integer.parseInt(adData.imageHeight);
                        } catch (Exception e) {
                            AppLovinAdapter.this.listener.onCancel();
                            return;
                        }

                        Point size = DisplayUtil.getScreenSize(context);
                        size.y = (int) (size.y * 0.8f); // 少し小さく
                        // The smaller factor wins so the image fits both ways. Example: a
                        // 1080x1920 screen becomes 1080x1536; a 320x180 image gives factorX 3.375
                        // and factorY about 8.53, so factor is 3.375 and the button is 1080x607,
                        // cast down from 607.5.
                        float factorX = size.x / imageWidth;
                        float factorY = size.y / imageHeight;
                        float factor;
                        if (factorX < factorY) {
                            // 画面の端から端までに合わせる.
                            factor = factorX;
                        } else {
                            // 縦に画面をはみ出すので、画面の縦に合わせる.
                            factor = factorY;
                        }
                        FrameLayout.LayoutParams iblp = new FrameLayout.LayoutParams((int)(imageWidth * factor), (int)(imageHeight * factor));
                        iblp.gravity = Gravity.CENTER;
                        ibutton.setLayoutParams(iblp);
                        // The button is added before its image is loaded, so it holds its place
                        // empty until AdImageLoader sets the bitmap.
                        container.addView(ibutton);

                        new Thread(new AdImageLoader(AppLovinAdapter.this, adData.imageUrl, ibutton, adData.trackerUrl)).start();
                    }
                };
                new Thread(new AdDataFetchTask(AppLovinAdapter.this, idfa, responseListener)).start();
            }
        };

        // The advertising ID lookup blocks on a service call and is not allowed on the main
        // thread, so it runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppLovinAdapter.this.activity.getApplicationContext());
                    idListener.onAdIdReady(adInfo.getId());
                } catch (Exception e) {
                    // without an advertising ID no ad is requested; the spot is cancelled on the main thread
                    AppLovinAdapter.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppLovinAdapter.this.listener.onCancel();
                        }
                    });
                }
            }
        }).start();
    }

    interface AdIdListener {
        void onAdIdReady(String idfa);
    }
    interface AdResponseListener {
        void onResponse(String bodyString);
    }

    @Override
    public View createView() {
        return container;
    }

    @Override
    public void loadAd(AdCallbackRegistry callbacks) {

    }

    /**
     * Strings read from the ad XML, each starting empty so none is null when the response lacks
     * it.
     */
    final class AdData {
        public String imageUrl;
        public String imageWidth;
        public String imageHeight;
        public String actionUrl;
        public String trackerUrl;
        AdData() {
            imageUrl = "";
            imageWidth = "";
            imageHeight = "";
            actionUrl = "";
            trackerUrl = "";
        }
    }

    /**
     * Walks the XML events once, remembering the last tag name and its type attribute; a text
     * event starting with http goes to the Image, Action or impression Tracker field for that tag,
     * and an Image tag's width and height attributes are copied. Later matches overwrite earlier
     * ones. A failure in parser setup or in next() stops the walk and returns what was filled so
     * far.
     */
    final AdData parseAdData(String xml) {
        final AdData adData = new AdData();
        try {
            String text = "";
            String name = "";
            // name of the last tag seen, applies to the text events that follow it
            String lastName = "";
            String type = "";
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    text = parser.getText();
                    if (text == null) text = "";
                    name = parser.getName();
                    if (name == null) name = "";
                    // End tags also have a name, so lastName follows them too and text right after
                    // a closing Image tag still counts as Image.
                    if (name.length() > 0) {
                        lastName = name;
                        type = parser.getAttributeValue(null, "type");
                    }
                    // Only text beginning with http is taken, so whitespace between tags never
                    // overwrites a field.
                    if (text.startsWith("http")) {
                        if (lastName.equals("Image")) adData.imageUrl = text;
                        if (lastName.equals("Action")) adData.actionUrl = text;
                        if (lastName.equals("Tracker") && type.equals("impression")) adData.trackerUrl = text;
                    }
                    if (name.equals("Image")) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String attributeName = parser.getAttributeName(i);
                            if (attributeName == null) attributeName = "";
                            String attributeValue = parser.getAttributeValue(i);
                            if (attributeValue == null) attributeValue = "";
                            if (attributeName.equals("width")) adData.imageWidth = attributeValue;
                            if (attributeName.equals("height")) adData.imageHeight = attributeValue;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return adData;
    }
}
