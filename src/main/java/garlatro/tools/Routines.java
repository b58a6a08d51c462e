/*
 * Computes tides for the chosen port by harmonic sum and serves every activity with shared helpers
 * for saved settings, dates, hours, units and drawing. The tide engine works on the Maree arrays.
 * ChargementFichier fills names, amplitudes and phases, and constituents then fills speed, V0+u
 * and f for a reference instant. amplitude, calcul_maree, CalculPrevision and the drawing helpers
 * read heights as hours after that instant, so a file must be loaded and constituents run before
 * any height is asked for, and a later constituents call moves the reference for every caller.
 * coefficient keeps its own cached Brest constants and never touches the Maree arrays.
 */
package garlatro.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleUnaryOperator;

public class Routines {

	//*********************************************************************************************************************************
	//
	//	Routines	: CALCULS DE MAREE, SAUVEGARDES, DATES, HEURES, UNITES ET DESSINS COMMUNS AUX ACTIVITES
	//
	//*********************************************************************************************************************************

	//=== MOTEUR DE MAREE ===

	/**
	 * Constituants connus : nom, coefficients de T (angle horaire du soleil moyen), s, h, p, p1, phase (degrés), puis les
	 * facteurs nodaux de Schureman qui le composent (m M2, i M2 inversé, o O1, k K1, K K2, j J1, O OO1, l L2, t M3, a Mm, f Mf)
	 */
	private static final String[] CONSTITUANTS = {
		"SA 0 0 1 0 0 0 -", "SSA 0 0 2 0 0 0 -", "MM 0 1 0 -1 0 0 a", "MSF 0 2 -2 0 0 0 i", "MF 0 2 0 0 0 0 f",
		"2Q1 1 -4 1 2 0 90 o", "SGM 1 -4 3 0 0 90 o", "Q1 1 -3 1 1 0 90 o", "RHO1 1 -3 3 -1 0 90 o", "O1 1 -2 1 0 0 90 o",
		"P1 1 0 -1 0 0 90 -", "S1 1 0 0 0 0 0 -", "K1 1 0 1 0 0 -90 k", "J1 1 1 1 -1 0 -90 j", "OO1 1 2 1 0 0 -90 O",
		"EP2 2 -5 4 1 0 0 m", "2N2 2 -4 2 2 0 0 m", "MU2 2 -4 4 0 0 0 m", "N2 2 -3 2 1 0 0 m", "NU2 2 -3 4 -1 0 0 m",
		"M2 2 -2 2 0 0 0 m", "LAMBDA2 2 -1 0 1 0 180 m", "L2 2 -1 2 -1 0 180 l", "T2 2 0 -1 0 1 0 -", "S2 2 0 0 0 0 0 -",
		"R2 2 0 1 0 -1 180 -", "K2 2 0 2 0 0 0 K", "MKS2 2 -2 4 0 0 0 mK", "2SM2 2 2 -2 0 0 0 i", "M3 3 -3 3 0 0 180 t",
		"MN4 4 -5 4 1 0 0 mm", "M4 4 -4 4 0 0 0 mm", "MS4 4 -2 2 0 0 0 m", "N4 4 -6 4 2 0 0 mm", "S4 4 0 0 0 0 0 -",
		"2MK5 5 -4 5 0 0 -90 mmk", "2MO5 5 -6 5 0 0 90 mmo", "M6 6 -6 6 0 0 0 mmm", "2MS6 6 -4 4 0 0 0 mm", "M8 8 -8 8 0 0 0 mmmm" };
	private static final Map<String, String[]> TABLE = new HashMap<>();
	static {
		// Keys each entry by the text before its first space. The split array keeps the name at
		// [0], the five multipliers at [1..5], the phase at [6] and the nodal letters at [7],
		// which is how calculConstituants indexes it.
		for (String c : CONSTITUANTS) TABLE.put(c.substring(0, c.indexOf(' ')), c.split(" "));
	}
	/** Vitesses de T, s, h, p, p1 en degrés par heure (termes linéaires des polynômes de longitudes() / 876600 h par siècle) */
	private static final double[] VITESSES = { 15.0, 481267.88123421 / 876600, 36000.76983 / 876600, 4069.0137287 / 876600, 1.71946 / 876600 };
	/** Jour julien de l'instant de référence des derniers constituants de Maree */
	private static double reference;
	/** Constantes de Brest pour les coefficients : noms, amplitudes, phases, décalages horaires {hiver, été} */
	private static String[] nomsBrest;
	private static double[] ampliBrest, phaseBrest, decalageBrest;

	public static void constituents(Context context, int YYYY, int MM, int JJ, int HH, int MN, int SS, String port) {
		// Stored for CalculPrevision, which converts local hours of the displayed day into hours
		// after this instant; coefficient does not update it.
		reference = JourJulien(YYYY, MM, JJ, HH, MN, SS);
		// maree() hands out the Maree arrays themselves, so the results land directly in
		// Maree.speed, Maree.equilbrm and Maree.nodefctr. Those arrays must already have
		// nomConstante's length, as ChargementFichier leaves them.
		calculConstituants(reference, Maree.nomConstante, maree());
	}

	public static double amplitude(double t, String port) {
		// Height above the mean level, without niveau_moyen, t hours after the last reference.
		// Before any constituents call the factors are all zero and the result is 0.
		return somme(t, 0, maree());
	}

