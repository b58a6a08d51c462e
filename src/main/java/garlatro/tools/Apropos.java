/*
 * Builds the about screen and closes it when the fermer button is pressed. Every label's text size
 * is a base size times one factor computed from the screen size held in Maree. The explanation
 * text comes from Routines.VerifAppli and Maree.Appli. The screen also shows the author address as
 * HTML and the installed version name.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class Apropos extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apropos);

		Routines.debug("Début Apropos");

		// The factor divides the smaller screen side by a reference size: 1184 when height is the
		// smaller side, otherwise 768. For example, a 1080 by 1920 portrait screen gives 1080 /
		// 768 = 1.40625, so a base size of 12 becomes (int) 16.875 = 16.
		double facteuragrandi = 1;
		if (Maree.hauteurecran < Maree.largeurecran) facteuragrandi = (double) Maree.hauteurecran / 1184;
		else facteuragrandi = (double) Maree.largeurecran / 768;
		// If either dimension is still 0, both divisions above would give 0 and every text size
		// would be 0, so the factor falls back to 1.
		if (Maree.largeurecran == 0 || Maree.hauteurecran == 0) facteuragrandi = 1.0;

		Button bfermer = (Button) findViewById(R.id.fermer);
		bfermer.setOnClickListener(this);

		TextView ltide = (TextView) findViewById(R.id.coeffapropos);
		int dp = (int) (12 * facteuragrandi);
		ltide.setTextSize(dp);

		TextView laide = (TextView) findViewById(R.id.aproposb);
		dp = (int) (20 * facteuragrandi);
		laide.setTextSize(dp);

		TextView l = (TextView) findViewById(R.id.realiseapropos);
		dp = (int) (14 * facteuragrandi);
		l.setTextSize(dp);

		l = (TextView) findViewById(R.id.mareeapropos);
		dp = (int) (20 * facteuragrandi);
		l.setTextSize(dp);
		l = (TextView) findViewById(R.id.horairesapropos);
		dp = (int) (12 * facteuragrandi);
		l.setTextSize(dp);
		l = (TextView) findViewById(R.id.hauteursapropos);
		dp = (int) (12 * facteuragrandi);
		l.setTextSize(dp);
		l = (TextView) findViewById(R.id.versionapropos);
		dp = (int) (15 * facteuragrandi);
		l.setTextSize(dp);
		TextView vers = (TextView) findViewById(R.id.noversion);
		vers.setTextSize(dp);
		l = (TextView) findViewById(R.id.adresseauteur);
		dp = (int) (12 * facteuragrandi);
		l.setTextSize(dp);
		l = (TextView) findViewById(R.id.email);
		l.setTextSize(dp);

		Resources res = getResources();
		String explication = ""; 
		// Runs before the Maree.Appli comparisons below. The tide-coefficient label stays visible
		// only for the default variant.
		Routines.VerifAppli(getApplicationContext());
		if (Maree.Appli.equals("TideUS")) {
			explication = res.getString(R.string.libaproposus);
			ltide.setVisibility(View.GONE);
		}
		else if (Maree.Appli.equals("World")) {
			explication = res.getString(R.string.libaproposworld);
			ltide.setVisibility(View.GONE);
		}
		else 	{ 
			explication = res.getString(R.string.libapropos);
			ltide.setVisibility(View.VISIBLE);
		}
		ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView01);
		scrollView.setMinimumHeight((int) (200 * facteuragrandi));
		TextView exp = (TextView) findViewById(R.id.Explication);
		dp = (int) (12 * facteuragrandi);
		exp.setTextSize(dp);
		exp.setText(explication);

		// Replaces the 15-based size given to the version number earlier with the 12-based size
		// now in dp.
		vers.setTextSize(dp);
		l = (TextView) findViewById(R.id.adresseauteur);
		l.setText(Routines.fromHtml(getString(R.string.adresseauteur)));
		PackageInfo pInfo;
		String version = "";
		// If the package lookup throws, the trace is printed and the version label keeps its
		// layout text.
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
			vers.setText(" " + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fermer) finish();
	}
}
