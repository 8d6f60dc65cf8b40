/*
 * Shows the ticketing site's purchase page in a WebView under its own toolbar, in the language
 * saved in preferences. attachBaseContext applies that language before any resource is read.
 * onCreate then inflates the layout, titles the toolbar through titleRes, configures the WebView
 * and loads the page that purchaseUrl picks. Subclasses override only purchaseUrl and titleRes, so
 * the setup and its order stay in this class.
 */
package com.obrinia.avoriaz.activity;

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
import com.obrinia.avoriaz.R;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

/**
 * The purchase web page for the ski passes sold at the ticket office, in a WebView, in French or English depending on the
 * saved language. The purchase itself is the ticketing site's: nothing here buys anything.
 */
public class AchatForfaitClassiqueActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the page actually loaded; null before that.
     */
    private String URL_ACHAT = null;

    private WebView webviewAchatForfait;

    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration();
        SharedPreferences mSharedPref = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        // Resources follow the saved language tag; when nothing is saved, the "" default gives
        // Locale.forLanguageTag the root locale.
        configuration.setLocale(Locale.forLanguageTag(mSharedPref.getString(ConstantCore.LANGUAGE, "")));
        super.attachBaseContext(base.createConfigurationContext(configuration));
        // Installed after the base context is attached, so this activity can reach code and
        // resources of installed split modules.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achat_forfait);
        placeToolbar();
        webviewAchatForfait = findViewById(R.id.webviewAchatForfait);

        // Only the exact value "fr" selects the French page; any other value, including the ""
        // default, selects English.
        String language = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "");

        WebSettings webSettings = webviewAchatForfait.getSettings();
        // These settings are applied before loadUrl, so the page loads with JavaScript and DOM
        // storage already on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // Links stay inside this WebView.
        webviewAchatForfait.setWebViewClient(new WebViewClient());

        URL_ACHAT = purchaseUrl(language.equals("fr"));
        webviewAchatForfait.loadUrl(URL_ACHAT);
    }

    /** The purchase page, in French or in English. */
    protected String purchaseUrl(boolean french) {
        return french ? "https://www.ticketing-site.example/forfaits/" : "https://www.ticketing-site.example/en/ski-passes/";
    }

    /**
     * Toolbar title resource; subclasses override it alongside purchaseUrl.
     */
    protected int titleRes() {
        return R.string.titleAchatForfaitClassique;
    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(titleRes()));
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this order is
        // required; the up arrow it enables is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the screen that started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
