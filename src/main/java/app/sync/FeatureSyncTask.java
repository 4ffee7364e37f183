package app.sync;

import android.content.Context;

import app.recommend.AdUnitLoader;
import app.recommend.ServerApi;

import org.json.JSONArray;
import org.json.JSONObject;

import reports.ActionRecord;

/**
 * Sends the stored recommended-app action reports to the report server in the background
 * and clears them once the server accepted them.
 */
public class FeatureSyncTask extends Thread {
    private static final String REPORT_URL = "https://reports.example/mobile/action_report.php";

    private final Context context;

    public FeatureSyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        ActionRecord[] records = AdUnitLoader.getActionReports(context);
        if (records == null || records.length == 0) {
            return;
        }
        try {
            JSONArray actions = new JSONArray();
            for (ActionRecord record : records) {
                actions.put(new JSONObject().put("Method", record.method).put("Action", record.action)
                        .put("Package", record.packageName));
            }
            JSONObject report = new JSONObject().put("report", new JSONObject().put("actions", actions));
            JSONObject answer = new ServerApi().request(REPORT_URL, new String[]{"report"}, new String[]{report.toString()});
            if (answer != null && answer.optInt("result") == 1) {
                AdUnitLoader.clearActionReports(context);
            }
        } catch (Exception ignored) {
        }
    }
}
