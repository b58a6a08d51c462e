package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Fills one row per day of the chosen month on a worker thread, then opens AffichCalculMois to
 * show the static tables.
 */
public class CalculMois extends Activity implements Runnable {
	/**
	 * Rows are days (index 0 = day 1); the 15 columns follow the order assigned in run(). w is a
	 * scratch copy of the current row.
	 */
	static double[][] zone = new double[31][15];
	private ProgressBar mProgressBar;
	static String[] JJSemaine = new String[31];
	static double[] w = new double[15];

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculmois);
		Routines.debug("Début CalculMois");
		Resources res = getResources();
		// préparation de la barre de progression
		mProgressBar = (ProgressBar) findViewById(R.id.barcalculmois);
		mProgressBar.setMax(100);
		TextView lbarcalculmois = (TextView) findViewById(R.id.tbarcalculmois);
		lbarcalculmois.setText(res.getString(R.string.maree) + " : " + Maree.port);
		TextView ltitrecalcul = (TextView) findViewById(R.id.titrecalculmois);
		ltitrecalcul.setText(res.getString(R.string.calculencours));
		new Thread(this).start();

	}

	public void run() {
		String traceheures = "";
		// Clears all 31 rows so that days past the end of a shorter month stay 0 and "".
		for (int i = 0; i < 31; i++) {
			JJSemaine[i] = "";
			for (int j = 0; j < zone[i].length; j++) zone[i][j] = 0.0;

		}
		int nombre_jour = Routines.nb_jour_mois(Maree.YYYYM, Maree.MMM, 1);
		for (int jour = 0; jour < nombre_jour; jour++) {
			// Example: 30 days, jour 15 gives 15 × (100 / 30.0) = 50 %.
			mProgressBar.setProgress((int) (jour * (100 / (double) nombre_jour)));
			// récupération des résultats de la marée
			Context c=getApplicationContext();
			// Days are passed 1-based while rows are 0-based.
			double[] tab = Routines.calcul_maree(c, Maree.YYYYM, Maree.MMM, jour+1, 0, 0, 0, Maree.port);
			int [] cof=Routines.coefficient(c, Maree.YYYYM, Maree.MMM,jour+1);
			Calendar now1 = Calendar.getInstance();
			now1.set(Calendar.YEAR, Maree.YYYYM);
			// Calendar months are 0-based; Maree.MMM is 1-based.
			now1.set(Calendar.MONTH,Maree.MMM - 1);
			now1.set(Calendar.DAY_OF_MONTH, jour+1);
			// DAY_OF_WEEK runs 1..7, so pJourSemaine is indexed up to 7.
			zone[jour][0]=now1.get(Calendar.DAY_OF_WEEK);			//jour de la semaine
			Resources res = getResources();
			JJSemaine[jour]=res.getString(Maree.pJourSemaine[(int)zone[jour][0]]);
			zone[jour][1] = cof[0];	//coefficient
			zone[jour][2] = cof[1];	//coefficient étale
			zone[jour][3] = tab[0]; // heure pleine mer 1
			zone[jour][4] = tab[4]; // hauteur pleine mer 1
			zone[jour][5] = tab[1]; // heure pleine mer 2
			zone[jour][6] = tab[5]; // hauteur pleine mer 2
			zone[jour][7] = tab[2]; // heure basse mer 1
			zone[jour][8] = tab[6]; // hauteur basse mer 1
			zone[jour][9] = tab[3]; // heure basse mer 2
			zone[jour][10] = tab[7]; // hauteur basse mer 2
			zone[jour][11] = tab[9]; // heure étale basse
			zone[jour][12] = tab[10]; // hauteur étale basse 
			zone[jour][13] = tab[11]; // heure étale haute 
			zone[jour][14] = tab[12]; // hauteur étale haute 
			traceheures = "";
			for (int i = 0; i < zone[jour].length; i++) {
				w[i] = zone[jour][i];
				traceheures = traceheures + i + " " + zone[jour][i];
			}

			// récupération des heures des marées
			double heure_ref = 99.99;
			if (Routines.hiverete(Maree.YYYYM, Maree.MMM, jour+1).equals("ete")) {
				heure_ref = w[9] + Maree.heureete;
			} else	{
				heure_ref = w[9] + Maree.heurehiver;}
			// b14 != 99.99 et (b14 + décalage horaire) < 24 : 4 marées
			// sinon 3 marées
			//Traitement des sur-bordées
			if (w[9] == 99.99 || heure_ref >= 24) {
				// 3 marées
				Routines.debug("CalculMois 3 marées " + (jour+1) + " w5 = " + w[5] );
				if (Routines.hiverete(Maree.YYYYM, Maree.MMM, jour+1).equals("ete")) heure_ref = w[5]  + Maree.heureete;
				else heure_ref = w[5]  + Maree.heurehiver;
				// Si on a un problème sur la seconde marée du matin
				// On reclasse les heures de sorte que passer de 4 à 3 marées
				if (heure_ref > 11.99) {
					// on déplace les heures basses et pleines entre les positions
					// 6 et 12 d'un rang
					for (int i = 10; i > 6; i--) w[i] = w[i - 2];
					// on signale l'absence de marées en W6 et W7
					w[5] = 99.99;
					w[6] = 99.99;
					// on replace les heures étales aux bonnes places
					for (int i = 13; i > 11; i--) w[i + 1] = w[i];
					w[12] = 0.0;
					String traceheures3 = "";
					// The row is written back only on this path; otherwise zone already holds the
					// original values.
					for (int i = 0; i < zone[jour].length; i++) {
						zone[jour][i]=w[i];
						traceheures3 = traceheures3 + i + " " + zone[jour][i];
					}
					Routines.debug("Calculmois w4 = " + jour + " " + traceheures);
					Routines.debug("Calculmois w3 = " + jour + " " + traceheures3);
				}
			}
		}
		Intent intent = new Intent(CalculMois.this, AffichCalculMois.class);
		startActivity(intent);
	}
}
