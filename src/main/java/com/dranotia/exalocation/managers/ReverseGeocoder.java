/*
 * Resolves a Location into a short place string on background tasks and delivers it to an
 * AnalyticsListener. requestAddress starts a GeocodeTask unless one is running or the location
 * lies within 500 m of the last resolved one; in that case the cached address is replayed.
 * GeocodeTask asks the platform Geocoder. If that yields nothing and a network is connected, it
 * chains a WebGeocodeTask that fetches JSON over HTTP and parses it with GeocoderResultParser.
 * Both tasks hold the owner weakly, raise busy before running, clear it when done, and store
 * address and location on success.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

import sensors.AnalyticsListener;
import com.dranotia.exalocation.utils.GeocoderResultParser;
import com.dranotia.exalocation.utils.JsonParser;

public class ReverseGeocoder {

    /**
     * Location of the last successful lookup, used as the basis of the 500 m reuse check.
     */
    private Location lastLocation;

    private AnalyticsListener listener;

    private Context context;
    private String address;
    /**
     * Set in each task's onPreExecute and cleared in its onPostExecute. While it is true,
     * requestAddress does nothing.
     */
    private boolean busy;

    public ReverseGeocoder(Context context, AnalyticsListener listener) {
        this.context = context;
        this.listener = listener;
        this.address = "";
    }

    /**
     * Static, with a WeakReference to its owner, so a pending task does not keep the owner alive.
     * If the owner is gone, results are dropped.
     */
    private static class GeocodeTask extends AsyncTask<Location, Integer, String> {
        private WeakReference<ReverseGeocoder> owner;
        private Location location;

        GeocodeTask(ReverseGeocoder owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        protected String doInBackground(Location... params) {
            return geocode(params);
        }

        protected String geocode(Location... params) {
            // The location is kept so onPostExecute can store it or pass it on to the web
            // fallback.
            location = params[0];
            if (owner.get() == null) {
                return null;
            }
            List<Address> addresses;
            String resultMessage;
            try {
                Geocoder geocoder = new Geocoder(owner.get().context, Locale.getDefault());
                // Asks for at most one address. Any exception yields null, which leads to the web
                // fallback.
                addresses = geocoder.getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 1);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                Log.d("ExaLocation", "Address IOException: " + ioException.toString());
                return null;
            } catch (IllegalArgumentException illegal) {
                illegal.printStackTrace();
                Log.d("ExaLocation", "Address IllegalArgumentException: " + illegal.toString());
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("ExaLocation", "Address Exception: " + ex.toString());
                return null;
            }
            // Prefer the locality, then the street, of the first address found.
            if (addresses != null && addresses.size()>0) {
                Address address = addresses.get(0);
                // Locality wins over thoroughfare, and a value that is empty or the literal text
                // null is skipped. A present locality gives locality plus country code; with
                // neither field present the result is -. An empty list returns null.
                if (address.getLocality()!=null && !address.getLocality().isEmpty() && !address.getLocality().equalsIgnoreCase("null")) {
                    resultMessage = address.getLocality() + ", " + address.getCountryCode();
                } else if (address.getThoroughfare() != null && !address.getThoroughfare().isEmpty() && !address.getThoroughfare().equalsIgnoreCase("null")) {
                    resultMessage = address.getThoroughfare() + ", " + address.getCountryCode();
                } else {
                    resultMessage = "-";
                }
                Log.d("ExaLocation", "Address: " + resultMessage);
                return resultMessage;
            }
            return null;
        }

        protected void deliverAddress(String resultMessage) {
            super.onPostExecute(resultMessage);
            if (owner.get() == null) {
                return;
            }
            // busy is cleared before any fallback starts; the web task raises it again in its own
            // onPreExecute.
            owner.get().busy = false;
            if (resultMessage!=null) {
                owner.get().address = resultMessage;
                owner.get().lastLocation = location;
                Log.d("ExaLocation", "Got address from geocoder: " + resultMessage);
                if (owner.get().listener != null)
                    owner.get().listener.onAddressChanged(resultMessage);
            } else {
                // Only a null result falls back to the web, since - counts as a success. With no
                // connected network, nothing is delivered.
                Log.d("ExaLocation", "Failed to get address from geocoder, trying from web service");
                if (owner.get().isNetworkAvailable()) {
                    try {
                        new WebGeocodeTask(owner.get()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
                    } catch (RejectedExecutionException ex2) {
                        // Ignore
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            deliverAddress(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (owner.get() != null)
                owner.get().busy = true;
        }
    }

    private static String buildRequestUrl(Location mapCenter) {
        // The base endpoint can be overridden with the exalocation.geocode.url system property.
        // Latitude and longitude are appended as latlng=lat,lng.
        String url = System.getProperty("exalocation.geocode.url", "https://maps.googleapis.com/maps/api/geocode/json") + "?latlng=" + mapCenter.getLatitude() + "," + mapCenter.getLongitude();
        url += "";
        return url;
    }

    private static class WebGeocodeTask extends AsyncTask<Location, Integer, String> {
        private WeakReference<ReverseGeocoder> owner;
        private Location location;

        public WebGeocodeTask(ReverseGeocoder owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        protected String doInBackground(Location... params) {
            return fetchFromWeb(params);
        }

        protected String fetchFromWeb(Location... params) {
            try {
                location = params[0];
                URL url = new URL(buildRequestUrl(location));

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The read timeout is 10 s and the connect timeout 15 s. A response other than
                // 200, or any exception, gives null.
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                int response = conn.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    return new JsonParser(owner.get().context).getJSONFromUrl(conn.getInputStream());
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void parseAndDeliver(String s) {
            super.onPostExecute(s);
            if (owner.get() == null) {
                return;
            }
            owner.get().busy = false;
            Log.d("ExaLocation", "Result: " + s);
            // A null body or a JSONException leaves the stored address unchanged and notifies
            // nobody.
            if (s!=null) {
                String address;
                try {
                    address = new GeocoderResultParser().getAddressFromLocation(s);
                    owner.get().address = address;
                    owner.get().lastLocation = location;
                    if (owner.get().listener != null)
                        owner.get().listener.onAddressChanged(address);
                } catch (JSONException ex) {
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            parseAndDeliver(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (owner.get() != null)
                owner.get().busy = true;
        }

    }

    /**
     * A request made while busy is dropped without a callback. Example: a location 300 m from the
     * last resolved one replays the cached address, while one 600 m away, or any request before
     * the first success, starts a new GeocodeTask. A rejected executor submission is ignored.
     */
    public void requestAddress(Location location) {
        if (!busy) {
            if (lastLocation == null || lastLocation.distanceTo(location) > 500) {
                try {
                    new GeocodeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
                } catch (final RejectedExecutionException ex3) {
                    // Ignore
                }
            } else {
                listener.onAddressChanged(address);
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Utils">

    public boolean isNetworkAvailable() {
        // Returns true only for an active, connected network; any exception yields false.
        boolean result = false;
        if (context != null) {
            ConnectivityManager connMgr = null;
            try {
                connMgr = (ConnectivityManager)
                        context.getSystemService(context.CONNECTIVITY_SERVICE);
                if (connMgr != null) {
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    result = networkInfo != null && networkInfo.isConnected();
                }
            } catch (Exception ex) {
            }
        }
        return result;
    }

    // </editor-fold>

}
