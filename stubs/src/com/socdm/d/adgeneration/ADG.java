// Stand-in for the Ad Generation (ADG) SDK's ad view (an ad service, not served by any registry);
// nothing is fetched. start() answers on the main thread after a network round trip's time (500 ms;
// the app's native adapter starts again on each failure) as the service does without a network
// fill: onFailedToReceiveAd(ADGErrorCode.NO_AD). With the system property ads.standin.fill=true
// (read at each start) a request with a location id fills the view with a plain placeholder (or,
// for parts responses, hands a native ad named after the location); one without gets no ad.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.socdm.d.adgeneration.nativead.ADGNativeAd;

public class ADG extends FrameLayout {
    public enum AdFrameSize {
        SP(320, 50),
        RECT(300, 250),
        FREE(0, 0);

        private int width;
        private int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String locationId;
    private AdFrameSize frameSize = AdFrameSize.SP;
    private ADGListener listener;
    private boolean usePartsResponse;
    private boolean started;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize frameSize) {
        this.frameSize = frameSize;
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void setUsePartsResponse(boolean usePartsResponse) {
        this.usePartsResponse = usePartsResponse;
    }

    public void setReloadWithVisibilityChanged(boolean reload) {
    }

    public void setFillerRetry(boolean retry) {
    }

    public void setInformationIconViewDefault(boolean show) {
    }

    public void start() {
        started = true;
        // one request at a time: a start replaces the one still pending
        handler.removeCallbacksAndMessages(null);
        // a request without a location id is one the service has no ad for
        boolean fill = Boolean.getBoolean("ads.standin.fill") && locationId != null && !locationId.isEmpty();
        handler.postDelayed(() -> {
            if (!started || listener == null) {
                return;
            }
            if (!fill) {
                listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            } else if (usePartsResponse) {
                listener.onReceiveAd(new ADGNativeAd("AD " + locationId));
            } else {
                showPlaceholder();
                listener.onReceiveAd();
            }
        }, 500);
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void delegateViewManagement(View view, ADGNativeAd ad) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOpenUrl();
            }
        });
    }

    private void showPlaceholder() {
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("AD " + locationId);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        addView(placeholder, new LayoutParams(Math.round(frameSize.width * density), Math.round(frameSize.height * density)));
    }
}