	public static double[] calcul_maree(Context context, int YYYY, int MM, int JJ, int HH, int MN, int SS, String port) {
		// Moves the reference to the given instant, so that instant's 0 h UT lies h0 hours earlier
		// for extremes.
		constituents(context, YYYY, MM, JJ, HH, MN, SS, port);
		// Layout of the result: [0..3] are UT hours of up to four extremes of the local day,
		// possibly negative. [4..7] are their heights above the mean level, with 99.99 in unused
		// slots, [8] is the highest retained height, and [9..12] hold 1 for a high water and 0
		// otherwise.
		return extremes(HH + MN / 60.0 + SS / 3600.0, decalage(YYYY, MM, JJ), maree());
	}

	public static double[] CalculPrevision(int heure, int minute, double hauteur) {
		double[] r = new double[5];
		double[][] c = maree();
		// Heure locale du jour Maree.YYYY/MM/JJ -> heures après la référence des constituants
		double d = (JourJulien(Maree.YYYY, Maree.MM, Maree.JJ, 0, 0, 0) - reference) * 24.0
				- (hiverete(Maree.YYYY, Maree.MM, Maree.JJ).equals("ete") ? Maree.heureete : Maree.heurehiver);
		// Example: with the reference at 0 h UT of the displayed day and a summer offset of 2, d
		// is -2, so local 14:00 is read 12 hours after the reference. A zero hauteur makes this a
		// height query: r[1] echoes the local hour and r[0] is the height there, mean level
		// included.
		if (hauteur == 0) {
			r[1] = heure + minute / 60.0;
			r[0] = somme(r[1] + d, 0, c) + Maree.niveau_moyen;
		} else {
			r[0] = hauteur;
			// Otherwise r[1..4] receive, in order, the local hours in [0, 24[ where the water
			// crosses hauteur. Unused slots stay 0, which callers test for.
			double[] t = new double[4];
			int n = racines(x -> somme(x + d, 0, c) + Maree.niveau_moyen - hauteur, 0, 24, t);
			System.arraycopy(t, 0, r, 1, n);
		}
		return r;
	}

	public static int[] coefficient(Context context, int YYYY, int MM, int JJ) {
		// brest.txt is read on first use and kept. If it yields no constants, the read is retried
		// on the next call and the result is {0, 0}, because extremes then returns only empty
		// slots.
		if (nomsBrest == null || nomsBrest.length == 0) {
			double[][] c = new double[5][];
			List<String[]> lignes = lecture(context, "brest.txt");
			nomsBrest = constantes(lignes, c);
			ampliBrest = c[0];
			phaseBrest = c[1];
			// Offsets for winter [0] and summer [1] come from the heurehiver and heureete lines; a
			// missing line leaves 0.
			decalageBrest = new double[2];
			for (String[] l : lignes) {
				if (l[0].equals("heurehiver")) decalageBrest[0] = Double.parseDouble(l[1]);
				else if (l[0].equals("heureete")) decalageBrest[1] = Double.parseDouble(l[1]);
			}
		}
		int n = nomsBrest.length;
		// Fresh speed, V0+u and factor arrays are made on each call, so the cached amplitudes and
		// phases are shared but nothing in Maree is written.
		double[][] c = { ampliBrest, phaseBrest, new double[n], new double[n], new double[n] };
		calculConstituants(JourJulien(YYYY, MM, JJ, 0, 0, 0), nomsBrest, c);
		// h0 is 0 because the constants were computed at 0 h UT of the date.
		double[] m = extremes(0, decalageBrest[hiverete(YYYY, MM, JJ).equals("ete") ? 1 : 0], c);
		// Chaque pleine mer avec la basse mer qui la suit, ou celle d'avant quand aucune ne suit dans la journée
		int[] coef = new int[2];
		int k = 0;
		for (int i = 0; i < 4 && k < 2; i++) {
			if (m[i + 9] != 1) continue;
			// Extremes alternate, so the next slot, when filled, is the following low water. When
			// i is 3 or the next slot is empty, the previous slot is used instead, and a high
			// water in slot 0 with nothing after it gets no coefficient.
			int b = (i < 3 && m[i + 5] != 99.99) ? i + 1 : i - 1;
			// Example: a high water at 3.00 over a low at -3.10 gives round(100 × 6.10 / 6.10) =
			// 100. At most two coefficients are produced, and an absent one stays 0.
			if (b >= 0) coef[k++] = (int) Math.round(100 * (m[i + 4] - m[b + 4]) / 6.10);
		}
		return coef;
	}

	public static void ChargePorts(Context context) {
		// Clearing to blank rows first leaves the " " end marker after the last port of a shorter
		// ports.txt. Lines past the hundredth are dropped, and each row is the raw split line, so
		// it has as many fields as the line had.
		Maree.ports = Maree.nouveauxPorts();
		List<String[]> lignes = lecture(context, "ports.txt");
		for (int i = 0; i < lignes.size() && i < Maree.ports.length; i++) Maree.ports[i] = lignes.get(i);
	}

