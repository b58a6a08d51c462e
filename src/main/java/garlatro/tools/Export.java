/*
 * Exports a month's tides to a CSV file in two passes. onCreate sets demande, starts CalculMois
 * and closes. Once AffichCalculMois has shown the month, it sees demande and calls ecrire. ecrire
 * writes CalculMois.zone into the app's files directory, reports the path or the error in a toast
 * and returns to CalculJour.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Export du mois choisi dans ChoixMois : le mois est calculé par CalculMois, puis AffichCalculMois appelle ecrire.
 */
public class Export extends Activity {
	/**
	 * Vrai du choix du mois jusqu'à l'écriture du fichier
	 */
	static boolean demande = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Routines.debug("Début Export " + Maree.MMM + "/" + Maree.YYYYM);
		demande = true;
		startActivity(new Intent(this, CalculMois.class));
		finish();
	}

	/**
	 * Écrit CalculMois.zone en CSV (une ligne par jour, séparateur ";") dans le stockage de l'application, le dit, puis
	 * revient à CalculJour.
	 */
	static void ecrire(Activity activite) {
		// Cleared first, so a later month display does not export again, even if writing fails.
		demande = false;
		Resources res = activite.getResources();
		// Spaces in the port name become underscores, and the name ends with the year and then the
		// month.
		File fichier = new File(activite.getFilesDir(), "Maree_" + Maree.port.replace(" ", "_") + "_" + Maree.YYYYM + "_" + Maree.MMM + ".csv");
		try {
			OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(fichier), "UTF-8");
			w.write(Maree.port + ";" + AffichCalculMois.mois(res, Maree.MMM, Maree.YYYYM) + ";"
					+ (Maree.unitehauteur.equals("feets") ? "ft" : "m") + "\n" + res.getString(R.string.enteteexport) + "\n");
			for (int i = 0; i < 31 && !CalculMois.JJSemaine[i].equals(""); i++) {
				double[] z = CalculMois.zone[i];
				// The fields are the day number, the weekday, the first coefficient, then the
				// second coefficient, or empty when it is 0.
				w.write((i + 1) + ";" + CalculMois.JJSemaine[i] + ";" + (int) z[1] + ";" + (z[2] == 0 ? "" : (int) z[2]));
				for (int k = 0; k < 4; k++) {
					// An empty tide still writes three empty fields, which keeps every tide in the
					// same three columns: label, local time, height.
					if (z[3 + 2 * k] == 99.99) w.write(";;;");
					else w.write(";" + res.getString(z[11 + k] == 1 ? R.string.pleinemer : R.string.bassemer) + ";"
							+ Routines.formatheure(5, z[3 + 2 * k], Maree.YYYYM, Maree.MMM, i + 1).trim() + ";"
							+ Routines.Affichmesure(z[4 + 2 * k] + Maree.niveau_moyen, 0.0, 2, false));
				}
				w.write("\n");
			}
			w.close();
			Toast.makeText(activite, activite.getString(R.string.editionfaite) + fichier.getPath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(activite, activite.getString(R.string.editionko) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		Maree.saisieDate = false;
		activite.startActivity(new Intent(activite, CalculJour.class));
		activite.finish();
	}
}
