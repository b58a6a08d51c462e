/*
 * Shows the current port's mean level and its harmonic constants as a text table, one line per
 * constituent with name, amplitude and phase. The static affiche and titre are the layout and
 * title helpers that Constituents, AideUtil and Astronomie also use.
 */
package garlatro.tools;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class Constantes extends Activity {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE Constantes	: AFFICHE LES CONSTANTES HARMONIQUES DU PORT ET SON NIVEAU MOYEN
	//
	//*********************************************************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder texte = new StringBuilder(getString(R.string.niveaumoyen, Routines.Affichmesure(Maree.niveau_moyen, 0.0, 2, true)));
		texte.append("\n\n").append(getString(R.string.enteteconstantes));
		for (int i = 0; i < Maree.nomConstante.length; i++)
			texte.append(String.format(Locale.getDefault(), "\n%-8s %10s %9.2f", Maree.nomConstante[i],
					Routines.Affichmesure(Maree.ampli[i], 0.0, 3, true), Maree.phase[i]));
		affiche(this, getString(R.string.titreconstantes) + " - " + Maree.port, texte.toString());
	}

	/**
	 * Mise en page infos (Constantes, Constituents, Marnage, AideUtil) : titre, texte, bouton Retour qui ferme l'écran
	 */
	static void affiche(Activity activite, String titre, String texte) {
		activite.setContentView(R.layout.infos);
		((TextView) activite.findViewById(R.id.titreinfos)).setText(titre);
		((TextView) activite.findViewById(R.id.texteinfos)).setText(texte);
		((Button) activite.findViewById(R.id.retourinfos)).setOnClickListener(v -> activite.finish());
	}

	/**
	 * Titre, port et date affichée (Maree.YYYY/MM/JJ)
	 */
	static String titre(Activity activite, int libelle) {
		// Maree.mois is indexed from 0 for month 1, so Maree.MM must be 1 to 12.
		return activite.getString(libelle) + " - " + Maree.port + "\n" + Maree.JJ + " "
				+ activite.getString(Maree.mois[Maree.MM - 1]) + " " + Maree.YYYY;
	}
}
