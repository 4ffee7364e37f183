package com.dranotia.skitracker.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Builds GPX 1.1 text from ITracking data and writes it to external storage on a background
 * thread. The result goes to a FileExportListener on that worker thread, not on the caller's
 * thread.
 */
public class LocationExporter {

    private static final String LOG_TAG = "LocationExporter";

    /**
     * Interface used to observe export status
     */
    public interface FileExportListener {
        /**
         * resultType is one of the RESULT_* constants. result is the written file only with
         * RESULT_OK and null for every error.
         */
        public void onExportFinished(int resultType, File result);
    }

    /**
     * Negative values are failures. NO_TRACKS_DETECTED is also reported for a null Context and for
     * any content-building validation failure.
     */
    public static final int RESULT_ERROR_NO_TRACKS_DETECTED = -1;
    public static final int RESULT_ERROR_COULD_NOT_CREATE_FILE = -2;
    public static final int RESULT_ERROR_COULD_NOT_SAVE_FILE = -3;
    public static final int RESULT_ERROR_UNKNOWN = -4;
    public static final int RESULT_OK = 0;

    /**
     * Each opening tag carries its own newline and tabs, so the output is indented by nesting
     * depth.
     */
    private static final String TRK_OPEN = "\n\t<trk>";
    private static final String TRKSEG_OPEN = "\n\t\t<trkseg>";
    /**
     * The tag is left open with a trailing space because the lat and lon attributes follow before
     * the ">".
     */
    private static final String TRKPT_OPEN = "\n\t\t\t<trkpt ";
    private static final String ELE_OPEN = "<ele>";
    private static final String TIME_OPEN = "<time>";
    private static final String NAME_OPEN = "\n\t\t<name>";

    private static final String NAME_CLOSE = "</name>";
    private static final String ELE_CLOSE = "</ele>";
    private static final String TIME_CLOSE = "</time>";
    private static final String TRKPT_CLOSE = "</trkpt>";
    private static final String TRKSEG_CLOSE = "\n\t\t</trkseg>";
    private static final String TRK_CLOSE = "\n\t</trk>";

    private static final String GPX_OPEN = "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"SkiTracker\">";
    private static final String GPX_CLOSE = "\n</gpx>";

    private static final String GPX_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private DateFormat timeFormat;
    private DateFormat fileTimeFormat;
    private DecimalFormat decimalsFormat;

    public LocationExporter() {
        init();
    }

    /**
     * Starts creation of GPX file based on passed in ITracking. Result is notified via FileExportListener
     *
     * @param context   - Context reference
     * @param toBeExported  - ArrayList with Tracking that should be exported to file
     * @param listener      - Observer that will be notified about file's creation status
     *                      and contain result file on success
     */
    public void exportToGPX(Context context, ArrayList<ITracking> toBeExported, FileExportListener listener) {
        // Returns at once. Every call starts its own thread, so concurrent exports do not wait for
        // each other.
        FileExportThread thread = new FileExportThread(context, toBeExported, listener);
        thread.start();
    }

    /**
     * Same as exportToGPX(Context context, ArrayList<ITracking> toBeExported, FileExportListener listener)
     * but for single ITracking
     */
    public void exportToGPX(Context context, ITracking tracking, FileExportListener listener) {
        FileExportThread thread = new FileExportThread(context, tracking, listener);
        thread.start();
    }

    private void init() {
        // GPX times must be UTC. The literal 'Z' is only true because the zone is set to UTC
        // below. For example, timestamp 0 becomes 1970-01-01T00:00:00Z.
        timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Used only for file names. It uses the device's default zone and no colons, so the result
        // is valid in a file name.
        fileTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // Starts from the default locale, then forces '.' as the separator, because XML attribute
        // numbers need a dot even where the locale uses a comma.
        decimalsFormat = (DecimalFormat) DecimalFormat.getInstance();
        DecimalFormatSymbols locSymbols = decimalsFormat.getDecimalFormatSymbols();
        locSymbols.setDecimalSeparator('.');
        decimalsFormat.setDecimalFormatSymbols(locSymbols);
        // Always exactly four decimals: 46.5 becomes "46.5000". 0.0001 degree of latitude is
        // roughly 11 m.
        decimalsFormat.setMaximumFractionDigits(4);
        decimalsFormat.setMinimumFractionDigits(4);
        // Without this, a value like 1234.5 could come out as "1,234.5000".
        decimalsFormat.setGroupingUsed(false);
    }

