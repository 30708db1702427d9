// Stand-in for OkGo 3 (com.lzy.okgo): self-typed base of every request; runs it through OkHttp.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request> {

    protected String url;
    protected Object tag;
    protected HttpParams params = new HttpParams();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, int value, boolean... isReplace) {
        params.put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, double value, boolean... isReplace) {
        params.put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public HttpParams getParams() {
        return params;
    }

    /** Builds the OkHttp request for the parsed url. */
    protected abstract okhttp3.Request generateRequest(HttpUrl httpUrl);

    /**
     * Sends the request on OkHttp's threads. HTTP 404, 5xx and transport failures go to onError,
     * every other status to onSuccess with the converted body; both run on the main thread.
     */
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(main, callback, new Response<T>(null, -1, new IllegalArgumentException("bad url: " + url)), false, null);
            return;
        }
        // In OkGo, callbacks also get onStart before the request is sent and onFinish after the
        // result. This stub never calls those; it calls only onSuccess or onError, or nothing at
        // all once the call is cancelled.
        okhttp3.Request request = generateRequest(httpUrl);
        Call call = OkGo.getInstance().getOkHttpClient().newCall(request);
        OkGo.getInstance().pending.add(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, new Response<T>(null, -1, e), false, call);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                try {
                    if (code == 404 || code >= 500) {
                        deliver(main, callback, new Response<T>(null, code, new IOException("HTTP " + code + " " + call.request().url())), false, call);
                        return;
                    }
                    T body = callback.convertResponse(response);
                    deliver(main, callback, new Response<T>(body, code, null), true, call);
                } catch (Throwable t) {
                    deliver(main, callback, new Response<T>(null, code, t), false, call);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Runs the callback on the main thread, unless the call was cancelled (OkGo.cancelTag) by then. */
    private static <T> void deliver(Handler main, final Callback<T> callback, final Response<T> response, final boolean success,
                                    final Call call) {
        if (callback == null) {
            if (call != null) {
                OkGo.getInstance().pending.remove(call);
            }
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (call != null) {
                    OkGo.getInstance().pending.remove(call);
                    if (call.isCanceled()) {
                        return;
                    }
                }
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
