/*
 * STAND-IN for Fast Android Networking's request and its builders (see AndroidNetworking.java).
 * The request is sent through the OkHttp client that AndroidNetworking holds.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Request request;
    private final String dirPath;
    private final String fileName;

    private ANRequest(Request request, String dirPath, String fileName) {
        this.request = request;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public static class GetRequestBuilder {
        final String url;
        final Map<String, String> queryParameters = new LinkedHashMap<>();
        final Map<String, String> pathParameters = new LinkedHashMap<>();
        final Request.Builder requestBuilder = new Request.Builder();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            queryParameters.put(key, value);
            return this;
        }

        /** Replaces "{key}" in the URL. */
        public GetRequestBuilder addPathParameter(String key, String value) {
            pathParameters.put(key, value);
            return this;
        }

        public GetRequestBuilder addHeaders(String key, String value) {
            requestBuilder.addHeader(key, value);
            return this;
        }

        public GetRequestBuilder setTag(Object tag) {
            requestBuilder.tag(tag);
            return this;
        }

        /**
         * The priority is ignored here, and every request runs at once on an unbounded cached
         * pool. Fast Android Networking instead orders queued requests by priority.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        Request buildRequest() {
            String fullUrl = url;
            for (Map.Entry<String, String> entry : pathParameters.entrySet()) {
                fullUrl = fullUrl.replace("{" + entry.getKey() + "}", entry.getValue());
            }
            HttpUrl.Builder urlBuilder = HttpUrl.get(fullUrl).newBuilder();
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return requestBuilder.url(urlBuilder.build()).get().build();
        }

        public ANRequest build() {
            return new ANRequest(buildRequest(), null, null);
        }
    }

    public static class DownloadBuilder extends GetRequestBuilder {
        private final String dirPath;
        private final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            super(url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        @Override
        public DownloadBuilder setTag(Object tag) {
            super.setTag(tag);
            return this;
        }

        /**
         * The priority is ignored here too.
         */
        @Override
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        @Override
        public ANRequest build() {
            return new ANRequest(buildRequest(), dirPath, fileName);
        }
    }

    private interface BodyHandler {
        void handle(Response response) throws IOException, JSONException;
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Sends the request off the main thread. A failed connection, an error status or a body that
     * the handler cannot read ends in onError on the main looper.
     */
    private void send(final BodyHandler handler, final ErrorListener errorListener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ANError error;
                try (Response response = AndroidNetworking.getClient().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        error = new ANError(ANError.RESPONSE_FROM_SERVER_ERROR, response.code(),
                                "Server answered " + response.code() + " for " + request.url(), null);
                    } else {
                        try {
                            handler.handle(response);
                            return;
                        } catch (JSONException e) {
                            error = new ANError(ANError.PARSE_ERROR, response.code(), e.getMessage(), e);
                        }
                    }
                } catch (IOException e) {
                    error = new ANError(ANError.CONNECTION_ERROR, 0, e.getMessage(), e);
                }
                final ANError finalError = error;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        errorListener.onError(finalError);
                    }
                });
            }
        });
    }

    private interface ErrorListener {
        void onError(ANError error);
    }

    public void getAsString(final StringRequestListener listener) {
        send(new BodyHandler() {
            @Override
            public void handle(Response response) throws IOException {
                final String body = response.body().string();
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(body);
                    }
                });
            }
        }, new ErrorListener() {
            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new BodyHandler() {
            @Override
            public void handle(Response response) throws IOException, JSONException {
                final JSONObject body = new JSONObject(response.body().string());
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(body);
                    }
                });
            }
        }, new ErrorListener() {
            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    /** Writes the body to dirPath/fileName, making the directory when it is missing. */
    public void startDownload(final DownloadListener listener) {
        send(new BodyHandler() {
            @Override
            public void handle(Response response) throws IOException {
                File directory = new File(dirPath);
                directory.mkdirs();
                File target = new File(directory, fileName);
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete();
                    }
                });
            }
        }, new ErrorListener() {
            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }
}
