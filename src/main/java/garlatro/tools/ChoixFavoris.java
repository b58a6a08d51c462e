/*
 * Lists the user's favourite ports and opens the day view for the one tapped. The favourites are
 * port names, one per line, in a private file read by LitFavoris and rewritten by SauveFavoris.
 * ChoixPorts also calls these when a long press toggles a port. onResume rebuilds the list against
 * Maree.ports each time the screen returns, and indices maps each list position back to its row
 * for onItemClick.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ChoixFavoris extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE ChoixFavoris	: PORTS FAVORIS (fichier privé, un nom de port par ligne)
	//
	//*********************************************************************************************************************************

	static final String FICHIER = "favoris.txt";
	/** Indices dans Maree.ports des favoris affichés */
	ArrayList<Integer> indices = new ArrayList<Integer>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choixfavoris);
		// A first row of " " marks the port table as not yet loaded, so it is loaded here before
		// any list is built.
		if (Maree.ports[0][0].equals(" ")) Routines.ChargePorts(getApplicationContext());
		Button bliste = findViewById(R.id.versliste);
		bliste.setOnClickListener(this);
		ListView liste = findViewById(R.id.listefavoris);
		liste.setOnItemClickListener(this);
	}

	// Relu au retour de la liste des ports, où les favoris se modifient
	public void onResume() {
		super.onResume();
		ArrayList<String> favoris = LitFavoris(this);
		ArrayList<String> noms = new ArrayList<String>();
		indices.clear();
		// The list follows the order of Maree.ports, not the order of the file. Names in the file
		// that match no loaded port are left out.
		for (int i = 0; i < ChoixPorts.NbPorts(); i++) {
			if (favoris.contains(Maree.ports[i][4])) {
				indices.add(i);
				noms.add(Maree.ports[i][4]);
			}
		}
		ListView liste = findViewById(R.id.listefavoris);
		liste.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, noms));
		findViewById(R.id.aucunfavori).setVisibility(noms.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.versliste) startActivity(new Intent(this, ChoixPorts.class));
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		int i = indices.get(position);
		ChoixPorts.Choix(this, Maree.ports[i][0], Maree.ports[i][4]);
	}

	static ArrayList<String> LitFavoris(Context context) {
		ArrayList<String> favoris = new ArrayList<String>();
		// A missing file throws and is caught below, which gives an empty list. Blank lines are
		// skipped.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(context.openFileInput(FICHIER), "UTF-8"))) {
			String ligne;
			while ((ligne = br.readLine()) != null) if (ligne.length() > 0) favoris.add(ligne);
		} catch (Exception e) {
			Routines.debug("Pas de favoris");
		}
		return favoris;
	}

	static void SauveFavoris(Context context, ArrayList<String> favoris) {
		// MODE_PRIVATE replaces the whole file, so the list passed in must hold every favourite.
		try (OutputStreamWriter w = new OutputStreamWriter(context.openFileOutput(FICHIER, Context.MODE_PRIVATE), "UTF-8")) {
			for (String nom : favoris) w.write(nom + "\n");
		} catch (Exception e) {
			Routines.debug("Sauvegarde des favoris impossible " + e.getMessage());
		}
	}
}
