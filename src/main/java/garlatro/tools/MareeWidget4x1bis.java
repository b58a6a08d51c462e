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
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Draws one day's tide curve into a fixed 1390 x 320 bitmap; the date, port and tide arrays are
 * static so the values read in onUpdate are shared with edition.
 */
public class MareeWidget4x1bis extends AppWidgetProvider {
    static int JJWidget, MMWidget, YYYYWidget, hhWidget, mnWidget;
    static String port = "";
    static double[] tmaree = new double[4], amplimaree = new double[4], sensmaree = new double[4];
    static int[] coeff = new int[2];
    Path wallpath = new Path();
    int dimxecran = 0, dimyecran = 0;
    double ampli_max = 0;
    double ampli_mini = 99.99;
    double max = 0;
    double min = 0;
    int echelle = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    double heureleversoleil = 0;
    double heurecouchersoleil = 0;

    //*************************************************************
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Logs the values left by the previous update before they are overwritten.
        Routines.debug("D\u00e9but onUpdate date = " + JJWidget + "/" + MMWidget + "/" + YYYYWidget + " port = " + port);
        Calendar day = Calendar.getInstance();
        hhWidget = day.get(Calendar.HOUR_OF_DAY);
        mnWidget = day.get(Calendar.MINUTE);
        YYYYWidget = day.get(Calendar.YEAR);
        // Calendar months are zero-based.
        MMWidget = day.get(Calendar.MONTH) + 1;
        JJWidget = day.get(Calendar.DAY_OF_MONTH);


        ComponentName maree = new ComponentName(context, MareeWidget4x1bis.class);
        int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(maree);


        for (int appWidgetId : appWidgetIds1) {

            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.maree_widget4x1bis);

            //Charge les data de sauvegarde si l'application est fermée (sinon ce sont les data de l'application en cours
            boolean verifappli = Routines.VerifAppli(context);
            // With a port loaded in the running app, its current data is used; otherwise saved
            // data is loaded, and its date replaces today's date.
            if (!Maree.port.equals("") && verifappli) {
                port = Maree.port;
                updateViews.setViewVisibility(R.id.lwidget4x1bis, View.VISIBLE);
            } else {
                //Sinon charge les données sauvegardées
                Routines.ChargeFichiers(context);
                port = Maree.ancienport;
                YYYYWidget = Maree.YYYY;
                MMWidget = Maree.MM;
                JJWidget = Maree.JJ;
            }

            //Remplissage du graphique *********************************
            edition(context, updateViews);




            //Lorsque l'on ouvre le widget ca lance l'activité Maree
            Intent intent = new Intent(context, Maree.class);
            // Request code 0 makes every widget instance share one PendingIntent; FLAG_IMMUTABLE
            // is required when targeting Android 12 or later.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.lview4x1bis, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }

