package reports;

/** One stored recommended-app action (how it was shown, what the user did, which package). */
public class ActionRecord {
    public final int method;
    public final String action;
    public final String packageName;

    public ActionRecord(int method, String action, String packageName) {
        this.method = method;
        this.action = action;
        this.packageName = packageName;
    }
}
