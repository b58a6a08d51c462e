/*
 * Builds a month table of the local times at which the water crosses niveau at the current port.
 * Each day gets one row, with up to four crossings marked rising or falling. For each day the code
 * points Maree's displayed date at that day and recomputes the constants at 0 h UT, because
 * CalculPrevision reads both. After the loop it restores the displayed date and its constants, so
 * other screens find Maree as before, and when no crossing occurs all month the legend says so.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Pour chaque jour de Maree.MMM/Maree.YYYYM, les heures locales où l'eau passe le niveau choisi dans ChoixPassage,
 * en montant (bleu) ou en descendant (rouge).
 */
public class Passage extends Activity {
	/**
	 * Niveau en mètres au-dessus du zéro des cartes
	 */
	static double niveau;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passage);
		Routines.debug("Début Passage niveau = " + niveau + " " + Maree.MMM + "/" + Maree.YYYYM);
		Resources res = getResources();
		Context context = getApplicationContext();
		((TextView) findViewById(R.id.titrepassage)).setText(getString(R.string.passage, Routines.Affichmesure(niveau, 0.0, 2, true))
				+ " - " + Maree.port + " - " + AffichCalculMois.mois(res, Maree.MMM, Maree.YYYYM));
		TextView legende = (TextView) findViewById(R.id.legendepassage);
		legende.setText(R.string.legendepassage);
		TableLayout table = (TableLayout) findViewById(R.id.tablepassage);
		// CalculPrevision travaille sur la date de Maree : celle affichée est remise à la fin
		int annee = Maree.YYYY, mois = Maree.MM, jour = Maree.JJ;
		// Counts crossings over the whole month for the legend check at the end.
		int n = 0;
		for (int j = 1; j <= Routines.nb_jour_mois(Maree.YYYYM, Maree.MMM, 1); j++) {
			Maree.YYYY = Maree.YYYYM;
			Maree.MM = Maree.MMM;
			Maree.JJ = j;
			// Puts the reference at 0 h UT of day j, so CalculPrevision's local hours belong to
			// day j.
			Routines.constituents(context, Maree.YYYYM, Maree.MMM, j, 0, 0, 0, Maree.port);
			// p[1..4] are local crossing hours, 0 in unused slots. A crossing at exactly 00:00
			// looks the same and is skipped. A niveau of exactly 0 switches CalculPrevision to a
			// height query, which leaves no crossings.
			double[] p = Routines.CalculPrevision(0, 0, niveau);
			// Offset from UT to local time for day j, used to turn p[k] back into hours after the
			// reference.
			double decalage = Routines.hiverete(Maree.YYYYM, Maree.MMM, j).equals("ete") ? Maree.heureete : Maree.heurehiver;
			String[] textes = {AffichCalculMois.jourSemaine(res, Maree.YYYYM, Maree.MMM, j) + " " + j, "", "", "", ""};
			// Empty cells keep colour 0.
			int[] couleurs = {Color.BLACK, 0, 0, 0, 0};
			for (int k = 1; k < 5; k++) {
				if (p[k] == 0.0) continue;
				// Montante quand l'eau est plus haute trois minutes après le passage que trois minutes avant
				boolean montante = Routines.amplitude(p[k] - decalage + 0.05, Maree.port) > Routines.amplitude(p[k] - decalage - 0.05, Maree.port);
				// Rounded to the minute, e.g. 13.508 gives {13, 30}.
				int[] h = Routines.converheure(p[k]);
				textes[k] = (montante ? "↑ " : "↓ ") + Routines.tradheure(h[0], h[1]);
				couleurs[k] = montante ? Color.BLUE : Color.RED;
				n++;
			}
			AffichCalculMois.ligne(table, textes, couleurs);
		}
		// The loop overwrote the displayed date, which is restored here.
		Maree.YYYY = annee;
		Maree.MM = mois;
		Maree.JJ = jour;
		// Recomputed with the saved HH, MN and SS, so the reference is again the one the displayed
		// day had.
		Routines.constituents(context, annee, mois, jour, Maree.HH, Maree.MN, Maree.SS, Maree.port);
		if (n == 0) legende.setText(R.string.jamaisatteint);
	}
}
