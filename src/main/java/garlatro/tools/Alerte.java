/*
 * Lets the user set the alarm time and height kept in Maree.heurealerte and Maree.hauteuralerte.
 * onCreate fills the fields from the stored values, leaves a field empty where its value is 0, and
 * shows "ft" when heights are in feet. OK reads the fields through lecture, converts the height
 * when the unit is not metres, saves the settings and reopens CalculJour. Either button then
 * closes the screen.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class Alerte extends Activity implements View.OnClickListener {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE Alerte	: HEURE ET HAUTEUR D'ALERTE (0 = PAS D'ALERTE)
	//
	//*********************************************************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alerte);
		if (Maree.heurealerte != 0) {
			// hm[0] goes to the hour field and hm[1] to the minute field.
			int[] hm = Routines.converheure(Maree.heurealerte);
			((EditText) findViewById(R.id.heurealerte)).setText(String.valueOf(hm[0]));
			((EditText) findViewById(R.id.minutealerte)).setText(String.valueOf(hm[1]));
		}
		if (Maree.hauteuralerte != 0)
			((EditText) findViewById(R.id.hauteuralerte)).setText(String.valueOf(Routines.convertmetrefeet(Maree.hauteuralerte, 0)));
		if (Maree.unitehauteur.equals("feets")) ((TextView) findViewById(R.id.unitealerte)).setText("ft");
		findViewById(R.id.okalerte).setOnClickListener(this);
		findViewById(R.id.koalerte).setOnClickListener(this);
	}

	/**
	 * Un champ vide ou un espace compte pour 0, comme la saisie du seuil de CalculJour.
	 */
	private double lecture(int id) {
		// A comma is read as a decimal point, so "1,5" gives 1.5.
		String s = String.valueOf(((EditText) findViewById(id)).getText()).trim().replace(',', '.');
		return s.equals("") ? 0 : Double.parseDouble(s);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okalerte) {
			// The fields are cut to whole numbers: "7.9" in the hour field counts as 7.
			Maree.heurealerte = Routines.converdoubleheure((int) lecture(R.id.heurealerte), (int) lecture(R.id.minutealerte), "");
			double hauteur = lecture(R.id.hauteuralerte);
			if (Maree.unitehauteur.equals("metres")) Maree.hauteuralerte = hauteur;
			else Maree.hauteuralerte = Routines.convertmetrefeet(99.9, hauteur);
			Routines.debug("Alerte heure = " + Maree.heurealerte + " hauteur = " + Maree.hauteuralerte);
			Routines.SauveParametres(getApplicationContext());
			Maree.saisieDate = false;
			startActivity(new Intent(this, CalculJour.class));
		}
		finish();
	}
}
