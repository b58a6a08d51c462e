/*
 * Opens the app's screens, menu entries and home-screen widgets with Brest saved as the port, and
 * checks what they show. portChoisi saves the port and clears Maree's in-memory state before each
 * test. suivant plays the system's role by building whichever activity a screen asked for, waiting
 * when that screen calculates on another thread. dessin binds and updates one widget and returns
 * the bitmap it produced. Two tests pin the clock, either to 9 January 2027 through Maree's date
 * fields or to 23:00 through the default time zone, and restore what they change.
 */
package garlatro.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** Écrans, menu et widgets du premier commit ouverts avec leurs ressources, Brest étant le port choisi. */
@RunWith(RobolectricTestRunner.class)
public class EcransTest {
	/**
	 * Created per test instance from the Robolectric application, so it belongs to that test's
	 * fresh environment.
	 */
	Context c = RuntimeEnvironment.getApplication();

	@Before
	public void portChoisi() {
		Routines.SauvePort(c, "brest.txt", "Brest");
		// Clearing the in-memory port makes each screen and widget go through the saved Brest.
		Maree.port = "";
		Maree.hauteur = false;
	}

	/** L'écran que l'activité a demandé, construit comme le fait le système (attend les écrans qui calculent sur un fil). */
	static Activity suivant(Activity a) throws InterruptedException {
		Intent i = null;
		// Polls up to 600 times, 100 ms apart, so about a minute at most. Each round first runs
		// the main looper so that a result posted from a worker thread can start its activity.
		for (int n = 0; n < 600 && i == null; n++) {
			ShadowLooper.idleMainLooper();
			i = shadowOf(a).getNextStartedActivity();
			if (i == null) Thread.sleep(100);
		}
		assertNotNull(a.getClass().getSimpleName() + " n'ouvre rien", i);
		try {
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void ecransDuJourEtDuMenu() throws Exception {
		Activity jour = suivant(Robolectric.buildActivity(Maree.class).setup().get());
		assertEquals(CalculJour.class, jour.getClass());
		assertEquals("Brest", ((TextView) jour.findViewById(R.id.port)).getText().toString());
		Menu menu = shadowOf(jour).getOptionsMenu();
		assertTrue(menu.findItem(R.id.hauteurs).isVisible());
		assertFalse(menu.findItem(R.id.prevision).isVisible());
		// These parallel arrays are indexed together. A 0 in ok stops after opening the menu's
		// screen. Otherwise its OK button is clicked and the calculation screen must follow. A
		// non-null entry in tableaux means that screen in turn opens a table.
		int[] items = { R.id.apropos, R.id.essai, R.id.prevision, R.id.passage, R.id.menucoefficientsannee, R.id.menumois, R.id.menucoefficients };
		Class<?>[] ecrans = { Apropos.class, Essai.class, Prevision.class, ChoixPassage.class, Choixanneecoeff.class, ChoixMois.class, ChoixMois.class };
		Class<?>[] calculs = { null, null, null, Passage.class, Coeffannee.class, CalculMois.class, Coefficients.class };
		Class<?>[] tableaux = { null, null, null, null, AffichCoeffannee.class, AffichCalculMois.class, AffichCoefficients.class };
		int[] ok = { 0, 0, 0, R.id.oknumberpickermoispassage, R.id.okcoeffmois, R.id.oknumberpickermois, R.id.oknumberpickermois };
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(jour).clickMenuItem(items[i]));
			Activity ecran = suivant(jour);
			assertEquals(ecrans[i], ecran.getClass());
			if (ok[i] == 0) continue;
			ecran.findViewById(ok[i]).performClick();
			Activity calcul = suivant(ecran);
			assertEquals(calculs[i], calcul.getClass());
			if (tableaux[i] != null) assertEquals(tableaux[i], suivant(calcul).getClass());
		}
		// Built with no intent and no location permission granted in this test, so the warning
		// panel must show.
		Activity geo = Robolectric.buildActivity(ChoixGeolocal.class).setup().get();
		assertEquals(View.VISIBLE, geo.findViewById(R.id.gpsavertissement).getVisibility());
		assertTrue(((TextView) geo.findViewById(R.id.gps1)).getText().toString().startsWith("Localisation"));
	}

