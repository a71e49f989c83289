/*
 * Sends a JSON body by POST and returns the response text, an error envelope or null.
 * setAuthorization puts the shared headers (token, app version, channel) from BWApplication on the
 * request. httpPost then adds the content type, the stored session cookie and Accept, and executes
 * through a client from MyHttpClient. It branches on the status code: for a 200 or 401 it reads
 * the body and saves the response cookies through CookieUtil. For any other status it returns an
 * error envelope from MSJSONBuilder.
 */
package com.elrivia.be.http;

import com.elrivia.be.BWApplication;
import com.elrivia.be.di.http.Utils;
import com.elrivia.be.http.ssl.MyHttpClient;
import com.elrivia.be.utils.CookieUtil;
import com.elrivia.be.utils.StringUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 类描述：MSHttpPost
 * 功能描述：网络请求
 */
public class MSHttpPost {
    /**
     * 请求头添加token
     *
     * @param smsPost 要添加请求头的请求
     */
    public static void setAuthorization(HttpPost smsPost) {
        // setHeader replaces any earlier value under the same name, so the request carries one
        // value per header name.
        smsPost.setHeader("Authorization", BWApplication.getAuthorization());
        smsPost.setHeader("App_version", BWApplication.versionName);
        smsPost.setHeader("channelId", "5");
        smsPost.setHeader("channelId", String.valueOf(5));
    }

    public static String httpPost(String httpUrl, String jsonSTR) {
        MSLogUtil.log("i", "MSHttpPost---------", "baseUrl = "
                + httpUrl);
        MSLogUtil.log("i", "MSHttpPost---------", "jsonStr = "
                + jsonSTR);
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpClient client = MyHttpClient.getNewHttpClient();
            HttpPost smsPost = new HttpPost(httpUrl);

            smsPost.setHeader("Content-Type", "application/json;charset=UTF-8");
            setAuthorization(smsPost);

            // The Cookie header is sent only when a non-empty cookie is stored, which keeps the
            // server session across requests.
            if (!StringUtil.isEmpty(BWApplication.getmMyCookie())) {
                smsPost.setHeader("Cookie", BWApplication.getmMyCookie());// 为了保持会话
                MSLogUtil.log("i", "httpGet---------Cookie",
                        BWApplication.getmMyCookie());
            }
            smsPost.setHeader("Connection", "keep-alive");

            smsPost.addHeader("Accept", "application/json");
            // 设置JSON数据
            StringEntity entity = new StringEntity(jsonSTR, "UTF-8");

            smsPost.setEntity(entity);
            // 提交请求到服务器
            HttpResponse response = client.execute(smsPost);

            int resCode = response.getStatusLine().getStatusCode();
            MSLogUtil.log("i", "MSHttpPost---------", "resCode = " + resCode);
            // Both 200 and 401 fall through to reading the body; only the other codes return
            // early.
            switch (resCode) {
                case 200:
                    break;
                case 401:
                    // token出现异常  跳登陆
                    if (!BWApplication.isPassExpiresIn()) {
                        //跳登陆
                        Utils.gotoLoginActivity(BWApplication.getInstance());
                    }
                    break;
                default:
                    // Before the early return, any entity is drained and the connection manager is
                    // shut down. For example, a 500 returns the error JSON with retcode 500.
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                    client.getConnectionManager().shutdown();
                    return MSJSONBuilder.toErrorJSONString(response
                            .getStatusLine().getStatusCode(), "服务器异常");
            }
            // 从响应中获取相应参数值
            String result = EntityUtils.toString(response.getEntity(), "utf-8");
            MSLogUtil
                    .log("i", "httpGet----------", "result = "
                            + result);

            // 获取cookies
            try {
                CookieUtil.SaveCookies(response, httpUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
