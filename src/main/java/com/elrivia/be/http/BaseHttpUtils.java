/*
 * Runs blocking HTTP calls and guards them with a token check. goAuthorization either runs the
 * request at once or queues it while a single background refreshToken call runs. When the refresh
 * ends, the queue is drained on the main thread. Queued requests either all run or, on refusal,
 * are dropped in favour of the login screen. The pending list and isRefreshing are shared static
 * state, always changed under the list's lock.
 */
package com.elrivia.be.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.di.http.Utils;
import com.elrivia.be.http.ssl.MyHttpClient;
import com.elrivia.be.utils.CookieUtil;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 类描述：BaseHttpUtils
 * 功能描述：同步的 GET / POST 请求（presenter.api 在 AsyncTask 中调用），以及请求前的 token 刷新
 */
public class BaseHttpUtils {

    /**
     * 刷新 token 的接口（POST {"refreshToken":...}，返回与登录相同的 token 字段）
     */
    public static final String REFRESH_TOKEN_URL = "user/RefreshToken";

    /**
     * 刷新期间到来的请求，刷新结束后依次执行
     */
    private static final List<PerformNextLister> pendingListers = new ArrayList<>();
    /**
     * True from the caller that starts a refresh until the main-thread callback drains the queue,
     * so callers arriving meanwhile only queue.
     */
    private static boolean isRefreshing = false;
    /**
     * Drained requests are posted here, so after a refresh onGo() runs on the main thread whatever
     * thread called goAuthorization.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 执行下一步请求
     */
    public interface PerformNextLister {
        /**
         * goAuthorization ignores the return value.
         */
        Object onGo();
    }

