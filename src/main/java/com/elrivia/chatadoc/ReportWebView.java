/*
 * Shows a laboratory form web page for one appointment, whose id arrives as the pId extra set by
 * getStartIntent. Before loading, onCreate clears the view's form data, cache and history. It
 * turns on JavaScript while turning off file access, DOM storage and third-party cookies. A
 * progress dialog covers the load and is dismissed when the page finishes, while a load error
 * shows a toast and raises the dialog again.
 */
package com.elrivia.chatadoc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;

public class ReportWebView extends AppCompatActivity {

    WebView reportView;
    private Activity mActivity;
    private AppPreferences mPrefs;
    ImageView back_iv;
    TextView title_tv;

    /**
     * The pId key written here is the one onCreate reads, so both must change together.
     */
    public static Intent getStartIntent(Context context, String pID) {
        Intent mIntent = new Intent(context, ReportWebView.class);
        mIntent.putExtra("pId", pID);
        return mIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_web_view);
        mActivity = this;
        mPrefs = new AppPreferences(mActivity);

        title_tv = findViewById(R.id.title_tv);
        title_tv.setText("Laboratory Form");
        Utils.showProgressDialog(mActivity);
        reportView = findViewById(R.id.reportWebView);
        String pId = getIntent().getStringExtra("pId");
        // The id is appended as is, so a missing extra becomes the text null in the query.
        String url = "https://reports.example/laboratory-report/ghana-form.html?appointmentId=" + pId;

        reportView.clearFormData();
        reportView.clearCache(true);
        reportView.clearHistory();

        reportView.getSettings().setBuiltInZoomControls(false);
        reportView.getSettings().setSupportZoom(true);
        reportView.getSettings().setJavaScriptEnabled(true);
        reportView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        reportView.getSettings().setAllowFileAccess(false);

        reportView.getSettings().setDomStorageEnabled(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(reportView, false);

        back_iv = findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reportView.setWebViewClient(new WebViewClient() {

            // Every link the page follows opens in this same view rather than in another app;
            // returning true marks the navigation as handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.dismissProgressDialog();
            }

            // The dialog raised here stays up until a later onPageFinished dismisses it.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), "Error:" + description, Toast.LENGTH_SHORT).show();
                Utils.showProgressDialog(mActivity);
            }
        });

        reportView.loadUrl(url);
    }
}
