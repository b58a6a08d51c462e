/*
 * Recomputes the constituents for the displayed date and time with Routines.constituents. It then
 * lists each one's speed, V0+u and nodal factor in the shared infos layout, under the title from
 * Constantes.titre.
 */
package garlatro.tools;

import android.app.Activity;
import android.os.Bundle;

import java.util.Locale;

public class Constituents extends Activity {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE Constituents	: AFFICHE VITESSE, V0+u ET FACTEUR NODAL DE CHAQUE CONSTITUANT POUR LA DATE AFFICHEE
	//
	//*********************************************************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Routines.constituents(getApplicationContext(), Maree.YYYY, Maree.MM, Maree.JJ, Maree.HH, Maree.MN, Maree.SS, Maree.port);
		StringBuilder texte = new StringBuilder(getString(R.string.referenceconstituents, Maree.HH, Maree.MN, Maree.SS));
		texte.append("\n\n").append(getString(R.string.enteteconstituents));
		// One line is written per entry of Maree.speed, and nomConstante, equilbrm and nodefctr
		// are read at the same index, so those arrays must be at least as long.
		for (int i = 0; i < Maree.speed.length; i++)
			texte.append(String.format(Locale.getDefault(), "\n%-8s %12.7f %9.2f %7.4f", Maree.nomConstante[i],
					Maree.speed[i], Maree.equilbrm[i], Maree.nodefctr[i]));
		Constantes.affiche(this, Constantes.titre(this, R.string.titreconstituents), texte.toString());
	}
}