    /**
     * Convert array of tracking data to GPX file content
     */
    private String createGPXFileContent(Context context, ArrayList<ITracking> toBeExported) throws ExportFailedException {
        // Null entries and tracks without points are skipped. The export fails only when no entry
        // has any points.
        if (context == null || toBeExported == null || toBeExported.isEmpty()) {
            String error = "createGPXFileContent: Passed ";
            error += context == null ? "Context is null" : "ITracking is null or empty";
            throw new ExportFailedException(error);
        }

        // Construct header and open gpx
        StringBuilder content = new StringBuilder(GPX_HEADER);
        content.append(GPX_OPEN);

        boolean foundValidData = false;
        for (ITracking t : toBeExported) {
            if (t == null) {
                continue;
            }
            ITrackingPoint[] trackingData = t.getTrackingData();
            if (trackingData == null || trackingData.length <= 0) {
                continue;
            }
            appendTRK(content, t.getName(), trackingData);
            foundValidData = true;
        }

        if (!foundValidData) {
            throw new ExportFailedException("createGPXFileContent: Passed list has no tracking data");
        }

        // close gpx
        content.append(GPX_CLOSE);

        return content.toString();
    }

    /**
     * Convert tracking data to GPX file content
     */
    private String createGPXFileContent(Context context, ITracking toBeExported) throws ExportFailedException {
        // Unlike the list version, an empty track here is an error rather than being skipped.
        if (context == null || toBeExported == null) {
            String error = "createGPXFileContent: Passed ";
            error += context == null ? "Context" : "ITracking";
            error += " is null";
            throw new ExportFailedException(error);
        }
        ITrackingPoint[] trackingData = toBeExported.getTrackingData();
        if (trackingData == null || trackingData.length <= 0) {
            throw new ExportFailedException("Passed ITracking (" + toBeExported.getName() + ") is empty");
        }

        // Construct header and open gpx
        StringBuilder content = new StringBuilder(GPX_HEADER);
        content.append(GPX_OPEN);

        // append contents
        appendTRK(content, toBeExported.getName(), trackingData);

        // close gpx
        content.append(GPX_CLOSE);

        return content.toString();
    }

    /**
     * Writes one trk with a single trkseg holding all points in array order.
     */
    private void appendTRK(StringBuilder content, String name, ITrackingPoint[] trackingData) {
        // open gpx trk
        content.append(TRK_OPEN);

        // append name
        content.append(NAME_OPEN).append(escapeXml(name)).append(NAME_CLOSE);

        // open gpx trk segment
        content.append(TRKSEG_OPEN);

        // insert trackpoints
        for (ITrackingPoint p : trackingData) {
            content.append(TRKPT_OPEN);
            content.append("lat=\"").append(decimalsFormat.format(p.getLatitude())).append("\"");
            content.append(" lon=\"").append(decimalsFormat.format(p.getLongitude())).append("\"");
            content.append(">");
            // Altitude is appended as a plain double, not through decimalsFormat, e.g. 1523.0.
            content.append(ELE_OPEN).append(p.getAltitude()).append(ELE_CLOSE);
            content.append(TIME_OPEN).append(timeFormat.format(p.getTimestamp())).append(TIME_CLOSE);
            content.append(TRKPT_CLOSE);
        }

        // close gpx trk segment
        content.append(TRKSEG_CLOSE);

        // close gpx trk
        content.append(TRK_CLOSE);
    }

    // Escapes XML special characters so the text can be placed inside an element
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // "&" must be replaced first. Otherwise the entities added by the later replacements would
        // be escaped again, e.g. "<" would become "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }


    /**
     * Interface that is implemented by class that wish to be concerned as tracking.
     * It gives us methods to get data from our tracking
     */
    public interface ITracking {
        public String getName();

        public ITrackingPoint[] getTrackingData();
    }

    /**
     * Interface that is implemented by class that wish to be concerned as tracking point.
     * It gives us methods to access data from single tracking point
     */
    public interface ITrackingPoint {
        public double getLatitude();

        public double getLongitude();

        public double getAltitude();

        public long getTimestamp();
    }

    /**
     * Marks expected validation failures, which run() reports as RESULT_ERROR_NO_TRACKS_DETECTED.
     */
    private class ExportFailedException extends Exception {
        private ExportFailedException(String detailMessage) {
            super(detailMessage);
        }
    }

