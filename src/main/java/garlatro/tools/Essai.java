/*
 * Builds a tide-clock screen for the current clock time, on either today's date or a saved one. It
 * gathers the tides of the previous, chosen and next days into one time-ordered table, picks the
 * last high tide already passed with the following low and high, and draws a dial into a bitmap.
 * onCreate sets the static date and time fields and the coefficient before calling edition, which
 * reads them. The fall from high to low maps to 0–180 degrees clockwise from the top and the rise
 * to the next high maps to 180–360, with twelve labelled steps and a needle.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class Essai extends Activity {
    /**
     * Twelve static slots in time order, shared by all instances: 0–3 hold the previous day, 4–7
     * the chosen day and 8–11 the next day. Times are Julian dates and 99.99 marks an empty slot.
     * The selection loop treats a sensmaree of 1 as a high.
     */
    static double[] tmaree = new double[12];
    static double[] amplimaree = new double[12];
    static double[] sensmaree = new double[12];
    static String port = "";
    /**
     * Twelve dial steps: six evenly spaced times from mareehaute[0] toward mareebasse, then six
     * from mareebasse toward mareehaute[1], with the predicted height at each.
     */
    double[] tmarnage = new double[12];
    double[] hmarnage = new double[12];
    static double mareebasse;
    double[] hmareehaute = new double[2];
    static double[] mareehaute = new double[2];
    double hmareebasse;
    Path wallpath = new Path();
    int dimxecran = 0;
    int dimyecran = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 99 means not yet computed; edition sets it to the needle position in degrees.
     */
    int angle = 99;
    double arcdebut;
    double arcfin;
    static int hhWidget;
    static int mnWidget;
    static int YYYYWidget;
    static int MMWidget;
    static int JJWidget;
    int coefficient;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.essai);
        Routines.debug("Début Essai");
        Routines.debug("Début onUpdate date = "+JJWidget+"/"+MMWidget+"/"+YYYYWidget+" port = "+port);
        Context context = this.getApplicationContext();
        Calendar c = Calendar.getInstance();
        hhWidget = c.get(Calendar.HOUR_OF_DAY);
        mnWidget = c.get(Calendar.MINUTE);
        YYYYWidget = c.get(Calendar.YEAR);
        MMWidget = c.get(Calendar.MONTH) + 1;
        JJWidget = c.get(Calendar.DATE);

        boolean VerifAppli = Routines.VerifAppli(context);

        LinearLayout lwidget4x4bis = this.findViewById(R.id.lwidget4x4bis);
        // When a port is set and the check passes, the clock date is kept. Otherwise the files are
        // reloaded and the saved port and date take over.
        if (!Maree.port.equals("") && VerifAppli) {
            port = Maree.port;
            lwidget4x4bis.setVisibility(View.VISIBLE);
        }
        else {
            Routines.ChargeFichiers(context);
            port = Maree.ancienport;
            YYYYWidget = Maree.YYYY;
            MMWidget = Maree.MM;
            JJWidget = Maree.JJ;  }
        if (!Maree.Appli.equals("TideUS") && !Maree.Appli.equals("World")) {
            int[] coeff = Routines.coefficient(context, YYYYWidget, MMWidget, JJWidget);
            coefficient = coeff[0];
            // When a second value is present, the two are averaged with integer division, so 80
            // and 85 give 82.
            if (coeff[1] != 0) coefficient = (coeff[0] + coeff[1]) / 2;
        }
        edition(context);
    }
    private void edition(Context context){
        Routines.debug("Début edition Widget4x4bis");
        String portActif = " "+Maree.port;
        TextView lportwidget = this.findViewById(R.id.widget_port4x4bis);
        lportwidget.setText(portActif);
        // Only times and directions are reset. Slots still at 99.99 are skipped by the scans
        // below.
        for (int i = 0; i< tmaree.length; i++) { tmaree[i] = 99.99; sensmaree[i] = 0.0; }
        mareehaute[0] = 99.99;
        mareehaute[1] = 99.99;
        mareebasse = 99.99;
        double tabmaree;
        // calcul_maree gives up to four times of the day in decimal hours at 0–3, their heights at
        // 4–7 and their directions at 9–12. Each loop copies them into the slots for its day.
        double[] result = Routines.calcul_maree(context,YYYYWidget,MMWidget,JJWidget,0,0,0,Maree.port);
        int[] jdate;
        for(int i = 4; i<8; i++) {
            int heurem, minutem;
            tabmaree = result[i - 4];
            if (tabmaree == 99.99) continue;
            heurem = (int) tabmaree;
            // Turns decimal hours into minutes: 14.5 gives (1450 − 1400) × 60 / 100 = 30.
            minutem = (int) (((tabmaree * 100) - heurem * 100) * 60 / 100);
            tabmaree = Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, heurem, minutem, 0);
            tmaree[i] = tabmaree;
            sensmaree[i] = result[i + 5];
            amplimaree[i] = result[i];
        }
        // Shifting from noon lands in the middle of the neighbouring day, so jdtodate returns that
        // day's year, month and day at indices 0–2.
        jdate = Routines.jdtodate(Routines.JourJulien(YYYYWidget,MMWidget,JJWidget,12,0,0)-1);
        result = Routines.calcul_maree(context,jdate[0],jdate[1],jdate[2],0,0,0,Maree.port);
        for(int i = 0; i<4; i++) {
            int heurem,minutem;
            tabmaree = result[i] ;
            if (tabmaree == 99.99) continue;
            heurem = (int)tabmaree;
            minutem = (int)(((tabmaree*100)-heurem*100)*60/100);
            tabmaree = Routines.JourJulien(jdate[0],jdate[1],jdate[2],heurem,minutem,0);
            tmaree[i] = tabmaree;
            sensmaree[i] = result[i+9];
            amplimaree[i] = result[i+4];
        }
        jdate = Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, 12, 0, 0) + 1);
        result = Routines.calcul_maree(context,jdate[0],jdate[1],jdate[2],0,0,0,Maree.port);
        for(int i = 8; i<12; i++) {
            int heurem,minutem;
            tabmaree = result[i - 8];
            if (tabmaree == 99.99) continue;
            heurem = (int)tabmaree;
            minutem = (int)(((tabmaree*100)-heurem*100)*60/100);
            tabmaree = Routines.JourJulien(jdate[0],jdate[1],jdate[2],heurem,minutem,0);
            tmaree[i] = tabmaree;
            sensmaree[i] = result[i + 1];
            amplimaree[i] = result[i - 4];
        }
        // The current time as a Julian date, moved back by the summer or winter offset in hours
        // (divided by 24 to give days) so it compares with the slot times.
        double heurecourante = Routines.JourJulien(YYYYWidget,MMWidget,JJWidget,hhWidget,mnWidget,0)-((Routines.hiverete(YYYYWidget,MMWidget,JJWidget).equals("ete")) ? Maree.heureete : Maree.heurehiver)/24.0;
        // Keeps the last high tide already passed. It relies on highs and lows alternating, so the
        // next filled slot b is the next low and the one after it, h, the next high.
        for(int i = 0; i<12; i++) {
            // A later passed high overwrites an earlier one, so the last high before heurecourante
            // wins. If none has passed, mareehaute and mareebasse keep 99.99.
            if (sensmaree[i] == 1) {
                if (tmaree[i] != 99.99 && heurecourante >= tmaree[i]) {
                    int b = i + 1;
                    while (tmaree[b] == 99.99) b++;
                    int h = b + 1;
                    while (tmaree[h] == 99.99) h++;
                    mareehaute[0] = tmaree[i];
                    hmareehaute[0] = amplimaree[i];
                    mareebasse = tmaree[b];
                    hmareebasse = amplimaree[b];
                    mareehaute[1] = tmaree[h];
                    hmareehaute[1] = amplimaree[h];
                }
            }
            jdate = Routines.jdtodate(tmaree[i]);
            Routines.debug("marees i = "+i+" maree = "+tmaree[i]+" heure = "+jdate[3]+""+jdate[4]+" ampli = "+(amplimaree[i]+Maree.niveau_moyen)+" sens = "+sensmaree[i]);
        }
        // One sixth of the high-to-low interval, in days. A 6-hour fall gives 0.25 / 6, one hour
        // per step.
        double deltam = (mareebasse - mareehaute[0])/6;
        for(int i = 0; i<6; i++) {
            tmarnage[i] = mareehaute[0] + i * deltam;
            int[] datej = Routines.jdtodate(tmarnage[i]);
            // constituents gets the step's date before amplitude, which receives only the hour and
            // the port.
            Routines.constituents(context,datej[0],datej[1],datej[2],0,0,0,Maree.port);
            double heurem1 = Routines.converdoubleheure(datej[3],datej[4],"");
            double hauteur = Routines.amplitude((heurem1), Maree.port) + Maree.niveau_moyen;
            hmarnage[i] = hauteur;
        }
        deltam = (mareehaute[1] - mareebasse)/6;
        for(int i = 6; i<12; i++) {
            tmarnage[i] = mareebasse + (i-6) * deltam;
            int[] datej = Routines.jdtodate(tmarnage[i]);
            Routines.constituents(context,datej[0],datej[1],datej[2],0,0,0,Maree.port);
            double heurem1 = Routines.converdoubleheure(datej[3],datej[4],"");
            double hauteur = Routines.amplitude((heurem1), Maree.port) + Maree.niveau_moyen;
            hmarnage[i] = hauteur;
        }
        for(int i = 0; i<12; i++) {
            int[] datej = Routines.jdtodate(tmarnage[i]);
            double heuredc = datej[3] +  datej[4] / 60.0;
            Routines.debug( "Essai marnage tmarnage = "+tmarnage[i]+" heure = "+Routines.formatheure(5,heuredc,datej[0],datej[1],datej[2])+" hauteur = "+ Routines.Affichmesure(hmarnage[i], 0, 2, true));
        }
        if (angle == 99) {
            // After the low, the angle runs from 180 to 360 over the rise; before it, from 0 to
            // 180 over the fall. With the low at 6 h, the next high at 12.4 h and the time 9.2 h,
            // the angle is 180 × 3.2 / 6.4 + 180 = 270.
            if (heurecourante > mareebasse) angle = (int) (180 * ((heurecourante - mareebasse) / (mareehaute[1] - mareebasse))) + 180;
            else {
                angle = (int) (180 * ((heurecourante - mareehaute[0]) / (mareebasse - mareehaute[0])));
            }
        }
        Routines.debug("marees haute1 = "+mareehaute[0]+" heurecourante = "+heurecourante+" maree basse = "+mareebasse+" maree haute2 = "+mareehaute[1]+" angle = "+angle+" date = "+YYYYWidget+MMWidget+JJWidget);
        int[] datej = Routines.jdtodate(mareehaute[0]);
        int[] datej1 = Routines.jdtodate(mareehaute[1]);
        int[] datej2 = Routines.jdtodate(mareebasse);
        int[] datej3 = Routines.jdtodate(heurecourante);
        Routines.debug("marees haute1 = "+datej[3]+"h"+datej[4]+" heurecourante = "+datej3[3]+"h"+datej3[4]+" maree basse = "+datej2[3]+"h"+datej2[4]+" maree haute2 = "+datej1[3]+"h"+datej1[4]+" angle = "+angle);
        TextView pm = this.findViewById(R.id.pm4x4bis);
        TextView pm1 = this.findViewById(R.id.pm14x4bis);
        TextView heuremarbasse = this.findViewById(R.id.heurebm4x4bis);
        TextView hauteurmarbasse= this.findViewById(R.id.hauteurbm4x4bis);
        double heuredc = datej[3] +  datej[4] / 60.0;
        String s = Routines.formatheure(5,heuredc,YYYYWidget,MMWidget,JJWidget);
        // Before the low, the passed high gets the large size; after it, the coming high does.
        if (angle < 180) pm.setTextSize(30);
        else pm.setTextSize(15);
        pm.setText((Maree.hauteur ? s+" "+" "+Routines.Affichmesure(hmareehaute[0]+Maree.niveau_moyen, 0, 2, true) : s));
        heuredc = datej1[3] +  datej1[4] / 60.0;
        s = Routines.formatheure(5,heuredc,YYYYWidget,MMWidget,JJWidget);
        if (angle < 180) pm1.setTextSize(15);
        else pm1.setTextSize(30);
        pm1.setText((Maree.hauteur ? s+" "+" "+Routines.Affichmesure(hmareehaute[1]+Maree.niveau_moyen, 0, 2, true) : s));
        heuredc = datej2[3] +  datej2[4] / 60.0;
        heuremarbasse.setText(Routines.formatheure(5,heuredc,YYYYWidget,MMWidget,JJWidget));
        hauteurmarbasse.setText((Maree.hauteur ? Routines.Affichmesure(hmareebasse+Maree.niveau_moyen, 0, 2, true) : ""));
        int hauteur = 900;
        Routines.debug("hauteur = "+hauteur);
        // The dial geometry is fixed in bitmap pixels: centre (695, 450), outer blue disc of
        // radius 440, and inner disc of radius 420, which is the oval used by the arc.
        Bitmap bitmap = Bitmap.createBitmap(1390, hauteur, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(wallpath, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawOval(new RectF(645,400,745,500), mPaint);
        mPaint.setColor(Color.BLUE);
        canvas.drawOval(new RectF(255,10,1135,890), mPaint);
        mPaint.setColor(0xFF0099FF);
        RectF oval = new RectF(275,30,1115,870);
        canvas.drawOval(oval, mPaint);
        mPaint.setColor(Color.WHITE);
        // The paint is still FILL, so drawArc without the centre fills a white segment cut by a
        // horizontal chord and centred on the top. An angle of 90 or 270 whitens the upper half,
        // 180 the whole disc, and 0 or 360 nothing.
        if (angle <= 180) {
            arcdebut = -angle-90;
            arcfin = angle*2;
        }
        else {
            arcdebut = angle-90;
            arcfin = 360-(angle-180)*2;
        }
        canvas.drawArc(oval, (float) arcdebut, (float) arcfin, false, mPaint);
        mPaint.setStrokeWidth(10);
        mPaint.setTextSize(50);
        // Each turn draws the tick at the top, then rotates -90 so the label at x 1145 lies along
        // the radius above it, undoes that, and turns 30 degrees. Twelve turns add up to 360, so
        // the canvas ends where it began and step i sits i × 30 degrees clockwise from the top,
        // the same scale as the needle.
        for (int i = 0; i<12 ; i++) {
            mPaint.setColor(Color.BLUE);
            canvas.drawLine(695,30,695,80,mPaint);
            mPaint.setColor(Color.RED);
            datej = Routines.jdtodate(tmarnage[i]);
            heuredc = Routines.converdoubleheure(datej[3],datej[4],"");
            canvas.rotate(-90F,695F,450F);
            canvas.drawText(Routines.formatheure(5,heuredc,YYYYWidget,MMWidget,JJWidget)+" "+Routines.Affichmesure(hmarnage[i], 0, 2, true),1145F,450F,mPaint);
            canvas.rotate(90F,695F,450F);
            canvas.rotate(30F,695F,450F);
        }
        mPaint.setColor(Color.RED);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(20);
        // The needle runs from 80 px behind the centre to 400 px out, turned by angle. The thicker
        // segment starts 80 px in front of the centre, and the hub and grey dot cover the middle.
        int[] p1 =  Calculx1y1(695,530,angle,695,450);
        int[] p2 =  Calculx1y1(695,50,angle,695,450);
        canvas.drawLine(p1[0],p1[1],p2[0],p2[1],mPaint);
        mPaint.setStrokeWidth(40);
        p1 =  Calculx1y1(695,370,angle,695,450);
        p2 =  Calculx1y1(695,50,angle,695,450);
        canvas.drawLine(p1[0],p1[1],p2[0],p2[1],mPaint);
        canvas.drawOval(new RectF(655,410,735,490), mPaint);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawOval(new RectF(687,442,703,458), mPaint);
        mPaint.setColor(Color.BLUE);
        mPaint.setTextSize(100);
        canvas.drawText("Coef "+coefficient,515,350,mPaint);
        Routines.debug("Essai heure marée = "+Routines.formatheure(5,tmaree[0],YYYYWidget,MMWidget,JJWidget));
        ImageView image = this.findViewById(R.id.main_view4x4bis);
        image.setImageBitmap(bitmap);
    }

    // rotates the point (x0,y0) by angle degrees around the centre (x1,y1)
    private int[] Calculx1y1(int x0, int y0, double angle, int x1, int y1){
        int x = x0-x1;
        int y = y0-y1;
        // This holds the squared distance; the square root is taken below.
        double radius = (x*x +y*y);
        double angle1 = Math.atan2(y, x);
        // Adding the angle turns the point clockwise on the y-down canvas. For (695, 50) around
        // (695, 450) with angle 90, the direction goes from -90 to 0 degrees and the result is
        // (1095, 450).
        angle1 = angle1-Math.toRadians(0-angle);
        while (angle1 < 0){ angle1 = angle1+2*Math.PI;}
        while (angle1 > 2*Math.PI){ angle1 = angle1-2*Math.PI;}
        // The int casts truncate toward zero, so a result can be a pixel off.
        int x3 = (int) (Math.sqrt(radius) * Math.cos(angle1));
        int y3 = (int) (Math.sqrt(radius) * Math.sin(angle1));
        x3 = x1+x3; y3 = y1+y3;
        return new int[]{x3, y3};
    }



}
