/*
 * Lists the displayed day's high and low waters, each with its local time, its height with the
 * mean level added, and its range from the tide before. It then lists the height at every local
 * hour. The previous day is computed first only to seed the range of the first tide. The displayed
 * day is computed last, so the constants left in Maree belong to it for the hourly heights, and
 * the whole text goes to Constantes.affiche.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Marnage extends Activity {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE Marnage	: PLEINES ET BASSES MERS DU JOUR AFFICHE AVEC LE MARNAGE DEPUIS LA PRECEDENTE, HAUTEURS HEURE PAR HEURE
	//
	//*********************************************************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		//dernière marée de la veille, pour le marnage de la première marée du jour
		int[] veille = Routines.jdtodate(Routines.JourJulien(Maree.YYYY, Maree.MM, Maree.JJ, 0, 0, 0) - 1);
		double[] marees = Routines.calcul_maree(context, veille[0], veille[1], veille[2], Maree.HH, Maree.MN, Maree.SS, Maree.port);
		// 99.99 is the empty-slot marker: if the eve has no tide, the first range is left blank.
		double precedente = 99.99;
		// Keeps the height of the last filled slot, which is the eve's final tide.
		for (int i = 0; i < 4; i++) if (marees[i + 4] != 99.99) precedente = marees[i + 4];
		//le jour affiché en dernier : les constituants restent ceux de ce jour pour amplitude
		marees = Routines.calcul_maree(context, Maree.YYYY, Maree.MM, Maree.JJ, Maree.HH, Maree.MN, Maree.SS, Maree.port);
		StringBuilder texte = new StringBuilder(getString(R.string.entetemarnage));
		// Slots fill from 0, so the first 99.99 ends the list.
		for (int i = 0; i < 4 && marees[i + 4] != 99.99; i++) {
			// marees[i + 9] is 1 for a high water. The range is the absolute height change from
			// the previous tide, so it reads the same whether the water rose or fell.
			texte.append(String.format("\n%-4s %7s %9s %9s", getString(marees[i + 9] == 1 ? R.string.pleinemer : R.string.bassemer),
					Routines.formatheure(6, marees[i], Maree.YYYY, Maree.MM, Maree.JJ),
					Routines.Affichmesure(marees[i + 4] + Maree.niveau_moyen, 0.0, 2, true),
					precedente == 99.99 ? "" : Routines.Affichmesure(Math.abs(marees[i + 4] - precedente), 0.0, 2, true)));
			precedente = marees[i + 4];
		}
		//hauteurs aux heures locales : amplitude compte en heures TU depuis 0 h
		double decalage = Routines.hiverete(Maree.YYYY, Maree.MM, Maree.JJ).equals("ete") ? Maree.heureete : Maree.heurehiver;
		texte.append("\n\n").append(getString(R.string.horairemarnage));
		// Local hour h minus the offset is the matching UT hour given to amplitude.
		for (int h = 0; h < 24; h++)
			texte.append(String.format("\n%8s %9s", Routines.tradheure(h, 0),
					Routines.Affichmesure(Routines.amplitude(h - decalage, Maree.port) + Maree.niveau_moyen, 0.0, 2, true)));
		Constantes.affiche(this, Constantes.titre(this, R.string.titremarnage), texte.toString());
	}
}
