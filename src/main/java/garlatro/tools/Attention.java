/*
 * Asks the user to accept a warning before tide heights are shown. Accepting sets Maree.hauteur,
 * saves the settings and reopens CalculJour. Refusing only closes the screen, so Maree.hauteur
 * keeps its value.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Attention extends Activity implements View.OnClickListener {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE Attention	: AVERTISSEMENT AVANT L'AFFICHAGE DES HAUTEURS
	//
	//*********************************************************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention);
		findViewById(R.id.accepter).setOnClickListener(this);
		findViewById(R.id.refuser).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.accepter) {
			// This flag makes AffichCalculMois.texteMaree add the height under each tide time.
			Maree.hauteur = true;
			Routines.SauveParametres(getApplicationContext());
			Maree.saisieDate = false;
			startActivity(new Intent(this, CalculJour.class));
		}
		finish();
	}
}
