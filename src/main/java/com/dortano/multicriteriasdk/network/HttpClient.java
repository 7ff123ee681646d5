package com.dortano.multicriteriasdk.network;

import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request on its own thread. The answer's JSON is parsed into T, the type argument of
 * the anonymous subclass, and handed to onSuccess; a failed request or an HTTP error status goes
 * to onError with its code (-1 when no answer came) and message.
 * <p>
 * The system property "dortano.http.base" (for example http://127.0.0.1:8080) replaces the
 * scheme and host of every URL, so that a run can point the SDK at a server on this machine.
 */
public abstract class HttpClient<T> {
    public static final String BASE_PROPERTY = "dortano.http.base";
    private static final String TAG = "HttpClient";

    public abstract void onSuccess(T result);

    public abstract void onError(int code, String errorMessage);

    public void requestDataByGet(String url) {
        request("GET", url, null);
    }

    public void requestDataByPost(String url, String jsonBody) {
        request("POST", url, jsonBody);
    }

    private void request(String method, String url, String body) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(target(url)).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    onError(code, read(connection.getErrorStream()));
                    return;
                }
                onSuccess(JsonUtils.fromJson(read(connection.getInputStream()), resultType()));
            } catch (Exception e) {
                LogUtils.e(TAG, method + " " + url + ": " + e);
                onError(-1, e.toString());
            }
        }, "HttpClient").start();
    }

    static String target(String url) {
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }

    @SuppressWarnings("unchecked")
    private Class<T> resultType() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (Class<T>) type;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
