/*
 * Robolectric tests that pin down the date, time and unit routines: local time with summer time,
 * hour formatting in European and English styles, Julian day round trips, month lengths, compass
 * direction in eighths and the passage level kept in metres. Every setting lives in static fields
 * of Maree that Routines and the activities read. init resets those fields before and after each
 * test so no setting leaks into another test.
 */
package garlatro.tools;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutinesDatesTest {
	/**
	 * Runs on both sides of each test: metres, European format, winter offset +1, summer offset
	 * +2, no threshold shown.
	 */
	@Before
	@After
	public void init() {
		Maree.unitehauteur = "metres";
		Maree.formatheures = "europe";
		Maree.heurehiver = 1;
		Maree.heureete = 2;
		Maree.seuil = 0;
		Maree.affichseuil = false;
	}

	private static int minutes(CalculJour c, int id) {
		// trim drops the leading pad that formatheure can add, as in " 13:15"; "06:17" then gives
		// 6*60+17 = 377 minutes.
		String[] h = ((TextView) c.findViewById(id)).getText().toString().trim().split(":");
		return Integer.parseInt(h[0]) * 60 + Integer.parseInt(h[1]);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void journeeARoscoffSoleilHeuresLocalesEtSeuil() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Maree.port = "Roscoff";
		Maree.YYYY = 2024;
		Maree.MM = 7;
		Maree.JJ = 1;
		Maree.seuil = 5.0;
		Maree.affichseuil = true;
		// The port file and constituents must be computed before CalculJour is built, because the
		// activity reads their results when it starts.
		Routines.ChargementFichier(ctx, "roscoff.txt");
		Routines.constituents(ctx, 2024, 7, 1, 0, 0, 0, Maree.port);
		CalculJour c = Robolectric.buildActivity(CalculJour.class).setup().get();
		// Lever 04:17 et coucher 20:22 TU (suncalc), heure d'été +2
		assertEquals(6 * 60 + 17, minutes(c, R.id.leversoleil), 2);
		assertEquals(22 * 60 + 22, minutes(c, R.id.couchersoleil), 2);
		// tmaree[0] is taken in hours UT; adding 120 minutes applies the summer offset, and % 1440
		// wraps past midnight, e.g. 23.5 h gives 1410+120 = 1530, then 90, that is 01:30.
		int pm = (int) Math.round(CalculJour.tmaree[0] * 60) + 120;
		assertEquals(pm % 1440, minutes(c, R.id.heurel1), 1);
		View v = c.getWindow().getDecorView();
		// Draws the decor view into a bitmap and saves it as a PNG under build.dir, or under
		// target if that property is unset.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(new File(System.getProperty("build.dir", "target"), "journee.png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void niveauSaisiEnPiedsRevientEnPieds() {
		Maree.unitehauteur = "feets";
		// Ten feet typed and confirmed are stored in metres, 10 × 0.3048 = 3.048; a new activity
		// converts back and shows "10.0".
		ChoixPassage c = Robolectric.buildActivity(ChoixPassage.class).setup().get();
		((EditText) c.findViewById(R.id.mpassage)).setText("10");
		c.findViewById(R.id.oknumberpickermoispassage).performClick();
		assertEquals(3.048, Passage.niveau, 1e-9);
		c = Robolectric.buildActivity(ChoixPassage.class).setup().get();
		assertEquals("10.0", ((EditText) c.findViewById(R.id.mpassage)).getText().toString());
	}

	@Test
	public void heureEteDuDernierDimancheDeMarsAuDernierDimancheDOctobre() {
		// The last Sundays are 31 March and 27 October in 2024, and 30 March and 26 October in
		// 2025.
		assertEquals("hiver", Routines.hiverete(2024, 3, 30));
		assertEquals("ete", Routines.hiverete(2024, 3, 31));
		assertEquals("ete", Routines.hiverete(2024, 10, 26));
		assertEquals("hiver", Routines.hiverete(2024, 10, 27));
		assertEquals("hiver", Routines.hiverete(2025, 3, 29));
		assertEquals("ete", Routines.hiverete(2025, 3, 30));
		assertEquals("hiver", Routines.hiverete(2025, 10, 26));
	}

	@Test
	public void heuresLocalesFormatees() {
		// 23h30 TU en été passe minuit; 99.99 : case vide de la largeur demandée
		assertEquals("01:30", Routines.formatheure(5, 23.5, 2024, 7, 1));
		// Winter time: -0.5 h UT plus 1 gives 0.5 h, that is 00:30.
		assertEquals("00:30", Routines.formatheure(5, -0.5, 2024, 1, 10));
		assertEquals(" 13:15", Routines.formatheure(6, 12.25, 2024, 1, 10));
		assertEquals("      ", Routines.formatheure(6, 99.99, 2024, 1, 10));
		Maree.formatheures = "anglais";
		// In English format hour 0 and hour 12 both read as 12, with AM or PM.
		assertEquals("12:05 AM", Routines.tradheure(0, 5));
		assertEquals("12:30 PM", Routines.tradheure(12, 30));
		// 11.9999 plus the winter hour rounds up to 13:00, so it shows as 1:00 PM and is not cut
		// down to 12:59.
		assertEquals("1:00 PM", Routines.formatheure(5, 11.9999, 2024, 1, 10));
	}

	@Test
	public void jourJulienEtRetourALaDate() {
		assertArrayEquals(new int[] { 2024, 2, 29, 14, 30, 0 }, Routines.jdtodate(Routines.JourJulien(2024, 2, 29, 14, 30, 0)));
		// Adding one to the Julian day moves to the next calendar day, here across the year
		// boundary.
		assertArrayEquals(new int[] { 2025, 1, 1, 14, 30, 0 }, Routines.jdtodate(Routines.JourJulien(2024, 12, 31, 14, 30, 0) + 1));
		assertEquals(29, Routines.nb_jour_mois(2024, 2, 1));
		// 2100 is not a leap year under the century rule.
		assertEquals(28, Routines.nb_jour_mois(2100, 2, 1));
		assertEquals(31, Routines.nb_jour_mois(2024, 12, 1));
	}

	@Test
	public void capVersLePortEnHuitiemes() {
		// de Brest vers : nord, nord-est, est, sud, ouest, nord-ouest
		double[][] ports = { { 49.5, -4.5 }, { 49.0, -3.6 }, { 48.383, -3.0 }, { 47.0, -4.5 }, { 48.383, -6.0 }, { 49.0, -5.4 } };
		int[] attendu = { 0, 1, 2, 4, 6, 7 };
		for (int i = 0; i < ports.length; i++)
			assertEquals(attendu[i], Routines.direction(48.383, ports[i][0], -4.5, ports[i][1]));
	}
}
