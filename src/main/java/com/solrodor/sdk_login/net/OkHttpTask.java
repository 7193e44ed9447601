/*
 * Wraps one shared OkHttpClient that runs requests asynchronously and delivers each outcome on the
 * Android main thread. getInstance lazily builds the singleton with timeouts, basic logging, the
 * SSL setup from SSLFactoryUtil and an optional disk cache. getAsynHttp enqueues a request; the
 * OkHttp callback reads a 200 body on the network thread, then posts either the text or an
 * IOException to the ResultCallBack through a main-looper Handler.
 */
package com.solrodor.sdk_login.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * okhttp的封装类
 * 封装网络请求任务
 *
 */
public class OkHttpTask {
    public static final String TAG = "OkHttpTask";
    public Handler mHandler;
    public OkHttpClient mOkHttpClient;
    public static OkHttpTask instance = null;

    public OkHttpTask(Context context) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.e(TAG, "net log: " + message);
            }
        });
        // 只记录请求行和状态，避免把账号、票据等内容写进日志
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // getExternalCacheDir can return null when shared storage is unavailable; the client is
        // then built without a cache.
        File cacheFile = context.getExternalCacheDir();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .sslSocketFactory(SSLFactoryUtil.createSSLSocketFactory(), SSLFactoryUtil.createTrustManager())
                .hostnameVerifier(SSLFactoryUtil.createHostnameVerifier());
        if (cacheFile != null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes of cache.
            Cache cache = new Cache(cacheFile.getAbsoluteFile(), 10 * 1024 * 1024);
            builder.cache(cache);
        }
        mOkHttpClient = builder.build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The context is used only on the first creation; later calls return the existing instance and
     * ignore their argument.
     */
    public static OkHttpTask getInstance(Context context) {
        if (instance == null) {
            synchronized (OkHttpTask.class) {
                if (instance == null)
                    instance = new OkHttpTask(context);
            }
        }
        return instance;
    }

    public void getAsynHttp(Request request, ResultCallBack callBack) {
        dealResult(mOkHttpClient.newCall(request), callBack);
    }

    private void dealResult(Call call, final ResultCallBack callBack) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                sendFailedCallBack(call.request(), e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Request request = call.request();
                try {
                    sendSuccessCallBack(request, response, callBack);
                } finally {
                    // The body is closed here after sendSuccessCallBack returns, whether it
                    // succeeded or threw.
                    if (response.body() != null) response.body().close();
                }
            }

        });
    }

    /**
     * Posts to the main thread, so onError never runs on OkHttp's worker thread; a null callback
     * is skipped.
     */
    private void sendFailedCallBack(final Request request, final IOException e, final ResultCallBack back) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (back != null) back.onError(request, e);
            }
        });
    }

    private void sendSuccessCallBack(final Request request, Response response, final ResultCallBack back) throws IOException {
        if (back != null) {
            ResponseBody responseBody = response.body();
            int httpCode = response.code();
            if (responseBody != null && httpCode == HttpURLConnection.HTTP_OK) {
                // The body is read fully here on the network thread, because the finally block in
                // onResponse closes it before the posted Runnable runs.
                final String content = responseBody.string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only these three exception types thrown by onResponse are caught and
                        // printed; any other exception escapes on the main thread.
                        try {
                            back.onResponse(content);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                // Any status other than 200, or a missing body, lands here; for example a 404
                // gives a message like "Not Found: with 404".
                final String message = response.message() + ": with " + httpCode;
                Log.e(TAG, message);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        back.onError(request, new IOException(message));
                    }
                });
            }
        }
    }
}
