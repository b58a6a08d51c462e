/*
 * Draws every loaded port as a dot on a map scaled to fit the view, and opens the day view of the
 * port nearest a tap. The Carte view computes screen positions and label places in onSizeChanged
 * from the latitude and longitude columns of Maree.ports. onDraw only paints them, and
 * onTouchEvent picks the closest dot and hands it to ChoixPorts.Choix.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ChoixPortsCarte extends Activity {

	//*********************************************************************************************************************************
	//
	//	ACTIVITE ChoixPortsCarte	: PORTS DESSINES A LEUR POSITION, LE PORT LE PLUS PROCHE DU DOIGT EST CHOISI
	//
	//*********************************************************************************************************************************

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Maree.ports[0][0].equals(" ")) Routines.ChargePorts(getApplicationContext());
		setContentView(R.layout.choixportscarte);
	}

	/** Projection équirectangulaire (longitudes réduites par le cosinus de la latitude moyenne) cadrée sur les ports */
	public static class Carte extends View {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float[] x, y, xnom, ynom;

		public Carte(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onSizeChanged(int w, int h, int ow, int oh) {
			int n = ChoixPorts.NbPorts();
			x = new float[n];
			y = new float[n];
			// The bounds start beyond any valid latitude or longitude, so the first port sets
			// them.
			double latmin = 90, latmax = -90, lonmin = 180, lonmax = -180;
			for (int i = 0; i < n; i++) {
				double lat = Double.parseDouble(Maree.ports[i][1]), lon = Double.parseDouble(Maree.ports[i][2]);
				latmin = Math.min(latmin, lat); latmax = Math.max(latmax, lat);
				lonmin = Math.min(lonmin, lon); lonmax = Math.max(lonmax, lon);
			}
			// Scaling longitudes by the cosine of the middle latitude keeps east-west distances
			// close to north-south ones at that latitude.
			double reduction = Math.cos(Math.toRadians((latmin + latmax) / 2));
			double marge = 0.08 * Math.min(w, h);
			// The smaller of the two scales fits both spans inside the margins, and the 1e-6 floor
			// avoids dividing by zero when all ports share a longitude or a latitude. Example: w =
			// 1000, h = 800, latitudes 43 to 51 and longitudes -5 to 3 give a reduction of about
			// 0.682 and scales of 872 / 5.46 ≈ 160 and 672 / 8 = 84, so 84 is used; x0 ≈ (1000 -
			// 459) / 2 ≈ 271 and y0 = 64.
			double echelle = Math.min((w - 2 * marge) / Math.max((lonmax - lonmin) * reduction, 1e-6), (h - 2 * marge) / Math.max(latmax - latmin, 1e-6));
			double x0 = (w - echelle * (lonmax - lonmin) * reduction) / 2, y0 = (h - echelle * (latmax - latmin)) / 2;
			for (int i = 0; i < n; i++) {
				x[i] = (float) (x0 + echelle * (Double.parseDouble(Maree.ports[i][2]) - lonmin) * reduction);
				// Latitude is subtracted from latmax so that north is at the top, since screen y
				// grows downward.
				y[i] = (float) (y0 + echelle * (latmax - Double.parseDouble(Maree.ports[i][1])));
			}
			// Nom à droite, à gauche, au-dessus, au-dessous du point ou en biais : la première place libre dans la carte
			float d = getResources().getDisplayMetrics().density, t = 13 * d, r = 7 * d;
			paint.setTextSize(t);
			xnom = new float[n];
			ynom = new float[n];
			ArrayList<RectF> occupe = new ArrayList<RectF>();
			// Every dot is marked as occupied first, so no label covers a port's dot, including
			// dots whose labels are placed later.
			for (int i = 0; i < n; i++) occupe.add(new RectF(x[i] - 4 * d, y[i] - 4 * d, x[i] + 4 * d, y[i] + 4 * d));
			for (int i = 0; i < n; i++) {
				float l = paint.measureText(Maree.ports[i][4]);
				float[][] places = { { x[i] + r, y[i] + t / 3 }, { x[i] - r - l, y[i] + t / 3 }, { x[i] - l / 2, y[i] - r }, { x[i] - l / 2, y[i] + r + t * 0.8f },
						{ x[i] + r, y[i] - r }, { x[i] + r, y[i] + r + t * 0.8f }, { x[i] - r - l, y[i] - r }, { x[i] - r - l, y[i] + r + t * 0.8f } };
				int k = 0;
				while (k < places.length && !Libre(Rect(places[k], l, t), occupe, w, h)) k++;
				// When no place fits, the label goes to the right of the dot anyway and still
				// blocks that area for later labels.
				if (k == places.length) k = 0;
				xnom[i] = places[k][0];
				ynom[i] = places[k][1];
				occupe.add(Rect(places[k], l, t));
			}
		}

		/** Cadre d'un nom de largeur l écrit en taille t à partir du point p (gauche, ligne de base) */
		static RectF Rect(float[] p, float l, float t) {
			return new RectF(p[0], p[1] - t * 0.8f, p[0] + l, p[1] + t * 0.2f);
		}

		static boolean Libre(RectF r, ArrayList<RectF> occupe, int w, int h) {
			if (r.left < 0 || r.top < 0 || r.right > w || r.bottom > h) return false;
			for (RectF o : occupe) if (RectF.intersects(o, r)) return false;
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.rgb(200, 225, 245));
			float d = getResources().getDisplayMetrics().density;
			for (int i = 0; i < x.length; i++) {
				paint.setColor(Color.rgb(200, 30, 30));
				canvas.drawCircle(x[i], y[i], 4 * d, paint);
				paint.setColor(Color.BLACK);
				canvas.drawText(Maree.ports[i][4], xnom[i], ynom[i], paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true for every event, ACTION_DOWN included, keeps the gesture coming to
			// this view until ACTION_UP, where the choice is made.
			if (event.getAction() != MotionEvent.ACTION_UP || x.length == 0) return true;
			int choix = 0;
			for (int i = 1; i < x.length; i++)
				if (Math.hypot(x[i] - event.getX(), y[i] - event.getY()) < Math.hypot(x[choix] - event.getX(), y[choix] - event.getY())) choix = i;
			ChoixPorts.Choix((Activity) getContext(), Maree.ports[choix][0], Maree.ports[choix][4]);
			return true;
		}
	}
}
