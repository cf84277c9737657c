/*
 * Shows one web page in a WebView under a custom title bar, with the system action bar hidden. The
 * URL and the title come from the intent extras web_view_url and web_view_title. The back image
 * closes the screen with a slide animation.
 */
package jp.co.welbeno.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welbeno.R;

public class WebViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View contentView = inflater.inflate(R.layout.activity_webview, null);
        setContentView(contentView);

        // This needs a theme that provides an action bar, since hide is called on the result
        // without a null check.
        getDelegate().getSupportActionBar().hide();

        String url = getIntent().getStringExtra("web_view_url");
        String web_view_title = getIntent().getStringExtra("web_view_title");

        WebView webView = contentView.findViewById(R.id.web_view);
        // Setting even an empty WebViewClient makes the WebView load followed links itself instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {});
        webView.loadUrl(url);

        // Set title action bar
        ((TextView) contentView.findViewById(R.id.action_bar_title)).setText(web_view_title);

        // Set click back
        ((ImageView) contentView.findViewById(R.id.action_bar_back_btn)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Calling this right after finish makes the closing transition use these
                // animations.
                overridePendingTransition(R.anim.in_right, R.anim.out_left);
            }

        });
    }
}
