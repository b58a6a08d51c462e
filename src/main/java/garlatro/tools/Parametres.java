/*
 * Lets the user pick the height unit, the hour and date formats, the port-choice mode and the
 * mid-tide indication, and saves them. The radio groups are driven by the parallel tables boutons
 * and valeurs, whose group order matches the four Maree fields read and written here. OK writes
 * the choices into Maree, saves them through Routines.SauveParametres and opens CalculJour. Both
 * buttons close the screen.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class Parametres extends Activity implements View.OnClickListener {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE Parametres	: UNITE DES HAUTEURS, FORMATS DES HEURES ET DES DATES, CHOIX DU PORT, NIVEAU MOYEN
	//
	//*********************************************************************************************************************************

	/**
	 * Un groupe de boutons par paramètre : unitehauteur, formatheures, formatdates, choixport
	 */
	static final int[][] boutons = { { R.id.rmetres, R.id.rfeets }, { R.id.reurope, R.id.ranglais },
			{ R.id.rjjmmaa, R.id.rjjiiaa, R.id.riijjaa, R.id.raammjj }, { R.id.rliste, R.id.rfavoris, R.id.rcarte } };
	/**
	 * valeurs[g][i] is the setting stored when boutons[g][i] is checked, so the two tables must
	 * keep the same shape.
	 */
	static final String[][] valeurs = { { "metres", "feets" }, { "europe", "anglais" },
			{ "jjmmaa", "jjiiaa", "iijjaa", "aammjj" }, { "liste", "favoris", "carte" } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parametres);
		String[] actuel = { Maree.unitehauteur, Maree.formatheures, Maree.formatdates, Maree.choixport };
		// Checks the button whose value equals the current setting; a stored value matching no
		// entry leaves its whole group unchecked.
		for (int g = 0; g < boutons.length; g++)
			for (int i = 0; i < boutons[g].length; i++)
				((RadioButton) findViewById(boutons[g][i])).setChecked(valeurs[g][i].equals(actuel[g]));
		((CheckBox) findViewById(R.id.cmimaree)).setChecked(Maree.indicationmimaree);
		findViewById(R.id.okparametres).setOnClickListener(this);
		findViewById(R.id.koparametres).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okparametres) {
			// Starts from the current values, so a group with nothing checked keeps its old
			// setting.
			String[] choix = { Maree.unitehauteur, Maree.formatheures, Maree.formatdates, Maree.choixport };
			for (int g = 0; g < boutons.length; g++)
				for (int i = 0; i < boutons[g].length; i++)
					if (((RadioButton) findViewById(boutons[g][i])).isChecked()) choix[g] = valeurs[g][i];
			Maree.unitehauteur = choix[0];
			Maree.formatheures = choix[1];
			Maree.formatdates = choix[2];
			Maree.choixport = choix[3];
			Maree.indicationmimaree = ((CheckBox) findViewById(R.id.cmimaree)).isChecked();
			// Saved only after every Maree field has been set, since SauveParametres writes what
			// Maree holds at that moment.
			Routines.SauveParametres(getApplicationContext());
			Routines.debug("Parametres " + Maree.unitehauteur + " " + Maree.formatheures + " " + Maree.formatdates + " " + Maree.choixport);
			Maree.saisieDate = false;
			startActivity(new Intent(this, CalculJour.class));
		}
		// Runs for both buttons, so cancel only closes the screen.
		finish();
	}
}
