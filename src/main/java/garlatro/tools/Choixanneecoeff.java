/*
 * Lets the user choose a coefficient range and a span of months, then starts the coefficient scan
 * in Coeffannee. onCreate seeds the two bounds with 90 and 120 in faded red and sets both
 * month/year picker pairs to the current month. Tapping a bound turns its text black. The OK
 * button validates the bounds and copies them, with the four picker values, into Coeffannee's
 * static fields. It opens Coeffannee only when the end month is not before the start month. The
 * cancel button clears Maree.saisieDate and returns to Maree.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

	public class Choixanneecoeff extends Activity implements View.OnClickListener {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		
			setContentView(R.layout.choixanneecoeff);
	        Routines.debug("Début Choixanneecoeff");

	        TextView portchoixanneecoeff = (TextView) findViewById(R.id.portchoixanneecoeff);
	        portchoixanneecoeff.setText(Maree.port);

	        EditText cmini = (EditText) findViewById(R.id.choixmini);
	        cmini.setOnClickListener(this);
	        // An alpha of 100 out of 255 makes the defaults faded red; onClick switches a field to
	        // black once it is tapped.
	        cmini.setText("90");
	        cmini.setTextColor(Color.argb(100,255,0,0));
	        EditText cmaxi = (EditText) findViewById(R.id.choixmaxi);
	        cmaxi.setOnClickListener(this);
	        cmaxi.setText("120");
	        cmaxi.setTextColor(Color.argb(100,255,0,0));
	 	       
	        NumberPicker MoisdebutPicker = (NumberPicker) findViewById(R.id.MoisDebutPicker01);
	        MoisdebutPicker.setMinValue(1);
	        MoisdebutPicker.setMaxValue(12);
	        // Separate name arrays are built for the start and end month pickers, each mapping
	        // picker value n to Maree.mois[n-1].
	        String[] numsdebut = new String[12];
	        String[] numsfin = new String[12];
		    Resources r = getResources();
	        numsdebut[0] = r.getString(Maree.mois[0]);
	        numsdebut[1] = r.getString(Maree.mois[1]);
	        numsdebut[2] = r.getString(Maree.mois[2]);
	        numsdebut[3] = r.getString(Maree.mois[3]);
	        numsdebut[4] = r.getString(Maree.mois[4]);
	        numsdebut[5] = r.getString(Maree.mois[5]);
	        numsdebut[6] = r.getString(Maree.mois[6]);
	        numsdebut[7] = r.getString(Maree.mois[7]);
	        numsdebut[8] = r.getString(Maree.mois[8]);
	        numsdebut[9] = r.getString(Maree.mois[9]);
	        numsdebut[10] = r.getString(Maree.mois[10]);
	        numsdebut[11] = r.getString(Maree.mois[11]);	        
	        MoisdebutPicker.setDisplayedValues(numsdebut);
		    
		    NumberPicker AnneedebutPicker = (NumberPicker)findViewById(R.id.AnneeDebutPicker01);
		    AnneedebutPicker.setMinValue(1950);
		    AnneedebutPicker.setMaxValue(2050);

	        NumberPicker MoisfinPicker = (NumberPicker) findViewById(R.id.MoisFinPicker01);
	        MoisfinPicker.setMinValue(1);
	        MoisfinPicker.setMaxValue(12);
	        numsfin[0] = r.getString(Maree.mois[0]);
	        numsfin[1] = r.getString(Maree.mois[1]);
	        numsfin[2] = r.getString(Maree.mois[2]);
	        numsfin[3] = r.getString(Maree.mois[3]);
	        numsfin[4] = r.getString(Maree.mois[4]);
	        numsfin[5] = r.getString(Maree.mois[5]);
	        numsfin[6] = r.getString(Maree.mois[6]);
	        numsfin[7] = r.getString(Maree.mois[7]);
	        numsfin[8] = r.getString(Maree.mois[8]);
	        numsfin[9] = r.getString(Maree.mois[9]);
	        numsfin[10] = r.getString(Maree.mois[10]);
	        numsfin[11] = r.getString(Maree.mois[11]);	        
	        MoisfinPicker.setDisplayedValues(numsfin);
		    
		    NumberPicker AnneefinPicker = (NumberPicker)findViewById(R.id.AnneeFinPicker01);
		    AnneefinPicker.setMinValue(1950);
		    AnneefinPicker.setMaxValue(2050);
		    
			Calendar aj = Calendar.getInstance();
		    int YYYY = aj.get(Calendar.YEAR);
		    // Only the year is copied into Coefficients.YYYY here; the month stays local.
		    Coefficients.YYYY = YYYY;
	        int MM = aj.get(Calendar.MONTH)+1;
		    // Start and end both open on the current month, so pressing OK straight away scans one
		    // month.
		    MoisdebutPicker.setValue(MM);
		    AnneedebutPicker.setValue(YYYY);
		    MoisfinPicker.setValue(MM);
		    AnneefinPicker.setValue(YYYY);
	        Button okcoeffmois = (Button) findViewById(R.id.okcoeffmois);
	        okcoeffmois.setOnClickListener(this);
	        Button kocoeffmois = (Button) findViewById(R.id.kocoeffmois);
	        kocoeffmois.setOnClickListener(this);

	}	

		@Override
		public void onClick(View v) {
 			// The two edit fields and both buttons share this handler, so every branch tests
 			// v.getId(); tapping a bound only changes its colour.
 			EditText cmini = (EditText) findViewById(R.id.choixmini);
 			EditText cmaxi = (EditText) findViewById(R.id.choixmaxi);
 			if (v.getId() == R.id.choixmini) cmini.setTextColor(Color.BLACK);
 			if (v.getId() == R.id.choixmaxi) cmaxi.setTextColor(Color.BLACK);

			if (v.getId()==R.id.okcoeffmois) {

				// Both bounds must be integers from 20 to 120, with the minimum not above the
				// maximum. If not, the click does nothing, as for empty or non-integer text.
				try { Integer.parseInt(String.valueOf(cmini.getText())); Integer.parseInt(String.valueOf(cmaxi.getText())); }
				catch (NumberFormatException e) { return; }
				// With the defaults the test passes: 90 and 120 both lie in 20..120, and 90 <=
				// 120.
				if (Integer.parseInt(String.valueOf(cmini.getText()))>=20 && Integer.parseInt(String.valueOf(cmini.getText()))<=120 &&
		        	Integer.parseInt(String.valueOf(cmaxi.getText()))>=20 && Integer.parseInt(String.valueOf(cmaxi.getText()))<=120 &&
		        	Integer.parseInt(String.valueOf(cmini.getText()))<=Integer.parseInt(String.valueOf(cmaxi.getText()))) {
					// These fields are written before the date check below, so they keep the new
					// values even when that check fails and nothing opens.
					Coeffannee.coefdebut = Integer.parseInt(String.valueOf(cmini.getText()));
					Coeffannee.coeffin = Integer.parseInt(String.valueOf(cmaxi.getText()));

					
					NumberPicker MoisdebutPicker = (NumberPicker) findViewById(R.id.MoisDebutPicker01);
					Coeffannee.MMdebut = MoisdebutPicker.getValue();
					NumberPicker AnneedebutPicker = (NumberPicker) findViewById(R.id.AnneeDebutPicker01);
					Coeffannee.AAdebut = AnneedebutPicker.getValue();
					NumberPicker MoisfinPicker = (NumberPicker) findViewById(R.id.MoisFinPicker01);
					Coeffannee.MMfin = MoisfinPicker.getValue();
					NumberPicker AnneefinPicker = (NumberPicker) findViewById(R.id.AnneeFinPicker01);
					Coeffannee.AAfin = AnneefinPicker.getValue();
					
					// Year*100+month turns each date into one comparable number. For example, an
					// end of December 2023 gives 202312 and a start of March 2024 gives 202403, so
					// 202312 < 202403 and the click does nothing.
					if (Coeffannee.AAfin*100+Coeffannee.MMfin>=Coeffannee.AAdebut*100+Coeffannee.MMdebut &&
						Coeffannee.coefdebut<=Coeffannee.coeffin) {
						// The day cursor JJ/MM/AA starts on the first day of the start month;
						// Coeffannee.run advances it one day at a time.
						Coeffannee.JJ=1;
						Coeffannee.MM=Coeffannee.MMdebut;
						Coeffannee.AA=Coeffannee.AAdebut;
	 		            startActivity(new Intent(this, Coeffannee.class));
					}
	        	}

			}
			else if (v.getId()==R.id.kocoeffmois) {
	    		Maree.saisieDate = false;
			 	startActivity(new Intent(this, Maree.class));
			}
					
		}
	}
