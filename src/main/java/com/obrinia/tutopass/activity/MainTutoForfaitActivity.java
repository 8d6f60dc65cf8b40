package com.obrinia.tutopass.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.tutopass.R;

import java.util.Locale;

/**
 * The pass tutorial, opened once by the pass list. It shows, one after the other, the panels
 * ConstantCore.PANNEAUX_TUTO_PASS names: each name is a drawable and the string of its caption.
 * "Next" moves on and closes the tutorial after the last panel; "Skip" closes it at once.
 */
public class MainTutoForfaitActivity extends AppCompatActivity {

    private ImageView imgPanneauTuto;
    private TextView txtPanneauTuto;
    private Button btnSuivantTuto;
    private Button btnPasserTuto;
    private int panneau = 0;

    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration();
        SharedPreferences prefs = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        configuration.setLocale(Locale.forLanguageTag(prefs.getString(ConstantCore.LANGUAGE, "")));
        super.attachBaseContext(base.createConfigurationContext(configuration));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tuto_forfait);

        imgPanneauTuto = findViewById(R.id.imgPanneauTuto);
        txtPanneauTuto = findViewById(R.id.txtPanneauTuto);
        btnSuivantTuto = findViewById(R.id.btnSuivantTuto);
        btnPasserTuto = findViewById(R.id.btnPasserTuto);

        btnSuivantTuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panneau + 1 < ConstantCore.PANNEAUX_TUTO_PASS.length) {
                    panneau++;
                    showPanneau();
                } else {
                    finish();
                }
            }
        });
        btnPasserTuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showPanneau();
    }

    // Shows the current panel, its caption, and "Close" instead of "Next" on the last one.
    private void showPanneau() {
        String name = ConstantCore.PANNEAUX_TUTO_PASS[panneau];
        imgPanneauTuto.setImageResource(getResources().getIdentifier(name, "drawable", getPackageName()));
        txtPanneauTuto.setText(getResources().getIdentifier(name, "string", getPackageName()));
        boolean last = panneau + 1 >= ConstantCore.PANNEAUX_TUTO_PASS.length;
        btnSuivantTuto.setText(last ? R.string.tutoPassFermer : R.string.tutoPassSuivant);
        btnPasserTuto.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
    }
}
