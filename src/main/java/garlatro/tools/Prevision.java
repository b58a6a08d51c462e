package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Tide forecast screen for one day. The user gives either a time, to get the height, or a height,
 * to get the times it is reached. The date, port, units and screen sizes live in static fields of
 * Maree, so every step here reads and writes that shared state.
 */
public class Prevision extends Activity implements View.OnClickListener, View.OnKeyListener
{
	double  ampli_max = 0.0;
	/**
	 * Starts above any real height so the first valid value lowers it. 99.99 is also the value
	 * that the TideUS/World scan skips as empty.
	 */
	double  ampli_mini = 99.99;
	double  max = 0.0;
	double  min = 0.0;
	int echelle = 1;
	double heureleversoleil = 0.0;
	double heurecouchersoleil = 0.0;
	private float mDeltaX;
	private float mDeltaY;
	private float Ydebut;
	private float difX;
	private float difY;

	int dimxecran = 0;
	int dimyecran = 0;

	String Sheureprevision = "";
	String Sminuteprevision = "";
	String Shauteurprevision = "";

	int Iheure = 0;
	int Iminute = 0;
	double Dhauteur = 0.0;

	/**
	 * Result of CalculPrevision. [0] is the height. [1] is the only time for a time entry, or
	 * [1..4] are up to four times for a height entry. A value of 0.0 means no entry, so a result
	 * at exactly 0.0 is treated as absent.
	 */
	double rprevision[] = { 0.0, 0.0, 0.0, 0.0, 0.0 };

	Path wallpath = new Path();

	DecimalFormat f = new DecimalFormat();

	private boolean am = true;

	private static final int REQUEST_EDITION = 0;  // Constante pour les permissions

	boolean click = false;
	private float clickX;


	static Calendar lc;
	static int JJSemaine;
	static int MM,YY,JJ,YYToday,MMToday,JJToday;
	/**
	 * Filled by Calcul from calcul_maree: four tide times, their heights and a direction flag per
	 * tide. rechtypemaree expects the times in ascending order.
	 */
	static double tmaree[] = { 0.0, 0.0, 0.0, 0.0 };
	static double amplimaree[] = { 0.0, 0.0, 0.0, 0.0 };
	static double sensmaree[] = { 0.0, 0.0, 0.0, 0.0 };
	static double amplimax = 0.0;

