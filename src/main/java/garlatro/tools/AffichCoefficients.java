/*
 * Shows the month's coefficients computed by Coefficients as a three-column table in black. It
 * reuses AffichCalculMois.mois for the title and AffichCalculMois.ligne for each row, and hides
 * the shared legend because no tide is shown.
 */
package garlatro.tools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Coefficients du mois calculés par Coefficients : une ligne par jour.
 */
public class AffichCoefficients extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affichcoefficients);
		Routines.debug("Début AffichCoefficients " + Coefficients.MM + "/" + Coefficients.YYYY);
		((TextView) findViewById(R.id.titreaffichcoefficients)).setText(getString(R.string.coefficients) + " - "
				+ AffichCalculMois.mois(getResources(), Coefficients.MM, Coefficients.YYYY));
		findViewById(R.id.legendeaffichcoefficients).setVisibility(View.GONE);
		TableLayout table = findViewById(R.id.tableaffichcoefficients);
		int[] noir = {Color.BLACK, Color.BLACK, Color.BLACK};
		for (int i = 0; i < 31 && !Coefficients.JJSemaine[i].equals(""); i++) {
			// The first coefficient is always printed, even when it is 0, while a second
			// coefficient of 0 gives an empty cell.
			AffichCalculMois.ligne(table, new String[] {Coefficients.JJSemaine[i] + " " + (i + 1), String.valueOf(Coefficients.coef[i][0]),
					Coefficients.coef[i][1] == 0 ? "" : String.valueOf(Coefficients.coef[i][1])}, noir);
		}
	}
}
