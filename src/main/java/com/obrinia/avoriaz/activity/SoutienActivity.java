/*
 * Shows a support web page in a WebView under a toolbar with an up arrow. attachBaseContext builds
 * the context from the language saved under ConstantCore.LANGUAGE, so the toolbar title uses that
 * language. JavaScript is enabled for the page, and links the page follows open inside the same
 * WebView instead of an external browser.
 */
package com.obrinia.avoriaz.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.avoriaz.R;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

public class SoutienActivity extends AppCompatActivity  {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soutien);
        placeToolbar();
        getUI();


        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("https://donations.example/c/support");
        // Returning true after loading the URL in the same view keeps every link inside this
        // WebView.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    protected void attachBaseContext(Context base) {
        Configuration conf = new Configuration();

        // The language is read from the base context, because the activity context is not ready
        // before attachBaseContext. A missing value gives an empty tag, and Locale.forLanguageTag
        // then returns an empty locale.
        String lang = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).
                getString(ConstantCore.LANGUAGE, "");

        Locale locale = Locale.forLanguageTag(lang);
        conf.setLocale(locale);

        Context context = base.createConfigurationContext(conf);
        super.attachBaseContext(context);
        // SplitCompat is installed after super so that resources from installed language splits
        // can be reached.
        SplitCompat.install(this);
    }

    private void getUI() {
        webview = findViewById(R.id.webview);
    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleTextView = findViewById(R.id.titleToolbar);
        titleTextView.setText(getResources().getString(R.string.soutien));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home ) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



}