    /**
     * GET 请求：参数按 UTF-8 编码拼到 URL 后（URL 已带 ? 时用 & 接上），请求头与 MSHttpPost 相同。
     * 200 和 401 返回响应体，其它状态码返回 {"retcode":状态码,"retmsg":"服务器异常"}，异常时返回 402。
     */
    public static String httpGet(String url, List<? extends NameValuePair> params) {
        StringBuilder httpUrl = new StringBuilder(url);
        if (params != null && params.size() > 0) {
            // Checks the original url: "a/b?x=1" with k=v gives "a/b?x=1&k=v", and "a/b" gives
            // "a/b?k=v".
            httpUrl.append(url.contains("?") ? "&" : "?")
                    .append(URLEncodedUtils.format(params, "UTF-8"));
        }
        MSLogUtil.log("i", "httpGet---------", "baseUrl = " + httpUrl);
        try {
            HttpClient client = MyHttpClient.getNewHttpClient();
            HttpGet httpGet = new HttpGet(httpUrl.toString());
            httpGet.setHeader("Authorization", BWApplication.getAuthorization());
            httpGet.setHeader("App_version", BWApplication.versionName);
            httpGet.setHeader("channelId", "5");
            if (!StringUtil.isEmpty(BWApplication.getmMyCookie())) {
                httpGet.setHeader("Cookie", BWApplication.getmMyCookie());// 为了保持会话
            }
            httpGet.setHeader("Connection", "keep-alive");
            httpGet.addHeader("Accept", "application/json");
            HttpResponse response = client.execute(httpGet);

            int resCode = response.getStatusLine().getStatusCode();
            MSLogUtil.log("i", "httpGet---------", "resCode = " + resCode);
            switch (resCode) {
                case 200:
                    break;
                // Goes on to read the body like 200, so the caller still gets the server's JSON;
                // the login screen opens only when isPassExpiresIn() is false.
                case 401:
                    // token出现异常  跳登陆
                    if (!BWApplication.isPassExpiresIn()) {
                        Utils.gotoLoginActivity(BWApplication.getInstance());
                    }
                    break;
                default:
                    // For any other status the body is consumed and the connection manager shut
                    // down before an error JSON is built, e.g. 500 gives retcode 500.
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                    client.getConnectionManager().shutdown();
                    return MSJSONBuilder.toErrorJSONString(resCode, "服务器异常");
            }
            String result = EntityUtils.toString(response.getEntity(), "utf-8");
            MSLogUtil.log("i", "httpGet----------", "result = " + result);
            // 获取cookies（登录接口是 GET）
            try {
                // Cookies are saved after the body is read; a failure here is logged and the
                // result is still returned.
                CookieUtil.SaveCookies(response, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes retcode 402, the same value an actual HTTP 402 status produces
            // through the default branch.
            return MSJSONBuilder.toErrorJSONString(402, "服务器异常");
        }
    }

    /**
     * POST 请求，请求体为 JSON 文本（见 MSHttpPost）
     */
    public static String httpPost(String url, String json) {
        return MSHttpPost.httpPost(url, json);
    }

    /**
     * 请求前检查 token：快过期时（BWApplication.isPassExpiresIn）先刷新 token 再执行
     * lister.onGo()，否则直接执行。服务器拒绝刷新时跳登录页；刷新请求没有结果（网络）时照常执行。
     * 刷新完成后 onGo() 在主线程执行。
     */
    public static void goAuthorization(PerformNextLister lister, Context context) {
        // Fast path: onGo() runs synchronously on the caller's thread.
        if (!BWApplication.isPassExpiresIn()) {
            lister.onGo();
            return;
        }
        // Queuing and testing the flag under one lock means only one caller starts a refresh per
        // round; the rest return after queuing.
        synchronized (pendingListers) {
            pendingListers.add(lister);
            if (isRefreshing) {
                return;
            }
            isRefreshing = true;
        }
        // Falls back to the application instance when no context is given, so the login screen can
        // still be opened.
        final Context ctx = context != null ? context : BWApplication.getInstance();
        // refreshToken does blocking network I/O, so it runs on the executor and only the result
        // handling goes to the main thread.
        BWApplication.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final int state = refreshToken();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<PerformNextLister> listers;
                        synchronized (pendingListers) {
                            // Copy and clear under the lock, so each queued request is handled
                            // once and any request arriving after this starts a new round.
                            listers = new ArrayList<>(pendingListers);
                            pendingListers.clear();
                            isRefreshing = false;
                        }
                        // On refusal no queued request runs; the login screen opens once for the
                        // whole queue.
                        if (state == REFRESH_REFUSED) {
                            Utils.gotoLoginActivity(ctx);
                            return;
                        }
                        // Both REFRESH_OK and REFRESH_NO_ANSWER run the queue, each request in the
                        // order it was queued.
                        for (PerformNextLister next : listers) {
                            next.onGo();
                        }
                    }
                });
            }
        });
    }

    /**
     * Outcomes of refreshToken: only REFRESH_REFUSED stops the queued requests.
     */
    private static final int REFRESH_OK = 0;
    private static final int REFRESH_REFUSED = 1;
    private static final int REFRESH_NO_ANSWER = 2;

    /**
     * 用 refreshToken 换新的 token，保存方式同 UserApi.LogonGet
     */
    private static int refreshToken() {
        String text;
        try {
            JSONObject body = new JSONObject();
            body.put("refreshToken", BWApplication.getRrefreshToken());
            text = httpPost(ConstData.GENERAL_URL + REFRESH_TOKEN_URL, body.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return REFRESH_NO_ANSWER;
        }
        // A null body counts as no answer, like a thrown exception.
        if (text == null) {
            return REFRESH_NO_ANSWER;
        }
        try {
            JSONObject jsonObject = new JSONObject(text);
            // Any non-zero retcode counts as refusal, whatever its cause.
            if (jsonObject.optInt("retcode") != 0) {
                return REFRESH_REFUSED;
            }
            // If retcode is 0 but data is missing, jResult is null; the resulting exception is
            // caught below and also counts as refusal.
            JSONObject jResult = jsonObject.optJSONObject("data");
            PreferenceUtils.getInstance().saveAccessToken(jResult.optString("accessToken"));
            PreferenceUtils.getInstance().saveRefreshToken(jResult.optString("refreshToken"));
            PreferenceUtils.getInstance().saveTokenType(jResult.optString("tokenType"));
            PreferenceUtils.getInstance().saveExpiresIn(jResult.optLong("expiresIn"));
            PreferenceUtils.getInstance().saveCurrent_ExpiresIn(System.currentTimeMillis());
            return REFRESH_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return REFRESH_REFUSED;
        }
    }
}
