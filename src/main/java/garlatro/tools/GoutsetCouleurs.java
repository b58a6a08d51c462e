/*
 * Lets the user pick each of CalculJour's eight colours from a fixed palette. onCreate builds, for
 * each colour, a preview square with its label and a row of palette swatches; tapping a swatch
 * changes only the local choice and the preview. OK copies the choices into CalculJour.couleurs,
 * writes them as one line to a private file named after the caller's "activite" extra, and calls
 * CalculJour.importcouleurs. Cancel leaves CalculJour.couleurs untouched, and the result code
 * tells the caller which button was used.
 */
package garlatro.tools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.OutputStreamWriter;

public class GoutsetCouleurs extends Activity implements View.OnClickListener {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE GoutsetCouleurs	: CHOIX DES HUIT COULEURS DE CalculJour (CalculJour.couleurs[0..7])
	//
	//*********************************************************************************************************************************

	/**
	 * Les huit couleurs d'origine de CalculJour, puis quelques autres
	 */
	static final int[] palette = { 0xFF0080FF, 0x550000FF, 0xBB0000FF, 0xFF000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF,
			0xFFFFFFFF, 0xFFFFFF00, 0xFFFF8000, 0xFF808080, 0xFF00FFFF };
	static final int[] libelles = { R.string.couleur0, R.string.couleur1, R.string.couleur2, R.string.couleur3,
			R.string.couleur4, R.string.couleur5, R.string.couleur6, R.string.couleur7 };
	String activite = "";
	/**
	 * The working copy of the colours, indexed like libelles. It starts from CalculJour.couleurs,
	 * so an untouched entry keeps its value.
	 */
	int[] choix = new int[libelles.length];
	View[] apercus = new View[libelles.length];

	static String fichier(String activite) {
		return "Couleurs" + activite + ".txt";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goutsetcouleurs);
		activite = getIntent().getStringExtra("activite");
		LinearLayout lcouleurs = findViewById(R.id.lcouleurs);
		int cote = (int) (36 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < libelles.length; i++) {
			choix[i] = CalculJour.couleurs[i];
			LinearLayout ligne = new LinearLayout(this);
			ligne.setPadding(0, cote / 4, 0, 0);
			apercus[i] = new View(this);
			apercus[i].setBackgroundColor(choix[i]);
			ligne.addView(apercus[i], cote, cote);
			TextView libelle = new TextView(this);
			libelle.setText(libelles[i]);
			libelle.setTextColor(Color.BLACK);
			libelle.setPadding(cote / 4, 0, 0, 0);
			ligne.addView(libelle);
			lcouleurs.addView(ligne);
			// Une rangée de pastilles par couleur ; le tag donne la couleur et la pastille touchée
			LinearLayout pastilles = new LinearLayout(this);
			for (int j = 0; j < palette.length; j++) {
				View pastille = new View(this);
				pastille.setBackgroundColor(palette[j]);
				// The tag is {row, colour}; onClick reads it to know which colour to change and to
				// what.
				pastille.setTag(new int[] { i, palette[j] });
				pastille.setOnClickListener(this);
				// A width of 0 with weight 1 gives every swatch an equal share of the row. The
				// grey row background shows through the 2-pixel margins as borders.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, cote, 1);
				lp.setMargins(2, 2, 2, 2);
				pastilles.addView(pastille, lp);
			}
			pastilles.setBackgroundColor(0xFFC0C0C0);
			lcouleurs.addView(pastilles);
		}
		findViewById(R.id.okcouleurs).setOnClickListener(this);
		findViewById(R.id.kocouleurs).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only swatches carry an int[] tag, which is how they are told apart from the OK and
		// cancel buttons.
		if (v.getTag() instanceof int[]) {
			int[] t = (int[]) v.getTag();
			choix[t[0]] = t[1];
			apercus[t[0]].setBackgroundColor(t[1]);
			return;
		}
		if (v.getId() == R.id.okcouleurs) {
			String ligne = "";
			for (int i = 0; i < choix.length; i++) {
				CalculJour.couleurs[i] = choix[i];
				// Colours are written as signed decimals separated by ";", so an opaque colour,
				// whose alpha is FF, comes out negative.
				ligne = ligne + choix[i] + (i < choix.length - 1 ? ";" : "\n");
			}
			try {
				OutputStreamWriter sortie = new OutputStreamWriter(openFileOutput(fichier(activite), MODE_PRIVATE));
				sortie.write(ligne);
				sortie.close();
			} catch (Throwable t) {
				Routines.debug("Pb creation fichier " + fichier(activite));
			}
			CalculJour.importcouleurs();
			setResult(RESULT_OK);
		} else setResult(RESULT_CANCELED);
		finish();
	}
}
