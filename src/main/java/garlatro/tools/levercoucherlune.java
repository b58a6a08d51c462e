/*
 * Computes the moon's rise and set times and azimuths for one date and place from a low-precision
 * series for its position. Init turns the date into days from J2000 and a sidereal angle. Main
 * samples the moon's position at the start, middle and end of a one-day span, interpolates it hour
 * by hour, and passes each hour to TestEvent, which looks for a sign change in the height above a
 * threshold and refines it with a quadratic. Static fields carry state between these calls, so the
 * order of calls matters. Seconds are never computed and stay 0.
 */
package garlatro.tools;

public class levercoucherlune {

  /**
   * Date of the current Init call, used only in messages.
   */
  static int savedYear, savedDay, savedMonth;

  /**
   * Shared scratch value: Farguments and TempsSideral write intermediate results here, while
   * TestEvent reads it as the sine of the observer's latitude.
   */
  static double sinLatitude;

  static double Pi = 3.14159265;
  /**
   * Height above the threshold at the start and end of the current hour; TestEvent writes
   * altitude, and Main copies it into prevAltitude before the next hour.
   */
  static double prevAltitude, altitude;

  static double DeuxPi = Pi * 2.0;
  static double DegRad = Pi / 180.0;
  /**
   * Hour angle gained per hour of clock time, in radians: 15° times the sidereal ratio 1.0027379,
   * about 0.2625.
   */
  static double hourAngleRate = 15.0 * DegRad * 1.0027379;

  // =====================================================================================================
  // Initialise par calcul du lever et coucher de la lune

  public static int[] Init(double latitude, double longitude, int tz_offset, int year, int month, int day) {

    // Layout: year, month, day, then rise hour, minute, second and azimuth at 3 to 6, and set
    // hour, minute, second and azimuth at 7 to 10.
    int[] data = new int[11];

    // The statics keep values from the previous call, so they are cleared first.
    prevAltitude = 0;
    altitude = 0;
    sinLatitude = 0;

    savedYear = year;
    savedMonth = month;
    savedDay = day;

    data[0] = year;
    data[1] = month;
    data[2] = day;

    // A 6-hour offset gives 0.25 of a day, added both to the span start and to the sidereal time.
    double dayFraction = tz_offset / 24.0;
    double jd = JourJul(year, month, day);
    double t = jd + dayFraction;
    // 90° of longitude gives 0.25, which TempsSideral adds as a quarter turn.
    double longitudeInRev = longitude / 360.0;

    double siderealTime = TempsSideral(jd, dayFraction, longitudeInRev);
    int[] ret = Main(t, siderealTime, latitude);

    int riseHour = ret[0], riseMinute = ret[1], riseSecond = ret[2], riseAzimuth = ret[3];
    int setHour = ret[4], setMinute = ret[5], setSecond = ret[6], setAzimuth = ret[7];

    Routines.debug("levercoucherlune " + year + "/" + month + "/" + day +
            " lever " + riseHour + "h" + riseMinute + "mn" + riseSecond + " coucher " + setHour + "h" + setMinute + "mn" + setSecond);

    data[3] = riseHour;
    data[4] = riseMinute;
    data[5] = riseSecond;
    data[6] = riseAzimuth;
    data[7] = setHour;
    data[8] = setMinute;
    data[9] = setSecond;
    data[10] = setAzimuth;

    return data;
  }

  // =====================================================================================================
  // calcul du lever et coucher de la lune