	public static void ChargementFichier(Context context, String fichier) {
		// Two-field lines are site settings, matched by key, with unknown keys ignored;
		// three-field lines are constants, read by constantes. A two-field line whose value is not
		// a number throws NumberFormatException out of this method.
		List<String[]> lignes = lecture(context, fichier);
		for (String[] l : lignes) {
			if (l.length != 2) continue;
			double v = Double.parseDouble(l[1]);
			if (l[0].equals("niveau_moyen")) Maree.niveau_moyen = v;
			else if (l[0].equals("latitude")) Maree.latitude = v;
			else if (l[0].equals("longitude")) Maree.longitude = v;
			else if (l[0].equals("heurehiver")) Maree.heurehiver = v;
			else if (l[0].equals("heureete")) Maree.heureete = v;
		}
		// speed, equilbrm and nodefctr come back zeroed, so heights stay 0 until constituents
		// fills them for a date.
		double[][] c = new double[5][];
		Maree.nomConstante = constantes(lignes, c);
		Maree.ampli = c[0];
		Maree.phase = c[1];
		Maree.speed = c[2];
		Maree.equilbrm = c[3];
		Maree.nodefctr = c[4];
		debug("ChargementFichier " + fichier + " : " + Maree.nomConstante.length + " constantes, niveau moyen " + Maree.niveau_moyen);
	}

