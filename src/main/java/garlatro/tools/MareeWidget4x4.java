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
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

// Fonction Réalisation du Widget 4x4

public class MareeWidget4x4 extends AppWidgetProvider {

   /**
    * These statics are shared by all widget instances. onUpdate sets them before edition reads
    * them.
    */
   static int hhWidget = 0, mnWidget = 0, YYYYWidget = 0, MMWidget = 0, JJWidget = 0;
   static String port = "";
   static double[] tmaree = new double[12], mareehaute = new double[2];
   static double[] sensmaree = new double[12];
   static double mareebasse;
   Path              wallpath           = new Path();
   int               dimxecran          = 0;
   int               dimyecran          = 0;
   private final Paint       mPaint         = new Paint(Paint.ANTI_ALIAS_FLAG);


    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Routines.debug("Début onUpdate date = "+JJWidget+"/"+MMWidget+"/"+YYYYWidget+" port = "+port);
        Calendar cal=Calendar.getInstance();
        hhWidget =cal.get(Calendar.HOUR_OF_DAY);
        mnWidget =cal.get(Calendar.MINUTE);
        YYYYWidget =cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January becomes 1.
        MMWidget =cal.get(Calendar.MONTH)+1;
        JJWidget =cal.get(Calendar.DAY_OF_MONTH) ;

        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MareeWidget4x4.class));
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
            R.layout.maree_widget4x4);
            boolean activ = Routines.VerifAppli(context);
            if (!Maree.port.equals("") && (activ == true)){
                port=Maree.port;
                remoteViews.setViewVisibility(R.id.lwidget4x4, View.VISIBLE); // Bulle visible
            } // Fin if port
            else {
              Routines.ChargeFichiers(context);
              port=Maree.ancienport;
              YYYYWidget =Maree.YYYY;
              MMWidget =Maree.MM;
              JJWidget =Maree.JJ;
            } // Fin else port

           // Coefficients
           if (Maree.Appli.equals("TideUS") || Maree.Appli.equals("World"))
             remoteViews.setViewVisibility(R.id.lcoef4x4, View.INVISIBLE); // coefficients invisibles
          else {
            int[] coef = Routines.coefficient(context, YYYYWidget, MMWidget, JJWidget);
            int coefpm = coef[0]; // coefficient de la premiere maree
            int coefsm = coef[1]; // coefficient de la deuxième maree
            // Integer division rounds the mean down, so 95 and 98 give 96.
            if (coefsm !=0) // si deuxieme marée avant la fin de journnée
              coefpm = ((coefpm + coefsm) / 2);  // coefficient de la journee = coefficient moyen des deux marées
            remoteViews.setTextViewText(R.id.coeff4x4, String.valueOf(coefpm));
          }     // Fin else coefficients


            // Edition
            edition(context, remoteViews);

            // Register an onClickListener
            Intent clickIntent = new Intent(context, Maree.class);

            // FLAG_IMMUTABLE is required from Android 12. With request code 0, every widget shares
            // one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                                              clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.lview4x4, pendingIntent);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
      } // Fin for widgetId
    } // Fin onUpdate

  private void edition(Context context, RemoteViews remoteViews) {
    Routines.debug("Début edition Widget4x4");
    Bitmap bitmap;
    Canvas canvas;
    double angle;

    // Edition du port
    dimxecran = 1390; //  position du dessin
    dimyecran = 1390; //
    String nomport = " " + Maree.port;
    remoteViews.setTextViewText(R.id.widget_port4x4, nomport);  // Port

    // Calcul des marees

    for (int i = 0; i < tmaree.length; i++) {
      // 99.99 marks a slot with no tide time; Julian day values never equal it, so the check below
      // can skip such slots.
      tmaree[i] = 99.99; // Initialisation de l'heure des marees
      sensmaree[i] = 0.0; // situation descendante
    }
    mareehaute[0] = 99.99;
    mareehaute[1] = 99.99;
    mareebasse = 99.99;
    String port1 = Maree.port;
    double[] marees = Routines.calcul_maree(context, YYYYWidget, MMWidget, JJWidget, 0, 0, 0, port1);
    int[] t;
    double heureMaree;
    double jdmaree;
    // tmaree is laid out by day: slots 0-3 for the day before, 4-7 for the reference day, 8-11 for
    // the day after. In each calcul_maree result, entries 0-3 hold the tide hours and 9-12 the
    // matching direction flags.
    for (int i = 4; i < 8; i++) {
      heureMaree = marees[i - 4];
      int hh = (int) heureMaree;
      // marees holds decimal hours, so the fraction is turned into minutes: 13.5 gives hh 13 and mn
      // (1350 - 1300) * 60 / 100 = 30.
      int mn = (int) (((heureMaree * 100) - (hh * 100)) * 60 / 100);
      jdmaree = Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, hh, mn, 0);
      tmaree[i] = jdmaree;
      sensmaree[i] = marees[i + 5];

    } // Fin calcul des marees du jour de référence
    // Marées de la veille
    double jd = Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, 12, 0, 0) - 1;
    int[] date = Routines.jdtodate(jd);
    double[] mareesveille = Routines.calcul_maree(context, date[0], date[1], date[2], 0, 0, 0, port1);
    for (int i = 0; i < 4; i++) {
      heureMaree = mareesveille[i];
      int hh = (int) heureMaree;
      int mn = (int) (((heureMaree * 100) - (hh * 100)) * 60 / 100);
      jdmaree = Routines.JourJulien(date[0], date[1], date[2], hh, mn, 0);
      tmaree[i] = jdmaree;
      sensmaree[i] = mareesveille[i + 9];
    }
    jd = Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, 12, 0, 0) + 1; // Lendemain maree
    date = Routines.jdtodate(jd);
    double[] mareeslendemain = Routines.calcul_maree(context, date[0], date[1], date[2], 0, 0, 0, port1);
    for (int i = 8; i < 12; i++) {
      heureMaree = mareeslendemain[i - 8];
      int hh = (int) heureMaree;
      int mn = (int) (((heureMaree * 100) - (hh * 100)) * 60 / 100);
      jdmaree = Routines.JourJulien(date[0], date[1], date[2], hh, mn, 0);
      tmaree[i] = jdmaree;
      sensmaree[i] = mareeslendemain[i + 1];
    }
    // Heure courante
    double heurecourante = Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, hhWidget, mnWidget, 0);
    // Tide times and the current time are in days, so the hour offset is divided by 24 (2 h gives
    // about 0.0833 day) before bringing local time onto the tide time base.
    if (Routines.hiverete(YYYYWidget, MMWidget, JJWidget).equals("ete"))
      heurecourante = heurecourante - (Maree.heureete / 24.0);// heure d'ete
    else
      heurecourante = heurecourante - (Maree.heurehiver / 24.0);// heure d'hiver

    // marées basses et marées haute courantes

    for (int i = 0; i < 12; i++) {
      // The last high tide (flag 1) at or before now wins. This relies on tides alternating in
      // tmaree, so that i+1 is the following low and i+2 the next high.
      if (sensmaree[i] == 1) {   // situation marée descendante = marée basse/ ascendante = marée haute
        if (tmaree[i] != 99.99) {
          if ((heurecourante >= tmaree[i])) {
            mareehaute[0] = tmaree[i];
            mareebasse = tmaree[i + 1]; // Marée basse encours = Marée basse suivante
            mareehaute[1] = tmaree[i + 2]; // Marée haute suivante
          }
          date = Routines.jdtodate(tmaree[i]);
        }
      }
      Routines.debug("marees i = " + i + " maree = " + tmaree[i] + " heure = " + date[3] + date[4] + " sens = " + sensmaree[i]);
    }
    double diff1, diff2;
    // The falling half maps to 0-180 degrees and the rising half to 180-360. For example, with the
    // high at 0 h, the low at 6 h and now at 3 h, the angle is 90. With the low at 6 h, the next
    // high at 12.5 h and now at 9 h, it is about 263.
    if (heurecourante > mareebasse)   // La marée est montante
    {
      diff1 = heurecourante - mareebasse;
      diff2 = mareehaute[1] - mareebasse;
      angle = 180 * (diff1 / diff2) + 180;
    }
    else {
      diff1 = heurecourante - mareehaute[0];
      diff2 = mareebasse - mareehaute[0];
      angle = 180 * (diff1 / diff2);
    }
    Routines.debug("marees haute1 = " + mareehaute[0] + " heurecourante = " + heurecourante + " maree basse = " + mareebasse + " maree haute2 = " + mareehaute[1] + " angle = " + angle + " date = " + YYYYWidget + MMWidget + JJWidget);
    int[] datem = Routines.jdtodate(mareehaute[0]);
    int[] datemb = Routines.jdtodate(mareehaute[1]);
    int[] datemb0 = Routines.jdtodate(mareebasse);
    int[] datecourante = Routines.jdtodate(heurecourante);
    Routines.debug("marees haute1 = " + datem[3] + datem[4] + " heurecourante = " + datecourante[3] + datecourante[4] + " maree basse = " + datemb0[3] + datemb0[4] + " maree haute2 = " + datemb[3] + datemb[4] + " angle = " + angle);
    // The arrow reaches 230 px from the centre at most, so 448 - 230 = 218 and 448 + 230 = 678
    // keep it inside the 926 px height at any angle.
    bitmap = Bitmap.createBitmap(1390 , 926, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(bitmap);

    canvas.drawPath(wallpath, mPaint);

    int dimx = 50;  // rayon du boulon
    int posxcentre = 725;
    int posycentre = 448;
    mPaint.setColor(Color.RED); // Boulon
    mPaint.setStyle(Style.FILL);
    canvas.drawOval(new RectF(posxcentre - dimx, posycentre - dimx, posxcentre + dimx, posycentre + dimx), mPaint);

    int[] x1 = new int[10]; // Point de repère vertical flèche
    int[] y1 = new int[10];
    int[] x = new int[10];   // Point de la flèche en mvt
    int[] y = new int[10];

    x1[0] = posxcentre - 30;
    y1[0] = posycentre + 130;
    x1[1] = posxcentre - 10;
    y1[1] = posycentre;
    x1[2] = posxcentre - 10;
    y1[2] = posycentre - 200;
    x1[3] = posxcentre - 35;
    y1[3] = posycentre - 200;
    x1[4] = posxcentre;
    y1[4] = posycentre - 230;
    x1[5] = posxcentre + 35;
    y1[5] = posycentre - 200;
    x1[6] = posxcentre + 10;
    y1[6] = posycentre - 200;
    x1[7] = posxcentre + 10;
    y1[7] = posycentre;
    x1[8] = posxcentre + 30;
    y1[8] = posycentre + 130;
    x1[9] = posxcentre - 30;
    y1[9] = posycentre + 130;
    for (int i = 0; i < 10; i++) {
      int[] xy = Calculx1y1(x1[i], y1[i], angle, posxcentre, posycentre);
      x[i] = xy[0];
      y[i] = xy[1];
    }
    mPaint.setColor(Color.RED);    // Flèche
    mPaint.setStyle(Style.FILL);
    fillPolygon(x, y, canvas);    // Flèche en mvt
    remoteViews.setImageViewBitmap(R.id.main_view4x4, bitmap);
   } // fin edition

   private int[] Calculx1y1(int x0, int y0, double anglerotation, int xcentre, int ycentre) {
    // Rotation du point (x0, y0) autour de (xcentre, ycentre)
    int[] point = new int[2];
    int xc = x0 - xcentre;
    int yc = y0 - ycentre;
    int ll = (xc * xc) + (yc * yc);
    double angle = Math.atan2(yc, xc);  // angle du point par rapport à la source
    // Subtracting the negated angle adds anglerotation. With canvas y pointing down, the arrow turns
    // clockwise on screen: 0 points up, 90 right and 180 down.
    angle = angle - Math.toRadians(0 - anglerotation);  // angle du point par rapport à l'axe x et origine l'axe y
    while (angle < 0) {
      angle = angle + (2 * Math.PI);
    }
    while (angle > (2 * Math.PI)) {
      angle = angle - (2 * Math.PI);
    }
    // The (int) casts truncate toward zero, so rotated points can shift by up to one pixel.
    int x1 = (int) ((Math.sqrt(ll) * Math.cos(angle)));
    int y1 = (int) ((Math.sqrt(ll) * Math.sin(angle)));
    x1 = x1 + xcentre;
    y1 = y1 + ycentre;
    point[0] = x1;
    point[1] = y1;
    return point;
  } //  Fin Calculx1y1

  private void fillPolygon(int[] xPoints, int[] yPoints, Canvas canvas) {
    // wallpath is a shared field and must be reset, or earlier arrows would be drawn again.
    wallpath.reset();
    wallpath.moveTo(xPoints[0], yPoints[0]);
    for (int i = 0; i < xPoints.length; i++) {
      wallpath.lineTo(xPoints[i], yPoints[i]);
    }
    wallpath.lineTo(xPoints[0], yPoints[0]);
    canvas.drawPath(wallpath, mPaint);
  }
} // Fin class
