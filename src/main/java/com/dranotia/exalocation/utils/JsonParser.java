/*
 * Turns service responses into usable values. getJSONFromUrl reads an input stream into a single
 * string, and parseElevationAPIResponse turns such text into an ElevationAPIResponseModel holding
 * an elevation and its coordinates.
 */
package com.dranotia.exalocation.utils;

import android.content.Context;
import android.util.Log;

import com.dranotia.exalocation.models.ElevationAPIResponseModel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONParser class - class for parsing service response
 */

public class JsonParser {

    private Context context;

    public JsonParser(Context context) {
        this.context = context;
    }

    private final String
            RESULTS = "results",
            ELEVATION = "elevation",
            LOCATION = "location",
            LAT = "lat",
            LNG = "lng";

    /**
     * Loops over every result but overwrites the same three values on each pass, so the model
     * carries the last result's elevation and position. An empty results array returns null.
     */
    public ElevationAPIResponseModel parseElevationAPIResponse(String input) throws JSONException {

        JSONObject jsonResponse = new JSONObject(input);
        JSONArray resultsArray = jsonResponse.getJSONArray(RESULTS);

        double elevation = 0;
        double lat = 0;
        double lng = 0;
        for (int i = 0; i < resultsArray.length(); i++) {
            JSONObject item = resultsArray.getJSONObject(i);
            elevation = item.getDouble(ELEVATION);
            JSONObject location = item.getJSONObject(LOCATION);
            lat = location.getDouble(LAT);
            lng = location.getDouble(LNG);
        }

        if(resultsArray.length() == 0)
            return null;

        ElevationAPIResponseModel output = new ElevationAPIResponseModel(elevation, lat, lng);
        return output;
    }

    /**
     * Reads the whole stream as UTF-8 and appends a newline after every line, so the text ends
     * with one. A read failure is logged and null is returned. The stream is closed in every case,
     * so callers cannot reuse it.
     */
    public String getJSONFromUrl(InputStream is) {

        BufferedReader reader = null;
        String json = null;
        try {
            // The 8 is the reader's buffer size in characters.
            reader = new BufferedReader(
                    new InputStreamReader(is, "utf8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            json = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());

        } finally {
            try {
                is.close();
            } catch (Exception ignored) {

            }
        }
        return json;
    }
}
