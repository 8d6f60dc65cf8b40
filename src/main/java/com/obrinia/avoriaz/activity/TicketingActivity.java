/*
 * Shows an external ticketing website in a WebView, picking the French or the English page from
 * the saved language. attachBaseContext applies that same saved language to the app's resources.
 * onCreate sets up the toolbar and the WebView, then loads the page, and the toolbar's up button
 * closes the screen.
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

public class TicketingActivity extends AppCompatActivity {

    private String URL_TICKETING = null;

    private WebView webviewTicketing;

    private SharedPreferences settings;

    @Override
    protected void attachBaseContext(Context base) {
        //setter la langue dans l'appli
        Configuration configuration = new Configuration();
        // The preference file and language key come from ConstantCore rather than the app's own
        // constants.
        SharedPreferences mSharedPref = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String language =  mSharedPref.getString(ConstantCore.LANGUAGE, "");
        Locale locale = Locale.forLanguageTag(language);
        configuration.setLocale(locale);
        Context context = base.createConfigurationContext(configuration);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketing);
        placeToolbar();
        getUI();

        settings = getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String language = settings.getString(ConstantCore.LANGUAGE, "");

        WebSettings webSettings = webviewTicketing.getSettings();
        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);
        // Pop-ups and automatic window opening let the site's scripts open new windows. The plain
        // WebViewClient keeps link navigation inside this WebView instead of handing it to a
        // browser.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webviewTicketing.setWebViewClient(new WebViewClient());



        // Only the exact value fr picks the French page; any other language, including none saved,
        // gets the English one.
        if(language.equals("fr"))
            URL_TICKETING = "https://www.ticketing-site.example/";
        else
            URL_TICKETING = "https://www.ticketing-site.example/en/home/";


        // Clearing the cache, including files on disk, makes the page load fresh on every opening.
        webviewTicketing.clearCache(true);
        // Load the page
        webviewTicketing.loadUrl(URL_TICKETING);
    }

    private void getUI() {
        webviewTicketing = findViewById(R.id.webviewTicketing);
    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        String title = this.getResources().getString(R.string.titleBilletterie);
        titleToolbar.setText(title);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Up button of the toolbar closes the screen
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
