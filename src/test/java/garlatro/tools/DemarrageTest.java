/*
 * Checks what the launcher Maree opens depending on whether a port was saved, and that a threshold
 * entered in CalculJour is stored for the port and read back at the next launch. demarre builds
 * Maree and returns the intent it started. The tests put state in place through Routines.SauvePort
 * and Maree's static fields before calling it.
 */
package garlatro.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemarrageTest {

	private Intent demarre() {
		Maree m = Robolectric.buildActivity(Maree.class).setup().get();
		// This is null if Maree started nothing.
		return shadowOf(m).getNextStartedActivity();
	}

	@Test
	public void demarreSansPortOuvreLeChoixDuPort() {
		Maree.port = "";
		// Only the in-memory port is cleared here. Nothing is saved by this test, so the launcher
		// has no port to restore.
		assertEquals(ChoixPorts.class.getName(), demarre().getComponent().getClassName());
	}

	@Test
	public void demarreAvecUnPortOuvreSonJour() {
		Context c = RuntimeEnvironment.getApplication();
		Routines.SauvePort(c, "brest.txt", "Brest");
		Intent jour = demarre();
		assertEquals(CalculJour.class.getName(), jour.getComponent().getClassName());
		CalculJour cj = Robolectric.buildActivity(CalculJour.class, jour).setup().get();
		Calendar aujourdhui = Calendar.getInstance();
		assertEquals("Brest", ((TextView) cj.findViewById(R.id.port)).getText().toString());
		// The day shown must be today's. MONTH is zero-based in Calendar, so one is added before
		// comparing with Maree.MM.
		assertEquals(aujourdhui.get(Calendar.DAY_OF_MONTH), Maree.JJ);
		assertEquals(aujourdhui.get(Calendar.MONTH) + 1, Maree.MM);
		// The first hour must look like "7:05" or "19:10" once trimmed: one or more digits, a
		// colon, then two digits.
		assertTrue(((TextView) cj.findViewById(R.id.heurel1)).getText().toString().trim().matches("\\d+:\\d\\d"));
	}

	@Test
	public void seuilSauveParPortEtRelu() {
		Context c = RuntimeEnvironment.getApplication();
		Routines.SauvePort(c, "brest.txt", "Brest");
		Routines.ChargeFichiers(c);
		Maree.ajustseuil = true;
		CalculJour cj = Robolectric.buildActivity(CalculJour.class).setup().get();
		((EditText) cj.findViewById(R.id.mseuil)).setText("5.5");
		((EditText) cj.findViewById(R.id.mseuil2)).setText("");
		// The Enter key is delivered straight to the screen's key handler before OK is clicked.
		cj.onKey(null, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		cj.findViewById(R.id.ok).performClick();
		// Cleared so that the value checked after the relaunch can only come from what was saved
		// for Brest.
		Maree.seuil = 0;
		assertEquals(CalculJour.class.getName(), demarre().getComponent().getClassName());
		assertEquals(5.5, Maree.seuil, 1e-9);
		// The empty second field is read back as 0.
		assertEquals(0, Maree.seuil2, 1e-9);
		assertTrue(Maree.affichseuil);

		// les deux seuils effacés : plus de seuil pour ce port au démarrage suivant
		Maree.ajustseuil = true;
		// The screen is built again, and only mseuil is emptied this time.
		cj = Robolectric.buildActivity(CalculJour.class).setup().get();
		((EditText) cj.findViewById(R.id.mseuil)).setText("");
		cj.onKey(null, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		cj.findViewById(R.id.ok).performClick();
		demarre();
		assertEquals(0, Maree.seuil, 1e-9);
		assertFalse(Maree.affichseuil);
	}
}
