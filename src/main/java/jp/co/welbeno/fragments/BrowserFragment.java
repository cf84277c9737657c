/*
 * Hosts a WebView that loads one URL and frees the WebView when the view is torn down. The URL
 * comes from saved state when that holds the key "url", or else from the fragment arguments.
 * onCreateView builds and configures the WebView, onViewCreated loads the page, and onDestroyView
 * detaches and destroys it. An inner WebChromeClient turns JavaScript confirm() calls into native
 * dialogs and forwards load progress to the host activity.
 */
package jp.co.welbeno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import jp.co.welbeno.R;
import jp.co.raltato.comic.util.Logger;

/**
 * WebViewのFragment
 */
public final class BrowserFragment extends Fragment {
    /**
     * Assigned in onCreateView; onViewCreated and onDestroyView both use it, so they depend on
     * that call having run first.
     */
    public WebView webView;
    private boolean visible;
    private String url;

    @Override public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstance) {
        // Inflated without a parent. onDestroyView casts the root to ViewGroup, so the layout root
        // must be one.
        View rootView = inflater.inflate(R.layout.fragment_simple_browser, null);

        webView = rootView.findViewById(R.id.webview);
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        return rootView;
    }
    @Override public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // Saved state takes priority over arguments. If neither holds "url", url keeps its current
        // value (null on a fresh instance) and no page is loaded.
        if (savedInstance != null && savedInstance.containsKey("url")) {
            url = savedInstance.getString("url");
        } else {
            Bundle args = getArguments();
            if (args != null && args.containsKey("url")) {
                url = args.getString("url");
            } else {
                Logger.logInfo("** NO PARAMS **");
            }
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }
    @Override public void setUserVisibleHint(boolean isVisibleHint) {
        super.setUserVisibleHint(isVisibleHint);
        Logger.logDebug("+ setUserVisibleHint(boolean)");
        this.visible = isVisibleHint;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Cleanup runs only while getView() is still non-null. The WebView is removed from its
        // parent before destroy(), so no layout still holds the destroyed view.
        ViewGroup parent = (ViewGroup) getView();
        if (parent != null && webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    final class BrowserChromeClient extends WebChromeClient {
        /**
         * Returning true tells WebView that the app answers the confirm itself. OK confirms, while
         * the Cancel button and any cancel of the dialog (such as a back press) both cancel, so
         * the page's JavaScript gets an answer on every exit path.
         */
        @Override public boolean onJsConfirm(WebView view,
                String url, String message, final JsResult result) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }}
                )
                .setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }}
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .create();
            dialog.setOwnerActivity(getActivity());
            dialog.show();

            return true;
        }

        @Override public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress can arrive after the fragment has left its activity, so a null activity
            // simply drops the update.
            Activity activity = getActivity();
            if (activity == null) return;
            activity.setProgress(newProgress);
        }
    }
}
