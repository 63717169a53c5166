package com.ixsatro.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.HttpUtils;
import com.common.SystemPropertiesUtils;
import com.ds.luyoutools.utils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.ixsatro.common.http.rs.GetLiveRoomAcitivityResult;
import com.ixsatro.common.http.rs.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend calls. Each runs over HTTP on a worker thread; the JSON answer is read by
 * HttpUtils.fromResponse and handed to the callback on the main thread. A call carries the tag set
 * last (a screen's class name), and cancel(screen) drops the answers of that screen's calls. The
 * hosts come from the system properties rectools.api_host and rectools.wap_host.
 */
public class Request {
    private static final String TAG = "Request";
    public static final String API_HOST = SystemPropertiesUtils.getProperties("rectools.api_host", "http://127.0.0.1:18080");
    /** The host of the app's web pages, such as the FAQ. */
    public static final String WAP_HOST = SystemPropertiesUtils.getProperties("rectools.wap_host", "http://127.0.0.1:18080");

    private static Request sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private String mRequestTag;
    /** Per tag, how many cancels it has had: a call answers only if none came since it was made. */
    private final java.util.Map<String, Integer> mCancels = new java.util.HashMap<>();

    public static synchronized Request getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Request();
        }
        return sInstance;
    }

    public synchronized void setRequestTag(String tag) {
        mRequestTag = tag;
    }

    /** Drops the answers of the calls made under the screen's tag, its class's simple name. */
    public synchronized void cancel(Object screen) {
        String tag = screen.getClass().getSimpleName();
        mCancels.put(tag, cancels(tag) + 1);
    }

    private int cancels(String tag) {
        Integer n = mCancels.get(tag);
        return n == null ? 0 : n;
    }

    /** The banner for a place in the app, such as "rec_app_ad_index". */
    public void getLiveRoomActivity(String position, ResultCallback<GetLiveRoomAcitivityResult> callback) {
        try {
            get(API_HOST + "/api/activity?position=" + URLEncoder.encode(position, "UTF-8"),
                    GetLiveRoomAcitivityResult.class, callback);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private <T extends Result<?>> void get(final String url, final Class<T> cls, final ResultCallback<T> callback) {
        final String tag;
        final int cancels;
        synchronized (this) {
            tag = mRequestTag;
            cancels = cancels(tag);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = HttpUtils.fromResponse(read(url), cls);
                } catch (IOException | JsonSyntaxException e) {
                    LogUtils.e(TAG, "GET " + url + ": " + e);
                    result = null;
                }
                if (result == null) {
                    try {
                        result = cls.newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    result.setResult_code(Result.NETWORK_ERROR);
                }
                final T answer = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (Request.this) {
                            if (cancels != cancels(tag)) {
                                return;
                            }
                        }
                        callback.onCallback(answer);
                    }
                });
            }
        });
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(HttpUtils.DEFAULT_SOCKET_TIMEOUT);
        connection.setReadTimeout(HttpUtils.DEFAULT_SOCKET_TIMEOUT);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
