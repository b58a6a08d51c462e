/*
 * Scans each day from the first of a start month to the last of an end month on a worker thread.
 * It keeps the days whose morning or evening coefficient lies in a chosen range. The bounds, the
 * dates and the day cursor JJ/MM/AA are static fields that the caller sets before this activity
 * starts. Each kept day stores its coefficients and date in coef and its values from
 * Routines.calcul_maree in maree, up to 300 days. The worker then opens AffichCoeffannee, and the
 * actif flag lets the stop button or onDestroy end the scan early.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Coeffannee extends Activity implements Runnable, View.OnClickListener {
	/**
	 * Rows are filled from index 0 in date order; run's closing debug loop stops at the first row
	 * whose first coefficient is 0.
	 */
	static int coef[][] = new int[300][2+3];	// coef matin, coef soir, jour, mois, année
	/**
	 * Each row holds the 13 values that Routines.calcul_maree returns for one kept day, and 99.99
	 * marks an empty slot.
	 */
	static double maree[][] = new double[300][13];
	static public int coefdebut = 0;
	static public int coeffin = 0;
	static public int MMdebut = 0;
	static public int AAdebut = 0;
	static public int MMfin = 0;
	static public int AAfin = 0;
	static public int JJ = 0;
	static public int MM = 0;
	static public int AA = 0;
	static public int indice=0;
	/**
	 * Scratch copy of the current row, used to shift tide slots before they are written back.
	 */
	static double w[] = new double[13];
	Thread thread = null;
	volatile boolean actif = true;
	private ProgressBar mProgressBar;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.coeffannee);
        Routines.debug("Début Coeffannee coefdebut = "+coefdebut+" coeffin = "+coeffin+
        		" date début = "+MMdebut+"/"+AAdebut+" date fin = "+MMfin+"/"+AAfin);
        Button bstopannee = (Button) findViewById(R.id.stopannee);
        bstopannee.setOnClickListener(this);
    	Resources r = getResources();
        mProgressBar = (ProgressBar) findViewById(R.id.barcoeffannee);
        mProgressBar.setMax(100);
        TextView tbarcoeffcalcul = (TextView) findViewById(R.id.tbarcoeffannee);
        tbarcoeffcalcul.setText(r.getString(R.string.maree)+" : "+Maree.port);
        TextView titrecoeffannee = (TextView) findViewById(R.id.titrecoeffannee);
        titrecoeffannee.setText(r.getString(R.string.calculencours));

        // Cleared by onDestroy, the stop button or when the tables fill, which ends the scan early.
        actif=true;
        thread = new Thread(this);
        thread.start();
    }
    
    public void run() {
    	int i=0;
    	int j=0;
        for (i=0;i<coef.length;i++) {
    		// Every row is reset first, because the tables are static and would otherwise keep the
    		// results of an earlier scan.
    		coef[i][0] = 0; coef[i][1] = 0; coef[i][2] = 0; coef[i][3] = 0; coef[i][4] = 0;
       		for (j=0;j<maree[i].length;j++) maree[i][j]=99.99;
    	} 
        // d1 is the first day of the start month and d2 the last day of the end month, so the loop
        // covers dif+1 days. January 2024 alone gives d2-d1 = 30, which is 31 days.
        double d1 = Routines.JourJulien(AAdebut, MMdebut, 1,0,0,0);
        int njmois = Routines.nb_jour_mois(AAfin, MMfin, 1);
    	double d2 = Routines.JourJulien(AAfin, MMfin, njmois,0,0,0);
    	int dif = (int) (d2-d1);
        Routines.debug("Coeffannee dif = "+dif);
    	indice=0; 
        Context mContext = getApplicationContext();
        i=0;
        while (i<=dif && actif) {
        	// Progress is a percentage of dif: with dif = 30 and i = 15 the bar shows 50.
        	mProgressBar.setProgress((int) (100.00 / dif * i));
        	int []c = Routines.coefficient(mContext, AA, MM, JJ);
    	    // A day qualifies when either of its two coefficients falls inside coefdebut..coeffin,
    	    // bounds included.
    	    if ((c[0]>=coefdebut && c[0]<=coeffin) || (c[1]>=coefdebut && c[1]<=coeffin)) {
	       		coef[indice][0] = c[0]; coef[indice][1] = c[1]; coef[indice][2] = JJ; coef[indice][3] = MM; coef[indice][4] = AA;
    	 		double x[] = Routines.calcul_maree(mContext, coef[indice][4], coef[indice][3], coef[indice][2], 0, 0, 0, Maree.port);
            	for (j=0;j<maree[indice].length;j++) maree[indice][j]=x[j];
      		    String s = "";
      		    String s1 = "";
            	for (j=0;j<maree[indice].length;j++) {w[j]=maree[indice][j]; s1+= j + " " + maree[indice][j];}
            	double heure;
           		// heure is the summer or winter offset from Maree, added to tide times before they
           		// are compared with 24 and 12 hours.
           		if (Routines.hiverete(AA, MM, JJ).equals("ete")) heure = Maree.heureete; else heure = Maree.heurehiver;
         	    // pas de quatrième marée dans la journée
         	    if (w[3]==99.99 || w[3]+heure>=24.00) {
    				Routines.debug("Coffannee 3 marées "+indice+" w5 = "+w[2]);
               		if (Routines.hiverete(AA, MM, JJ).equals("ete")) heure = Maree.heureete; else heure = Maree.heurehiver;
               		// première marée après midi : décalage d'un rang
         	    	if (w[1]+heure>11.99) {
        	    		// Moves slots 1..2 to 2..3, 5..6 to 6..7 and 10..11 to 11..12, then blanks
        	    		// slots 1 and 5 and sets slot 10 (the emptied tide's flag) to 0.
        	    		for (j=3;j>1;j--) { w[j]=w[j-1]; w[j+4]=w[j+3]; w[j+9]=w[j+8]; }
        	    		w[1]=99.99; w[5]=99.99; w[10]=0.00;
            			for (j=0;j<maree[indice].length;j++) {maree[indice][j]=w[j]; s+= j + " " + maree[indice][j];}
            			Routines.debug("Calculmois w4 = " + i + " "+s1);
            			Routines.debug("Calculmois w3 = " + i + " "+s);
            		}
            	}
	    		// Once 300 days are stored, actif is cleared so the loop stops rather than
	    		// indexing past the tables.
	    		if (++indice>=maree.length) {
	     	    	Routines.debug("Coeffannee indice >= "+maree.length+" indice = "+indice);
	     	    	actif=false;
	     	    }
    	    }
        	// The next date comes from the Julian day plus one, which carries month and year
        	// changes such as 31/12 to 1/1.
        	int []nj = Routines.jdtodate(Routines.JourJulien(AA, MM, JJ,0,0,0)+1);
        	AA = nj[0]; MM = nj[1]; JJ = nj[2]; i++;
    	}
	    Routines.debug("Fin Coeffannee coefdebut = "+coefdebut+" coeffin = "+coeffin+
          		" date début = "+MMdebut+"/"+AAdebut+" date fin = "+MMfin+"/"+AAfin);
	     
	    i=0;
  	   	while (i<coef.length && coef[i][0]!=0) {
  	   	Routines.debug("coef = "+coef[i][0]+" "+coef[i][1]+" "+coef[i][2]+" "+coef[i][3]+" "+coef[i][4]);
	    	i++;
    	}     
 		    	
	    // The results screen is opened from the worker thread whether the scan finished, filled
	    // the tables or was stopped.
	    startActivity(new Intent(this, AffichCoeffannee.class));
    	
    } //run
    
	@Override
	protected void onDestroy() {
		// actif is cleared first so the worker's loop condition ends the scan at its next day.
		actif=false;
		super.onDestroy();
		thread.interrupt();
	} //on Destroy

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.stopannee) {
			// The worker stops at its next day and opens AffichCoeffannee itself.
			actif=false;
		}
	} //on Click
	
}
