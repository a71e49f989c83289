/*
 * Sends form-encoded or JSON bodies through requests built with MSHttpPatch and turns each outcome
 * into a string. The two form methods follow the same steps: attach the stored cookie, execute,
 * then return the raw body on 200 or an error envelope otherwise. The JSON method authorizes with
 * the stored sale token and wraps a 200 body with MSJSONBuilder.toSuccessJSONString. On failure it
 * takes the error text from the server's message field when it can. Caught exceptions become
 * envelopes with code 402 whose text tells protocol, I/O and other failures apart.
 */
package com.elrivia.be.http;

import com.elrivia.be.BWApplication;
import com.elrivia.be.http.ssl.MyHttpClient;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MSHttpPut {
    /**
     * Form variant: the parameterList pairs are URL-encoded as UTF-8, so [a=1, b=x y] becomes
     * a=1&b=x+y, and no Authorization header is added.
     */
    public String httpPut(String httpUrl,
                          List<BasicNameValuePair> parameterList) {
        MSLogUtil.log("i", "MSHttpPut---------", "baseUrl = " + httpUrl);
        try {
            HttpClient client = MyHttpClient.getNewHttpClient();
            MSHttpPatch httpPut = new MSHttpPatch(httpUrl);

            UrlEncodedFormEntity requestHttpEntity = new UrlEncodedFormEntity(
                    parameterList, "utf-8");
            // urlEncodedFormEntity数据
            httpPut.setEntity(requestHttpEntity);
            //添加cookies
            if (!StringUtil.isEmpty(BWApplication.getmMyCookie())) {
                // The cookie is attached only when it is non-empty, so the server can keep the
                // same session.
                httpPut.setHeader("Cookie", BWApplication.getmMyCookie());// 为了保持会话
                MSLogUtil.log("i", "httpGet---------Cookie",
                        BWApplication.getmMyCookie());
            }
            HttpResponse response = client.execute(httpPut);

            int resCode = response.getStatusLine().getStatusCode();
            MSLogUtil.log("i", "MSHttpPut---------", "resCode = " + resCode);
            // Only 200 counts as success. For example, a 404 returns an envelope with retcode 404
            // and the generic server-error text, and the body is never read.
            switch (resCode) {
                case 200:
                    break;
                default:
                    return MSJSONBuilder.toErrorJSONString(response
                            .getStatusLine().getStatusCode(), "服务器异常");
            }

            // 从响应中获取相应参数值
            HttpEntity httpEntity = response.getEntity();
            String resultSTR = EntityUtils.toString(httpEntity, "utf-8");
            MSLogUtil
                    .log("i", "MSHttpPut----------", "result = "
                            + resultSTR);
            return resultSTR;
        } catch (ClientProtocolException e) {
            // This catch must stay ahead of the IOException one because ClientProtocolException is
            // a subclass of it; in the other order the code would not compile.
            e.printStackTrace();
            return MSJSONBuilder.toErrorJSONString(402, "URL协议、格式或者路径错误");
        } catch (IOException e) {
            e.printStackTrace();
            return MSJSONBuilder.toErrorJSONString(402, "服务器异常");
        } catch (Exception e) {
            e.printStackTrace();
            return MSJSONBuilder.toErrorJSONString(402, "Exception异常");
        }
    }

    /**
     * Same steps and results as the form httpPut above, so a change made to one is not carried
     * over to the other.
     */
    public String httpPut2(String httpUrl,
                           List<BasicNameValuePair> parameterList) {
        MSLogUtil.log("i", "MSHttpPut---------", "baseUrl = " + httpUrl);
        try {
            HttpClient client = MyHttpClient.getNewHttpClient();
            MSHttpPatch httpPut = new MSHttpPatch(httpUrl);

            UrlEncodedFormEntity requestHttpEntity = new UrlEncodedFormEntity(
                    parameterList
                    , "utf-8"
            );
            // urlEncodedFormEntity数据
            httpPut.setEntity(requestHttpEntity);
            //添加cookies
            if (!StringUtil.isEmpty(BWApplication.getmMyCookie())) {
                httpPut.setHeader("Cookie", BWApplication.getmMyCookie());// 为了保持会话
                MSLogUtil.log("i", "httpGet---------Cookie",
                        BWApplication.getmMyCookie());
            }
            HttpResponse response = client.execute(httpPut);

            int resCode = response.getStatusLine().getStatusCode();
            MSLogUtil.log("i", "MSHttpPut---------", "resCode = " + resCode);
            switch (resCode) {
                case 200:
                    break;
                default:
                    return MSJSONBuilder.toErrorJSONString(response
                            .getStatusLine().getStatusCode(), "服务器异常");
            }

            // 从响应中获取相应参数值
            HttpEntity httpEntity = response.getEntity();
            String resultSTR = EntityUtils.toString(httpEntity, "utf-8");
            MSLogUtil
                    .log("i", "MSHttpPut----------", "result = "
                            + resultSTR);
            return resultSTR;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return MSJSONBuilder.toErrorJSONString(402, "URL协议、格式或者路径错误");
        } catch (IOException e) {
            e.printStackTrace();
            return MSJSONBuilder.toErrorJSONString(402, "服务器异常");
        } catch (Exception e) {
            e.printStackTrace();
            return MSJSONBuilder.toErrorJSONString(402, "Exception异常");
        }
    }

    /**
     * JSON variant: the body is sent as UTF-8 with a JSON content type, and the reply is
     * normalized into the retcode/retmsg envelope on both success and failure.
     */
    public String httpPut(String httpUrl,
                          String jsonSTR) {
        MSLogUtil.log("i", "MSHttpPut---------", "baseUrl = "
                + httpUrl);
        MSLogUtil.log("i", "MSHttpPut---------", "jsonStr = "
                + jsonSTR);
        try {
            HttpClient client = MyHttpClient.getNewHttpClient();

            MSHttpPatch httpPut = new MSHttpPatch(httpUrl);
            // 设置JSON数据
            StringEntity entity = new StringEntity(jsonSTR, "UTF-8");

            httpPut.setEntity(entity);
            httpPut.setHeader("content-type",
                    "application/json;charset=UTF-8");
            //添加Authorization
            if (!StringUtil.isEmpty(PreferenceUtils.getInstance()
                    .getSaleToken())) {
                // Authorization, App_version and channelId are sent only when a sale token is
                // stored; without a token the request goes out with none of the three.
                httpPut.setHeader("Authorization",
                        "bearer "
                                + PreferenceUtils.getInstance()
                                .getSaleToken());// 为了保持会话
                httpPut.setHeader("App_version", BWApplication.versionName);
                httpPut.setHeader("channelId", "5");
                MSLogUtil.log("i", "MSHttpPut---------Cookie",
                        PreferenceUtils.getInstance().getSaleToken());
            }
            HttpResponse response = client.execute(httpPut);

            int resCode = response.getStatusLine().getStatusCode();
            MSLogUtil.log("i", "MSHttpPut---------", "resCode = " + resCode);
            switch (resCode) {
                case 200:
                    break;
                default:
                    // On failure the body is read so the server's own message can be passed on.
                    // For example, status 403 with {"message":"expired"} yields retcode 403 and
                    // retmsg expired.
                    String baseData = EntityUtils.toString(response.getEntity(),
                            "utf-8");
                    String resMes = "";
                    // A body that is not a JSON object leaves resMes empty, so the envelope falls
                    // back to the generic server-error text.
                    try {
                        JSONObject jsonobj = new JSONObject(baseData);
                        resMes = jsonobj.optString("message");
                        MSLogUtil.log("i", "MSHttpPut---------", "resMSG = " +
                                resMes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return MSJSONBuilder.toErrorJSONString(response
                            .getStatusLine()
                            .getStatusCode(), StringUtil.isEmpty(resMes) ?
                            "服务器异常" : resMes);

            }

            // 从响应中获取相应参数值
            HttpEntity httpEntity = response.getEntity();
            // A successful body is wrapped with retcode 0, so {"id":1} becomes
            // {"retcode":0,"retmsg":{"id":1}}.
            String resultSTR = MSJSONBuilder.toSuccessJSONString(EntityUtils.toString(httpEntity, "utf-8"));
            MSLogUtil
                    .log("i", "MSHttpPut----------", "result = "
                            + resultSTR);
            return resultSTR;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return MSJSONBuilder.toErrorJSONString(402, "URL协议、格式或者路径错误");
        } catch (IOException e) {
            e.printStackTrace();
            return MSJSONBuilder.toErrorJSONString(402, "服务器异常");
        } catch (Exception e) {
            e.printStackTrace();
            return MSJSONBuilder.toErrorJSONString(402, "Exception异常");
        }
    }

    /**
     * Reads the reader to its end and appends a newline after every line, so two lines a and b
     * give a\nb\n. The reader is not closed here.
     */
    protected StringBuffer BR2SB(BufferedReader reader) throws IOException {
        String line;
        StringBuffer localStringBuffer = new StringBuffer();
        while ((line = reader.readLine()) != null) {
            localStringBuffer.append(line + "\n");
        }
        return localStringBuffer;
    }


}