  public static int[] Main(double t, double siderealTime, double latitude) {

    // One row per sample at t, t + 0.5 and t + 1: right ascension, declination and distance.
    double[][] fargs = new double[3][3];

    double cosLatitude;

    int setHour = 0, setMinute = 0, setSeconds = 0;
    int riseFound = 0, riseHour = 0, riseMinute = 0, riseSeconds = 0, riseAzimuth = 0;
    int setFound = 0, setAzimuth = 0;

    // arguments de la lune à t, t + 0,5 et t + 1 jour

    for (int i = 0; i < 3; i++) {
      double[] position = Farguments(t);

      sinLatitude = position[0];
      double rightAscension = position[1];
      double declination = position[2];
      double distance = position[3];

      fargs[i][0] = rightAscension;
      fargs[i][1] = declination;
      fargs[i][2] = distance;

      t += 0.5;
    }

    // Unwraps right ascension so the samples increase across the 2π wrap: 6.2 followed by 0.1
    // becomes 6.2 and 6.383, so the interpolation does not swing back a whole turn.
    if (fargs[1][0] <= fargs[0][0]) {
      fargs[1][0] = fargs[1][0] + DeuxPi;
    }

    if (fargs[2][0] <= fargs[1][0]) {
      fargs[2][0] = fargs[2][0] + DeuxPi;
    }

    // Zenith distance of the threshold, reduced by a term that falls with distance; at distance
    // 60.4 it is 90.567 − 0.690 = 89.877°.
    double riseSetAngle = DegRad * (90.567 - 41.685 / fargs[1][2]);
    // Must come after the position loop, which leaves the moon's declination sine in sinLatitude.
    sinLatitude = Math.sin(latitude * DegRad);
    cosLatitude = Math.cos(DegRad * latitude);

    // The cosine of the zenith distance is the sine of the threshold altitude; TestEvent subtracts
    // it, so a sign change marks a crossing.
    double sinHorizonAngle = Math.cos(riseSetAngle);

    double prevAlpha = fargs[0][0];
    double prevDelta = fargs[0][1];

    // position de la lune interpolée heure par heure et recherche des passages à l'horizon

    for (int i = 0; i < 24; i++) {
      int hour = i + 1;

      // Samples lie at fractions 0, 0.5 and 1 of the day, so hour/24 is the fraction for the end
      // of hour i.
      double alpha = Interpolation(hour / 24.0, fargs[0][0], fargs[1][0], fargs[2][0]);
      double delta = Interpolation(hour / 24.0, fargs[0][1], fargs[1][1], fargs[2][1]);

      int[] state = TestEvent(riseFound, riseHour, riseMinute, riseSeconds, riseAzimuth, setFound, setHour, setMinute, setSeconds, setAzimuth,
              prevAlpha, alpha, siderealTime, i, prevDelta, delta, cosLatitude, sinHorizonAngle);
      riseFound = state[0];
      riseHour = state[1];
      riseMinute = state[2];
      riseSeconds = state[3];
      riseAzimuth = state[4];
      setFound = state[5];
      setHour = state[6];
      setMinute = state[7];
      setSeconds = state[8];
      setAzimuth = state[9];

      // The end of this hour becomes the start of the next; TestEvent computes prevAltitude itself
      // only for hour 0.
      prevAltitude = altitude;
      prevDelta = delta;
      prevAlpha = alpha;
    }

    // With no crossing at all, the sign of the last hour's value tells whether the moon stayed
    // below or above; a set azimuth of 99 marks the always-above case.
    if (riseFound == 0 && setFound == 0) {
      if (altitude < 0.0) {
        Routines.debug("La Lune reste sous l'horizon pour " + savedDay + "/" + savedMonth + "/" + savedYear);
      }
      else if (altitude > 0.0) {
        Routines.debug("La lune reste au dessus de l'horizon pour " + savedDay + "/" + savedMonth + "/" + savedYear);
        setAzimuth = 99;
      }
    }
    else if (riseFound == 0) {
      Routines.debug("Pas de lever de la lune pour " + savedDay + "/" + savedMonth + "/" + savedYear);
    }
    else if (setFound == 0) {
      Routines.debug("Pas de coucher de la lune pour " + savedDay + "/" + savedMonth + "/" + savedYear);
    }
    return new int[]{riseHour, riseMinute, riseSeconds, riseAzimuth, setHour, setMinute, setSeconds, setAzimuth};
  }

  // Teste un passage de la lune à l'horizon pendant l'heure donnée et met à jour l'état du lever et du coucher