    private class FileExportThread extends Thread {
        private FileExportListener listener;
        private ArrayList<ITracking> models;
        private Context context;

        FileExportThread(Context context, ArrayList<ITracking> model, FileExportListener listener) {
            super();
            this.listener = listener;
            this.context = context;
            this.models = model;
        }

        FileExportThread(Context context, ITracking model, FileExportListener listener) {
            super();
            this.listener = listener;
            this.context = context;
            // A null model becomes a one-element list holding null. The content builder skips it
            // and then fails with no data.
            this.models = new ArrayList<ITracking>(1);
            this.models.add(model);
        }

        @Override
        public void run() {
            super.run();
            if (models == null || models.isEmpty()) {
                notifyResult(RESULT_ERROR_NO_TRACKS_DETECTED, null,
                        "FileExportThread:run: passed ITracking is null or empty");
                return;
            }

            if (context == null) {
                notifyResult(RESULT_ERROR_NO_TRACKS_DETECTED, null, "FileExportThread:run: passed Context is null");
                return;
            }

            // Create the XML content
            String xmlContent = null;
            try {
                xmlContent = createGPXFileContent(context, models);
            } catch (ExportFailedException e) {
                notifyResult(RESULT_ERROR_NO_TRACKS_DETECTED, null, e.getMessage());
            } catch (Exception e) {
                notifyResult(RESULT_ERROR_UNKNOWN, null, e.getMessage());
            }
            // Null here means one of the catches above has already notified the listener.
            if (xmlContent == null) {
                // Error was caught and reported
                // Close scope, since it is handled
                return;
            }

            // save xml content to file
            File outputFile = null;
            FileOutputStream outputStream = null;
            PrintWriter writer = null;
            try {
                outputFile = getOutputMediaFile("SkiTracker", "gpx");
                if (outputFile == null) {
                    notifyResult(RESULT_ERROR_COULD_NOT_CREATE_FILE, null, "Could not create output file");
                    return;
                }
                // If a file already exists under this name it is truncated and overwritten.
                outputStream = new FileOutputStream(outputFile);
                writer = new PrintWriter(outputStream);
                writer.print(xmlContent);
                writer.flush();
                writer.close();
                outputStream.close();
            } catch (IOException e) {
                // Clearing outputFile stops the success notice below, so the listener hears
                // exactly one result.
                outputFile = null;
                notifyResult(RESULT_ERROR_COULD_NOT_SAVE_FILE, null, e.getMessage());
            } catch (Exception e) {
                outputFile = null;
                notifyResult(RESULT_ERROR_UNKNOWN, null, e.getMessage());
            } finally {
                // Close all streams, ignoring possibility of error here
                try {
                    // Closing again after the normal close in the try block has no effect on
                    // streams that are already closed.
                    if (writer != null)
                        writer.close();
                } catch (Exception e) {}

                try {
                    if (outputStream != null)
                        outputStream.close();
                } catch (Exception e) {}
            }
            if (outputFile != null) {
                notifyResult(RESULT_OK, outputFile, "Export Tracking to file: Success");
            }
        }

        /**
         * The listener is optional. The log text is written only to debug output.
         */
        private void notifyResult(int resultType, File result, String log) {
            if (listener != null) {
                listener.onExportFinished(resultType, result);
            }
            if (log != null) {
                Log.d(LOG_TAG, log);
            }
        }

        /**
         * Returns a file in a folder named name at the external storage root, e.g.
         * SkiTracker/SkiTracker-export-yyyy-MM-dd-HH-mm-ss.gpx. Two exports in the same second get
         * the same name.
         */
        private File getOutputMediaFile(String name, String fileext) {
            // This location works best if you want the created files to be shared
            // between applications and persist after your app has been uninstalled.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), name);

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                // Returns null when the folder cannot be made, which run() reports as
                // RESULT_ERROR_COULD_NOT_CREATE_FILE.
                if (!mediaStorageDir.mkdirs()) {
                    // If directory creation has not succeeded, return null
                    return null;
                }
            }
            // Create a media file name
            String timeStamp = fileTimeFormat.format(new Date());
            return new File(mediaStorageDir.getPath() + File.separator +
                    name + "-export-" + timeStamp + "." + fileext);
        }
    }
}
