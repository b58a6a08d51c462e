/*
 * A development entry point run as a JUnit test. It launches Maree, follows every activity the app
 * starts, and optionally picks a port by touching its name in whatever chooser is on screen. It
 * then relaunches so that the remembered port is used. suivre is the only way screens advance: it
 * drains the main looper and builds the next activity from the recorded intent. choisir and
 * imprimer both walk the view tree depth-first from the window's decor view. The final screen is
 * printed as text and drawn to a PNG.
 */
package garlatro.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the README's start command (mvn test -Pdemarrage [-Dport=Brest]). Robolectric is the host: it starts the
 * launcher Maree from a fresh install, starts each screen the app asks for, prints the text of the screen reached and
 * saves its picture under target/. With -Dport, the port is chosen once in the port chooser, then the app is started again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Demarrage {

	@Test
	public void demarrer() throws Exception {
		Activity ecran = suivre(Robolectric.buildActivity(Maree.class).setup().get());
		String port = System.getProperty("port", "");
		// An empty property, or one beginning with "$", is treated as no port, and the run just
		// reports the first screen reached.
		if (!port.isEmpty() && !port.startsWith("$")) {
			if (!choisir(ecran.getWindow().getDecorView(), port)) System.out.println("Port introuvable : " + port);
			// Follows the screen the choice opened. Its result is discarded because the relaunch
			// below is what must show the saved port.
			suivre(ecran);
			ecran = suivre(Robolectric.buildActivity(Maree.class).setup().get());
		}
		System.out.println("Écran atteint : " + ecran.getClass().getSimpleName());
		// Runs any work still posted to the main thread, so the printed text and the picture
		// reflect the finished screen.
		ShadowLooper.idleMainLooper();
		View vue = ecran.getWindow().getDecorView();
		imprimer(vue);
		Bitmap image = Bitmap.createBitmap(vue.getWidth(), vue.getHeight(), Bitmap.Config.ARGB_8888);
		vue.draw(new Canvas(image));
		// The path is relative to the working directory and named after the activity class, for
		// example target/CalculJour.png.
		File fichier = new File("target/" + ecran.getClass().getSimpleName() + ".png");
		try (FileOutputStream sortie = new FileOutputStream(fichier)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
		}
		System.out.println("Image : " + fichier.getAbsolutePath());
	}

	/** Starts each screen the app asks for, as the host does, and gives the last one. */
	private Activity suivre(Activity ecran) {
		// At most 20 hops, which bounds a chain of screens that keep starting one another. After
		// 20 the current screen is returned as it is.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Intent suivant = shadowOf(ecran).getNextStartedActivity();
			// A null intent or one without a component means no further screen to build, so the
			// current one is the result.
			if (suivant == null || suivant.getComponent() == null) return ecran;
			try {
				Class<? extends Activity> c = Class.forName(suivant.getComponent().getClassName()).asSubclass(Activity.class);
				ecran = Robolectric.buildActivity(c, suivant).setup().get();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return ecran;
	}

	/** Touches the port's name as the user does (in a list, scrolled to it). */
	private boolean choisir(View vue, String port) {
		if (vue instanceof AdapterView) {
			AdapterView<?> liste = (AdapterView<?>) vue;
			// List items are compared after removing the favourite star and trimming, so "★ Brest"
			// matches "Brest". The click passes a row view built by the adapter, together with the
			// row's real id.
			for (int i = 0; i < liste.getCount(); i++)
				if (String.valueOf(liste.getItemAtPosition(i)).replace("★", "").trim().equals(port))
					return liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, liste.getItemIdAtPosition(i));
		}
		// A plain TextView matches on its trimmed text. The first match found depth-first wins,
		// and its performClick result is returned.
		if (vue instanceof TextView && ((TextView) vue).getText().toString().trim().equals(port)) return vue.performClick();
		if (vue instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++)
				if (choisir(((ViewGroup) vue).getChildAt(i), port)) return true;
		return false;
	}

	private void imprimer(View vue) {
		// An invisible or gone view is skipped together with all its children.
		if (vue.getVisibility() != View.VISIBLE) return;
		if (vue instanceof TextView && ((TextView) vue).getText().length() > 0)
			System.out.println(((TextView) vue).getText());
		if (vue instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) imprimer(((ViewGroup) vue).getChildAt(i));
	}
}
