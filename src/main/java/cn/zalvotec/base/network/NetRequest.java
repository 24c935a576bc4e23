/*
 * Abstract HTTP request that subclasses specialise by giving a URL, a description and a parser.
 * request() wraps the exchange in an RxJava Observable. fetch runs execute and can save the body
 * to SPUtil or fall back to a saved body, and onRequestFinish then turns the text into T. Failures
 * go through onRequestError, whose non-null return is emitted as a normal result; a null result at
 * any point ends in onError. Parameters, JSON body, cache key and timeout live on the instance, so
 * each object describes one call.
 */
package cn.zalvotec.base.network;

import android.text.TextUtils;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络请求基类：参数由 addParams 收集，JSON 请求体由 addJsonParam 给出；
 * getHttpMethod() 0 = GET，1 = POST（表单，给了 JSON 时为 JSON）。
 * 返回内容交给 onRequestFinish，失败交给 onRequestError（返回值不为空时作为结果发出）。
 */
public abstract class NetRequest<T> extends RequestT {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    /**
     * Default in milliseconds for both connect and read, unless request(cache, timeoutSeconds,
     * retry) overrides it.
     */
    private static final int TIMEOUT = 15 * 1000;

    protected Gson gson = new Gson();
    /**
     * LinkedHashMap keeps insertion order, so the encoded query and the cache key built from
     * mParams.toString() are stable for the same sequence of addParams calls. Adding a key again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private String mJsonParam;
    /** 缓存返回内容的 SP 键，为空时不缓存 */
    private String mCacheKey;
    private int mTimeout = TIMEOUT;

    protected abstract T onRequestFinish(String response);

    /**
     * The default returns null, which makes request() emit the original error. A subclass can
     * return a fallback value instead, and that value is emitted as the result.
     */
    protected T onRequestError(int errCode, String err) {
        return null;
    }

    public int getHttpMethod() {
        return METHOD_POST;
    }

    protected abstract String getRequestDiscribe();

    public abstract String getUrl();

    /**
     * Both the default URL and any URL set through RequestT.init end with a slash, so getUrl is
     * expected to have no leading slash.
     */
    public String getCompleteUrl() {
        return sBaseUrl + getUrl();
    }

    public void addParams(String key, String value) {
        mParams.put(key, value);
    }

    public void addParams(Map<String, String> params) {
        if (params != null) {
            mParams.putAll(params);
        }
    }

    public void addJsonParam(String json) {
        // For POST, a non-null JSON body replaces the form parameters. For GET it is ignored, and
        // the parameters go in the query string.
        mJsonParam = json;
    }

    public Observable<T> request() {
        // Nothing is sent until subscription, and each subscription repeats the whole exchange on
        // the subscribing thread.
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                T result;
                try {
                    result = onRequestFinish(fetch());
                } catch (HttpException e) {
                    // HTTP status failures pass the real status code; plain I/O failures below use
                    // -1.
                    result = onRequestError(e.code, e.getMessage());
                    if (result == null) {
                        emitter.onError(e);
                        return;
                    }
                } catch (IOException e) {
                    result = onRequestError(-1, e.getMessage());
                    if (result == null) {
                        emitter.onError(e);
                        return;
                    }
                }
                // Catches a parser that returns null, so subscribers never receive null through
                // onNext, which RxJava does not allow.
                if (result == null) {
                    emitter.onError(new IOException("empty response: " + getUrl()));
                    return;
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }

    /**
     * 带缓存的请求：cache 为 true 时成功的返回内容按 url + key（如账号）保存，网络失败时用保存的内容
     */
    public Observable<T> request(boolean cache, String key) {
        // The key is stored on the instance and read by fetch. It therefore still applies to any
        // later request() on this object until another cache call changes it.
        mCacheKey = cache ? "net_cache_" + getUrl() + "_" + key : null;
        return request();
    }

    /** 带缓存的请求，按 url + 参数保存 */
    public Observable<T> request(boolean cache) {
        // Example: params a=1 then b=2 give the key net_cache_ + url + _{a=1, b=2}.
        return request(cache, mParams.toString());
    }

    /** 带缓存的请求，超时为 timeoutSeconds 秒；retry 为 true 时失败后再请求一次 */
    public Observable<T> request(boolean cache, long timeoutSeconds, boolean retry) {
        // Sets the timeout for this request and any later ones on the instance; for example, 30
        // gives 30000 ms. retry(1) resubscribes once on any error, repeating the whole exchange.
        mTimeout = (int) (timeoutSeconds * 1000);
        return retry ? request(cache).retry(1) : request(cache);
    }

    private String fetch() throws IOException {
        if (mCacheKey == null) {
            return execute();
        }
        // HttpException is an IOException, so an HTTP status failure also falls back to the stored
        // body, and onRequestError is then never called. The original error is rethrown only when
        // nothing non-empty is stored.
        try {
            String body = execute();
            // The raw body is stored before parsing, so a body that onRequestFinish cannot parse
            // is still cached.
            SPUtil.putString(mCacheKey, body);
            return body;
        } catch (IOException e) {
            String cached = SPUtil.getString(mCacheKey, "");
            if (cached.isEmpty()) {
                throw e;
            }
            return cached;
        }
    }

    private String execute() throws IOException {
        String query = encodeParams();
        boolean get = getHttpMethod() == METHOD_GET;
        String url = getCompleteUrl();
        // Only GET puts the parameters in the URL, joined with & when the URL already has a query.
        // Example: a URL ending in x?y=1 with a=2 becomes x?y=1&a=2.
        if (get && !query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        LogUtil.e(getRequestDiscribe() + " -> " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(mTimeout);
        conn.setReadTimeout(mTimeout);
        // The token is read from the static field when the request executes, so a token change
        // affects every request that runs afterwards.
        if (!TextUtils.isEmpty(User.sToken)) {
            conn.setRequestProperty("Token", User.sToken);
        }
        try {
            if (!get) {
                byte[] body;
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (mJsonParam != null) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    body = mJsonParam.getBytes("UTF-8");
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    // The form body reuses the same encoded query, so an empty map sends an empty
                    // body.
                    body = query.getBytes("UTF-8");
                }
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any code other than 200 fails, including other 2xx codes, and the error body is not
            // read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpException(code, "HTTP " + code);
            }
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private String encodeParams() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // String.valueOf turns a null value into the text "null" before encoding, so key a
            // with a null value gives a=null. Spaces are encoded as +.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }

    /**
     * Extends IOException so execute and fetch handle it like any network failure, while request
     * can still pass its status code to onRequestError.
     */
    static class HttpException extends IOException {
        final int code;

        HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
