/*
 * Repeats a call that throws an IOException or gets an unsuccessful response, up to maxRetry more
 * times, then returns the last response or throws the last exception.
 */
package com.garneza.android.utils.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryIntercepter implements Interceptor {
    private final int maxRetry;

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        IOException failure = null;
        for (int attempt = 0; attempt <= maxRetry; attempt++) {
            if (response != null) {
                response.close();
                response = null;
            }
            try {
                response = chain.proceed(request);
                if (response.isSuccessful()) {
                    return response;
                }
            } catch (IOException e) {
                failure = e;
            }
        }
        if (response == null) {
            throw failure;
        }
        return response;
    }
}
