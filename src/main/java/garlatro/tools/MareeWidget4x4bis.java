/*
 * Builds a home-screen tide dial for the current moment. onUpdate reads the clock into static date
 * fields, chooses the port and date from preferences or from loaded files, and computes the day's
 * coefficient. Then, for every instance of this provider, it calls edition. edition gathers
 * yesterday's, today's and tomorrow's tides into twelve Julian-day slots and picks the surrounding
 * high, low and high tides. It writes their times and heights to the views and draws a bitmap dial
 * whose needle points up at high tide and down at low tide. The date fields and coefficient must
 * be set before edition runs.
 */
package garlatro.tools;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

public class MareeWidget4x4bis  extends AppWidgetProvider  {

    /**
     * Slots 0-3 hold the previous day, 4-7 the current day and 8-11 the next day, as Julian days;
     * 99.99 marks a slot with no tide.
     */
    static double [] tmaree = new double[12] ;
    /**
     * Heights per slot, taken from marees[i+4]; unlike the other arrays they are not reset before
     * each update.
     */
    static double [] amplimaree = new double[12] ;
    /**
     * Direction per slot, taken from marees[i+9]; edition treats 1 as a high tide.
     */
    static double [] sensmaree = new double[12] ;
    static double mareebasse;
    double hmareebasse;
    /**
     * Index 0 is the last high tide at or before now, index 1 the next one; both stay 99.99 until
     * edition finds them.
     */
    static double [] mareehaute = new double[2];
    double [] hmareehaute = new double[2];
    static String port="";
    /**
     * Written by onUpdate and read by edition; the else branch in onUpdate can replace the date
     * with the one stored in Maree.
     */
    static int hhWidget, mnWidget, YYYYWidget, MMWidget, JJWidget;
    /**
     * fillPolygon resets this path before each polygon; edition also draws it as it stands.
     */
    Path wallpath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int dimxecran = 0;
    int dimyecran = 0;
    double arcfin, arcdebut;
    /**
     * Set only for apps other than TideUS and World; otherwise it keeps its earlier value.
     */
    int coefficient;
    int angle = 99;


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Logs the static date and port left by the previous update, before they are refreshed.
        Routines.debug("Début onUpdate date = " + JJWidget + "/" + MMWidget + "/" + YYYYWidget + " port = " + port );


        // Lire date actuelle
        Calendar calendar = Calendar.getInstance();
        hhWidget = calendar.get(Calendar.HOUR_OF_DAY);
        mnWidget = calendar.get(Calendar.MINUTE);
        YYYYWidget = calendar.get(Calendar.YEAR);
        MMWidget = calendar.get(Calendar.MONTH) + 1;
        JJWidget = calendar.get(Calendar.DAY_OF_MONTH);


