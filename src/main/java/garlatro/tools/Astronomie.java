/*
 * Shows sunrise and sunset, moonrise and moonset, the moon's quarter, its lit percentage and a
 * drawing of the moon for the date held in Maree.YYYY/MM/JJ. It first derives a whole-hour offset
 * from the summer or winter setting. That offset goes to Routines.levercouchersoleil as is and to
 * levercoucherlune.Init negated. The texts and the DessinLune view are then placed in the
 * astronomie layout.
 */
package garlatro.tools;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Astronomie extends Activity {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE Astronomie	: LEVER ET COUCHER DU SOLEIL ET DE LA LUNE, PHASE DE LA LUNE POUR LA DATE AFFICHEE
	//
	//*********************************************************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.astronomie);
		((TextView) findViewById(R.id.titreastronomie)).setText(Constantes.titre(this, R.string.titreastronomie));
		//décalage horaire en heures entières, une heure de plus pour Arcachon et Brest, comme CalculJour
		int decalage;
		// The cast drops any fraction, so an offset of 1.5 h becomes 1.
		if (Routines.hiverete(Maree.YYYY, Maree.MM, Maree.JJ).equals("ete")) decalage = (int) (Maree.heureete);
		else decalage = (int) (Maree.heurehiver);
		if (Maree.port.equals("Arcachon") || Maree.port.equals("Brest")) decalage = decalage + 1;
		// A first argument of 0 asks for the rise and 1 for the set. Elements 3 and 4 of the
		// result are read as hour and minute.
		int[] lever = Routines.levercouchersoleil(0, Maree.YYYY, Maree.MM, Maree.JJ, Maree.latitude, Maree.longitude, decalage);
		int[] coucher = Routines.levercouchersoleil(1, Maree.YYYY, Maree.MM, Maree.JJ, Maree.latitude, Maree.longitude, decalage);
		((TextView) findViewById(R.id.soleilastronomie)).setText(getString(R.string.soleilastronomie,
				Routines.tradheure(lever[3], lever[4]), Routines.tradheure(coucher[3], coucher[4])));

		int[] lune = levercoucherlune.Init(Maree.latitude, Maree.longitude, -decalage, Maree.YYYY, Maree.MM, Maree.JJ);
		// "NLPQPLDQ" holds two-letter codes at even offsets, so offset / 2 is the index into
		// quartierslune: "PL" sits at offset 4 and gives entry 2.
		String quartier = Routines.CalculPhaseLune(this, Maree.YYYY, Maree.MM, Maree.JJ)[1];
		((TextView) findViewById(R.id.luneastronomie)).setText(getString(R.string.luneastronomie, heurelune(lune, 3), heurelune(lune, 7),
				getResources().getStringArray(R.array.quartierslune)["NLPQPLDQ".indexOf(quartier) / 2],
				Math.round(100 * Routines.fractionlune(Maree.YYYY, Maree.MM, Maree.JJ))));

		// Converts 120 density-independent pixels into screen pixels; the drawing is square.
		int taille = (int) (120 * getResources().getDisplayMetrics().density);
		((FrameLayout) findViewById(R.id.imageluneastronomie)).addView(new DessinLune(this, Maree.YYYY, Maree.MM, Maree.JJ, taille, taille),
				new FrameLayout.LayoutParams(taille, taille));
		((Button) findViewById(R.id.retourastronomie)).setOnClickListener(v -> finish());
	}

	/**
	 * Lever (i = 3) ou coucher (i = 7) de la lune ; 0 h 0 mn 0 s veut dire aucun ce jour, comme dans CalculJour
	 */
	private String heurelune(int[] lune, int i) {
		if (lune[i] == 0 && lune[i + 1] == 0 && lune[i + 2] == 0) return getString(R.string.aucunastronomie);
		return Routines.tradheure(lune[i], lune[i + 1]);
	}
}
