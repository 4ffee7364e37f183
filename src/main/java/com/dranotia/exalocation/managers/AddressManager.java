/*
 * Resolves a coordinate into a short place label and delivers it to a listener. The device
 * Geocoder is tried first on a background AsyncTask. If that task yields null, and the device is
 * online, a second task fetches Google's geocode JSON over HTTP and parses it with
 * GeocoderResultParser. The obtainingAddress flag is shared by both tasks, so a request that comes
 * in while a lookup is running is dropped rather than queued.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.dranotia.exalocation.interfaces.OnAddressChangedListener;
import com.dranotia.exalocation.utils.GeocoderResultParser;
import com.dranotia.exalocation.utils.JsonParser;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class AddressManager {
    private Context context;
    private OnAddressChangedListener onAddressChangedListener;
    private String address;

    /**
     * True from a task's onPreExecute until its onPostExecute. Both of these run on the main
     * thread.
     */
    private boolean obtainingAddress;

    public AddressManager(Context context, OnAddressChangedListener onAddressChangedListener) {
        this.context = context;
        this.onAddressChangedListener = onAddressChangedListener;
        address = "";
    }

    /**
     * Ignores the call while a lookup is already running, so only the first of several rapid
     * requests is processed.
     */
    public void getAddress(LatLng coordinates) {
        if (!obtainingAddress) {
            new GetAddressAsyncTask().execute(coordinates);
        }
    }

    /**
     * Treats the device as online only when an active network exists and reports that it is
     * connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Appends the coordinate pair to the geocode endpoint. For example, latitude 48.5 and
     * longitude 2.25 give the query value "48.5,2.25".
     */
    private String makeURLWithLocation(LatLng location) {
        String req = "";

        req += "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
        req += location.latitude+","+location.longitude;

        return req;
    }

    /**
     * First stage of the lookup. It keeps the coordinates so that onPostExecute can build the
     * fallback URL if this stage fails.
     */
    private class GetAddressAsyncTask extends AsyncTask<LatLng, Void, String> {
        private LatLng coordinates;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            obtainingAddress = true;
        }

        @Override
        protected String doInBackground(LatLng... params) {
            coordinates = params[0];
            List<Address> addresses = null;
            // Stays null on any exception and also when the geocoder returns no results. A null
            // result is what makes onPostExecute start the web fallback.
            String add = null;
            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                addresses = geocoder.getFromLocation(params[0].latitude, params[0].longitude, 1);
            }
            catch (IOException e) {
                e.printStackTrace();
                Log.d("ExaLocation", "Address IOException: " + e.toString());
                return add;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.d("ExaLocation", "Address IllegalArgumentException: " + e.toString());
                return add;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ExaLocation", "Address Exception: " + e.toString());
                return add;
            }

            // Builds the label from the first result. The locality comes first, then the
            // thoroughfare, then "-", and each must be non-null, non-empty and not the literal
            // text "null". For example, locality "Lyon" with country code "FR" gives "Lyon, FR".
            if (addresses != null && addresses.size() > 0) {
                Address firstAddress = addresses.get(0);
                add = "";
                if (firstAddress.getLocality() != null
                        && !firstAddress.getLocality().isEmpty()
                        && !firstAddress.getLocality().equalsIgnoreCase("null")) {
                    add += firstAddress.getLocality() + ", " + firstAddress.getCountryCode();
                } else if (firstAddress.getThoroughfare() != null
                        && !firstAddress.getThoroughfare().isEmpty()
                        && !firstAddress.getThoroughfare().equalsIgnoreCase("null")) {
                    add += firstAddress.getThoroughfare() + ", " + firstAddress.getCountryCode();
                } else {
                    add += "-";
                }

                Log.d("ExaLocation", "Address: " + add);
            }
            return add;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The flag is cleared before the fallback starts. The fallback's onPreExecute sets it
            // again at once, on this same thread, when execute is called.
            obtainingAddress = false;
            if (s != null) {
                address = s;
                Log.d("ExaLocation", "Got address from geocoder: "+s);
                if (onAddressChangedListener != null) {
                    onAddressChangedListener.onAddressChanged(s);
                }
            } else {
                Log.d("ExaLocation", "Failed to get address from geocoder, trying from web service");
                // When offline, the lookup ends with no callback, and the listener keeps its
                // previous address.
                if (isOnline()) {
                    new BackupAddressAsyncTask().execute(makeURLWithLocation(coordinates));
                }
            }
        }
    }

    /**
     * Second stage. It fetches the raw geocode JSON and hands it to GeocoderResultParser on the
     * main thread.
     */
    private class BackupAddressAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            obtainingAddress = true;
        }

        @Override
        protected String doInBackground(String... urls) {
            String jsonString = null;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A connection attempt may take up to 15 s and each read up to 10 s. A timeout
                // throws, and the task then returns null.
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                conn.connect();
                int response = conn.getResponseCode();

                // Only an HTTP 200 response is read. Any other status leaves jsonString null, so
                // the listener is not called.
                if (response == HttpURLConnection.HTTP_OK) {
                    JsonParser jsonParser = new JsonParser(context);

                    jsonString = jsonParser.getJSONFromUrl(conn.getInputStream());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            obtainingAddress = false;
            Log.d("ExaLocation", "Result: " + s);
            // A JSONException from the parser ends the lookup quietly, with no listener callback.
            if (s != null) {
                try {
                    GeocoderResultParser parser = new GeocoderResultParser();
                    String address = parser.getAddressFromLocation(s);
                    AddressManager.this.address = address;
                    if (onAddressChangedListener != null) {
                        onAddressChangedListener.onAddressChanged(AddressManager.this.address);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }
}
