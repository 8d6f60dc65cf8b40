/*
 * Shows a dialog legend of lift-type icons where only the types flagged true at construction stay
 * visible. The constructor only stores the six flags. onCreate then inflates the layout, looks up
 * the views, hides each icon row whose flag is false, and wires the close button to dismiss the
 * dialog.
 */
package com.obrinia.remontees.objects;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obrinia.remontees.R;

public class DialogLegendeRM extends Dialog
{
    private Button fermer;
    private LinearLayout iconCabine, iconTapis, iconTelesiege, iconTeleski, iconTelepherique, iconFuniculaire;
    private boolean telesiege, tapis, cabine, teleski, telepherique, funiculaire;

    /**
     * Mind the argument order: funiculaire comes before telepherique, unlike the field
     * declarations, so callers must pass the flags in exactly this order.
     */
    public DialogLegendeRM(Context context, boolean telesiege, boolean tapis, boolean cabine, boolean teleski, boolean funiculaire, boolean telepherique)
    {
        super(context);
        this.telesiege = telesiege;
        this.tapis = tapis;
        this.cabine = cabine;
        this.teleski = teleski;
        this.telepherique = telepherique;
        this.funiculaire = funiculaire;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_legend_rm);

        // Must follow setContentView, since the lookups search the layout that was just inflated.
        getUI();

        // GONE rather than INVISIBLE, so hidden rows take no space and the remaining icons close
        // up.
        if (!telesiege) iconTelesiege.setVisibility(View.GONE);
        if (!teleski) iconTeleski.setVisibility(View.GONE);
        if (!cabine) iconCabine.setVisibility(View.GONE);
        if (!tapis) iconTapis.setVisibility(View.GONE);
        if (!telepherique) iconTelepherique.setVisibility(View.GONE);
        if (!funiculaire) iconFuniculaire.setVisibility(View.GONE);

        fermer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
    }

    private void getUI()
    {
        fermer = (Button) findViewById(R.id.closeLegendeRM);
        iconCabine = (LinearLayout) findViewById(R.id.iconCabine);
        iconTapis = (LinearLayout) findViewById(R.id.iconTapis);
        iconTelesiege = (LinearLayout) findViewById(R.id.iconTelesiege);
        iconTeleski = (LinearLayout) findViewById(R.id.iconTeleski);
        iconTelepherique = (LinearLayout) findViewById(R.id.iconTelepherique);
        iconFuniculaire = (LinearLayout) findViewById(R.id.iconFuniculaire);

    }
}