	@Test
	public void widgetsDessinentLeJourDuPort() throws Exception {
		AppWidgetManager gestionnaire = AppWidgetManager.getInstance(c);
		ShadowAppWidgetManager ecranAccueil = shadowOf(gestionnaire);
		Class<?>[] widgets = { MareeWidget4x1bis.class, MareeWidget4x3.class, MareeWidget4x4.class, MareeWidget4x4bis.class };
		int[] dessins = { R.id.main_view4x1bis, R.id.main_view4x3, R.id.main_view4x4, R.id.main_view4x4bis };
		// A 0 means that widget has no port text view to check, which is the case for the 4x1bis.
		int[] ports = { 0, R.id.widget_port4x3, R.id.widget_port4x4, R.id.widget_port4x4bis };
		for (int i = 0; i < widgets.length; i++) {
			// Widget ids are i + 1, giving 1 to 4. Each is bound to its provider before onUpdate
			// so the shadow manager keeps the views it renders.
			ecranAccueil.bindAppWidgetId(i + 1, new ComponentName(c, widgets[i]));
			((AppWidgetProvider) widgets[i].getDeclaredConstructor().newInstance()).onUpdate(c, gestionnaire, new int[] { i + 1 });
			View widget = ecranAccueil.getViewFor(i + 1);
			assertTrue(((ImageView) widget.findViewById(dessins[i])).getDrawable() instanceof BitmapDrawable);
			if (ports[i] != 0) assertEquals("Brest", ((TextView) widget.findViewById(ports[i])).getText().toString().trim());
		}
	}

	/** Une marée du tableau de calcul_maree telle que l'affichent Essai et le widget 4x4bis le 9 janvier 2027 */
	private static String heure(double t) {
		// Keeps whole minutes of a fractional hour. For example, t = 19.5 gives h = 19 and mn =
		// (1950 - 1900) * 60 / 100 = 30, so 19.5 is passed on.
		int h = (int) t, mn = (int) ((t * 100 - h * 100) * 60 / 100);
		return Routines.formatheure(5, h + mn / 60.0, 2027, 1, 9);
	}

	@Test
	public void essaiEtWidget4x4bisApresLaDernierePleineMerDUnJourDeTroisMarees() throws Exception {
		// Brest, 9 janvier 2027 : pleine mer, basse mer, pleine mer à 19:10, puis rien ; il est 23 h à l'appareil
		Maree.YYYY = 2027; Maree.MM = 1; Maree.JJ = 9;
		// Maree's date fields are set to 9 January 2027 before the files are loaded.
		Routines.ChargeFichiers(c);
		Maree.port = "";
		double[] lendemain = Routines.calcul_maree(c, 2027, 1, 10, 0, 0, 0, "Brest");
		// Index 9 of the table for 10 January must be exactly 0.
		assertEquals(0, lendemain[9], 0);
		TimeZone fuseau = TimeZone.getDefault();
		// This is the number of milliseconds since midnight UTC. decalage is the offset that makes
		// the local time 23:00, folded into plus or minus 12 hours. For example, at 10:00 UTC it
		// is 13 h, which is more than 12 h, so it becomes -11 h and the local time is 23:00 the
		// day before.
		long minuit = System.currentTimeMillis() % 86400000L;
		int decalage = (int) ((23 * 3600000L - minuit + 86400000L) % 86400000L);
		TimeZone.setDefault(new SimpleTimeZone(decalage > 43200000 ? decalage - 86400000 : decalage, "23h"));
		try {
			Essai e = Robolectric.buildActivity(Essai.class).setup().get();
			// Both screens must show the first two entries of the next day's table: index 0 in the
			// low-water field and index 1 in the first high-water field.
			assertEquals(heure(lendemain[0]), ((TextView) e.findViewById(R.id.heurebm4x4bis)).getText().toString());
			assertEquals(heure(lendemain[1]), ((TextView) e.findViewById(R.id.pm14x4bis)).getText().toString());
			Maree.port = "";
			AppWidgetManager gestionnaire = AppWidgetManager.getInstance(c);
			shadowOf(gestionnaire).bindAppWidgetId(8, new ComponentName(c, MareeWidget4x4bis.class));
			new MareeWidget4x4bis().onUpdate(c, gestionnaire, new int[] { 8 });
			View widget = shadowOf(gestionnaire).getViewFor(8);
			assertEquals(heure(lendemain[0]), ((TextView) widget.findViewById(R.id.heurebm4x4bis)).getText().toString());
			assertEquals(heure(lendemain[1]), ((TextView) widget.findViewById(R.id.pm14x4bis)).getText().toString());
		} finally {
			// Restored even when an assertion fails, because the default time zone is shared by
			// the tests that follow.
			TimeZone.setDefault(fuseau);
		}
	}

	/**
	 * Holds the last provider made by dessin, so the test can read the 4x1bis's ampli_max after
	 * drawing.
	 */
	private AppWidgetProvider widget;

