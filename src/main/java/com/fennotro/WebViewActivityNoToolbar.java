/*
 * Full-screen web view that opens the Url extra with JavaScript enabled. A page is kept hidden
 * while it loads. Once loading finishes, a script removes the header and a div, and the page is
 * then shown. The hardware Back key moves back through page history before it leaves the activity.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

public class WebViewActivityNoToolbar extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view_no_toolbar);
        webView = findViewById(R.id.webview);
        // Hidden from the start, so nothing appears before the first page finishes.
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Hidden again for each new page, so the unmodified page is never visible while it
                // loads.
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Strip the page header and a leading div before the page is shown
                webView.loadUrl("javascript:(function() { var head = document.getElementsByTagName('header')[0];head.parentNode.removeChild(head);var first_div = document.getElementsByTagName('div')[2];first_div.parentNode.removeChild(first_div);})()");
                // Shown right after the script is queued; the Java side neither waits for it nor
                // learns whether it succeeded.
                webView.setVisibility(View.VISIBLE);
            }
        });

        String Url;
        Intent intent = getIntent();
        // Without a "Url" extra nothing loads and the view stays hidden.
        if(intent.hasExtra("Url")) {
            Url = intent.getStringExtra("Url");
            webView.loadUrl(Url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page when one exists; otherwise the default handling closes
        // the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
