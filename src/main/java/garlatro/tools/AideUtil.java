/*
 * Shows a help text in the shared infos layout, chosen by the caller's "aide" extra.
 */
package garlatro.tools;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class AideUtil extends Activity {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE AideUtil	: AIDE DE L'ECRAN APPELANT (extra "aide" : "CalculJour" ou "Prevision")
	//
	//*********************************************************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String aide = getIntent().getStringExtra("aide");
		// Any value other than "Prevision", including a missing extra, gives the CalculJour help.
		// "Prevision".equals(aide) does not fail on null.
		Constantes.affiche(this, getString(R.string.titreaide),
				getString("Prevision".equals(aide) ? R.string.aideprevision : R.string.aidecalculjour));
		((TextView) findViewById(R.id.texteinfos)).setTypeface(Typeface.DEFAULT);
	}
}
