/*
 * Activity that shows a web page, taking its title and address from the launching Intent.
 * JavaScript is enabled, and a custom client decides for each link whether it loads inside the
 * view or goes to another app. The hardware Back key and the toolbar's Up button move back through
 * the page history before they leave the screen.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

public class WebViewActivity extends AppCompatActivity {

    public WebView myWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myWebView = findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new ExternalLinkWebViewClient());

        String Title;
        String Url;
        Intent intent = getIntent();
        // Both extras must be present; if either is missing, no title is set and the view stays
        // blank.
        if(intent.hasExtra("Title") && intent.hasExtra("Url")) {
            Title = intent.getStringExtra("Title");
            Url = intent.getStringExtra("Url");

            getSupportActionBar().setTitle(Title);
            myWebView.loadUrl(Url);
        }
    }

    // Keeps links to the own website inside the WebView and opens all others externally.
    public class ExternalLinkWebViewClient extends WebViewClient {
        /**
         * Returning false lets the WebView load the page itself; returning true means this method
         * has already handled the URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only an exact host match stays inside the view; a subdomain or a different host is
            // sent out as ACTION_VIEW.
            if (getResources().getString(R.string.website_url).equals(Uri.parse(url).getHost())) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first and closes the activity only when there is no
        // earlier page.
        if(keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed through onBackPressed, which does not check the WebView's history as
        // onKeyDown does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
