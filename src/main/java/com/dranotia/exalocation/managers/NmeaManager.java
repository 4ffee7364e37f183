/*
 * Filters raw NMEA sentences into accepted position fixes and weak-signal notices. Sentences reach
 * the listener built in the instance initializer and are fed to an NmeaParser. At most once per
 * nmeaUpdateInterval seconds, a GnssStatus snapshot becomes an NmeaModel. A fix passes only after
 * the initial rejection count, with a non-zero altitude and a fix timestamp newer than the last
 * one; HDOP then chooses between onNmeaLocationChangeed and onNmeaWeakSignal.
 * initNmeaLocationUpdates must be called first, because until then nmeaParser is null and
 * sentences are dropped.
 */
package com.dranotia.exalocation.managers;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import com.dranotia.exalocation.models.NmeaModel;
import com.dranotia.exalocation.nmea.GnssStatus;
import com.dranotia.exalocation.nmea.MockLocationProvider;
import com.dranotia.exalocation.nmea.NmeaParser;

public class NmeaManager {

    private NmeaParser nmeaParser;
    private MockLocationProvider gpsMockProvider;
    /**
     * Reported by getHdop until the first snapshot is parsed.
     */
    private final int DEFAULT_HDOP = 20;
    private final float NMEA_PRECISION = 5.1f;
    private int minDopAllowed;
    private int nmeaUpdateInterval;
    private int firstValuesNumberToReject;
    /**
     * Counts rejected sentences; parsing starts once it exceeds firstValuesNumberToReject.
     */
    private int valuesNumberRejectCounter;
    private GpsStatus.NmeaListener nmeaListener;
    private double hdop;
    private long lastNmeaUpdateTime;
    private long lastNmeaTimeFix;
    /**
     * Wall-clock time of the last fix whose timestamp advanced, whether or not its HDOP passed.
     */
    private long lastNmeaFixReceived;
    private boolean isDopAccurate;
    /**
     * Wall-clock time when accuracy last turned from good to bad; it starts at construction time.
     */
    private long lastWrongDopTime;

    private NmeaManagerNotifyListener nmeaManagerNotifyListener;

    public NmeaManager(int nmeaUpdateInterval, int firstValuesNumberToReject, int minDopAllowed,
                       NmeaManagerNotifyListener nmeaManagerNotifyListener) {
        hdop = DEFAULT_HDOP;
        this.minDopAllowed = minDopAllowed;
        this.nmeaUpdateInterval = nmeaUpdateInterval;
        this.firstValuesNumberToReject = firstValuesNumberToReject;
        this.nmeaManagerNotifyListener = nmeaManagerNotifyListener;
        valuesNumberRejectCounter = 0;
        isDopAccurate = true;
        lastWrongDopTime = System.currentTimeMillis();
    }

    public void initNmeaLocationUpdates(LocationManager locationManager) {
        gpsMockProvider = new MockLocationProvider(locationManager);
        nmeaParser = new NmeaParser(NMEA_PRECISION);
        nmeaParser.setGpsMockProvider(gpsMockProvider);
    }

    public GpsStatus.NmeaListener getNmeaListener() {
        return nmeaListener;
    }

    public double getHdop() {
        return hdop;
    }

    public int getValuesNumberRejectCounter() {
        return valuesNumberRejectCounter;
    }

    public long getLastNmeaFixReceived() {
        return lastNmeaFixReceived;
    }

    public boolean isDopAccurate() {
        return isDopAccurate;
    }

    public long getLastWrongDopTime() {
        return lastWrongDopTime;
    }

    public void  clearGnssStatusFix() {
        if (nmeaParser != null) {
            nmeaParser.clearGnssStatusFix();
        }
    }

    public NmeaModel getDefaultNmeaModelFromLocation(Location location) {
        return new NmeaModel(location.getLatitude(), location.getLongitude(), 0.0, 0,
                (float) location.getAltitude());
    }

    /**
     * hdop is refreshed from every snapshot, even one without a fix; a fix timestamp of 0 means no
     * fix and yields null.
     */
    private NmeaModel parseNmeaModel() {
        GnssStatus gnssStatus = nmeaParser.getGnssStatus();
        long fix = gnssStatus.getFixTimestamp();
        hdop = gnssStatus.getHDOP();
        NmeaModel nmeaModel = null;
        if (fix != 0) {
            double latitude = gnssStatus.getLatitude();
            double longitude = gnssStatus.getLongitude();
            int numSatellites = gnssStatus.getNumSatellites();
            double alt = gnssStatus.getAltitude();
            nmeaModel = new NmeaModel(latitude, longitude, hdop, numSatellites, (float) alt);
            nmeaModel.setFixTime(fix);
        }
        return nmeaModel;
    }

    public interface NmeaManagerNotifyListener {
        void onNmeaLocationChangeed(NmeaModel nmeaModel, long currentTime);

        void onNmeaWeakSignal();
    }


    {
        // Instance initializers run before the constructor body, so the listener exists as soon as
        // the object does, but it does nothing until nmeaParser is set.
        nmeaListener = new GpsStatus.NmeaListener() {
            @Override
            public void onNmeaReceived(long timestamp, String gpsSentence) {
                if (nmeaParser != null) {
                    nmeaParser.parseNmeaSentence(gpsSentence);
                    long currentTime = System.currentTimeMillis();
                    // The interval is in seconds. lastNmeaUpdateTime starts at 0 and advances only
                    // on accurate fixes, so rejected sentences and weak fixes are never throttled.
                    if (currentTime - lastNmeaUpdateTime >= nmeaUpdateInterval * 1000) {
                        // Example: with firstValuesNumberToReject set to 3, four sentences are
                        // rejected while the counter goes from 0 to 4, and the fifth is the first
                        // one parsed.
                        if (valuesNumberRejectCounter > firstValuesNumberToReject) {
                            NmeaModel nmeaModel = parseNmeaModel();
                            if (nmeaModel != null && nmeaModel.getAltitude() != 0.0) {
                                long timeLocationCurrent = nmeaModel.getFixTime();

                                // Repeated sentences that carry the same fix timestamp are handled
                                // only once.
                                if (timeLocationCurrent - lastNmeaTimeFix > 0) {
                                    lastNmeaFixReceived = currentTime;

                                    // Check HDOP value
                                    if (nmeaModel.getHdop() > minDopAllowed) {
                                        // DOP is not accurate
                                        if (isDopAccurate) {
                                            // If last signal was valid
                                            // change DOP status and get time
                                            lastWrongDopTime = currentTime;
                                            isDopAccurate = false;
                                        }
                                        // Notify listener about weak signal
                                        nmeaManagerNotifyListener.onNmeaWeakSignal();
                                    } else {
                                        // DOP is accurate, notify listener
                                        isDopAccurate = true;
                                        nmeaManagerNotifyListener.onNmeaLocationChangeed(nmeaModel, currentTime);
                                        lastNmeaUpdateTime = currentTime;
                                    }
                                }

                                // Updated for every usable fix, even one that is not newer, so the
                                // next comparison is against the latest timestamp seen.
                                lastNmeaTimeFix = timeLocationCurrent;
                            }
                        } else {
                            // Reject the first NMEA packets
                            valuesNumberRejectCounter++;
                        }
                    }
                }
            }
        };
    }

}
