/*
 * Builds one route-instruction row. It inflates a row layout into itself and fills the text,
 * distance and type icon from the constructor arguments. It then sets or hides the step colour
 * image, and for the last row it removes the line view from its sub-layout.
 */
package com.obrinia.itineraire.objects;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinia.itineraire.R;

public class InstructionItineraire extends LinearLayout{

	/**
	 * Keeps the instruction as given, without the tabs and dash added for display.
	 */
	String valueTextView;

	public InstructionItineraire(Context context, String textInstruction, int imgTypeInstruction, int imgColourTrace, int couleur, String dist, boolean isLast) {
		super(context);

		inflate(context, R.layout.dynamicrow, this);
		TextView rule = findViewById(R.id.text);
		valueTextView = textInstruction;
		rule.setText("\t -\t " + textInstruction + " \t ");

		ImageView imgMap = findViewById(R.id.imgMap);
		ImageView imgType = findViewById(R.id.imgType);
		ImageView couleurEtape = findViewById(R.id.couleurEtape);
		TextView textDist = findViewById(R.id.dist);
		textDist.setText(dist);

		imgType.setImageResource(imgTypeInstruction);
		
		// A colour of 0 means no step marker, so the view is removed from layout instead of being
		// left blank.
		if (couleur == 0)
			couleurEtape.setVisibility(GONE);
		else
			couleurEtape.setImageResource(couleur);

		if (isLast) {
			LinearLayout sublayout = findViewById(R.id.rel);
			sublayout.removeView(findViewById(R.id.line));
		}
	}
}
