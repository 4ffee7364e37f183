package status;

/** State of a sensing source, as the codes SkiService keeps for each: 0 off, 1 connecting, 2 ok, 4 virtual, 5 disabled, 6 invalid. */
public enum SensorStatus {
    OFF(0),
    CONNECTING(1),
    OK(2),
    VIRTUAL(4),
    DISABLED(5),
    INVALID(6);

    private final int code;

    SensorStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
