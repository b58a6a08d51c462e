package garlatro.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemarrageTest {
	@Test
	public void demarreSansPortOuvreLaListe() {
		Maree m = Robolectric.buildActivity(Maree.class).setup().get();
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(ChoixPorts.class.getName(), next.getComponent().getClassName());
	}
}
