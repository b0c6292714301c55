/*
 * Stand-in for the maker's HTTP client (no registry serves it): real HTTP through HttpURLConnection on a
 * background thread, its callbacks posted to the main looper.
 */
package com.brarofen.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AsyncHttpClient {
    public interface Listener {
        void onProgress(long id);

        void onDataAvailable(long id);

        void onComplete(long id);

        void onError(long id);
    }

    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, AsyncHttpResponse> responses = new ConcurrentHashMap<Long, AsyncHttpResponse>();

    public AsyncHttpClient(Context context, Listener listener) {
        this.listener = listener;
    }

    public long add(AsyncHttpRequest request) {
        return add(request, null);
    }

    /** Runs the request; with a file, the body is written there. Answers the request's id, from 1 up. */
    public long add(final AsyncHttpRequest request, final File file) {
        final long id = nextId.getAndIncrement();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AsyncHttpResponse response = execute(request, file);
                responses.put(id, response);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getException() == null) {
                            listener.onComplete(id);
                        } else {
                            listener.onError(id);
                        }
                    }
                });
            }
        }).start();
        return id;
    }

    public AsyncHttpResponse findResponse(long id) {
        return responses.get(id);
    }

    private static AsyncHttpResponse execute(AsyncHttpRequest request, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            connection.setRequestMethod(request.method.name());
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.body.getContentType());
                OutputStream out = connection.getOutputStream();
                out.write(request.body.getBytes());
                out.close();
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                connection.disconnect();
                return new AsyncHttpResponse(null,
                        new AsyncHttpResponse.Failure(AsyncHttpResponse.Failure.Type.HTTP_STATUS, "HTTP " + status));
            }
            InputStream in = connection.getInputStream();
            try {
                if (file == null) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(in, body);
                    return new AsyncHttpResponse(body.toString("UTF-8"), null);
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
                return new AsyncHttpResponse(file.getPath(), null);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            if (file != null) {
                file.delete();
            }
            return new AsyncHttpResponse(null,
                    new AsyncHttpResponse.Failure(AsyncHttpResponse.Failure.Type.NETWORK, String.valueOf(e.getMessage())));
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }
}