	// Initialisation de l'écran de prévision
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prevision);

		Routines.debug("Début Prevision");

		final Calendar c = Calendar.getInstance();
		YYToday = c.get(Calendar.YEAR);
		MMToday = c.get(Calendar.MONTH);
		JJToday = c.get(Calendar.DAY_OF_MONTH);

		// Si la date n'est pas paramètré on appelle l'activité de saisie d'une date
		if ((Maree.YYYY == 0) || (Maree.MM == 0) || (Maree.JJ == 0))
		{
			Intent i = new Intent(this, Maree.class);
			startActivity(i);
		}

		// Si la date est paramètrée, on initialise tous les paramètres
		else
		{
			YY = Maree.YYYY;
			MM = Maree.MM; 
			JJ = Maree.JJ;

			TextView textviewport = findViewById(R.id.port);
			textviewport.setText(Maree.port);

			final EditText heureprevision = findViewById(R.id.heureprevision);
			heureprevision.setText("");

			final EditText minuteprevision = findViewById(R.id.minuteprevision);
			minuteprevision.setText("");

			final EditText hauteurprevision = findViewById(R.id.hauteurprevision);
			hauteurprevision.setText("");

			final TextView unitehauteurprevision = findViewById(R.id.unitehauteurprevision);

			if (Maree.unitehauteur.equals("feets"))
			{
				unitehauteurprevision.setText("ft"); 
			}

			LinearLayout lampmprevision = findViewById(R.id.lampmprevision);

			if (Maree.formatheures.equals("anglais"))
			{
				lampmprevision.setVisibility(View.VISIBLE);
			}
			else
			{
				lampmprevision.setVisibility(View.GONE);
			}

			final RadioGroup radioprevision = findViewById(R.id.radioprevision);
			radioprevision.clearCheck();

			final RadioButton amprevision = findViewById(R.id.amprevision);
			amprevision.setOnClickListener(this);
			final RadioButton pmprevision = findViewById(R.id.pmprevision);
			pmprevision.setOnClickListener(this);

			// setChecked does not fire the click listener, so no calculation runs here.
			// Twelve-hour entries simply default to morning.
			amprevision.setChecked(true);

			// Calcul also calls edition, so this single call builds the whole screen.
			Calcul();			
		}
	}

	// Routine pour recalculer les marées pour le jour demandé
	void Calcul_Jour()
	{	
		// Pour rappeler la routine des constituents pour la date demandée
		Maree.YYYY = YY;
		Maree.MM = MM;
		Maree.JJ = JJ;

		Routines.constituents(getApplicationContext(), Maree.YYYY, Maree.MM, Maree.JJ, Maree.HH, Maree.MN, Maree.SS, Maree.port);
	}

	// Gestion des clicks
	public void onClick(View v)
	{	
		// Ajustement de la hauteur du graphique
		LinearLayout lview=findViewById(R.id.lview);

		// A height of 0 means the layout is not measured yet, and the previous hmax is kept.
		if (lview.getHeight()!=0)
			Maree.hmax = lview.getHeight() - 50;

		// Si on clique sur jour suivant
		if (v.getId() == R.id.jsuivant)
		{
			// Détermination du jour julien
			double JD = Routines.JourJulien(Maree.YYYY,Maree.MM,Maree.JJ,Maree.HH,Maree.MN,Maree.SS);

			// Stepping through the Julian day handles month and year rollover, for example 31 Dec
			// + 1 gives 1 Jan. jdtodate returns [year, month, day].
			int tdate [] = Routines.jdtodate(JD + 1.0);

			// Initialisation de la date
			YY = tdate[0];
			MM = tdate[1];
			JJ = tdate[2];
			Maree.YYYY = tdate[0];
			Maree.MM = tdate[1];
			Maree.JJ = tdate[2];

			final EditText heureprevision = findViewById(R.id.heureprevision);
			heureprevision.setText("");

			final EditText minuteprevision = findViewById(R.id.minuteprevision);
			minuteprevision.setText("");

			final EditText hauteurprevision = findViewById(R.id.hauteurprevision);
			hauteurprevision.setText("");

			final TextView unitehauteurprevision = findViewById(R.id.unitehauteurprevision);

			if (Maree.unitehauteur.equals("feets"))
			{
				unitehauteurprevision.setText("ft"); 
			}

			// Routine calculant les constituents
			Calcul_Jour();

			// Si la saisie est sur la hauteur
			if (rprevision[2] != 0.0)
			{
				// On reprend la hauteur, on recherche les heures correspondantes
				Iheure = 0;
				Iminute = 0;
				Dhauteur = rprevision[0];			
			}
			else
			// Si la saisie est sur l'heure
			{
				// On reprend l'heure, on recherche la hauteur correspondante
				int tmp [] = Routines.converheure(rprevision[1]);										
				Iheure = tmp[0];
				Iminute = tmp[1];
				Dhauteur = 0.0;
			}

			// Appel de la routine Mathématique effectuant le calcul
			rprevision = Routines.CalculPrevision(Iheure,Iminute,Dhauteur);

			hauteurprevision.setText(Routines.AffichmesureUS(rprevision[0],0.0,2,false));

			// An empty remembered height means the entry was a time, so the time fields are
			// refilled.
			if (Shauteurprevision.equals(""))
			{
				// Si la saisie n'est pas sur la hauteur, on affiche l'heure
				int tmp [] = Routines.converheure(rprevision[1]);
				heureprevision.setText(String.valueOf(Maree.formatheures.equals("anglais") ? (tmp[0] + 11) % 12 + 1 : tmp[0]));
				minuteprevision.setText(String.valueOf(tmp[1]));
			}

			// Recalcul des marées pour le jour calculé
			Calcul();

			// Edition des marées du jour
			edition();
		}
		// Si on clique sur jour précédent
		else if (v.getId() == R.id.jprecedant)
		{
			// Détermination du jour julien
			double JD = Routines.JourJulien(Maree.YYYY,Maree.MM,Maree.JJ,Maree.HH,Maree.MN,Maree.SS);

			int tdate [] = Routines.jdtodate(JD - 1.0);

			YY = tdate[0];
			MM = tdate[1];
			JJ = tdate[2];
			Maree.YYYY = tdate[0];
			Maree.MM = tdate[1];
			Maree.JJ = tdate[2];

			final EditText heureprevision = findViewById(R.id.heureprevision);
			heureprevision.setText("");

			final EditText minuteprevision = findViewById(R.id.minuteprevision);
			minuteprevision.setText("");

			final EditText hauteurprevision = findViewById(R.id.hauteurprevision);
			hauteurprevision.setText("");

			final TextView unitehauteurprevision = findViewById(R.id.unitehauteurprevision);

			if (Maree.unitehauteur.equals("feets"))
			{
				unitehauteurprevision.setText("ft"); 
			}

			// Routine calculant les constituents
			Calcul_Jour();

			// Si la saisie est sur la hauteur
			if (rprevision[2] != 0.0)
			{
				// On reprend la hauteur, on recherche les heures correspondantes
				Iheure = 0;
				Iminute = 0;
				Dhauteur = rprevision[0];			
			}
			else
			// Si la saisie est sur l'heure
			{
				// On reprend l'heure, on recherche la hauteur correspondante
				int tmp [] = Routines.converheure(rprevision[1]);										
				Iheure = tmp[0];
				Iminute = tmp[1];
				Dhauteur = 0.0;
			}

			// Appel de la routine Mathématique effectuant le calcul
			rprevision = Routines.CalculPrevision(Iheure,Iminute,Dhauteur);

			hauteurprevision.setText(Routines.AffichmesureUS(rprevision[0],0.0,2,false));

			if (Shauteurprevision.equals(""))
			{
				// Si la saisie n'est pas sur la hauteur, on affiche l'heure
				int tmp [] = Routines.converheure(rprevision[1]);
				heureprevision.setText(String.valueOf(Maree.formatheures.equals("anglais") ? (tmp[0] + 11) % 12 + 1 : tmp[0]));
				minuteprevision.setText(String.valueOf(tmp[1]));
			}

			// Recalcul des marées pour le jour calculé
			Calcul();

			// Edition des marées du jour
			edition();
		}
		// Si on clique sur am
		else if (v.getId() == R.id.amprevision)
		{
			// Reruns the current entry so the answer moves to the other half of the day.
			am = true;
			traitsaisie();
		}
		// Si on clique sur pm
		else if (v.getId() == R.id.pmprevision)
		{
			am = false;
			traitsaisie();
		}

		// Si on clique sur revenir aujourd'hui
		if ((v.getId() == R.id.todayapres) || (v.getId() == R.id.todayavant))
		{
			final Calendar c = Calendar.getInstance();
			YYToday = c.get(Calendar.YEAR);
			MMToday = c.get(Calendar.MONTH);
			JJToday = c.get(Calendar.DAY_OF_MONTH);

			YY = YYToday;
			// Calendar.MONTH counts from 0, while Maree.MM counts from 1.
			MM = MMToday + 1;
			JJ = JJToday;

			Maree.YYYY = YY;
			Maree.MM = MM; 
			Maree.JJ = JJ;

			final EditText heureprevision = findViewById(R.id.heureprevision);
			heureprevision.setText("");

			final EditText minuteprevision = findViewById(R.id.minuteprevision);
			minuteprevision.setText("");

			final EditText hauteurprevision = findViewById(R.id.hauteurprevision);
			hauteurprevision.setText("");

			final TextView unitehauteurprevision = findViewById(R.id.unitehauteurprevision);

			if (Maree.unitehauteur.equals("feets"))
			{
				unitehauteurprevision.setText("ft"); 
			}

			// Routine calculant les constituents
			Calcul_Jour();

			// Si la saisie est sur la hauteur
			if (rprevision[2] != 0.0)
			{
				// On reprend la hauteur, on recherche les heures correspondantes
				Iheure = 0;
				Iminute = 0;
				Dhauteur = rprevision[0];			
			}
			else
			// Si la saisie est sur l'heure
			{
				// On reprend l'heure, on recherche la hauteur correspondante
				int tmp [] = Routines.converheure(rprevision[1]);										
				Iheure = tmp[0];
				Iminute = tmp[1];
				Dhauteur = 0.0;
			}

			// Appel de la routine Mathématique effectuant le calcul
			rprevision = Routines.CalculPrevision(Iheure,Iminute,Dhauteur);

			hauteurprevision.setText(Routines.AffichmesureUS(rprevision[0],0.0,2,false));

			if (Shauteurprevision.equals(""))
			{
				// Si la saisie n'est pas sur la hauteur, on affiche l'heure
				int tmp [] = Routines.converheure(rprevision[1]);
				heureprevision.setText(String.valueOf(Maree.formatheures.equals("anglais") ? (tmp[0] + 11) % 12 + 1 : tmp[0]));
				minuteprevision.setText(String.valueOf(tmp[1]));
			}

			// Recalcul des marées pour le jour calculé
			Calcul();

			// Edition des marées du jour
			edition();
		}
	}

	// Routine Calculant les marées du jour
	public void Calcul()
	{
		// Routine calculant les constituents
		Calcul_Jour();

		double calcul_maree[];

		// Appel de la routine calculant les marées de la journée
		calcul_maree = Routines.calcul_maree(getApplicationContext(),Maree.YYYY,Maree.MM,Maree.JJ,Maree.HH,Maree.MN,Maree.SS,Maree.port);

		for (int i = 0; i < tmaree.length; i++)
		{
			tmaree[i] = calcul_maree[i];
			amplimaree[i] = calcul_maree[i+4];
			sensmaree[i] = calcul_maree[i+9];
		}

		amplimax = calcul_maree[8];

		// Affichage de la prévision du jour
		edition();
	}
 
	// Routine d'édition des marées
	void edition()
	{
		Context ctx = getApplicationContext();

		double ratio_h_standard;

		// The ratio uses the dimensions stored by the previous call, because they are refreshed
		// below. Example: a height of 800 under a width of 1280 gives 800/1184 ≈ 0.68.
		if (Maree.hauteurecran < Maree.largeurecran)
		{
			ratio_h_standard = Maree.hauteurecran / 1184.0;  // Ratio par rapport à une hauteur de référence
		}
		else
		{
			ratio_h_standard = Maree.largeurecran / 768.0;  // Ratio par rapport à une largeur de référence
		}

		// Si largeur et hauteur nulles appliquer ratio par défaut à 1
		if ((Maree.largeurecran == 0) || (Maree.hauteurecran == 0))
		{
			ratio_h_standard = 1.0;
		}
		
		// Détermination de la hauteur de l'écran en pixels		
		DisplayMetrics metrics = new DisplayMetrics();

		int x = 0;
		int y = 0;

	    // If reading the metrics throws, x and y stay 0 and are stored as such. The next call then
	    // falls back to a ratio of 1.
	    try
	    {
	        metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        y = metrics.heightPixels;
	        x = metrics.widthPixels;

	        Routines.debug("Dimension écran height : "+String.valueOf(y)+" width : "+String.valueOf(x));
	    }
	    catch (Exception e)
	    {
	    	Routines.debug("test exception : "+e.toString());
	    }
             
		Maree.largeurecran = x;
	    Maree.hauteurecran = y;

	    dimxecran = x;
	    dimyecran = y;

		// Centrage des saisies
		LinearLayout lastro = findViewById(R.id.lastro);
		// Widths are fractions of the screen. With 1080 px: 270 for the astro block, 405 for the
		// entry block and 270 for each of the three columns (0.75 / 3).
		lastro.setMinimumWidth((int) (dimxecran * 0.25));

		LinearLayout lsaisie = findViewById(R.id.lsaisie);
		lsaisie.setMinimumWidth((int) (dimxecran * 0.375));

		TextView theureprevision = findViewById(R.id.theureprevision);
		theureprevision.setWidth((int) ((dimxecran * 0.75) / 3.0));

		TextView thauteurprevision = findViewById(R.id.thauteurprevision);
		thauteurprevision.setWidth((int) ((dimxecran * 0.75) / 3));

		LinearLayout lheureprevision = findViewById(R.id.lheureprevision);
		lheureprevision.setMinimumWidth((int) ((dimxecran * 0.75) / 3));

		LinearLayout lhauteurprevision = findViewById(R.id.lhauteurprevision);
		lhauteurprevision.setMinimumWidth((int) ((dimxecran * 0.75) / 3));

		final EditText heureprevision = findViewById(R.id.heureprevision);
		// setOnKeyListener replaces any earlier listener, so calling edition again still leaves
		// one listener per field.
		heureprevision.setOnKeyListener(this);

		final EditText minuteprevision = findViewById(R.id.minuteprevision);
		minuteprevision.setOnKeyListener(this);

		final EditText hauteurprevision = findViewById(R.id.hauteurprevision);
		hauteurprevision.setOnKeyListener(this);	

		// Détermination de la hauteur du graphique

		LinearLayout lview=findViewById(R.id.lview);

		// On détermine la hauteur du graphique
		Routines.debug("Hauteur graphique = " + lview.getHeight());

		// The measured graph height is saved so that a later start, before layout, can reuse it.
		// It is only saved when it changes.
		if (lview.getHeight()!=0)
		{
			if (Maree.previsionheight != lview.getHeight())
			{
				Maree.previsionheight = lview.getHeight();
				Routines.SauveParametres(ctx);	
			}
			
			Maree.hmax = lview.getHeight();
		}
		else
		{
			if (Maree.previsionheight != 0) Maree.hmax = Maree.previsionheight;
		}

		// Last fallback is a third of the screen height, for example 1920 gives 640.
		if (Maree.hmax == 0)
		{
			Maree.hmax = dimyecran / 3;
		}

		// Date texte sous les images

		TextView libdate = findViewById(R.id.libdate);
		lc=Calendar.getInstance();
		lc.set(Calendar.YEAR,Maree.YYYY);
		// Calendar.MONTH counts from 0. DAY_OF_WEEK gives 1 to 7, and it indexes JourSemaine
		// directly.
		lc.set(Calendar.MONTH,Maree.MM-1);
		lc.set(Calendar.DAY_OF_MONTH,Maree.JJ);
		JJSemaine=lc.get(Calendar.DAY_OF_WEEK);
		Resources res=this.getResources();
		Maree.JJSemaine=res.getString(Maree.JourSemaine[JJSemaine]);
		Maree.moisS=res.getString(Maree.mois[Maree.MM-1]);

		Routines.debug("Calcul_Jour JJSemaine = "+JJSemaine+ " mois = "+Maree.MM);

		libdate.setTextSize((int)(17.0*ratio_h_standard)); 

		// Unknown format codes fall through to the "weekday, month day, year" layout.
		switch (Maree.formatdates)
		{
			case "iijjaa":
				libdate.setText(Maree.JJSemaine+", "+Maree.MM+"-"+Maree.JJ+"-"+Maree.YYYY);
				break;
			case "jjmmaa":
				libdate.setText(Maree.JJSemaine+" "+Maree.JJ+" "+Maree.moisS+" "+Maree.YYYY);
				break;
			case "jjiiaa":
				libdate.setText(Maree.JJSemaine+" "+Maree.JJ+"-"+Maree.MM+"-"+Maree.YYYY);
				break;
			default:
				libdate.setText(Maree.JJSemaine+", "+Maree.moisS+" "+Maree.JJ+", "+Maree.YYYY);
		}

		// Décalage horaire selon la saison
		String hete=Routines.hiverete(Maree.YYYY,Maree.MM,Maree.JJ);

		// The cast keeps whole hours only, so an offset of 5.5 becomes 5.
		int heuredécalage = 0;

		if (hete.equals("ete"))
		{
			heuredécalage = (int) Maree.heureete;
		}
		else
		{
			heuredécalage = (int) Maree.heurehiver;
		}

		// First argument 0 asks for sunrise and 1 for sunset. Entries [3] and [4] are read as hour
		// and minute.
		int lever_coucher[] = Routines.levercouchersoleil(0, Maree.YYYY, Maree.MM, Maree.JJ, Maree.latitude, Maree.longitude, heuredécalage);

		// Ports avec une heure de décalage supplémentaire
		if ((Maree.port.equals("Arcachon")) || (Maree.port.equals("Brest")))
		{
			lever_coucher = Routines.levercouchersoleil(0, Maree.YYYY, Maree.MM, Maree.JJ, Maree.latitude, Maree.longitude, heuredécalage + 1);
		}

		final TextView leversoleil = findViewById(R.id.leversoleil);
		leversoleil.setText(Routines.tradheure(lever_coucher[3],lever_coucher[4]));
		heureleversoleil = lever_coucher[3]; 
		// Decimal hours for the night shading, for example 7 h 45 gives 7.75.
		heureleversoleil = heureleversoleil + lever_coucher[4]/60.0; 


		lever_coucher = Routines.levercouchersoleil(1, Maree.YYYY, Maree.MM, Maree.JJ, Maree.latitude, Maree.longitude, heuredécalage);

		if ((Maree.port.equals("Arcachon")) || (Maree.port.equals("Brest")))
		{
			lever_coucher = Routines.levercouchersoleil(1, Maree.YYYY, Maree.MM, Maree.JJ, Maree.latitude, Maree.longitude, heuredécalage + 1);
		}

		final TextView couchersoleil = findViewById(R.id.couchersoleil);
		couchersoleil.setText(Routines.tradheure(lever_coucher[3],lever_coucher[4]));
		heurecouchersoleil = lever_coucher[3]; 
		heurecouchersoleil = heurecouchersoleil + lever_coucher[4]/60.0; 

		// Recomputed because the offset above was only passed into calls. Here it becomes the
		// moon's zone.
		if (hete.equals("ete"))
		{
			heuredécalage = (int) Maree.heureete;
		}
		else
		{
			heuredécalage = (int) Maree.heurehiver;
		}

		if ((Maree.port.equals("Arcachon")) || (Maree.port.equals("Brest")))
		{
			heuredécalage = heuredécalage + 1;
		}

		// Appel du module de calcul du lever et du coucher de la lune

		int nzone = - heuredécalage;

		int lever_coucher_lune[] = levercoucherlune.Init(Maree.latitude, Maree.longitude, nzone, Maree.YYYY, Maree.MM, Maree.JJ);

		final TextView leverlune = findViewById(R.id.leverlune);

		// Traitement du lever de la lune
		if ((lever_coucher_lune[3] == 0) && (lever_coucher_lune[4] == 0) && (lever_coucher_lune[5] == 0))
		{
			leverlune.setText("       ");
		}
		else
		{
			leverlune.setText(Routines.tradheure(lever_coucher_lune[3],lever_coucher_lune[4]));
		}

		// Traitement du coucher de la lune
		final TextView coucherlune = findViewById(R.id.coucherlune);

		if ((lever_coucher_lune[7] == 0) && (lever_coucher_lune[8] == 0) && (lever_coucher_lune[9] == 0))
		{
			coucherlune.setText("       ");
		}
		else
		{
			coucherlune.setText(Routines.tradheure(lever_coucher_lune[7],lever_coucher_lune[8]));
		}

		// Routine dessin de la lune
		FrameLayout imagelune = findViewById(R.id.imagelune);

		// The moon drawing is scaled with the same screen ratio as the texts.
		DessinLune mDessin = new DessinLune(ctx, Maree.YYYY, Maree.MM, Maree.JJ, (float)(50.0 * ratio_h_standard), 37.5f);

		imagelune.removeAllViews();
		imagelune.addView(mDessin);

		ImageButton bouton;

		// Ajustement taille bouton précédent
		bouton = findViewById(R.id.jprecedant);

		bouton.setMinimumWidth(200); 

		bouton.setOnClickListener(this);

		// Ajustement taille bouton suivant
		bouton = findViewById(R.id.jsuivant);

		bouton.setMinimumWidth(200);
		bouton.setOnClickListener(this);

		// Jours juliens d'aujourd'hui et de la date affichée
		final double jourjulienaujourdhui=Routines.JourJulien(YYToday,MMToday+1,JJToday,0,0,0);
		final double jourjuliendate=Routines.JourJulien(Maree.YYYY,Maree.MM,Maree.JJ,0,0,0);

		Button todayavant = findViewById(R.id.todayavant);

		todayavant.setTextSize((int)(10.0*ratio_h_standard));
		todayavant.setWidth((int)(110.0*ratio_h_standard));

		Button todayapres = findViewById(R.id.todayapres);

		todayapres.setTextSize((int)(10.0*ratio_h_standard));    
		todayapres.setWidth((int)(110.0*ratio_h_standard));

		todayavant.setVisibility(View.VISIBLE);		
		todayapres.setVisibility(View.VISIBLE);		

		// Si la date est après aujourd'hui
		if (jourjulienaujourdhui<jourjuliendate)
		{
			todayavant.setText(res.getString(R.string.aujourdhui));
			todayavant.setBackgroundColor(Color.rgb(0,128,255));
			todayavant.setOnClickListener(this);

			todayapres.setVisibility(View.GONE);		

			todayapres.setBackgroundColor(Color.BLUE);
		}

		// Si la date est égale aujourd'hui
		if (jourjulienaujourdhui==jourjuliendate)
		{
			todayavant.setVisibility(View.GONE);

			todayavant.setBackgroundColor(Color.BLUE);

			todayapres.setVisibility(View.GONE);

			todayapres.setBackgroundColor(Color.BLUE);
		}

		// Si la date est avant aujourd'hui
		if (jourjulienaujourdhui>jourjuliendate)
		{
			todayavant.setVisibility(View.GONE);

			todayavant.setBackgroundColor(Color.BLUE);

			todayapres.setText(res.getString(R.string.aujourdhui));
			todayapres.setBackgroundColor(Color.rgb(0,128,255));
			todayapres.setOnClickListener(this);
		}

		double wampli_max;
		double wampli_mini;

		// Si le type de l'appli n'est ni TideUS ni World
		if (!Maree.Appli.equals("TideUS") && !Maree.Appli.equals("World"))
		{
			// Début du graphique en 0
			ampli_mini = 0.;
			// Hauteur maximale du graphique
			wampli_max = Math.ceil(Maree.niveau_moyen*2.0);
			// Normalisation sur la hauteur maximum
			ampli_max = wampli_max;
			// Normalisation sur la hauteur mini
			wampli_mini = ampli_mini;
			// Echelle en 1
			echelle = 1;

			max = (int) Math.round(wampli_max);
			min = (int) Math.round(wampli_mini);
		}
		// Sinon l'appli est TideUS ou World
		else
		{
			ampli_max = 0.0;
			ampli_mini = 99.99;

			// TideUS/World: the axis spans the day's extreme heights plus the mean level. Entries
			// at 0.0 or 99.99 are skipped.
			for (int i = 0; i < 4; i++)
			{
				if ((amplimaree[i] != 0.0) && (amplimaree[i] != 99.99))
				{
					if (amplimaree[i]+Maree.niveau_moyen > ampli_max)
						ampli_max = amplimaree[i]+Maree.niveau_moyen;

					if (amplimaree[i]+Maree.niveau_moyen < ampli_mini)
					    ampli_mini = amplimaree[i]+Maree.niveau_moyen;
				}
			}
			
			wampli_max = ampli_max;
			wampli_mini = ampli_mini;
			// Rounds outward, for example 5.6 gives 6 and -0.3 gives -1. A whole number such as
			// 5.0 gains one, giving 6.
			ampli_max = Math.round(ampli_max + 0.5);
			ampli_mini = Math.round(ampli_mini - 0.5);
			echelle = 1;
			
			max = (int) Math.round(wampli_max);
			min = (int) Math.round(wampli_mini);
		}

		Routines.debug("edition amplimax = "+amplimax +" ampli_max = "+ampli_max+" ampli_mini = "+ampli_mini+" max = "+max+" min = "+min+" wampli_max = "+wampli_max+" wampli_mini = "+wampli_mini+" echelle = "+echelle);

		final FrameLayout main_view = findViewById(R.id.main_view);
		main_view.removeAllViews();
		main_view.addView(new Graph(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater=new MenuInflater(this.getApplication());
		inflater.inflate(R.menu.menujour, menu);

		// Désactivation des menus constantes,constituents et astro si demande diffusion modifiée
		MenuItem constantes = menu.findItem(R.id.menuconstantes);
		MenuItem constituents = menu.findItem(R.id.menuconstituents);
		MenuItem astronomie = menu.findItem(R.id.menuastronomie);
		MenuItem prevision = menu.findItem(R.id.prevision); prevision.setVisible(false);
		MenuItem marnage = menu.findItem(R.id.menumarnage);
		MenuItem hauteurs = menu.findItem(R.id.hauteurs);
		MenuItem pashauteurs = menu.findItem(R.id.pashauteurs);
		MenuItem essai = menu.findItem(R.id.essai); essai.setVisible(false);
		MenuItem parametres = menu.findItem(R.id.parametres); parametres.setVisible(false);
		MenuItem coefficients = menu.findItem(R.id.menucoefficients);
		MenuItem coefficientsannee = menu.findItem(R.id.menucoefficientsannee);

		if (Maree.Appli.equals("Maree"))
		{
			coefficients.setVisible(true);
			coefficientsannee.setVisible(true);
		}
		else
		{
			coefficients.setVisible(false);
			coefficientsannee.setVisible(false);		
		}

		if (Maree.diffusion)
		{
			constantes.setVisible(false);
			constituents.setVisible(false);
			astronomie.setVisible(false);
		}
		else
		{
			constantes.setVisible(true);
			constituents.setVisible(true);
			astronomie.setVisible(true);
		}

		if (Maree.hauteur == false)
		{
			pashauteurs.setVisible(false);
			marnage.setVisible(false);
		}
		else
		{
			hauteurs.setVisible(false);

			if (Maree.diffusionhauteur)
			{
				pashauteurs.setVisible(true);
				marnage.setVisible(true);
			}
			else
			{
				pashauteurs.setVisible(false);
			}
		}

		if (Maree.diffusionhauteur)
		{
			if (Maree.hauteur == false)
			{
				hauteurs.setVisible(true);
			}
			else
			{
				hauteurs.setVisible(false);
			}
		}
		else
		{
			hauteurs.setVisible(false);
		}

		return(super.onCreateOptionsMenu(menu));
	}	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem constantes = menu.findItem(R.id.menuconstantes);
		MenuItem constituents = menu.findItem(R.id.menuconstituents);
		MenuItem astronomie = menu.findItem(R.id.menuastronomie);
		MenuItem prevision = menu.findItem(R.id.prevision); prevision.setVisible(false);
		MenuItem marnage = menu.findItem(R.id.menumarnage);
		MenuItem hauteurs = menu.findItem(R.id.hauteurs);
		MenuItem pashauteurs = menu.findItem(R.id.pashauteurs);
		MenuItem essai = menu.findItem(R.id.essai); essai.setVisible(false);
		MenuItem parametres = menu.findItem(R.id.parametres); parametres.setVisible(false);
		MenuItem coefficients = menu.findItem(R.id.menucoefficients);

		MenuItem coefficientsannee = menu.findItem(R.id.menucoefficientsannee);

		if (Maree.Appli.equals("Maree"))
		{
			coefficients.setVisible(true);
			coefficientsannee.setVisible(true);		
		}
		else
		{
			coefficients.setVisible(false);
			coefficientsannee.setVisible(false);		
		}

		if (Maree.diffusion)
		{
			constantes.setVisible(false);
			constituents.setVisible(false);
			astronomie.setVisible(false);
		}
		else
		{
			constantes.setVisible(true);
			constituents.setVisible(true);
			astronomie.setVisible(true);
		}

		if (Maree.hauteur == false)
		{
			pashauteurs.setVisible(false);
			marnage.setVisible(false);
		}
		else
		{
			hauteurs.setVisible(false);

			if (Maree.diffusionhauteur)
			{
				pashauteurs.setVisible(true);
				marnage.setVisible(true);
			}
			else
			{
				pashauteurs.setVisible(false);
			}
		}

		if (Maree.diffusionhauteur)
		{
			if (Maree.hauteur == false)
			{
				hauteurs.setVisible(true);
			}
			else
			{
				hauteurs.setVisible(false);
			}
		}
		else
		{
			hauteurs.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu choice resets these flags and clears the last answer, so coming back starts
		// without a replay. "Marche" then sets both flags its own way.
		Maree.saisieDate=true;
		Maree.ajustseuil = false;

		for (int indice=0;indice<rprevision.length;indice++)
		{
			rprevision[indice]= 0.;
		}

		if (item.getItemId() == R.id.menuchoixport)
		{
			Intent i = null;

			switch (Maree.choixport)
			{
				case "favoris":  // Sélection des favoris
					i = new Intent(this, ChoixFavoris.class);
					break;

				case "carte":  // Carte
					i = new Intent(this, ChoixPortsCarte.class);
					break;

				case "liste":  // Liste
					i = new Intent(this, ChoixPorts.class);
					break;
			}

			startActivity(i);
			return(true);
		}

		if (item.getItemId() == R.id.menuconstantes)
		{
			Intent i = new Intent(this, Constantes.class);
			startActivity(i);
			return(true);
		}

		if (item.getItemId() == R.id.menuastronomie)
		{
			Intent i = new Intent(this, Astronomie.class);
			startActivity(i);

			return(true);
		}

		if (item.getItemId() == R.id.menuconstituents)
		{
			Intent i = new Intent(this, Constituents.class);
			startActivity(i);

			return(true);
		}

		if (item.getItemId() == R.id.menucoefficients)
		{
			Intent i = new Intent(this, ChoixMois.class);
			i.putExtra("appeler", "Coefficients");  // Ajout d'information dans le message envoyé à l'intent

			startActivity(i);

			return(true);
		}

		if (item.getItemId() == R.id.menujour)
		{
			Intent i = new Intent(this, CalculJour.class);
			startActivity(i);

			return(true);
		}

		if (item.getItemId() == R.id.menumarnage)
		{
			Intent i = new Intent(this, Marnage.class);
			startActivity(i);

			return(true);
		}

		if (item.getItemId() == R.id.menumois)
		{
			Intent i = new Intent(this, ChoixMois.class);
			i.putExtra("appeler", "CalculMois");  // Ajout d'information dans le message envoyé à l'intent

			startActivity(i);

			return(true);
		}

		// Si on clique sur Marche
		if (item.getItemId() == R.id.menumarche)
		{
			Maree.ajustseuil = true;

			Maree.saisieDate = false;
			Intent i = new Intent(this, CalculJour.class);
			startActivity(i);

			return(true);
		}

		if (item.getItemId() == R.id.passage)
		{
			Intent i = new Intent(this, ChoixPassage.class);
			startActivity(i);

			return(true);
		}

		if (item.getItemId() == R.id.hauteurs)
		{
			Intent i = new Intent(this, Attention.class);
			startActivity(i);
			return(true);
		}

		if (item.getItemId() == R.id.pashauteurs)
		{
			// Suppression du paramètre dans les préférences
			Maree.hauteur = false;
			Routines.SauveParametres(getApplicationContext());

			Intent i = new Intent(this, CalculJour.class);
			startActivity(i);
			return(true);
		}

		if (item.getItemId() == R.id.export)
		{
			Intent i = new Intent(this, ChoixMois.class);
			i.putExtra("appeler", "Export");  // Ajout d'information dans le message envoyé à l'intent

			startActivity(i);

			return(true);
		}

		if (item.getItemId() == R.id.essai)
		{
			Intent e=new Intent(this,Essai.class);
			startActivity(e);
			return(true);
		}

		if (item.getItemId() == R.id.parametres)
		{
			Intent i = new Intent(this, Parametres.class);
			startActivity(i);

			return(true);
		}

		if (item.getItemId() == R.id.aideutil)
		{
			Intent a=new Intent(this,AideUtil.class);
			a.putExtra("aide","Prevision");

			startActivity(a);
			return(true);
		}

		if (item.getItemId() == R.id.apropos)
		{
			Intent at=new Intent(this,Apropos.class);
			at.putExtra("apropos","Prevision");

			startActivity(at);
			return(true);
		}

		if (item.getItemId() == R.id.menuedition)
		{
			editionprint();

			return(true);
		}

		if (item.getItemId() == R.id.menucoefficientsannee)
		{
			Intent a=new Intent(this, Choixanneecoeff.class);
			startActivity(a);

			return(true);
		}

		if (item.getItemId() == R.id.alerte)
		{
			Intent a=new Intent(this, Alerte.class);
			startActivity(a);

			return(true);
		}

		if (item.getItemId() == R.id.quitter)
		{
			// Sends the home screen to the front rather than closing this activity.
			Intent a=new Intent();
			a.setAction(Intent.ACTION_MAIN);
			a.addCategory(Intent.CATEGORY_HOME);

			startActivity(a);	

			return(true);
		}

		return false;
	}

	// Routine d'édition
	private void editionprint()
	{
		Context context = Prevision.this.getApplicationContext();

		// Routine permettant de générer un document imprimable

		View view = getWindow().findViewById(R.id.lecranprevision);

		// Récupération des dimensions du device
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width=metrics.widthPixels;
		int height=metrics.heightPixels;

		// Transformation des sizes en dp
		Routines.convertPixelToDp(width - 60,context);
		Routines.convertPixelToDp(height - 60,context);

		// Print.print returns "OK" on success. Any other text is an error message shown to the
		// user.
		String resultat = Print.print(view);

		if (resultat.equals("OK"))
		{
			Toast.makeText(Prevision.this, getString(R.string.editionfaite)+Print.file, Toast.LENGTH_LONG).show();			
		}
		else
		{
			Toast.makeText(Prevision.this, getString(R.string.editionko)+" "+resultat, Toast.LENGTH_LONG).show();			
		}
	}

	/// Appelé lorsque l'utilisateur saisit une touche
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		final EditText heureprevision = findViewById(R.id.heureprevision);
		final EditText minuteprevision = findViewById(R.id.minuteprevision);
		final EditText hauteurprevision = findViewById(R.id.hauteurprevision);

		// Only key releases are handled. Returning false lets the EditText still process the key.
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			String Lheure = String.valueOf(heureprevision.getText());
			String Lminute = String.valueOf(minuteprevision.getText());
			String Lhauteur = String.valueOf(hauteurprevision.getText());

			// Si l'heure a été modifiée, on initialise la hauteur
			if (!Lheure.equals(Sheureprevision))
			{
				Sheureprevision = Lheure;
				hauteurprevision.setText("");
				Lhauteur = "";
				Shauteurprevision = "";
			}

			// Si la minute a été modifiée, on initialise la hauteur
			if (!Lminute.equals(Sminuteprevision))
			{
				Sminuteprevision = Lminute;
				hauteurprevision.setText("");
				Lhauteur = "";
				Shauteurprevision = "";
			}

			// Si la hauteur a été modifiée, on initialise l'heure et la minute
			if (!Lhauteur.equals(Shauteurprevision))
			{
				Shauteurprevision = Lhauteur;
				heureprevision.setText("");
				Sheureprevision = "";
				minuteprevision.setText("");
				Sminuteprevision = "";
				Lheure = "";
				Lminute = "";
			}

			// Si on clique sur la bouton ENTER
			if (event.getKeyCode()== KeyEvent.KEYCODE_ENTER)
			{
				traitsaisie();
			}

			Routines.debug("onKey heure = "+Lheure+" minute = "+Lminute+" hauteur = "+Lhauteur);
		}

		return false;
	}

	// Traitement de la saisie (appel par onKey ou bouton am,pm)
	private void traitsaisie()
	{
		Routines.debug("Traitement saisie");

		difX = 0.0f;
		difY = 0.0f;

		final EditText heureprevision = findViewById(R.id.heureprevision);
		final EditText minuteprevision = findViewById(R.id.minuteprevision);
		final EditText hauteurprevision = findViewById(R.id.hauteurprevision);

		boolean traitement_ok = false;  // Saisie valide

		// Récupération de l'heure, de la minute et de la hauteur
		if (Sheureprevision.equals(""))
		{
			Iheure = 12;
		}
		else
		{
			Iheure = Integer.parseInt(Sheureprevision);
		}

		if (Sminuteprevision.equals(""))
		{
			Iminute = 0;
		}
		else
		{
			Iminute = Integer.parseInt(Sminuteprevision);
		}

		// Extraction de la hauteur
		if (Shauteurprevision.equals(""))
		{
			Dhauteur = 0.0;
		}
		else
		{
			if (Maree.unitehauteur.equals("metres"))
			{
				Dhauteur = Double.parseDouble(Shauteurprevision);
			}
			else
			{
				Dhauteur = Double.parseDouble(Shauteurprevision);
				Dhauteur = Routines.convertmetrefeet(99.9, Dhauteur);
			}
		}

		// Si la minute est inférieure à 60
		if (Iminute < 60)
		{
			// Si le format des heures est anglais et l'heure comprise entre 1 et 12
			if (Maree.formatheures.equals("anglais"))
			{
				if (Iheure <= 12 && Iheure != 0) traitement_ok = true;
			}
			else
			{
				// Si le format des heures est français et l'heure comprise entre 0 et 23
				if (Iheure < 24) traitement_ok = true;
			}
		}

		// Si le format est anglais
		if (Maree.formatheures.equals("anglais"))
		{
			// Si on a PM et que l'heure n'est pas égale à 12
			if (am == false) if (Iheure != 12) Iheure = Iheure + 12;

			// Si on AM et l'heure est égale à 12
			if ((am == true) && (Iheure == 12)) Iheure = 0;
		}

		// Si la saisie est valide
		if (traitement_ok)
		{
			// Appel de la routine Mathématique effectuant le calcul
			rprevision = Routines.CalculPrevision(Iheure,Iminute,Dhauteur);

			hauteurprevision.setText(Routines.AffichmesureUS(rprevision[0],0.0,2,false));

			if (Shauteurprevision.equals(""))
			{
				// Si la saisie n'est pas sur la hauteur, on affiche l'heure
				int tmp [] = Routines.converheure(rprevision[1]);

				// Si le format des heures est anglais
				if (Maree.formatheures.equals("anglais"))
				{
					// Si on a PM
					if (am == false) if (tmp[0] != 12) tmp[0] = tmp[0] - 12;

					// Si on AM et l'heure est égale à 0
					if ((am == true) && (tmp[0] == 0)) tmp[0] = 12;
				}

				heureprevision.setText(String.valueOf(tmp[0]));
				minuteprevision.setText(String.valueOf(tmp[1]));
			}

			// Edition des marées du jour
			edition();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		LinearLayout lsaisie = findViewById(R.id.lsaisie);
		float Ydebutlsaisie = lsaisie.getY();
		float Yfinlsaisie = Ydebutlsaisie + lsaisie.getHeight();

		LinearLayout lecranprevision = findViewById(R.id.lecranprevision);

		float Ydebutlecran = lecranprevision.getY();

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		Routines.debug("Ydebutlecran = "+Ydebutlecran+" Ydebutlsaisie = "+(Ydebutlsaisie+Ydebutlecran)+" Yfinlsaisie = "+(Yfinlsaisie+Ydebutlecran)+" x = "+x+" y = "+y);

		final EditText heureprevision = findViewById(R.id.heureprevision);
		final EditText minuteprevision = findViewById(R.id.minuteprevision);
		final EditText hauteurprevision = findViewById(R.id.hauteurprevision);

		switch (action)
		{		
			case MotionEvent.ACTION_DOWN:
				// Sauvegarde abscisse
				mDeltaX = x;
				// The start height is kept relative to the screen layout so the top-third test on
				// release uses the same reference.
				Ydebut = y - Ydebutlecran;
				Routines.debug("On a juste cliqué");
				// Mémorisation de l'abscisse du clic
				clickX = x;
				click = true;

				// Recherche de la période horaire
				float hh = x / Maree.largeurecran * 24.0f;

				// Ajout des heures et minutes
				int HH = (int) hh;
				int MN = (int) ((hh-HH)*60.0f);

				Routines.debug("Calcul largeurecran = "+Maree.largeurecran+" HH = "+HH+" clickX = "+clickX+" hhdecimal = "+hh+" MN = "+MN);

				// En heures anglaises, l'heure touchée va dans le champ de 1 à 12 avec am ou pm
				if (Maree.formatheures.equals("anglais"))
				{
					am = HH < 12;
					((RadioButton) findViewById(am ? R.id.amprevision : R.id.pmprevision)).setChecked(true);
					HH = (HH + 11) % 12 + 1;
				}

				// Affection du champ heure
				heureprevision.setText(String.valueOf(HH));	
				// The remembered strings are set directly, because setText does not go through
				// onKey.
				Sheureprevision = String.valueOf(HH);	

				minuteprevision.setText(String.valueOf(MN));
				Sminuteprevision = String.valueOf(MN);

				hauteurprevision.setText("");
				Shauteurprevision = "";

				traitsaisie();

				return true;

			// Only the sign of difX is used on release. traitsaisie, called on every press, resets
			// it, so a tap without movement changes no day.
			case MotionEvent.ACTION_MOVE:
				// Mémorisation du déplacement
				difX = (x - mDeltaX);
				difY = (y - mDeltaY);

				return true;

			case MotionEvent.ACTION_UP:
				Routines.debug("onTouchEvent x = "+x+" y = "+y+" heure = "+x/Maree.largeurecran*24.0+" mDeltaX = "+mDeltaX+" difX = "+difX+" difY = "+difY);
				Routines.debug("onTouchEvent x = "+x+" y = "+y);

				// Si le geste ne commence ni ne finit dans le tiers supérieur de l'écran
				if (!(Ydebut < (Maree.hauteurecran/3)) && !((y-Ydebutlecran) < (Maree.hauteurecran/3)))
				{
					// Si l'utilisateur a bougé l'écran vers la gauche
					if (difX < 0)
					{
						// Récupération du jour actuel + 1 jours juliens
						double JD = Routines.JourJulien(Maree.YYYY,Maree.MM,Maree.JJ,Maree.HH,Maree.MN,Maree.SS);

						int tdate [] = Routines.jdtodate(JD + 1.0);

						// Initialisation de la date
						YY = tdate[0];
						MM = tdate[1];
						JJ = tdate[2];

						heureprevision.setText("");
						minuteprevision.setText("");
						hauteurprevision.setText("");

						// Routine calculant les constituents
						Calcul_Jour();

						// Si la saisie est sur la hauteur
						if (rprevision[2] != 0.0)
						{
							// On reprend la hauteur, on recherche les heures correspondantes
							Iheure = 0;
							Iminute = 0;
							Dhauteur = rprevision[0];			
						}
						else
						// Si la saisie est sur l'heure
						{
							// On reprend l'heure, on recherche la hauteur correspondante
							int tmp [] = Routines.converheure(rprevision[1]);										
							Iheure = tmp[0];
							Iminute = tmp[1];
							Dhauteur = 0.0;
						}

						// Appel de la routine Mathématique effectuant le calcul
						rprevision = Routines.CalculPrevision(Iheure,Iminute,Dhauteur);

						hauteurprevision.setText(Routines.AffichmesureUS(rprevision[0],0.0,2,false));

						if (Shauteurprevision.equals(""))
						{
							// Si la saisie n'est pas sur la hauteur, on affiche l'heure
							int tmp [] = Routines.converheure(rprevision[1]);
							heureprevision.setText(String.valueOf(Maree.formatheures.equals("anglais") ? (tmp[0] + 11) % 12 + 1 : tmp[0]));
							minuteprevision.setText(String.valueOf(tmp[1]));
						}

						// Cleared so a later release without movement does not change the day
						// again.
						difX = 0.0f;
						difY = 0.0f;

						// Recalcul des marées pour le jour calculé
						Calcul();

						// Edition des marées du jour
						edition();

					}
					// Si on a bougé l'écran vers la droite
					else if (difX > 0)
					{
						// Récupération du jour actuel - 1 jours juliens
						double JD = Routines.JourJulien(Maree.YYYY,Maree.MM,Maree.JJ,Maree.HH,Maree.MN,Maree.SS);

						int tdate [] = Routines.jdtodate(JD - 1.0);

						// Initialisation de la date
						YY = tdate[0];
						MM = tdate[1];
						JJ = tdate[2];

						heureprevision.setText("");
						minuteprevision.setText("");
						hauteurprevision.setText("");

						// Routine calculant les constituents
						Calcul_Jour();

						// Si la saisie est sur la hauteur
						if (rprevision[2] != 0.0)
						{
							// On reprend la hauteur, on recherche les heures correspondantes
							Iheure = 0;
							Iminute = 0;
							Dhauteur = rprevision[0];			
						}
						else
						// Si la saisie est sur l'heure
						{
							// On reprend l'heure, on recherche la hauteur correspondante
							int tmp [] = Routines.converheure(rprevision[1]);										
							Iheure = tmp[0];
							Iminute = tmp[1];
							Dhauteur = 0.0;
						}

						// Appel de la routine Mathématique effectuant le calcul
						rprevision = Routines.CalculPrevision(Iheure,Iminute,Dhauteur);

						hauteurprevision.setText(Routines.AffichmesureUS(rprevision[0],0.0,2,false));

						if (Shauteurprevision.equals(""))
						{
							// Si la saisie n'est pas sur la hauteur, on affiche l'heure
							int tmp [] = Routines.converheure(rprevision[1]);
							heureprevision.setText(String.valueOf(Maree.formatheures.equals("anglais") ? (tmp[0] + 11) % 12 + 1 : tmp[0]));
							minuteprevision.setText(String.valueOf(tmp[1]));
						}

						difX = 0.0f;
						difY = 0.0f;

						// Recalcul des marées pour le jour calculé
						Calcul();

						// Edition des marées du jour
						edition();

					}
				}

				return true;
		}

		return super.onTouchEvent(event);
	}

	// Affichage du graphique
	public class Graph extends View
	{
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		/**
		 * Inner view that draws from the activity's fields (scale, sun hours, last answer), so
		 * edition must set those before adding it.
		 */
		public Graph(Context context)
		{
			super(context);
			mPaint.setColor(Color.BLACK);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			Routines.debug("Début onDraw");
			
			super.onDraw(canvas);

			Resources res=this.getResources();

			click = false;

			double ratio_w;	// Pour ajustement taille de la fonte
			double ratio_w_standard;

			if (Maree.hauteurecran < Maree.largeurecran)
			{
				ratio_w_standard = Maree.hauteurecran / 1184.0;
			}
			else
			{
				ratio_w_standard = Maree.largeurecran / 768.0;
			}

			// Si largeur et hauteur nulles appliquer ratio par défaut à 1
			if ((Maree.largeurecran == 0)||(Maree.hauteurecran == 0)) ratio_w_standard = 1.0;

			ratio_w = ratio_w_standard;

			// Ajustement de la taille de la fonte

			int TailleAfficheMaree = (int) (25.0*ratio_w);

			canvas.drawPath(wallpath, mPaint);

			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);

			canvas.drawRect(0, 0, Maree.largeurecran, Maree.hmax, mPaint);

			// Décalage horaire en demi-heures
			int decalage = (int) ((Routines.hiverete(Maree.YYYY,Maree.MM,Maree.JJ).equals("ete") ? Maree.heureete : Maree.heurehiver) * 2.0);

			Routines.debug("CalculJour max = "+max+" ampli_max = "+ampli_max+" min = "+min+" ampli_mini = "+ampli_mini+" echelle = "+echelle);

			// Zones avant le lever et après le coucher du soleil
			mPaint.setColor(0x550000ff);

			// Translucent blue over the hours before sunrise and after sunset, inside the 10 px
			// margins.
			canvas.drawRect(10, 10, (int)((dimxecran-20)*heureleversoleil/24.0+10.0), Maree.hmax-10, mPaint);
			canvas.drawRect((int)((dimxecran-20)*heurecouchersoleil/24.0+10.0), 10, dimxecran-10, Maree.hmax-10, mPaint);

			int heuredprec = 0;
			int hauteurprec = 0;

			// Tracé de la courbe par demi-heure
			for (int heure=0; heure <= 48; heure ++)
			{
				double t = (heure-decalage)/2.0;
				double hauteur_courante = Routines.amplitude(t,Maree.port) + Maree.niveau_moyen;

				int heured = (int)((dimxecran-20.0)*(t+decalage/2.0)/24.0+10.0);
				// Maps a height into the band between y = 10 and y = hmax - 10. Example: hmax 600,
				// axis -1 to 6, height 2.5 gives 590 - 580 × 3.5 / 7 = 300.
				int hauteur = (int) (Maree.hmax - 10.0 - (Maree.hmax - 20.0)*(hauteur_courante - ampli_mini)/(ampli_max - ampli_mini)/echelle);

				if (heure != 0)
				{
					// Tracé de la courbe
					mPaint.setColor(Color.GREEN);
					mPaint.setStrokeWidth(5);
					canvas.drawLine(heuredprec, hauteurprec, heured, hauteur, mPaint);

					mPaint.setColor(0xbb0000ff);
					mPaint.setStyle(Paint.Style.FILL);

					// Each segment is filled as a four-sided shape down to the bottom margin. The
					// +2 keeps the fill just under the green line.
					wallpath.reset();

			        // set the beginning of the contour
			        wallpath.moveTo(heuredprec,  Maree.hmax - 10);

			        // coordinates of the first curve
			        wallpath.lineTo(heuredprec, hauteurprec+2);

			        // coordinates of the second curve
			        wallpath.lineTo(heured, hauteur+2);

			        // coordinates of the 3rd curve
			        wallpath.lineTo(heured, Maree.hmax - 10);

			        // same as the first point for auto-close
			        wallpath.lineTo(heuredprec, Maree.hmax - 10);

			        canvas.drawPath(wallpath, mPaint);
				}

				// Mise à jour des coordonnées précédentes
				heuredprec = heured;
				hauteurprec = hauteur;
			}

			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(1);

			// Boucle de traçage de l'échelle verticale
			double min_cours_aff;
			double max_cours_aff;

			// ampli_max and ampli_mini are in metres. In feet mode the loop walks whole feet
			// between the converted bounds, and each foot is turned back into metres so it lands
			// on the same metre-based scale.
			if (Maree.unitehauteur.equals("metres"))
			{
				max_cours_aff = ampli_max;
				min_cours_aff = ampli_mini; 
			}
			else
			{
				max_cours_aff = Routines.convertmetrefeet(ampli_max, 0.0); 
				min_cours_aff = Routines.convertmetrefeet(ampli_mini, 0.0);
			}

			for (int i=(int)min_cours_aff; i < (int)max_cours_aff+1; i++)
			{
				double niveau_cours_aff;

				if (Maree.unitehauteur.equals("metres"))
				{
					niveau_cours_aff = i;
				}
				else
				{
					niveau_cours_aff = Routines.convertmetrefeet(99.9, i);			
				}

				int courbeaffichage = (int) (Maree.hmax - 10.0 - (Maree.hmax - 20.0)*(niveau_cours_aff - ampli_mini )/(ampli_max - ampli_mini)/echelle);

				// The zero level is drawn thicker.
				if (niveau_cours_aff == 0.0)
				{
					mPaint.setStrokeWidth(3);
				}
				else
				{
					mPaint.setStrokeWidth(1);
				}

				// Affichage barres horizontales
				mPaint.setColor(Color.BLACK);
				canvas.drawLine(10,courbeaffichage,dimxecran-10,courbeaffichage,mPaint);

				mPaint.setTextSize((int)(28.0*ratio_w));
				mPaint.setColor(Color.WHITE);

				// Affichage des cotes paires et de la cote 1, sauf 0
				if (((i%2 == 0) || (i == 1)) && (i != 0))
				{
					String niveau = Routines.Affichmesure(0.0,i,2,true);	

					canvas.drawText(niveau, 15, courbeaffichage, mPaint);
				}
			}

			mPaint.setStrokeWidth(1);
			int tailletexte = (int)(28.0*ratio_w);
			mPaint.setTextSize(tailletexte);

			int heure_actuel = 10;
			// Integer spacing, for example (1080 - 20) / 24 = 44 px per hour column.
			int espace=(dimxecran-20)/24;

			// Tracé des colonnes horaires
			for (int i=0;i<25;i++)
			{
				mPaint.setColor(Color.BLACK);
				canvas.drawLine(heure_actuel, 10, heure_actuel, Maree.hmax-10, mPaint);

				// Affichage des heures paires
				if (i%2 == 0)
				{
					// Décalage de l'étiquette horaire
					int decal=(int)(8.0*ratio_w);
					if (i == 0) decal=-(int)(6.0*ratio_w);
					else if (i == 24) decal=(int)(22.0*ratio_w);
					else if (i >= 10) decal=(int)(12.0*ratio_w);

					int heureaffichee;
					String AMPM;

					if (Maree.formatheures.equals("anglais"))
					{
						// 12-hour labels: 0 becomes 12 AM, 12 becomes 12 PM, 14 becomes 2 PM and
						// 24 becomes 12 PM.
						if (i > 11)
						{
							AMPM = " PM";

							heureaffichee = i-12; if (i == 12) heureaffichee=12;
						}
						else
						{
							AMPM = "AM";

							heureaffichee=i; if (i == 0) heureaffichee=12;
						}			
					}
					else
					{
						AMPM = "";
						heureaffichee = i;
					}

					mPaint.setColor(Color.WHITE);
					mPaint.setTextSize(tailletexte);

					int xtexte = heure_actuel - decal;
					int decaltexte = (int)(15.0*ratio_w);

					canvas.drawText(String.valueOf(heureaffichee), xtexte, Maree.hmax - decaltexte, mPaint);

					mPaint.setTextSize((int)(48.0*ratio_w));

					// Si l'heure est sur un caractère décalage du texte AM ou PM de 15, sinon de 30
					if (heureaffichee < 10)
					{
						canvas.drawText(AMPM, xtexte + decaltexte, Maree.hmax - decaltexte, mPaint);
					}
					else
					{
						canvas.drawText(AMPM, xtexte + (int)(30.0*ratio_w), Maree.hmax - decaltexte, mPaint);
					}
				}

				heure_actuel = heure_actuel + espace;
			}

			int TailleTexte = (int)(24.0*ratio_w);
			mPaint.setTextSize(TailleTexte);

			// Tracé trait vertical rouge pour indiquer l'heure courante si elle se place sur le jour demandé
			Calendar c2 = Calendar.getInstance();

			int dyear = c2.get(Calendar.YEAR);
			int dmonth = c2.get(Calendar.MONTH);
			int dday = c2.get(Calendar.DATE);

			// The red "now" line is drawn only when the displayed day is today. Calendar.MONTH
			// counts from 0.
			if ((dyear == Maree.YYYY) && (dmonth+1 == Maree.MM) && (dday == Maree.JJ))
			{
				int hhact = c2.get(Calendar.HOUR_OF_DAY);
				int mmact = c2.get(Calendar.MINUTE);

				double hactuel = hhact + mmact/60.0;

				mPaint.setColor(Color.RED);
				mPaint.setStrokeWidth(3.0f);
				heure_actuel = (int)((dimxecran-20)*hactuel/24.0+10.0);
				canvas.drawLine(heure_actuel, 90, heure_actuel, Maree.hmax - 10, mPaint);

				if (Maree.hauteur)
				{
					// amplitude is called with the local hour minus the offset, the same shift
					// used for the curve samples.
					double hauteur_actuelle = Routines.amplitude(hactuel - (Routines.hiverete(Maree.YYYY,Maree.MM,Maree.JJ).equals("ete") ? Maree.heureete : Maree.heurehiver), Maree.port) + Maree.niveau_moyen;

					// Position de l'encart limitée aux bords du graphique
					int posZone = heure_actuel-40;
					// Keeps the current-height box between x = 7 and 90 px before the right edge.
					if (posZone < 7) posZone = 7;
					if (posZone > dimxecran-90) posZone = dimxecran-90;
					heure_actuel = posZone;

					int deltabuttony = (int)(85.0*ratio_w);

					f.setMaximumFractionDigits(2);

					// Dessin encart
					mPaint.setColor(Color.WHITE);
					mPaint.setStyle(Paint.Style.FILL);

					if (Maree.formatheures.equals("anglais"))
					{
						int marge = (int)(11.0*ratio_w);
						canvas.drawRect(posZone - marge, deltabuttony - (int)(41.0*ratio_w), posZone + (int)(115.0*ratio_w), deltabuttony + marge, mPaint);
					}
					else
					{
						canvas.drawRect(posZone - (int)(6.0*ratio_w), deltabuttony - (int)(41.0*ratio_w), posZone + (int)(97.0*ratio_w), deltabuttony + (int)(7.0*ratio_w), mPaint);
					}

					mPaint.setColor(Color.BLACK);
					canvas.drawText(" "+Routines.Affichmesure(hauteur_actuelle, 0.0, 2,true), posZone, deltabuttony, mPaint);

					String affheure = Routines.tradheure(hhact,mmact);

					if (Maree.formatheures.equals("anglais"))
					{
						canvas.drawText(affheure, posZone - (int)(11.0*ratio_w), deltabuttony - (int)(20.0*ratio_w), mPaint);
					}
					else
					{
						canvas.drawText(affheure, posZone + (int)(4.0*ratio_w), deltabuttony - (int)(20.0*ratio_w), mPaint);
					}

					// Dessin contour de la zone
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setColor(Color.RED);							

					if (Maree.formatheures.equals("anglais"))
					{
						int marge = (int)(12.0*ratio_w);
						canvas.drawRect(posZone - marge, deltabuttony - (int)(42.0*ratio_w), posZone + (int)(116.0*ratio_w), deltabuttony + marge, mPaint);
					}
					else
					{
						canvas.drawRect(posZone - (int)(7.0*ratio_w), deltabuttony - (int)(42.0*ratio_w), posZone + (int)(98.0*ratio_w), deltabuttony + (int)(8.0*ratio_w), mPaint);
					}
				}
			}

			if ( Maree.indicationmimaree) 
			{
				// Affichage du niveau moyen
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
				mPaint.setColor(Color.RED);
				mPaint.setStrokeWidth(4);

				int h1 = (int) (Maree.hmax - 10.0 - (Maree.hmax - 20.0)*(Maree.niveau_moyen - ampli_mini)/(ampli_max - ampli_mini)/echelle);
				canvas.drawLine(10, h1, dimxecran-10, h1, mPaint);
			}

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setPathEffect(null);
			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(1);

			// Calcul des seuils possibles
			if (Maree.seuil!=0.0 && Maree.affichseuil || Maree.ajustseuil)
			{
				Routines.Dessinseuil(Maree.seuil,mPaint,canvas,heure_actuel,TailleTexte,ratio_w_standard,res,ampli_mini,ampli_max,echelle, dimxecran);		
			}

			if (Maree.seuil2 != 0.0 && Maree.affichseuil || Maree.ajustseuil)
			{
				Routines.Dessinseuil(Maree.seuil2,mPaint,canvas,heure_actuel,TailleTexte,ratio_w_standard,res,ampli_mini,ampli_max,echelle, dimxecran);		
			}

			mPaint.setTextSize(TailleAfficheMaree);
			mPaint.setStyle(Paint.Style.FILL);

			// Si il y a une réponse
			if (rprevision[0] != 0.0)
			{
				Routines.debug("Dessin prévision "+rprevision[0]+" "+rprevision[1]+" "+rprevision[2]+" "+rprevision[3]+" "+rprevision[4]);

				// Une seule heure retournée : affichage de la hauteur calculée
				if ((rprevision[2] == 0.0) && (rprevision[3] == 0.0) && (rprevision[4] == 0.0) && (rprevision[1] != 0.0))
				{
					mPaint.setColor(Color.RED);
					mPaint.setStrokeWidth(3);

					int xheure = (int)((dimxecran-20)*rprevision[1]/24.0+10.0);

					canvas.drawLine(xheure, 135, xheure, Maree.hmax - 20, mPaint);

					int decalageverticaley = xheure-35;

					// Keeps the label box 15 px from the left edge and 100 px from the right edge.
					if (decalageverticaley < 15) decalageverticaley = 15;
					if (decalageverticaley > dimxecran - 100) decalageverticaley = dimxecran - 100;

					mPaint.setColor(Color.WHITE);
					mPaint.setStyle(Paint.Style.FILL);

					canvas.drawRect(decalageverticaley-(int)(7.0*ratio_w), 125-TailleAfficheMaree, decalageverticaley+(int)(85.0*ratio_w), 125+(int)(5.0*ratio_w), mPaint);

					f.setMaximumFractionDigits(2);

					mPaint.setColor(Color.BLACK);
					canvas.drawText(Routines.Affichmesure(rprevision[0], 0.0, 2, true), decalageverticaley, 125, mPaint);
				}
				else
				{
					mPaint.setColor(Color.RED);
					mPaint.setStrokeWidth(3);

					// Traitement de la saisie de la hauteur
					int ytrait = (int) (Maree.hmax - 10.0 - (Maree.hmax - 20.0) * (rprevision[0]-ampli_mini)/(ampli_max - ampli_mini)/echelle);

					canvas.drawLine(10, ytrait, dimxecran-10, ytrait, mPaint);

					for (int i = 1; i < 5; i++)
					{
						// Dessin uniquement si l'heure a été calculée
						if (rprevision[i] != 0.0)
						{
							int xheure = (int)((dimxecran-20)*rprevision[i]/24.0+10.0);

							int decalageverticaley = xheure-35;

							if (decalageverticaley < 15) decalageverticaley = 15;
							if (decalageverticaley > dimxecran - 100) decalageverticaley = dimxecran - 100;

							// Rising marks are labelled in blue on the upper row. Falling marks
							// are labelled in red, 30 × ratio lower, so close times do not
							// overlap.
							boolean montant = rechtypemaree(rprevision[i]);

							int decal=0;

							if (montant)
							{
								decal=0;
							}
							else
							{
								decal = (int)(30.0*ratio_w);				
							}

							// Mise en blanc du texte
							mPaint.setColor(Color.WHITE);
							mPaint.setStyle(Paint.Style.FILL);

							if (Maree.formatheures.equals("anglais"))
							{
								canvas.drawRect(decalageverticaley-(int)(15*ratio_w), 150-TailleAfficheMaree+decal, decalageverticaley+(int)(90.0*ratio_w), 150+(int)(5.0*ratio_w)+decal, mPaint);
							}
							else
							{
								canvas.drawRect(decalageverticaley-(int)(7*ratio_w), 150-TailleAfficheMaree+decal, decalageverticaley+(int)(75.0*ratio_w), 150+(int)(5.0*ratio_w)+decal, mPaint);
							}

							if (montant)
							{	
								mPaint.setColor(Color.BLUE);
							}
							else
							{
								mPaint.setColor(Color.RED);
							}

							final int [] heure=Routines.converheure(rprevision[i]);
							String affheure=Routines.tradheure(heure[0],heure[1]);

							if (Maree.formatheures.equals("anglais"))
							{
								canvas.drawText(affheure, decalageverticaley-(int)(15*ratio_w), 150+decal, mPaint);
							}
							else
							{
								canvas.drawText(affheure, decalageverticaley, 150+decal, mPaint);							
							}

							// Tracé de la ligne du graphique
							mPaint.setColor(Color.RED);
							canvas.drawLine(xheure, ytrait, xheure, 160+decal, mPaint);
						}
					}
				}
			}
		}
	}

	/**
	 * Tells whether the water is rising at local hour t. A sensmaree entry of 1.0 marks the tide
	 * after which the water falls. If t fits no interval, for example when the times are not in
	 * order, the answer stays "rising".
	 */
	private boolean rechtypemaree(double t)
	{
		boolean typemontante = true;

		// Ajustement du temps en relation avec la saison
		t = t - (Routines.hiverete(Maree.YYYY,Maree.MM,Maree.JJ).equals("ete") ? Maree.heureete : Maree.heurehiver);

		// Before the first tide the flag is read inversely, because the water is still moving
		// toward that tide.
		if (t < tmaree[0])
		{
			if (sensmaree[0] != 1.0) typemontante = false;
		}
		else
			if (t >= tmaree[3])
			{
				if (sensmaree[3] == 1.0) typemontante = false;
			}
			else
				for (int i = 0; i < tmaree.length-1; i++)
				{
					if ((t >= tmaree[i]) && (t < tmaree[i+1]))
					{
						if (sensmaree[i] == 1.0) typemontante = false;

						break;
					}
				}

		Routines.debug("rechtypemaree t = "+t+" tmaree = "+tmaree[0]+" "+tmaree[1]+" "+tmaree[2]+" "+tmaree[3]+" amplimaree = "+amplimaree[0]+" "+amplimaree[1]+" "+amplimaree[2]+" "+amplimaree[3]+" typemontante = "+typemontante+" sensmaree = "+sensmaree[0]+" "+sensmaree[1]+" "+sensmaree[2]+" "+sensmaree[3]);

		return typemontante;
	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		Routines.debug("Début onRequestPermissionsResult");

		if (requestCode == REQUEST_EDITION)
		{
			Routines.debug("requestCode == REQUEST_EDITION");

			// Printing is retried only when the single requested permission is granted.
			if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				editionprint();
			}
			else
			{
				Routines.debug("Permission refusée");
			}
		}
	}
}
