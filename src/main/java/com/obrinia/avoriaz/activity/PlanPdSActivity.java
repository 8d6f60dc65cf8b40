/*
 * Shows a remote map page inside a WebView under a toolbar titled by titlePlanPdS, whose up arrow
 * closes the screen. onCreate inflates the layout, sets up the toolbar, finds the WebView, enables
 * JavaScript, loads the fixed page and installs a client that keeps every followed link inside the
 * same WebView. attachBaseContext applies the language saved in the shared preferences before the
 * activity is attached.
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

public class PlanPdSActivity extends AppCompatActivity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_pds_sactivity);

        placeToolbar();
        // getUI must run before the settings below, since it assigns the webview field they use.
        getUI();

        WebSettings webSettings = webview.getSettings();
        // A WebView runs no JavaScript by default; the loaded page gets it here.
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl("https://winter.intermaps.com/portes_du_soleil");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration();
        SharedPreferences sharedpreferences = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        Locale locale = Locale.forLanguageTag(sharedpreferences.getString(ConstantCore.LANGUAGE, ""));
        config.setLocale(locale);
        Context context = newBase.createConfigurationContext(config);
        // The locale context is attached first because SplitCompat.install needs the attached
        // context to expose installed feature-module resources.
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    private void getUI(){
        webview = findViewById(R.id.webview);
    }

    //AFFICHAGE DE LA TOOLBAR
    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        //titre de la toolbar
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titlePlanPdS));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //clic sur le btn back
        if(item.getItemId() == android.R.id.home){
            // The up arrow closes this screen and returns to the one below it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
