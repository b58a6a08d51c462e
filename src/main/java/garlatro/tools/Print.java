/*
 * Saves a snapshot of a view as a PNG in the app's private files directory and remembers the last
 * saved path in file. The view is drawn onto a white bitmap of its current size and compressed
 * losslessly. Any failure is returned as text instead of thrown.
 */
package garlatro.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Print {

	//*********************************************************************************************************************************
	//
	//	Print	: EDITION D'UNE VUE DANS UN FICHIER PNG DU STOCKAGE DE L'APPLICATION
	//
	//*********************************************************************************************************************************

	static String file = "";

	/**
	 * Dessine la vue sur fond blanc dans getFilesDir()/EditionAAAAMMJJ_HHMMSS.png ; rend "OK" ou le message de l'erreur
	 */
	static String print(View view) {
		try {
			// A view not yet laid out has a width or height of 0, which makes createBitmap throw;
			// that lands in the catch.
			Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			// Painted first so that transparent parts of the view come out white in the PNG.
			canvas.drawColor(Color.WHITE);
			view.draw(canvas);
			// The name comes from the current time to the second, so two calls in the same second
			// write the same file.
			File fichier = new File(view.getContext().getFilesDir(),
					"Edition" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png");
			FileOutputStream sortie = new FileOutputStream(fichier);
			// PNG is lossless, so the quality value 100 has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
			sortie.close();
			// Updated only on success, so after a failure it still holds the previous path.
			file = fichier.getPath();
			Routines.debug("Print " + file);
			return "OK";
		} catch (Throwable t) {
			Routines.debug("Print " + t);
			return t.toString();
		}
	}
}
