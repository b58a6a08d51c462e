package garlatro.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Properties;

public class Routines {

	//*********************************************************************************************************************************
	//
	//	Routines	: CALCULS DE MAREE, SAUVEGARDES, DATES, HEURES, UNITES ET DESSINS COMMUNS AUX ACTIVITES
	//
	//*********************************************************************************************************************************

	//=== MOTEUR DE MAREE ===

	public static void constituents(Context context, int YYYY, int MM, int JJ, int HH, int MN, int SS, String port) {
	}

	public static double amplitude(double t, String port) {
		return 0;
	}

	public static double[] calcul_maree(Context context, int YYYY, int MM, int JJ, int HH, int MN, int SS, String port) {
		return new double[13];
	}

	public static double[] CalculPrevision(int heure, int minute, double hauteur) {
		return new double[5];
	}

	public static int[] coefficient(Context context, int YYYY, int MM, int JJ) {
		return new int[2];
	}

	public static void ChargePorts(Context context) {
	}

	public static void ChargementFichier(Context context, String fichier) {
	}


	//=== FIN MOTEUR DE MAREE ===

	//=== SAUVEGARDES ET CHARGEMENTS ===

	/**
	 * Fichier du port choisi : une ligne "fichier;port"
	 */
	static final String FICHIERPORT = "Port.txt";
	static final String FICHIERPARAMETRES = "Parametres.txt";

	public static boolean VerifAppli(Context context) {
		Maree.Appli = "Maree";
		return LitPort(context) != null;
	}

	private static String[] LitPort(Context context) {
		try {
			BufferedReader fichier = new BufferedReader(new InputStreamReader(context.openFileInput(FICHIERPORT)));
			String[] ligne = fichier.readLine().split(";");
			fichier.close();
			return ligne.length == 2 ? ligne : null;
		} catch (Throwable t) {
			return null;
		}
	}

