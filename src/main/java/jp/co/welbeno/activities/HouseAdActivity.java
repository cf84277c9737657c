/*
 * Shows an in-house ad page in a WebView with a close button and an optional title. start()
 * launches it with a URL and a title; onCreate appends login-flag and user-id query parameters to
 * the URL and loads it, unless the ad-network flag is set, in which case the ad container is shown
 * instead. UrlWebViewClient hands each navigated URL to UriCommandHandler and closes the screen
 * when a command was handled, while load errors show a bundled error page. A result for request
 * code 1 is passed back to the caller before finishing.
 */
package jp.co.welbeno.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.co.welbeno.R;
import jp.co.welbeno.model.UserAccount;
import jp.co.raltato.comic.util.Logger;
import jp.co.raltato.comic.util.UriCommandHandler;
import jp.evlaDex.Api.ApiUrls;
import jp.evlaDex.AdAdapter.AdAdapterUserAppCompatActivity;

public class HouseAdActivity extends AdAdapterUserAppCompatActivity {

    /**
     * Prefix for every extra key below, keeping them distinct from other activities' keys.
     */
    final static private String keyPrefix = "jp.co.welbeno.activities.HouseAdActivity";

    public static final String EXTRA_URL = keyPrefix + "_param_url";
    public static final String EXTRA_TITLE = keyPrefix + "_param_title";
    public static final String EXTRA_COMIC_ID = keyPrefix + "_comic_id";
    public static final String EXTRA_KIND_ID = keyPrefix + "_kind_id";

    /**
     * start() never sets this extra, so screens opened through start() default to false and take
     * the WebView path.
     */
    private static final String EXTRA_SHOW_ADNETWORK = keyPrefix + "_param_show_adnetwork";
    private static final String EXTRA_VOLUME_ID = keyPrefix + "_volume_id";

    private WebView webView;
    private ViewGroup adContainer;
    private View closeButton;
    private TextView titleView;

    private UriCommandHandler uriHandler;


    /**
     * A null title leaves the title view as the layout defines it.
     */
    public static void start(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, HouseAdActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_house_ad);

        Logger.logDebug("  onCreate");

        uriHandler = new UriCommandHandler(this);

        androidx.appcompat.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        webView = (WebView) findViewById(R.id.webview);
        adContainer = (ViewGroup) findViewById(R.id.container_ad);
        closeButton = findViewById(R.id.btn_close);
        titleView = (TextView) findViewById(R.id.text_title);

        // 閉じるボタン
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Zero animation ids suppress the closing transition.
                overridePendingTransition(0, 0);
            }
        });

        UrlWebViewClient webViewClient = new UrlWebViewClient();
        webView.setWebViewClient(webViewClient);

        webView.getSettings().setJavaScriptEnabled(true);

        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        String title = null;
        if (intent.hasExtra(EXTRA_TITLE)) {
            title = intent.getStringExtra(EXTRA_TITLE);
        }

        if (intent.getBooleanExtra(EXTRA_SHOW_ADNETWORK, false)) {
            adContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            // With no URL the WebView stays visible but loads nothing.
            if (!TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                    titleView.setVisibility(View.VISIBLE);
                }

                // "true" or "false" depending on whether an account is stored.
                String loggedIn = String.valueOf((UserAccount.fromPreferences(this) != null));
                UserAccount account = UserAccount.fromPreferences(this);
                // -1 when no account is stored.
                String userId = String.valueOf(account != null ? account.userId : -1);

                ApiUrls api = ApiUrls.INSTANCE;
                String paramFormat = ApiUrls.getLoginParamsFormat();
                // The format takes the login flag first, then the user id; a stored account with
                // id 42 supplies "true" and "42".
                String params = String.format(paramFormat, loggedIn, userId);
                // The parameters are joined with "?", so the passed url must not already carry a
                // query string.
                String urlToLoad = url + "?" + params;

                Logger.logDebug("  useUrl:" + urlToLoad);

                webView.loadUrl(urlToLoad);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The result of a screen started with code 1 is forwarded unchanged to this activity's
            // caller, and this screen then closes.
            case 1:
                setResult(resultCode, data);
                finish();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    final class UrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug("+ shouldOverrideUrlLoading(WebView" + url + ")");

            Uri uri = Uri.parse(url);

            // Returning true stops the WebView from loading a URL that was handled as a command;
            // other URLs load normally.
            boolean handled = uriHandler.handleCommand(uri);
            if (handled) {
                finish();
                return true;
            }

            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.logDebug("+ onReceivedError(WebView, int, String, String)");
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Replaces the failed page with the error page bundled in assets.
            view.loadUrl("file:///android_asset/error.html");
        }
    }
}