  public static int[] TestEvent(int riseFound, int riseHour, int riseMinute, int riseSeconds, int riseAzimuth,
          int setFound, int setHour, int setMinute, int setSeconds, int setAzimuth,
          double prevAlpha, double alpha, double siderealTime, int hourIndex, double prevDelta, double delta,
          double cosLatitude, double sinHorizonAngle) {

    // Sidereal angle at the start and end of the hour; hour angle is sidereal angle minus right
    // ascension.
    double hourValue = hourIndex;
    double rate = hourAngleRate;
    double siderealEvent = siderealTime + hourValue * rate;
    double siderealEvent2 = rate + siderealEvent;
    double alphaEnd = alpha < prevAlpha ? alpha + Pi * 2.0 : alpha;
    double hourAngleStart = siderealEvent - prevAlpha;
    double hourAngleEnd = siderealEvent2 - alphaEnd;
    double hourAngleMid = (hourAngleEnd + hourAngleStart) / 2.0;
    double deltaMid = (delta + prevDelta) / 2.0;

    if (hourValue <= 0.0) {
      prevAltitude = sinLatitude * Math.sin(prevDelta) + Math.cos(prevDelta) * cosLatitude * Math.cos(hourAngleStart) - sinHorizonAngle;
    }
    // Sine of altitude minus sine of the threshold altitude; positive means above it.
    altitude = sinLatitude * Math.sin(delta) + Math.cos(delta) * cosLatitude * Math.cos(hourAngleEnd) - sinHorizonAngle;

    int newSetFound = 1;
    int hourPart;
    int minutePart;

    // A sign change means the threshold was crossed during this hour; an end value of exactly 0
    // enters here but then matches neither the rise nor the set test.
    if ((prevAltitude < 0.0) != (altitude < 0.0)) {

      double hauteurMilieu = sinLatitude * Math.sin(deltaMid) + Math.cos(deltaMid) * cosLatitude * Math.cos(hourAngleMid) - sinHorizonAngle;

      double midTimesFour = hauteurMilieu * 4.0;
      // Fits y(x) = aa·x² + bb·x + prevAltitude through x = 0, 0.5 and 1; values −1, 0.2 and 1
      // give aa = −0.8 and bb = 2.8.
      double aa = altitude * 2.0 - midTimesFour + prevAltitude * 2.0;
      double bb = midTimesFour - 3.0 * prevAltitude - altitude;
      double dd = bb * bb - 4.0 * aa * prevAltitude;

      // With a negative discriminant, the previous set values are carried over unchanged.
      if (dd >= 0.0) {

        double sqrt = Math.sqrt(dd);
        double minusB = -bb;
        double twoA = aa * 2.0;
        // In the example the discriminant is 4.64, the + root is 0.40 and is kept, and the other
        // root, 3.10, would be used only if the first fell outside 0–1.
        double xe = (minusB + sqrt) / twoA;
        if (xe > 1.0 || xe < 0.0) {
          xe = (minusB - sqrt) / twoA;
        }

        // Minutes are rounded to the nearest one. A minute count of 60 carries into the hour.
        double timeLocal = hourValue + xe;
        // Hour 5 with x = 0.9921 gives 5.9921; 59.53 + 0.5 truncates to 60, which becomes 6h00.
        hourPart = (int) timeLocal;
        minutePart = (int) ((timeLocal - hourPart) * 60.0 + 1.0 / 2.0);
        if (minutePart == 60) {
          hourPart++;
          minutePart = 0;
        }

        // Hour angle at the crossing, interpolated linearly within the hour; the declination used
        // is the mid-hour value.
        double alphaLocal = hourAngleStart + xe * (hourAngleEnd - hourAngleStart);

        double sinAzimuth = -Math.cos(deltaMid) * Math.sin(alphaLocal);
        double cosAzimuth = Math.sin(deltaMid) * cosLatitude - sinLatitude * Math.cos(deltaMid) * Math.cos(alphaLocal);

        // atan alone spans only ±90°. The sign of cosAzimuth picks the half-plane, and the result
        // is brought into 0–360 degrees and later truncated to whole degrees.
        double azi = Math.atan(sinAzimuth / cosAzimuth) / DegRad;
        // A sine part of 1 and a cosine part of −1 give −45° from atan, then 135°; −1 and 1 give
        // −45°, then 315°.
        if (cosAzimuth < 0.0) {
          azi += 180.0;
        }
        if (azi < 0.0) {
          azi += 360.0;
        }
        if (azi > 360.0) {
          azi -= 360.0;
        }

        if (prevAltitude < 0.0 && altitude > 0.0) {
          Routines.debug(savedDay + "/" + savedMonth + "/" + savedYear + " " + hourPart + "h" + minutePart + "mn LEVER LUNE (AZIMUTH = " + azi + ")");
          riseMinute = minutePart;
          riseAzimuth = (int) azi;
          riseHour = hourPart;
          riseFound = 1;
        }
        // For a set, hourPart and minutePart are returned as the set time with the flag 1; in
        // every other case, a rise included, the previous set values pass through.
        if (prevAltitude > 0.0 && altitude < 0.0) {
          Routines.debug(savedDay + "/" + savedMonth + "/" + savedYear + " " + hourPart + "h" + minutePart + "mn COUCHER LUNE (AZIMUTH = " + azi + ")");
          setAzimuth = (int) azi;
        }
        else {
          newSetFound = setFound;
          hourPart = setHour;
          minutePart = setMinute;
        }
      }
      else {
        newSetFound = setFound;
        hourPart = setHour;
        minutePart = setMinute;
      }
    }
    else {
      newSetFound = setFound;
      hourPart = setHour;
      minutePart = setMinute;
    }
    // Same order as the incoming state, so Main copies it back index by index.
    return new int[]{riseFound, riseHour, riseMinute, riseSeconds, riseAzimuth, newSetFound, hourPart, minutePart, setSeconds, setAzimuth};
  }

