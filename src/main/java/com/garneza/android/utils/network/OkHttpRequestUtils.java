/*
 * Static helpers that send GET, multipart POST and JSON POST requests through one shared OkHttp
 * client and return the response body as a string. Every method blocks the calling thread, so
 * callers such as HttpHelper run them off the main thread. Header and form maps are typed Object,
 * but every value is cast to String, so any other value type throws ClassCastException. The body
 * is returned whatever the HTTP status; network and I/O errors are thrown to the caller.
 */
package com.garneza.android.utils.network;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpRequestUtils {

    private static final String TAG = "OkHttpRequestUtils";

    private static final RetryIntercepter retryIntercepter = new RetryIntercepter(3);
    /**
     * Turns off OkHttp's own retry on connection failure, and every request passes through
     * retryIntercepter instead. Using one client lets all calls share its connection pool and
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .addInterceptor(retryIntercepter)
            .build();

    public static String doGet(String url) throws Exception {
        return doGet(url, null);
    }

    public static String doGet(String url, Map<String, Object> headers) throws Exception {
        return doGet(url, headers, null);
    }

    public static String doGet(String url, Map<String, Object> headers, Map<String, Object> form) throws Exception {
        Request.Builder requestBuilder = new Request.Builder();
        // A throwaway request is built first only to get the parsed HttpUrl and an empty header
        // builder. Both are then extended and put back into the same builder.
        Request request = requestBuilder.url(url).build();
        HttpUrl.Builder httpBuilder = request.url().newBuilder();
        Headers.Builder headerBuilder = request.headers().newBuilder();
        if (headers != null) {
            for (Map.Entry<String, Object> item : headers.entrySet()) {
                headerBuilder.add(item.getKey(), (String) item.getValue());
            }
        }
        if (form != null) {
            for (Map.Entry<String, Object> item : form.entrySet()) {
                httpBuilder.addQueryParameter(item.getKey(), (String) item.getValue());
            }
        }
        request = requestBuilder.url(httpBuilder.build())
                .headers(headerBuilder.build())
                .build();

        // try-with-resources closes the response after string() has read the whole body into
        // memory.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    public static String doPost(String url, Map<String, Object> headers, Map<String, Object> form, File file, String fileKey) throws Exception {
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url).build();
        Headers.Builder headerBuilder = request.headers().newBuilder();
        if (headers != null) {
            for (Map.Entry<String, Object> item : headers.entrySet()) {
                headerBuilder.add(item.getKey(), (String) item.getValue());
            }
        }

        // The body is sent as multipart/form-data. build() throws IllegalStateException when
        // neither a form field nor a file was added.
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (form != null) {
            for (Map.Entry<String, Object> item : form.entrySet()) {
                bodyBuilder.addFormDataPart(item.getKey(), (String) item.getValue());
            }
        }
        if (file != null) {
            // A null or empty fileKey falls back to the part name "file"; the file is sent as
            // application/octet-stream under its own name.
            String fk = TextUtils.isEmpty(fileKey) ? "file" : fileKey;
            bodyBuilder.addFormDataPart(fk, file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }

        request = requestBuilder.headers(headerBuilder.build())
                .post(bodyBuilder.build())
                .build();

        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    public static String doPost(String url, Map<String, Object> headers, Map<String, Object> form, String fileName, byte[] fileData, String fileKey) throws Exception {
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url).build();
        Headers.Builder headerBuilder = request.headers().newBuilder();
        if (headers != null) {
            for (Map.Entry<String, Object> item : headers.entrySet()) {
                headerBuilder.add(item.getKey(), (String) item.getValue());
            }
        }

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (form != null) {
            for (Map.Entry<String, Object> item : form.entrySet()) {
                bodyBuilder.addFormDataPart(item.getKey(), (String) item.getValue());
            }
        }
        // A null or zero-length array adds no file part, unlike the File overload, which adds any
        // non-null file.
        if (fileData != null && fileData.length > 0) {
            String fk = TextUtils.isEmpty(fileKey) ? "file" : fileKey;
            bodyBuilder.addFormDataPart(fk, fileName,
                    RequestBody.create(MediaType.parse("application/octet-stream"), fileData));
        }

        request = requestBuilder.headers(headerBuilder.build())
                .post(bodyBuilder.build())
                .build();

        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * 提交 文件
     */
    public static String doPost(String url, File file, String fileKey) throws Exception {
        // Headers and form are null, so the file is the only part; a null file leaves the
        // multipart body empty and build() fails.
        return doPost(url, null, null, file, fileKey);
    }

    /**
     * Passes a null file, so the form must have at least one entry or the multipart body cannot be
     * built.
     */
    public static String doPost(String url, Map<String, Object> headers, Map<String, Object> form) throws Exception {
        return doPost(url, headers, form, null, null);
    }

    public static String doPost(String url, Map<String, Object> form) throws Exception {
        return doPost(url, null, form, null, null);
    }

    private static String json(String url, Map<String, Object> headers, String json) throws IOException {
        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url).build();
        Headers.Builder headerBuilder = request.headers().newBuilder();
        if (headers != null) {
            for (Map.Entry<String, Object> item : headers.entrySet()) {
                headerBuilder.add(item.getKey(), (String) item.getValue());
            }
        }

        // The JSON string is sent exactly as given, with no validation.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        request = requestBuilder.headers(headerBuilder.build())
                .post(body)
                .build();

        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * Public entry to json; when the third argument is a String, overload resolution picks this
     * method over the multipart form versions.
     */
    public static String doPost(String url, Map<String, Object> headers, String json) throws IOException {
        return json(url, headers, json);
    }

    public static String doPost(String url, String json) throws IOException {
        return json(url, null, json);
    }
}
