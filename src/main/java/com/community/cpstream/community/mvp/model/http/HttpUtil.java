/*
 * Runs the app's HTTP requests. post and get build the full URL and form body on the caller's
 * thread, run the request on one of three daemon worker threads, and post the outcome to the main
 * looper. There, onSuccess receives the body or onFailure receives an HttpException. uploadSubmit
 * instead sends a multipart form synchronously on its caller's thread. Both paths share open,
 * which sets timeouts and turns off caching, and readReply, which turns any non-2xx status into an
 * HttpException and otherwise returns the body decoded as UTF-8.
 */
package com.community.cpstream.community.mvp.model.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.community.cpstream.community.bean.PhotoInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求工具：请求在工作线程上经 HttpURLConnection 发出（遵从系统代理设置），
 * 查询参数以 UTF-8 编码附在网址中，POST 的正文参数以表单编码放在请求体中，结果在主线程交给回调。
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    private static final String CHARSET = "UTF-8";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static HttpUtil instance;

    /**
     * At most three requests run at once and later ones wait in the pool's queue; daemon threads
     * do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtil");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpUtil() {
    }

    /**
     * @param context 可为 null，请求不依赖它
     */
    public static synchronized HttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    public void post(String url, RequestParams params, RequestCallBack<String> callBack) {
        send("POST", url, params, callBack);
    }

    /**
     * Sends no parameters, so the URL is used unchanged and no body is written.
     */
    public void get(String url, RequestCallBack<String> callBack) {
        send("GET", url, null, callBack);
    }

    private void send(final String method, String url, RequestParams params, final RequestCallBack<String> callBack) {
        // Bound to the main looper so both callbacks run on the UI thread whichever thread called
        // send.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String fullUrl;
        final String form;
        try {
            fullUrl = appendQuery(url, params);
            // UTF-8 is always supported by the platform, so the encoding exception cannot normally
            // occur; if it did, it would be thrown unchecked on the caller's thread instead of
            // reaching the callback.
            form = params == null ? "" : encode(params.getBodyParams());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                HttpException error = null;
                try {
                    result = request(method, fullUrl, form);
                } catch (HttpException e) {
                    error = e;
                } catch (IOException | RuntimeException e) {
                    error = new HttpException("网络连接失败，请检查网络", e);
                }
                if (error != null) {
                    Log.w(TAG, method + " " + fullUrl + " failed", error);
                }
                // Copied into final locals so the inner Runnable can capture them; exactly one
                // callback runs per request.
                final String body = result;
                final HttpException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        } else {
                            callBack.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        });
    }

    private static String appendQuery(String url, RequestParams params) throws UnsupportedEncodingException {
        if (params == null || params.getQueryStringParams().isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? '&' : '?') + encode(params.getQueryStringParams());
    }

    /** name=value pairs, UTF-8 URL-encoded and joined by '&'. */
    private static String encode(List<RequestParams.NameValuePair> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (RequestParams.NameValuePair pair : pairs) {
            // URLEncoder applies form encoding, so a space becomes '+'; pairs (a, "x y") and (b,
            // null) give "a=x+y&b=".
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    private static String request(String method, String url, String form) throws IOException, HttpException {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod(method);
            // Only POST writes a body, even an empty one; AreaActivity, AuthenActivity and
            // GroupFragment add only query parameters, so their body has length 0.
            if ("POST".equals(method)) {
                byte[] body = form.getBytes(CHARSET);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                // The fixed length must be the byte count, not the character count, because a
                // UTF-8 character can take several bytes.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            return readReply(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 同步上传表单（multipart/form-data），须在工作线程调用。
     *
     * @param params 文本参数，可为 null
     * @param photos 文件对应的图片信息，第 i 个的名称是 files 中键 i 的文件的表单名，可为 null
     * @param files  要上传的文件，可为 null
     * @return 服务器返回的内容
     */
    public static String uploadSubmit(String url, Map<String, String> params, List<PhotoInfo> photos,
                                      Map<Integer, File> files) throws IOException, HttpException {
        String boundary = "----HttpUtil" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A chunk length of 0 picks the default chunk size, so files stream without the total
            // length being known first.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            if (params != null) {
                // Text fields go first, in the map's iteration order, and a null value is sent as
                // an empty field.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                            + "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n");
                    writeText(out, entry.getValue() == null ? "" : entry.getValue());
                    writeText(out, "\r\n");
                }
            }
            if (files != null) {
                // The TreeMap copy sends files in ascending key order; null files are skipped.
                for (Map.Entry<Integer, File> entry : new TreeMap<Integer, File>(files).entrySet()) {
                    File file = entry.getValue();
                    if (file == null) {
                        continue;
                    }
                    int index = entry.getKey();
                    // With files {0: a.jpg, 5: b.jpg} and two photos, a.jpg is named
                    // photos.get(0).getName() and b.jpg falls back to "file".
                    String name = photos != null && index >= 0 && index < photos.size()
                            ? photos.get(index).getName() : "file";
                    // Guessed from the file name's extension, with application/octet-stream when
                    // nothing matches.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    writeText(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n"
                            + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    writeText(out, "\r\n");
                }
            }
            writeText(out, "--" + boundary + "--\r\n");
            out.close();
            return readReply(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        Log.i(TAG, url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        return connection;
    }

    private static String readReply(HttpURLConnection connection) throws IOException, HttpException {
        int code = connection.getResponseCode();
        // A 404, for example, throws HttpException with code 404 before any body is read.
        if (code < 200 || code >= 300) {
            throw new HttpException(code, "服务器错误：" + code);
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            // The whole body is held in memory and decoded as UTF-8 whatever charset the server
            // declares.
            return bytes.toString(CHARSET);
        } finally {
            in.close();
        }
    }

    private static void writeText(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(CHARSET));
    }

    /**
     * Reads in 8 KB blocks until end of stream; neither stream is closed here, so callers close
     * them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