  // Paramètres de position de la lune : ascension droite, déclinaison et distance

  public static double[] Farguments(double t) {

    // Each argument grows linearly with t in revolutions; only the fractional part is used.
    double meanLongitude = 0.03660110129 * t + 0.606434;
    double meanAnomaly = 0.03629164709 * t + 0.374897;
    double argLatitude = 0.0367481952 * t + 0.259091;
    double elongation = 0.03386319198 * t + 0.827362;
    double node = 0.347343 - 0.00014709391 * t;
    double sunAnomaly = 0.0027377785 * t + 0.993126;

    // partie fractionnaire convertie en radians
    double l = (meanLongitude - (int) meanLongitude) * DeuxPi;
    // For negative t the cast truncates toward zero and leaves a negative fraction, which gives
    // the same angle for the sines and cosines.
    double m = (meanAnomaly - (int) meanAnomaly) * DeuxPi;
    double f = (argLatitude - (int) argLatitude) * DeuxPi;
    double n = (node - (int) node) * DeuxPi;
    double g = (sunAnomaly - (int) sunAnomaly) * DeuxPi;

    double latitudeTerm = Math.sin(f + n) * 0.39558 + Math.sin(f) * 0.082;
    double mMinusF = m - f;
    latitudeTerm = latitudeTerm + Math.sin(mMinusF - n) * 0.03257;
    double mPlusF = m + f;
    latitudeTerm = latitudeTerm + Math.sin(mPlusF + n) * 0.01092 + Math.sin(mMinusF) * 0.00666;
    double twoD = (elongation - (int) elongation) * DeuxPi * 2.0;
    double mPlusFMinus2D = mPlusF - twoD;
    latitudeTerm = latitudeTerm - Math.sin(mPlusFMinus2D + n) * 0.00644;
    double fMinus2D = f - twoD;
    latitudeTerm = latitudeTerm - Math.sin(fMinus2D + n) * 0.00331 - Math.sin(fMinus2D) * 0.00304 - Math.sin(mMinusF - twoD - n) * 0.0024
            + Math.sin(mPlusF) * 0.00226 - Math.sin(mPlusFMinus2D) * 0.00108 - Math.sin(f - n) * 0.00079
            + Math.sin(f + twoD + n) * 0.00078;

    double distanceTerm = 1.0 - Math.cos(m) * 0.10828;
    double mMinus2D = m - twoD;
    distanceTerm = distanceTerm - Math.cos(mMinus2D) * 0.0188 - Math.cos(twoD) * 0.01479;
    double twoM = m * 2.0;
    double twoMMinus2D = twoM - twoD;
    distanceTerm = distanceTerm + Math.cos(twoMMinus2D) * 0.00181 - Math.cos(twoM) * 0.00147 - Math.cos(twoD - g) * 0.00105;
    double mMinus2DPlusG = mMinus2D + g;
    distanceTerm = distanceTerm - Math.cos(mMinus2DPlusG) * 0.00075;

    double longitudeTerm = Math.sin(m) * 0.10478;
    double twoF = f * 2.0;
    double twoN = 2.0 * n;
    longitudeTerm = longitudeTerm - Math.sin(twoF + twoN) * 0.04105 - Math.sin(mMinus2D) * 0.0213 - Math.sin(twoF + n) * 0.01779
            + Math.sin(n) * 0.01774 + Math.sin(twoD) * 0.00987;
    double mMinus2F = m - twoF;
    double ratio = (longitudeTerm - Math.sin(mMinus2F - twoN) * 0.00338 - Math.sin(g) * 0.00309 - Math.sin(twoF) * 0.0019
            - Math.sin(m + n) * 0.00144 - Math.sin(mMinus2F - n) * 0.00144 - Math.sin(m + twoF + twoN) * 0.00113
            - Math.sin(mMinus2DPlusG) * 0.00094 - Math.sin(twoMMinus2D) * 0.00092) / Math.sqrt(distanceTerm - latitudeTerm * latitudeTerm);

    // ratio is used as a sine: atan(r/√(1 − r²)) is arcsin r, so right ascension is l plus this
    // correction.
    sinLatitude = ratio;
    double rightAscension = l + Math.atan(ratio / Math.sqrt(1.0 - ratio * ratio));
    ratio = latitudeTerm / Math.sqrt(distanceTerm);
    sinLatitude = ratio;
    double declination = Math.atan(ratio / Math.sqrt(1.0 - ratio * ratio));
    // Distance is √distanceTerm scaled by 60.40974, which feeds the threshold in Main.
    double distance = Math.sqrt(distanceTerm) * 60.40974;

    return new double[]{sinLatitude, rightAscension, declination, distance};
  }

