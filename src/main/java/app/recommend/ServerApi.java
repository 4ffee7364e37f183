package app.recommend;

import ads.banner.UrlStreams;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/** Posts form fields to the recommendation server and reads its JSON answer. */
public class ServerApi {
    private static final String USER_AGENT = "APPLIB/APPS 4 YOU";

    /** The server's JSON answer, or null when it can't be had. */
    public JSONObject request(String url, String[] names, String[] values) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            fields.put(names[i], values[i]);
        }
        try (InputStream in = UrlStreams.openPostStream(url, USER_AGENT, fields)) {
            if (in == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
