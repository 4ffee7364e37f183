/*
 * Reads geocoding service JSON and uses only the first entry of its results array.
 * getAddressFromLocation builds a short place label from that entry, and getLocationFromAddress
 * reads its coordinates into a LatLng. An empty or missing results array makes getJSONArray or
 * getJSONObject throw JSONException to the caller.
 */
package com.dranotia.exalocation.utils;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderResultParser {
    /**
     * Takes the city from the long_name of a component typed locality and the country from the
     * short_name of a component typed country. When several components match, the last one wins.
     */
    public String getAddressFromLocation (String serviceOutput) throws JSONException {

        JSONObject response = new JSONObject(serviceOutput);
        JSONArray results = response.getJSONArray("results");
        JSONObject result = results.getJSONObject(0);
        JSONArray address_components = result.getJSONArray("address_components");
        String city = "";
        String country = "";

        // A malformed component ends the scan here but keeps any city and country already found,
        // so the fallback below still runs.
        try {
            for(int i=0; i<address_components.length(); i++) {
                JSONObject address_component = address_components.getJSONObject(i);
                boolean hasLocality = false;
                boolean hasCountry = false;
                if(address_component.has("types")) {
                    JSONArray types = address_component.getJSONArray("types");

                    for(int j=0; j<types.length(); j++) {
                        String type = types.getString(j);
                        if(type.equals("locality")) hasLocality = true;
                        if(type.equals("country")) hasCountry = true;
                    }

                    if(hasLocality) {
                        city = address_component.getString("long_name");
                    }

                    if(hasCountry) {
                        country = address_component.getString("short_name");
                    }
                }
            }
        } catch (Exception e) {
            Log.d("ExaLocation", "Failed to parse address components from service: " + e.toString());
            e.printStackTrace();
        }

        String parsedLocation = "";
        // Uses formatted_address unless both parts were found. For example, a locality with no
        // country component still returns the full formatted address.
        if(!city.isEmpty() && !country.isEmpty()) {
            parsedLocation = city + ", " + country;
        } else {
            parsedLocation = result.getString("formatted_address");
        }
        return parsedLocation;
    }

    /**
     * Reads results[0].geometry.location; a missing key anywhere on that path throws JSONException
     * instead of returning null.
     */
    public LatLng getLocationFromAddress (String serviceOutput) throws JSONException {

        JSONObject response = new JSONObject(serviceOutput);
        JSONArray results = response.getJSONArray("results");
        JSONObject result = results.getJSONObject(0);
        JSONObject geometry = result.getJSONObject("geometry");
        JSONObject location = geometry.getJSONObject("location");

        double latitude = location.getDouble("lat");
        double longitude = location.getDouble("lng");

        LatLng latLng = new LatLng(latitude, longitude);

        return latLng;
    }
}
