/*
 * Downloads a track given as a URL, or as a code sent to a fixed import server, into the cache
 * directory, then reports progress to an optional listener. A response that parses as JSON with an
 * integer "result" is returned as that result. Any other response is taken as a track file.
 * Responses to codes are Base64 AES data, decrypted with a key derived from the code. The file is
 * then named .gpx if it parses as XML with GPX markers, otherwise .db. Network and file errors end
 * in CONNECTION_ERROR or IMPORT_ERROR and a failure result.
 */
package app.elevation;

import android.content.Context;
import android.util.Base64;
import android.util.Base64InputStream;
import android.webkit.URLUtil;

import app.session.ImportResult;

import com.dranotia.skitracker.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class TrackImporter {

    public enum ImportStatus {
        CONNECTION_ERROR,
        IMPORT_ERROR,
        CONNECTING,
        DOWNLOADING,
        DOWNLOAD_COMPLETE,
        IMPORTING,
        DONE
    }

    public interface ImportStatusListener {
        void onImportStatus(ImportStatus importStatus);
    }

    /**
     * Either a full URL or an import code; decides both the download URL and whether decryption
     * runs.
     */
    private final String source;
    private ImportStatusListener listener;


    public TrackImporter(final String code) {
        source = code;
    }

    /**
     * Lines are rejoined with "\n", so line endings are normalised and a trailing newline is
     * always added; closing the reader also closes the stream.
     */
    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line).append("\n");
        }
        bufferedReader.close();
        return stringBuilder.toString();
    }

    /**
     * Reads the input as Base64 text, decodes it, and decrypts it with AES/CBC/PKCS5Padding using
     * the fixed IV, streaming the plaintext to outputFile.
     */
    private void decryptFile(final File encryptedFile, final File outputFile, final String key)  throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] keyb = new byte[16];
        byte[] b = key.getBytes("UTF-8");
        // Key bytes are copied into a zero-filled 16-byte array, giving an AES-128 key; a key over
        // 16 UTF-8 bytes makes arraycopy throw.
        System.arraycopy(b, 0, keyb, 0, b.length);
        SecretKeySpec keySpec = new SecretKeySpec(keyb, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec("12dasdq3g5b2434b".getBytes("UTF-8"));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        try (
        FileInputStream inputStream = new FileInputStream(encryptedFile);
        Base64InputStream inputStream2 = new Base64InputStream(inputStream, Base64.DEFAULT);
        CipherInputStream cipherInputStream = new CipherInputStream(inputStream2, cipher);
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        ){
            // Resources above close in reverse order, so the cipher stream finishes before the
            // output file closes.
            byte[] buf = new byte[1024];
            int read;
            while ((read = cipherInputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, read);
            }
        }
    }

    /**
     * The connection happens only when the caller reads the input stream. Connecting may take up
     * to 10 s, and each read fails after 5 s.
     */
    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection urlConnection;
        urlConnection = (HttpURLConnection)url.openConnection();
        urlConnection.setReadTimeout(5000);
        urlConnection.setConnectTimeout(10000);
        urlConnection.setRequestMethod("GET");
        return urlConnection;
    }

    private String readFile(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        String result = readStream(inputStream);
        inputStream.close();
        return result;
    }


    /**
     * Binary data fails parsing and returns false; XML that parses still needs both markers.
     */
    private boolean isGpx(String data) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // downloaded documents must not load external entities
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // the platform parser does not support these features
            }
            // Together with the features above, stops the parser fetching or expanding external
            // entities in downloaded data.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.parse(new InputSource(new StringReader(data)));
            return data.contains("<?xml") && data.contains("<gpx");
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the whole file through channels, then deletes the source; the finally block closes
     * both channels even when the copy throws.
     */
    private void moveFile(File from, File to) throws IOException {

        FileChannel src = null;
        FileChannel dest = null;
        try {
            dest = new FileOutputStream(to).getChannel();
            src = new FileInputStream(from).getChannel();
            src.transferTo(0,src.size(),dest);
            src.close();
            from.delete();
        } finally {
            if (src != null) src.close();
            if (dest != null) dest.close();
        }
    }

    private int parseResultCode(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.getInt("result");
    }

    /**
     * Only three codes get a specific message; every other code maps to "Unknown" but keeps its
     * enum value.
     */
    private ImportResult parseResult(String result) throws JSONException {
        int code = parseResultCode(result);
        String message;
        switch (ImportResult.ResultCode.fromCode(code)) {
            case OK:
                message = "OK";
                break;
            case INVALID_ARGUMENTS:
                message = "Invalid arguments";
                break;
            case FILE_NOT_FOUND:
                message = "File not found";
                break;
            default:
                message = "Unknown";
        }
        return new ImportResult(ImportResult.ResultCode.fromCode(code), message);
    }

    public ImportResult importTrack(Context context, ImportStatusListener listener) {
        this.listener = listener;
        File cacheDir = context.getCacheDir();
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        boolean isEncrypted = false;
        String url;
        // A source that is not a valid URL is sent as the code parameter, and the response is then
        // treated as encrypted.
        if (URLUtil.isValidUrl(source)) {
            url = source;
        } else {
            url = "https://tracks.example/import/import.php?code="+source;
            isEncrypted = true;
        }
        try {
            if (listener != null) listener.onImportStatus(ImportStatus.DOWNLOADING);
            // Blocking network I/O, so this must not run on the Android main thread.
            urlConnection = openConnection(new URL(url));
            inputStream = urlConnection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) listener.onImportStatus(ImportStatus.CONNECTION_ERROR);
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return new ImportResult(ImportResult.ResultCode.CANNOT_CONNECT_TO_SERVER, context.getString(R.string.import_err_server_unavailable));
        }

        try {
            int cnt = 0;
            String filename = "server_import_" + System.currentTimeMillis();
            File tempFile = File.createTempFile(filename, "", cacheDir);
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            byte[] buff = new byte[1024];
            // Copies until read returns -1 at end of stream.
            while ((cnt = inputStream.read(buff)) > 0) {
                fileOutputStream.write(buff, 0, cnt);
            }
            fileOutputStream.close();
            inputStream.close();
            urlConnection.disconnect();
            if (cnt == -2)  {
                if (listener != null) listener.onImportStatus(ImportStatus.CONNECTION_ERROR);
                return new ImportResult(ImportResult.ResultCode.CANNOT_CONNECT_TO_SERVER, context.getString(R.string.import_err_server_unavailable));
            }
            String dataString = readFile(tempFile);
            try {
                // Any valid JSON with an integer "result" ends the import here, even OK, and no
                // file is produced.
                return parseResult(dataString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Not a JSON => GPX or SQLite
            File outputFile = null;
            boolean isGpx;

            if (isEncrypted) {
                File decryptedTempFile = File.createTempFile("temp", "");
                // Decryption key is the code followed by a fixed two-character suffix.
                decryptFile(tempFile, decryptedTempFile, source + "!?");
                dataString = readFile(decryptedTempFile);
                isGpx = isGpx(dataString);
                String extension = isGpx ? ".gpx" : ".db";
                filename += extension;
                outputFile = new File(context.getCacheDir(), filename);
                moveFile(decryptedTempFile, outputFile);
                decryptedTempFile.delete();
            } else {
                isGpx = isGpx(dataString);
                String extension = isGpx ? ".gpx" : ".db";
                filename += extension;
                outputFile = new File(context.getCacheDir(), filename);
                moveFile(tempFile, outputFile);
            }
            // The listener hears DOWNLOAD_COMPLETE only after the file has been moved into the
            // cache directory.
            if (listener != null) listener.onImportStatus(ImportStatus.DOWNLOAD_COMPLETE);
            return new ImportResult(ImportResult.ResultCode.OK, "OK", isGpx, outputFile);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onImportStatus(ImportStatus.IMPORT_ERROR);
            return new ImportResult(ImportResult.ResultCode.ACCESS_DENIED, context.getString(R.string.import_err_filepath));
        }
    }
}