        // The appWidgetIds argument is not used; every id of this provider is rebuilt with the
        // same data.
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(
                new ComponentName(context, MareeWidget4x4bis.class))) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.maree_widget4x4bis) ;

            // A port from the preferences is used only when VerifAppli succeeds; otherwise the
            // files are reloaded and the former port and stored date replace the clock date.
            boolean ok = Routines.VerifAppli(context);

            // Si port défini dans les préférences utiliser ce port
            if (!Maree.port.equals("") && ok) {
                port = Maree.port;
                views.setViewVisibility(R.id.lwidget4x4bis, View.VISIBLE);
            } else {
                Routines.ChargeFichiers(context);
                port = Maree.ancienport;
                YYYYWidget = Maree.YYYY;
                MMWidget = Maree.MM;
                JJWidget = Maree.JJ;
            }
            if(!Maree.Appli.equals("TideUS") && !Maree.Appli.equals("World")){
                int [] c = Routines.coefficient(context, YYYYWidget, MMWidget, JJWidget );
                coefficient = c[0];
                // When a second coefficient exists that day, the two are averaged with integer
                // division, e.g. 80 and 85 give 165/2 = 82.
                if(c[1]!=0) coefficient= (c[0]+c[1])/2;
            }
            edition(context, views) ;

            // Tapping the widget opens Maree; Android 12 and later require a mutability flag,
            // hence FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0, new Intent(context, Maree.class), PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);


            views.setOnClickPendingIntent(R.id.lview4x4bis, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    // Afficher les données de la marée
    private void edition(Context context, RemoteViews views){
        Routines.debug("Début edition Widget4x4bis");
        views.setTextViewText(R.id.widget_port4x4bis, " "+Maree.port);
        // Marking every slot empty lets later loops skip tides that calcul_maree does not return.
        for (int i = 0; i<tmaree.length; i++){
            tmaree[i]=99.99;
            sensmaree[i]=0;
        }
        mareehaute[0]=99.99;
        mareehaute[1]=99.99;
        mareebasse=99.99;

        // lire quatre marées du jour
        double [] marees = Routines.calcul_maree(context,YYYYWidget, MMWidget, JJWidget, 0,0,0,Maree.port);
        // heures des marées converties en jours juliens
        for (int i = 0;i < 4; i++) {
            // Times come as hours plus hundredths of an hour, e.g. 14.30 gives hh 14 and mn
            // (1430-1400)*60/100 = 18.
            double t = marees[i];
            if (t == 99.99) continue;
            int hh = (int) t;
            int mn = (int)(((t * 100 - hh * 100) * 60 / 100));
            tmaree[i + 4] = Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, hh, mn, 0);
            sensmaree[i + 4] = marees[i + 9];
            amplimaree[i + 4] = marees[i + 4];
        }

        // lire la veille
        int [] date = Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, 12, 0, 0) - 1.0);
        marees = Routines.calcul_maree(context, date[0], date[1], date[2], 0,0,0,Maree.port);
        for (int i = 0; i<4; i++) {
            double t = marees[i];
            if (t == 99.99) continue;
            int hh = (int) t;
            int mn = (int)(((t * 100 - hh * 100) * 60 / 100));
            tmaree[i] = Routines.JourJulien(date[0], date[1], date[2], hh, mn, 0);
            sensmaree[i] = marees[i + 9];
            amplimaree[i] = marees[i+4];
        }

        // lire le lendemain
        date = Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, 12, 0, 0) + 1.0);
        marees = Routines.calcul_maree(context, date[0], date[1], date[2], 0,0,0,Maree.port);
        for (int i = 0; i<4; i++) {
            double t = marees[i];
            if (t == 99.99) continue;
            int hh = (int) t;
            int mn = (int)(((t * 100 - hh * 100) * 60 / 100));
            tmaree[i+8] = Routines.JourJulien(date[0], date[1], date[2], hh, mn, 0);
            sensmaree[i+8] = marees[i + 9];
            amplimaree[i+8] = marees[i + 4];
        }

        // calculer la date actuelle en jours juliens, corrigée du décalage horaire
        double tactuel = Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, hhWidget, mnWidget, 0);
        // Removes the summer or winter offset in days, e.g. an offset of 2 hours subtracts 2/24 ≈
        // 0.0833.
        if(Routines.hiverete(YYYYWidget, MMWidget, JJWidget).equals("ete")){
            tactuel = tactuel-Maree.heureete/24.0;
        }else {
            tactuel = tactuel-Maree.heurehiver/24.0;
        }

        // Keeps the last high tide (sens 1) at or before tactuel. This relies on the 12 slots
        // being in time order and alternating, so that the next filled slot b is the following
        // low tide and the one after it, h, the next high tide.
        for (int i=0; i<12; i++){
            if(sensmaree[i]==1 &&tmaree[i] != 99.99) {
                if (tactuel >= tmaree[i]) {
                    // b and h skip empty slots, so a day with only three tides still yields the
                    // next low and high.
                    int b = i + 1;
                    while (tmaree[b] == 99.99) b++;
                    int h = b + 1;
                    while (tmaree[h] == 99.99) h++;
                    mareehaute[0] = tmaree[i];
                    hmareehaute[0] = amplimaree[i] ;
                    mareebasse = tmaree[b];
                    hmareebasse = amplimaree[b];
                    mareehaute[1] = tmaree[h];
                    hmareehaute[1] = amplimaree[h];
                }
            }
            int [] date1 = Routines.jdtodate(tmaree[i]);
            Routines.debug("marees i = "+i+" maree = "+tmaree[i]+" heure = "+date1[3]+date1[4]+" sens = " + sensmaree[i]);
        }

        // Angle entre marée haute et basse : 0° à marée haute ; 180° à marée basse;
        double angle;
        // Before the low tide the angle runs 0 to 180 through the falling half, after it 180 to
        // 360. E.g. high at 0 h, low at 6 h and now 3 h give 90°; 2 h after low with 6 h to the
        // next high gives 180+60 = 240°.
        if(tactuel>mareebasse)
            angle = 180+(tactuel-mareebasse)/(mareehaute[1]-mareebasse)*180 ;
        else
            angle = (tactuel-mareehaute[0])/(mareebasse-mareehaute[0])*180 ;


        Routines.debug("marees haute1 = " + mareehaute[0] + " heurecourante = " + tactuel + " maree basse = " + mareebasse + " maree haute2 = " + mareehaute[1] + " angle = " + angle + " date = " + YYYYWidget+MMWidget+JJWidget);

        int [] date1 = Routines.jdtodate(mareehaute[0]);
        int [] date2 = Routines.jdtodate(mareehaute[1]);
        int [] date3 = Routines.jdtodate(mareebasse);
        int [] date4 = Routines.jdtodate(tactuel);
        Routines.debug("marees haute1 = " + date1[3]+date1[4] + " heurecourante = " + date4[3]+date4[4] + " maree basse = " + date3[3]+date3[4] + " maree haute2 = " + date2[3]+date2[4] + " angle = " + angle);


        // Heure de marée en décimal
        double h = date1[3]+(double)date1[4]/60 ;
        // Formater l'heure de la marée haute pour affichage
        String maree = Routines.formatheure(5, h, YYYYWidget, MMWidget, JJWidget);
        // The first high tide is larger before the low tide, the second one after it.
        if (angle < 180){
            views.setTextViewTextSize(R.id.pm4x4bis, TypedValue.COMPLEX_UNIT_SP, 25);
        } else {
            views.setTextViewTextSize(R.id.pm4x4bis, TypedValue.COMPLEX_UNIT_SP, 15);
        }
        maree = Routines.formatheure(5, h, YYYYWidget, MMWidget, JJWidget);
        // Afficher si on a demandé l'affichage de la hauteur
        if (Maree.hauteur) maree = maree+"  "+Routines.Affichmesure(hmareehaute[0] +Maree.niveau_moyen,0,2,true);


        // Afficher heure et hauteur marée haute
        views.setTextViewText(R.id.pm4x4bis, maree);


        h=date2[3]+(double)date2[4]/60 ;
        maree = Routines.formatheure(5, h, YYYYWidget, MMWidget, JJWidget);
        if (angle < 180){
            views.setTextViewTextSize(R.id.pm14x4bis, TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            views.setTextViewTextSize(R.id.pm14x4bis, TypedValue.COMPLEX_UNIT_SP, 25);
        }
        maree = Routines.formatheure(5, h, YYYYWidget, MMWidget, JJWidget);
        if (Maree.hauteur) maree = maree +"  "+Routines.Affichmesure(hmareehaute[1] +Maree.niveau_moyen,0,2,true);
        views.setTextViewText(R.id.pm14x4bis, maree);
        // Afficher heure et hauteur marée basse
        h=date3[3]+(double)date3[4]/60 ;
        maree = Routines.formatheure(5, h, YYYYWidget, MMWidget, JJWidget);
        views.setTextViewText(R.id.heurebm4x4bis,maree);
        // The low-tide height view is cleared when heights are not requested, so no old value
        // stays shown.
        if (Maree.hauteur) views.setTextViewText(R.id.hauteurbm4x4bis, Routines.Affichmesure(hmareebasse +Maree.niveau_moyen,0,2,true));
        else views.setTextViewText(R.id.hauteurbm4x4bis, "");

        int hauteur= 666;
        Routines.debug("hauteur = "+hauteur);
        Bitmap oBitmap = Bitmap.createBitmap(1390, hauteur,  Bitmap.Config.ARGB_8888);
        Canvas oCanvas = new Canvas(oBitmap);
        oCanvas.drawPath(wallpath, mPaint);

        hauteur= 1000;
        Routines.debug("hauteur = "+hauteur);
        // This 1390x1000 bitmap is the one sent to the widget; the dial is centred on (695,500).
        oBitmap = Bitmap.createBitmap(1390, hauteur,  Bitmap.Config.ARGB_8888);
        oCanvas = new Canvas(oBitmap);

        oCanvas.drawPath(wallpath, mPaint);
        mPaint.setColor(Color.WHITE) ;

        // Afficher le point rouge au milieu de l'affichage
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL) ;
        // Red disc of diameter 100 around the dial centre.
        oCanvas.drawOval(new RectF(645,450,745,550), mPaint);

        // afficher le cercle à la périphérie
        mPaint.setColor(Color.BLUE);
        // Blue outer disc of radius 490, then a lighter disc of radius 470 inside it.
        oCanvas.drawOval(new RectF(205,10,1185,990), mPaint);
        mPaint.setColor(0xff0099ff);
        oCanvas.drawOval(new RectF(225,30,1165,970), mPaint);
        mPaint.setColor(Color.WHITE);



        // Calcul des points de départ et de fin
        if (angle <=180)
        {
            // drawArc counts degrees clockwise from three o'clock, so -90 is the top (PM). The arc
            // is symmetric about the top: for 90° it starts at -180 and sweeps 180. For 240° it
            // starts at 150 and sweeps 240, leaving a 120° gap at the bottom.
            arcdebut = -angle-90 ;
            arcfin = 2*angle;
        }
        else {
            arcdebut = angle-90;
            arcfin = 360-(angle-180)*2;
        }

        oCanvas.drawArc(new RectF(225,30,1165,970),(float)arcdebut, (float)arcfin,false, mPaint);

        mPaint.setStrokeWidth(10);

        // afficher les 12 traits bleus
        for (int i=0;i<12;i++) {
            mPaint.setColor(Color.BLUE);
            oCanvas.drawLine(695, 30, 695, 80, mPaint);
            // Twelve rotations of 30° around the centre total 360°, so the canvas is back to its
            // first orientation for the text and needle.
            oCanvas.rotate(30, 695, 500);

        }
        mPaint.setTextSize(100);
        // PM labels the top of the dial and BM the bottom, matching the 0° and 180° ends of the
        // angle.
        oCanvas.drawText("PM", 625,110,mPaint);
        oCanvas.drawText("BM", 625,950,mPaint);

        // Afficher la grande aiguille rouge

        mPaint.setColor(Color.RED);

        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setStrokeWidth(20);
        // The thin line runs from 80 px below the centre to 410 px above it; the thick one from 80
        // px to 410 px above. Both are rotated by angle, so at 0° the needle points to PM and at
        // 180° to BM.
        int[] xy = Calculx1y1(695,580,angle,695,500);
        int[] xy1 = Calculx1y1(695,90,angle,695,500);
        oCanvas.drawLine(xy[0] , xy[1], xy1[0], xy1[1], mPaint);
        mPaint.setStrokeWidth(40);
        xy = Calculx1y1(695,420,angle,695,500);
        xy1 = Calculx1y1(695,90,angle,695,500);
        oCanvas.drawLine(xy[0] , xy[1], xy1[0], xy1[1], mPaint);
        // Afficher le cercle rouge
        oCanvas.drawOval(new RectF(655,460,735,540), mPaint);
        mPaint.setColor(Color.LTGRAY);
        oCanvas.drawOval(new RectF(687,492,703,508), mPaint);

        // Afficher le coefficient de la marée du jour
        mPaint.setColor(Color.BLUE);
        mPaint.setTextSize(100);
        if(!Maree.Appli.equals("TideUS") && !Maree.Appli.equals("World")) {
            // The coefficient is drawn only for the apps where onUpdate computed it.
            oCanvas.drawText("Coef " + coefficient, 515, 400, mPaint);

        }
        Routines.debug("Essai heure marée = "+Routines.formatheure(5,tmaree[0],YYYYWidget, MMWidget,JJWidget ));
        Routines.debug("Essai heure marée = "+Routines.formatheure(5,tmaree[0],YYYYWidget, MMWidget,JJWidget ));
        // Afficher insert dessin
        views.setImageViewBitmap(R.id.main_view4x4bis, oBitmap);


    }

    /**
     * Rotates (x,y) around (x0,y0) by angle degrees, clockwise on screen since y grows downward.
     * E.g. (695,90) around (695,500) at 90° has dx 0 and dy -410, so atan2 gives -π/2. Adding π/2
     * gives 0, and the point becomes (1105,500) at three o'clock.
     */
    private int[] Calculx1y1(int x, int y, double angle, int x0, int y0){
        int rho2;
        double theta;
        // rho2 = rayon au carré
        rho2 = (x-x0)*(x-x0) + (y-y0)*(y-y0);
        // Subtracting the radians of 0-angle adds the angle to the point's polar angle.
        theta = Math.atan2(y-y0, x-x0)-Math.toRadians(0-angle);
        while (theta<0) theta = theta+2*Math.PI;
        // theta = prévoir modulo 2*pi positif
        while (theta> 2*Math.PI) theta = theta-2*Math.PI;
        // Casting to int truncates toward zero, so points can be off by up to one pixel.
        int x1 = (int)(Math.sqrt(rho2)*Math.cos(theta));
        int y1 = (int)(Math.sqrt(rho2)*Math.sin(theta));
        return new int [] {x1+x0, y1+y0};
    }
    /**
     * Draws a closed polygon with the current paint; px and py must have the same non-zero length,
     * since px[0] and py[0] are read first.
     */
    private void fillPolygon(int[] px, int[] py, Canvas oCanvas){
        wallpath.reset();
        wallpath.moveTo(px[0],py[0]);
        for (int i = 0; i<px.length; i++)
            wallpath.lineTo(px[i], py[i]);
        wallpath.lineTo(px[0], py[0]);
        oCanvas.drawPath(wallpath, mPaint);
    }

}
