/*
 * Shows a legend dialog whose four piste rows each appear only if the matching flag passed to the
 * constructor is true. The constructor just stores the flags; onCreate inflates the layout,
 * fetches the views through getUI, hides the rows and makes the close button dismiss the dialog.
 */
package com.obrinia.pistes.objects;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obrinia.pistes.R;

public class DialogLegendePiste extends Dialog {

    private Button fermer;
    /**
     * Each flag is read only in onCreate, where a false value hides the layout declared below it.
     */
    private boolean pisteVerte;
    private LinearLayout pisteVerteLayout;
    private boolean pisteBleue;
    private LinearLayout pisteBleueLayout;
    private boolean pisteRouge;
    private LinearLayout pisteRougeLayout;
    private boolean pisteNoire;
    private LinearLayout pisteNoireLayout;

    public DialogLegendePiste(Context context, boolean verte, boolean bleue, boolean rouge, boolean noire) {
        super(context);
        this.pisteVerte = verte;
        this.pisteBleue = bleue;
        this.pisteRouge = rouge;
        this.pisteNoire = noire;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_legende_piste);

        // Must follow setContentView, because the lookups in getUI find no views before the layout
        // is inflated.
        getUI();

        // GONE also frees the row's space; a true flag leaves the row exactly as the layout
        // defines it.
        if (!pisteVerte) {
            pisteVerteLayout.setVisibility(View.GONE);
        }

        if (!pisteBleue) {
            pisteBleueLayout.setVisibility(View.GONE);
        }

        if (!pisteRouge) {
            pisteRougeLayout.setVisibility(View.GONE);
        }

        if (!pisteNoire) {
            pisteNoireLayout.setVisibility(View.GONE);
        }

        fermer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Caches the close button and the four row layouts; only meaningful once the content view has
     * been set.
     */
    public void getUI() {
        fermer = (Button) findViewById(R.id.closeLegendePiste);
        pisteVerteLayout = (LinearLayout) findViewById(R.id.pisteVerteLayout);
        pisteBleueLayout = (LinearLayout) findViewById(R.id.pisteBleueLayout);
        pisteRougeLayout = (LinearLayout) findViewById(R.id.pisteRougeLayout);
        pisteNoireLayout = (LinearLayout) findViewById(R.id.pisteNoireLayout);
    }
}