	/** Lignes utiles d'un fichier des assets (hors commentaires « # »), découpées sur « ; » ; aucune si le fichier manque */
	private static List<String[]> lecture(Context context, String fichier) {
		List<String[]> lignes = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(context.getAssets().open(fichier), "UTF-8"))) {
			String l;
			while ((l = r.readLine()) != null) if (!l.startsWith("#") && l.contains(";")) lignes.add(l.split(";", -1));
		} catch (Exception e) {
			debug("Lecture de " + fichier + " impossible : " + e);
		}
		return lignes;
	}

	/** Constantes « nom;amplitude;phase » des lignes : rend les noms, remplit c = {ampli, phase, speed, equilbrm, nodefctr} */
	private static String[] constantes(List<String[]> lignes, double[][] c) {
		List<String[]> k = new ArrayList<>();
		// Only lines of exactly three fields are constants, and their order in the file becomes
		// the order of every constant array.
		for (String[] l : lignes) if (l.length == 3) k.add(l);
		String[] noms = new String[k.size()];
		// All five rows get the same length, with rows 2 to 4 left at 0 for calculConstituants.
		for (int j = 0; j < 5; j++) c[j] = new double[noms.length];
		for (int j = 0; j < noms.length; j++) {
			noms[j] = k.get(j)[0];
			c[0][j] = Double.parseDouble(k.get(j)[1]);
			c[1][j] = Double.parseDouble(k.get(j)[2]);
		}
		return noms;
	}

	private static double[][] maree() {
		// The rows are the Maree arrays, not copies, so writes through this array change Maree. A
		// later ChargementFichier that replaces those arrays is not seen by a result taken
		// earlier.
		return new double[][] { Maree.ampli, Maree.phase, Maree.speed, Maree.equilbrm, Maree.nodefctr };
	}

	/** Longitudes moyennes en degrés au jour julien jd (Meeus) : s lune, h soleil, p périgée lunaire, N noeud, p1 périgée solaire */
	private static double[] longitudes(double jd) {
		// T is counted in Julian centuries from JD 2451545.0, and the angles are returned
		// unreduced, in degrees.
		double T = (jd - 2451545.0) / 36525.0;
		return new double[] { 218.3164477 + 481267.88123421 * T - 0.0015786 * T * T, 280.46646 + 36000.76983 * T + 0.0003032 * T * T,
				83.3532465 + 4069.0137287 * T - 0.0103200 * T * T, 125.04452 - 1934.136261 * T + 0.0020708 * T * T,
				282.93735 + 1.71946 * T + 0.00046 * T * T };
	}

	/** Vitesse (c[2], degrés/heure), V0+u (c[3], degrés) et f (c[4]) de chaque constituant à l'instant jd ; inconnu : f = 0 */
	private static void calculConstituants(double jd, String[] noms, double[][] c) {
		double[] l = longitudes(jd);
		// The Julian day begins at noon, so 0 h UT has fraction 0.5 and gives T = 180°. N is left
		// out of arg and enters only through the nodal terms.
		double[] arg = { 360.0 * (jd - Math.floor(jd)), l[0], l[1], l[2], l[4] };
		// Facteurs nodaux de Schureman : inclinaison I de l'orbite lunaire sur l'équateur, nu, xi, nu', 2nu''
		double N = Math.toRadians(((l[3] % 360) + 360) % 360), w = Math.toRadians(23.4393), i = Math.toRadians(5.145);
		double I = Math.acos(Math.cos(i) * Math.cos(w) - Math.sin(i) * Math.sin(w) * Math.cos(N));
		double nu = Math.atan2(Math.sin(i) * Math.sin(N), Math.cos(i) * Math.sin(w) + Math.sin(i) * Math.cos(w) * Math.cos(N));
		double xi = N - nu - 2 * Math.atan2(Math.sin((w - i) / 2) / Math.sin((w + i) / 2) * Math.sin(N / 2), Math.cos(N / 2));
		double nu1 = Math.atan2(Math.sin(2 * I) * Math.sin(nu), Math.sin(2 * I) * Math.cos(nu) + 0.3347);
		double nu2 = Math.atan2(Math.pow(Math.sin(I), 2) * Math.sin(2 * nu), Math.pow(Math.sin(I), 2) * Math.cos(2 * nu) + 0.0727);
		double fM2 = Math.pow(Math.cos(I / 2), 4) / 0.9154, uM2 = 2 * xi - 2 * nu;
		double tg = Math.pow(Math.tan(I / 2), 2), P = Math.toRadians(l[2]) - xi;
		double fL2 = fM2 * Math.sqrt(1 - 12 * tg * Math.cos(2 * P) + 36 * tg * tg);
		double uL2 = uM2 - Math.atan2(Math.sin(2 * P), 1 / (6 * tg) - Math.cos(2 * P));
		// Each letter picks the same index in f and u below. A repeated letter applies its factor
		// again, so M4's "mm" gives f = fM2² and u = 2·uM2, while "-" matches nothing.
		String lettres = "miokKjOltaf";
		double[] f = { fM2, fM2, Math.sin(I) * Math.pow(Math.cos(I / 2), 2) / 0.3800,
				Math.sqrt(0.8965 * Math.pow(Math.sin(2 * I), 2) + 0.6001 * Math.sin(2 * I) * Math.cos(nu) + 0.1006),
				Math.sqrt(19.0444 * Math.pow(Math.sin(I), 4) + 2.7702 * Math.pow(Math.sin(I), 2) * Math.cos(2 * nu) + 0.0981),
				Math.sin(2 * I) / 0.7214, Math.sin(I) * Math.pow(Math.sin(I / 2), 2) / 0.0164, fL2,
				Math.pow(Math.cos(I / 2), 6) / 0.8758, (2 / 3.0 - Math.pow(Math.sin(I), 2)) / 0.5021, Math.pow(Math.sin(I), 2) / 0.1578 };
		double[] u = { uM2, -uM2, 2 * xi - nu, -nu1, -nu2, -nu, -2 * xi - nu, uL2, 1.5 * uM2, 0, -2 * xi };
		for (int k = 0; k < noms.length; k++) {
			String[] d = TABLE.get(noms[k]);
			c[2][k] = 0;
			c[3][k] = 0;
			// A name absent from CONSTITUANTS gets speed 0, V0+u 0 and f 0, so it adds nothing to
			// somme.
			c[4][k] = (d == null) ? 0 : 1;
			if (d == null) continue;
			for (int j = 0; j < 5; j++) {
				int n = Integer.parseInt(d[j + 1]);
				// Example for M2 (2 -2 2 0 0): speed = 2×15 − 2×0.5490165 + 2×0.0410686 ≈ 28.9841
				// °/h, and V0 = 2T − 2s + 2h before its nodal u.
				c[2][k] += n * VITESSES[j];
				c[3][k] += n * arg[j];
			}
			c[3][k] += Integer.parseInt(d[6]);
			for (char x : d[7].toCharArray()) {
				int j = lettres.indexOf(x);
				if (j < 0) continue;
				c[4][k] *= f[j];
				c[3][k] += Math.toDegrees(u[j]);
			}
			// Reduced into [0, 360[ even when the sum is negative.
			c[3][k] = ((c[3][k] % 360) + 360) % 360;
		}
	}

	/** Dérivée d'ordre « ordre » de la hauteur au-dessus du niveau moyen (ordre 0 : la hauteur), t heures après la référence */
	private static double somme(double t, int ordre, double[][] c) {
		double h = 0;
		for (int k = 0; k < c[0].length; k++) {
			double w = Math.toRadians(c[2][k]);
			// Each derivative of cos(wt + φ) is w·cos(wt + φ + π/2), so every order adds a factor
			// w in radians per hour and a quarter turn. Order 1 is the rate in height per hour,
			// and order 2 is the curvature that tells highs from lows. Empty constants give 0.
			h += c[4][k] * c[0][k] * Math.pow(w, ordre) * Math.cos(w * t + Math.toRadians(c[3][k] - c[1][k]) + ordre * Math.PI / 2);
		}
		return h;
	}

	/** Instants de [debut, fin[ où g change de signe, dans l'ordre, au plus t.length : pas de 10 minutes puis dichotomie */
	private static int racines(DoubleUnaryOperator g, double debut, double fin, double[] t) {
		int n = 0;
		double a = debut, ga = g.applyAsDouble(a);
		// Scans in 10-minute steps, with the last step cut at fin, and stops once t is full, so
		// later crossings are dropped.
		while (a < fin && n < t.length) {
			double b = Math.min(a + 1 / 6.0, fin), gb = g.applyAsDouble(b);
			// An exact zero is recorded at the step start. A zero landing on b is not a sign
			// change, so it is recorded on the next step, once it has become a.
			if (ga == 0) t[n++] = a;
			else if (ga * gb < 0) {
				double x = a, y = b;
				// 24 halvings of a 10-minute bracket leave about 600 s / 2^24 ≈ 0.00004 s of
				// uncertainty.
				for (int i = 0; i < 24; i++) {
					double m = (x + y) / 2;
					if (g.applyAsDouble(m) * ga > 0) x = m; else y = m;
				}
				t[n++] = (x + y) / 2;
			}
			a = b;
			ga = gb;
		}
		return n;
	}

	/**
	 * Résultat de calcul_maree pour le jour local du port (heures TU de -decalage à 24 - decalage) de la date dont 0 h TU est
	 * h0 heures avant l'instant de référence des constantes c. Les extrêmes sont cherchés de 3 h avant à 3 h après le jour TU,
	 * puis les oscillations de moins de 10 cm (tenue du plein) sont ôtées
	 */
	private static double[] extremes(double h0, double decalage, double[][] c) {
		// Slots [0..7] start at 99.99 as the empty marker and [8..12] start at 0. With no
		// constants, this array is returned as is.
		double[] r = { 99.99, 99.99, 99.99, 99.99, 99.99, 99.99, 99.99, 99.99, 0, 0, 0, 0, 0 };
		if (c[0].length == 0) return r;
		double[] t = new double[16];
		// Extremes are zeros of the first derivative, scanned over UT hours -3 to 27 of the date
		// so that a local day shifted by the offset is fully covered. x − h0 turns a UT hour of
		// the date into hours after the reference.
		int n = racines(x -> somme(x - h0, 1, c), -3, 27, t);
		double[] h = new double[n];
		for (int k = 0; k < n; k++) h[k] = somme(t[k] - h0, 0, c);
		while (n > 1) {
			int m = 0;
			// Finds the consecutive pair (m, m+1) with the smallest height gap; removing both
			// keeps highs and lows alternating.
			for (int k = 1; k < n - 1; k++) if (Math.abs(h[k + 1] - h[k]) < Math.abs(h[m + 1] - h[m])) m = k;
			// Example: -1.20, 4.80, 4.74, 4.79, -1.10 has its smallest gap, 0.05, at 4.74/4.79.
			// Both go, leaving -1.20, 4.80, -1.10.
			if (Math.abs(h[m + 1] - h[m]) >= 0.1) break;
			System.arraycopy(t, m + 2, t, m, n - m - 2);
			System.arraycopy(h, m + 2, h, m, n - m - 2);
			n -= 2;
		}
		int j = 0;
		for (int k = 0; k < n && j < 4; k++) {
			// Keeps UT hours in [-decalage, 24 - decalage[, that is local 0 h to 24 h. With an
			// offset of 2 this is UT -2 to 22.
			if (t[k] < -decalage || t[k] >= 24 - decalage) continue;
			r[j] = t[k];
			r[j + 4] = h[k];
			// Negative curvature means a maximum, flagged 1 as a high water.
			r[j + 9] = somme(t[k] - h0, 2, c) < 0 ? 1 : 0;
			// The highest retained height, or 0 if none is kept.
			r[8] = (j == 0) ? h[k] : Math.max(r[8], h[k]);
			j++;
		}
		return r;
	}


	//=== FIN MOTEUR DE MAREE ===

	//=== SAUVEGARDES ET CHARGEMENTS ===

	/**
	 * Fichier du port choisi : une ligne "fichier;port"
	 */
	static final String FICHIERPORT = "Port.txt";
	/**
	 * Properties file written by SauveParametres and read by ChargeFichiers.
	 */
	static final String FICHIERPARAMETRES = "Parametres.txt";

	public static boolean VerifAppli(Context context) {
		Maree.Appli = "Maree";
		// True only when Port.txt has a first line of exactly two ";" fields.
		return LitPort(context) != null;
	}

	private static String[] LitPort(Context context) {
		try {
			BufferedReader fichier = new BufferedReader(new InputStreamReader(context.openFileInput(FICHIERPORT)));
			// A missing or empty file, where readLine returns null, or any read error ends in the
			// catch and yields null.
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
		// Without a settings file every field keeps its value, since each getProperty defaults to
		// the current Maree field. A stored number that does not parse throws out of this method.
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

		// Ports are loaded first, then the saved port's constants and thresholds. port[0] is the
		// asset file name and port[1] the displayed name.
		ChargePorts(context);
		String[] port = LitPort(context);
		if (port != null) {
			Maree.ancienport = port[1];
			Maree.port = port[1];
			ChargementFichier(context, port[0]);
			ChargementSeuil(context, port[1]);
		}
		// Runs only while the year is still 0, so later calls keep the date being viewed. Calendar
		// months are 0-based, hence the + 1.
		if (Maree.YYYY == 0) {
			Calendar calendar = Calendar.getInstance();
			Maree.YYYY = calendar.get(Calendar.YEAR);
			Maree.MM = calendar.get(Calendar.MONTH) + 1;
			Maree.JJ = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}

	public static void SauvePort(Context context, String fichierport, String port) {
		try {
			OutputStreamWriter fichier = new OutputStreamWriter(context.openFileOutput(FICHIERPORT, Context.MODE_PRIVATE));
			// Writes one line "file;name", replacing any earlier content.
			fichier.write(fichierport + ";" + port + "\n");
			fichier.close();
			// ancienport changes only when the write succeeded.
			Maree.ancienport = port;
		} catch (Throwable t) {
			debug("Pb creation fichier " + FICHIERPORT);
		}
	}

	/**
	 * Lit le fichier écrit par CalculJour.SauveSeuil : "Seuil" + port (espaces en "_") + ".txt", une ligne "seuil;seuil2"
	 */
	public static void ChargementSeuil(Context context, String port) {
		// Cleared first so a previous port's thresholds do not remain when this port has no file.
		Maree.seuil = 0;
		Maree.seuil2 = 0;
		try {
			// Example: a port named "A B" reads "SeuilA_B.txt".
			BufferedReader fichier = new BufferedReader(new InputStreamReader(context.openFileInput("Seuil" + port.replace(" ", "_") + ".txt")));
			String[] ligne = fichier.readLine().split(";");
			fichier.close();
			Maree.seuil = Double.parseDouble(ligne[0]);
			// A one-field line sets seuil and then fails here, leaving seuil2 at 0.
			Maree.seuil2 = Double.parseDouble(ligne[1]);
		} catch (Throwable t) {
			debug("ChargementSeuil pas de seuil pour " + port);
		}
		// Thresholds equal to 0 count as absent.
		Maree.affichseuil = Maree.seuil != 0 || Maree.seuil2 != 0;
	}

	public static void SauveParametres(Context context) {
		Properties p = new Properties();
		// Same keys as ChargeFichiers reads; a key spelled differently would be read back as its
		// default.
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
			OutputStream fichier = context.openFileOutput(FICHIERPARAMETRES, Context.MODE_PRIVATE);
			p.store(fichier, null);
			fichier.close();
		} catch (Throwable t) {
			debug("Pb creation fichier " + FICHIERPARAMETRES);
		}
	}

	/**
	 * Lit la ligne "c0;c1;...;c7" écrite par GoutsetCouleurs ; sans fichier, CalculJour.couleurs reste inchangé
	 */
	public static void ChargeCouleurs(Context context, String activite) {
		try {
			BufferedReader fichier = new BufferedReader(new InputStreamReader(context.openFileInput(GoutsetCouleurs.fichier(activite))));
			String[] ligne = fichier.readLine().split(";");
			fichier.close();
			// Fields are copied into CalculJour.couleurs in order until one fails to parse or runs
			// past the array; the ones before it stay set.
			for (int i = 0; i < ligne.length; i++) CalculJour.couleurs[i] = Integer.parseInt(ligne[i]);
		} catch (Throwable t) {
			debug("ChargeCouleurs pas de couleurs pour " + activite);
		}
	}


	//=== FIN SAUVEGARDES ET CHARGEMENTS ===

	//=== DATES, HEURES, UNITES ===

	public static double JourJulien(int YYYY, int MM, int JJ, int HH, int MN, int SS) {
		// The time joins the day as a fraction, e.g. 18:00 adds 0.75, and 2451545.0 is added to
		// the value from levercoucherlune.JourJul.
		return 2451545.0 + levercoucherlune.JourJul(YYYY, MM, JJ + (HH + MN / 60.0 + SS / 3600.0) / 24.0);
	}

	/** [0] année, [1] mois, [2] jour, [3] heure, [4] minute, [5] seconde, arrondis à la seconde */
	public static int[] jdtodate(double jd) {
		// The +0.5 moves the day boundary from noon to midnight. Rounding to whole seconds before
		// splitting keeps day, hour, minute and second consistent; for example, a jd ending in .0
		// gives sec = 43200, that is 12:00:00.
		long s = Math.round((jd + 0.5) * 86400.0);
		int z = (int) Math.floorDiv(s, 86400L), sec = (int) Math.floorMod(s, 86400L), a = z;
		// Gregorian correction for days from 2299161 on; earlier days are read in the Julian
		// calendar.
		if (z >= 2299161) {
			int alpha = (int) ((z - 1867216.25) / 36524.25);
			a = z + 1 + alpha - alpha / 4;
		}
		int b = a + 1524, c = (int) ((b - 122.1) / 365.25), d = (int) (365.25 * c), e = (int) ((b - d) / 30.6001);
		// An e of 14 or 15 means January or February, which belong to year c - 4715 rather than c
		// - 4716.
		int mois = (e < 14) ? e - 1 : e - 13;
		return new int[] { (mois > 2) ? c - 4716 : c - 4715, mois, b - d - (int) (30.6001 * e), sec / 3600, sec / 60 % 60, sec % 60 };
	}

	public static int nb_jour_mois(int YYYY, int MM, int jour) {
		// Difference of the 0 h Julian days of the 1st of the next month and of this one, with
		// December wrapping to January of the next year. Example: month 12 gives 31.
		return (int) Math.round(JourJulien(MM == 12 ? YYYY + 1 : YYYY, MM % 12 + 1, 1, 0, 0, 0) - JourJulien(YYYY, MM, 1, 0, 0, 0));
	}

	/** "ete" du dernier dimanche de mars (inclus) au dernier dimanche d'octobre (exclu) */
	public static String hiverete(int YYYY, int MM, int JJ) {
		double jour = JourJulien(YYYY, MM, JJ, 0, 0, 0);
		// Compared at 0 h of each day, so the March switch day is already "ete" and the October
		// one is "hiver".
		return (jour >= dernierdimanche(YYYY, 3) && jour < dernierdimanche(YYYY, 10)) ? "ete" : "hiver";
	}

	private static double dernierdimanche(int YYYY, int MM) {
		double jour = JourJulien(YYYY, MM, 31, 0, 0, 0);
		// (jour + 1.5) is a whole number whose remainder mod 7 counts the days since Sunday, so
		// subtracting it steps back from the 31st to the last Sunday. Only months with 31 days are
		// passed in. Example: a remainder of 3 means the 31st is a Wednesday, and the 28th is
		// returned.
		return jour - (int) (jour + 1.5) % 7;
	}

	/** Décalage de l'heure locale sur l'heure UT du port à cette date */
	private static double decalage(int YYYY, int MM, int JJ) {
		return hiverete(YYYY, MM, JJ).equals("ete") ? Maree.heureete : Maree.heurehiver;
	}

	public static int[] converheure(double heure) {
		// Rounds to the minute, so 9.999 gives {10, 0} and 23.999 gives {24, 0}; tradheure folds
		// 24 back to 0.
		int minutes = (int) Math.round(heure * 60.0);
		return new int[] { minutes / 60, minutes % 60 };
	}

	public static double converdoubleheure(int heure, int minute, String s) {
		return heure + minute / 60.0;
	}

	public static String tradheure(int heure, int minute) {
		heure = heure % 24;
		if (Maree.formatheures.equals("anglais"))
			return String.format(Locale.US, "%d:%02d %s", (heure + 11) % 12 + 1, minute, (heure < 12) ? "AM" : "PM");
		return String.format(Locale.US, "%02d:%02d", heure, minute);
	}

	/** Heure UT décimale du jour YYYY/MM/JJ en heure locale sur n caractères; blanc pour 99.99 */
	public static String formatheure(int n, double heure, int YYYY, int MM, int JJ) {
		String texte = "";
		if (heure != 99.99) {
			// The double modulo folds negative or over-24 local hours into [0, 24[; UT -1.5 with
			// an offset of 2 gives 00:30. The text is right-aligned to n characters.
			int[] h = converheure(((heure + decalage(YYYY, MM, JJ)) % 24.0 + 24.0) % 24.0);
			texte = tradheure(h[0], h[1]);
		}
		return String.format("%" + n + "s", texte);
	}

	public static String Affichmesure(double metres, double valeur, int decimales, boolean unite) {
		return mesure(Locale.getDefault(), metres, valeur, decimales, unite);
	}

	public static String AffichmesureUS(double metres, double valeur, int decimales, boolean unite) {
		return mesure(Locale.US, metres, valeur, decimales, unite);
	}

	private static String mesure(Locale locale, double metres, double valeur, int decimales, boolean unite) {
		// A nonzero valeur is printed as given, unconverted; otherwise metres goes through
		// convertmetrefeet.
		String texte = String.format(locale, "%." + decimales + "f", (valeur != 0) ? valeur : convertmetrefeet(metres, 0));
		if (!unite) return texte;
		return texte + (Maree.unitehauteur.equals("feets") ? " ft" : " m");
	}

	/** (99.9, f) : f pieds en mètres; (m, 0) : m mètres dans l'unité affichée */
	public static double convertmetrefeet(double metres, double feet) {
		// 99.9 in metres selects the reverse conversion, from feet to metres.
		if (metres == 99.9) return feet * 0.3048;
		// Rounded to hundredths: 3.0 m gives 9.84 ft.
		if (Maree.unitehauteur.equals("feets")) return Math.round(metres / 0.3048 * 100.0) / 100.0;
		return metres;
	}

	public static int calculdistance(double lat1, double lat2, double lon1, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		// Haversine distance on a sphere of radius 6 371 000 m, rounded to whole metres. The
		// argument order is lat1, lat2, lon1, lon2.
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return (int) Math.round(2 * 6371000.0 * Math.asin(Math.sqrt(a)));
	}

	/** Cap de (lat1, lon1) vers (lat2, lon2) en huitièmes : 0 nord, 2 est, 4 sud, 6 ouest */
	public static int direction(double lat1, double lat2, double lon1, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double cap = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
		// atan2 gives a bearing in ]-180, 180]. Adding 360 and rounding to the nearest 45° before
		// % 8 wraps values near north to 0, e.g. -10° gives round(7.78) = 8, then 0.
		return (int) Math.round((cap + 360.0) / 45.0) % 8;
	}

	public static int conv_km_miles(int km) {
		return (int) Math.round(km / 1.609344);
	}

	public static float convertPixelToDp(int px, Context context) {
		// densityDpi / 160 is the number of pixels per dp.
		return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}

	@SuppressWarnings("deprecation")
	public static CharSequence fromHtml(String html) {
		// Uses the flags overload from Android N on, and the one-argument form before.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		return Html.fromHtml(html);
	}

	public static void debug(String s) {
		Log.d("Maree", s);
	}


	//=== FIN DATES, HEURES, UNITES ===

	//=== CIEL ET DESSINS ===

	/** type 0 lever, 1 coucher du soleil : [3] heure, [4] minute locales (UT + decalage) */
	public static int[] levercouchersoleil(int type, int YYYY, int MM, int JJ, double latitude, double longitude, double decalage) {
		// jour counts days from J2000 at 0 h UT. t starts at the noon estimate 12 − longitude/15
		// in UT hours, with east longitudes positive.
		double lat = Math.toRadians(latitude), jour = JourJulien(YYYY, MM, JJ, 0, 0, 0) - 2451545.0;
		double t = 12.0 - longitude / 15.0;
		// Three passes recompute the sun's position at the current estimate of the event time and
		// refine that estimate.
		for (int i = 0; i < 3; i++) {
			double d = jour + t / 24.0, g = Math.toRadians(357.529 + 0.98560028 * d), q = 280.459 + 0.98564736 * d;
			double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)), e = Math.toRadians(23.439 - 0.00000036 * d);
			double ad = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l)));
			double dec = Math.asin(Math.sin(e) * Math.sin(l));
			double equation = ((q - ad) % 360.0 + 540.0) % 360.0 - 180.0;
			double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * Math.sin(dec)) / (Math.cos(lat) * Math.cos(dec));
			// cosH is clamped to [-1, 1], so a sun that never reaches the -0.833° altitude gives H
			// of 0 or 180° instead of NaN.
			double H = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cosH))));
			// Sunrise subtracts H/15 hours from the noon estimate and sunset adds them; equation
			// moves mean solar time to true solar time.
			t = 12.0 - (longitude + equation + ((type == 0) ? H : -H)) / 15.0;
		}
		// The local hour is not folded into 0–24, and the date fields are returned as passed.
		int[] h = converheure(t + decalage);
		return new int[] { YYYY, MM, JJ, h[0], h[1] };
	}

	/** Elongation de la lune (0 nouvelle lune, 180 pleine lune), en degrés */
	private static double elongationlune(double jd) {
		double T = (jd - 2451545.0) / 36525.0;
		double D = Math.toRadians(297.8501921 + 445267.1114034 * T), M = Math.toRadians(357.5291092 + 35999.0502909 * T);
		double Mp = Math.toRadians(134.9633964 + 477198.8675055 * T);
		double e = Math.toDegrees(D) + 6.289 * Math.sin(Mp) - 2.100 * Math.sin(M) + 1.274 * Math.sin(2 * D - Mp)
				+ 0.658 * Math.sin(2 * D) + 0.214 * Math.sin(2 * Mp) + 0.110 * Math.sin(D);
		// Reduced into [0, 360[.
		return (e % 360.0 + 360.0) % 360.0;
	}

	/** [1] quartier atteint en fin de journée (UT) : "NL", "PQ", "PL" ou "DQ"; [0] son libellé */
	public static String[] CalculPhaseLune(Context context, int YYYY, int MM, int JJ) {
		// Takes the elongation at 24:00 UT of the date and splits it into 90° quadrants, so 100°
		// gives 1, "PQ".
		int quartier = (int) (elongationlune(JourJulien(YYYY, MM, JJ, 24, 0, 0)) / 90.0) % 4;
		int[] libelles = { R.string.phase_nl, R.string.phase_pq, R.string.phase_pl, R.string.phase_dq };
		return new String[] { context.getString(libelles[quartier]), new String[] { "NL", "PQ", "PL", "DQ" }[quartier] };
	}

	public static double fractionlune(int YYYY, int MM, int JJ) {
		// Illuminated fraction at noon UT: 0 at new moon, 0.5 at 90°, 1 at full moon.
		return (1.0 - Math.cos(Math.toRadians(elongationlune(JourJulien(YYYY, MM, JJ, 12, 0, 0))))) / 2.0;
	}

	/** Ligne du seuil sur le graphe du jour et heures locales de passage (bleu : montant, rouge : descendant) */
	public static void Dessinseuil(double seuil, Paint mPaint, Canvas canvas, int x, int fontpix, double conversion, Resources res,
			double ampli_mini, double ampli_max, int echelle, int dimxecran) {
		// Maps seuil between ampli_mini and ampli_max onto pixel rows from hmax − 10 at the bottom
		// to 10 at the top when echelle is 1; a larger echelle compresses the line toward the
		// bottom.
		int y = (int) (Maree.hmax - 10.0 - (Maree.hmax - 20.0) * (seuil - ampli_mini) / (ampli_max - ampli_mini) / echelle);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.GREEN);
		mPaint.setStrokeWidth(4);
		canvas.drawLine(10, y, dimxecran - 10, y, mPaint);
		mPaint.setStrokeWidth(2);
		mPaint.setTextSize(fontpix);
		// Goes through CalculPrevision, so Maree's date and the last constituents call must both
		// be for the displayed day. The hours come back local.
		double[] passages = CalculPrevision(0, 0, seuil);
		double dec = decalage(Maree.YYYY, Maree.MM, Maree.JJ);
		for (int i = 1; i < 5; i++) {
			if (passages[i] == 0) continue;
			int[] h = converheure(passages[i]);
			String texte = tradheure(h[0], h[1]);
			// Rising when the height 3 minutes later is above the height at the crossing; dec
			// turns the local hour back into hours after the reference.
			boolean montant = amplitude(passages[i] - dec + 0.05, Maree.port) > amplitude(passages[i] - dec, Maree.port);
			int largeur = (int) mPaint.measureText(texte);
			// The label is centred on the crossing along the same time axis, with 10-pixel
			// margins, then clamped to stay 15 px inside the edges.
			int xt = (int) (10 + (dimxecran - 20) * passages[i] / 24.0) - largeur / 2;
			xt = Math.max(15, Math.min(dimxecran - 15 - largeur, xt));
			// Rising labels sit above the line and falling ones below, 12 scaled pixels away.
			int yt = montant ? y - (int) (12 * conversion) : y + fontpix + (int) (12 * conversion);
			mPaint.setColor(Color.WHITE);
			// A white box and then a green border 1 px larger keep the label legible over the
			// curve.
			canvas.drawRect(xt - 5, yt - fontpix, xt + largeur + 5, yt + 7, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.GREEN);
			canvas.drawRect(xt - 6, yt - fontpix - 1, xt + largeur + 6, yt + 8, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(montant ? Color.BLUE : Color.RED);
			canvas.drawText(texte, xt, yt, mPaint);
		}
		// Leaves a stroke width of 1 for the next drawing.
		mPaint.setStrokeWidth(1);
	}

	/** Valeurs des seuils en haut à droite du graphe */
	public static void DessinValeurSeuil(Paint mPaint, Canvas canvas, double conversion, int fontpix, Resources res) {
		double[] seuils = { Maree.seuil, Maree.seuil2 };
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(fontpix);
		for (int i = 0; i < 2; i++) {
			// A zero threshold is skipped unless thresholds are being adjusted, in which case both
			// lines show.
			if (seuils[i] == 0 && !Maree.ajustseuil) continue;
			String texte = res.getString(R.string.valeurseuil, i + 1, Affichmesure(seuils[i], 0, 2, true));
			// Right-aligned 20 px inside the screen width, in rows 34 scaled pixels apart starting
			// at 70.
			float xt = Maree.largeurecran - 20 - mPaint.measureText(texte), yt = (float) ((70 + 34 * i) * conversion);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(xt - 5, yt - fontpix, xt + mPaint.measureText(texte) + 5, yt + 7, mPaint);
			mPaint.setColor(Color.rgb(0, 128, 0));
			canvas.drawText(texte, xt, yt, mPaint);
		}
	}


	//=== FIN CIEL ET DESSINS ===
}
