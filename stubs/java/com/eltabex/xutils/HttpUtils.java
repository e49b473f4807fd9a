/* Replacement for a renamed copy of the xUtils 2 library (not served): does the real work on HttpURLConnection. */
package com.eltabex.xutils;

import android.os.Handler;
import android.os.Looper;

import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.HttpHandler;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;
import com.eltabex.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Each request runs on a worker thread; every callback is posted to the main looper. */
public class HttpUtils {
    /**
     * Unbounded, unlike xUtils, whose HttpUtils runs at most three requests at a time by default.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final int timeout;

    public HttpUtils() {
        this(15000);
    }

    public HttpUtils(int timeoutMs) {
        timeout = timeoutMs;
    }

    /**
     * Ignores expiry: nothing is cached here, since open turns caches off, while xUtils keeps GET
     * answers for the given time.
     */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, String url, final RequestParams params,
                                   final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>(callBack);
        final String full = withQuery(url, params);
        callBack.setRequestUrl(full);
        post(handler, new Runnable() { public void run() { callBack.onStart(); } });
        POOL.execute(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = open(full, params);
                    if (method == HttpRequest.HttpMethod.POST) writeBody(conn, params);
                    int status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out, null, null, 0, 0);
                    String text = out.toString("UTF-8");
                    if (status >= 300) {
                        // The message is the response body, where xUtils gives the status line's
                        // reason phrase.
                        fail(handler, callBack, new HttpException(status, text), text);
                        return;
                    }
                    @SuppressWarnings("unchecked") final ResponseInfo<T> info = new ResponseInfo<T>((T) text, status);
                    post(handler, new Runnable() { public void run() { callBack.onSuccess(info); } });
                } catch (IOException e) {
                    // Reported at once with no retry, while xUtils retries a failed request a few
                    // times first.
                    fail(handler, callBack, new HttpException(0, e.toString()), e.toString());
                }
            }
        });
        return handler;
    }

    /** Downloads url into target; with autoResume an existing part is kept and the rest asked for with Range. */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      boolean autoRename, final RequestCallBack<File> callBack) {
        // autoRename is ignored: the file always keeps target's name, where xUtils can rename it
        // after the server's file name.
        final HttpHandler<File> handler = new HttpHandler<File>(callBack);
        callBack.setRequestUrl(url);
        post(handler, new Runnable() { public void run() { callBack.onStart(); } });
        POOL.execute(new Runnable() {
            public void run() {
                File file = new File(target);
                try {
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    long have = autoResume && file.exists() ? file.length() : 0;
                    HttpURLConnection conn = open(url, null);
                    if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
                    int status = conn.getResponseCode();
                    if (status == 416) {
                        status = 200;
                    } else if (status >= 300) {
                        fail(handler, callBack, new HttpException(status, conn.getResponseMessage()), conn.getResponseMessage());
                        return;
                    } else {
                        if (status != 206) have = 0;
                        long total = conn.getContentLengthLong() < 0 ? -1 : have + conn.getContentLengthLong();
                        OutputStream out = new FileOutputStream(file, have > 0);
                        try {
                            copy(conn.getInputStream(), out, handler, callBack, have, total);
                        } finally {
                            out.close();
                        }
                    }
                    if (handler.isCancelled()) return;
                    final ResponseInfo<File> info = new ResponseInfo<File>(file, status);
                    post(handler, new Runnable() { public void run() { callBack.onSuccess(info); } });
                } catch (IOException e) {
                    fail(handler, callBack, new HttpException(0, e.toString()), e.toString());
                }
            }
        });
        return handler;
    }

    private HttpURLConnection open(String url, RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        if (params != null) {
            for (String[] h : params.headers) conn.addRequestProperty(h[0], h[1]);
        }
        return conn;
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        if (params == null) params = new RequestParams();
        if (params.files.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(encode(params.body).getBytes("UTF-8"));
            out.close();
            return;
        }
        String boundary = "----xutils" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (String[] p : params.body) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
                    + p[1] + "\r\n").getBytes("UTF-8"));
        }
        for (java.util.Map.Entry<String, File> f : params.files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                    + "\"; filename=\"" + f.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(f.getValue());
            // No upload progress: onLoading only ever gets isUploading false here, while xUtils
            // also reports the progress of a multipart upload.
            copy(in, out, null, null, 0, 0);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    static String withQuery(String url, RequestParams params) {
        if (params == null || params.query.isEmpty()) return url;
        return url + (url.contains("?") ? "&" : "?") + encode(params.query);
    }

    static String encode(List<String[]> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : pairs) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Copies in to out; with a handler, stops when it is cancelled and reports progress to callBack. */
    private static void copy(InputStream in, OutputStream out, final HttpHandler<?> handler,
                             final RequestCallBack<?> callBack, long done, final long total) throws IOException {
        if (in == null) return;
        byte[] buf = new byte[8192];
        int n;
        long last = 0;
        try {
            while ((n = in.read(buf)) > 0) {
                if (handler != null && handler.isCancelled()) return;
                out.write(buf, 0, n);
                done += n;
                if (handler != null && (System.currentTimeMillis() - last > 100 || done == total)) {
                    last = System.currentTimeMillis();
                    final long cur = done;
                    post(handler, new Runnable() {
                        public void run() { callBack.onLoading(total, cur, false); }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private static <T> void fail(HttpHandler<T> handler, final RequestCallBack<T> callBack, final HttpException e,
                                 final String msg) {
        post(handler, new Runnable() { public void run() { callBack.onFailure(e, msg); } });
    }

    private static void post(final HttpHandler<?> handler, final Runnable r) {
        MAIN.post(new Runnable() {
            public void run() {
                if (!handler.isCancelled()) r.run();
            }
        });
    }
}
