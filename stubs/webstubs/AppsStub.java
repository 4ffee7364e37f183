/*
 * Stand-in for the maker's apps server (POST https://apps.example/mobile/sync.php), used by
 * app.recommend.RecommendationSyncTask. Answers on loopback from apps.csv: sync.php, asked for a package (Package) or an
 * app (appid) with the version the client holds (ver), gives the app, its feature bits (Feat, for the package's own
 * app) and its translations with the apps each recommends, when the server's version is newer; "nothing to update"
 * (result type 0) otherwise. It holds no pictures: imgs/ and fa4u/ answer 404. Point the app at it with the system
 * property applib.apps.url = start() + "/".
 */
package webstubs;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppsStub {

    private AppsStub() {}

    public static String start() {
        final List<String[]> rows = StubData.rows("apps.csv");
        return StubData.serve("/", ex -> {
            Map<String, String> form = StubData.form(ex.getRequestBody());
            if (!ex.getRequestURI().getPath().equals("/mobile/sync.php") || !form.containsKey("ver")) {
                StubData.reply(ex, 404, "text/plain", new byte[0]);
                return;
            }
            boolean own = form.containsKey("Package");
            String[] app = null;
            for (String[] r : rows) {
                if (own ? r[1].equals(form.get("Package")) : r[0].equals(form.get("appid"))) app = r;
            }
            try {
                JSONObject answer = new JSONObject();
                if (app == null || Integer.parseInt(app[2]) <= Integer.parseInt(form.get("ver"))) {
                    answer.put("result", new JSONObject().put("type", 0));
                } else {
                    JSONObject json = new JSONObject().put("AppId", Integer.parseInt(app[0])).put("Package", app[1]).put("Version", app[2]);
                    if (own) json.put("Feat", Integer.parseInt(app[3]));
                    JSONArray trans = new JSONArray();
                    for (String[] r : rows) {
                        if (r[0].equals(app[0]))
                            trans.put(new JSONObject().put("AppId", Integer.parseInt(r[0])).put("Lang", r[4]).put("Title", r[5])
                                    .put("Description", r[6]).put("AppList", r[7]));
                    }
                    answer.put("result", new JSONObject().put("type", 1)).put("app", json).put("trans", trans);
                }
                StubData.reply(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                StubData.reply(ex, 500, "text/plain", new byte[0]);
            }
        });
    }
}
