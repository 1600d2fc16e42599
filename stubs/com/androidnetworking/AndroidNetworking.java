/*
 * Small working replacement for the Fast Android Networking library, which no registry here
 * serves: a GET request made with the JDK's HTTP client on a background thread, whose JSON
 * answer or error is handed to the listener on the main thread.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AndroidNetworking {

    public static GetRequestBuilder get(String url) {
        return new GetRequestBuilder(url);
    }

    public static class GetRequestBuilder {
        private final String url;
        private boolean useCaches = true;

        GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder doNotCacheResponse() {
            useCaches = false;
            return this;
        }

        /**
         * The priority is ignored here, while the library uses it to order queued requests.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public GetRequestBuilder build() {
            return this;
        }

        public void getAsJSONObject(JSONObjectRequestListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    JSONObject json = new JSONObject(fetch());
                    main.post(() -> listener.onResponse(json));
                } catch (Exception e) {
                    // Any failure, an HTTP error status included, reaches onError only as the
                    // exception's text; the library's ANError also carries the status code and
                    // response body.
                    main.post(() -> listener.onError(new ANError(e.toString())));
                }
            }).start();
        }

        private String fetch() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setUseCaches(useCaches);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                String body = out.toString(StandardCharsets.UTF_8.name());
                if (code >= 400) throw new Exception("HTTP " + code + ": " + body);
                return body;
            } finally {
                connection.disconnect();
            }
        }
    }
}
