/*
 * Starts the application and holds, as static fields, the state every activity shares: settings,
 * the displayed port and date, screen sizes, thresholds, the port list and the harmonic constants
 * of the loaded port. On launch it has Routines.ChargeFichiers restore settings, ports, the saved
 * port and its constants. It then goes straight to CalculJour when a port with constants is
 * available, or else to the port chooser named by choixport. Other activities read and overwrite
 * these fields directly, so only what Routines writes to files outlives the process.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

public class Maree extends Activity {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE Maree	: LANCEMENT DE L'APPLICATION ET DONNEES COMMUNES A TOUTES LES ACTIVITES
	//
	//*********************************************************************************************************************************

	static String Appli = "Maree";
	/**
	 * Port affiché, dernier port sauvegardé, mode de choix du port ("liste", "favoris", "carte")
	 */
	static String port = "";
	static String ancienport = "";
	static String choixport = "liste";
	/**
	 * "metres" ou "feets"; "europe" ou "anglais"; "jjmmaa", "jjiiaa", "iijjaa" ou "aammjj"
	 */
	static String unitehauteur = "metres";
	static String formatheures = "europe";
	static String formatdates = "jjmmaa";
	static String langue = Locale.getDefault().getLanguage();
	static String JJSemaine = "";
	static String moisS = "";

	/**
	 * Displayed date, which ChargeFichiers fills from the device calendar only while YYYY is still
	 * 0. HH, MN and SS give the instant that Marnage and Passage pass to the constituents calls.
	 */
	static int YYYY, MM, JJ, HH, MN, SS;
	/**
	 * Month and year shown by month views such as Passage, kept apart from the displayed day.
	 */
	static int YYYYM, MMM;
	static int largeurecran, hauteurecran, hmax;
	static int calculjourheight, seuilheight, previsionheight;

	/**
	 * Heights from Routines are relative to the mean level and get niveau_moyen added for display.
	 * heureete and heurehiver are the hours added to UT to get local time.
	 */
	static double niveau_moyen, latitude, longitude, heureete, heurehiver;
	/**
	 * A threshold of 0 means none, and ChargementSeuil derives affichseuil from these two.
	 */
	static double seuil, seuil2, heurealerte, hauteuralerte;

	static boolean saisieDate = false;
	static boolean ajustseuil = false;
	static boolean affichseuil = false;
	static boolean hauteur = false;
	static boolean indicationmimaree = false;
	static boolean diffusion = false;
	static boolean diffusionhauteur = true;
	static boolean changecouleurs = false;

	/**
	 * Liste des ports : [0] fichier, [1] latitude, [2] longitude, [3] région, [4] nom affiché.
	 * Une case " " marque la fin de la liste (ou une liste non chargée).
	 */
	static String[][] ports = nouveauxPorts();

	/**
	 * Constantes harmoniques du port chargé et constituants calculés pour la date de référence
	 */
	static String[] nomConstante = new String[0];
	/**
	 * These arrays have the same length as nomConstante. Routines.constituents rewrites speed,
	 * equilbrm and nodefctr in place for each reference instant.
	 */
	static double[] ampli = new double[0];
	static double[] phase = new double[0];
	static double[] speed = new double[0];
	static double[] equilbrm = new double[0];
	static double[] nodefctr = new double[0];

	static int[] mois = { R.string.pjanvier, R.string.pfevrier, R.string.pmars, R.string.pavril, R.string.pmai,
			R.string.pjuin, R.string.pjuillet, R.string.paout, R.string.pseptembre, R.string.poctobre,
			R.string.pnovembre, R.string.pdecembre };
	/**
	 * Index 0 is unused, so index 1 is Sunday through index 7 for Saturday.
	 */
	static int[] JourSemaine = { 0, R.string.pdimanche, R.string.plundi, R.string.pmardi, R.string.pmercredi,
			R.string.pjeudi, R.string.pvendredi, R.string.psamedi };
	/**
	 * Same array as JourSemaine, not a copy.
	 */
	static int[] pJourSemaine = JourSemaine;

	static String[][] nouveauxPorts() {
		// 100 rows of five fields, every field " ", so an unfilled row reads as the end of the
		// list.
		String[][] p = new String[100][5];
		for (String[] ligne : p) java.util.Arrays.fill(ligne, " ");
		return p;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		Routines.ChargeFichiers(context);
		Intent intent;
		// Needs both a readable Port.txt and at least one loaded constant; otherwise the user is
		// sent to pick a port.
		if (Routines.VerifAppli(context) && nomConstante.length > 0) {
			// Jour du port sauvegardé : aujourd'hui
			MM = 0;
			saisieDate = false;
			intent = new Intent(this, CalculJour.class);
		} else if (choixport.equals("favoris")) intent = new Intent(this, ChoixFavoris.class);
		else if (choixport.equals("carte")) intent = new Intent(this, ChoixPortsCarte.class);
		else intent = new Intent(this, ChoixPorts.class);
		startActivity(intent);
		// Finished so that going back from the next screen does not return to this launcher.
		finish();
	}
}
