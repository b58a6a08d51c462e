/*
 * Lists every day Coeffannee kept, one table row per day through AffichCalculMois.ligneMaree,
 * under a title with the port and the coefficient bounds. The rows stop at the first entry whose
 * first coefficient is 0, or at the end of the array. The legend switches to the no-day message
 * when no row was written.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Jours retenus par Coeffannee (coefficient dans l'intervalle) avec leurs coefficients et leurs marées.
 */
public class AffichCoeffannee extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affichcoeffannee);
		Routines.debug("Début AffichCoeffannee");
		Resources res = getResources();
		((TextView) findViewById(R.id.titreaffichcoeffannee)).setText(Maree.port + " - "
				+ getString(R.string.jourscoeff, Coeffannee.coefdebut, Coeffannee.coeffin));
		TextView legende = (TextView) findViewById(R.id.legendeaffichcoeffannee);
		legende.setText(R.string.legendemaree);
		TableLayout table = (TableLayout) findViewById(R.id.tableaffichcoeffannee);
		// Un jour retenu a toujours un premier coefficient : 0 marque la fin de la liste
		int n = 0;
		while (n < Coeffannee.coef.length && Coeffannee.coef[n][0] != 0) {
			int[] c = Coeffannee.coef[n];
			double[] m = Coeffannee.maree[n];
			// Each coef row holds both coefficients at 0 and 1 and the day, month and year at 2, 3
			// and 4. The date cell puts the weekday above day/month/year.
			String date = AffichCalculMois.jourSemaine(res, c[4], c[3], c[2]) + "\n" + c[2] + "/" + c[3] + "/" + c[4];
			// Hours are maree[0..3], heights [4..7] and directions [9..12], because the end of
			// copyOfRange is exclusive.
			AffichCalculMois.ligneMaree(table, date, c[0], c[1], Arrays.copyOfRange(m, 0, 4), Arrays.copyOfRange(m, 4, 8),
					Arrays.copyOfRange(m, 9, 13), c[4], c[3], c[2]);
			n++;
		}
		if (n == 0) legende.setText(R.string.aucunjour);
	}
}