    // ********************************************************************
    private void edition(Context context, RemoteViews updateViews) {
        Routines.debug("Début edition Widget4x1bis");

        //Initialisation projection
        dimxecran = 1390;
        // Every pixel offset below assumes these dimensions.
        dimyecran = 320;

        //Récupère les informations de marée et coeffs ports
        double[] marees = Routines.calcul_maree(context, YYYYWidget, MMWidget, JJWidget, 0, 0, 0, Maree.port);
        coeff = Routines.coefficient(context, YYYYWidget, MMWidget, JJWidget);
        for (int i = 0; i < tmaree.length; i++) {
            tmaree[i] = marees[i];
            amplimaree[i] = marees[i + 4];
            sensmaree[i] = marees[i + 9];
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, YYYYWidget);
        calendar.set(Calendar.MONTH, MMWidget - 1);
        calendar.set(Calendar.DAY_OF_MONTH, JJWidget);

        final Resources res = context.getResources();
        ampli_max = 0;
        ampli_mini = 99.99;
        for (int k = 0; k < 4; k++) {
            double hauteur = amplimaree[k];
            // A height of 0 or 99.99 marks an empty slot and is kept out of the bounds; if all
            // four are empty, the bounds stay at 0 and 99.99.
            if (hauteur == 0 || hauteur == 99.99) {
            } else {
                hauteur = hauteur + Maree.niveau_moyen;
                if (hauteur > ampli_max) ampli_max = hauteur;
                if (hauteur < ampli_mini) ampli_mini = hauteur;
            }
        }
        double ampli_max1 = ampli_max;
        double ampli_mini1 = ampli_mini;
//===============
        //Arrondi graphiques
        ampli_max = Math.round(ampli_max1 + 0.5);
        ampli_mini = Math.round(ampli_mini1 - 0.5);
        //******************
        echelle = 1;
        // Nearest-unit values, unlike the padded bounds above. The threshold lines use the
        // curve's mapping, from height 0.
        max = (int) Math.round(ampli_max1);
        min = (int) Math.round(ampli_mini1);
        Routines.debug("edition ampli_max = " + ampli_max + " ampli_mini = " + ampli_mini + " echelle = " + echelle);


        //************************************
        final Bitmap bitmap = Bitmap.createBitmap(dimxecran, dimyecran, Bitmap.Config.ARGB_8888);
        final Canvas bitmapCanvas = new Canvas(bitmap);

        bitmapCanvas.drawPath(wallpath, mPaint);
        //Fond blanc du chronogramme
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        bitmapCanvas.drawRect(0, 0, Maree.largeurecran, Maree.hmax, mPaint);


        //***********************************Calcul et dessin de la courbe
        //Nombre de pas de 1/2 heures entre 00 et 24H
        double heurehiverete = Maree.heurehiver;
        if (Routines.hiverete(YYYYWidget, MMWidget, JJWidget).equals("ete"))
            heurehiverete = Maree.heureete;//hivers-été
        // Number of half-hour steps in the seasonal offset, e.g. an offset of 2 h gives 4.
        int dmaree = (int) (2 * (heurehiverete));


        //Lever et coucher du soleil
        Routines.debug("CalculJour " + "max = " + max + " ampli_max = " + ampli_max + " min = " + min + " ampli_mini = " + ampli_mini + " echelle = " + echelle);
        int decalage = (int) Maree.heurehiver;
        if (Routines.hiverete(YYYYWidget, MMWidget, JJWidget).equals("ete"))
            decalage = (int) Maree.heureete;
        //Heure hiver d'été pour le calcul du soleil/couché
        int[] tsun;
        tsun = Routines.levercouchersoleil(0, YYYYWidget, MMWidget, JJWidget, Maree.latitude, Maree.longitude, decalage);
        // For these two ports the sun times are computed with one hour more of offset.
        if (Maree.port.equals("Arcachon") || Maree.port.equals("Brest"))
            tsun = Routines.levercouchersoleil(0, YYYYWidget, MMWidget, JJWidget, Maree.latitude, Maree.longitude, decalage + 1);
        // tsun[3] and tsun[4] are read as hour and minute, e.g. 7 and 45 give 7.75.
        heureleversoleil = tsun[3] + tsun[4] / 60D;//En heures décimales
        tsun = Routines.levercouchersoleil(1, YYYYWidget, MMWidget, JJWidget, Maree.latitude, Maree.longitude, decalage);
        if (Maree.port.equals("Arcachon") || Maree.port.equals("Brest"))
            tsun = Routines.levercouchersoleil(1, YYYYWidget, MMWidget, JJWidget, Maree.latitude, Maree.longitude, decalage + 1);
        heurecouchersoleil = tsun[3] + tsun[4] / 60D;//En heures décimales

        //Remplissage coucher et lever de soleil
        mPaint.setColor(0x550000FF);
        // Hours map to x with a 10 px margin each side: 7.75 h gives 1370 * 7.75 / 24 + 10 = 452;
        // night is shaded from the left edge to sunrise and from sunset to the right edge.
        int x0 = (int) ((dimxecran - 20) * heureleversoleil / 24D + 10);
        bitmapCanvas.drawRect(10, 10, x0, 300, mPaint);
        x0 = (int) ((dimxecran - 20) * heurecouchersoleil / 24D + 10);
        bitmapCanvas.drawRect(x0, 10, dimxecran - 10, 300, mPaint);

        //Limites du graphique
        int ycourant = 0;
        int xcourant = 0;
        for (int i = 0; i <= 48; i++) {
            // The height is sampled at (i - dmaree)/2 hours, which turns local clock time back
            // into the offset-free time Routines.amplitude works in; with dmaree = 4, i = 0
            // samples at -2 h.
            double ampli = Routines.amplitude((i - dmaree) / 2D, Maree.port);//Calcule de la hauteur toutes les 1/2 heures
            ampli = ampli + Maree.niveau_moyen;//hauteur + hauteur moyenne du port
            // The two half-hour terms cancel to i/2, so x depends only on i: 1370 px spread
            // over 48 steps plus the 10 px margin, ending at x = 1380 for i = 48.
            int x = (int) ((dimxecran - 20) * ((i - dmaree) / 2D + dmaree / 2D) / 24D + 10);
            // Height 0 maps to y = 300 and ampli_max to y = 10; the grid lines below use a
            // different mapping, with ampli_mini at y = 310.
            int y = (int) ((dimyecran - 20D) - (dimyecran - 30D) * (ampli) / ampli_max / echelle);
            Routines.debug("onDraw amplitude = " + ampli + " x = " + x + " y = " + y);

            //Courbe
            if (i != 0) {
                mPaint.setColor(Color.GREEN);
                mPaint.setStrokeWidth(5);
                bitmapCanvas.drawLine(xcourant, ycourant, x, y, mPaint);

                //Remplissage de la surface colorée
                //ycourant et y +2 pour que les remplissages se chevauchent
                mPaint.setColor(0xCC0000FF);
                mPaint.setStyle(Paint.Style.FILL);
                // Reset for each segment so the fill path holds one quadrilateral down to y = 310.
                wallpath.reset();
                wallpath.moveTo(xcourant, dimyecran - 10);
                wallpath.lineTo(xcourant, ycourant + 2);
                wallpath.lineTo(x, y + 2);
                wallpath.lineTo(x, dimyecran - 10);
                wallpath.lineTo(xcourant, dimyecran - 10);
                bitmapCanvas.drawPath(wallpath, mPaint);

            }
            xcourant = x;
            ycourant = y;
        }

//************************Affiche grille
        //AXES AXES
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(1);

        double mmax = ampli_max;
        double mmini = ampli_mini;
        //Limites hauteurs d'eau en mètres ou feet
        if (Maree.unitehauteur.equals("metres")) {
            mmax = ampli_max;
            mmini = ampli_mini;
        } else {
            mmax = Routines.convertmetrefeet(mmax, 0);
            mmini = Routines.convertmetrefeet(mmini, 0);
        }

        // One line per whole unit from the truncated min to the truncated max, both included.
        for (int i = (int) mmini; i < ((int) mmax + 1); i++) {
            double niveau = i;
            if (Maree.unitehauteur.equals("metres")) {
                niveau = i;
            } else {
                niveau = Routines.convertmetrefeet(99.9, i);
            }
            // Grid y runs from y = 310 at ampli_mini to y = 10 at ampli_max; the zero line is
            // drawn thicker.
            int y = (int) ((dimyecran - 10D) - (dimyecran - 20D) * (niveau - ampli_mini) / (ampli_max - ampli_mini) / echelle);
            if (niveau == 0.0) {
                mPaint.setStrokeWidth(3);
            } else {
                mPaint.setStrokeWidth(1);
            }
            mPaint.setColor(Color.BLACK);
            bitmapCanvas.drawLine(10, y, dimxecran - 10, y, mPaint);
        }


        //****************************************************
        //*****************Heures (Horizontal)*******************
        //****************************************************
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(25);

        x0 = 10;
        // The step is integer division, 1370 / 24 = 57, so the 25th line sits at 10 + 24 * 57 =
        // 1378, two pixels short of the curve's end.
        for (int i = 0; i < 25; i++) {
            mPaint.setColor(Color.BLACK);
            bitmapCanvas.drawLine(x0, 10, x0, 300, mPaint);//verticales 0,6, 12, 18, 24H,,,,,
            x0 = x0 + ((dimxecran - 20) / 24);
        }


        //*********************************************************************** Heure courante en trait rouge
//=======================
        //Affichage heure courantes
        Calendar cal0 = Calendar.getInstance();
        int YYYY0 = cal0.get(Calendar.YEAR);
        int MM0 = cal0.get(Calendar.MONTH);
        int JJ0 = cal0.get(Calendar.DAY_OF_MONTH);


        // The red now-line is drawn only when the widget shows today; MM0 is zero-based, hence the
        // +1.
        if ((YYYY0 == (YYYYWidget)) && (MM0 + 1 == (MMWidget)) && (JJ0 == (JJWidget))) {
            int hh = cal0.get(Calendar.HOUR_OF_DAY);
            int mn = cal0.get(Calendar.MINUTE);
            double hduj = hh + mn / 60D;

            mPaint.setColor(Color.RED);
            mPaint.setStrokeWidth(9);
            x0 = (int) ((dimxecran - 20) * hduj / 24D + 10);
            bitmapCanvas.drawLine(x0, 20, x0, 300, mPaint);

        }
        //*********************************************************************** Nom du port et haut-coeff

        //Affichage nom du port
        x0 = dimxecran - 20;
        // The box width allows about 25 px per character of the port name.
        int taillepourrec = (Maree.port.length()) * 25;
        int y = dimyecran;
        int x = x0;

        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.WHITE);//Rectangle
        mPaint.setStyle(Paint.Style.FILL);
        int ww = x0 - taillepourrec;
        int yy = y - 22;
        bitmapCanvas.drawRect(ww, yy, x0, yy - 45, mPaint);

