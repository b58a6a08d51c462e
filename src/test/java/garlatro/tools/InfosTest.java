/*
 * Drives the information screens opened from the day screen's options menu for Brest, and checks
 * that their text matches values the tide engine leaves in Maree or shows in CalculJour. Every
 * test goes through ouvre. It loads the port list and Brest's constants into Maree's static fields
 * and sets the date. It then builds CalculJour, copies its equilibrium arguments, clicks a menu
 * item and builds the activity from the intent that was started. All of this shares static state
 * in Maree and CalculJour, so port and date must be set before CalculJour is built. The astronomy
 * test also saves a PNG of each screen.
 */
package garlatro.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfosTest {
	/** Un jour d'hiver, un jour d'été */
	static final int[][] DATES = { { 2025, 1, 15 }, { 2025, 7, 2 } };
	/**
	 * Day screen built by the latest call to ouvre; its labels serve as the expected values in the
	 * astronomy and marnage tests.
	 */
	CalculJour jour;
	/**
	 * Copy of Maree.equilbrm taken right after CalculJour was built, so later writes to the static
	 * array cannot change what constituentsDuJourAffiche compares against.
	 */
	double[] equilbrmjour;

	/** Brest au jour donné dans CalculJour, puis l'écran que l'article de son menu ouvre */
	private <T extends Activity> T ouvre(int[] date, int article, Class<T> ecran) {
		Context ctx = RuntimeEnvironment.getApplication();
		Routines.ChargePorts(ctx);
		// Linear search for the row whose fifth column is "Brest"; with no such row the index runs
		// past the end and the test fails with ArrayIndexOutOfBoundsException.
		int i = 0;
		while (!Maree.ports[i][4].equals("Brest")) i++;
		// Column 0 of the matching row names the constants file to load.
		Routines.ChargementFichier(ctx, Maree.ports[i][0]);
		Maree.port = "Brest";
		Maree.YYYY = date[0];
		Maree.MM = date[1];
		Maree.JJ = date[2];
		// Builds CalculJour in the mode without date entry; MoteurMareeTest sets this flag to true
		// to go through the DatePicker instead.
		Maree.saisieDate = false;
		jour = Robolectric.buildActivity(CalculJour.class).setup().get();
		equilbrmjour = Maree.equilbrm.clone();
		shadowOf(jour).clickMenuItem(article);
		// The option must have started an intent aimed at the expected screen, otherwise the
		// assertion fails before anything is built.
		Intent intent = shadowOf(jour).getNextStartedActivity();
		assertEquals(ecran.getName(), intent.getComponent().getClassName());
		// Building from the started intent hands the new screen whatever extras CalculJour put in
		// it.
		return Robolectric.buildActivity(ecran, intent).setup().get();
	}

	private static String texte(Activity a, int id) {
		// Throws ClassCastException if the id does not belong to a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void constantesDuPort() {
		String t = texte(ouvre(DATES[0], R.id.menuconstantes, Constantes.class), R.id.texteinfos);
		// The mean level must appear exactly as Routines.Affichmesure formats it with these
		// arguments.
		assertTrue(t.contains(Routines.Affichmesure(Maree.niveau_moyen, 0.0, 2, true)));
		// Guards against an empty constants file, which would let the loop below pass without
		// checking anything.
		assertTrue(Maree.nomConstante.length > 5);
		// Each constituent row is its name left-aligned in 8 characters, the formatted amplitude
		// right-aligned in 10, then the phase with two decimals in 9; a phase of 123.456 prints as
		// "   123.46", using the default locale's decimal separator.
		for (int i = 0; i < Maree.nomConstante.length; i++)
			assertTrue(t.contains(String.format(Locale.getDefault(), "%-8s %10s %9.2f", Maree.nomConstante[i],
					Routines.Affichmesure(Maree.ampli[i], 0.0, 3, true), Maree.phase[i])));
	}

	@Test
	public void constituentsDuJourAffiche() {
		// An empty start makes the first pass only require non-empty text; the second pass
		// requires text that differs from the first date's.
		String avant = "";
		for (int[] date : DATES) {
			String t = texte(ouvre(date, R.id.menuconstituents, Constituents.class), R.id.texteinfos);
			assertNotEquals(avant, t);
			// Every value from the snapshot must appear with two decimals in a 9-character field.
			for (int i = 0; i < equilbrmjour.length; i++)
				assertTrue(t.contains(String.format(Locale.getDefault(), "%9.2f", equilbrmjour[i])));
			// The M2 row must carry this same constant with seven decimals on both dates, unlike
			// the equilibrium values, which change from day to day.
			assertTrue(t.contains(String.format(Locale.getDefault(), "M2       %12.7f", 28.9841042)));
			avant = t;
		}
	}

	@Test
	public void astronomieCommeLeJour() throws Exception {
		for (int[] date : DATES) {
			Astronomie a = ouvre(date, R.id.menuastronomie, Astronomie.class);
			String soleil = texte(a, R.id.soleilastronomie), lune = texte(a, R.id.luneastronomie);
			// Sunrise is followed by a newline and sunset ends the sun text, each after ": " and
			// in the same form as the day screen.
			assertTrue(soleil.contains(": " + texte(jour, R.id.leversoleil) + "\n"));
			assertTrue(soleil.endsWith(": " + texte(jour, R.id.couchersoleil)));
			for (int id : new int[] { R.id.leverlune, R.id.coucherlune }) {
				// A blank moonrise or moonset on the day screen must appear as the aucunastronomie
				// string on this screen.
				String h = texte(jour, id).trim();
				assertTrue(lune.contains(": " + (h.isEmpty() ? a.getString(R.string.aucunastronomie) : h) + "\n"));
			}
			// The text ends with the lit fraction as a rounded percentage: a fractionlune of 0.437
			// gives 44, then " %".
			assertTrue(lune.endsWith(Math.round(100 * Routines.fractionlune(date[0], date[1], date[2])) + " %"));
			View decor = a.getWindow().getDecorView();
			// Uses the decor view's size after setup; createBitmap throws if either size is zero.
			Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(b));
			// The build.dir system property picks the output folder, falling back to "target";
			// mkdirs lets the write work on a fresh tree, and the month number keeps the two
			// images apart.
			File dir = new File(System.getProperty("build.dir", "target"));
			dir.mkdirs();
			try (FileOutputStream o = new FileOutputStream(new File(dir, "astronomie" + date[1] + ".png"))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		}
	}

	@Test
	public void marnageCommeLeJour() {
		// Label ids in the order of CalculJour's four tide rows.
		int[] heures = { R.id.heurel1, R.id.heurel2, R.id.heurel3, R.id.heurel4 };
		int[] hauteurs = { R.id.hauteurl1, R.id.hauteurl2, R.id.hauteurl3, R.id.hauteurl4 };
		for (int[] date : DATES) {
			String t = texte(ouvre(date, R.id.menumarnage, Marnage.class), R.id.texteinfos);
			// The previous day's tides give the starting height for the first row's marnage; 99.99
			// marks an empty slot, so [7] is taken on a four-tide day and [6] otherwise.
			double[] veille = Routines.calcul_maree(jour, date[0], date[1], date[2] - 1, 0, 0, 0, "Brest");
			double precedente = veille[veille[7] != 99.99 ? 7 : 6];
			// Hours added to the tide time to get local time, chosen by the season
			// Routines.hiverete reports.
			double decalage = Routines.hiverete(date[0], date[1], date[2]).equals("ete") ? Maree.heureete : Maree.heurehiver;
			// Stops at four rows or at the first 99.99 that marks an empty row.
			for (int i = 0; i < 4 && CalculJour.amplimaree[i] != 99.99; i++) {
				// ligne : PM ou BM, heure et hauteur de CalculJour, marnage depuis la précédente (celle de la veille pour la première)
				String ligne = String.format("%-4s %7s %9s %9s", jour.getString(CalculJour.sensmaree[i] == 1 ? R.string.pleinemer : R.string.bassemer),
						texte(jour, heures[i]), texte(jour, hauteurs[i]), Routines.Affichmesure(Math.abs(CalculJour.amplimaree[i] - precedente), 0.0, 2, true));
				assertTrue(t, t.contains(ligne));
				// Chains the marnage: each row is measured from the tide just checked.
				precedente = CalculJour.amplimaree[i];
				// hauteur à l'heure locale la plus proche de la marée : à moins de 15 cm de la sienne
				int h = (int) Math.round(CalculJour.tmaree[i] + decalage);
				// An hour past 23 belongs to the next day's table, so the hourly check is skipped
				// for that tide.
				if (h > 23) continue;
				String cle = String.format("\n%8s ", Routines.tradheure(h, 0));
				// The search starts at the horairemarnage heading so that the tide lines above it
				// cannot match. k then points just after the hour key.
				int k = t.indexOf(cle, t.indexOf(jour.getString(R.string.horairemarnage))) + cle.length();
				// Reads the 9-character field after the key, keeps the first token and turns a
				// decimal comma into a dot before parsing.
				double lu = Double.parseDouble(t.substring(k, k + 9).trim().split(" ")[0].replace(',', '.'));
				// amplimaree is relative to the mean level, so niveau_moyen is added back. The
				// 0.15 margin allows for the tide not falling exactly on the hour.
				assertEquals(CalculJour.amplimaree[i] + Maree.niveau_moyen, lu, 0.15);
			}
		}
	}

	@Test
	public void aideDeChaqueEcran() {
		AideUtil a = ouvre(DATES[0], R.id.aideutil, AideUtil.class);
		// Help opened from the day screen shows the aidecalculjour text.
		assertEquals(a.getString(R.string.aidecalculjour), texte(a, R.id.texteinfos));
		a.findViewById(R.id.retourinfos).performClick();
		assertTrue(a.isFinishing());
		// Built with no intent, so Prevision relies on the Brest state ouvre left in Maree.
		Prevision p = Robolectric.buildActivity(Prevision.class).setup().get();
		shadowOf(p).clickMenuItem(R.id.aideutil);
		// The same help screen, opened from Prevision, must show that screen's own help text.
		a = Robolectric.buildActivity(AideUtil.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertEquals(a.getString(R.string.aideprevision), texte(a, R.id.texteinfos));
	}
}
