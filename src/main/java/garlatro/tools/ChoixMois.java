/*
 * Lets the user pick a month and year, stores them in Maree, and forwards to the screen named by
 * the appeler extra. CalculMois and Export go to their own screens, and any other value goes to
 * Coefficients. The cancel button clears Maree.saisieDate and returns to Maree.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

public class ChoixMois extends Activity implements View.OnClickListener {

	/**
	 * Set from the required intent extra appeler, which chooses both the title and the next
	 * screen.
	 */
	String appeler="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choixmois);

		Routines.debug("Début ChoixMois");
		
		// The intent must carry extras with appeler. A missing string would make the equals calls
		// below throw.
		Bundle paquet = getIntent().getExtras();
		appeler = paquet.getString("appeler");
		Routines.debug("ChoixMois appeler = " + appeler);

		Resources res = getResources();

		TextView lport=(TextView)findViewById(R.id.portchoixmois);
		lport.setText(Maree.port);
		
		TextView ltitre = (TextView) findViewById(R.id.titrechoixmois);
		if (appeler.equals("CalculMois")) ltitre.setText(res.getString(R.string.calculmareemois));
		else if (appeler.equals("Export")) ltitre.setText(res.getString(R.string.calculexport));
		else ltitre.setText(res.getString(R.string.calculcoeff));

		NumberPicker nm = (NumberPicker) findViewById(R.id.MoisPicker01);
		// The picker values run from 1 to 12, the same numbering stored in Maree.MMM. The
		// displayed names must number exactly 12, one per value.
		nm.setMinValue(1);
		nm.setMaxValue(12);
		String[] tableauMois={
				res.getString(Maree.mois[0]) ,
				res.getString(Maree.mois[1]) ,
				res.getString(Maree.mois[2]) ,
				res.getString(Maree.mois[3]) ,
				res.getString(Maree.mois[4]) ,
				res.getString(Maree.mois[5]) ,
				res.getString(Maree.mois[6]) ,
				res.getString(Maree.mois[7]) ,
				res.getString(Maree.mois[8]) ,
				res.getString(Maree.mois[9]) ,
				res.getString(Maree.mois[10]), 
				res.getString(Maree.mois[11])};
		nm.setDisplayedValues(tableauMois);
		nm = (NumberPicker) findViewById(R.id.AnneePicker01);
		nm.setMinValue(1950);
		nm.setMaxValue(2050);
		// Récupération de la date courante
		Calendar now1 = Calendar.getInstance();
		Coefficients.YYYY = now1.get(Calendar.YEAR);
		Coefficients.MM = now1.get(Calendar.MONTH) + 1;

		nm = (NumberPicker) findViewById(R.id.MoisPicker01);
		nm.setValue(Coefficients.MM);
		nm = (NumberPicker) findViewById(R.id.AnneePicker01);
		nm.setValue(Coefficients.YYYY);
		Button oknumberpicker = (Button) findViewById(R.id.oknumberpickermois);
		oknumberpicker.setOnClickListener(this);
		Button konumberpicker = (Button) findViewById(R.id.konumberpickermois);
		konumberpicker.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Récupération des données
		Intent intent = null;
		if (v.getId() == R.id.oknumberpickermois) {
		NumberPicker mois= (NumberPicker) findViewById(R.id.MoisPicker01);
		// CalculMois reads Maree.MMM and Maree.YYYYM as the month to compute, so these are written
		// before the next screen starts.
		Maree.MMM=mois.getValue();
		NumberPicker annee= (NumberPicker) findViewById(R.id.AnneePicker01);
		Maree.YYYYM=annee.getValue();
		Routines.debug("mois = " + Maree.MMM + " année = " + Maree.YYYYM);
		 if (appeler.equals("CalculMois")) {
			 intent = new Intent(ChoixMois.this, CalculMois.class);
			intent.putExtra("appeler", "CalculMois");
		}
		else if (appeler.equals("Export")) {
			intent = new Intent(ChoixMois.this, Export.class);
			intent.putExtra("appeler","Export");
		}
		else {
			intent = new Intent(ChoixMois.this, Coefficients.class);
			intent.putExtra("appeler","Coefficients");
		}		
		startActivity(intent);
		}
		else if (v.getId() == R.id.konumberpickermois) {
			// Clears the date-entry flag before going back to the main Maree screen, without
			// changing MMM or YYYYM.
			Maree.saisieDate = false;
			intent = new Intent(ChoixMois.this, Maree.class);
			startActivity(intent);
		}			
	}
}
