/*
 * Fetches one HGT tile in the background and saves it as the tile id plus .hgt in the app's
 * private exaapicache directory. doInBackground hands the request to downloadTile, which opens an
 * authenticated POST through openConnection, checks the HTTP status and copies the body to the
 * file. onPostExecute then passes the DownloadResult to the DownloadCallback on the main thread.
 * The result code is 0 on success, the HTTP status for a non-200 reply, 14 on a timeout before the
 * body is read, 16 on an I/O error while copying and -1 for other failures.
 */
package com.dranotia.exalocation.datasource.sources.cached;

import android.content.Context;
import android.os.AsyncTask;

import com.dranotia.exalocation.security.NoIdentityException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.identity.ExaIdentity;

public class TileDownloadTask extends AsyncTask<TileDownloadTask.DownloadRequest, Void, TileDownloadTask.DownloadResult> {
    private final DownloadCallback callback;

    public TileDownloadTask(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Uses only the first request of the varargs; any failure before the body is read returns
     * early, so no file is created then.
     */
    protected TileDownloadTask.DownloadResult downloadTile(TileDownloadTask.DownloadRequest... requests) {
        TileDownloadTask.DownloadResult result = null;
        InputStream in = null;
        TileDownloadTask.DownloadRequest request = requests[0];
        result = new TileDownloadTask.DownloadResult(request.tileId);

        try {
            URL url = new URL(request.url);
            HttpURLConnection conn = openConnection(url, request.identity);
            conn.connect();
            int statusCode = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as failure; for example
            // 404 gives message HTTPStatus_ClientError with code 404.
            if (statusCode != 200) {
                if (statusCode >= 500 && statusCode < 600) {
                    result.message = "HTTPStatus_ServerError";
                } else if (statusCode >= 400 && statusCode < 500) {
                    result.message = "HTTPStatus_ClientError";
                } else if (statusCode >= 300 && statusCode < 400) {
                    result.message = "HTTPStatus_Redirection";
                } else {
                    result.message = "HTTPStatus_" + statusCode;
                }

                result.code = statusCode;
                return result;
            }

            in = conn.getInputStream();
        } catch (SocketTimeoutException e) {
            result.message = "TimeoutError";
            result.code = 14;

            return result;
        } catch (Exception e) {
            result.message = e.getMessage();
            result.code = -1;
            return result;
        }

        try {
            File dir = request.context.getDir("exaapicache", Context.MODE_PRIVATE);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // An existing file for the tile is overwritten, so a repeated download replaces the
            // earlier copy.
            File out = new File(dir, request.tileId + ".hgt");
            FileOutputStream os = new FileOutputStream(out);

            byte[] buffer = new byte[4096];

            int bytesRead;
            while((bytesRead = in.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }

            os.flush();
            os.close();

            return result;
        } catch (IOException e) {
            result.message = e.getMessage();
            result.code = 16;
        } catch (Exception e) {
            result.message = e.getMessage();
            result.code = -1;
        }

        return result;
    }

    /**
     * Requires an identity and sends its key bytes as the POST body. Getting the output stream
     * opens the connection, so the body is already written when downloadTile calls connect and
     * reads the response code. The read timeout is 5 s and the connect timeout is 10 s.
     */
    public HttpURLConnection openConnection(URL url, ExaIdentity identity) throws IOException {
        if(identity == null) {
            throw new NoIdentityException("No identity provided");
        }

        byte[] key = identity.getKey();

        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setReadTimeout(5000);
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(key.length));
        conn.setDoInput(true);
        conn.setDoOutput(true);

        OutputStream out = conn.getOutputStream();
        out.write(key);
        return conn;
    }


    /**
     * Called from onPostExecute, so the callback runs on the main thread.
     */
    protected void deliverResult(TileDownloadTask.DownloadResult downloadResult) {
        super.onPostExecute(downloadResult);

        if (this.callback != null) {
            this.callback.onDownloadFinished(downloadResult);
        }

    }

    @Override
    protected TileDownloadTask.DownloadResult doInBackground(TileDownloadTask.DownloadRequest... params) {
        return this.downloadTile(params);
    }

    @Override
    protected void onPostExecute(TileDownloadTask.DownloadResult downloadResult) {
        this.deliverResult(downloadResult);
    }

    public interface DownloadCallback {
        void onDownloadFinished(TileDownloadTask.DownloadResult result);
    }

    public static class DownloadRequest {
        String tileId;
        String url;
        Context context;
        ExaIdentity identity;

        public DownloadRequest(String tileId, String url, Context context, ExaIdentity identity) {
            this.tileId = tileId;
            this.url = url;
            this.context = context;
            this.identity = identity;
        }
    }

    /**
     * Starts as success, with code 0 and message OK; downloadTile overwrites both only on failure.
     */
    public static class DownloadResult {
        String tileId;
        int code = 0;
        String message = "OK";

        public DownloadResult(String tileId) {
            this.tileId = tileId;
        }
    }
}
