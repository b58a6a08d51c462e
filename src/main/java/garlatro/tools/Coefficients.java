/*
 * Computes the tide coefficients of each day of one month on a worker thread, then opens
 * AffichCoefficients. run reads the month and year from Maree.MMM and Maree.YYYYM and copies them
 * into YYYY and MM. It fills the static tables coef, JJSemaine and intJJSemaine with one row per
 * day, index 0 being the 1st.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

public class Coefficients extends Activity implements Runnable {
	/**
	 * Rows past the month's last day stay at 0, or empty, because run clears all 31 before
	 * filling.
	 */
	static int coef[][] = new int[31][2];
	static String JJSemaine[] = new String[31];		// nom du jour de la semaine
	static int intJJSemaine[] = new int[31];		// Calendar.DAY_OF_WEEK
	static int YYYY=0;
	static int MM=0;
	private ProgressBar mProgressBar;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.coefficients);
        Routines.debug("Début Coefficients");
    	Resources r = getResources();
        mProgressBar = (ProgressBar) findViewById(R.id.barcoefficients);
        mProgressBar.setMax(100);
        TextView tbarcoeffcalcul = (TextView) findViewById(R.id.tbarcoefficients);
        tbarcoeffcalcul.setText(r.getString(R.string.maree)+" : "+Maree.port);
        TextView titrecoefficients = (TextView) findViewById(R.id.titrecoefficients);
        titrecoefficients.setText(r.getString(R.string.calculencours));
        Thread thread = new Thread(this);
        thread.start();
    }
    
    public void run() {
		int mois = Maree.MMM;
		int annee = Maree.YYYYM;
		Routines.debug("mois = "+mois+" année = "+annee);
		YYYY=annee;
		MM=mois;
    	Resources r = getResources();
        for (int i=0;i<31;i++) {
   			coef[i][0] = 0; coef[i][1] = 0; 
   			JJSemaine[i] = ""; intJJSemaine[i] = 0;
        }
    	int nbjour = Routines.nb_jour_mois(annee, mois, 1);
        int i=0;
        Context mContext = getApplicationContext();
        while (i<nbjour) {
			// With nbjour = 30 and i = 15 the bar shows 50.
			mProgressBar.setProgress((int) (100.00 / nbjour * i));
        	int []c = Routines.coefficient(mContext, annee, mois, i+1);
        	
        	// Calendar months are 0-based, hence mois-1. DAY_OF_WEEK gives 1 (Sunday) to 7
        	// (Saturday), used directly as the index into Maree.pJourSemaine.
        	Calendar today = Calendar.getInstance();
        	today.set(Calendar.YEAR, annee);
    		today.set(Calendar.MONTH, mois-1);
        	today.set(Calendar.DAY_OF_MONTH, i+1);
        	intJJSemaine[i] = today.get(Calendar.DAY_OF_WEEK);
        	JJSemaine[i] = r.getString(Maree.pJourSemaine[intJJSemaine[i]]);
        	coef[i][0] = c[0]; coef[i][1] = c[1];
       		i++;
    	    }
    		    	
        Intent intent2 = new Intent(Coefficients.this, AffichCoefficients.class);
        startActivity(intent2);
    }
}
