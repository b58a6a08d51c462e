/*
 * Builds the month's tide table from the arrays CalculMois leaves behind, with the port, month and
 * year from Maree in the title. onCreate walks the days and hands each one to ligneMaree, which
 * formats the four tide slots through texteMaree and adds the row through ligne. AffichCoeffannee
 * and AffichCoefficients reuse these static helpers and mois. When Export.demande is set, the same
 * pass ends by writing the CSV file.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Tableau du mois rempli par CalculMois : une ligne par jour (jour, coefficients, les quatre cases de marée
 * de zone, pleines mers en bleu, basses mers en rouge). Pour un export, écrit aussi le fichier (Export.ecrire).
 */
public class AffichCalculMois extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affichcalculmois);
		Routines.debug("Début AffichCalculMois " + Maree.MMM + "/" + Maree.YYYYM);
		((TextView) findViewById(R.id.titreaffichcalculmois)).setText(Maree.port + " - " + mois(getResources(), Maree.MMM, Maree.YYYYM));
		((TextView) findViewById(R.id.legendeaffichcalculmois)).setText(R.string.legendemaree);
		TableLayout table = (TableLayout) findViewById(R.id.tableaffichcalculmois);
		// CalculMois laisse "" après le dernier jour du mois
		for (int i = 0; i < 31 && !CalculMois.JJSemaine[i].equals(""); i++) {
			double[] z = CalculMois.zone[i];
			// Each zone row holds the two coefficients at 1 and 2, then hour and height pairs at
			// 3/4, 5/6, 7/8 and 9/10, and the direction of each tide at 11 to 14. The pairs are
			// split here into separate arrays.
			ligneMaree(table, CalculMois.JJSemaine[i] + " " + (i + 1), (int) z[1], (int) z[2], new double[] {z[3], z[5], z[7], z[9]},
					new double[] {z[4], z[6], z[8], z[10]}, new double[] {z[11], z[12], z[13], z[14]}, Maree.YYYYM, Maree.MMM, i + 1);
		}
		// Runs after the table is filled, because ecrire also reads CalculMois.zone and then
		// leaves this screen.
		if (Export.demande) Export.ecrire(this);
	}

	static String mois(Resources res, int mois, int annee) {
		// Maree.mois is indexed from 0, so month 1 reads entry 0.
		return res.getString(Maree.mois[mois - 1]) + " " + annee;
	}

	static String jourSemaine(Resources res, int annee, int mois, int jour) {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence mois - 1. DAY_OF_WEEK then gives 1 to 7, which is used
		// as is as the index into Maree.pJourSemaine.
		c.set(annee, mois - 1, jour);
		return res.getString(Maree.pJourSemaine[c.get(Calendar.DAY_OF_WEEK)]);
	}

	/**
	 * Une marée : heure locale (heure UT du jour donné, négative pour une marée locale avant 0 h TU) et hauteur quand Maree.hauteur ; vide pour 99.99
	 */
	static String texteMaree(double heure, double hauteur, int annee, int mois, int jour) {
		if (heure == 99.99) return "";
		String s = Routines.formatheure(5, heure, annee, mois, jour).trim();
		if (Maree.hauteur) s += "\n" + Routines.Affichmesure(hauteur + Maree.niveau_moyen, 0.0, 2, true);
		return s;
	}

	/**
	 * Ligne jour, coefficients (0 : aucun) et quatre marées (heures UT, hauteurs au-dessus du niveau moyen, sens 1 : pleine mer)
	 */
	static void ligneMaree(TableLayout table, String jour, int c1, int c2, double[] heures, double[] hauteurs, double[] sens,
			int annee, int mois, int j) {
		// A zero coefficient becomes blank before the trim: c1 = 0 and c2 = 98 gives " 98",
		// trimmed to "98".
		String[] textes = {jour, ((c1 == 0 ? "" : c1) + " " + (c2 == 0 ? "" : c2)).trim(), "", "", "", ""};
		int[] couleurs = {Color.BLACK, Color.BLACK, 0, 0, 0, 0};
		for (int k = 0; k < 4; k++) {
			textes[k + 2] = texteMaree(heures[k], hauteurs[k], annee, mois, j);
			// Any direction other than 1 is shown in red.
			couleurs[k + 2] = sens[k] == 1 ? Color.BLUE : Color.RED;
		}
		ligne(table, textes, couleurs);
	}

	/**
	 * textes and couleurs are read at the same index, so couleurs must be at least as long as
	 * textes.
	 */
	static void ligne(TableLayout table, String[] textes, int[] couleurs) {
		TableRow ligne = new TableRow(table.getContext());
		for (int i = 0; i < textes.length; i++) {
			TextView t = new TextView(table.getContext());
			t.setText(textes[i]);
			t.setTextColor(couleurs[i]);
			t.setTextSize(12);
			t.setPadding(3, 4, 3, 4);
			ligne.addView(t);
		}
		table.addView(ligne);
	}
}
