/*
 * Tests the settings reached from the day screen: units and formats, colours, the heights warning,
 * the height alert and the PNG export. It also checks that settings survive a restart of the Maree
 * launcher. The fixed screen qualifiers keep view sizes and pixel positions stable from run to
 * run. Before each test the static settings and colours are reset and Brest is saved as the port.
 * demarre builds Maree and the CalculJour it starts. suivante idles the looper and builds
 * whichever screen was started, and menu clicks an option first. Images are written to the build
 * folder for inspection.
 */
package garlatro.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ParametresTest {
	/**
	 * Application context used for saving the port, reloading settings and reading strings.
	 */
	Context c = RuntimeEnvironment.getApplication();

	/** Brest choisi, réglages par défaut, couleurs non chargées */
	@Before
	public void init() {
		Maree.unitehauteur = "metres";
		Maree.formatheures = "europe";
		Maree.formatdates = "jjmmaa";
		Maree.choixport = "liste";
		Maree.hauteur = false;
		Maree.indicationmimaree = false;
		Maree.heurealerte = 0;
		Maree.hauteuralerte = 0;
		// These two resets are repeated in couleurChoisieRedessineLeJour before a restart, which
		// must then reload the saved colour into Color_0xFFFFFFFF.
		CalculJour.couleurs[0] = 0;
		CalculJour.Color_0xFFFFFFFF = 0xFFFFFFFF;
		Routines.ChargePorts(c);
		// Saves Brest through SauvePort, so that the Maree launcher starts on it.
		for (String[] p : Maree.ports) if (p[4].equals("Brest")) Routines.SauvePort(c, p[0], "Brest");
	}

	private static <T extends Activity> T suivante(Activity a, Class<T> attendue) {
		// One idle pass lets posted starts run. Unlike MoisTest.suivant it does not wait, and a
		// null intent fails the next line with NullPointerException.
		ShadowLooper.idleMainLooper();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(attendue.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(attendue, i).setup().get();
	}

	private static CalculJour demarre() {
		return suivante(Robolectric.buildActivity(Maree.class).setup().get(), CalculJour.class);
	}

	private static <T extends Activity> T menu(CalculJour jour, int item, Class<T> ecran) {
		shadowOf(jour).clickMenuItem(item);
		return suivante(jour, ecran);
	}

	private static String texte(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
		// Depth-first walk that joins the text of every TextView in the tree, each followed by a
		// space, so one string covers the whole screen.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texte(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/**
	 * Output folder from the build.dir property, "target" when it is not set; it must already
	 * exist for the writes below.
	 */
	static final String dir = System.getProperty("build.dir", "target");

	private static Bitmap image(View v, String nom) throws Exception {
		// createBitmap throws if the view has not been laid out to a non-zero size.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream f = new FileOutputStream(dir + "/" + nom + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		return b;
	}

	@Test
	public void piedsEtAmPmSuiventJourEtMois() throws Exception {
		Maree.hauteur = true;
		Parametres p = menu(demarre(), R.id.parametres, Parametres.class);
		image(p.getWindow().getDecorView(), "parametres");
		// Selects feet, the twelve-hour format, the day-month-year date format, the map port
		// choice and the mid-tide indication, then confirms.
		for (int id : new int[] { R.id.rfeets, R.id.ranglais, R.id.rjjiiaa, R.id.rcarte, R.id.cmimaree }) p.findViewById(id).performClick();
		p.findViewById(R.id.okparametres).performClick();
		CalculJour jour = suivante(p, CalculJour.class);
		assertEquals("carte", Maree.choixport);
		assertTrue(Maree.indicationmimaree);
		assertTrue(((TextView) jour.findViewById(R.id.hauteurl1)).getText().toString().endsWith(" ft"));
		assertTrue(((TextView) jour.findViewById(R.id.heurel1)).getText().toString().matches(".*[AP]M.*"));
		// The date label ends with day, month and year joined by dashes, with no zero padding.
		assertTrue(((TextView) jour.findViewById(R.id.libdate)).getText().toString().endsWith(Maree.JJ + "-" + Maree.MM + "-" + Maree.YYYY));
		// Toujours en vigueur après un redémarrage
		Maree.unitehauteur = "metres";
		Maree.formatheures = "europe";
		jour = demarre();
		assertTrue(((TextView) jour.findViewById(R.id.hauteurl1)).getText().toString().endsWith(" ft"));
		// Tableau du mois
		ChoixMois choix = menu(jour, R.id.menumois, ChoixMois.class);
		// Confirms the month picker's starting values.
		choix.findViewById(R.id.oknumberpickermois).performClick();
		CalculMois calcul = suivante(choix, CalculMois.class);
		Intent i = null;
		// Waits up to 600 rounds of 100 ms for the computation thread to start the display screen.
		for (int n = 0; n < 600 && i == null; n++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			i = shadowOf(calcul).getNextStartedActivity();
		}
		String mois = texte(Robolectric.buildActivity(AffichCalculMois.class, i).setup().get().getWindow().getDecorView());
		// (?s) lets . cross the newlines that the joined cell texts contain.
		assertTrue(mois, mois.contains(" ft") && mois.matches("(?s).*[AP]M.*"));
	}

	@Test
	public void couleurChoisieRedessineLeJour() throws Exception {
		// Keeps the controller so that the same CalculJour instance can be fetched again after the
		// result is delivered.
		ActivityController<CalculJour> controleur = Robolectric.buildActivity(CalculJour.class,
				shadowOf(Robolectric.buildActivity(Maree.class).setup().get()).getNextStartedActivity()).setup();
		CalculJour jour = controleur.get();
		View graphe = jour.findViewById(R.id.main_view);
		int[] xy = new int[2];
		graphe.getLocationInWindow(xy);
		// Three pixels inside the graph's corner, the background is white before any colour is
		// chosen.
		assertEquals(0xFFFFFFFF, image(jour.getWindow().getDecorView(), "jour").getPixel(xy[0] + 3, xy[1] + 3));
		shadowOf(jour).clickMenuItem(R.id.goutsetcouleurs);
		// Opened for a result, so this is the request intent that the result must be matched to.
		Intent i = shadowOf(jour).getNextStartedActivityForResult().intent;
		GoutsetCouleurs g = Robolectric.buildActivity(GoutsetCouleurs.class, i).setup().get();
		image(g.getWindow().getDecorView(), "couleurs");
		// Couleur 7 (fond du graphique) : pastille 8, jaune
		((LinearLayout) ((LinearLayout) g.findViewById(R.id.lcouleurs)).getChildAt(2 * 7 + 1)).getChildAt(8).performClick();
		g.findViewById(R.id.okcouleurs).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		assertTrue(g.isFinishing());
		// Retour au jour lui-même (pas à la saisie de la date), toutes ses vues dans les couleurs choisies
		shadowOf(jour).receiveResult(i, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		ShadowLooper.idleMainLooper();
		jour = controleur.get();
		assertEquals(View.VISIBLE, jour.findViewById(R.id.ldessin).getVisibility());
		// The time label's background and the graph pixel both take the new colour, 0xFFFFFF00.
		assertEquals(0xFFFFFF00, ((ColorDrawable) jour.findViewById(R.id.heurel1).getBackground()).getColor());
		assertEquals(0xFFFFFF00, image(jour.getWindow().getDecorView(), "jourjaune").getPixel(xy[0] + 3, xy[1] + 3));
		// Relues au démarrage suivant
		CalculJour.couleurs[0] = 0;
		CalculJour.Color_0xFFFFFFFF = 0xFFFFFFFF;
		demarre();
		assertEquals(0xFFFFFF00, CalculJour.Color_0xFFFFFFFF);
	}

	@Test
	public void niveauMoyenSurLaCourbeDeLaPrevision() throws Exception {
		Maree.hauteur = true;
		Maree.indicationmimaree = true;
		Prevision p = menu(demarre(), R.id.prevision, Prevision.class);
		Bitmap b = image(((ViewGroup) p.findViewById(R.id.main_view)).getChildAt(0), "niveaumoyen");
		// Trait rouge en tirets à la hauteur du niveau moyen sur l'échelle de la courbe
		int y = (int) (Maree.hmax - 10.0 - (Maree.hmax - 20.0) * (Maree.niveau_moyen - p.ampli_mini) / (p.ampli_max - p.ampli_mini));
		int tirets = 0, rouges = 0;
		// Samples every 30 px from x = 15. Dashes leave gaps, so only more than half of the
		// samples need to be red.
		for (int x = 15; x < b.getWidth() - 10; x += 30, tirets++) if (b.getPixel(x, y) == Color.RED) rouges++;
		assertTrue(rouges + " / " + tirets, rouges > tirets / 2);
	}

	@Test
	public void hauteursParAttentionPuisPasHauteurs() {
		CalculJour jour = demarre();
		shadowOf(jour).clickMenuItem(R.id.hauteurs);
		Attention a = suivante(jour, Attention.class);
		// Refusing finishes the warning screen without starting anything, and heights stay off.
		a.findViewById(R.id.refuser).performClick();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(Maree.hauteur);
		a = menu(jour, R.id.hauteurs, Attention.class);
		// Accepting returns to a new CalculJour with the height column shown.
		a.findViewById(R.id.accepter).performClick();
		jour = suivante(a, CalculJour.class);
		assertEquals(View.VISIBLE, jour.findViewById(R.id.colhauteur).getVisibility());
		// ChargeFichiers reloads the saved settings, which bring the accepted heights back to
		// true.
		Maree.hauteur = false;
		Routines.ChargeFichiers(c);
		assertTrue(Maree.hauteur);
		// The pashauteurs option turns heights off and reopens CalculJour, whose date confirmation
		// then hides the height column.
		jour = menu(jour, R.id.pashauteurs, CalculJour.class);
		assertFalse(Maree.hauteur);
		jour.findViewById(R.id.okdatepicker).performClick();
		assertEquals(View.GONE, jour.findViewById(R.id.colhauteur).getVisibility());
	}

	@Test
	public void alerteDeHauteurSansHeure() {
		Maree.unitehauteur = "feets";
		CalculJour jour = demarre();
		// Hauteur actuelle, calculée comme CalculJour.Calcul
		Calendar cal = Calendar.getInstance();
		// The current local time minus the seasonal offset gives the hour passed to
		// Routines.amplitude, and the mean level is added to that relative height.
		double decalage = Routines.hiverete(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)).equals("ete")
				? Maree.heureete : Maree.heurehiver;
		double maintenant = Routines.amplitude(Routines.converdoubleheure(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), "")
				- decalage, Maree.port) + Maree.niveau_moyen;
		Alerte a = menu(jour, R.id.alerte, Alerte.class);
		assertEquals("ft", ((TextView) a.findViewById(R.id.unitealerte)).getText().toString());
		((EditText) a.findViewById(R.id.hauteuralerte)).setText(String.valueOf(Routines.convertmetrefeet(maintenant, 0)));
		// Heure et minute laissées vides : comptent pour 0 (pas d'heure d'alerte)
		ShadowToast.reset();
		a.findViewById(R.id.okalerte).performClick();
		suivante(a, CalculJour.class);
		// Empty hour and minute fields leave heurealerte at 0, and the stored height is back in
		// metres within 0.01 of the current one.
		assertEquals(0, Maree.heurealerte, 0);
		assertEquals(maintenant, Maree.hauteuralerte, 0.01);
		// The threshold equals the current height, so the toast announcing the alert must appear
		// at once.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(c.getString(R.string.alerteatteinte)));
	}

	@Test
	public void editionDuJourEnPng() throws Exception {
		CalculJour jour = demarre();
		shadowOf(jour).clickMenuItem(R.id.menuedition);
		// The edition option writes a PNG and the toast ends with its path, Print.file.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(Print.file));
		byte[] octets = Files.readAllBytes(Paths.get(Print.file));
		Files.write(Paths.get(dir, "edition.png"), octets);
		Bitmap fichier = BitmapFactory.decodeByteArray(octets, 0, octets.length);
		View edition = jour.findViewById(R.id.ledition);
		// The file is as wide as the ledition view it was drawn from.
		assertEquals(edition.getWidth(), fichier.getWidth());
		// Le graphe et la lune du fichier sont ceux de l'écran
		ShadowLooper.idleMainLooper();
		Bitmap ecran = Bitmap.createBitmap(edition.getWidth(), edition.getHeight(), Bitmap.Config.ARGB_8888);
		// White is painted first so pixels the view leaves transparent come out white instead of
		// 0.
		new Canvas(ecran).drawColor(Color.WHITE);
		edition.draw(new Canvas(ecran));
		for (int id : new int[] {R.id.main_view, R.id.imagelune}) {
			View v = jour.findViewById(id);
			// Positions relative to ledition: p - o is where the graph or moon image sits in both
			// bitmaps.
			int[] o = new int[2], p = new int[2];
			edition.getLocationInWindow(o);
			v.getLocationInWindow(p);
			int differents = 0;
			for (int x = 0; x < v.getWidth(); x++)
				for (int y = 0; y < v.getHeight(); y++)
					if (fichier.getPixel(p[0] - o[0] + x, p[1] - o[1] + y) != ecran.getPixel(p[0] - o[0] + x, p[1] - o[1] + y)) differents++;
			// Fewer than 1% of the pixels may differ.
			assertTrue(differents < v.getWidth() * v.getHeight() / 100);
		}
		// Vue sans dimensions : le message de l'erreur
		assertNotEquals("OK", Print.print(new View(c)));
	}
}
