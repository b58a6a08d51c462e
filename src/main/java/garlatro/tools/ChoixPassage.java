/*
 * Collects a water level and a month for the Passage screen. onCreate fills the level field from
 * Passage.niveau, which is first replaced by Maree.seuil when that is non-zero. It shows the level
 * in feet or metres according to Maree.unitehauteur and sets the month and year pickers to today.
 * The OK button writes the level back to Passage.niveau and the picked month and year to Maree.MMM
 * and Maree.YYYYM, then opens Passage. The other button opens CalculJour without saving anything.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

public class ChoixPassage extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.choixpassage);
        Routines.debug("Début ChoixPassage");
        Resources r = getResources();

        TextView portchoixpassage = (TextView) findViewById(R.id.portchoixpassage);
        portchoixpassage.setText(Maree.port);

        EditText mpassage = (EditText) findViewById(R.id.mpassage);
        // A non-zero Maree.seuil overrides the level already held in Passage.niveau, so the field
        // opens on that value.
        if (Maree.seuil != 0) Passage.niveau = Maree.seuil;
        TextView tunite = (TextView) findViewById(R.id.unitempassage);
 	    // In "feets" mode the stored level is shown after Routines.convertmetrefeet; otherwise it
 	    // is shown as is. onClick applies the same unit test on the way back.
 	    if (Maree.unitehauteur.equals("feets")) {
 	    	tunite.setText("ft");
    	    mpassage.setText(String.valueOf(Routines.convertmetrefeet(Passage.niveau,0.00)));
	    } else {
	    	tunite.setText("m");
	    	mpassage.setText(String.valueOf(Passage.niveau));
	    }

	    // Picker values run from 1 to 12, and each shows the string resource at the index one
	    // lower in Maree.mois, so value 1 shows Maree.mois[0].
	    NumberPicker MoisPicker = (NumberPicker) findViewById(R.id.MoisPickerpassage);
	    MoisPicker.setMinValue(1);
	    MoisPicker.setMaxValue(12);
	    String[] nums = new String[12];
	    nums[0] = r.getString(Maree.mois[0]);
	    nums[1] = r.getString(Maree.mois[1]);
	    nums[2] = r.getString(Maree.mois[2]);
	    nums[3] = r.getString(Maree.mois[3]);
	    nums[4] = r.getString(Maree.mois[4]);
	    nums[5] = r.getString(Maree.mois[5]);
	    nums[6] = r.getString(Maree.mois[6]);
	    nums[7] = r.getString(Maree.mois[7]);
	    nums[8] = r.getString(Maree.mois[8]);
	    nums[9] = r.getString(Maree.mois[9]);
	    nums[10] = r.getString(Maree.mois[10]);
	    nums[11] = r.getString(Maree.mois[11]);
	    MoisPicker.setDisplayedValues(nums);
	    
	    NumberPicker AnneePicker = (NumberPicker)findViewById(R.id.AnneePickerpassage);
	    AnneePicker.setMinValue(1950);
	    AnneePicker.setMaxValue(2050);
	    
    	Calendar aj = Calendar.getInstance();
    	// Coefficients.YYYY and Coefficients.MM are also set to today here; Coefficients.run later
    	// overwrites both from Maree.YYYYM and Maree.MMM.
    	Coefficients.YYYY = aj.get(Calendar.YEAR);
    	Coefficients.MM = aj.get(Calendar.MONTH)+1;
	    MoisPicker.setValue(Coefficients.MM);
	    AnneePicker.setValue(Coefficients.YYYY);

	    Button oknumberpicker = (Button) findViewById(R.id.oknumberpickermoispassage);
	    oknumberpicker.setOnClickListener(this);
	    Button konumberpicker = (Button) findViewById(R.id.konumberpickermoispassage);
	    konumberpicker.setOnClickListener(this);

}	

	@Override
	public void onClick(View v) {

		if (v.getId()==R.id.oknumberpickermoispassage) {
			EditText mpassage = (EditText) findViewById(R.id.mpassage);
			// Empty or non-numeric text: the click does nothing.
			double niveau;
			try { niveau = Double.parseDouble(String.valueOf(mpassage.getText())); }
			catch (NumberFormatException e) { return; }

 	        // A feet entry is passed through Routines.convertmetrefeet before it is stored, so
 	        // Passage.niveau keeps the form that onCreate converts for display.
 	        if (Maree.unitehauteur.equals("feets")) {
	    	    Passage.niveau = Routines.convertmetrefeet(99.9, niveau);
	        } else {
	    	    Passage.niveau = niveau;
	        }
			NumberPicker MoisPicker = (NumberPicker) findViewById(R.id.MoisPickerpassage);
			// The month is 1-based, as the picker range gives it.
			Maree.MMM = MoisPicker.getValue();
			NumberPicker AnneePicker = (NumberPicker) findViewById(R.id.AnneePickerpassage);
			Maree.YYYYM = AnneePicker.getValue();
			Routines.debug("ChoixPassage on click niveau = "+Passage.niveau+" unitehauteur = "+Maree.unitehauteur);
        
            Intent intent = new Intent(ChoixPassage.this, Passage.class);
            startActivity(intent);
		}
		else if (v.getId()==R.id.konumberpickermoispassage)
            startActivity(new Intent(this, CalculJour.class));
	}
}
