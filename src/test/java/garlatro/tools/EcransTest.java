package garlatro.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** Écrans, menu et widgets du premier commit ouverts avec leurs ressources, Brest étant le port choisi. */
@RunWith(RobolectricTestRunner.class)
public class EcransTest {
	Context c = RuntimeEnvironment.getApplication();

	@Before
	public void portChoisi() {
		Routines.SauvePort(c, "brest.txt", "Brest");
		Maree.port = "";
		Maree.hauteur = false;
	}

	/** L'écran que l'activité a demandé, construit comme le fait le système (attend les écrans qui calculent sur un fil). */
	static Activity suivant(Activity a) throws InterruptedException {
		Intent i = null;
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
		int[] ports = { 0, R.id.widget_port4x3, R.id.widget_port4x4, R.id.widget_port4x4bis };
		for (int i = 0; i < widgets.length; i++) {
			ecranAccueil.bindAppWidgetId(i + 1, new ComponentName(c, widgets[i]));
			((AppWidgetProvider) widgets[i].getDeclaredConstructor().newInstance()).onUpdate(c, gestionnaire, new int[] { i + 1 });
			View widget = ecranAccueil.getViewFor(i + 1);
			assertTrue(((ImageView) widget.findViewById(dessins[i])).getDrawable() instanceof BitmapDrawable);
			if (ports[i] != 0) assertEquals("Brest", ((TextView) widget.findViewById(ports[i])).getText().toString().trim());
		}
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
		demain.set(MareeWidget4x3.YYYYWidget, MareeWidget4x3.MMWidget - 1, MareeWidget4x3.JJWidget + 1);

		widget.findViewById(R.id.jsuivantw4x3).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(demain.get(Calendar.DAY_OF_MONTH), MareeWidget4x3.JJWidget);
		assertTrue(date.getText().toString().contains(" " + demain.get(Calendar.DAY_OF_MONTH) + " "));

		widget.findViewById(R.id.jprecedentw4x3).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(aujourdhui, date.getText().toString());
	}
}
