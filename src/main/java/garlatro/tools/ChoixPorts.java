/*
 * Lists all loaded ports, marks favourites with a star, and opens the day view of the port tapped.
 * A long press adds the port to the favourites file or removes it, then redraws the list. NbPorts
 * and Choix are shared with ChoixFavoris and ChoixPortsCarte: NbPorts counts the loaded rows, and
 * Choix makes a port current, saves it, loads its data and starts CalculJour.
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
import android.widget.Toast;

import java.util.ArrayList;

public class ChoixPorts extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE ChoixPorts	: LISTE DES PORTS (appui long : ajout ou retrait des favoris)
	//
	//*********************************************************************************************************************************

	ListView liste;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choixports);
		if (Maree.ports[0][0].equals(" ")) Routines.ChargePorts(getApplicationContext());
		Button bgeolocal = (Button) findViewById(R.id.geolocal);
		bgeolocal.setOnClickListener(this);
		liste = (ListView) findViewById(R.id.listeports);
		liste.setOnItemClickListener(this);
		liste.setOnItemLongClickListener(this);
		Remplit();
	}

	private void Remplit() {
		ArrayList<String> favoris = ChoixFavoris.LitFavoris(this);
		ArrayList<String> noms = new ArrayList<String>();
		for (int i = 0; i < NbPorts(); i++) noms.add((favoris.contains(Maree.ports[i][4]) ? "★ " : "") + Maree.ports[i][4]);
		liste.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, noms));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.geolocal) startActivity(new Intent(this, ChoixGeolocal.class));
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The list holds every loaded port in table order, so the position is also the row in
		// Maree.ports.
		Choix(this, Maree.ports[position][0], Maree.ports[position][4]);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		String nom = Maree.ports[position][4];
		ArrayList<String> favoris = ChoixFavoris.LitFavoris(this);
		// remove returns true when the name was present, so a present name is removed and an
		// absent one is appended at the end.
		boolean ajout = !favoris.remove(nom);
		if (ajout) favoris.add(nom);
		ChoixFavoris.SauveFavoris(this, favoris);
		Toast.makeText(this, getString(ajout ? R.string.favoriajoute : R.string.favoriretire, nom), Toast.LENGTH_SHORT).show();
		Remplit();
		// Returning true consumes the long press, so onItemClick does not also run for it.
		return true;
	}

	/** Nombre de ports chargés : la liste s'arrête à la première ligne " " */
	static int NbPorts() {
		int n = 0;
		while (n < Maree.ports.length && !Maree.ports[n][0].equals(" ")) n++;
		return n;
	}

	/** Choix d'un port, comme le bouton OK de ChoixGeolocal, puis affichage du jour */
	static void Choix(Activity a, String fichier, String port) {
		Context c = a.getApplicationContext();
		Routines.debug("Choix du port " + port + " " + fichier);
		Maree.port = port;
		// The port is saved with its file name, then its threshold and data file are loaded and
		// the constituents computed for the current Maree date and time, all before CalculJour
		// starts.
		Routines.SauvePort(c, fichier, port);
		Routines.ChargementSeuil(c, port);
		Routines.ChargementFichier(c, fichier);
		Routines.constituents(c, Maree.YYYY, Maree.MM, Maree.JJ, Maree.HH, Maree.MN, Maree.SS, Maree.port);
		a.startActivity(new Intent(a, CalculJour.class));
	}
}
