/*
 * Draws a moon-phase picture each time the view is drawn: a white background, the outline of one
 * half of a disc whose radius is three-eighths of the width, an arc of a second circle for the
 * terminator, and the phase text on top. onDraw asks Routines for the phase codes and the fraction
 * for the stored date on every draw. The date and drawing size come from the six-argument
 * constructor.
 */
package garlatro.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

public class DessinLune extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int YYYY,MM,JJ;
    float largeur,hauteur;
    Context context;

    public DessinLune(Context context) {
        super(context);
    }

    public DessinLune(Context context,int YYYYin, int MMin, int JJin,float largeurin,float hauteurin) {
        super(context);
        YYYY = YYYYin;
        MM = MMin;
        JJ = JJin;
        largeur = largeurin;
        hauteur = hauteurin;
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Routines.debug("Début onDraw");
        super.onDraw(canvas);
        mPaint.setColor(CalculJour.Color_0xFF000000);
        Routines.debug("DessinLune YYYY = "+YYYY+" MM = "+MM+" JJ = "+JJ);
        String[] phaselune = Routines.CalculPhaseLune(context, YYYY, MM, JJ);
        String PhaseLune = phaselune[0];
        String sPhaseLune = phaselune[1];
        double fractionlune = Routines.fractionlune(YYYY,MM,JJ);
        Routines.debug("Dessin lune Phase de la lune PhaseLune = "+sPhaseLune+" fractlune = "+fractionlune);
        // Maps the fractions 0, 0.5 and 1 to 1, 0 and -1. The terminator arc below crosses the
        // horizontal diameter at the absolute value of this number times the radius from the disc
        // centre.
        double terminateur = (0.5 - fractionlune) / 0.5;

        Routines.debug("Début paint ----------------------------");
        float xmax,ymax;
        ymax = hauteur;
        xmax = largeur;
        mPaint.setColor(CalculJour.Color_0xFFFFFFFF);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0,0,largeur,hauteur,mPaint);
        double rayon,r1,delta,alpha,angle;
        rayon = 3.0*xmax/8.0;
        delta = 0;
        // offset of the terminator circle centre from the disc centre
        if (terminateur != 0) {delta = (terminateur*terminateur*rayon-rayon)/(2*terminateur); }
        // r1 is the distance from the terminator circle's centre to the top and bottom of the
        // disc, so that circle passes through both. For fraction 0.25, terminateur is 0.5, delta
        // is -0.75 × rayon, r1 is 1.25 × rayon and angle is about 126.87 degrees.
        r1 = Math.sqrt(Math.pow(delta,2.0)+Math.pow(rayon,2.0));
        angle = Math.toDegrees(Math.atan2(rayon,delta));
        Routines.debug("angle = " + angle);
        mPaint.setColor(CalculJour.Color_0xFF000000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        Routines.debug("DessinLune PhaseLune = " + sPhaseLune);
        // These two codes get the left half of the outline, swept clockwise on the y-down canvas
        // from the bottom (90) to the top (270). Other codes get the right half and the mirrored
        // terminator.
        if (sPhaseLune.equals("PL") || sPhaseLune.equals("DQ"))
        {
            canvas.drawArc(new RectF((float)(xmax/2.0-rayon),(float)(ymax/2.0-rayon),(float)(xmax/2.0+rayon),(float)(ymax/2.0+rayon)),90,180,false,mPaint);
            float x1, x2, y1, y2;
            x1 = (float)(xmax/2.0-delta-r1); y1 = (float)(ymax/2.0-r1); x2 = (float)(xmax/2.0-delta+r1); y2 = (float)(ymax / 2.0 +r1);
            RectF rectf = new RectF(x1, y1, x2, y2);
            // Both ends of each arc are the disc's bottom and top points. Above 90 degrees the arc
            // runs through the terminator circle's left side, and below 90 through its right side.
            // At exactly 90 no arc is drawn unless the fraction is 1, which closes the outline
            // into a full circle.
            if (angle > 90)
            {
                canvas.drawArc(rectf,(float)angle ,(float)((180.0-angle)*2),false ,mPaint);
            }
            else if (angle != 90 || fractionlune == 1)
            {
                canvas.drawArc(rectf,(float) -angle ,(float)(angle*2),false,mPaint);
            }
        }
        else
        {
            canvas.drawArc(new RectF((float)((xmax/2.0)-rayon),(float)(ymax/2.0-rayon),(float)(xmax/2.0+rayon),(float)(ymax/2.0+rayon)),90,-180,false,mPaint);
            float x1, x2, y1, y2;
            x1=(float)(xmax/2.0+delta-r1); y1=(float)(ymax/2-r1); x2=(float)(xmax/2.0+delta+r1); y2=(float)(ymax /2 +r1);
            RectF rectf = new RectF(x1, y1, x2, y2);

            if (angle > 90)
            {
                // arc angle measured from the opposite side of the terminator circle
                alpha = Math.toDegrees(Math.atan2(rayon,-delta));
                canvas.drawArc(rectf,(float)alpha ,(float)(alpha*-2),false,mPaint);
            }
            else if (angle != 90 || fractionlune == 1)
            {
                canvas.drawArc(rectf,(float)(180.0-angle) ,(float)(angle *2),false,mPaint);
            }
        }


        // At exactly 0.5, terminateur is 0, delta stays 0 and angle is 90, so neither arc branch
        // draws and a vertical diameter marks the terminator.
        if (fractionlune == 0.5)  canvas.drawLine(largeur/2,(float)(hauteur/2-rayon),largeur/2, (float)(hauteur/2 +rayon),mPaint);
        double taille;
        taille = largeur/2;

        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextSize((float)taille);
        // The text size is half the width, x is 0 and the baseline sits half a text size below the
        // middle.
        canvas.drawText(PhaseLune, (float)(taille-taille),(float)(hauteur/2+taille/2),mPaint);
    }
}
