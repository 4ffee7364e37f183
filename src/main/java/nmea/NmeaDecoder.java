package nmea;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Decodes GGA, RMC and GSA sentences (any talker: GP, GN, GL ...) into one fix.
 * A fix older than maxAgeSeconds, or one while the source is off, is not reported.
 */
public class NmeaDecoder {

    private final float maxAgeSeconds;
    private NmeaSource source;

    private long fixTime;
    private long receivedAt;
    private int dateDay, dateMonth, dateYear = -1;
    private double latitude, longitude, altitude, geoidHeight, hdop = 99;
    private int satellites;

    public NmeaDecoder(float maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    public void attach(NmeaSource source) {
        this.source = source;
    }

    public void reset() {
        fixTime = 0;
        receivedAt = 0;
        satellites = 0;
        hdop = 99;
    }

    public void feed(String sentence) {
        if (sentence == null || !checksumOk(sentence.trim())) {
            return;
        }
        String body = sentence.trim();
        int star = body.indexOf('*');
        if (star > 0) body = body.substring(0, star);
        String[] f = body.split(",", -1);
        if (f[0].length() < 6) return;
        String type = f[0].substring(3);
        try {
            if (type.equals("GGA") && f.length >= 12) {
                if (f[6].isEmpty() || f[6].equals("0")) return;
                latitude = coordinate(f[2], f[3]);
                longitude = coordinate(f[4], f[5]);
                satellites = f[7].isEmpty() ? 0 : Integer.parseInt(f[7]);
                if (!f[8].isEmpty()) hdop = Double.parseDouble(f[8]);
                altitude = f[9].isEmpty() ? 0 : Double.parseDouble(f[9]);
                geoidHeight = f[11].isEmpty() ? 0 : Double.parseDouble(f[11]);
                fixTime = time(f[1]);
                receivedAt = System.currentTimeMillis();
            } else if (type.equals("RMC") && f.length >= 10) {
                if (f[9].length() == 6) {
                    dateDay = Integer.parseInt(f[9].substring(0, 2));
                    dateMonth = Integer.parseInt(f[9].substring(2, 4));
                    dateYear = 2000 + Integer.parseInt(f[9].substring(4, 6));
                }
                if (!"A".equals(f[2])) return;
                latitude = coordinate(f[3], f[4]);
                longitude = coordinate(f[5], f[6]);
                fixTime = time(f[1]);
                receivedAt = System.currentTimeMillis();
            } else if (type.equals("GSA") && f.length >= 17) {
                if (!f[16].isEmpty()) hdop = Double.parseDouble(f[16]);
            }
        } catch (NumberFormatException e) {
            // a garbled field: keep the previous fix
        }
    }

    public NmeaSnapshot snapshot() {
        boolean fresh = fixTime != 0 && System.currentTimeMillis() - receivedAt <= maxAgeSeconds * 1000
                && (source == null || source.isAvailable());
        return new NmeaSnapshot(fresh ? fixTime : 0, latitude, longitude, altitude, geoidHeight, satellites, hdop);
    }

    private static boolean checksumOk(String s) {
        if (!s.startsWith("$")) return false;
        int star = s.indexOf('*');
        if (star < 0) return true;
        int sum = 0;
        for (int i = 1; i < star; i++) sum ^= s.charAt(i);
        try {
            return Integer.parseInt(s.substring(star + 1, Math.min(star + 3, s.length())), 16) == sum;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static double coordinate(String value, String hemisphere) {
        int dot = value.indexOf('.');
        int degDigits = (dot < 0 ? value.length() : dot) - 2;
        double deg = Double.parseDouble(value.substring(0, degDigits));
        double min = Double.parseDouble(value.substring(degDigits));
        double result = deg + min / 60.0;
        return hemisphere.equals("S") || hemisphere.equals("W") ? -result : result;
    }

    private long time(String hhmmss) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (dateYear > 0) c.set(dateYear, dateMonth - 1, dateDay);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmmss.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmmss.substring(2, 4)));
        double sec = Double.parseDouble(hhmmss.substring(4));
        c.set(Calendar.SECOND, (int) sec);
        c.set(Calendar.MILLISECOND, (int) Math.round((sec - (int) sec) * 1000));
        return c.getTimeInMillis();
    }
}