	public static void ChargeFichiers(Context context) {
		Properties p = new Properties();
		try {
			InputStream fichier = context.openFileInput(FICHIERPARAMETRES);
			p.load(fichier);
			fichier.close();
		} catch (Throwable t) {
			debug("ChargeFichiers pas de paramètres");
		}
		Maree.unitehauteur = p.getProperty("unitehauteur", Maree.unitehauteur);
		Maree.formatheures = p.getProperty("formatheures", Maree.formatheures);
		Maree.formatdates = p.getProperty("formatdates", Maree.formatdates);
		Maree.choixport = p.getProperty("choixport", Maree.choixport);
		Maree.hauteur = Boolean.parseBoolean(p.getProperty("hauteur", String.valueOf(Maree.hauteur)));
		Maree.indicationmimaree = Boolean.parseBoolean(p.getProperty("indicationmimaree", String.valueOf(Maree.indicationmimaree)));
		Maree.calculjourheight = Integer.parseInt(p.getProperty("calculjourheight", String.valueOf(Maree.calculjourheight)));
		Maree.seuilheight = Integer.parseInt(p.getProperty("seuilheight", String.valueOf(Maree.seuilheight)));
		Maree.previsionheight = Integer.parseInt(p.getProperty("previsionheight", String.valueOf(Maree.previsionheight)));
		Maree.heurealerte = Double.parseDouble(p.getProperty("heurealerte", String.valueOf(Maree.heurealerte)));
		Maree.hauteuralerte = Double.parseDouble(p.getProperty("hauteuralerte", String.valueOf(Maree.hauteuralerte)));

		ChargePorts(context);
		String[] port = LitPort(context);
		if (port != null) {
			Maree.ancienport = port[1];
			Maree.port = port[1];
			ChargementFichier(context, port[0]);
			ChargementSeuil(context, port[1]);
		}
		if (Maree.YYYY == 0) {
			Calendar calendar = Calendar.getInstance();
			Maree.YYYY = calendar.get(Calendar.YEAR);
			Maree.MM = calendar.get(Calendar.MONTH) + 1;
			Maree.JJ = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}

	public static void SauvePort(Context context, String fichierport, String port) {
		try {
			OutputStreamWriter fichier = new OutputStreamWriter(context.openFileOutput(FICHIERPORT, 0));
			fichier.write(fichierport + ";" + port + "\n");
			fichier.close();
			Maree.ancienport = port;
		} catch (Throwable t) {
			debug("Pb creation fichier " + FICHIERPORT);
		}
	}

	/**
	 * Lit le fichier écrit par CalculJour.SauveSeuil : "Seuil" + port (espaces en "_") + ".txt", une ligne "seuil;seuil2"
	 */
	public static void ChargementSeuil(Context context, String port) {
		Maree.seuil = 0;
		Maree.seuil2 = 0;
		try {
			BufferedReader fichier = new BufferedReader(new InputStreamReader(context.openFileInput("Seuil" + port.replace(" ", "_") + ".txt")));
			String[] ligne = fichier.readLine().split(";");
			fichier.close();
			Maree.seuil = Double.parseDouble(ligne[0]);
			Maree.seuil2 = Double.parseDouble(ligne[1]);
		} catch (Throwable t) {
			debug("ChargementSeuil pas de seuil pour " + port);
		}
		Maree.affichseuil = Maree.seuil != 0 || Maree.seuil2 != 0;
	}

	public static void SauveParametres(Context context) {
		Properties p = new Properties();
		p.setProperty("unitehauteur", Maree.unitehauteur);
		p.setProperty("formatheures", Maree.formatheures);
		p.setProperty("formatdates", Maree.formatdates);
		p.setProperty("choixport", Maree.choixport);
		p.setProperty("hauteur", String.valueOf(Maree.hauteur));
		p.setProperty("indicationmimaree", String.valueOf(Maree.indicationmimaree));
		p.setProperty("calculjourheight", String.valueOf(Maree.calculjourheight));
		p.setProperty("seuilheight", String.valueOf(Maree.seuilheight));
		p.setProperty("previsionheight", String.valueOf(Maree.previsionheight));
		p.setProperty("heurealerte", String.valueOf(Maree.heurealerte));
		p.setProperty("hauteuralerte", String.valueOf(Maree.hauteuralerte));
		try {
			OutputStream fichier = context.openFileOutput(FICHIERPARAMETRES, 0);
			p.store(fichier, null);
			fichier.close();
		} catch (Throwable t) {
			debug("Pb creation fichier " + FICHIERPARAMETRES);
		}
	}

	public static void ChargeCouleurs(Context context, String activite) {
	}


	//=== FIN SAUVEGARDES ET CHARGEMENTS ===

	//=== DATES, HEURES, UNITES ===

	public static double JourJulien(int YYYY, int MM, int JJ, int HH, int MN, int SS) {
		return 0;
	}

	public static int[] jdtodate(double jd) {
		return new int[6];
	}

	public static int nb_jour_mois(int YYYY, int MM, int jour) {
		return 30;
	}

	public static String hiverete(int YYYY, int MM, int JJ) {
		return "hiver";
	}

	public static int[] converheure(double heure) {
		return new int[2];
	}

	public static double converdoubleheure(int heure, int minute, String s) {
		return 0;
	}

	public static String tradheure(int heure, int minute) {
		return "";
	}

	public static String formatheure(int n, double heure, int YYYY, int MM, int JJ) {
		return "";
	}

	public static String Affichmesure(double metres, double valeur, int decimales, boolean unite) {
		return "";
	}

	public static String AffichmesureUS(double metres, double valeur, int decimales, boolean unite) {
		return "";
	}

	public static double convertmetrefeet(double metres, double feet) {
		return 0;
	}

	public static int calculdistance(double lat1, double lat2, double lon1, double lon2) {
		return 0;
	}

	public static int direction(double lat1, double lat2, double lon1, double lon2) {
		return 0;
	}

	public static int conv_km_miles(int km) {
		return 0;
	}

	public static float convertPixelToDp(int px, Context context) {
		return 0;
	}

	public static CharSequence fromHtml(String html) {
		return html;
	}

	public static void debug(String s) {
	}


	//=== FIN DATES, HEURES, UNITES ===

	//=== CIEL ET DESSINS ===

	public static int[] levercouchersoleil(int type, int YYYY, int MM, int JJ, double latitude, double longitude, double decalage) {
		return new int[5];
	}

	public static String[] CalculPhaseLune(Context context, int YYYY, int MM, int JJ) {
		return new String[] { "", "NL" };
	}

	public static double fractionlune(int YYYY, int MM, int JJ) {
		return 0;
	}

	public static void Dessinseuil(double seuil, Paint mPaint, Canvas canvas, int x, int fontpix, double conversion, Resources res,
			double ampli_mini, double ampli_max, int echelle, int dimxecran) {
	}

	public static void DessinValeurSeuil(Paint mPaint, Canvas canvas, double conversion, int fontpix, Resources res) {
	}


	//=== FIN CIEL ET DESSINS ===
}
