/*
 * Runs GET requests on a shared thread pool and reports the body or the failure message to a
 * caller callback. On any failure it also fires a second GET to the base host's index page.
 * Whatever that second request returns, body or exception, goes to ReflectBugly as a caught
 * exception.
 */
package com.garneza.android.utils.network;

import android.util.Log;

import com.garneza.android.core.Constants;
import com.garneza.android.utils.ReflectBugly;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHelper {

    public interface HttpRequestCallback {
        void onSuccess(String response);
        void onFail(String msg);
    }

    private static final String URL_TAG = "API_URL";
    private static final String PARAMS_TAG = "API_PARAMS";
    private static final String RES_TAG = "API_RESPONSE";
    /**
     * Unbounded cached pool: each concurrent request gets its own thread, and idle threads are
     * reused.
     */
    private static ExecutorService executors = Executors.newCachedThreadPool();

    private static int connectTimeout = 1000 * 10;
    private static int readTimeout = 1000 * 10;

    /**
     * Returns at once; the callback methods run on a pool thread, not on the caller's thread.
     */
    public static void get(final String urlStr, final HttpRequestCallback callback) {
        Log.d(URL_TAG, urlStr);

        checkExecutors();
        executors.submit(new Runnable() {
            @Override
            public void run() {
                HttpHelper.requestOfGET(urlStr, new RequestCallback() {
                    @Override
                    public void onSuccess(String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // The probe is submitted before the caller hears of the failure and runs
                        // independently of it.
                        probeBaseHost();

                        callback.onFail(e.getMessage());
                    }
                });
            }
        });
    }

    private static void probeBaseHost() {
        checkExecutors();

        executors.submit(new Runnable() {
            @Override
            public void run() {
                HttpHelper.requestOfGET(Constants.BASE_HOST + "/index.html", new RequestCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // Even a successful probe is reported, with the page body as the exception
                        // message.
                        Exception e = new Exception(data);
                        ReflectBugly.postCatchedException(e);
                    }

                    @Override
                    public void onFail(Exception e) {
                        ReflectBugly.postCatchedException(e);
                    }
                });
            }
        });
    }

    public interface RequestCallback {
        void onSuccess(String response);
        void onFail(Exception e);
    }

    /**
     * Runs synchronously. doGet does not check the status code, so an HTTP error page still
     * arrives through onSuccess.
     */
    private static void requestOfGET(String url, RequestCallback callback) {
        try {
            String rs = OkHttpRequestUtils.doGet(url);
            callback.onSuccess(rs);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(e);
        }
    }

    /**
     * Recreates the pool if the field is null, taking the lock only on that path.
     */
    private static void checkExecutors() {
        if (executors == null) {
            synchronized (HttpHelper.class) {
                if (executors == null) {
                    executors = Executors.newCachedThreadPool();
                }
            }
        }
    }
}
