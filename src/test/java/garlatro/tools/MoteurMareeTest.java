/*
 * Checks the tide engine in Routines, and the two screens that call it directly, CalculJour and
 * Prevision, against fixed times, heights and coefficients for Brest. It also checks some rules of
 * calcul_maree and coefficient: empty slots, coefficient pairing, independence from the reference
 * hour, the port's local day, and keeping the displayed port intact. Before each test the date is
 * set to midnight and the formats to the defaults. choisit then loads the port and computes the
 * constituents, as choosing a port does. Several tests depend on that order, since the
 * constituents are computed from the date already set.
 */
package garlatro.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Valeurs attendues : @neaps/tide-predictor sur les mêmes constantes (Brest, 1er mars 2025, heure d'hiver UT+1). */
@RunWith(RobolectricTestRunner.class)
public class MoteurMareeTest {
	/**
	 * Application context used to load ports and constants and to call the engine.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void brest() {
		Maree.YYYY = 2025; Maree.MM = 3; Maree.JJ = 1;
		Maree.HH = Maree.MN = Maree.SS = 0;
		Maree.saisieDate = Maree.ajustseuil = false;
		Maree.formatheures = "europe";
		Maree.unitehauteur = "metres";
		choisit("Brest");
	}

	/** Ce que fait le OK de ChoixGeolocal pour un port de la liste */
	private void choisit(String nom) {
		Routines.ChargePorts(ctx);
		// Sets the port only for a matching row; with no match the previous port stays loaded and
		// its constituents are recomputed.
		for (String[] p : Maree.ports) if (p[4].equals(nom)) {
			Maree.port = nom;
			Routines.ChargementFichier(ctx, p[0]);
		}
		// Constituents for the date already in Maree. Changing the date later without calling this
		// again would leave them computed for the earlier day.
		Routines.constituents(ctx, Maree.YYYY, Maree.MM, Maree.JJ, Maree.HH, Maree.MN, Maree.SS, Maree.port);
	}

	private String texte(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void calculJourAfficheLesMareesDeBrest() {
		// Le jour choisi par « Choisir le jour » : le jour s'affiche sans le panneau des seuils
		Maree.saisieDate = true;
		CalculJour j = Robolectric.buildActivity(CalculJour.class).setup().get();
		((DatePicker) j.findViewById(R.id.DatePicker01)).updateDate(2025, 2, 1);
		j.findViewById(R.id.okdatepicker).performClick();
		assertEquals(View.GONE, j.findViewById(R.id.lajustseuil).getVisibility());
		assertEquals(View.VISIBLE, j.findViewById(R.id.lmesure).getVisibility());
		// First tide, its height in metres with either decimal separator, coefficients for rows 1
		// and 3, and an empty fourth row on this three-tide day.
		assertEquals("05:51", texte(j, R.id.heurel1));
		assertTrue(texte(j, R.id.hauteurl1).matches("7[.,]62 m"));
		assertEquals("114", texte(j, R.id.coeffl1));
		assertEquals("111", texte(j, R.id.coeffl3));
		assertEquals("", texte(j, R.id.heurel4));
		// Le jour suivant remplace le graphique et la lune
		j.findViewById(R.id.jsuivant).performClick();
		// Exactly one child after moving on: the old graph and moon image were replaced, not added
		// to.
		assertEquals(1, ((ViewGroup) j.findViewById(R.id.main_view)).getChildCount());
		assertEquals(1, ((ViewGroup) j.findViewById(R.id.imagelune)).getChildCount());
	}

	@Test
	public void previsionHauteurAUneHeureEtHeuresDUneHauteur() {
		// Built without date entry, so the day comes from Maree as brest set it.
		CalculJour j = Robolectric.buildActivity(CalculJour.class).setup().get();
		shadowOf(j).clickMenuItem(R.id.prevision);
		Prevision p = Robolectric.buildActivity(Prevision.class, shadowOf(j).getNextStartedActivity()).setup().get();
		EditText heure = p.findViewById(R.id.heureprevision), minute = p.findViewById(R.id.minuteprevision);
		EditText hauteur = p.findViewById(R.id.hauteurprevision);
		KeyEvent entree = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);

		heure.setText("14");
		minute.setText("30");
		// Enter on the hour field computes the height at 14:30 into the height field, with
		// rprevision[1] holding the time as decimal hours, 14.5.
		p.onKey(heure, KeyEvent.KEYCODE_ENTER, entree);
		assertEquals(2.944, Double.parseDouble(hauteur.getText().toString()), 0.011);
		assertEquals(14.5, p.rprevision[1], 1e-9);

		hauteur.setText("5");
		// Enter on the height field gives rprevision as the height and then the four times it is
		// reached, in decimal hours; 3.2075 is about 03:12.
		p.onKey(hauteur, KeyEvent.KEYCODE_ENTER, entree);
		double[] attendu = { 5, 3.2075, 8.5032, 15.6933, 20.7621 };
		assertArrayEquals(attendu, p.rprevision, 0.02);

		// Une heure 25 n'est pas calculée : la prévision précédente reste
		heure.setText("25");
		p.onKey(heure, KeyEvent.KEYCODE_ENTER, entree);
		assertArrayEquals(attendu, p.rprevision, 0.02);
		assertEquals("", hauteur.getText().toString());
		// The graph was not added a second time.
		assertEquals(1, ((ViewGroup) p.findViewById(R.id.main_view)).getChildCount());
	}

	@Test
	public void previsionAuToucherEnDouzeHeures() {
		Maree.formatheures = "anglais";
		Prevision p = Robolectric.buildActivity(Prevision.class).setup().get();
		EditText heure = p.findViewById(R.id.heureprevision);
		// L'après-midi touché : 6 PM, hauteur de 18 h
		p.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, Maree.largeurecran * 0.75f, Maree.hauteurecran * 0.8f, 0));
		assertEquals("6", heure.getText().toString());
		assertTrue(((RadioButton) p.findViewById(R.id.pmprevision)).isChecked());
		assertEquals(18.0, p.rprevision[1], 1e-9);
		// Le jour suivant garde l'heure en douze heures, que l'entrée suivante relit
		p.findViewById(R.id.jsuivant).performClick();
		assertEquals("6", heure.getText().toString());
		EditText minute = p.findViewById(R.id.minuteprevision);
		minute.setText("30");
		// The next entry reads 6 plus PM and 30 minutes as 18.5.
		p.onKey(minute, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(18.5, p.rprevision[1], 1e-9);
	}

	@Test
	public void reglesDuMoteur() {
		// Trois marées le 1er mars : la quatrième case est vide ; [8] est la plus haute
		double[] m = Routines.calcul_maree(ctx, 2025, 3, 1, 0, 0, 0, Maree.port);
		// Slots [9] to [12] hold 1 or 0 per tide, 1 being the value CalculJour.sensmaree uses for
		// high water in MoisTest. 99.99 marks the empty fourth slot in the time column [3] and the
		// height column [7].
		assertArrayEquals(new double[] { 1, 0, 1, 0 }, new double[] { m[9], m[10], m[11], m[12] }, 0);
		assertEquals(99.99, m[3], 0);
		assertEquals(99.99, m[7], 0);
		assertEquals(7.6184 - 4.205, m[8], 0.005);

		// Coefficients : basse mer qui suit, sinon celle d'avant ; une seule pleine mer : second à 0
		assertArrayEquals(new int[] { 114, 111 }, Routines.coefficient(ctx, 2025, 3, 1));
		// With only one high water on that day the second coefficient is 0.
		assertArrayEquals(new int[] { 34, 0 }, Routines.coefficient(ctx, 2025, 3, 8));

		// Jour de la date, quelle que soit l'heure de référence ; CalculPrevision suit cette référence
		double[] minuit = Routines.calcul_maree(ctx, 2025, 3, 3, 0, 0, 0, Maree.port);
		// h is taken between the two calcul_maree calls, so the second CalculPrevision shows that
		// the 12:30 call did not shift its result by more than 1e-3.
		double h = Routines.CalculPrevision(14, 30, 0)[0];
		double[] midi = Routines.calcul_maree(ctx, 2025, 3, 3, 12, 30, 0, Maree.port);
		assertEquals(1.1638, midi[0], 0.01);
		assertArrayEquals(minuit, midi, 1e-4);
		assertEquals(h, Routines.CalculPrevision(14, 30, 0)[0], 1e-3);

		// Jour local du port : le 13/06/2027, Brest (été, décalage de brest.txt) commence par une pleine mer à 00:41, avec son
		// coefficient ; Cherbourg (TU+1) le 16/12/2026 par celle de 00:41 locale, 23:41 TU la veille
		assertArrayEquals(new int[] { 61, 55 }, Routines.coefficient(ctx, 2027, 6, 13));
		choisit("Cherbourg");
		m = Routines.calcul_maree(ctx, 2026, 12, 16, 0, 0, 0, Maree.port);
		// A time of 41/60 - 1 ≈ -0.317 hours: 23:41 in universal time, on the day before,
		// expressed on the requested day's scale.
		assertEquals(41 / 60.0 - 1, m[0], 0.05);
		assertEquals(1, m[9], 0);

		// Les coefficients (Brest) laissent intact le port affiché
		choisit("Arcachon");
		double[] v0 = Maree.equilbrm.clone(), f = Maree.nodefctr.clone(), a = Maree.ampli.clone();
		Routines.coefficient(ctx, 2025, 6, 15);
		assertEquals("Arcachon", Maree.port);
		assertEquals(2.493, Maree.niveau_moyen, 0);
		assertArrayEquals(v0, Maree.equilbrm, 0);
		assertArrayEquals(f, Maree.nodefctr, 0);
		assertArrayEquals(a, Maree.ampli, 0);

		// Port sans constantes : [4] vaut 99.99
		Routines.ChargementFichier(ctx, "absent.txt");
		assertEquals(0, Maree.nomConstante.length);
		assertEquals(99.99, Routines.calcul_maree(ctx, 2025, 3, 3, 0, 0, 0, Maree.port)[4], 0);
	}
}
