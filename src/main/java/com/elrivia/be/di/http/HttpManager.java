/*
 * Lazily creates one HttpManager, which builds and caches two Retrofit PinHuoApi instances. The
 * no-cache client always goes to the network. The cache client also stores responses in a 10 MB
 * disk cache under the app cache directory and reads from it when there is no connection. Both
 * clients share the timeouts, the SSL parameters from HttpsUtils and the header interceptor. That
 * interceptor reads the token, version and cookie from BWApplication on every request, so a new
 * login takes effect without rebuilding a client. The getters are synchronized, so concurrent
 * first calls still create only one client of each kind.
 */
package com.elrivia.be.di.http;

import com.elrivia.be.BWApplication;
import com.elrivia.be.di.http.api.PinHuoApi;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.utils.NetUtls;
import com.elrivia.be.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 接口的入口：NoCache 每次都走网络；NetCache 把响应存进缓存目录，没有网络时读缓存。
 * 两者的请求头相同（Authorization、App_version、channelId、Cookie），每次请求时重新读取。
 */
public class HttpManager {

    /**
     * Connect, read and write each get their own 30-second limit, so one slow request can run
     * longer than 30 seconds in total.
     */
    private static final int TIME_OUT = 30;//秒
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes for the netCache directory.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile HttpManager instance;

    private PinHuoApi noCacheApi;
    private PinHuoApi netCacheApi;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param tag 调用方标记，只用于日志
     */
    public synchronized PinHuoApi getPinHuoNoCacheApi(String tag) {
        LogUtil.log("i", "HttpManager", "NoCacheApi tag=" + tag);
        // Built on the first call and reused afterwards; the tag never changes which instance is
        // returned.
        if (noCacheApi == null) {
            noCacheApi = createApi(newClientBuilder().build());
        }
        return noCacheApi;
    }

    /**
     * @param tag 调用方标记，只用于日志
     */
    public synchronized PinHuoApi getPinHuoNetCacheApi(String tag) {
        LogUtil.log("i", "HttpManager", "NetCacheApi tag=" + tag);
        if (netCacheApi == null) {
            File cacheDir = new File(BWApplication.getInstance().getCacheDir(), "netCache");
            // OkHttp runs application interceptors before its cache, so the FORCE_CACHE set by
            // offlineCacheInterceptor reaches the cache lookup. A network interceptor runs only on
            // real network responses, so storeCacheInterceptor rewrites their headers before the
            // cache stores them.
            OkHttpClient client = newClientBuilder()
                    .cache(new Cache(cacheDir, CACHE_SIZE))
                    .addInterceptor(offlineCacheInterceptor)
                    .addNetworkInterceptor(storeCacheInterceptor)
                    .build();
            netCacheApi = createApi(client);
        }
        return netCacheApi;
    }

    private PinHuoApi createApi(OkHttpClient client) {
        // Retrofit rejects a base URL that does not end in '/', so PinHuoApi.HOST must end with
        // one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PinHuoApi.HOST)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(PinHuoApi.class);
    }

    private OkHttpClient.Builder newClientBuilder() {
        // Called once per cached client, so each of the two clients reads the SSL parameters once.
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
        return new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .addInterceptor(headerInterceptor);
    }

    /**
     * 请求头：token、版本号、渠道、会话 cookie
     */
    private final Interceptor headerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // header() replaces any header of the same name set on the API method, so these values
            // take precedence. channelId is always 5.
            Request.Builder builder = chain.request().newBuilder()
                    .header("Authorization", BWApplication.getAuthorization())
                    .header("channelId", "5")
                    .header("Accept", "application/json");
            // App_version and Cookie are left out when empty rather than sent blank.
            if (!StringUtil.isEmpty(BWApplication.versionName)) {
                builder.header("App_version", BWApplication.versionName);
            }
            if (!StringUtil.isEmpty(BWApplication.getmMyCookie())) {
                builder.header("Cookie", BWApplication.getmMyCookie());// 为了保持会话
            }
            return chain.proceed(builder.build());
        }
    };

    /**
     * 没有网络时只读缓存
     */
    private final Interceptor offlineCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // FORCE_CACHE with no stored entry makes OkHttp answer with a 504 instead of using the
            // network. CommonSubscriber then toasts 服务器异常(504).
            if (!NetUtls.isConnected(BWApplication.getInstance())) {
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            }
            return chain.proceed(request);
        }
    };

    /**
     * 网络响应都存入缓存（有网时仍每次请求网络）
     */
    private final Interceptor storeCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=0")
                    .build();
        }
    };
}
