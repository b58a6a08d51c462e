/*
 * Shows one day of tide predictions for the chosen port: a table of up to four high and low
 * waters, sun and moon times, and a plotted height curve. The user can pick, swipe or step through
 * days and edit two height thresholds that are stored per port. Data is shared through static
 * fields of Maree (date, port, display flags, screen size, hmax) and through this class's own
 * static arrays, which Calcul fills. Control runs from onCreate to either the DatePicker panel or
 * Calcul; Calcul commits the staged date through Calcul_Jour, gets the tides from
 * Routines.calcul_maree and calls edition, which fills the table and installs a new Graph view
 * whose onDraw plots from those fields. Buttons, swipes and the picker only stage YY/MM/JJ, and
 * nothing changes on screen until Calcul runs.
 */
package garlatro.tools;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Activity that serves as both the date picker and the day view. Which panel shows depends on
 * Maree.saisieDate and Maree.ajustseuil as they stand when onCreate runs, so callers set those
 * flags before starting it, as onOptionsItemSelected and onClick do.
 */
public class CalculJour extends Activity implements View.OnClickListener, DatePicker.OnDateChangedListener,
		DatePickerDialog.OnDateSetListener, View.OnKeyListener {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE CalculJour	: AFFICHE LE GRAPHIQUE DES HAUTEURS DE MAREES D'UN JOUR
	//	                      AJUSTE LE SEUIL D'ALERTE DE NIVEAU
	//*********************************************************************************************************************************
	
	int dimxecran = 0;
	/**
	 * Together with dimxecran, the screen size in pixels. Each edition call refreshes it, and
	 * Graph.onDraw reads it for the time axis; dimyecran also gives the half-screen fallback for
	 * Maree.hmax.
	 */
	int dimyecran = 0;
	/**
	 * Height axis range in metres, used by every y mapping in Graph.onDraw. Edition recomputes it;
	 * 99.99 is only a starting minimum that any real height will undercut.
	 */
	double ampli_max = 0;
	double ampli_mini = 99.99;
	double max = 0;
	double min = 0;
	/**
	 * Divisor applied after the range scaling in every y formula. Edition sets it to 1 in both
	 * branches, so the curve spans the range exactly.
	 */
	int echelle = 1;
	/**
	 * Sun times in decimal hours (7 h 30 gives 7.5), set by edition and turned into x positions
	 * for the night shading.
	 */
	double heureleversoleil = 0;
	double heurecouchersoleil = 0;
	/**
	 * One Path reused for every filled shape in onDraw; each new shape resets it before building.
	 */
	Path wallpath = new Path();
	/**
	 * Shared formatter whose fraction digits onDraw sets to 2; edition and Ajustseuil build their
	 * own local formatters.
	 */
	DecimalFormat f = new DecimalFormat();
	/**
	 * mDeltaX holds the x of the last touch-down and is the origin of the swipe distance difX.
	 */
	private float mDeltaY, mDeltaX;

	/**
	 * Palette used for all view colours and drawing. The names only give the default values:
	 * importcouleurs overwrites all eight with colours loaded into couleurs, so after a load a
	 * field may hold any colour.
	 */
	static int Color_0_128_255 = Color.argb (255, 0, 128, 255);
	static int Color_0x550000FF = 0x550000FF;
	static int Color_0xBB0000FF = 0xBB0000FF;
	static int Color_0xFF000000 = 0xFF000000;
	static int Color_0xFFFF0000 = 0xFFFF0000;
	static int Color_0xFF00FF00 = 0xFF00FF00;
	static int Color_0xFF0000FF = 0xFF0000FF;
	static int Color_0xFFFFFFFF = 0xFFFFFFFF;
	
	/**
     * Année actuelle
     */
	static	int YYToday;
	
	/**
     * Mois actuel
     */
	static	int MMToday;
	
	/**
     * Jour actuel
     */
	static	int JJToday;
	/**
	 * Calendar.DAY_OF_WEEK of the shown day, 1 to 7, used as the index into Maree.JourSemaine.
	 */
	static	int JJSemaine;
	/**
	 * Day being staged for display, with a 1-based month. Buttons, swipes and the date picker only
	 * set these, and Calcul_Jour copies them into Maree.YYYY, Maree.MM and Maree.JJ.
	 */
	static  int YY, MM, JJ;
	/**
	 * Couleurs de l'application
	 */
	static int[] couleurs = { 0,0,0,0,0,0,0,0,0,0,0,0,0};  //13 couleurs
	/**
	 * Results of the last Calcul for up to four tides. tmaree takes times from slots 0 to 3 of the
	 * Routines.calcul_maree array, amplimaree takes heights from slots 4 to 7, and sensmaree takes
	 * directions from slots 9 to 12, where 1 marks a high water; amplimax takes slot 8. They are
	 * static, so they outlive an instance.
	 */
	static double[] tmaree = new double[4];
	static double[] amplimaree = new double[4];
	static double[] sensmaree = new double[4];
	static double amplimax = 0.0;
	/**
	 * Calendar set to the shown day in edition so its weekday can be read.
	 */
	static Calendar lc;
	/**
	 * Set by a touch-down and cleared by the next onDraw, so the tapped-time marker appears for
	 * exactly one drawing pass.
	 */
	boolean click = false;
	/**
	 * Running swipe offsets from the touch-down point, zeroed by Calcul and after a day change.
	 */
	private float difY;
	private float difX;
	/**
	 * x of the last touch-down in activity coordinates, used by onDraw for the green marker and
	 * the tapped hour.
	 */
	private float clickX;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate and setContentView must come before initcouleurs, which looks up the
		// layout's views to colour them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculjour);
		initcouleurs();

		// Calendar.MONTH is 0-based, so MMToday runs 0 to 11 while Maree.MM and MM are 1-based
		// elsewhere.
		Calendar calendar = Calendar.getInstance();
		YYToday = calendar.get(Calendar.YEAR);
		MMToday = calendar.get(Calendar.MONTH);
		JJToday = calendar.get(Calendar.DAY_OF_MONTH);

		Routines.debug("Début CalculJour date entrée = " + Maree.YYYY  + "/" + Maree.MM + "/" + Maree.JJ);
		YY = Maree.YYYY;
		MM = Maree.MM;
		JJ = Maree.JJ;
		// A day outside 1..31 or a month outside 1..12, for example a month of 0, falls back to
		// today. The month stays 0-based while it indexes Maree.mois, and the +1 below makes it
		// 1-based before it is stored.
		if (JJ <= 0 || JJ > 31 || MM <= 0 || MM > 12) {
			Resources res = getResources();

			YY = YYToday;
			MM = MMToday;
			JJ = JJToday;
			// This local, not the static field, holds the weekday here; DAY_OF_WEEK 1 to 7 indexes
			// Maree.JourSemaine.
			int JJSemaine = calendar.get(Calendar.DAY_OF_WEEK);
			Routines.debug("CalculJour YYYY = " + YY + " MM = " + (MM+1) + "JJ = " + JJ + " Jour = " + JJSemaine);
			Maree.JJSemaine = res.getString(Maree.JourSemaine[JJSemaine]);
			Maree.moisS = res.getString(Maree.mois[MM]);
			MM = MM + 1;
			Maree.YYYY = YY;
			Maree.MM = MM;
			Maree.JJ = JJ;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Maree.largeurecran = metrics.widthPixels;
		Maree.hauteurecran = metrics.heightPixels;

		//ajuster les hauteurs de ligne selon la taille de l'écran
		double ckhauteur = Maree.hauteurecran;
		double ckhauteur0 = 1184.0;
		double conversion = 1.0;
		// Text is scaled by the shorter screen side: landscape divides the height by 1184, and
		// portrait or square divides the width by 768. A portrait 1080 x 1920 screen gives 1080 /
		// 768 = 1.40625, so the port title gets size (int) 42.19 = 42.
		if (Maree.hauteurecran <  Maree.largeurecran) {
			ckhauteur = Maree.hauteurecran;
			ckhauteur0 = 1184.0;
		}	else	{
			ckhauteur = Maree.largeurecran;
			ckhauteur0 = 768.0;
		}
		conversion = ckhauteur / ckhauteur0;
		// If either metric is still zero the ratio could come out 0 and shrink every text to
		// nothing, so the scale falls back to 1.
		if (Maree.largeurecran == 0 || Maree.hauteurecran == 0) conversion = 1.0;

		//Boutons du bloc de saisie de la date
		Button okdatepicker = (Button) this.findViewById(R.id.okdatepicker);
		okdatepicker.setOnClickListener(this);

		Button kodatepicker = (Button) this.findViewById(R.id.kodatepicker);
		kodatepicker.setOnClickListener(this);

		TextView portpicker = (TextView) this.findViewById(R.id.portpicker);
		portpicker.setText(Maree.port);

		TextView jour = (TextView) this.findViewById(R.id.port);
		jour.setTextSize((int)(30*conversion));     
		jour.setText(Maree.port);

		//Le sélecteur de date DatePicker est caché ou affiché selon saisieDate true ou false
		LinearLayout ldate = (LinearLayout) findViewById(R.id.ldate);
		LinearLayout ldessin = (LinearLayout) findViewById(R.id.ldessin);

		//Saisie de la date  sélection de la date 
		if (Maree.saisieDate) 	{
			ldate.setVisibility(View.VISIBLE);
			ldessin.setVisibility(View.GONE);
			DatePicker datePicker = (DatePicker) findViewById(R.id.DatePicker01);
			datePicker.init(Maree.YYYY, Maree.MM-1, Maree.JJ, this);
		} 
		else //Edition de la mesure ou  Ajustement du seuil
		{
			ldate.setVisibility(View.GONE);
			ldessin.setVisibility(View.VISIBLE);

			//Edition de la mesure 
			LinearLayout lmesure = (LinearLayout) findViewById(R.id.lmesure);

			//Ajustement du seuil
			LinearLayout lajustseuil = (LinearLayout) findViewById(R.id.lajustseuil);
			Routines.debug("Calculjour ajustseuil = " + Maree.ajustseuil);
			// Threshold mode swaps the measures row for the threshold editor, and Ajustseuil fills
			// its fields; both modes then compute and draw the day.
			if (Maree.ajustseuil) 	{
				lajustseuil.setVisibility(View.VISIBLE);
				lmesure.setVisibility(View.GONE);
				Ajustseuil();
			} else 	{
				lajustseuil.setVisibility(View.GONE);
				lmesure.setVisibility(View.VISIBLE);
			}

			// Calcul runs only on the drawing panel; in date mode nothing is computed until
			// okdatepicker.
			Calcul();
		}
	}

	/**
	 * Loads the palette once per process, then colours the views of both panels, so a panel hidden
	 * now already has its colours when shown later. Slot 0 of the static couleurs acts as the
	 * loaded flag: while it is 0, Routines.ChargeCouleurs is asked to fill the array. A non-zero
	 * slot 0 afterwards means colours were loaded and importcouleurs copies them; otherwise the
	 * eight defaults are written into couleurs, so the next call skips loading.
	 */
	private void initcouleurs() {
		Context context = getApplicationContext();
		if (couleurs[0] == 0 ) {
			Routines.ChargeCouleurs(context,"CalculJour");
			if (couleurs[0] != 0) 
				importcouleurs();
			else {
				couleurs[0] = Color_0_128_255;
				couleurs[1] = Color_0x550000FF;
				couleurs[2] = Color_0xBB0000FF;
				couleurs[3] = Color_0xFF000000;
				couleurs[4] = Color_0xFFFF0000;
				couleurs[5] = Color_0xFF00FF00;
				couleurs[6] = Color_0xFF0000FF;
				couleurs[7] = Color_0xFFFFFFFF;
			}
		}   
		// From here on the Color_ fields are read, so the palette import above must stay first.
		LinearLayout mlinearlayout1 = (LinearLayout) findViewById(R.id.ldate);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);

		TextView portpicker = (TextView) this.findViewById(R.id.portpicker);
		portpicker.setTextColor(Color_0xFF00FF00);

		TextView choixjour = (TextView) this.findViewById(R.id.choixjour);
		choixjour.setTextColor(Color_0xFF00FF00);
		choixjour.setBackgroundColor(Color_0xFF0000FF);

		DatePicker datePicker = (DatePicker) findViewById(R.id.DatePicker01);
		datePicker.setBackgroundColor(Color_0xFFFFFFFF);

		mlinearlayout1 = (LinearLayout) findViewById(R.id.l1calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFF00FF00);

		Button okdatepicker = (Button) this.findViewById(R.id.okdatepicker);
		okdatepicker.setBackgroundColor(Color_0xFFFFFFFF);

		mlinearlayout1 = (LinearLayout) findViewById(R.id.l2calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFF00FF00);

		Button kodatepicker = (Button) this.findViewById(R.id.kodatepicker);
		kodatepicker.setBackgroundColor(Color_0xFFFFFFFF);
		kodatepicker.setTextColor(Color_0xFF0000FF);

		mlinearlayout1 = (LinearLayout) findViewById(R.id.ldessin);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);

		TextView port = (TextView) this.findViewById(R.id.port);
		port.setTextColor(Color_0xFF00FF00);

		mlinearlayout1 = (LinearLayout) findViewById(R.id.l3calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);

		ImageButton jprecedent = (ImageButton) this.findViewById(R.id.jprecedant);
		jprecedent.setBackgroundColor(Color_0xFF0000FF);
		ImageButton jsuivant = (ImageButton) this.findViewById(R.id.jsuivant);
		jsuivant.setBackgroundColor(Color_0xFF0000FF);

		Button libdate = (Button) this.findViewById(R.id.libdate);
		libdate.setTextColor(Color_0xFF00FF00);
		libdate.setOnClickListener(this);

		mlinearlayout1 = (LinearLayout) findViewById(R.id.lajustseuil);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);

		mlinearlayout1 = (LinearLayout) findViewById(R.id.l4calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);

		TextView t1calculjour = (TextView) this.findViewById(R.id.t1calculjour);
		t1calculjour.setTextColor(Color_0xFF0000FF);
		t1calculjour.setBackgroundColor(Color_0xFFFFFFFF);

		TextView t2calculjour = (TextView) this.findViewById(R.id.t2calculjour);
		t2calculjour.setTextColor(Color_0xFF0000FF);
		t2calculjour.setBackgroundColor(Color_0xFFFFFFFF);

		TextView t3calculjour = (TextView) this.findViewById(R.id.t3calculjour);
		t3calculjour.setTextColor(Color_0xFF0000FF);
		t3calculjour.setBackgroundColor(Color_0xFFFFFFFF);

		TextView t4calculjour = (TextView) this.findViewById(R.id.t4calculjour);
		t4calculjour.setTextColor(Color_0xFF0000FF);
		t4calculjour.setBackgroundColor(Color_0xFFFFFFFF);

		mlinearlayout1 = (LinearLayout) findViewById(R.id.l5calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);	
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l6calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l7calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);	
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l8calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);	
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l9calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);	
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l10calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l11calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFF0000);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l12calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFF0000);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l13calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l14calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l16calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l17calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l18calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l19calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l20calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l21calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l22calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l23calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l24calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l25calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l26calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l27calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l28calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l29calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l30calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l31calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l32calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.l33calculjour);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);

		ImageView imageDrapeau = (ImageView) findViewById(R.id.i1calculjour);
		imageDrapeau.setBackgroundColor(Color_0xFFFFFFFF);
		imageDrapeau = (ImageView) findViewById(R.id.i2calculjour);
		imageDrapeau.setBackgroundColor(Color_0xFFFFFFFF);
		imageDrapeau = (ImageView) findViewById(R.id.i3calculjour);
		imageDrapeau.setBackgroundColor(Color_0xFFFFFFFF);
		imageDrapeau = (ImageView) findViewById(R.id.i4calculjour);
		imageDrapeau.setBackgroundColor(Color_0xFFFFFFFF);
		imageDrapeau = (ImageView) findViewById(R.id.i5calculjour);
		imageDrapeau.setBackgroundColor(Color_0xFFFFFFFF);

		//Bloc de saisie du seuil
		EditText mseuil = (EditText) findViewById(R.id.mseuil);
		mseuil.setTextColor(Color_0xFF0000FF);
		TextView ms = (TextView) findViewById(R.id.uniteseuil);
		ms.setTextColor(Color_0xFF0000FF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.lsupseuil);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		Button b1 = (Button) findViewById(R.id.suppseuil);
		b1.setBackgroundColor(Color_0xFFFFFFFF);
		b1.setTextColor(Color_0xFF0000FF);
		mlinearlayout1 = (LinearLayout) findViewById(R.id.lokseuil);
		mlinearlayout1.setBackgroundColor(Color_0xFFFFFFFF);
		b1 = (Button) findViewById(R.id.ok);
		b1.setBackgroundColor(Color_0xFFFFFFFF);
		b1.setTextColor(Color_0xFF0000FF);


		//Ligne de l'édition des heures de levers et coucher du soleil et de la lune

		mlinearlayout1 = (LinearLayout) findViewById(R.id.lmesure);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);

		mlinearlayout1 = (LinearLayout) findViewById(R.id.lastro);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);

		TextView leversoleil = (TextView) this.findViewById(R.id.leversoleil);
		leversoleil.setTextColor(Color_0xFF000000);
		leversoleil.setBackgroundColor(Color_0xFFFFFFFF);
		TextView couchersoleil = (TextView) this.findViewById(R.id.couchersoleil);
		couchersoleil.setTextColor(Color_0xFF000000);
		couchersoleil.setBackgroundColor(Color_0xFFFFFFFF);

		TextView leverlune = (TextView) this.findViewById(R.id.leverlune);
		leverlune.setTextColor(Color_0xFF000000);
		leverlune.setBackgroundColor(Color_0xFFFFFFFF);
		TextView coucherlune = (TextView) this.findViewById(R.id.coucherlune);
		coucherlune.setTextColor(Color_0xFF000000);
		coucherlune.setBackgroundColor(Color_0xFFFFFFFF);

		//Edition de la marée
		mlinearlayout1 = (LinearLayout) findViewById(R.id.lmaree);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);

		TextView t1l0 = (TextView) this.findViewById(R.id.t1l0);
		t1l0.setTextColor(Color_0xFF0000FF);
		t1l0.setBackgroundColor(Color_0xFFFFFFFF);
		TextView t2l0 = (TextView) this.findViewById(R.id.t2l0);
		t2l0.setTextColor(Color_0xFF0000FF);
		t2l0.setBackgroundColor(Color_0xFFFFFFFF);
		TextView coeffl1 = (TextView) this.findViewById(R.id.coeffl1);
		coeffl1.setBackgroundColor(Color_0xFFFFFFFF);
		TextView coeffl2 = (TextView) this.findViewById(R.id.coeffl2);
		coeffl2.setBackgroundColor(Color_0xFFFFFFFF);
		TextView coeffl3 = (TextView) this.findViewById(R.id.coeffl3);
		coeffl3.setBackgroundColor(Color_0xFFFFFFFF);
		TextView coeffl4 = (TextView) this.findViewById(R.id.coeffl4);
		coeffl4.setBackgroundColor(Color_0xFFFFFFFF);

		TextView t3l0 = (TextView) this.findViewById(R.id.t3l0);
		t3l0.setTextColor(Color_0xFF0000FF);
		t3l0.setBackgroundColor(Color_0xFFFFFFFF);
		TextView heurel1 = (TextView) this.findViewById(R.id.heurel1);
		heurel1.setBackgroundColor(Color_0xFFFFFFFF);
		TextView heurel2 = (TextView) this.findViewById(R.id.heurel2);
		heurel2.setBackgroundColor(Color_0xFFFFFFFF);
		TextView heurel3 = (TextView) this.findViewById(R.id.heurel3);
		heurel3.setBackgroundColor(Color_0xFFFFFFFF);
		TextView heurel4 = (TextView) this.findViewById(R.id.heurel4);
		heurel4.setBackgroundColor(Color_0xFFFFFFFF);

		mlinearlayout1 = (LinearLayout) findViewById(R.id.colhauteur);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);

		TextView t4l0 = (TextView) this.findViewById(R.id.t4l0);
		t4l0.setTextColor(Color_0xFF0000FF);
		t4l0.setBackgroundColor(Color_0xFFFFFFFF);

		TextView hauteurl1 = (TextView) this.findViewById(R.id.hauteurl1);
		hauteurl1.setBackgroundColor(Color_0xFFFFFFFF);
		TextView hauteurl2 = (TextView) this.findViewById(R.id.hauteurl2);
		hauteurl2.setBackgroundColor(Color_0xFFFFFFFF);
		TextView hauteurl3 = (TextView) this.findViewById(R.id.hauteurl3);
		hauteurl3.setBackgroundColor(Color_0xFFFFFFFF);
		TextView hauteurl4 = (TextView) this.findViewById(R.id.hauteurl4);
		hauteurl4.setBackgroundColor(Color_0xFFFFFFFF);

		//Ligne du dessin de la marée
		mlinearlayout1 = (LinearLayout) findViewById(R.id.lview);
		mlinearlayout1.setBackgroundColor(Color_0xFF0000FF);
		FrameLayout mview = (FrameLayout) findViewById(R.id.main_view);
		mview.setBackgroundColor(Color_0xFF0000FF);
	}

	/**
	 * Copies slots 0 to 7 of couleurs into the palette fields; slots 8 to 12 are not read here.
	 * Being public and static, it needs no instance.
	 */
	public static void importcouleurs() {
		Color_0_128_255 = couleurs[0];
		Color_0x550000FF = couleurs[1];
		Color_0xBB0000FF = couleurs[2];
		Color_0xFF000000 = couleurs[3];
		Color_0xFFFF0000 = couleurs[4];
		Color_0xFF00FF00 = couleurs[5];
		Color_0xFF0000FF = couleurs[6];
		Color_0xFFFFFFFF = couleurs[7];
	}

	/**
	 * Prepares the threshold editor. Both button columns get half the screen width and the buttons
	 * that width minus 45 (495 px on a 1080 px screen). Enter on either edit field goes to onKey,
	 * and the fields are pre-filled from Maree.seuil and Maree.seuil2 through
	 * Routines.convertmetrefeet with second argument 0. The unit label becomes ft only when
	 * Maree.unitehauteur is "feets"; otherwise the layout's own text stays.
	 */
	private void Ajustseuil()	{
		DecimalFormat f = new DecimalFormat();
		f.setMaximumFractionDigits(1);

		//Ajustement de la hauteur du seuil
		LinearLayout mlinearlayout0 = (LinearLayout) findViewById(R.id.lsupseuil);
		mlinearlayout0.setMinimumWidth(Maree.largeurecran/2);
		LinearLayout mlinearlayout1 = (LinearLayout) findViewById(R.id.lokseuil);
		mlinearlayout1.setMinimumWidth(Maree.largeurecran/2);

		Button b1 = (Button) findViewById(R.id.ok);
		b1.setMinimumWidth(Maree.largeurecran/2 -45);
		b1.setOnClickListener(this);
		b1 = (Button) findViewById(R.id.suppseuil);
		b1.setMinimumWidth(Maree.largeurecran/2 -45);
		b1.setOnClickListener(this);
		EditText mseuil = (EditText) findViewById(R.id.mseuil);
		mseuil.setOnKeyListener(this);
		mseuil.setText(String.valueOf(Routines.convertmetrefeet(Maree.seuil,0)));
		TextView unites = (TextView) findViewById(R.id.uniteseuil);
		if (Maree.unitehauteur.equals("feets"))	unites.setText("ft");
		mseuil = (EditText) findViewById(R.id.mseuil2);
		mseuil.setOnKeyListener(this);
		mseuil.setText(String.valueOf(Routines.convertmetrefeet(Maree.seuil2,0)));
		unites = (TextView) findViewById(R.id.uniteseuil2);
		if (Maree.unitehauteur.equals("feets"))	unites.setText("ft");
	}



	/**
	 * Commits the staged YY/MM/JJ to Maree and asks Routines.constituents to prepare the port's
	 * data for that day at Maree.HH:MN:SS. Everything after it reads the date from Maree, not from
	 * YY/MM/JJ. The today fields are refreshed along the way.
	 */
	void Calcul_Jour()	
	{
		//saisie de la date
		Calendar calendar = Calendar.getInstance();
		YYToday = calendar.get(Calendar.YEAR);
		MMToday = calendar.get(Calendar.MONTH);
		JJToday = calendar.get(Calendar.DAY_OF_MONTH);
		Maree.YYYY = YY ;
		Maree.MM = MM ;
		Maree.JJ = JJ ;

		Context context = getApplicationContext();
		Routines.constituents(context, Maree.YYYY, Maree.MM, Maree.JJ, Maree.HH, Maree.MN, Maree.SS, Maree.port);
	}

	/**
	 * Dispatches the buttons of both panels. It first refreshes Maree.hmax the same way edition
	 * does, then handles one of the chained ids; the today buttons are tested in a separate check
	 * after the chain.
	 */
	@Override
	public void onClick(View v) 
	{
		Context context = getApplicationContext();
		LinearLayout mlinearlayout1 = (LinearLayout) findViewById(R.id.lview);
		// A laid-out lview has a non-zero height, which becomes hmax and is stored per mode:
		// seuilheight in threshold mode, calculjourheight otherwise. SauveParametres runs only
		// when the stored value changes. Before layout, the stored height or half the screen
		// height is used.
		if (mlinearlayout1.getHeight() != 0) {
			if (Maree.ajustseuil) {
				if (Maree.seuilheight != mlinearlayout1.getHeight()) {
					Maree.seuilheight = mlinearlayout1.getHeight();
					Routines.SauveParametres(context);
				}
			} else {
				if (Maree.calculjourheight != mlinearlayout1.getHeight()) {
					Maree.calculjourheight = mlinearlayout1.getHeight();
					Routines.SauveParametres(context);
				}
			}
			Maree.hmax = mlinearlayout1.getHeight();
		} else	{
			if (Maree.ajustseuil) {
				if (Maree.seuilheight != 0)	
					Maree.hmax = Maree.seuilheight;
				else	Maree.hmax = dimyecran/2;
			} else {
				if (Maree.calculjourheight != 0) 
					Maree.hmax = Maree.calculjourheight;
				else	Maree.hmax = dimyecran/2;
			}
		}
		//Sélection de le date
		if (v.getId() == R.id.okdatepicker)	{
			Maree.saisieDate = false;
			Calcul();
		} else 
			//bouton ko du bloc date : retour à l'activité Maree
			if (v.getId() == R.id.kodatepicker)	{
				Maree.saisieDate = false;
				// Starts Maree without finishing this activity, so this instance stays on the back
				// stack.
				startActivity(new Intent(this, Maree.class));
			} else {
				if (v.getId() == R.id.jsuivant)	{
					//jour suivant
					double jourjulien = Routines.JourJulien(Maree.YYYY, Maree.MM, Maree.JJ, Maree.HH, Maree.MN, Maree.SS) + 1;
					int[] dates = Routines.jdtodate(jourjulien);
					YY = dates[0];
					MM = dates[1];
					JJ = dates[2];
					Calcul();
				} else 
					if (v.getId() == R.id.jprecedant)	{
						//jour précédent
						double jourjulien = Routines.JourJulien(Maree.YYYY, Maree.MM, Maree.JJ, Maree.HH, Maree.MN, Maree.SS) - 1;
						int[] dates = Routines.jdtodate(jourjulien);
						YY = dates[0];
						MM = dates[1];
						JJ = dates[2];
						Calcul();
					} else
						if (v.getId() == R.id.libdate) {
							//retour au jour d'aujourd'hui
							Calendar calendar = Calendar.getInstance();
							YYToday = calendar.get(Calendar.YEAR);
							MMToday = calendar.get(Calendar.MONTH);
							JJToday = calendar.get(Calendar.DAY_OF_MONTH);
							YY = YYToday ;
							MM = MMToday+1;
							JJ = JJToday;
							Maree.YYYY = YY;
							Maree.MM = MM;
							Maree.JJ = JJ;
							Calcul();
						} else
							if (v.getId() == R.id.ok) {
								//Rappel de CalculJour après ajustement du seuil
								if (Maree.seuil == 0 && Maree.seuil2 == 0)	{
									SupSeuil(Maree.port);
									Maree.affichseuil = false;
								}	else	{
									SauveSeuil(Maree.port);
									Maree.affichseuil = true;
								}
								Maree.ajustseuil = false;
								Maree.saisieDate = false;
								Routines.SauveParametres(context);
								startActivity(new Intent(this, CalculJour.class));
							}	else
								if (v.getId() == R.id.suppseuil)	{
									// Writes the zeros first and then deletes the same file, so
									// the port ends up with no threshold file.
									Maree.seuil = 0;
									Maree.seuil2 = 0;
									SauveSeuil(Maree.port);
									SupSeuil(Maree.port);
									Maree.ajustseuil = false;
									Maree.saisieDate = false;
									startActivity(new Intent(this, CalculJour.class));
								}
			}
		// Sits outside the else chain, so it is tested after whichever branch above matched; these
		// ids match none of the chained ones. Only the today button that edition shows has a
		// listener.
		if (v.getId() == R.id.todayapres || v.getId() == R.id.todayavant)	{

			Calendar calendar = Calendar.getInstance();
			YYToday = calendar.get(Calendar.YEAR);
			MMToday = calendar.get(Calendar.MONTH);
			JJToday = calendar.get(Calendar.DAY_OF_MONTH);
			YY = YYToday ;
			MM = MMToday+1;
			JJ = JJToday;
			Maree.YYYY = YY;
			Maree.MM = MM;
			Maree.JJ = JJ;
			Calcul();
		}
	}

	/**
	 * Deletes the port's threshold file Seuil<port>.txt in the app's files directory, with spaces
	 * in the port name turned into underscores ("Saint Malo" gives SeuilSaint_Malo.txt). A missing
	 * or read-only file only produces a logged stack trace, and delete is still attempted. It also
	 * turns off the threshold display.
	 */
	private void SupSeuil(String port) {
		Routines.debug("SupSeuil " + port);
		Maree.affichseuil = false;
		port = port.replace(" ", "_");
		File datafile = new File(getFilesDir(), "Seuil" + port+ ".txt");
		if (!datafile.exists()) 
		{
			try 
			{
				throw new Exception("le fichier est introuvable !");
			} catch (Exception e) {e.printStackTrace();}
		}
		if (! datafile.canWrite()) {
			try
			{
				throw new Exception("Droit insuffisant pour accéder au fichier");
			} catch (Exception e) {e.printStackTrace();}
		}
		datafile.delete();
	}

	/**
	 * Overwrites the same per-port file with one line "seuil;seuil2", for example 2.5;0.0, through
	 * openFileOutput in MODE_PRIVATE. Any failure is caught and only logged, so callers never see
	 * it.
	 */
	private void SauveSeuil(String port) {

		port = port.replace(" ", "_");
		try {
			Routines.debug("CalculJour SauveSeuil " + port+ "\n");
			OutputStreamWriter fichier = new OutputStreamWriter(openFileOutput("Seuil" + port+ ".txt", MODE_PRIVATE));
			fichier.write(Maree.seuil +";" + Maree.seuil2 +"\n");
			fichier.close();

		}	catch (Throwable t) 	{
			Routines.debug("Pb creation fichier Seuil" + port);
		}
	}

	/**
	 * Full refresh of the day: zero the swipe offsets, commit the date, compute the tides, copy
	 * them into the static arrays, rebuild the views and graph through edition, then compare the
	 * present tide height with the alert settings.
	 */
	public void Calcul()	{
		difX = 0;
		difY = 0;
		Calcul_Jour();
		Context context = getApplicationContext();
		double[] variables = Routines.calcul_maree(context, Maree.YYYY , Maree.MM , Maree.JJ, Maree.HH, Maree.MN, Maree.SS, Maree.port);
		// A 99.99 in slot 4 sends the user back to Maree and returns before the arrays are
		// touched, so they keep the previous day's values.
		if (variables[4] == 99.99)	{
			//il n'y a pas assez de constituants, on repart sur le choix du port
			startActivity(new Intent(this, Maree.class));
			return;
		}
		// tmaree has four slots, so i runs 0 to 3 and reads slots 0-3, 4-7 and 9-12; slot 8 is
		// read separately.
		for(int i=0;i<tmaree.length;i++){
			tmaree[i] = variables[i];
			amplimaree[i] = variables[i+4];
			sensmaree[i] = variables[i+9];
		}
		amplimax = variables[8];
		edition();

		Calendar calendar = Calendar.getInstance();
		int YYYYnow = calendar.get(Calendar.YEAR);
		int MMnow = calendar.get(Calendar.MONTH);
		int JJnow = calendar.get(Calendar.DAY_OF_MONTH);
		// These locals shadow the hour and the static MM; here MM holds the minute.
		int HH = calendar.get(Calendar.HOUR_OF_DAY);
		int MM = calendar.get(Calendar.MINUTE);

		double HHdecimal = Routines.converdoubleheure(HH, MM, "");
		double hauteurnow =0.0;
		double decalage = 0;
		// The present height uses the same shift as the curve in Graph.onDraw: Routines.amplitude
		// is taken at the local hour minus the summer or winter offset, then the mean level is
		// added.
		String hiver = Routines.hiverete(YYYYnow, MMnow + 1, JJnow);
		if (hiver.equals("ete")) decalage = Maree.heureete;
		else decalage = Maree.heurehiver;
		hauteurnow = Routines.amplitude(HHdecimal - decalage, Maree.port);
		hauteurnow = hauteurnow + Maree.niveau_moyen;
		Routines.debug("Marée = " + hauteurnow + " pour " + HH + "h" + MM);

		// This matches when now is within 0.1 h (6 minutes) of Maree.heurealerte, or the height is
		// within 0.2 of Maree.hauteuralerte. The toast still shows only when heurealerte is 0, so
		// with a non-zero alert hour nothing is shown here.
		if (Math.abs(HHdecimal - Maree.heurealerte) < 0.1 || Math.abs(hauteurnow - Maree.hauteuralerte)< 0.2 )
		{
			if (Maree.heurealerte == 0 ) {
				Toast.makeText(CalculJour.this, getString(R.string.alerteatteinte) + " " + Routines.Affichmesure(hauteurnow, 0.0, 2, true), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Rebuilds the drawing panel for the date in Maree from the static tide arrays: the date
	 * label, sun and moon times, the moon picture, the day and today buttons, the four-row tide
	 * table sized to two thirds of the screen, the height axis range and finally a new Graph view.
	 * It reads only computed state, so it can run again without recalculating, as onKey and
	 * editionprint do.
	 */
	void edition()	{
		Context context = getApplicationContext();
		// Routines.coefficient gives the day's coefficients; slots 0 and 1 feed the table.
		int coefficients [] = Routines.coefficient(context, Maree.YYYY , Maree.MM , Maree.JJ);
		
		LinearLayout ldessin = (LinearLayout) findViewById(R.id.ldessin);
		ldessin.setVisibility(View.VISIBLE);

		LinearLayout ldate = (LinearLayout) findViewById(R.id.ldate);
		ldate.setVisibility(View.GONE);

		// Screen size is read again on each call, so a rotation is picked up. If it throws, both
		// stay 0 and the hmax fallbacks below apply.
		int dimx = 0;
		int dimy = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		try {
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			dimy = metrics.heightPixels;
			dimx = metrics.widthPixels;
			Routines.debug("Dimension écran height : " + dimy + " width : " + dimx);
		} catch (Exception e) {Routines.debug("test exception : " + e.toString());}
		Maree.largeurecran  = dimx; // largeur écran
		Maree.hauteurecran  = dimy; //hauteur écran
		this.dimxecran = dimx;
		this.dimyecran = dimy;
		Routines.debug("Dimensions écran dimx = " + dimxecran + " dimyecran = " + dimyecran);
		LinearLayout mlinearlayout1 = (LinearLayout) findViewById(R.id.lview);
		if (mlinearlayout1.getHeight() != 0) {
			if (Maree.ajustseuil) {
				if (Maree.seuilheight != mlinearlayout1.getHeight()) {
					Maree.seuilheight = mlinearlayout1.getHeight();
					Routines.SauveParametres(context);
				}
			} else {
				if (Maree.calculjourheight != mlinearlayout1.getHeight()) {
					Maree.calculjourheight = mlinearlayout1.getHeight();
					Routines.SauveParametres(context);
				}
			}
			Maree.hmax = mlinearlayout1.getHeight();
		} else
		{
			if (Maree.ajustseuil) {
				if (Maree.seuilheight != 0)	
					Maree.hmax = Maree.seuilheight;
				else	Maree.hmax = dimyecran/2;
			} else {
				if (Maree.calculjourheight != 0) 
					Maree.hmax = Maree.calculjourheight;
				else	Maree.hmax = dimyecran/2;
			}
		}
		if (Maree.hmax == 0) Maree.hmax = dimyecran/2;
		Routines.debug("Dimensions hauteur = " + dimyecran + " hmax = " + Maree.hmax);

		double largeurlune = 0, hauteurlune =0;

		Button libdate = (Button) this.findViewById(R.id.libdate);
		// Calendar.getInstance starts at now, so only year, month (0-based, hence MM-1) and day
		// are replaced before DAY_OF_WEEK is read back for that day.
		lc = Calendar.getInstance();
		lc.set(Calendar.YEAR, Maree.YYYY);
		lc.set(Calendar.MONTH, Maree.MM-1);
		lc.set(Calendar.DAY_OF_MONTH, Maree.JJ);
		JJSemaine = lc.get(Calendar.DAY_OF_WEEK);
		//traduction des jours de la semaine et des mois
		Resources res = getResources();
		Maree.JJSemaine = res.getString(Maree.JourSemaine[JJSemaine]);
		Maree.moisS = res.getString(Maree.mois[Maree.MM-1]);
		Routines.debug("Calcul_Jour JJSemaine = " + JJSemaine + " mois = " + Maree.MM );

		float fontpix = 17;
		libdate.setTextSize(fontpix);
		// Each pattern uses the translated weekday. iijjaa gives weekday, then month-day-year as
		// numbers; jjmmaa gives weekday, day, month name, year; jjiiaa gives weekday, then
		// day-month-year. aammjj or any unknown value gives weekday, month name, day, year.
		switch (Maree.formatdates) {
		case "iijjaa":
			libdate.setText(Maree.JJSemaine + ", " + Maree.MM  +"-" + Maree.JJ + "-" + Maree.YYYY);
			break;
		case "jjmmaa":
			libdate.setText(Maree.JJSemaine + " " + Maree.JJ + " " + Maree.moisS + " " + Maree.YYYY );
			break;
		case "jjiiaa":
			libdate.setText(Maree.JJSemaine + " " + Maree.JJ + "-" + Maree.MM  +"-" + Maree.YYYY);
			break;
		case "aammjj":
		default:
			libdate.setText(Maree.JJSemaine + ", " + Maree.moisS + " " + Maree.JJ + ", " + Maree.YYYY);
			break;

		}
		TextView t4calculjour = (TextView) this.findViewById(R.id.t4calculjour);
		fontpix = 12;
		t4calculjour.setTextSize(fontpix);

		//décalage horaire en heures entières
		int decalage = 0;
		// The cast truncates the offset, so a 5.5 h offset passes 5 to the sun routine.
		String hiver = Routines.hiverete(Maree.YYYY, Maree.MM, Maree.JJ);
		if (hiver.equals("ete")) decalage = (int) (Maree.heureete);
		else decalage = (int) (Maree.heurehiver);

		int[] heures = Routines.levercouchersoleil(0, Maree.YYYY, Maree.MM, Maree.JJ, Maree.latitude, Maree.longitude, decalage);
		//Décalage d'une heure pour Arcachon et Brest
		if (Maree.port.equals("Arcachon") || Maree.port.equals("Brest"))	heures = Routines.levercouchersoleil(0, Maree.YYYY, Maree.MM, Maree.JJ, Maree.latitude, Maree.longitude, decalage+1);
		TextView leverS = (TextView) this.findViewById(R.id.leversoleil);
		// Slots 3 and 4 of the result are read as hour and minute: 7 and 30 give the
		// Routines.tradheure label and heureleversoleil 7.5.
		String lever = Routines.tradheure(heures[3],heures[4]);
		heureleversoleil = heures[3];
		heureleversoleil = heureleversoleil + heures [4] / 60.0;

		leverS.setText(lever);

		heures = Routines.levercouchersoleil(1, Maree.YYYY, Maree.MM, Maree.JJ, Maree.latitude, Maree.longitude, decalage);
		//Décalage d'une heure pour Arcachon et Brest
		if (Maree.port.equals("Arcachon") || Maree.port.equals("Brest"))	heures = Routines.levercouchersoleil(1, Maree.YYYY, Maree.MM, Maree.JJ, Maree.latitude, Maree.longitude, decalage+1);
		lever = Routines.tradheure(heures[3],heures[4]);
		heurecouchersoleil = heures[3];
		heurecouchersoleil = heurecouchersoleil + heures [4] / 60.0;

		TextView lesoleil = (TextView) this.findViewById(R.id.couchersoleil);
		lesoleil.setText(lever);

		//lever coucher de la lune
		int heurebase = 0;
		if (hiver.equals("ete")) heurebase = (int) (Maree.heureete);
		else heurebase = (int) (Maree.heurehiver);
		//Décalage d'une heure pour Arcachon et Brest
		if (Maree.port.equals("Arcachon") ||Maree.port.equals("Brest")) heurebase = heurebase +1;
		// The offset is passed negated. Slots 3 to 5 are read for the rise and 7 to 9 for the set,
		// and an all-zero triple is shown as seven spaces instead of a time.
		heures =  levercoucherlune.Init(Maree.latitude, Maree.longitude, -heurebase, Maree.YYYY, Maree.MM, Maree.JJ);
		TextView textelever = (TextView) this.findViewById(R.id.leverlune);
		if (heures[3] == 0 && heures[4] == 0 && heures[5] == 0)		lever = "       ";	 else lever = Routines.tradheure(heures[3],heures[4]);
		textelever.setText(lever);

		TextView textecoucher = (TextView) this.findViewById(R.id.coucherlune);
		if (heures[7] == 0 && heures[8] == 0 && heures[9] == 0)		lever = "       ";	 else lever = Routines.tradheure(heures[7],heures[8]);
		textecoucher.setText(lever);

		//Dessin de la lune
		FrameLayout framelune = (FrameLayout) findViewById(R.id.imagelune);
		largeurlune = 60; //set dimension of the box which contain lune
		hauteurlune = 60; //set dimension of the box which contain lune
	
		// Each call builds a new 60 by 60 DessinLune, and removeAllViews leaves only that one in
		// the frame.
		DessinLune dessinlune = new DessinLune(context, Maree.YYYY,Maree.MM,Maree.JJ, (float)largeurlune, (float)hauteurlune);
		framelune.removeAllViews();
		framelune.addView(dessinlune);
    
		//Boutons jour précédent et jour suivant
		ImageButton jourprecedent = (ImageButton) this.findViewById(R.id.jprecedant);
		jourprecedent.setMinimumWidth(200);
		jourprecedent.setOnClickListener(this);
		ImageButton joursuivant = (ImageButton) this.findViewById(R.id.jsuivant);
		joursuivant.setMinimumWidth(200);
		joursuivant.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		YYToday = calendar.get(Calendar.YEAR);
		MMToday = calendar.get(Calendar.MONTH);
		JJToday = calendar.get(Calendar.DAY_OF_MONTH);
		// Comparing Julian days at midnight orders the shown day against today. If today is
		// earlier, todayavant shows; on the same day both buttons hide; if today is later,
		// todayapres shows. Both start visible, each branch hides what it does not use, and
		// listeners are set only on a shown button.
		double jourjulientoday = Routines.JourJulien(YYToday, MMToday+1, JJToday, 0, 0, 0);
		double jourjuliencurrent = Routines.JourJulien(Maree.YYYY, Maree.MM, Maree.JJ, 0, 0, 0);
		//Désactiver le bouton today si on est au jour d'aujourd'hui
		Button todayavant = (Button) this.findViewById(R.id.todayavant);
		fontpix = 10;
		todayavant.setTextSize(fontpix);
		int intsize = 110;
		todayavant.setWidth(intsize);
		Button todayapres = (Button) this.findViewById(R.id.todayapres);
		fontpix = 10;
		todayapres.setTextSize(fontpix);
		intsize = 110;
		todayapres.setWidth(intsize);
		todayavant.setVisibility(View.VISIBLE);
		todayapres.setVisibility(View.VISIBLE);
		if (jourjulientoday < jourjuliencurrent) 
		{
			//jour d'aujourd'hui avant la date du jour affichée
			todayavant.setText(res.getString(R.string.aujourdhui));
			todayavant.setBackgroundColor(Color_0_128_255);
			todayavant.setOnClickListener(this);
			todayapres.setVisibility(View.GONE);
			todayapres.setBackgroundColor(Color_0xFF0000FF);
		} 

		if (jourjulientoday == jourjuliencurrent)  
		{
			todayavant.setVisibility(View.GONE);
			todayavant.setBackgroundColor(Color_0xFF0000FF);
			todayapres.setVisibility(View.GONE);
			todayapres.setBackgroundColor(Color_0xFF0000FF);
		}

		if (jourjulientoday > jourjuliencurrent)  
		{
			//la date du jour est après le jour affiché
			todayavant.setText("");
			todayavant.setVisibility(View.GONE);
			todayavant.setBackgroundColor(Color_0xFF0000FF);
			todayapres.setText(res.getString(R.string.aujourdhui));
			todayapres.setBackgroundColor(Color_0_128_255);
			todayapres.setOnClickListener(this);
		}


		//Les données (marée)
		LinearLayout mlinearlayoutstro = (LinearLayout) findViewById(R.id.lastro);
		// 1 - 2/3 leaves a third of the width for the sun and moon block, 360 px of 1080.
		int minwidth = (int) (Maree.largeurecran * (1.0 - 2.0/3.0));
		mlinearlayoutstro.setMinimumWidth(minwidth);

		Routines.VerifAppli(context);
		//Largeurs relatives des colonnes : drapeau, coefficient, heure, hauteur
		int size1 = 9;
		int sizecoeff = 0;
		int sizeheure = 7;
		int sizehauteur = 9;
		if (Maree.Appli.equals("Maree")) {
			sizecoeff = 6;
		}
		int size = size1 + sizecoeff + sizeheure;
		if (Maree.hauteur) {
			size += sizehauteur;
		}

		//Ajustement en fonction de la largeur
		TextView t1l0 = (TextView) this.findViewById(R.id.t1l0);
		fontpix = 12;
		t1l0.setTextSize(fontpix);
		TextView t2l0 = (TextView) this.findViewById(R.id.t2l0);
		t2l0.setTextSize(fontpix);
		TextView t3l0 = (TextView) this.findViewById(R.id.t3l0);
		t3l0.setTextSize(fontpix);
		TextView t4l0 = (TextView) this.findViewById(R.id.t4l0);
		t4l0.setTextSize(fontpix);

		t1l0.setWidth(Maree.largeurecran*2/3 * size1 / size);
		t2l0.setWidth(Maree.largeurecran*2/3 * sizecoeff / size);
		t3l0.setWidth(Maree.largeurecran*2/3 * sizeheure / size);
		t4l0.setWidth(Maree.largeurecran*2/3 * sizehauteur / size);

		mlinearlayout1 = (LinearLayout) findViewById(R.id.colhauteur);
		ImageView image1 = (ImageView) findViewById(R.id.iml1);
		// Same flag width computed in double and truncated, 209.03 to 209 in the example above.
		image1.setMaxWidth((int)(Maree.largeurecran * (2.0/3.0) * size1 / size));
		TextView coeffl1 = (TextView) this.findViewById(R.id.coeffl1);
		if (Maree.Appli.equals("Maree")) coeffl1.setVisibility(View.VISIBLE);
		else	coeffl1.setVisibility(View.GONE);
		coeffl1.setWidth(Maree.largeurecran*2/3 * sizecoeff/ size);
		TextView heurel1 = (TextView) this.findViewById(R.id.heurel1);
		heurel1.setWidth(Maree.largeurecran*2/3 * sizeheure / size);
		TextView hauteurl1 = (TextView) this.findViewById(R.id.hauteurl1);
		hauteurl1.setWidth(Maree.largeurecran*2/3 * sizehauteur / size);
		ImageView image2 = (ImageView) findViewById(R.id.iml2);
		image2.setMaxWidth(Maree.largeurecran*2/3 * size1 / size );
		TextView coeffl2 = (TextView) this.findViewById(R.id.coeffl2);
		if (Maree.Appli.equals("Maree")) coeffl2.setVisibility(View.VISIBLE);
		else	coeffl2.setVisibility(View.GONE);
		coeffl2.setWidth(Maree.largeurecran*2/3 * sizecoeff/ size);
		TextView heurel2 = (TextView) this.findViewById(R.id.heurel2);
		heurel2.setWidth(Maree.largeurecran*2/3 * sizeheure  / size);

		TextView hauteurl2 = (TextView) this.findViewById(R.id.hauteurl2);
		hauteurl2.setWidth(Maree.largeurecran*2/3 * sizehauteur / size);
		ImageView image3 = (ImageView) findViewById(R.id.iml3);
		image3.setMaxWidth(Maree.largeurecran*2/3 * size1 / size);
		TextView coeffl3 = (TextView) this.findViewById(R.id.coeffl3);
		if (Maree.Appli.equals("Maree")) coeffl3.setVisibility(View.VISIBLE);
		else	coeffl3.setVisibility(View.GONE);
		coeffl3.setWidth(Maree.largeurecran*2/3 * sizecoeff/ size);
		TextView heurel3 = (TextView) this.findViewById(R.id.heurel3);
		heurel3.setWidth(Maree.largeurecran*2/3 * sizeheure / size);

		TextView hauteurl3 = (TextView) this.findViewById(R.id.hauteurl3);
		hauteurl3.setWidth(Maree.largeurecran*2/3 * sizehauteur / size);
		ImageView image4 = (ImageView) findViewById(R.id.iml4);
		image4.setMaxWidth(Maree.largeurecran*2/3 * size1  / size);
		TextView coeffl4 = (TextView) this.findViewById(R.id.coeffl4);
		if (Maree.Appli.equals("Maree")) coeffl4.setVisibility(View.VISIBLE);
		else	coeffl4.setVisibility(View.GONE);
		coeffl4.setWidth(Maree.largeurecran*2/3 * sizecoeff/ size);
		TextView heurel4 = (TextView) this.findViewById(R.id.heurel4);
		heurel4.setWidth(Maree.largeurecran*2/3 * sizeheure/ size);

		TextView hauteurl4 = (TextView) this.findViewById(R.id.hauteurl4);
		hauteurl4.setWidth(Maree.largeurecran*2/3 * sizehauteur / size);

		// With heights off the whole height column is hidden, matching its weight being left out
		// of size.
		if (Maree.hauteur == false)		mlinearlayout1.setVisibility(View.GONE);
		else	mlinearlayout1.setVisibility(View.VISIBLE);

		DecimalFormat f = new DecimalFormat();
		f.setMaximumFractionDigits(2);
		//Drapeaux de pleine et basse mer selon la langue
		int PMdrapeau = R.drawable.pmm;
		int BMdrapeau = R.drawable.bmd;

		if (Maree.langue.equals("en")) {
			PMdrapeau = R.drawable.pmm_en;
			BMdrapeau = R.drawable.bmd_en;
		}	else {
			if (Maree.langue.equals("it")) {
				PMdrapeau = R.drawable.pmm_it;
				BMdrapeau = R.drawable.bmd_it;
			}	else if (Maree.langue.equals("de")) {
				PMdrapeau = R.drawable.pmm_de;
				BMdrapeau = R.drawable.bmd_de;
			}
		}
		//1ère marée
		heurel1.setText(Routines.formatheure(6, tmaree[0], Maree.YYYY, Maree.MM, Maree.JJ));
		hauteurl1.setText(Routines.Affichmesure((amplimaree[0] + Maree.niveau_moyen), 0.0, 2, true));
		if (sensmaree[0] == 1) {
			image1.setImageResource(PMdrapeau);
			if (coefficients[0] != 0) {
				coeffl1.setText(String.valueOf(coefficients[0]));
			} else {
				coeffl1.setText(" ");
			}
			coeffl1.setTextColor(Color_0xFF0000FF);
			heurel1.setTextColor(Color_0xFF0000FF);
			hauteurl1.setTextColor(Color_0xFF0000FF);
		}	else {
			image1.setImageResource(BMdrapeau);
			coeffl1.setText(" ");
			heurel1.setTextColor(Color_0xFFFF0000);
			hauteurl1.setTextColor(Color_0xFFFF0000);
		}

		//2ème marée
		heurel2.setText(Routines.formatheure(6, tmaree[1], Maree.YYYY, Maree.MM, Maree.JJ));
		hauteurl2.setText(Routines.Affichmesure((amplimaree[1] + Maree.niveau_moyen), 0.0, 2, true));
		if (sensmaree[1] == 1) {
			image2.setImageResource(PMdrapeau);
			if (coefficients[0] != 0) {
				coeffl2.setText(String.valueOf(coefficients[0]));
			}
			else {
				coeffl2.setText(" ");
			}
			coeffl2.setTextColor(Color_0xFF0000FF);
			heurel2.setTextColor(Color_0xFF0000FF);
			hauteurl2.setTextColor(Color_0xFF0000FF);
		}	else {
			image2.setImageResource(BMdrapeau);
			coeffl2.setText(" ");
			heurel2.setTextColor(Color_0xFFFF0000);
			hauteurl2.setTextColor(Color_0xFFFF0000);
		}
		//3ème marée
		if (amplimaree[2] == 99.99)	{
			image3.setVisibility(View.GONE);
			coeffl3.setVisibility(View.GONE);
			heurel3.setVisibility(View.GONE);
			hauteurl3.setVisibility(View.GONE);
		} else {
			image3.setVisibility(View.VISIBLE);
			coeffl3.setVisibility(View.VISIBLE);
			heurel3.setVisibility(View.VISIBLE);
			hauteurl3.setVisibility(View.VISIBLE);
			heurel3.setText(Routines.formatheure(6, tmaree[2], Maree.YYYY, Maree.MM, Maree.JJ));
			hauteurl3.setText(Routines.Affichmesure((amplimaree[2] + Maree.niveau_moyen), 0.0, 2, true));
			if (sensmaree[2] == 1) {
				image3.setImageResource(PMdrapeau);
				if (coefficients[1] != 0) {
					coeffl3.setText(String.valueOf(coefficients[1]));
				}
				else {
					coeffl3.setText(" ");
				}
				coeffl3.setTextColor(Color_0xFF0000FF);
				heurel3.setTextColor(Color_0xFF0000FF);
				hauteurl3.setTextColor(Color_0xFF0000FF);
			}	else {
				image3.setImageResource(BMdrapeau);
				coeffl3.setText(" ");
				heurel3.setTextColor(Color_0xFFFF0000);
				hauteurl3.setTextColor(Color_0xFFFF0000);
			}
		}

		//4ème marée
		if (amplimaree[3] == 99.99)	{
			image4.setVisibility(View.VISIBLE);
			coeffl4.setVisibility(View.VISIBLE);
			heurel4.setVisibility(View.VISIBLE);
			hauteurl4.setVisibility(View.VISIBLE);
			image4.setImageResource(R.drawable.blanc);
			coeffl4.setText(" ");
			heurel4.setText(" ");
			hauteurl4.setText(" ");
		}	else {
			image4.setVisibility(View.VISIBLE);
			coeffl4.setVisibility(View.VISIBLE);
			heurel4.setVisibility(View.VISIBLE);
			hauteurl4.setVisibility(View.VISIBLE);
			heurel4.setText(Routines.formatheure(6, tmaree[3], Maree.YYYY, Maree.MM, Maree.JJ));
			hauteurl4.setText(Routines.Affichmesure((amplimaree[3] + Maree.niveau_moyen), 0.0, 2, true));
			if (sensmaree[3] == 1) {
				image4.setImageResource(PMdrapeau);
				if (coefficients[1] != 0) {
					coeffl4.setText(String.valueOf(coefficients[1]));
				}
				else {
					coeffl4.setText(" ");
				}
				coeffl4.setTextColor(Color_0xFF0000FF);
				heurel4.setTextColor(Color_0xFF0000FF);
				hauteurl4.setTextColor(Color_0xFF0000FF);
			}	else {
				image4.setImageResource(BMdrapeau);
				coeffl4.setText(" ");
				heurel4.setTextColor(Color_0xFFFF0000);
				hauteurl4.setTextColor(Color_0xFFFF0000);
			}
		}
		double wampli_max = 0.0;
		double wampli_mini = 0.0;
		// TideUS and World scale the axis to the day's own extremes, skipping heights of 0 and
		// 99.99, and round outward by adding or subtracting 0.5 before Math.round. A high of 4.3
		// and a low of 0.7 give an axis from 0 to 5, while a whole 5.0 rises to 6. Other apps fix
		// the axis from 0 to ceil(2 * niveau_moyen), which is 9 for a mean level of 4.2.
		if (Maree.Appli.equals("TideUS") || Maree.Appli.equals("World")) 
		{
			ampli_max = 0;
			ampli_mini = 99.99;
			double marnage;
			for (int i = 0; i< 4; i++)
			{
				if (amplimaree[i] != 0.0 && amplimaree[i] != 99.99)
				{
					marnage = amplimaree[i] + Maree.niveau_moyen;
					if (marnage > ampli_max) ampli_max = marnage;
					if (marnage < ampli_mini) ampli_mini = marnage;
				}
			}
			wampli_max = ampli_max;
			wampli_mini = ampli_mini;
			ampli_max = Math.round(ampli_max + 0.5);
			ampli_mini = Math.round(ampli_mini - 0.5);
			echelle = 1;
		}	else {
			ampli_mini = 0.0;
			wampli_max = Math.ceil(Maree.niveau_moyen *2);
			ampli_max = wampli_max;
			wampli_mini = ampli_mini;
			echelle = 1;
		}
		// arrondit les amplitudes au chiffre entier le plus proche
		max = (int) Math.round(wampli_max);
		min = (int) Math.round(wampli_mini);
		Routines.debug("edition amplimax = " + amplimax + " ampli_max = " + ampli_max + " ampli_mini = "+ ampli_mini
				+ " max = "+max+" min = " +min + " wampli_max = "+wampli_max+" wampli_mini = " +wampli_mini + " echelle = " + echelle 
				);

		// A new Graph replaces the old one, and adding it causes onDraw to run later with the
		// fields set above, so they must be final before this point.
		ldessin.setVisibility(View.VISIBLE);
		FrameLayout mview = (FrameLayout) findViewById(R.id.main_view);
		mview.removeAllViews();
		mview.addView(new Graph(this));

	}

	/**
	 * Inner view that draws the day's curve on the drawing frame. Being non-static, it reads the
	 * outer instance's range, sun times, screen size, click state and wallpath directly, along
	 * with Maree's static date, port and flags. It keeps no data of its own besides the Paint.
	 */
	public class Graph extends View {
		/**
		 * One anti-aliased paint shared by all drawing. Each section sets the colour, style, width
		 * or text size it needs, because whatever the previous section left stays in effect.
		 */
		private final Paint mPaint;

		public Graph(Context context) 
		{
			super(context);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(Color_0xFF000000);
		}

		/**
		 * Draw order matters because later shapes cover earlier ones: background, night shading,
		 * filled curve, height grid, hour grid and labels, present-time marker, tapped-time
		 * marker, mean level, warning text, thresholds. Hours map to x = (dimxecran - 20) * hour /
		 * 24 + 10, and heights to y = hmax - 10 - (hmax - 20) * (h - ampli_mini) / (ampli_max -
		 * ampli_mini) / echelle, leaving a 10 px border.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			Routines.debug("Début onDraw");
			super.onDraw(canvas);
			float startX = 0;
			float startY = 0;
			float stopX = 0;
			float stopY = 0; 
			double value = 0;
			int y = 0;
			int xsoleil = 0;
			double h = 0;
			double decalage = 0;
			Resources res = getResources();
			// Same text scale as in onCreate, recomputed from Maree's screen size.
			double ckhauteur = Maree.hauteurecran;
			double ckhauteur0 = 1184.0;
			double conversion = 1.0;
			if (Maree.hauteurecran <  Maree.largeurecran) {
				ckhauteur = Maree.hauteurecran;
				ckhauteur0 = 1184.0;
			}	else	{
				ckhauteur = Maree.largeurecran;
				ckhauteur0 = 768.0;
			}
			conversion = ckhauteur / ckhauteur0;
			if (Maree.largeurecran == 0 || Maree.hauteurecran == 0) conversion = 1.0;
			int fontpixheures = (int) (25 * conversion);
			int fontpix = 0;
			
			canvas.drawPath(wallpath, mPaint);

			mPaint.setColor(Color_0xFFFFFFFF);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, Maree.largeurecran, Maree.hmax, mPaint);

			//décalage horaire en demi-heures
			int dmaree = 0;
			double t;
			String hiver = Routines.hiverete(Maree.YYYY, Maree.MM, Maree.JJ);
			// The offset is counted in half-hours to match the curve's half-hour steps: a 2 h
			// summer offset gives dmaree 4, and 5.5 h gives 11.
			if (hiver.equals("ete")) dmaree = (int) (2* Maree.heureete); 
			else dmaree = (int) (2* Maree.heurehiver); 
			Routines.debug("CalculJour max = "+max+" ampli_max = "+ampli_max+" min = " +min+" ampli_mini = "+ampli_mini + " echelle = " + echelle);

			//Dessin de la nuit avant le lever et après le coucher du soleil
			mPaint.setColor(Color_0x550000FF);
			// A sunrise at 7.5 on a 1080 px screen gives x = 1060 * 7.5 / 24 + 10 = 341; the area
			// left of sunrise and right of sunset is shaded.
			xsoleil = (int) ((dimxecran - 20) * heureleversoleil / 24.0 + 10.0);
			canvas.drawRect(10, 10, xsoleil, Maree.hmax-10, mPaint);
			xsoleil = (int) ((dimxecran - 20) * heurecouchersoleil / 24.0 + 10.0);
			canvas.drawRect(xsoleil, 10, dimxecran -10, Maree.hmax-10, mPaint);

			//Courbe de la marée, 2 points par heure, et remplissage sous la courbe
			for (int i = 0; i <= 48; i++) 
			{
				t = (i - dmaree) / 2.0;
				value = Routines.amplitude(t, Maree.port) + Maree.niveau_moyen;
				stopX = (int) ((dimxecran - 20.0) * (t + dmaree / 2.0) / 24.0 + 10.0);
				stopY = (int) (Maree.hmax - 10.0 - (Maree.hmax - 20.0) * (value - ampli_mini) / (ampli_max - ampli_mini) / echelle);
				// The first point only seeds startX and startY. Each later point draws a green
				// segment and a filled quadrilateral down to the baseline hmax-10, with the top
				// edge 2 px lower than the line.
				if (i != 0) {
					mPaint.setColor(Color_0xFF00FF00);
					mPaint.setStrokeWidth(5);
					canvas.drawLine(startX, startY, stopX, stopY, mPaint);
					mPaint.setColor(Color_0xBB0000FF);
					mPaint.setStyle(Paint.Style.FILL);

					wallpath.reset();
					wallpath.moveTo(startX,Maree.hmax-10);
					wallpath.lineTo(startX,startY+2);
					wallpath.lineTo(stopX,stopY+2);
					wallpath.lineTo(stopX,Maree.hmax-10);
					wallpath.lineTo(startX,Maree.hmax-10);
					canvas.drawPath(wallpath,mPaint);
				}
				startY = stopY;
				startX = stopX;
			}

			mPaint.setColor(Color_0xFF000000);
			mPaint.setStrokeWidth(1);
			
			//unite des hauteurs
			
			double mmax = 0;
			double mmini = 0;
			
			// In feet the graduation loop runs over the range converted with
			// Routines.convertmetrefeet(x, 0). The y formula still works in metres, so each
			// graduation is converted back before plotting.
			if (Maree.unitehauteur.equals("metres")) {
				mmax = ampli_max;
				mmini = ampli_mini;
			} else {
				mmax = Routines.convertmetrefeet(ampli_max,0);
				mmini = Routines.convertmetrefeet(ampli_mini,0);
			}

			// Représentation des hauteurs de marées
			for (int i = (int)mmini ; i < (int)mmax + 1; i++) {
				//h en mètres, valeur tracée en mètres uniquement
				h = i;
				if (!Maree.unitehauteur.equals("metres")) {
					h =  Routines.convertmetrefeet(99.9, i);  //graduation saisie en feet, convertie en mètres pour le tracé
				}	
				y = (int) (Maree.hmax - 10.0 - (Maree.hmax - 20.0) * (h - ampli_mini) / (ampli_max - ampli_mini) / echelle);
				// The zero line is 3 px wide. Labels go on even graduations and on 1, never on 0,
				// so a 0 to 5 axis labels 1, 2 and 4.
				if (h == 0)	mPaint.setStrokeWidth(3);	else mPaint.setStrokeWidth(1);
				mPaint.setColor(Color_0xFF000000);
				canvas.drawLine(10 ,y, dimxecran-10, y, mPaint);
				fontpix = (int) (28 * conversion);
				mPaint.setTextSize(fontpix);
				mPaint.setColor(Color_0xFFFFFFFF);
				if (i % 2 == 0 || i == 1)	{
					if (i != 0) {
						canvas.drawText(Routines.Affichmesure(0, i, 2, true), 15, y, mPaint);
					}
				}
			}

			mPaint.setStrokeWidth(1);
			fontpix = (int) (28 * conversion);
			mPaint.setTextSize(fontpix);
			int x = 10;
			// 25 vertical lines, one per hour from 0 to 24, stepping by the int (dimxecran - 20) /
			// 24, which is 44 px for 1080. Only even hours get a label, shifted left by marge;
			// marge grows for hours 10 and up and for 24, and is negative at 0, which moves that
			// label right.
			for (int i = 0; i <25; i++)	{
				mPaint.setColor(Color_0xFF000000);
				canvas.drawLine(x, 10, x, Maree.hmax-10, mPaint);
				if (i % 2 == 0 )  	{
					int marge = (int) (8 * conversion );
					if (i == 0 )	marge = - (int) (6 * conversion );
					else if (i == 24 )	marge = (int) (+22 * conversion);
					else if (i >= 10 )	marge = (int) (12 * conversion);


					int icorrection = 0;
					int icor;
					String slangue;
					// The English format turns 0..24 into 12-hour labels: 0 gives 12 AM, 12 gives
					// 12 PM, 14 gives 2 PM and 24 gives 12 PM. The suffix is drawn after the
					// number, further right for two-digit numbers.
					if (Maree.formatheures.equals("anglais")) {
						icorrection = 12;
						if (i > 11) {
							icorrection = 12;
							slangue = " PM";
						} else	{
							slangue = "AM";
							icorrection = 0;
						}	
						if (i == 0 || i == 12) 	icor = i - icorrection + 12;
						else icor = i - icorrection;
					} else	{
						icor = i;
						slangue = "";
					}
					mPaint.setColor(Color_0xFFFFFFFF);
					int fontpixcalcul = fontpixheures;
					mPaint.setTextSize(fontpixcalcul);
					canvas.drawText(String.valueOf(icor), x-marge, Maree.hmax -(int) (15 * conversion), mPaint);

					fontpixcalcul = (int) (15 * conversion);
					mPaint.setTextSize(fontpixcalcul);
					if (icor < 10) 
						canvas.drawText(slangue,x-marge+fontpixcalcul, Maree.hmax -(int) (15 * conversion), mPaint);
					else 
					{
						canvas.drawText(slangue,x-marge+(int) (30 * conversion), Maree.hmax -(int) (15 * conversion), mPaint);
					}
				}
				x += (dimxecran-20)/24;
			}
			fontpix = (int) (24 * conversion);
			mPaint.setTextSize(fontpix);

			Calendar calendar = Calendar.getInstance();
			int YYYYnow = calendar.get(Calendar.YEAR);
			int MMnow = calendar.get(Calendar.MONTH);
			int JJnow = calendar.get(Calendar.DAY_OF_MONTH);

			// The present-time marker appears only when the displayed day is today; Calendar.MONTH
			// is 0-based, hence MMnow+1.
			if ((YYYYnow == Maree.YYYY) && (MMnow+1 == Maree.MM) && (JJnow == Maree.JJ))		{ 
				int HH = calendar.get(Calendar.HOUR_OF_DAY);
				int MM = calendar.get(Calendar.MINUTE);
				// Unlike the curve, the marker uses local clock time directly: 14:30 gives 14.5,
				// and x = 1060 * 14.5 / 24 + 10 = 650 on a 1080 px screen.
				double HHdecimal = HH + MM  /60.0;  
				mPaint.setColor(Color_0xFFFF0000);
				mPaint.setStrokeWidth(3);
				x = (int) ((dimxecran -20) * HHdecimal / 24.0 + 10.0); 
				canvas.drawLine(x, 90, x, Maree.hmax-10, mPaint);

				//la flèche du bas
				wallpath.reset();
				wallpath.moveTo(x,Maree.hmax -30);
				wallpath.lineTo(x -10,Maree.hmax -10);
				wallpath.lineTo(x +10,Maree.hmax -10);
				wallpath.lineTo(x,Maree.hmax -35);
				canvas.drawPath(wallpath,mPaint);

				//la flèche du haut
				double yfleche = 85 * conversion;
				double ypointe = yfleche + 8.5 * conversion;
				wallpath.reset();
				wallpath.moveTo(x,(float) (ypointe + 20));
				wallpath.lineTo(x -10,(float) ypointe);
				wallpath.lineTo(x +10,(float) ypointe);
				wallpath.lineTo(x,(float) (ypointe + 25));
				canvas.drawPath(wallpath,mPaint);

				// The height box needs Maree.hauteur. Its height is computed with the same offset
				// shift as the curve, so the value matches the curve at the marker.
				if (Maree.hauteur) {
					hiver = Routines.hiverete(Maree.YYYY, Maree.MM, Maree.JJ);

					if (hiver.equals("ete")) decalage = Maree.heureete;
					else decalage = Maree.heurehiver;

					//hauteur actuelle au jour d'aujourd'hui
					double mhauteurnow = Routines.amplitude(HHdecimal - decalage, Maree.port) + Maree.niveau_moyen;

					//Texte affichage heure actuelle sous la flèche
					x -= 40;
					if (x < 7) x = 7;
					if (x > dimxecran - 90) x = dimxecran - 90;
					y = (int) yfleche;
					CalculJour.this.f.setMaximumFractionDigits(2);
					mPaint.setColor(Color_0xFFFFFFFF);
					mPaint.setStyle(Paint.Style.FILL);
					if (Maree.formatheures.equals("anglais")) {
						int bord = (int) (11 * conversion);
						canvas.drawRect(x - bord, y - (int) (41 * conversion), x + (int) (115 * conversion), y + bord, mPaint);
					}	else	{
						canvas.drawRect(x - (int) (6 * conversion), y - (int) (41 * conversion), x + (int) (97 * conversion), y + (int) (7 * conversion), mPaint);
					}
					mPaint.setColor(Color_0xFF000000);
					canvas.drawText(" " + Routines.Affichmesure(mhauteurnow, 0.0, 2, true), x, y + 5, mPaint);

					String h1 = Routines.tradheure(HH, MM);
					if (Maree.formatheures.equals("anglais")) {
						canvas.drawText(h1,x - (int) (11 * conversion),y - (int) (20 * conversion),mPaint);
					}	else	{
						canvas.drawText(h1,x + (int) (4 * conversion),y - (int) (20 * conversion),mPaint);
					}

					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setColor(Color_0xFFFF0000);
					if (Maree.formatheures.equals("anglais")) {
						int bord = (int) (12 * conversion);
						canvas.drawRect(x - bord,y- (int) (42 * conversion),x + (int) (116 * conversion),y + bord,mPaint);
					}	else	{
						canvas.drawRect(x-(int) (7* conversion),y- (int) (42 * conversion),x + (int) (98 * conversion),y +(int) (8 *conversion),mPaint);
					}
				}
			}
			// Consumes the one-shot click flag. Font size and scale are doubled for this box and
			// halved again at the end of the block, so the threshold drawing below gets the normal
			// values back.
			if (click) {
				click = false;
				if (Maree.hauteur) {
					fontpix = (int) (2*fontpix);
					conversion = 2*conversion;
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(Color_0xFF00FF00);
					mPaint.setStrokeWidth(3);
					x = (int) clickX; 
					canvas.drawLine(x, 100 + 80, x, Maree.hmax-10, mPaint);

					//la flèche du bas
					wallpath.reset();
					wallpath.moveTo(x,Maree.hmax -30);
					wallpath.lineTo(x -10,Maree.hmax -10);
					wallpath.lineTo(x +10,Maree.hmax -10);
					wallpath.lineTo(x,Maree.hmax -35);
					canvas.drawPath(wallpath,mPaint);

					//la flèche du haut
					double yfleche = 85 * conversion;
					double ypointe = yfleche + 8.5 * conversion;
					wallpath.reset();
					wallpath.moveTo(x,(float) (ypointe + 20));
					wallpath.lineTo(x -10,(float) ypointe);
					wallpath.lineTo(x +10,(float) ypointe);
					wallpath.lineTo(x,(float) (ypointe + 25));
					canvas.drawPath(wallpath,mPaint);

					if (Maree.hauteur) {
						//heure correspondant à la position touchée
						float hhdecimal = clickX / Maree.largeurecran * 24.0F;
						int hh = (int) hhdecimal;
						int mm = (int) ((hhdecimal - hh) * 60.0F);
						Routines.debug("Calcul largeurecran = "+Maree.largeurecran + " HH = " + hh + " clickX = " + clickX+ " hhdecimal = " + hhdecimal + " MN = " + mm);
						double ancrage = Routines.CalculPrevision(hh, mm, 0.0)[0];

						//Texte affichage de l'heure touchée sous la flèche
						int marge = 40;
						// The box is 280 px wide (marge * 3.5 on each side) in English format and
						// 240 px otherwise. x is clamped by half that width so the box stays
						// inside the screen.
						if (Maree.formatheures.equals("anglais"))	{
							int j = (int) (marge*3.5);
							if (x - j < 0) x = j;
							if (x > Maree.largeurecran- j) x = Maree.largeurecran- j;
						} else	{
							if (x - 120 < 0) x = 120;
							if (x > Maree.largeurecran-120) x = Maree.largeurecran-120;
						}

						y = (int) yfleche;
						CalculJour.this.f.setMaximumFractionDigits(2);
						mPaint.setColor(Color_0xFFFFFFFF);
						mPaint.setStyle(Paint.Style.FILL);

						if (Maree.formatheures.equals("anglais"))	{
							canvas.drawRect( x - (int) (marge*3.5),y - (int) (41 * conversion),x + (int) (marge*3.5),y +(int) (11* conversion),mPaint);
						} else	{
							canvas.drawRect( x - 120,y - (int) (41 * conversion),x + 120,y +(int) (7* conversion),mPaint);
						}


						mPaint.setColor(Color_0xFF000000);
						mPaint.setTextSize(fontpix);
						
						if (Maree.formatheures.equals("anglais"))	{
							canvas.drawText(" " + Routines.Affichmesure(ancrage, 0.0, 2, true) , x-120,y + 5, mPaint);
						}	else	canvas.drawText(" " + Routines.Affichmesure(ancrage,0.0, 2, true), x-(int) (marge * 2.5) ,y + 5, mPaint);
						mPaint.setTextSize(fontpix);
						String h1 = Routines.tradheure(hh, mm);
						Routines.debug("Click heure = " + h1);
						
						if (Maree.formatheures.equals("anglais")) {
							canvas.drawText(h1,x -(int) (marge*3.5),y - (int) (20 * conversion),mPaint);
						}	else	canvas.drawText(h1,x -(int) (marge*2.5),y - (int) (20 * conversion),mPaint);

						mPaint.setStyle(Paint.Style.STROKE);
						mPaint.setColor(Color_0xFF00FF00);
						//C'est le petit cadre vert autour du pointeur
						if (Maree.formatheures.equals("anglais"))	{
							canvas.drawRect(x-(int) (marge*3.5),y- (int) (42 * conversion),x+(int) (marge*3.5),y +(int)(12 * conversion),mPaint);
						}	else	canvas.drawRect(x-120,y- (int) (42 * conversion),x+120,y +(int)(8 * conversion),mPaint);
						marge = 40/2;
						fontpix = fontpix/2;
						conversion = conversion/2;
					}
				}
			}

			//Tracé du niveau moyen
			if (Maree.indicationmimaree)	{
				mPaint.setStyle(Paint.Style.STROKE);
				float[] dashPattern = { 10,20 };
				DashPathEffect mDash = new DashPathEffect(dashPattern, 0);
				mPaint.setPathEffect(mDash);
				mPaint.setColor(Color.RED);
				mPaint.setStrokeWidth(4);
				y = (int) (Maree.hmax - 10.0 - (Maree.hmax - 20.0) * (Maree.niveau_moyen - ampli_mini) / (ampli_max - ampli_mini) / echelle);
				canvas.drawLine(10 ,y, dimxecran-10,y, mPaint);
				Routines.debug("CalculJour niveau moyen y = " + y + "niveau_moyen = " +  Maree.niveau_moyen
						+ " min = " + min + " ampli_max = " + ampli_max + " echelle = " +echelle);
			}

			// The dash effect is cleared here; otherwise it would also apply to every later line
			// and outline.
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setPathEffect(null);
			mPaint.setColor(Color_0xFF000000);
			mPaint.setStrokeWidth(1);

			// Affichage alerte sécurité
			if (Maree.hauteur) {
				mPaint.setColor(Color_0xFFFF0000);
				fontpix = (int) (28 * conversion);
				mPaint.setTextSize(fontpix);
				String alerte = res.getString(R.string.attention1); 
				int largeurlettre = 25;
				if (Maree.langue.equals("fr") || !Maree.langue.equals("de"))	largeurlettre = 25; 	else	largeurlettre = 30; 
				canvas.drawText(alerte, Maree.largeurecran/2 - (int)(largeurlettre*conversion)*13,(int) (35.0 * conversion), mPaint);
			}

			// Each threshold is drawn when it is non-zero and display is on, and always in
			// threshold-editing mode, even when it is 0. The values text follows the same rule for
			// either threshold.
			if (( Maree.seuil != 0 &&  Maree.affichseuil) || Maree.ajustseuil)	{
				Routines.Dessinseuil(Maree.seuil, mPaint, canvas,  x,  fontpix,  conversion, res, 
						ampli_mini, ampli_max, echelle, dimxecran);
			}

			if (( Maree.seuil2 != 0 &&  Maree.affichseuil) || Maree.ajustseuil)	{
				Routines.Dessinseuil(Maree.seuil2, mPaint, canvas,  x,  fontpix,  conversion, res, 
						ampli_mini, ampli_max, echelle, dimxecran);
			}

			if (((( Maree.seuil != 0 || Maree.seuil2 != 0) &&  Maree.affichseuil && !Maree.ajustseuil) || Maree.ajustseuil))	
				Routines.DessinValeurSeuil(mPaint, canvas, conversion,  fontpix,  res);

		}
	}

	/**
	 * Inflates the day menu and applies the visibility rules that onPrepareOptionsMenu repeats.
	 * The coefficient entries show only in the Maree app. The constants, constituents, astronomy
	 * and essai entries are hidden when Maree.diffusion is set. The height entries follow
	 * Maree.hauteur and Maree.diffusionhauteur.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = new MenuInflater(getApplication());
		mi.inflate(R.menu.menujour, menu);
		MenuItem constantes = menu.findItem(R.id.menuconstantes);
		MenuItem constituents = menu.findItem(R.id.menuconstituents);
		MenuItem astronomie = menu.findItem(R.id.menuastronomie);
		MenuItem coefficients = menu.findItem(R.id.menucoefficients);
		MenuItem prevision = menu.findItem(R.id.prevision);
		MenuItem passage = menu.findItem(R.id.passage);
		MenuItem hauteurs = menu.findItem(R.id.hauteurs);
		MenuItem pashauteurs = menu.findItem(R.id.pashauteurs);
		MenuItem essai = menu.findItem(R.id.essai);
		MenuItem export = menu.findItem(R.id.export);

		MenuItem coefficientsannee = menu.findItem(R.id.menucoefficientsannee);
		if (Maree.Appli.equals("Maree") )	
		{
			coefficients.setVisible(true);
			coefficientsannee.setVisible(true);
		} else	{
			coefficients.setVisible(false);
			coefficientsannee.setVisible(false);
		}
		if (Maree.diffusion) {
			constantes.setVisible(false);
			constituents.setVisible(false);
			astronomie.setVisible(false);
			essai.setVisible(false);
		}	else {
			constantes.setVisible(true);
			constituents.setVisible(true);
			astronomie.setVisible(true);
			essai.setVisible(true);
		}

		// pashauteurs stays hidden in every branch; hauteurs shows only when heights are off and
		// diffusionhauteur is on.
		if (Maree.hauteur  == false) {
			passage.setVisible(false);
			prevision.setVisible(false);
			pashauteurs.setVisible(false);
			export.setVisible(false);
			if (Maree.diffusionhauteur) {
				hauteurs.setVisible(true);
			}	else {
				hauteurs.setVisible(false);
			}

		} else {
			if (Maree.diffusionhauteur) {
				passage.setVisible(true);
				prevision.setVisible(true);
				pashauteurs.setVisible(false);
				export.setVisible(true);
			}	else {
				pashauteurs.setVisible(false);
			}
			hauteurs.setVisible(false);
		}
		return(super.onCreateOptionsMenu(menu));
	}

	/**
	 * Runs before each display of the menu, so flag changes made since creation, such as
	 * pashauteurs turning heights off, are reflected.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem constantes = menu.findItem(R.id.menuconstantes);
		MenuItem constituents = menu.findItem(R.id.menuconstituents);
		MenuItem astronomie = menu.findItem(R.id.menuastronomie);
		MenuItem coefficients = menu.findItem(R.id.menucoefficients);
		MenuItem prevision = menu.findItem(R.id.prevision);
		MenuItem passage = menu.findItem(R.id.passage);
		MenuItem hauteurs = menu.findItem(R.id.hauteurs);
		MenuItem pashauteurs = menu.findItem(R.id.pashauteurs);
		MenuItem essai = menu.findItem(R.id.essai);
		MenuItem export = menu.findItem(R.id.export);

		MenuItem coefficientsannee = menu.findItem(R.id.menucoefficientsannee);
		if (Maree.Appli.equals("Maree") )	
		{
			coefficients.setVisible(true);
			coefficientsannee.setVisible(true);
		} else	{
			coefficients.setVisible(false);
			coefficientsannee.setVisible(false);
		}

		if (Maree.diffusion) {
			constantes.setVisible(false);
			constituents.setVisible(false);
			astronomie.setVisible(false);
			essai.setVisible(false);
		}	else {
			constantes.setVisible(true);
			constituents.setVisible(true);
			astronomie.setVisible(true);
			essai.setVisible(true);
		}

		if (Maree.hauteur  == false) {
			prevision.setVisible(false);
			passage.setVisible(false);
			pashauteurs.setVisible(false);
			export.setVisible(false);
			if (Maree.diffusionhauteur) {
				hauteurs.setVisible(true);
			}	else {
				hauteurs.setVisible(false);
			}

		} else {
			if (Maree.diffusionhauteur) {
				prevision.setVisible(true);
				passage.setVisible(true);
				export.setVisible(true);
				pashauteurs.setVisible(false);
			}	else {
				pashauteurs.setVisible(false);
			}
			hauteurs.setVisible(false);
		}

		return(true);
	}

	/**
	 * Sets date-picker mode and clears threshold mode before dispatching, so an entry that
	 * restarts CalculJour, such as menujour, opens the date picker; menumarche sets the opposite
	 * flags itself. Ids it does not handle return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Maree.saisieDate = true;
		Maree.ajustseuil = false;
		if (item.getItemId() == R.id.menuchoixport){	
			// Affichage de la saisie du port (favoris, carte ou liste des ports)
			Intent choixport = null;
			// The port chooser depends on Maree.choixport: favourites, map or list.
			switch (Maree.choixport) {
			case "favoris" :
				choixport = new Intent(this, ChoixFavoris.class);
				 break;
			case "carte" :
				choixport = new Intent(this, ChoixPortsCarte.class);
				break;
			case "liste" :
				choixport = new Intent(this, ChoixPorts.class);
				break;
			}
			startActivity(choixport);
			return true;
		} else 
			if (item.getItemId() == R.id.menuconstantes){	
				// Affichage des constantes du port
				startActivity(new Intent(this, Constantes.class));
				return true;
			}
			else	if (item.getItemId() == R.id.menuastronomie){
				// Affichage des données astronomiques
				startActivity(new Intent(this, Astronomie.class));
				return true;
			} else	if (item.getItemId() == R.id.menuconstituents){
				// Affichage des constituants du port
				startActivity(new Intent(this, Constituents.class));
				return true;
			} else	if (item.getItemId() == R.id.menumarnage){
				Intent marnage = new Intent(this, Marnage.class);
				marnage.putExtra("appeler", "Coefficients");
				startActivity(marnage);
				return true;
			} else
				if (item.getItemId() == R.id.menucoefficients){
					// Selection du mois des coefficients
					Intent marnage = new Intent(this, ChoixMois.class);
					marnage.putExtra("appeler", "Coefficients");
					startActivity(marnage);
					return true;
				} else 
					if (item.getItemId() == R.id.menujour){
						// Selection du jour
						startActivity(new Intent(this, CalculJour.class));
						return true;
					}	else    if (item.getItemId() == R.id.menumois){
						// Selection du mois
						Intent calculmois = new Intent(this, ChoixMois.class);
						calculmois.putExtra("appeler", "CalculMois");
						startActivity(calculmois);
						return true;		
					} else    if (item.getItemId() == R.id.menumarche){
						// Affichage de l'ajustement du seuil
						Maree.ajustseuil = true; 
						Maree.saisieDate = false; 
						startActivity(new Intent(this, CalculJour.class));
						return true;
					} else	if (item.getItemId() == R.id.prevision){	
						// Affichage des prévisions
						startActivity(new Intent(this, Prevision.class));
						return true;
					} else	if (item.getItemId() == R.id.passage){	
						//Choix du passage
						startActivity(new Intent(this, ChoixPassage.class));
						return true;
					} else
						if (item.getItemId() == R.id.hauteurs){	
							// Avertissement avant l'activation des hauteurs
							startActivity(new Intent(this, Attention.class));
							return true;
						} else	if (item.getItemId() == R.id.pashauteurs){
							// Désactivation du mode hauteurs
								Maree.hauteur = false;
								startActivity(new Intent(this, CalculJour.class));
								return true;
							} else if (item.getItemId() == R.id.export){	
								// Choix du mois pour l'export
								Intent calculmois = new Intent(this, ChoixMois.class);
								calculmois.putExtra("appeler", "Export");
								startActivity(calculmois);
								return true;
							} else	if (item.getItemId() == R.id.essai){
								startActivity(new Intent(this, Essai.class));
								return true;
							} else if (item.getItemId() == R.id.parametres){	
								startActivity(new Intent(this, Parametres.class));
								return true;
							}  else if (item.getItemId() == R.id.goutsetcouleurs){
								// changecouleurs tells onActivityResult to rebuild this activity
								// after a successful colour change; the request code is 0.
								Maree.changecouleurs = true;
								Intent goutsetcouleurs = new Intent(this, GoutsetCouleurs.class);
								goutsetcouleurs.putExtra("activite", "CalculJour");
								startActivityForResult(goutsetcouleurs, 0);
								return true;
							} else if (item.getItemId() == R.id.aideutil){	
								Intent aide = new Intent(this, AideUtil.class);
								aide.putExtra("aide", "CalculJour");
								startActivity(aide);
								return true;
							} else if (item.getItemId() == R.id.apropos){	
								Intent apropos = new Intent(this, Apropos.class);
								apropos.putExtra("apropos", "CalculJour");
								startActivity(apropos);
								return true;
							} else	if (item.getItemId() == R.id.menuedition) {
								//Editer le jour en cours
								editionprint();
								return true;
							} else if (item.getItemId() == R.id.menucoefficientsannee)	{
								//Choisir l'année de coefficients
								startActivity(new Intent(this, Choixanneecoeff.class));
								return true;
							} else if (item.getItemId() == R.id.quitter)	{
								//revenir au menu principal
								Intent setIntent = new Intent();  
								// Starts the HOME intent, which shows the home screen without
								// finishing this activity.
								setIntent.setAction(Intent.ACTION_MAIN);  
								setIntent.addCategory(Intent.CATEGORY_HOME);
								startActivity(setIntent);    
								return true;

							} else if (item.getItemId() == R.id.alerte)	{
								//Affichage de l'alerte
								startActivity(new Intent(this, Alerte.class));
								return true;
							}  

				return false;
	}

	/**
	 * Back from GoutsetCouleurs: the day itself is rebuilt, so that every view takes the chosen colours.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// saisieDate is cleared first because recreate runs onCreate again, and onCreate would
		// otherwise open the picker that onOptionsItemSelected switched on.
		Maree.saisieDate = false;
		if (Maree.changecouleurs && resultCode == RESULT_OK) recreate();
		Maree.changecouleurs = false;
	}
	
	/**
	 * Rebuilds the day with edition, then prints the ledition view through Print.print.
	 * Print.print returns "OK" or an error text; the toast shows the error text, or on success
	 * appends Print.file.
	 */
	private void editionprint()	{
				Routines.debug("Début editionprint");

				Context context = getApplicationContext();
				
				View content = getWindow().findViewById(R.id.ledition);
				
				DisplayMetrics metrics1 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics1);
				int width = metrics1.widthPixels;
				int height = metrics1.heightPixels;

				Routines.convertPixelToDp(width - 5, context);
				Routines.convertPixelToDp(height - 5, context);

				edition();
				// Les nouvelles vues du graphe et de la lune n'ont pas encore de taille : mise en page de la vue à sa taille actuelle
				content.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(content.getHeight(), View.MeasureSpec.EXACTLY));
				content.layout(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());

				String resultat = Print.print(content);
				if (resultat.equals("OK"))	{
					Toast.makeText(CalculJour.this, getString(R.string.editionfaite) + Print.file, Toast.LENGTH_LONG).show();
				}	else {
					Toast.makeText(CalculJour.this, getString(R.string.editionko) + " " + resultat, Toast.LENGTH_LONG).show();
				}
	}
	
	/**
	 * Request code for the permission that printing waits on; onRequestPermissionsResult reruns
	 * editionprint only for this code.
	 */
	private static final int REQUEST_EDITION = 0;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        	Routines.debug("Début onRequestPermissionsResult");
			if (requestCode == REQUEST_EDITION)	{
				Routines.debug("requestCode == REQUEST_EDITION");
				// Only a single granted result reruns the print; anything else is just logged.
				if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)	
				{
					editionprint();
				}
				else {
					Routines.debug("Permission refusée");
				}
			}
	    }

	/**
	 * Stages the picked date with a 1-based month; it takes effect only when okdatepicker calls
	 * Calcul.
	 */
	@Override public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Routines.debug("onDateChanged " + year + monthOfYear+dayOfMonth);
		YY = year;
		MM = monthOfYear+1;
		JJ = dayOfMonth;
	}
	
	/**
	 * Same staging for DatePickerDialog callbacks.
	 */
	@Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Routines.debug("onDateSet " + year + monthOfYear+dayOfMonth);
		YY = year;
		MM = monthOfYear+1;
		JJ = dayOfMonth;
	}

	/**
	 * Listener for both threshold fields. On Enter it reads both fields, whichever one sent the
	 * key, converts them to metres when the unit is not metres, and saves or deletes the port file
	 * as onClick's ok does. Empty or single-space text counts as 0; other non-numeric text makes
	 * Double.parseDouble throw NumberFormatException. Only the key code is tested, so the block
	 * runs for both press and release, and returning false lets the field handle the key too.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		EditText textSetSeuil = (EditText) findViewById(R.id.mseuil);
		EditText textSetSeuil2 = (EditText) findViewById(R.id.mseuil2);

		if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER) 
		{
			Routines.debug("Traitement saisie seuil");
			String s =  String.valueOf(textSetSeuil.getText());
			double mseuil = 0;
			if (s.equals("") || s.equals(" "))  mseuil =0; else mseuil = Double.parseDouble(s);
			if (Maree.unitehauteur.equals("metres")) {
				Maree.seuil = mseuil;
			}	else {
				Maree.seuil = Routines.convertmetrefeet(99.9, mseuil);
			}
			s =  String.valueOf(textSetSeuil2.getText());
			mseuil = 0;
			if (s.equals("") || s.equals(" "))  mseuil =0; else mseuil = Double.parseDouble(s);
			if (Maree.unitehauteur.equals("metres")) {
				Maree.seuil2 = mseuil;
			}	else {
				Maree.seuil2 = Routines.convertmetrefeet(99.9, mseuil);
			}
			if (Maree.seuil == 0 && Maree.seuil2 == 0)	SupSeuil(Maree.port);
			else SauveSeuil(Maree.port);
			Routines.debug("saisie seuil seuil = " + Maree.seuil);
			edition();
		}
		return false;
	}

	/**
	 * Receives touches on the activity that no child view consumed. A touch-down records the
	 * position, sets the one-shot click flag and redraws through Calcul, which also zeroes difX,
	 * and a move updates the offset. On release, a horizontal move beyond 30 px changes the day:
	 * from 500 to 440 gives difX -60 and the next day, from 500 to 560 the previous one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			mDeltaX = x;
			Routines.debug("On a juste cliqué");
			clickX = x;
			click = true;
			Calcul();
			break;
		case MotionEvent.ACTION_MOVE:
			difX =  x - mDeltaX;
			difY =  y - mDeltaY;
			break;
		case MotionEvent.ACTION_UP:
			Routines.debug("onTouchEvent x = " + x + " y = " + y + " heure = "+ (x/Maree.largeurecran * 24.0) + " mDeltaX = " + mDeltaX + " difX = " + difX );
			Calendar calendar = Calendar.getInstance();
			YYToday = calendar.get(Calendar.YEAR);
			MMToday = calendar.get(Calendar.MONTH);
			JJToday = calendar.get(Calendar.DAY_OF_MONTH);
			
			if (difX < -30)	{
				//jour suivant
				double jourjulien = Routines.JourJulien(Maree.YYYY, Maree.MM, Maree.JJ, Maree.HH, Maree.MN, Maree.SS) + 1;
				int[] dates = Routines.jdtodate(jourjulien);
				YY = dates[0];
				MM = dates[1];
				JJ = dates[2];
				difX = 0; difY = 0;
				Calcul();
			} else if (difX > 30) {
				//jour précédent
				double jourjulien = Routines.JourJulien(Maree.YYYY, Maree.MM, Maree.JJ, Maree.HH, Maree.MN, Maree.SS) - 1;
				int[] dates = Routines.jdtodate(jourjulien);
				YY = dates[0];
				MM = dates[1];
				JJ = dates[2];
				difX = 0; difY = 0;
				Calcul();
			}
			break;
		default:
			return super.onTouchEvent(event);
		}
		return true;
	}
}
