/*
 * Drives each way of choosing a port from a cold launch of Maree with no port in memory: the list,
 * the favourites, the map and the GPS screen. demarre sets Maree.choixport, lets the launcher
 * start a chooser, asserts which chooser it is and builds it from that intent. Each test then
 * makes a choice. choisi checks that CalculJour opens for that port, then clears the in-memory
 * port and launches again to check that the choice was kept. The tests share Maree's static
 * fields, so init resets them before each one.
 */
package garlatro.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoixPortTest {
	@Before
	public void init() {
		// Maree keeps these values in static fields that outlive a single test, so every test
		// starts from "no port" and the list mode.
		Maree.port = "";
		Maree.choixport = "liste";
	}

	/**
	 * getNextStartedActivity pops the next recorded intent, so each call consumes one. If nothing
	 * was started, the null intent makes the assertion throw instead of failing cleanly.
	 */
	private static Intent suivante(Activity a, Class<?> attendue) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(attendue.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Ouvre le sélecteur au démarrage sans port sauvegardé */
	private static <T extends Activity> ActivityController<T> demarre(String choixport, Class<T> selecteur) {
		// Must be set before Maree is built, because the launcher reads it while starting up. With
		// an empty port, "liste", "favoris" and "carte" lead to ChoixPorts, ChoixFavoris and
		// ChoixPortsCarte in the tests below.
		Maree.choixport = choixport;
		Intent i = suivante(Robolectric.buildActivity(Maree.class).setup().get(), selecteur);
		return Robolectric.buildActivity(selecteur, i).setup();
	}

	/** Le choix ouvre CalculJour pour ce port et survit à un redémarrage */
	private static void choisi(Activity a, String nom) {
		suivante(a, CalculJour.class);
		assertEquals(nom, Maree.port);
		// Clearing both the port and nomConstante means the second launch cannot reuse what is in
		// memory. It has to reach CalculJour and restore the same name from what the choice saved.
		Maree.port = "";
		Maree.nomConstante = new String[0];
		suivante(Robolectric.buildActivity(Maree.class).setup().get(), CalculJour.class);
		assertEquals(nom, Maree.port);
	}

	private static int position(ListView l, String texte) {
		for (int i = 0; i < l.getCount(); i++) if (l.getItemAtPosition(i).equals(texte)) return i;
		// fail throws, so the -1 is never returned. It is only there because the method must
		// return a value on every path.
		fail(texte + " absent");
		return -1;
	}

	@Test
	public void choixDansLaListe() {
		ChoixPorts a = demarre("liste", ChoixPorts.class).get();
		ListView l = a.findViewById(R.id.listeports);
		assertEquals(16, l.getCount());
		// The click goes through the list's item click handling with a null view, so the chooser
		// must work from the position alone.
		l.performItemClick(null, position(l, "Brest"), 0);
		choisi(a, "Brest");
	}

	@Test
	public void ajoutEtChoixDunFavori() {
		ActivityController<ChoixFavoris> c = demarre("favoris", ChoixFavoris.class);
		ChoixFavoris f = c.get();
		assertEquals(View.VISIBLE, f.findViewById(R.id.aucunfavori).getVisibility());
		f.findViewById(R.id.versliste).performClick();
		ChoixPorts p = Robolectric.buildActivity(ChoixPorts.class, suivante(f, ChoixPorts.class)).setup().get();
		ListView l = p.findViewById(R.id.listeports);
		// Saint-Malo and Brest are added, then the same Brest entry, now shown as "★ Brest", is
		// long-clicked again. That second long-click removes it, which the toast and the two
		// position checks confirm.
		for (String nom : new String[] { "Saint-Malo", "Brest", "★ Brest" })
			l.getOnItemLongClickListener().onItemLongClick(l, null, position(l, nom), 0);
		assertEquals("Brest retiré des favoris", ShadowToast.getTextOfLatestToast());
		position(l, "★ Saint-Malo");
		position(l, "Brest");
		// Retour aux favoris
		c.pause().resume();
		// The favourites screen was built before the change, so the pause and resume are what make
		// it show the new favourite. After that it holds exactly one entry and hides the "no
		// favourite" view.
		ListView lf = f.findViewById(R.id.listefavoris);
		assertEquals(View.GONE, f.findViewById(R.id.aucunfavori).getVisibility());
		assertEquals(1, lf.getCount());
		lf.performItemClick(null, 0, 0);
		choisi(f, "Saint-Malo");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void choixSurLaCarte() throws Exception {
		ChoixPortsCarte a = demarre("carte", ChoixPortsCarte.class).get();
		View decor = a.getWindow().getDecorView();
		// The whole window is drawn into a bitmap and written as carte.png under build.dir, or
		// under target when that property is unset. Fixed screen qualifiers keep the picture and
		// the positions of the names the same on every run.
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		File dir = new File(System.getProperty("build.dir", "target"));
		dir.mkdirs();
		try (FileOutputStream o = new FileOutputStream(new File(dir, "carte.png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// Chaque nom entier dans la carte
		ChoixPortsCarte.Carte carte = a.findViewById(R.id.carte);
		for (int k = 0; k < carte.xnom.length; k++) {
			String nom = Maree.ports[k][4];
			// The name's x position and its measured width must fit between 0 and the view width.
			assertTrue(nom, carte.xnom[k] >= 0 && carte.xnom[k] + carte.paint.measureText(nom) <= carte.getWidth());
			// ynom is used as the baseline, so subtracting the text size gives the top of the
			// name, which must not go above the view.
			assertTrue(nom, carte.ynom[k] - carte.paint.getTextSize() >= 0 && carte.ynom[k] <= carte.getHeight());
		}
		// Le coin nord-est de la carte est le plus près de Dunkerque
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent, at the top-right pixel, with no matching DOWN. The map must
		// therefore pick the port on the up event alone.
		carte.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, carte.getWidth() - 1, 0, 0));
		choisi(a, "Dunkerque");
	}

	@Test
	public void portLePlusProcheParGps() {
		Application app = RuntimeEnvironment.getApplication();
		ChoixPorts p = demarre("liste", ChoixPorts.class).get();
		p.findViewById(R.id.geolocal).performClick();
		// The same intent i is reused below to build three separate ChoixGeolocal screens.
		Intent i = suivante(p, ChoixGeolocal.class);
		// Permission refusée : panneau d'avertissement, puis retour à la liste
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ChoixGeolocal g = Robolectric.buildActivity(ChoixGeolocal.class, i).setup().get();
		assertEquals(View.VISIBLE, g.findViewById(R.id.gpsavertissement).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.lgps).getVisibility());
		g.findViewById(R.id.suite).performClick();
		String[] demande = shadowOf(g).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, demande[0]);
		// The denial is fed back by calling the callback directly, and the screen must then send
		// the user back to ChoixPorts.
		g.onRequestPermissionsResult(0, demande, new int[] { PackageManager.PERMISSION_DENIED });
		suivante(g, ChoixPorts.class);
		// Permission accordée : à 9 km au nord de Roscoff
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(48.80);
		l.setLongitude(-3.9657);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		ActivityController<ChoixGeolocal> ecran = Robolectric.buildActivity(ChoixGeolocal.class, i).setup();
		g = ecran.get();
		assertEquals("Roscoff", ((TextView) g.findViewById(R.id.portlocal)).getText().toString());
		// The distance is shown padded with spaces, so the exact text " 9 " is compared.
		assertEquals(" 9 ", ((TextView) g.findViewById(R.id.portdistance)).getText().toString());
		assertEquals(" " + g.getString(R.string.quadran4), ((TextView) g.findViewById(R.id.portorientation)).getText().toString());
		g.findViewById(R.id.OK).performClick();
		choisi(g, "Roscoff");
		// Écran fermé : plus de mises à jour du GPS
		ecran.destroy();
		// After destroy, no location listener may remain registered with the shadow location
		// manager.
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		// Table des ports pas encore chargée : chargée avant la recherche
		Maree.ports = Maree.nouveauxPorts();
		// The screen is built again with the last known location still set. It must load the port
		// table itself before searching, and still find Roscoff.
		g = Robolectric.buildActivity(ChoixGeolocal.class, i).setup().get();
		assertEquals("Roscoff", ((TextView) g.findViewById(R.id.portlocal)).getText().toString());
	}
}
