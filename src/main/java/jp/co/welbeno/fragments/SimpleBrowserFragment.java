/*
 * Shows the contact web page in a WebView with JavaScript and the app cache enabled, inside a
 * pull-to-refresh layout, with a spinner shown until the first load ends. When a page finishes,
 * the inner client hides the spinner, stops the refresh indicator and injects a script that fills
 * one form field with the app name, version name and version code and makes that field read-only.
 * A load error swaps in the bundled error page. Pulling down reloads the current page, and
 * onDestroy detaches and destroys the WebView.
 */
package jp.co.welbeno.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.co.welbeno.R;
import jp.co.raltato.comic.util.AppInfoUtil;
import jp.co.raltato.comic.util.Logger;

/**
 * シンプルなWebViewのラッパーFragmentです。
 * キャッシュとJavaScriptを有効にします。
 *
 */
public class SimpleBrowserFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private WebView webView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_simple_browser, null);

        // init webview settings
        webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);

        // init swipe-refresh layer
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);

        // init progress bar
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // setting
        final WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);

        TextUtils.isEmpty(getArguments().getString("user_id"));
        TextUtils.isEmpty(getArguments().getString("password"));

        webView.loadUrl(getString(R.string.web_url_contact));
        // Shown before the load starts; BrowserWebViewClient.onPageFinished hides it again.
        this.progressBar.setVisibility(View.VISIBLE);

        return view;
    }

    final class BrowserWebViewClient extends WebViewClient {
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Ends both the pull-to-refresh animation started by onRefresh and the initial
            // spinner.
            SimpleBrowserFragment.this.refreshLayout.setRefreshing(false);
            SimpleBrowserFragment.this.progressBar.setVisibility(View.GONE);

            // The javascript: prefix is needed for the loadUrl path used on old API levels below.
            final StringBuilder script = new StringBuilder("javascript:");

            final Activity activity = getActivity();
            // The version text is read from the activity, so the script is skipped once the
            // activity is gone or finishing.
            if(activity != null && activity.isFinishing() == false) {
                //テキストをセットする
                final String versionStr = activity.getText(R.string.app_name) + "【"
                        + AppInfoUtil.getVersionName(activity) + "(" + AppInfoUtil.getVersionCode(activity) + ")】";

                // Writes the version text into the form field with this id, for example the app
                // name followed by 【1.2.3(45)】, then locks the field so the user cannot edit it.
                script.append("document.getElementById('request_custom_fields_43752508').value = '").append(versionStr).append("';");
                script.append("document.getElementById('request_custom_fields_43752508').readOnly = true;");

                // evaluateJavascript exists only from KitKat (API 19); older versions run the
                // script by loading it as a javascript: URL.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    view.loadUrl(script.toString());
                } else {
                    view.evaluateJavascript(script.toString(), null);
                }
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logDebug("+ onPageStarted(WebView, String, Bitmap)");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.logDebug("+ onReceivedError(WebView, int, String, String)");
            super.onReceivedError(view, errorCode, description, failingUrl);

            // ネットワークエラーとみなして asset/error.html をロードする
            view.loadUrl("file:///android_asset/error.html");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // NOTE : Release the WebView to avoid memory leaks
        final ViewGroup rootView = webView != null ? (ViewGroup) webView.getParent() : null;
        // Detaches the WebView from its parent before destroy(), and drops both clients so no
        // callback reaches this fragment afterwards.
        if (webView != null) {
            if (rootView != null) {
                rootView.removeView(webView);
            }
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.destroy();
        }

    }

    @Override
    public final void onRefresh() {
        // Reloads the current page; onPageFinished then clears the refresh indicator and fills the
        // form field again.
        webView.reload();
    }
}
