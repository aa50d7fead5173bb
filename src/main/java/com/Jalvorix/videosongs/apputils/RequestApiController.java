/*
 * Runs one HTTP request per instance on an AsyncTask: the constructor stores its arguments,
 * optionally shows the shared progress dialog and starts itself, so it must be created on the UI
 * thread and is never executed twice. doInBackground turns every entry but "url" into a form body,
 * sends it for POST, and reads the whole reply as UTF-8, turning any exception into a null result
 * and a stored error. onPostExecute hands the result back with showLoading and requestCode, so one
 * listener can tell its requests apart. This class never removes the dialog; that takes
 * AppUtils.removeSimpleProgressDialog.
 */
package com.Jalvorix.videosongs.apputils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one request off the UI thread as soon as it is made: the map's "url" is the address and
 * every other entry a form field. The reply's body, or null when the request fails, goes to the
 * listener on the UI thread.
 */
public class RequestApiController extends AsyncTask<Void, Void, String> {

    /**
     * requestLoading echoes the showLoading given to the constructor, and requestCode is the
     * caller's own tag.
     */
    public interface AsyncTaskCompleteListener {
        void onTaskCompleted(String response, boolean requestLoading, int requestCode);

        void onError(Object object, boolean requestLoading, int requestCode);
    }

    private final Map<String, String> map;
    private final boolean showLoading;
    private final int requestCode;
    private final String method;
    private final AsyncTaskCompleteListener listener;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs afterwards
     * on the UI thread.
     */
    private Exception error;

    public RequestApiController(Context context, Map<String, String> map, boolean showLoading, int requestCode,
                                String method, AsyncTaskCompleteListener listener) {
        this.map = map;
        this.showLoading = showLoading;
        this.requestCode = requestCode;
        this.method = method;
        this.listener = listener;
        if (showLoading) {
            AppUtils.showSimpleProgressDialog(context);
        }
        // Every field is set above, so the background work sees them all.
        execute();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The address is not a form field.
                if (entry.getKey().equals("url")) {
                    continue;
                }
                // Fields are joined by '&' in the map's iteration order, e.g. q="a b", page="2"
                // gives q=a+b&page=2.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            // A map without "url" makes new URL throw, which lands in the failure path below.
            HttpURLConnection connection = (HttpURLConnection) new URL(map.get("url")).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            // The fields go out only as a POST body; for any other method they are built but not
            // sent.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200 is thrown so it takes the same null-result path as a network
            // failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            L.e("request failed: " + e);
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // On failure onError gets the stored exception and then onTaskCompleted is still called
        // with a null response, so listeners must accept null there.
        if (response == null) {
            listener.onError(error, showLoading, requestCode);
        }
        listener.onTaskCompleted(response, showLoading, requestCode);
    }
}
