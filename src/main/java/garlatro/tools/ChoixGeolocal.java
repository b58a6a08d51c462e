/*
 * Finds the port nearest to the device and offers it to the user. On Android 6 and later without
 * fine-location permission, a warning panel comes first, and its suite button asks for the
 * permission. A grant leads to GpsOK, a refusal to ChoixPorts. GpsOK registers for GPS updates and
 * reads the last known fix. Each fix updates latitudegps and longitudegps, and RecherchePort scans
 * Maree.ports for the closest entry. That entry fills port and fichierport, which the OK button
 * saves and loads before opening CalculJour. KO and nonmerci open the port picker chosen by
 * Maree.choixport.
 */
package garlatro.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ChoixGeolocal extends Activity implements View.OnClickListener {
	private final static int REQUEST_LOCATION = 0;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Latest coordinates, written by GpsOK and the listener and read by RecherchePort. They stay 0
	 * until a fix arrives.
	 */
	double latitudegps = 0;
	double longitudegps = 0;
	/**
	 * Name and file key of the nearest port. They stay empty until RecherchePort runs, and the OK
	 * handler saves whatever they hold.
	 */
	String port = "";
	String fichierport = "";
	static int quadran;
	Context context;
	static double angle;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geolocal);
		context=getApplicationContext();
		LinearLayout gps=(LinearLayout)findViewById(R.id.lgps);
		LinearLayout gpsavert=(LinearLayout)findViewById(R.id.gpsavertissement);
		gps.setVisibility(View.VISIBLE);
		gpsavert.setVisibility(View.GONE);
		Button bok=(Button)findViewById(R.id.OK);
		bok.setOnClickListener(this);
		Button bko=(Button)findViewById(R.id.KO);
		bko.setOnClickListener(this);

		// The runtime permission check applies only from API 23. Older versions get the permission
		// at install, so GpsOK runs directly.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
			if (permissionLocation!= PackageManager.PERMISSION_GRANTED) {
				Routines.debug("Appel permission");
				Avertissement();
			}
			else GpsOK();
		}
		else GpsOK();

	}

	private void Avertissement() {
		Routines.debug("Début avertissement");
		LinearLayout gps=(LinearLayout)findViewById(R.id.lgps);
		LinearLayout gpsavert=(LinearLayout)findViewById(R.id.gpsavertissement);
		gps.setVisibility(View.GONE);
		gpsavert.setVisibility(View.VISIBLE);
		Button bok=(Button)findViewById(R.id.suite);
		Button bko=(Button)findViewById(R.id.nonmerci);
		TextView tgps1 = (TextView) findViewById(R.id.gps1);
		tgps1.setText(Routines.fromHtml(getString(R.string.gpsavertissement1)));
		bok.setOnClickListener(this);
		bko.setOnClickListener(this);
	}
	private void GpsOK() {
		Routines.debug("Début GpsOK");
		TextView tgps0 = (TextView) findViewById(R.id.gps);
		LinearLayout gpsok=(LinearLayout)findViewById(R.id.gpsOk);
		TextView tlatitude = (TextView) findViewById(R.id.latitude);
		TextView tlongitude = (TextView) findViewById(R.id.longitude);
		// On récupère la position actuelle avec le GPS si dispo
		try { 
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		catch (Throwable t) {
			gpsok.setVisibility(View.GONE);
			tgps0.setVisibility(View.VISIBLE);
			Routines.debug("Pas de GPS");
		}
		locationListener = new MyLocationListener();
		// Asks for updates at most every 20000 ms and 50 m. This call needs the location
		// permission, which is why GpsOK runs only after the check or the grant.
		locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 20000, 50, locationListener);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Falls back to the network provider's last fix when GPS has none, so a position can show
		// before any new GPS update.
		if (location==null) location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// A single space in the first cell of the first row means the port table is not loaded
		// yet. It is loaded here, before RecherchePort scans it.
		if (Maree.ports[0][0].equals(" ")) Routines.ChargePorts(context);

		if (location != null) {
			latitudegps = location.getLatitude();
			longitudegps = location.getLongitude();
			Routines.debug("Retour gps " + latitudegps);

			tlatitude.setText( " " + Double.toString(latitudegps));
			tlongitude.setText(" " + Double.toString(longitudegps));
			gpsok.setVisibility(View.VISIBLE);
			tgps0.setVisibility(View.GONE);
			RecherchePort();
		}
		else {
			gpsok.setVisibility(View.GONE);
			tgps0.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the GPS updates that GpsOK asked for.
		if (locationListener != null) locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	private void RecherchePort() {
		String quadranTexte[]=new String[8];
		Resources res = getResources();
		quadranTexte[0] = res.getString(R.string.quadran0);
		quadranTexte[1] = res.getString(R.string.quadran1);
		quadranTexte[2] = res.getString(R.string.quadran2);
		quadranTexte[3] = res.getString(R.string.quadran3);
		quadranTexte[4] = res.getString(R.string.quadran4);
		quadranTexte[5] = res.getString(R.string.quadran5);
		quadranTexte[6] = res.getString(R.string.quadran6);
		quadranTexte[7] = res.getString(R.string.quadran7);
		Routines.debug("Rechercheport latitude " + latitudegps + " longitude " + longitudegps);
		// Starts far above any real distance, so the first port scanned always becomes the current
		// minimum.
		int distancemin = 99999999;
		int dist = 0;
		int orientation = 0;
		// Recherche du port le plus proche
		for (int i = 0; i < Maree.ports.length; i++) {
			// The first row whose cell 0 is a single space ends the scan. Columns used: 0 file
			// key, 1 latitude, 2 longitude, 4 display name.
			try { if (Maree.ports[i][0].equals(" ")) break; }
			catch (Throwable t) { Routines.ChargeFichiers(context);}
			dist = Routines.calculdistance(latitudegps,Double.parseDouble(Maree.ports[i][1]),longitudegps,Double.parseDouble(Maree.ports[i][2]));
			// Using <= means that on equal distances the later entry in the table wins.
			if (dist <= distancemin) {
				port = Maree.ports[i][4];
				fichierport=Maree.ports[i][0];
				orientation=Routines.direction(latitudegps,Double.parseDouble(Maree.ports[i][1]),longitudegps,Double.parseDouble(Maree.ports[i][2]));
				distancemin = dist;
			}
		}
		LinearLayout l=(LinearLayout)findViewById(R.id.portgeolocal);
		l.setVisibility(View.VISIBLE);
		TextView tport=(TextView)findViewById(R.id.portlocal);
		tport.setText(port);
		Routines.debug("Rechercheport " + port + " " + fichierport);
		TextView tdist=(TextView)findViewById(R.id.portdistance);
		TextView tunit=(TextView)findViewById(R.id.portunite);
		TextView torient = (TextView) findViewById(R.id.portorientation);
		// Integer division drops the remainder, so 12800 becomes 12 before display or conversion
		// to miles.
		dist=distancemin/1000;
		String distTexte = String.valueOf(dist);
		if (!Maree.unitehauteur.equals("metres")) { 
			distTexte=String.valueOf(Routines.conv_km_miles(dist));
			tunit.setText(res.getText(R.string.miles));
		}
		else tunit.setText(res.getText(R.string.km));
		// orientation indexes the eight quadrant labels, so Routines.direction must return a value
		// from 0 to 7.
		torient.setText(" " + quadranTexte[orientation]);
		tdist.setText(" " + distTexte  + " ");
	}
	public class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
			Routines.debug("ChoixGeolocal changement GPS");
			// Récupération de la localisation
			TextView tgps0 = (TextView) findViewById(R.id.gps);
			LinearLayout gpsok=(LinearLayout)findViewById(R.id.gpsOk);
			TextView tlatitude = (TextView) findViewById(R.id.latitude);
			TextView tlongitude = (TextView) findViewById(R.id.longitude);
			// Rereads the last known GPS fix rather than the location passed in. When that is
			// null, the coordinates panel is hidden and the no-GPS text is shown.
			Location localisation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (localisation != null) {
				latitudegps = localisation.getLatitude();
				longitudegps = localisation.getLongitude();
				Routines.debug("Retour gps " + latitudegps + " " + longitudegps);
				tlatitude.setText(" " + Double.toString(latitudegps));
				tlongitude.setText(" " + Double.toString(longitudegps));
				gpsok.setVisibility(View.VISIBLE);
				tgps0.setVisibility(View.GONE);
				RecherchePort();
			}
			else {
				gpsok.setVisibility(View.GONE);
				tgps0.setVisibility(View.VISIBLE);
			}
		}

		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String p) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	public void onClick(View v) {
		// The stored port and its thresholds are saved before ChargementFichier loads the tide
		// data for fichierport.
		if (v.getId() == R.id.OK) {
			Maree.port = port;
			Routines.SauvePort(context,fichierport,port);
			Routines.ChargementSeuil(context, port);		
			// Chargement des fichiers du port
			ChargementFichier(fichierport);
		}
		if (v.getId() == R.id.KO) {
			Intent intent=null;
			// Any choixport value other than liste or favoris opens the map picker.
			if (Maree.choixport.equals("liste")) intent = new Intent(ChoixGeolocal.this, ChoixPorts.class);
			else if (Maree.choixport.equals("favoris")) intent = new Intent(ChoixGeolocal.this, ChoixFavoris.class);
			else intent = new Intent(ChoixGeolocal.this, ChoixPortsCarte.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.suite) {
			LinearLayout gps=(LinearLayout)findViewById(R.id.lgps);
			LinearLayout gpsavert=(LinearLayout)findViewById(R.id.gpsavertissement);
			gps.setVisibility(View.VISIBLE);
			gpsavert.setVisibility(View.GONE);
			// The main panel is restored before the system dialog appears. The answer arrives in
			// onRequestPermissionsResult.
			InterroPerm();
		}
		if (v.getId() == R.id.nonmerci) {
			Intent intent=null;
			if (Maree.choixport.equals("liste")) intent = new Intent(ChoixGeolocal.this, ChoixPorts.class);
			else if (Maree.choixport.equals("favoris")) intent = new Intent(ChoixGeolocal.this, ChoixFavoris.class);
			else intent = new Intent(ChoixGeolocal.this, ChoixPortsCarte.class);
			startActivity(intent);
		}
	}

	private void InterroPerm() {
		Routines.debug("début InterroPerm");
		ActivityCompat.requestPermissions(ChoixGeolocal.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_LOCATION);

	}
	public void ChargementFichier(String fichier) {
		Context c=getApplicationContext();
		Routines.ChargementFichier(c, fichier);		
		// The constituents are computed for the date and time held in Maree, after the port file
		// has been loaded. The loop below only logs them.
		Routines.constituents(c,Maree.YYYY, Maree.MM, Maree.JJ, Maree.HH, Maree.MN, Maree.SS,Maree.port);
		for (int i = 0; i < Maree.nomConstante.length; i++) Routines.debug("nom Constante =  " + Maree.nomConstante[i] + " Amplitude = " + Maree.ampli[i] + " Phase = " + Maree.phase[i] + " speed  = " + Maree.speed[i] + " equilbrm = " + Maree.equilbrm[i] + " nodefctr = " + Maree.nodefctr[i]);
		Routines.debug("Niveau Moyen = " + Maree.niveau_moyen);
		Intent intent = new Intent(ChoixGeolocal.this, CalculJour.class);
		startActivity(intent);	
	}
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		Routines.debug("Début onRequestPermissionsResult");

		if (requestCode == REQUEST_LOCATION) {
			Routines.debug("requestCode == REQUEST_LOCATION");
			// Only a single granted result counts. An empty array, such as when the request is
			// interrupted, is treated as a refusal and opens ChoixPorts whatever choixport holds.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				GpsOK();
			}
			else { 
				Routines.debug("Permission refusée");
				Intent intent = new Intent(ChoixGeolocal.this, ChoixPorts.class);
				startActivity(intent);
				}
		}
	}
}
