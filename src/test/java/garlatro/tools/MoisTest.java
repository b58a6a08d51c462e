/*
 * Tests the month-based screens: the monthly table, monthly coefficients, a coefficient search
 * over several months, the times a height is passed, and the CSV export. Each test fills a choice
 * screen, waits for the computing screen to start the display screen, and compares cells with the
 * day screen's table for the same day. The helpers chain together: menu builds CalculJour on a
 * fixed day and clicks an option, and suivant polls for the next started intent. tableJour
 * rebuilds CalculJour on the day being checked. compare reads the static CalculJour.sensmaree
 * right after tableJour, so nothing may rebuild CalculJour between those two steps.
 */
package garlatro.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoisTest {
	/**
	 * Application context shared by the Brest setup, the search screens and the export file
	 * lookup.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void brest() {
		Routines.ChargePorts(ctx);
		// Loads the constants file of every row named Brest before each test.
		for (String[] p : Maree.ports) if (p[4].equals("Brest")) Routines.ChargementFichier(ctx, p[0]);
		Maree.port = "Brest";
		Maree.hauteur = true;
	}

	/** L'écran que a a lancé (attend le fil de calcul), construit comme le ferait Android */
	static Activity suivant(Activity a, Class<? extends Activity> attendu) throws Exception {
		Intent i = null;
		// Waits up to 1200 rounds of 50 ms for the background computation. Each round idles the
		// main looper so that the start it posts can run. If nothing starts in time, i stays null
		// and the assertion line fails with NullPointerException.
		for (int t = 0; i == null && t < 1200; t++) {
			ShadowLooper.idleMainLooper();
			i = shadowOf(a).getNextStartedActivity();
			if (i == null) Thread.sleep(50);
		}
		assertEquals(attendu.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(attendu, i).setup().get();
	}

	static CalculJour jour(int a, int m, int j) {
		// Date fields must be set before building, since CalculJour computes the day and fills its
		// static arrays during setup.
		Maree.YYYY = a; Maree.MM = m; Maree.JJ = j;
		Maree.saisieDate = false;
		return Robolectric.buildActivity(CalculJour.class).setup().get();
	}

	static Activity menu(int item, Class<? extends Activity> attendu) throws Exception {
		// Every menu path starts from the same fixed day, so only the values picked on the choice
		// screens vary.
		CalculJour j = jour(2026, 12, 1);
		shadowOf(j).clickMenuItem(item);
		return suivant(j, attendu);
	}

	static Activity mois(int item, int m, int a, Class<? extends Activity> calcul, Class<? extends Activity> affich) throws Exception {
		// Two hops follow OK: first to the computing screen, then to the display screen it starts.
		Activity c = menu(item, ChoixMois.class);
		((NumberPicker) c.findViewById(R.id.MoisPicker01)).setValue(m);
		((NumberPicker) c.findViewById(R.id.AnneePicker01)).setValue(a);
		c.findViewById(R.id.oknumberpickermois).performClick();
		return suivant(suivant(c, calcul), affich);
	}

	static String texte(Activity v, int id) {
		// Trimmed so that empty labels compare equal to "".
		return ((TextView) v.findViewById(id)).getText().toString().trim();
	}

	/** Cellule k de la ligne i d'un tableau */
	static String cellule(Activity a, int table, int i, int k) {
		// Each table row is a ViewGroup whose children are the cells, counted from 0.
		ViewGroup ligne = (ViewGroup) ((TableLayout) a.findViewById(table)).getChildAt(i);
		return ((TextView) ligne.getChildAt(k)).getText().toString();
	}

	/** Marées ("heure\nhauteur") et coefficients du tableau de CalculJour pour ce jour */
	static List<String> tableJour(int a, int m, int j) {
		// Builds a list with the coefficients joined by spaces at index 0, for example "114 111",
		// then one "time\nheight" entry per non-empty tide row in row order.
		CalculJour c = jour(a, m, j);
		int[] h = {R.id.heurel1, R.id.heurel2, R.id.heurel3, R.id.heurel4};
		int[] ht = {R.id.hauteurl1, R.id.hauteurl2, R.id.hauteurl3, R.id.hauteurl4};
		int[] co = {R.id.coeffl1, R.id.coeffl2, R.id.coeffl3, R.id.coeffl4};
		List<String> l = new ArrayList<>();
		String coeff = "";
		for (int k = 0; k < 4; k++) {
			if (!texte(c, h[k]).isEmpty()) l.add(texte(c, h[k]) + "\n" + texte(c, ht[k]));
			// trim drops the leading space the first join leaves.
			if (!texte(c, co[k]).isEmpty()) coeff = (coeff + " " + texte(c, co[k])).trim();
		}
		l.add(0, coeff);
		return l;
	}

	/** Les marées d'une ligne du tableau du mois sont parmi celles de CalculJour, avec les mêmes coefficients */
	static void compare(Activity a, int table, int i, int an, int m, int j) {
		List<String> l = tableJour(an, m, j);
		// Column 1 of the row holds the coefficients.
		assertEquals(l.get(0), cellule(a, table, i, 1));
		int n = 0;
		// Columns 2 to 5 hold the tides; empty cells are allowed, for example when a day has three
		// tides.
		for (int k = 2; k < 6; k++) {
			String s = cellule(a, table, i, k);
			if (s.isEmpty()) continue;
			assertTrue(s + " dans " + l, l.contains(s));
			// pleine mer en bleu, basse mer en rouge, comme dans CalculJour
			int couleur = ((TextView) ((ViewGroup) ((TableLayout) a.findViewById(table)).getChildAt(i)).getChildAt(k)).getCurrentTextColor();
			// The tide's position in the list minus 1 gives its CalculJour row, because index 0
			// holds the coefficients. sensmaree still holds the day tableJour just built.
			assertEquals(s, CalculJour.sensmaree[l.indexOf(s) - 1] == 1 ? Color.BLUE : Color.RED, couleur);
			n++;
		}
		// At least three tides must be found on every day compared.
		assertTrue(n >= 3);
	}

	@Test
	public void tableauDuMois() throws Exception {
		int[][] moisAnnee = {{12, 2026}, {7, 2027}};
		for (int[] ma : moisAnnee) {
			Activity a = mois(R.id.menumois, ma[0], ma[1], CalculMois.class, AffichCalculMois.class);
			// Both months checked have 31 days, one row each.
			assertEquals(31, ((TableLayout) a.findViewById(R.id.tableaffichcalculmois)).getChildCount());
			assertTrue(texte(a, R.id.titreaffichcalculmois).startsWith("Brest"));
			if (ma[0] == 12) dessine(a, "affichcalculmois.png");
			// Rows count from 0, so row 2 is day 3 and row 16 is day 17.
			compare(a, R.id.tableaffichcalculmois, 2, ma[1], ma[0], 3);
			compare(a, R.id.tableaffichcalculmois, 16, ma[1], ma[0], 17);
		}
	}

	@Test
	public void coefficientsDuMois() throws Exception {
		Activity a = mois(R.id.menucoefficients, 12, 2026, Coefficients.class, AffichCoefficients.class);
		assertEquals(31, ((TableLayout) a.findViewById(R.id.tableaffichcoefficients)).getChildCount());
		for (int j : new int[] {3, 17}) {
			// Joins cells 1 and 2 of row j - 1 and trims, so a single coefficient with an empty
			// second cell matches tableJour's single value.
			String c = (cellule(a, R.id.tableaffichcoefficients, j - 1, 1) + " " + cellule(a, R.id.tableaffichcoefficients, j - 1, 2)).trim();
			assertEquals(tableJour(2026, 12, j).get(0), c);
		}
	}

	static Activity recherche(String mini, String maxi, int mdebut, int mfin) throws Exception {
		Activity c = menu(R.id.menucoefficientsannee, Choixanneecoeff.class);
		((EditText) c.findViewById(R.id.choixmini)).setText(mini);
		((EditText) c.findViewById(R.id.choixmaxi)).setText(maxi);
		((NumberPicker) c.findViewById(R.id.MoisDebutPicker01)).setValue(mdebut);
		((NumberPicker) c.findViewById(R.id.AnneeDebutPicker01)).setValue(2026);
		((NumberPicker) c.findViewById(R.id.MoisFinPicker01)).setValue(mfin);
		((NumberPicker) c.findViewById(R.id.AnneeFinPicker01)).setValue(2026);
		c.findViewById(R.id.okcoeffmois).performClick();
		// With mini above maxi the OK click starts nothing, and the helper returns null.
		if (Integer.parseInt(mini) > Integer.parseInt(maxi)) {
			assertNull(shadowOf(c).getNextStartedActivity());
			return null;
		}
		// A valid search goes through Coeffannee to AffichCoeffannee.
		return suivant(suivant(c, Coeffannee.class), AffichCoeffannee.class);
	}

	@Test
	public void rechercheDesCoefficients() throws Exception {
		// Coefficients from 90 to 120 over months 9 to 12.
		Activity a = recherche("90", "120", 9, 12);
		int n = ((TableLayout) a.findViewById(R.id.tableaffichcoeffannee)).getChildCount();
		assertTrue(n > 4);
		for (int i = 0; i < n; i++) {
			boolean dedans = false;
			// Each row must contain at least one coefficient of 90 or more; the upper bound is not
			// checked.
			for (String c : cellule(a, R.id.tableaffichcoeffannee, i, 1).split(" ")) dedans |= Integer.parseInt(c) >= 90;
			assertTrue(dedans);
		}
		// Coeffannee.coef is static and row i holds the day at [2], the month at [3] and the year
		// at [4]. Only the first and last rows are compared here.
		for (int i : new int[] {0, n - 1}) compare(a, R.id.tableaffichcoeffannee, i, Coeffannee.coef[i][4], Coeffannee.coef[i][3], Coeffannee.coef[i][2]);

		// jours de trois marées décalés d'un rang (le 19 : basse mer, pleine mer l'après-midi, basse mer)
		a = recherche("20", "50", 12, 12);
		// Every row of the low-coefficient search is compared; compare finds each cell's tide in
		// the day's list wherever its column is.
		n = ((TableLayout) a.findViewById(R.id.tableaffichcoeffannee)).getChildCount();
		for (int i = 0; i < n; i++) compare(a, R.id.tableaffichcoeffannee, i, Coeffannee.coef[i][4], Coeffannee.coef[i][3], Coeffannee.coef[i][2]);

		a = recherche("119", "120", 12, 12);
		// No day reaches 119 to 120 in that month: the table is empty and the legend shows
		// aucunjour.
		assertEquals(0, ((TableLayout) a.findViewById(R.id.tableaffichcoeffannee)).getChildCount());
		assertEquals(a.getString(R.string.aucunjour), texte(a, R.id.legendeaffichcoeffannee));

		assertNull(recherche("100", "90", 12, 12));

		// Un champ effacé : le clic ne fait rien
		Activity c = menu(R.id.menucoefficientsannee, Choixanneecoeff.class);
		((EditText) c.findViewById(R.id.choixmini)).setText("");
		c.findViewById(R.id.okcoeffmois).performClick();
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void rechercheTourneePuisArretee() throws Exception {
		Activity c = menu(R.id.menucoefficientsannee, Choixanneecoeff.class);
		((EditText) c.findViewById(R.id.choixmini)).setText("119");
		((EditText) c.findViewById(R.id.choixmaxi)).setText("120");
		((NumberPicker) c.findViewById(R.id.AnneeDebutPicker01)).setValue(1950);
		((NumberPicker) c.findViewById(R.id.AnneeFinPicker01)).setValue(2050);
		c.findViewById(R.id.okcoeffmois).performClick();
		// Built straight from the intent, without suivant, so the search thread is still alive for
		// the checks below.
		ActivityController<Coeffannee> r = Robolectric.buildActivity(Coeffannee.class, shadowOf(c).getNextStartedActivity()).setup();
		Coeffannee a = r.get();
		// Tourner l'écran pendant la recherche garde le même écran et son seul fil
		Configuration paysage = new Configuration(a.getResources().getConfiguration());
		paysage.orientation = Configuration.ORIENTATION_LANDSCAPE;
		r.configurationChange(paysage);
		// The controller still returns the same instance, so the activity was not recreated and
		// a.thread is still its thread.
		assertSame(a, r.get());
		// Arrêt : le fil ouvre un seul tableau
		assertTrue(a.thread.isAlive());
		a.findViewById(R.id.stopannee).performClick();
		// Waits up to 60 s for the stopped thread to end, then idles the looper so its posted
		// start runs.
		a.thread.join(60000);
		ShadowLooper.idleMainLooper();
		assertEquals(AffichCoeffannee.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A second poll finds nothing: exactly one display screen was started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	static Activity passage(String niveau) throws Exception {
		Activity c = menu(R.id.passage, ChoixPassage.class);
		((EditText) c.findViewById(R.id.mpassage)).setText(niveau);
		((NumberPicker) c.findViewById(R.id.MoisPickerpassage)).setValue(12);
		((NumberPicker) c.findViewById(R.id.AnneePickerpassage)).setValue(2026);
		c.findViewById(R.id.oknumberpickermoispassage).performClick();
		return suivant(c, Passage.class);
	}

	static int minutes(String s) {
		// Turns every run of non-digits into a space and reads hours and minutes: "↑ 14:05" gives
		// 14 * 60 + 5 = 845.
		String[] hm = s.replaceAll("[^0-9]+", " ").trim().split(" ");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	@Test
	public void passageDuNiveau() throws Exception {
		// A level of 5 m in the chosen month.
		Activity a = passage("5");
		assertEquals(31, ((TableLayout) a.findViewById(R.id.tablepassage)).getChildCount());
		for (int j : new int[] {3, 17}) {
			// Montée entre une basse mer et la pleine mer suivante, descente après une pleine mer
			List<String> l = tableJour(2026, 12, j);
			int n = 0;
			// Columns 1 to 4 hold the passing times of the day in row j - 1.
			for (int k = 1; k < 5; k++) {
				String s = cellule(a, R.id.tablepassage, j - 1, k);
				if (s.isEmpty()) continue;
				n++;
				int t = minutes(s), avant = -1;
				String type = "";
				// Walks the day's tides in order and keeps the last one at or before time t; its
				// height tells which way the water moves at t.
				for (int m = 1; m < l.size(); m++) {
					String[] th = l.get(m).split("\n");
					// Une heure plus petite que la précédente est celle d'une marée du lendemain
					if (minutes(th[0]) < avant || minutes(th[0]) > t) break;
					avant = minutes(th[0]);
					type = th[1];
				}
				// Only when a tide was found: the time must start with "↑" exactly when that
				// tide's height is under 5. For example "7,62 m" is stripped to "7,62" and read as
				// 7.62, so the water is falling.
				if (avant >= 0) assertEquals(s, s.startsWith("↑"), Double.parseDouble(type.replaceAll("[^0-9,.]", "").replace(',', '.')) < 5);
			}
			assertTrue(n >= 3);
		}
		// Hauteur effacée : OK ne fait rien
		Activity c = menu(R.id.passage, ChoixPassage.class);
		((EditText) c.findViewById(R.id.mpassage)).setText("");
		c.findViewById(R.id.oknumberpickermoispassage).performClick();
		assertNull(shadowOf(c).getNextStartedActivity());

		// 20 m is never reached: the legend says jamaisatteint and the first day's cell is empty.
		a = passage("20");
		assertEquals(a.getString(R.string.jamaisatteint), texte(a, R.id.legendepassage));
		assertEquals("", cellule(a, R.id.tablepassage, 0, 1));
	}

	@Test
	public void exportDuMois() throws Exception {
		Activity e = menu(R.id.export, ChoixMois.class);
		((NumberPicker) e.findViewById(R.id.MoisPicker01)).setValue(12);
		((NumberPicker) e.findViewById(R.id.AnneePicker01)).setValue(2026);
		e.findViewById(R.id.oknumberpickermois).performClick();
		// Export goes through the same month choice, then Export, CalculMois and AffichCalculMois.
		Activity a = suivant(suivant(suivant(e, Export.class), CalculMois.class), AffichCalculMois.class);
		// After the export the display screen starts CalculJour.
		assertEquals(CalculJour.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The file name is built from the port, year and month, in the app's files folder. The
		// toast must end with its path.
		File f = new File(ctx.getFilesDir(), "Maree_Brest_2026_12.csv");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(f.getPath()));
		List<String> lignes = Files.readAllLines(f.toPath());
		assertEquals(33, lignes.size());
		for (int j : new int[] {3, 17}) {
			// The -1 limit keeps trailing empty fields, so the column indexes stay the same on
			// days with fewer tides.
			String[] c = lignes.get(j + 1).split(";", -1);
			List<String> l = tableJour(2026, 12, j);
			assertEquals(l.get(0), (c[2] + " " + c[3]).trim());
			// Columns 5, 8, 11 and 14 hold tide times, each followed by its height. Each non-empty
			// pair must match a "time\nheight" entry of the day.
			for (int k = 5; k < 16; k += 3) if (!c[k].isEmpty()) assertTrue(c[k], l.toString().contains(c[k] + "\n" + c[k + 1]));
		}
	}

	static void dessine(Activity a, String nom) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// getResource("/") is the compiled test classes folder; the image goes into its parent.
		try (FileOutputStream o = new FileOutputStream(new File(MoisTest.class.getResource("/").getFile(), "../" + nom))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
