/*
 * Shows the resort's webcam page in a WebView, in the language saved in the app's preferences.
 * attachBaseContext runs before onCreate, so the layout and the toolbar title are read from
 * resources of the chosen locale. onCreate lays out the toolbar, enables JavaScript and overview
 * mode, keeps links inside the WebView, and loads the page with the cache cleared. The toolbar's
 * up arrow closes the screen.
 */
package com.obrinia.webcams.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.avoriaz.domain.Constant;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.webcams.R;

import java.util.Locale;

/**
 * Shows the resort's webcam page (Constant.LINK_WEBCAMS) in a WebView under the toolbar.
 */
public class WebcamsActivity extends AppCompatActivity {

    private WebView webviewWebcams;

    /**
     * The language tag stored under ConstantCore.LANGUAGE becomes the locale of a new context, and
     * SplitCompat.install runs once the base context is attached, so this activity can reach the
     * code and resources of its installed split.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration();
        SharedPreferences mSharedPref = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        Locale locale = Locale.forLanguageTag(mSharedPref.getString(ConstantCore.LANGUAGE, ""));
        configuration.setLocale(locale);
        Context context = base.createConfigurationContext(configuration);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webcams);
        placeToolbar();
        webviewWebcams = findViewById(R.id.webviewWebcams);

        WebSettings webSettings = webviewWebcams.getSettings();
        // Overview mode zooms the page out to fit the screen's width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // Links stay in this WebView.
        webviewWebcams.setWebViewClient(new WebViewClient());

        // The page is fetched from the network each time the screen opens, for fresh images.
        webviewWebcams.clearCache(true);
        webviewWebcams.loadUrl(Constant.LINK_WEBCAMS);
    }

    /**
     * setSupportActionBar must come before getSupportActionBar, which would otherwise return null
     * and fail on setDisplayHomeAsUpEnabled.
     */
    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleWebcams));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * android.R.id.home is the up arrow enabled in placeToolbar; finishing returns to the screen
     * that opened this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
