/**
 * Stand-in for OkGo 3's Request (replacement written for this project): collects tag, headers and
 * params, sends through the shared OkHttpClient with OkGo's retry count, and answers a Callback on
 * the main looper.
 */

package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected Converter<T> converter;

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** A null value is left out. */
    public R headers(String key, String value) {
        if (value != null) headers.put(key, value);
        return (R) this;
    }

    /** A null value is left out. */
    public R params(String key, String value) {
        if (value != null) params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, boolean value) {
        return params(key, String.valueOf(value));
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }

    /** The OkHttp request for this call. */
    protected abstract okhttp3.Request buildRequest();

    /** A builder with the url, headers and tag already set. */
    protected okhttp3.Request.Builder newBuilder(okhttp3.HttpUrl httpUrl) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(httpUrl).tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * Sends the request on the calling thread, retrying an IOException OkGo's retry count more
     * times, and converts the answer. Any failure is returned as an error Response.
     */
    public Response<T> executeSync(Converter<T> converter) {
        okhttp3.Response raw = null;
        try {
            okhttp3.Request request = buildRequest();
            for (int attempt = 0; ; attempt++) {
                try {
                    raw = OkGo.getInstance().getOkHttpClient().newCall(request).execute();
                    break;
                } catch (IOException e) {
                    if (attempt >= OkGo.getInstance().getRetryCount()) throw e;
                }
            }
            if (raw.code() == 404 || raw.code() >= 500) {
                throw new IllegalStateException("HTTP " + raw.code() + " " + raw.message());
            }
            return Response.success(converter.convertResponse(raw), raw);
        } catch (Throwable t) {
            if (raw != null) raw.close();
            return Response.error(t, raw);
        }
    }

    /** Sends in the background; onStart, onSuccess/onError and onFinish run on the main looper. */
    public void execute(Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Runnable start = () -> {
            callback.onStart(this);
            OkGo.getInstance().getExecutor().execute(() -> {
                Response<T> response = executeSync(callback);
                main.post(() -> {
                    if (response.getException() == null) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                    callback.onFinish();
                });
            });
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            main.post(start);
        }
    }
}
