/*
 * Renders one day of tide data for the app's current port into a 1390x960 bitmap and shows it in a
 * home-screen widget with previous-day and next-day buttons. The shown date lives in static
 * fields, so it persists across broadcasts within the process. onReceive reads a button's "key"
 * extra, moves that date by one Julian day and copies it to Maree. Its superclass call then routes
 * the update action to onUpdate, which settles the date and port and calls edition once per
 * widget. edition fills the static tide arrays that rechtypemaree reads, so rechtypemaree is only
 * meaningful after that fill.
 */
package garlatro.tools;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Draws through one shared Paint and Path held in instance fields, so each drawing step in edition
 * sets the colour, style, stroke width and text size it needs.
 */
public class MareeWidget4x3 extends AppWidgetProvider {

    /**
     * Day, month and year of the displayed date, plus the hour and minute of the last update. They
     * start at 0, which fails the range check in onUpdate, so the first update shows today.
     */
    static int JJWidget,MMWidget,YYYYWidget,hhWidget,mnWidget;
    /**
     * Times of up to four tides for the widget date, in table time (before the summer or winter
     * offset is added). edition copies them from mer[0..3].
     */
    static double tmaree[] = new double[4];
    /**
     * Tide heights relative to the mean level, from mer[4..7]. Entries equal to 0 or 99.99 are
     * skipped everywhere as having no tide.
     */
    static double amplimaree[] = new double[4];
    /**
     * Per-tide flag from mer[9..12]. rechtypemaree reports the hours after a 1.0 entry as falling,
     * and the label code lifts labels for entries other than 0.0.
     */
    static double sensmaree[] = new double[4];
    /**
     * Receives the coefficients for the widget date in edition. The coefficient drawing block
     * declares its own local coeff.
     */
    static int coeff[] = new int[2];

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday). Slot 0 is a
     * filler so no index shift is needed.
     */
    static int JourSemaine[] = {0, R.string.pdimanche, R.string.plundi, R.string.pmardi, R.string.pmercredi,
            R.string.pjeudi, R.string.pvendredi, R.string.psamedi};
    static String port = "";

    /**
     * Indexed by month minus one, 0 to 11, matching MMWidget - 1 in edition.
     */
    int lmois[] = {R.string.pjanvier, R.string.pfevrier, R.string.pmars, R.string.pavril, R.string.pmai, R.string.pjuin,
            R.string.pjuillet, R.string.paout, R.string.pseptembre, R.string.poctobre, R.string.pnovembre, R.string.pdecembre};

    /**
     * Set by a button press in onReceive and read by onUpdate, which super.onReceive calls on the
     * same object. It keeps a chosen day from being reset between 00:00 and 02:59.
     */
    boolean force = false;

    Path wallpath = new Path();
    int dimxecran = 0 ;
    int dimyecran = 0 ;
    /**
     * Upper and lower bounds of the height scale, recomputed in edition. The 99.99 start lets the
     * TideUS/World loop lower the minimum from any real height.
     */
    double ampli_max = 0;
    double ampli_mini = 99.99;
    /**
     * Rounded day bounds. min is the baseline subtracted from every height before it is mapped to
     * pixels.
     */
    double max = 0;
    double min = 0;
    /**
     * Divisor applied to every pixel height; both branches of edition set it to 1.
     */
    int echelle = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  // le crayon

    DecimalFormat f = new DecimalFormat();

    /**
     * Sunrise and sunset as decimal hours, e.g. 7 h 45 gives 7.75. They set the edges of the night
     * shading.
     */
    double heureleversoleil = 0;
    double heurecouchersoleil = 0;

    /**
     * Resolves the date and port, then rebuilds every instance of this widget, ignoring the
     * appWidgetIds argument in favour of all ids registered for this provider. Each instance gets
     * its own RemoteViews and a fresh call to edition.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        Routines.debug("Début onUpdate date = "+JJWidget+"/"+MMWidget+"/"+YYYYWidget+" port = "+port);

        // On recupère les éléments
        // Date invalide, ou heure <= 2h sans forçage : retour à la date du jour

        Calendar calendar = Calendar.getInstance();
        hhWidget = calendar.get(Calendar.HOUR_OF_DAY);
        mnWidget = calendar.get(Calendar.MINUTE);
        // Falls back to today when a date field is out of range, or when the hour is 0, 1 or 2 and
        // no button was pressed. For example, an automatic update at 01:30 returns to today, while
        // a button press at 01:30 keeps the chosen day.
        if (JJWidget < 1 || JJWidget > 31 || MMWidget < 1 || MMWidget > 12 || YYYYWidget < 0 || ( hhWidget <= 2 && !force) ) {
            YYYYWidget = calendar.get(Calendar.YEAR);
            MMWidget = calendar.get(Calendar.MONTH) + 1;
            JJWidget = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // Cleared so that a later onUpdate on this object without a button press follows the
        // default rule again.
        force = false;

        ComponentName componentName = new ComponentName(context, MareeWidget4x3.class);

        int[] appWidgetId = appWidgetManager.getAppWidgetIds(componentName);

        for (int widgetId : appWidgetId) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.maree_widget4x3);

            // quelle application la connexion est valide et la lecture du fichier idport a reussi ?

            boolean verifappli = Routines.VerifAppli(context);

            // Uses Maree's port only when one is set and VerifAppli passes. Otherwise the files
            // are reloaded and Maree's stored port and date override the date chosen above.
            // edition reads Maree.port directly, not the port field.
            if (!Maree.port.equals("") && verifappli ) {
                port = Maree.port;
                remoteViews.setViewVisibility(R.id.lwidget4x3, View.VISIBLE);
            } else {
                // lecture des fichiers
                Routines.ChargeFichiers(context);
                port = Maree.ancienport;
                YYYYWidget = Maree.YYYY;
                MMWidget = Maree.MM;
                JJWidget = Maree.JJ;
            }

            // Must run before updateAppWidget, because it places the drawn bitmap into
            // remoteViews.
            edition(context, remoteViews);

            // Calcul des intents pour l affichage maree et les boutons

            Intent backintent = new Intent(context, MareeWidget4x3.class);
            // Both buttons send an update broadcast back to this provider. onReceive shifts the
            // date from the "key" extra, then super.onReceive dispatches to onUpdate.
            backintent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            backintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
            backintent.putExtra("key","precedent");
            PendingIntent backPendingIntent = PendingIntent.getBroadcast(context, 0,
                    backintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
            remoteViews.setOnClickPendingIntent(R.id.jprecedentw4x3, backPendingIntent);



            Intent nextIntent = new Intent(context, MareeWidget4x3.class);
            nextIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
            nextIntent.putExtra("key","suivant");
            // Request codes 0 and 1 keep the two broadcasts distinct. PendingIntent matching
            // ignores extras, so a shared code with FLAG_UPDATE_CURRENT would let one button's
            // "key" overwrite the other's.
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 1,
                    nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
            remoteViews.setOnClickPendingIntent(R.id.jsuivantw4x3, nextPendingIntent);


            // Si l utilisateur appuie sur le widget alors on appelle lappli général !
            Intent mareeIntent = new Intent(context, Maree.class);
            // Tapping the graph area opens the Maree activity. Being an activity PendingIntent, it
            // does not collide with the broadcast that also uses request code 0.
            PendingIntent mareePendingIntent = PendingIntent.getActivity(context, 0,
                    mareeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.lview4x3, mareePendingIntent);




            // Mise à jour du widget

            appWidgetManager.updateAppWidget(widgetId, remoteViews);

        }
    }

    /**
     * Receives every broadcast for this provider, including system updates that carry no "key"
     * extra.
     */
    @Override
    public void onReceive( Context context, Intent intent ) {

        Bundle extras = intent.getExtras();

        try {
            // When there are no extras or no "key", this line or the equals call below throws a
            // NullPointerException. The catch swallows it, Maree's date is left unchanged, and
            // super.onReceive still runs.
            String buttonName = extras.getString("key");

            Routines.debug("Widget onReceive action = "+buttonName);

            if (buttonName.equals("precedent")) {
                /* le bouton j-1 a été pressé */
                force = true;
                // Moves one day back by converting to a Julian day at 00:00, subtracting 1.0 and
                // converting back, so the day is shifted on a day count rather than by editing
                // JJWidget. date holds year, month and day in slots 0, 1 and 2.
                int date[] = Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget,0,0,0) - 1.0);
                YYYYWidget = date[0]; MMWidget = date[1]; JJWidget = date[2];
            }
            if (buttonName.equals("suivant")) {
                /* le bouton j+1 a été pressé */
                force = true;
                int date[] = Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget,0,0,0) + 1.0);
                YYYYWidget = date[0]; MMWidget = date[1]; JJWidget = date[2];
            }
            // Publishes the widget date to Maree. onUpdate's fallback branch reads it back from
            // there.
            Maree.YYYY=YYYYWidget;
            Maree.MM=MMWidget;
            Maree.JJ=JJWidget;
        }
        catch (Exception e) {
            // Do nothing
        }
        // For the update action this calls onUpdate on this same object, which is how the force
        // flag set above reaches it.
        super.onReceive(context, intent);
    }



    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private void edition(Context context, RemoteViews remoteViews) {
        // Draws the whole day on a fixed 1390x960 canvas with a 10-pixel margin. In order it draws
        // the background, night shading, tide curve, height grid, hour grid, current-time bar, up
        // to two threshold lines with crossing times, tide time labels and the coefficient box.
        // Later layers overwrite earlier ones.
        Routines.debug("Début edition Widget4x3");

        dimxecran = 1390;	//dimensions ecran
        dimyecran = 960;

        // Calcul des h mer et bm sur le port etc

        double mer[] = Routines.calcul_maree(context, YYYYWidget, MMWidget, JJWidget, 0, 0, 0, Maree.port);

        // The array layout used below is times in mer[0..3], heights in mer[4..7] and flags in
        // mer[9..12]. mer[8] is not read here.
        coeff = Routines.coefficient(context,YYYYWidget,MMWidget,JJWidget);

        for (int i = 0; i< tmaree.length ;i++) {
            tmaree[i] = mer[i];
            amplimaree[i] = mer[i+4];
            sensmaree[i] = mer[i+9];
        }

        // Ecriture de la date
        String DateFormatee;

        // Only the weekday is taken from this Calendar. Its time of day stays at now and does not
        // matter.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, YYYYWidget);
        c.set(Calendar.MONTH, MMWidget - 1);
        c.set(Calendar.DAY_OF_MONTH, JJWidget);
        int jour = c.get(Calendar.DAY_OF_WEEK);
        Resources res = context.getResources();
        DateFormatee = res.getString(JourSemaine[jour]) + " " + JJWidget + " " + res.getString(lmois[MMWidget - 1]) + " " + YYYYWidget;
        remoteViews.setTextViewText(R.id.libdatew4x3, DateFormatee);


        // Titre port
        remoteViews.setTextViewText(R.id.widget_port4x3, " " + Maree.port );

        //Mise à la bonne échelle
        //Systemes tidesUS & World : bornes issues des marées du jour
        double max2;
        double mini2;
        // For TideUS and World, the scale comes from the day's real tides shifted by the mean
        // level. Bounds are pushed outward to whole metres: max 3.2 gives round(3.7) = 4, max 3.0
        // gives round(3.5) = 4, and min 0.8 gives round(0.3) = 0.
        if (Maree.Appli.equals("TideUS") || Maree.Appli.equals("World") ) {
            // Mise à l echelle
            //Systemes tidesUS
            ampli_max=0.0;
            ampli_mini = 99.99;
            for (int i = 0; i < 4; i++) {
                if ((amplimaree[i] != 0) && (amplimaree[i] != 99.99)){
                    // correction referentiel pour tideUS
                    double hauteur2 = amplimaree[i] + Maree.niveau_moyen;
                    if ( hauteur2 > ampli_max) ampli_max =  hauteur2;
                    if ( hauteur2 < ampli_mini)  ampli_mini =  hauteur2;
                }
            }
            echelle = 1;
            max2 = ampli_max;
            mini2 = ampli_mini;
            ampli_max = Math.round(ampli_max + 0.5);
            ampli_mini = Math.round(ampli_mini - 0.5);
        } else {
            //Systeme français
            ampli_mini = 0.0;
            // The French system always starts at 0 and tops out at twice the mean level rounded
            // up. A mean of 4.1 gives ceil(8.2) = 9.
            ampli_max =  Math.ceil(Maree.niveau_moyen * 2) ;
            echelle=1;
            max2 = ampli_max;
            mini2 = ampli_mini;
        }

        // max and min keep the unpadded bounds rounded to whole numbers. For TideUS heights of 0.8
        // to 3.2, min becomes 1 while ampli_mini becomes 0.
        max=(int)Math.round(max2);
        min=(int)Math.round(mini2);

        Routines.debug("edition ampli_max = "+ampli_max+" ampli_mini = "+ampli_mini+" echelle = "+echelle);

        // Creation du bitmap sur lequel on va dessiner
        Bitmap imageTemporaire = Bitmap.createBitmap(dimxecran, dimyecran, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageTemporaire);
        canvas.drawPath(wallpath, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        // The white background is sized by Maree.largeurecran and Maree.hmax, not by dimxecran and
        // dimyecran.
        canvas.drawRect(0, 0, Maree.largeurecran, Maree.hmax, mPaint);

        // Affichage des courbes

        boolean ete;
        ete = (Routines.hiverete(YYYYWidget, MMWidget, JJWidget).equals("ete"));	//savoir si on est ete ou hiver
        // Offset in half-hours, taken from the widget date. With heureete 2, correction is 4, so
        // sample i=4 (02:00 local) is computed at hour 0.
        int correction = (int) (((ete) ? Maree.heureete : Maree.heurehiver) * 2.0);//Décalage horaire en demi-heures
        Routines.debug("CalculJour max = "+max+" ampli_max = "+ampli_max+" min = "+min+" ampli_mini = "+ampli_mini+" echelle = "+echelle);
        ete = (Routines.hiverete(YYYYWidget, MMWidget, JJWidget).equals("ete"));	//savoir si on est ete ou hiver
        int correction2 = (int) ((ete) ? Maree.heureete : Maree.heurehiver);//Valeur en heure à modifier en +0 ,+1 ou +2
        // Call 0 feeds the start of daylight and call 1 its end. Each result gives hours in
        // date[3] and minutes in date[4].
        int date[] = Routines.levercouchersoleil(0, YYYYWidget, MMWidget, JJWidget, Maree.latitude, Maree.longitude, correction2);
        // For Arcachon and Brest, the result is recomputed with one more hour of offset and
        // replaces the first call's result.
        if (Maree.port.equals("Arcachon") || Maree.port.equals("Brest")   ) {date = Routines.levercouchersoleil(0, YYYYWidget, MMWidget, JJWidget, Maree.latitude, Maree.longitude, correction2+1);}
        heureleversoleil = date[3];
        heureleversoleil = heureleversoleil + (date[4] / 60.0);
        date = Routines.levercouchersoleil(1, YYYYWidget, MMWidget, JJWidget, Maree.latitude, Maree.longitude, correction2);
        if (Maree.port.equals("Arcachon") || Maree.port.equals("Brest")  ) {date = Routines.levercouchersoleil(1, YYYYWidget, MMWidget, JJWidget, Maree.latitude, Maree.longitude, correction2+1);}
        heurecouchersoleil = date[3];
        heurecouchersoleil = heurecouchersoleil + (date[4] / 60.0);
        mPaint.setColor(0x550000FF);	// partie nuit
        int Xsoleil = 0;
        // Hour-to-pixel mapping shared by the night shading, the time bar and the threshold times:
        // x = 10 + 1370*h/24. A sunrise of 7.75 gives 10 + 442 = 452, and the band from the left
        // margin to that x is shaded translucent blue.
        Xsoleil = (int) (10 + ((dimxecran - 20) * (heureleversoleil) / 24.0));
        canvas.drawRect(10, 10, Xsoleil, 940, mPaint);
        Xsoleil = (int) (10 + ((dimxecran - 20) * (heurecouchersoleil) / 24.0));
        canvas.drawRect(Xsoleil, 10, dimxecran - 10, 940, mPaint);

        double amplitude = 0;
        int x = 0;
        int y = 0;
        int oldx = 0;
        int oldy = 0;

        // Samples 49 points, one every half hour from local 00:00 to 24:00. Sample i sits at x =
        // 10 + 1370*i/48, about 28.5 pixels apart, and its height is computed at table hour (i -
        // correction)/2.
        for (int i = 0 ; i <= 48 ; i++ )
        {
            amplitude = Routines.amplitude((i-correction)/2.0 , Maree.port) + Maree.niveau_moyen ;

            x = (int)( 10 + ((dimxecran-20) * (i * 1.0) / 48.0));

            // Adaptation à la nouvelle echelle
            double hauteur_pixel = dimyecran;
            double abscisse = 20.0;
            double ampli = amplitude-min;
            double delta = ampli_max;
            double intervalle_hauteur_pixel = hauteur_pixel-30.0;
            // Maps a height to pixels from min up, as the thresholds and the tide labels do. With
            // min 0, ampli_max 8 and a height of 4, a = 20 + 930*4/8 = 485, so y = 475.
            double a = (abscisse+(intervalle_hauteur_pixel*ampli/delta)/echelle);
            y = (int)(dimyecran-a);

            Routines.debug( "onDraw amplitude = "+amplitude+" x = "+x+" y = "+y);

            // The first sample only seeds oldx and oldy. Each later one draws a green segment and
            // fills the quadrilateral from 2 pixels below it down to y = 950.
            if (i != 0) {
                mPaint.setColor(Color.GREEN);
                mPaint.setStrokeWidth(5);
                canvas.drawLine(oldx, oldy, x, y, mPaint);
                mPaint.setColor(0xCC0000FF);
                mPaint.setStyle(Paint.Style.FILL);
                // Remplissage sous la courbe
                wallpath.reset();
                wallpath.moveTo(oldx, dimyecran-10);
                wallpath.lineTo(oldx, (oldy + 2));
                wallpath.lineTo(x, (y + 2));
                wallpath.lineTo(x, dimyecran - 10);
                wallpath.lineTo(oldx, dimyecran - 10);
                canvas.drawPath(wallpath, mPaint);
            }
            oldx = x;
            oldy = y;
        }

// Graduation en ordonnees
        mPaint.setColor(Color.BLACK);	// texte noir
        mPaint.setStrokeWidth(1);
        double mmax = 0.0;
        double mmin = 0.0;
        // Grid lines fall on whole units, metres or feet as chosen. The loop runs j from (int)mmin
        // to (int)mmax inclusive, and in feet mode each j is converted back before mapping.
        if ( Maree.unitehauteur.equals("metres")){
            mmax = ampli_max;
            mmin= ampli_mini;
        } else {
            mmax = Routines.convertmetrefeet(ampli_max,0.0);
            mmin = Routines.convertmetrefeet(ampli_mini,0.0);
        }
        for (int j=(int)mmin; j < (int)mmax+1 ; j++) {
            amplitude =j;
            if ( !Maree.unitehauteur.equals("metres")){ amplitude = Routines.convertmetrefeet(99.9,j);}
            // This mapping spans ampli_mini to ampli_max over 940 pixels from y = 950. With 0 to 8
            // metres, j = 4 lands at 950 - 470 = 480, close to the curve's 475 for the same
            // height.
            y=(int)(dimyecran-10-((dimyecran-20)*(amplitude-ampli_mini)/(ampli_max-ampli_mini))/echelle);
            if ( amplitude == 0 ) {
                mPaint.setStrokeWidth(3);        // trait horizontal épais si 0

            }
            else
            {
                mPaint.setStrokeWidth(1);        // trait horizontal normal
            }
            mPaint.setColor(Color.BLACK);
            canvas.drawLine(10,y,dimxecran -10,y, mPaint);         // x1,y1 x2,y2

            mPaint.setTextSize(25);

            mPaint.setColor(Color.WHITE); // texte blanc
            // Labels go on 1 and on even values, never on 0. For j from 0 to 9 this labels 1, 2,
            // 4, 6 and 8.
            if ((j % 2 == 0) || (j == 1)) {
                if (j != 0) {
                    canvas.drawText(Routines.Affichmesure(0.0, j, 2, true), 15, y, mPaint);
                }
            }
        }

        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(25);

        x=10;
        // Draws 25 vertical lines for hours 0 to 24, stepping by the integer 1370/24 = 57, so the
        // last line sits at 1378. Every second hour is labelled.
        for( int i=0 ; i < 25  ; i++ ) {
            mPaint.setColor(Color.BLACK);
            canvas.drawLine(x, 10, x, 940, mPaint);         //lignes horaires
            if (i % 2 ==0) {			// Toutes les 2 heures
                int degrade = 12;		// indice décalage x
                // Shifts each label left so it centres on its line. Hour 0 moves right by 6, hour
                // 24 moves left by 22, single digits by 8 and the rest by 12.
                if (i == 0 ) degrade = -6;
                else if (i == 24) degrade = 22;
                else if (i< 10) degrade = 8;
                int j = i;			// heure
                String am = "";	// le am/pm de l'heure

                // Converts to a 12-hour clock. 0 becomes 12 AM, 13 becomes 1 PM, 12 stays 12 PM,
                // and 24 becomes 12 PM.
                if (Maree.formatheures.equals("anglais")) {
                    if (j > 11) { //gérer le format am et pm
                        am = " PM";
                        if (j != 12) j = j-12;
                    }
                    else {
                        am = "AM";
                        if (j == 0) j = 12;
                    }
                }


                mPaint.setColor(Color.WHITE); // texte blanc
                mPaint.setTextSize(25);
                canvas.drawText(String.valueOf(j), x - degrade, 945, mPaint);	// Le texte
                mPaint.setTextSize(15);
                // Uses the converted j, so the suffix sits 15 pixels after one digit and 30 after
                // two.
                if (j < 10) {
                    canvas.drawText(am, x - degrade + 15, 945, mPaint);	// Les am/pm
                } else {
                    canvas.drawText(am, x - degrade + 30, 945, mPaint);	// Les am/pm
                }

            }
            x = x + ( dimxecran - 20 ) / 24;
        }

        // Affichage barre d heure

        Calendar maintenant = Calendar.getInstance();
        int annee = maintenant.get(Calendar.YEAR);
        int mois = maintenant.get(Calendar.MONTH);
        int jourcourant = maintenant.get(Calendar.DAY_OF_MONTH);
        // The red now-bar appears only when the widget shows today. At 14:30 it is at 10 +
        // 1370*14.5/24 = 837.
        if  ( (annee == YYYYWidget ) & (mois + 1 == MMWidget ) & (jourcourant == JJWidget  )    ) {

            double heuredecimal = maintenant.get(Calendar.HOUR_OF_DAY)+maintenant.get(Calendar.MINUTE)/60.0 ;
            mPaint.setColor(Color.RED);                         //barre d'heure
            mPaint.setStrokeWidth(9);                        // largeur du trait
            x = (int) (10 + ((dimxecran - 20) * heuredecimal / 24.0));
            canvas.drawLine(x, 105, x, 940, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);	// texte couleur noir
        mPaint.setStrokeWidth(1);

        //Traçage ligne du seuil

        if (( Maree.seuil != 0.0 ) & ( Maree.affichseuil == true ) || Maree.ajustseuil == true ) {

            mPaint.setColor(Color.RED);
            mPaint.setTextSize(25);
            x = Maree.largeurecran/2;
            canvas.drawText(res.getString(R.string.attention1),x-375 ,35 , mPaint);	// texte seuil 1

            mPaint.setColor(Color.GREEN);    	//couleur
            mPaint.setStrokeWidth(3);
            double hauteur_pixel = dimyecran;
            double abscisse = 20.0;
            // Uses the same mapping as the tide curve, so the line crosses the curve where the
            // height equals the threshold.
            double ampli = Maree.seuil-min;
            double delta = ampli_max;
            double intervalle_hauteur_pixel = hauteur_pixel-30.0;
            double a = (abscisse+(intervalle_hauteur_pixel*ampli/delta)/echelle);
            y = (int)(dimyecran-a);

            mPaint.setStrokeWidth(4);        // trait horizontal
            canvas.drawLine(10,y,dimxecran -10,y, mPaint);         // x1,y1 x2,y2
            mPaint.setStrokeWidth(1);

            // X doit être compris entre 15 et 1290

            double previsions[] = Routines.CalculPrevision(0,0, Maree.seuil);
            for( int level = 1; level < 5; level ++) {
                if (previsions[level] != 0 ) {
                    // A crossing at 23.5 h maps to 10 + 1341 = 1351, moves 15 left to 1336, and is
                    // clamped to 1290 so the 124-pixel box stays inside the canvas.
                    x = (int) (10 + ((dimxecran - 20) * previsions[level] / 24.0));
                    x = x - 15 ;
                    if (x < 15) x = 15;
                    if (x > dimxecran - 100) x = dimxecran - 100;
                    f.setMaximumFractionDigits(2);
                    mPaint.setTextSize(40);
                    int h[] = Routines.converheure(previsions[level]);
                    String lheure = Routines.tradheure(h[0], h[1]);
                    boolean type = rechtypemaree(previsions[level]);
                    // Rising crossings are labelled in blue 20 pixels above the line. Falling ones
                    // are labelled in red 50 pixels below it, so the label sits on the side the
                    // tide is heading toward.
                    int indice = (type) ? -20 : 50; // cherche le type de marée montante ou descendante

                    //Fond du texte dans le rectangle
                    mPaint.setColor(Color.WHITE);
                    mPaint.setStyle(Paint.Style.FILL);
                    int y2 = y + indice ;
                    canvas.drawRect(x - 15, y2 - 41, x + 109, y2 + 7, mPaint);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(Color.GREEN);
                    canvas.drawRect(x - 16,y2 - 42,x + 110, y2 + 8 , mPaint);

                    if (type) {
                        mPaint.setColor(Color.BLUE);
                    } else {
                        mPaint.setColor(Color.RED);
                    }

                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setTextSize(40);
                    if (Maree.formatheures.equals("anglais")) {
                        mPaint.setTextSize(30);
                        canvas.drawText(lheure, x-13, y2, mPaint);	// le texte
                    } else {
                        mPaint.setTextSize(40);
                        canvas.drawText(lheure, x-13, y2, mPaint);	// le texte
                    }

                }
            }
        }

        // Repeats the first threshold block for seuil2 with the same precedence rule. The same
        // warning text is drawn again at the same place.
        if (( Maree.seuil2 != 0 )& ( Maree.affichseuil == true )|| Maree.ajustseuil == true ) {

            mPaint.setColor(Color.RED);
            mPaint.setTextSize(25);
            x = Maree.largeurecran/2;

            canvas.drawText(res.getString(R.string.attention1),x-375 ,35 , mPaint);	// texte seuil 2

            mPaint.setColor(Color.GREEN);    	//couleur
            mPaint.setStrokeWidth(3);
            double hauteur_pixel = dimyecran;
            double abscisse = 20.0;
            double ampli = Maree.seuil2-min;
            double delta = ampli_max;
            double intervalle_hauteur_pixel = hauteur_pixel-30.0;
            double a = (abscisse+(intervalle_hauteur_pixel*ampli/delta)/echelle);
            y = (int)(dimyecran-a);

            mPaint.setStrokeWidth(4);        // trait horizontal
            canvas.drawLine(10,y,dimxecran -10,y, mPaint);         // x1,y1 x2,y2
            mPaint.setStrokeWidth(1);

            // X doit être compris entre 15 et 1290

            double previsions[] = Routines.CalculPrevision(0,0, Maree.seuil2);
            for( int level = 1; level < 5; level ++) {
                if (previsions[level] != 0 ) {
                    x = (int) (10 + ((dimxecran - 20) * previsions[level] / 24.0));
                    x = x - 15 ;
                    if (x < 15) x = 15;
                    if (x > dimxecran - 100) x = dimxecran - 100;
                    f.setMaximumFractionDigits(2);
                    mPaint.setTextSize(40);
                    int h[] = Routines.converheure(previsions[level]);
                    String lheure = Routines.tradheure(h[0], h[1]);
                    boolean type = rechtypemaree(previsions[level]);
                    int indice = (type) ? -20 : 50; // cherche le type de marée montante ou descendante

                    //Fond du texte dans le rectangle
                    mPaint.setColor(Color.WHITE);
                    mPaint.setStyle(Paint.Style.FILL);
                    int y2 = y + indice ;
                    canvas.drawRect(x - 15, y2 - 41, x + 109, y2 + 7, mPaint);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(Color.GREEN);
                    canvas.drawRect(x - 16,y2 - 42,x + 110, y2 + 8 , mPaint);

                    if (type) {
                        mPaint.setColor(Color.BLUE);
                    } else {
                        mPaint.setColor(Color.RED);
                    }

                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setTextSize(40);
                    if (Maree.formatheures.equals("anglais")) {
                        mPaint.setTextSize(30);
                        canvas.drawText(lheure, x-13, y2, mPaint);	// le texte
                    } else {
                        mPaint.setTextSize(40);
                        canvas.drawText(lheure, x-13, y2, mPaint);	// le texte
                    }

                }
            }
        }

        // Labels each real tide with its time. The hour is shifted by the summer or winter offset
        // for the widget date, so 6.0 local maps to 342 - 50 = 292, and x is clamped between 20
        // and 1240.
        for (int i = 0; i < tmaree.length ;i++ ) {

            if (amplimaree[i] != 0 && amplimaree[i] != 99.99) {

                double heure = 0.0;

                //Test pour savoir si heure été ou hiver

                if (Routines.hiverete(YYYYWidget,MMWidget,JJWidget).equals("ete")) {
                    //On est en ete
                    heure = tmaree[i]+Maree.heureete;
                }
                else {
                    heure = tmaree[i]+Maree.heurehiver;
                }

                // Conversion graduations de l'horloge en pixel linéaire 0 à 23 heures
                x = (int)(((dimxecran-20)*heure/24.0)-50);     // x en pixel
                if ( x < 20 ) x = 20;
                if ( x > dimxecran-150) x = dimxecran-150;

                // Entries flagged 0.0 get their label 80 pixels lower than their mapped height,
                // and near the bottom the label is pinned at y = 940. Other entries sit at their
                // mapped height and are held at y = 30 or lower on screen.
                if (sensmaree[i] == 0.0) {
                    double hauteur_pixel1 = dimyecran;
                    double ampli1 = (hauteur_pixel1-20.0)*(amplimaree[i]+Maree.niveau_moyen-min)/ampli_max/echelle;
                    y = (int)((hauteur_pixel1-30.0)-ampli1+80.0);

                    if ( y>= (int)(hauteur_pixel1-30.0) ) y = (int)(hauteur_pixel1-30.0+10.0);

                } else {
                    //Graduation et texte PM
                    double hauteur_pixel2 = dimyecran;
                    double ampli2 = (amplimaree[i])+Maree.niveau_moyen-min;
                    double delta2 = ampli_max;
                    double a2 = (hauteur_pixel2-20.0)*ampli2/delta2/echelle;
                    y = (int)((hauteur_pixel2-30)-a2);
                    if ( y < 30) y = 30 ;
                }
                mPaint.setColor(Color.WHITE);
                mPaint.setStyle(Paint.Style.FILL);
                // White box 140 by 50 pixels whose bottom edge is y, with the time text written 10
                // pixels above that edge.
                canvas.drawRect(x, y - 50, x + 140, y, mPaint);
                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(50);
                canvas.drawText(Routines.formatheure(5, tmaree[i], YYYYWidget,MMWidget,JJWidget), x, y-10, mPaint);	// Le texte
            }
        }

        // Coefficients sauf pour TideUS et World
        if (Maree.Appli.equals("TideUS") || Maree.Appli.equals("World") ) {
            // Pas de calcul de coefficients
        } else {
            int coefs [] = Routines.coefficient(context,YYYYWidget,MMWidget,JJWidget);
            int coeff =0;
            // A second coefficient of 0 means only one for the day. Otherwise the integer average
            // is shown, so 95 and 98 give 96.
            if (coefs[1] == 0) {	//Un seul coefficient dans la journée
                coeff = coefs[0];
            } else {
                coeff = (coefs[0]+coefs[1])/2;
            }

            // Centres the box on the canvas: 695 - 170 = 525 to 695 + 190 = 885.
            int tabx = this.dimxecran/2;

            mPaint.setStrokeWidth(7);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(tabx -170, 20, tabx +190, 92, mPaint);

            mPaint.setColor(Color.RED);
            mPaint.setTextSize(75);
            mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            canvas.drawText(res.getString(R.string.coeff)+" "+coeff, tabx -165, 85, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.GREEN);
            canvas.drawRect(tabx -172,18,tabx +192,94,mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.BLACK); // texte couleur noir
            mPaint.setStrokeWidth(1);

            // The Paint is a field reused by the next edition call in the onUpdate loop, so the
            // bold typeface must be undone here.
            mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }

        // Only attaches the bitmap. onUpdate pushes the views with updateAppWidget.
        remoteViews.setImageViewBitmap( R.id.main_view4x3, imageTemporaire);

    } // edition

    //------------------------------------------------------------------------------------------------------------

    private boolean rechtypemaree(double heure){
        // fonction renvoyant le type de marée
        // marée descendante = false
        // marée montante = true
        boolean typemontante = true;

        // Turns the local time back into table time, using the offset for the widget date.
        heure=(heure-((Routines.hiverete(YYYYWidget,MMWidget,JJWidget).equals("ete")) ? Maree.heureete : Maree.heurehiver));

        // Relies on tmaree holding ascending table times. With tmaree {3.2, 9.5, 15.6, 21.8},
        // flags {1, 0, 1, 0} and hour 10, the loop matches i = 1 and reports rising. An hour
        // before 3.2 reports rising because flag 0 is 1.0. If no interval matches, the default of
        // true is returned.
        if ( heure < tmaree[0] ) {
            if (sensmaree[0] == 1.0) { typemontante = true ; } else {typemontante = false; }
        } else if ( heure >= tmaree[3]) {
            if (sensmaree[3] == 1.0) { typemontante = false ; } else {typemontante = true; }
        } else {
            // le curseur est compris entre la première et la dernière heure hw
            for ( int i = 0;i < tmaree.length -1; i++) {
                if (( heure >= tmaree [i])&  (heure <  tmaree[i + 1]))  {
                    if (sensmaree[i] == 1.0) { typemontante = false ; } else {typemontante = true; }
                    break;
                }
            }
        }
        Routines.debug("rechtypemaree t = "+heure+" tmaree = "+tmaree[0]+" "+tmaree[1]+" "+tmaree[2]+" "+tmaree[3]+" amplimaree = "+amplimaree[0]+" "+amplimaree[1]+" "+amplimaree[2]+" "+amplimaree[3]+" typemontante = "+typemontante+" sensmaree = "+sensmaree[0]+" "+sensmaree[1]+" "+sensmaree[2]+" "+sensmaree[3]);
        return typemontante;
    }











}
