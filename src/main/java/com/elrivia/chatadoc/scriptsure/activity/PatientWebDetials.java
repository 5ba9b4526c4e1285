/*
 * Shows a prescription web page inside the bottom-navigation shell. It inflates its layout into
 * the inherited mainview, marks the options tab as checked, then builds a URL from
 * Utils.ScriptsureURLWEB(), a fixed path segment and ScriptSureHelper.sessionToken, and loads it
 * in a WebView. When the token is empty, the notice text is shown in place of the WebView and
 * progress bar, but the URL is still built and loaded. The custom WebViewClient keeps navigation
 * inside the view, hides the progress bar once a page finishes, and shows load errors as toasts.
 */
package com.elrivia.chatadoc.scriptsure.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.bottomview.BottomViewActivity;
import com.elrivia.chatadoc.scriptsure.ScriptSureHelper;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;

public class PatientWebDetials extends BottomViewActivity {
    Activity mActivity;
    String url;
    AppPreferences mPrefs;
    ProgressBar webprogress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_patient_web_detials, null, false);

        // Index 0 puts this screen's content ahead of any children mainview already holds.
        mainview.addView(contentView, 0);
        bt.getMenu().findItem(R.id.bt_options).setChecked(true);
        setTitle("Prescription");
        mActivity = this;

        mPrefs = new AppPreferences(this);
        TextView textView = findViewById(R.id.scriptsurecheck);
        WebView webView = findViewById(R.id.webview);
        webprogress = findViewById(R.id.webprogress);
        mPrefs.getHCP();

        if (ScriptSureHelper.sessionToken.equals("")) {
            textView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            webprogress.setVisibility(View.GONE);

        } else {
            textView.setVisibility(View.GONE);
            webprogress.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
        }

        // Example: with token "abc" the URL ends in "102?sessiontoken=abc#/", so the token travels
        // as a query parameter before the fragment.
        url = Utils.ScriptsureURLWEB() + "102" + "?sessiontoken=" + ScriptSureHelper.sessionToken + "#/";
        // Clearing form data, cache and history before the first load means no earlier page state
        // carries into this visit; clearCache(true) also removes disk-cached files.
        webView.clearFormData();
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Local file access and DOM storage are off, and third-party cookies are refused for this
        // WebView only, so pages run JavaScript without those stores.
        webView.getSettings().setAllowFileAccess(false); //for local application there is no access from URL request
        webView.getSettings().setDomStorageEnabled(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // isShown() is true only while the bar and its ancestors are visible, so only the
                // first finished page hides it and later pages skip this.
                if (webprogress.isShown()) {
                    webprogress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Uses the application context so the toast does not hold a reference to the
                // activity; the description text comes straight from the WebView.
                Toast.makeText(getApplicationContext(), "Error:" + description, Toast.LENGTH_SHORT).show();
            }
        });

        webView.loadUrl(url);
    }
}