  // Calcul la date en jour julien, comptée depuis J2000

  public static double JourJul(int year, double month, double day) {

    // Day count 367·Y − 7(Y + ⌊(M+9)/12⌋)/4 + ⌊275M/9⌋ + D + 1721027, plus the century correction
    // and 2 for Gregorian dates, then shifted so that J2000 is 0.
    int centuryCorrection = 0;
    int gregorian;

    // The calendar is chosen by year alone, so every date in 1582 takes the Gregorian branch.
    if (year < 1582) {
      gregorian = 0;
    }
    else {
      gregorian = 1;
    }

    double dayInt = (int) day;
    double dayFraction = day - dayInt - 0.5;

    double yearTerm = -(int) ((((int) ((month + 9.0) / 12.0) + year) * 7) / 4.0);

    // correction du calendrier grégorien
    if (gregorian != 0) {
      double monthOffset = month - 9.0;
      // The sign factor makes the division truncate toward zero like (M − 9)/7: −1 for January and
      // February, 0 otherwise.
      centuryCorrection = -((((monthOffset < 0.0 ? -1 : 1) * (Math.abs((int) monthOffset) / 7) + year) / 100 + 1) * 3 / 4);
    }

    double date = yearTerm + (int) (275.0 * month / 9.0) + dayInt + centuryCorrection * gregorian + 1.721027E06 + gregorian * 2 + year * 367;
    // For 2000/1/1, date is 2451545 with fraction −0.5, which becomes 2451544 and 0.5, so the
    // result is −0.5.
    if (dayFraction < 0.0) {
      dayFraction += 1.0;
      date -= 1.0;
    }

    return date - 2.451545E06 + dayFraction;
  }

  //
  //       Calcule la position en temps sideral et en radian
  //         en fonction de la longitude et du temps

  public static double TempsSideral(double date, double time, double ddd) {

    double secs, secs2;
    double rads;
    double time2;

    // Julian centuries since J2000.
    time2 = date / 36525.0;

    secs2 = 8640184.813;
    secs = secs2 * time2;

    // Seconds: 24110.5 at J2000, 8640184.813 per century, 86636.6 per day of offset and 86400 per
    // turn of longitude; dividing by 86400 gives turns.
    secs = (24110.5 + secs + 86636.6 * time + 86400.0 * ddd) / 86400.0;
    // Keeps only the fractional turn, stored in the shared sinLatitude; a negative total leaves a
    // negative fraction.
    sinLatitude = secs - ((int) secs);
    rads = 360.0 * sinLatitude * DegRad;    // Convertie en radian

    return rads;
  }

  //
  //  Interpolation quadratique entre trois valeurs

  public static double Interpolation(double half, double firstPeak, double secondPeak, double thirdPeak) {

    double a, b, c;

  //   Find interpolated values between y's given
  //   half is the fraction of the way you are between the points

    a = secondPeak - firstPeak;
    // b is the second difference, so the result is firstPeak at 0, secondPeak at 0.5 and thirdPeak
    // at 1; values 1, 2 and 4 at half 0.25 give 1 + 0.25·1.5 = 1.375.
    b = (thirdPeak - secondPeak) - a;
    c = firstPeak + (half * (a * 2 + b * (half * 2 - 1)));

    return c;
  }
}