        mPaint.setColor(0x550000FF);
        mPaint.setTextSize(50);
        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        bitmapCanvas.drawText(Maree.port, ww + 4, y - 27, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(1);
        //Ligne seuil et texte

        //---------------AFFICHAGE ALERTE multiples---------------
        if ((Maree.seuil != 0 && Maree.affichseuil) || (Maree.ajustseuil)) {
            mPaint.setColor(Color.RED);
            mPaint.setTextSize(25);
            x = Maree.largeurecran / 2;
            String chaine = res.getString(R.string.attention1);
            bitmapCanvas.drawText(chaine, x - 375, 35, mPaint);

            mPaint.setColor(Color.GREEN);
            mPaint.setStrokeWidth(3);
            y = (int) ((dimyecran - 20D) - (dimyecran - 30D) * Maree.seuil / ampli_max / echelle);
            mPaint.setStrokeWidth(4);
            bitmapCanvas.drawLine(10, y, dimxecran - 10, y, mPaint);
            mPaint.setStrokeWidth(1);
        }
        //---------------AFFICHAGE ALERTE multiples---------------
        if ((Maree.seuil2 != 0 && Maree.affichseuil) || (Maree.ajustseuil)) {
            mPaint.setColor(Color.RED);
            mPaint.setTextSize(25);
            x = Maree.largeurecran / 2;
            String chaine = res.getString(R.string.attention1);
            bitmapCanvas.drawText(chaine, x - 375, 35, mPaint);

            mPaint.setColor(Color.GREEN);
            mPaint.setStrokeWidth(3);
            y = (int) ((dimyecran - 20D) - (dimyecran - 30D) * Maree.seuil2 / ampli_max / echelle);
            mPaint.setStrokeWidth(4);
            bitmapCanvas.drawLine(10, y, dimxecran - 10, y, mPaint);
            mPaint.setStrokeWidth(1);
        }
        //*********************************************************************** PM ou BM


        //Boucle affichage des marées PM et BM
        for (int k = 0; k < tmaree.length; k++) {
            // A height of exactly 0 or the empty-slot marker 99.99 skips a slot here.
            if (amplimaree[k] != 0 && amplimaree[k] != 99.99) {
                double hpm = 0;// En heures décimales
                if (Routines.hiverete(YYYYWidget, MMWidget, JJWidget).equals("ete"))//hivers-été
                    hpm = tmaree[k] + Maree.heureete;
                else//hivers-été
                    hpm = tmaree[k] + Maree.heurehiver;

                // Fond blanc des PM et BM
                //Selon l'affichage en heures anglaises ou européennes on ajuste les PM et BM pour ce retrouver au bon emplacement
                int offsethanglais = 0;
                // The 24-hour layout is used whenever hours are European; 12-hour times get the 70 px
                // wider box shifted further left.
                if (Maree.formatheures.equals("europe")) {
                    x0 = (int) ((dimxecran - 20) * hpm / 24D + -60);
                } else {
                    offsethanglais = 70;
                    x0 = (int) ((dimxecran - 20) * hpm / 24D + -130);
                }

                //On décale le PM ou BM lorsqu'il se trouve à gauche ou à droite du graphique (0H et 24H)
                if (x0 < 20)
                    x0 = 20;
                if (x0 > dimxecran - 150)
                    x0 = dimxecran - 150;

                // --------------Remplissage des rectangles autour des heures PM et BM---------------------
                int y0 = dimyecran / 2;

                mPaint.setColor(Color.WHITE);//Rectangle
                mPaint.setStyle(Paint.Style.FILL);
                bitmapCanvas.drawRect(x0, y0 - 50, x0 + 150 + offsethanglais, y0 + 40, mPaint);

                // Heures PM et BM
                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(50);
                bitmapCanvas.drawText(Routines.formatheure(5, tmaree[k], YYYYWidget, MMWidget, JJWidget), x0, y0 - 10, mPaint);//Horaire PM et BM

                // Hauteur PM et BM
                if (hpm < 24)
                    bitmapCanvas.drawText(Routines.Affichmesure(amplimaree[k] + Maree.niveau_moyen, 0, 2, true), x0, y0 + 30, mPaint);
            }
        }


        //*********************************************************************** Coeff
        //Coefficient ***************
        if (!Maree.Appli.equals("TideUS") && !Maree.Appli.equals("World")) {
            int[] coeff0 = Routines.coefficient(context, YYYYWidget, MMWidget, JJWidget);
            int co1 = coeff0[0];//Coeff principal
            int co2 = coeff0[1];//Coeff secondaire
            int coeff1;
            // A zero secondary coefficient means a single one; otherwise the mean is truncated,
            // e.g. 85 and 90 give 87.
            if (co2 == 0) coeff1 = co1;//calcul coeff si moyenne
            else coeff1 = (co1 + co2) / 2;

            x0 = dimxecran / 2;
            y = dimyecran;
            x = x0;

            mPaint.setStrokeWidth(6);
            mPaint.setColor(Color.WHITE);//Rectangle
            mPaint.setStyle(Paint.Style.FILL);
            bitmapCanvas.drawRect(x - 120, y - 67, x + 150, y - 25, mPaint);

            mPaint.setColor(Color.RED);//Coeff
            mPaint.setTextSize(50);
            mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            String coefftxt = res.getString(R.string.coeff) + " " + coeff1;
            bitmapCanvas.drawText(coefftxt, x - 105, y - 27, mPaint);


            //Remplissage autour du coeff
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.GREEN);//Contour
            // The outline sits 2 px outside the white box on each side.
            bitmapCanvas.drawRect(x - 122, y - 69, x + 152, y - 23, mPaint);

            mPaint.setStyle(Paint.Style.FILL);

            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(1);
            mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }

        //*********************************************************************** FIN DessinGraphique******************************************************************************************

        updateViews.setImageViewBitmap(R.id.main_view4x1bis, bitmap);
    }//fin procedure edition


}
