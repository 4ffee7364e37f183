/*
 * Stand-in for the recommendation concepts server (POST https://a.e44.eu/recom/update_exa_db.php with last_id, and
 * .../get_concepts.php with Package), used by com.rennenia.applib.recom.RecomUpdater. Answers on loopback from
 * recom_concepts.csv: update_exa_db gives the concepts of the maker's apps with an AppId above last_id, get_concepts
 * the concepts of one package (an empty list for a package it doesn't know). Point the app at it with the system
 * property applib.recom.url = start() + "/recom/".
 */
package webstubs;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecomStub {

    private RecomStub() {}

    public static String start() {
        final List<String[]> rows = StubData.rows("recom_concepts.csv");
        return StubData.serve("/recom/", ex -> {
            Map<String, String> form = StubData.form(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            JSONArray con = new JSONArray();
            try {
                if (path.endsWith("/update_exa_db.php") && form.containsKey("last_id")) {
                    int lastId = Integer.parseInt(form.get("last_id"));
                    for (String[] r : rows) {
                        if (Integer.parseInt(r[0]) > lastId)
                            con.put(new JSONObject().put("AppId", r[0]).put("AppPackage", r[1]).put("Phrase", r[2]).put("Relevance", r[3]));
                    }
                } else if (path.endsWith("/get_concepts.php") && form.containsKey("Package")) {
                    for (String[] r : rows) {
                        if (r[1].equals(form.get("Package")))
                            con.put(new JSONObject().put("Phrase", r[2]).put("Relevance", r[3]));
                    }
                } else {
                    StubData.reply(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                byte[] body = new JSONObject().put("con", con).toString().getBytes(StandardCharsets.UTF_8);
                StubData.reply(ex, 200, "application/json", body);
            } catch (JSONException e) {
                StubData.reply(ex, 500, "text/plain", new byte[0]);
            }
        });
    }
}