	/**
	 * The value passed as vue serves both as the widget id and as the id of the ImageView whose
	 * bitmap is returned.
	 */
	private Bitmap dessin(Class<? extends AppWidgetProvider> classe, int vue) throws Exception {
		AppWidgetManager gestionnaire = AppWidgetManager.getInstance(c);
		shadowOf(gestionnaire).bindAppWidgetId(vue, new ComponentName(c, classe));
		widget = classe.getDeclaredConstructor().newInstance();
		widget.onUpdate(c, gestionnaire, new int[] { vue });
		return ((BitmapDrawable) ((ImageView) shadowOf(gestionnaire).getViewFor(vue).findViewById(vue)).getDrawable()).getBitmap();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void widgetsSansMareeVideEtALHeureDeLeurJour() throws Exception {
		// 9 janvier 2027, trois marées, la dernière à 19:10 : rien d'écrit à droite du graphique (la nuit)
		Maree.YYYY = 2027; Maree.MM = 1; Maree.JJ = 9;
		// The assertion is only that the pixel at (1300, 190) is not white.
		assertNotEquals(Color.WHITE, dessin(MareeWidget4x1bis.class, R.id.main_view4x1bis).getPixel(1300, 190));
		// L'appli ouverte sur un jour de l'autre saison (heure d'été ou d'hiver) : les courbes d'aujourd'hui ne bougent pas
		Routines.ChargeFichiers(c);
		Calendar aujourdhui = Calendar.getInstance();
		int[] vues = { R.id.main_view4x3, R.id.main_view4x1bis };
		Class<?>[] widgets = { MareeWidget4x3.class, MareeWidget4x1bis.class };
		for (int k = 0; k < 2; k++) {
			// When k = 0, the 4x3 is drawn with no threshold. When k = 1, the 4x1bis is drawn with
			// a 5 m threshold shown.
			Maree.seuil = 5 * k;
			Maree.affichseuil = k > 0;
			Maree.YYYY = aujourdhui.get(Calendar.YEAR); Maree.MM = aujourdhui.get(Calendar.MONTH) + 1; Maree.JJ = aujourdhui.get(Calendar.DAY_OF_MONTH);
			Bitmap memeSaison = dessin(widgets[k].asSubclass(AppWidgetProvider.class), vues[k]);
			// Moves to the 15th of January if today falls in the "ete" period, and to the 15th of
			// July otherwise, so the second drawing comes from the other season.
			Maree.MM = Routines.hiverete(Maree.YYYY, Maree.MM, Maree.JJ).equals("ete") ? 1 : 7;
			Maree.JJ = 15;
			Bitmap autreSaison = dessin(widgets[k].asSubclass(AppWidgetProvider.class), vues[k]);
			// sans le trait rouge de l'heure courante
			int maintenant = (int) (1370 * (aujourdhui.get(Calendar.HOUR_OF_DAY) + aujourdhui.get(Calendar.MINUTE) / 60.0) / 24 + 10);
			int differents = 0;
			for (int x = 0; x < memeSaison.getWidth(); x++)
				for (int y = 0; y < memeSaison.getHeight() && Math.abs(x - maintenant) > 12; y++)
					if (memeSaison.getPixel(x, y) != autreSaison.getPixel(x, y)) differents++;
			// Every other pixel must be the same in both drawings.
			assertEquals(widgets[k].getSimpleName(), 0, differents);
			if (k == 0) continue;
			// Le seuil de 5 m coupe la courbe du 4x1bis à 5 m : trait vert sur la largeur du graphique
			int y = (int) (300 - 290 * 5 / ((MareeWidget4x1bis) widget).ampli_max), verts = 0;
			for (int x = 10; x < 1380; x++) if (autreSaison.getPixel(x, y) == Color.GREEN) verts++;
			assertTrue(verts + " px", verts > 1370 / 2);
		}
		// Reset because seuil is a static field that would otherwise carry into later tests.
		Maree.seuil = 0;
	}

	@Test
	public void widget4x3ChangeDeJour() throws Exception {
		AppWidgetManager gestionnaire = AppWidgetManager.getInstance(c);
		ShadowAppWidgetManager ecranAccueil = shadowOf(gestionnaire);
		ecranAccueil.bindAppWidgetId(7, new ComponentName(c, MareeWidget4x3.class));
		new MareeWidget4x3().onUpdate(c, gestionnaire, new int[] { 7 });
		View widget = ecranAccueil.getViewFor(7);
		TextView date = widget.findViewById(R.id.libdatew4x3);
		String aujourdhui = date.getText().toString();
		Calendar demain = Calendar.getInstance();
		// Calendar is lenient here, so adding one to the last day of a month rolls over. For
		// example, 31 January becomes 1 February.
		demain.set(MareeWidget4x3.YYYYWidget, MareeWidget4x3.MMWidget - 1, MareeWidget4x3.JJWidget + 1);

		// The click's work is posted, so the main looper is run before the widget's date fields
		// are checked.
		widget.findViewById(R.id.jsuivantw4x3).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(demain.get(Calendar.DAY_OF_MONTH), MareeWidget4x3.JJWidget);
		// The day number is surrounded by spaces so that, for example, day 1 is not found inside
		// "10" or "21".
		assertTrue(date.getText().toString().contains(" " + demain.get(Calendar.DAY_OF_MONTH) + " "));

		widget.findViewById(R.id.jprecedentw4x3).performClick();
		ShadowLooper.idleMainLooper();
		// The same date view is read again, so the updates must reach the view already shown.
		// Going back a day must restore the exact original text.
		assertEquals(aujourdhui, date.getText().toString());
	}
}
