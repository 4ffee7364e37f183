/*
 * Turns raw NMEA sentences into throttled fix callbacks and tracks the timing state callers use to
 * judge fix freshness. getNmeaListener supplies the listener that feeds processSentence. start
 * must run first to create the decoder, otherwise sentences are dropped. Once the emission
 * interval has passed and the initial evaluations have been skipped, each sentence yields a
 * decoder snapshot. A newer snapshot with a time becomes a GpsFix, reported as good or poor by its
 * HDOP.
 */
package com.dranotia.exalocation.managers;

import android.location.Location;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.util.Log;

import gps.GpsFix;
import nmea.NmeaDecoder;
import nmea.NmeaSnapshot;
import nmea.NmeaSource;

public class NmeaParser {

    private int maxHdop;
    private int intervalSeconds;
    private int firstSentencesToReject;
    private NmeaCallback callback;
    private int sentenceCount;
    private long lastEmitTime;

    private NmeaDecoder decoder;

    private long lastValidTime;
    private long lastWrongDopTime;
    private boolean dopAccurate;

    private final int sentenceThreshold = 20;
    private long startTime;
    private long lastFixTime;

    private final float maxFixAgeSeconds = 5.1f;

    /**
     * Starts above the usual HDOP limit, so callers see poor HDOP until the first snapshot.
     */
    private double lastHdop = 20;
    private boolean debugEnabled;
    private OnNmeaMessageListener nmeaListener;
    private NmeaSource nmeaSource;

    public NmeaParser(int intervalSeconds, int firstSentencesToReject, int maxHdop, NmeaCallback callback) {
        this.maxHdop = maxHdop;
        this.intervalSeconds = intervalSeconds;
        this.firstSentencesToReject = firstSentencesToReject;
        this.callback = callback;
        sentenceCount = 0;
        // Starts the poor-HDOP clock at construction. Since dopAccurate starts false, this value
        // stays until a good fix is followed by a poor one.
        lastWrongDopTime = System.currentTimeMillis();
    }

    private void processSentence(String sentence) {

        if (debugEnabled && sentence!=null && (sentence.contains("GPGGA") || sentence.contains("GPGGA") || sentence.contains("GPRMC") || sentence.contains("GNRMC")))
            Log.d("NmeaManager", "New GPS Sentence: " + sentence);

        if (decoder == null) {
            return;
        }

        decoder.feed(sentence);

        long now = System.currentTimeMillis();

        // lastEmitTime starts at 0 and advances only on good fixes, so after a poor fix every
        // sentence is evaluated again. After a good fix, sentences are only fed to the decoder
        // until the interval passes. For example, with a 1 s interval and a good fix at t, the
        // next evaluation is at t+1000 ms or later.
        if (now - lastEmitTime < intervalSeconds * 1000) {
            return;
        }

        // Counts evaluations from 0 up to 16, so the first 16 evaluations after creation are
        // skipped and the count then stays at 16.
        if (sentenceCount <= firstSentencesToReject) {
            sentenceCount++;
            return;
        }

        GpsFix model = buildModel();

        if (model != null && debugEnabled)
            Log.d("NmeaManager", "Parsed NmeaModel: " + model.toString());

        if (model != null)
        {
            // A fix with altitude exactly 0 is discarded before lastFixTime is updated, so its
            // time is not recorded.
            if (model.getAltitude() == 0)
                return;

            long updateTime = model.getTime();
            // Only act on fixes newer than the previous one
            if (updateTime - lastFixTime > 0) {
                // lastValidTime is set for every new fix, poor or good. lastWrongDopTime moves
                // only when HDOP goes from good to poor, marking the start of a poor streak.
                lastValidTime = now;
                if (model.getHdop() > maxHdop) {
                    if (dopAccurate) {
                        lastWrongDopTime = now;
                        dopAccurate = false;
                    }
                    callback.onPoorFix();
                } else {
                    dopAccurate = true;
                    callback.onGoodFix(model, now);
                    lastEmitTime = now;
                }
            }
            // Recorded for every fix with non-zero altitude, so a later snapshot with the same
            // time is ignored.
            lastFixTime = updateTime;
        }

    }

    private GpsFix buildModel() {
        NmeaSnapshot snapshot = decoder.snapshot();

        long time = snapshot.getTime();
        // lastHdop is refreshed from every snapshot, including those that have no time yet.
        lastHdop = snapshot.getHdop();
        // A time of 0 means the decoder has no fix, so no model is built.
        if (time != 0) {
            double latitude = snapshot.getLatitude();
            double longitude = snapshot.getLongitude();
            int satellites = snapshot.getSatellites();
            double hdop = snapshot.getHdop();

            GpsFix model = new GpsFix("NMEA", latitude, longitude, hdop, satellites, (float) snapshot.getAltitude());
            model.setTime(time);
            return model;
        } else
            return null;
    }

    public void resetReader() {
        if (decoder!=null)
            decoder.reset();
    }

    public GpsFix fromLocation(Location location) {
        // A Location-based fix carries no HDOP or satellite count, so both are set to 0.
        GpsFix model = new GpsFix(location.getProvider(), location.getLatitude(), location.getLongitude(), 0, 0, (float) location.getAltitude());
        model.setTime(location.getTime());
        return model;
    }

    public double getLastHdop() {
        return lastHdop;
    }

    public long getLastValidTime() {
        return lastValidTime;
    }

    public long getLastWrongDopTime() {
        return lastWrongDopTime;
    }

    public boolean isDopAccurate() { return dopAccurate; }

    public interface NmeaCallback {
        void onPoorFix();

        void onGoodFix(GpsFix model, long now);
    }

    public OnNmeaMessageListener getNmeaListener() {
        // Created once and cached, so the same instance reaches both addNmeaListener and
        // removeNmeaListener.
        if (nmeaListener == null) {
            nmeaListener = new OnNmeaMessageListener() {
                @Override
                public void onNmeaMessage(String nmea, long timestamp) {
                    processSentence(nmea);
                }
            };
        }
        return nmeaListener;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSentenceCount() {
        return sentenceCount;
    }

    /**
     * Each call replaces the source and decoder and resets startTime, which restarts the 20 s
     * start-up window callers measure from it.
     */
    public void start(LocationManager locationManager) {
        nmeaSource = new NmeaSource(locationManager);
        decoder = new NmeaDecoder(maxFixAgeSeconds);
        decoder.attach(nmeaSource);
        startTime = System.currentTimeMillis();
    }

    public void setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;
    }
}
