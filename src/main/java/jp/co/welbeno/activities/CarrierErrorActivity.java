/*
 * Shows an error page whose title and HTML body come from the launching Intent's "title" and
 * "body" extras. onCreate checks that both keys exist and finishes early if either is absent. Each
 * onResume looks up the WebView, reads the body on a new thread and posts the loading step back
 * through the handler, which renders the HTML with asset-relative paths.
 */
package jp.co.welbeno.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welbeno.R;
import jp.co.raltato.comic.util.Logger;

public class CarrierErrorActivity extends AppCompatActivity {

    /**
     * Extras that must be present, or the activity finishes at once.
     */
    private static final String[] requiredKeys = {
            "title",
            "body"
    };
    /**
     * Created during field initialisation on the main thread, so runnables posted to it run on the
     * main thread, where the WebView must be touched.
     */
    private final Handler handler = new Handler();
    private String bodyHtml;
    private WebView webView;
    private final Runnable loadBodyRunnable = new Runnable() {
        @Override
        public final void run() {
            if (bodyHtml != null) {
                // The asset base URL lets relative paths inside the HTML resolve to files in the
                // app's assets folder.
                webView.loadDataWithBaseURL("file:///android_asset/", bodyHtml, "text/html", "utf-8", null);
            }
        }
    };
    private final Runnable readBodyRunnable = new Runnable() {
        @Override
        public final void run() {
            Bundle extras = getIntent().getExtras();
            bodyHtml = extras.getString("body");
            handler.post(loadBodyRunnable);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page_viewer);

        // 必要なパラメータが含まれているか検証する
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without any extras nothing can be shown, so the screen closes.
        if (extras == null) {
            finish();
            return;
        }

        for (String key : requiredKeys) {
            if (!extras.containsKey(key)) {
                Logger.logError("  必要なキーが設定されていません：" + key);
                finish();
                return;
            }
        }

        {
            // The key check above guarantees the extra exists, though its value may still be null.
            String title = getIntent().getStringExtra("title");
            setTitle(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView = (WebView) findViewById(R.id.web_view);
        new Thread(readBodyRunnable).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early, since onResume then never ran to look the view up.
        if (webView != null) {
            webView.destroy();
        }
    }

}
