package app.session;

import java.io.File;
import java.util.ArrayList;

/**
 * Outcome of an import: a session with its route points read from a file (or the errors found in it),
 * or the answer of the import server with the downloaded file.
 */
public class ImportResult {

    public enum ImportError {
        INVALID_ALTITUDE, INVALID_LATITUDE, INVALID_LONGITUDE, INVALID_TIME
    }

    public enum ResultCode {
        OK(0), INVALID_ARGUMENTS(1), FILE_NOT_FOUND(2), CANNOT_CONNECT_TO_SERVER(3), ACCESS_DENIED(4),
        ENTER_LINK(5), UNKNOWN(-1);

        private final int code;

        ResultCode(int code) {
            this.code = code;
        }

        public static ResultCode fromCode(int code) {
            for (ResultCode resultCode : values()) {
                if (resultCode.code == code) return resultCode;
            }
            return UNKNOWN;
        }
    }

    public SkiSession session;
    public ArrayList points;
    public ArrayList<ImportError> errors;

    private ResultCode status;
    private String message;
    private boolean gpx;
    private File path;

    public ImportResult() {
    }

    public ImportResult(SkiSession session, ArrayList points, ResultCode status, ArrayList<ImportError> errors) {
        this.session = session;
        this.points = points;
        this.status = status;
        this.errors = errors;
    }

    public ImportResult(ResultCode status, String message) {
        this.status = status;
        this.message = message;
    }

    public ImportResult(ResultCode status, String message, boolean gpx, File path) {
        this(status, message);
        this.gpx = gpx;
        this.path = path;
    }

    public ResultCode getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isGpx() {
        return gpx;
    }

    public File getPath() {
        return path;
    }
}
