/*
 * Pulls session cookies out of HTTP responses and stores them through PreferenceUtils and
 * BWApplication. SaveCookies works on Apache HttpResponse headers, and only for login, register
 * and password-reset calls; it saves the session id and a MyCook cookie separately and then
 * combines them. SaveCookiesOKHTTP works on a header map and saves only the first session cookie
 * it finds.
 */
package com.elrivia.be.utils;

import android.text.TextUtils;

import com.elrivia.be.BWApplication;
import com.elrivia.be.log.LogUtil;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * desc: Cookie相关的操作
 */
public class CookieUtil {
    public static void SaveCookies(HttpResponse response, String apiType) {
        // apiType is matched by substring, so any URL containing one of these paths qualifies; all
        // other responses are ignored.
        if (apiType.contains("user/Login") || apiType.contains("user/register")
                || apiType.contains("user/forgetPwd") ) {
            Header[] headers = response.getHeaders("Set-Cookie");
            String headerstr = headers.toString();
            if (headers != null) {
                LogUtil.log("", "CookieContiner", "headerstr=" + headerstr);
                String cookvalues = "";
                String cookies = "";
                for (int j = 0; j < headers.length; j++) {
                    String cookievalue = headers[j].getValue();
                    // Each Set-Cookie value is split into its ';'-separated parts, and each part
                    // into key and value around '='. The string that gets stored is the raw part,
                    // untrimmed.
                    String[] cook = cookievalue.split(";");
                    for (int i = 0; i < cook.length; i++) {
                        String[] keyvalue = cook[i].split("=");
                        String key = keyvalue[0].trim();
                        String value = "";
                        if (keyvalue.length > 1)
                            value = keyvalue[1].trim();
                        LogUtil.log("", "CookieContiner", "SaveCookies: key=" + key);
                        // The first part whose key names a session cookie or MyCook, with a
                        // non-empty value, is saved and ends the scan of this header; the header's
                        // remaining parts are skipped.
                        if (!StringUtil.isEmpty(key)
                                && (key.contains("JSESSIONID") || key.contains("ASP.NET_SessionId"))
                                && !StringUtil.isEmpty(value)) {
                            PreferenceUtils.getInstance().saveSessionID(cook[i]);
                            cookvalues = cook[i];
                            LogUtil.log("", "CookieContiner", "MyCook=1-->" + key);
                            break;
                        } else if (!StringUtil.isEmpty(key) && key.contains("MyCook")
                                && !StringUtil.isEmpty(value)) {
                            PreferenceUtils.getInstance().saveMyCookie(cook[i]);
                            cookies = cook[i];
                            LogUtil.log("", "CookieContiner", "MyCook=2-->" + key);
                            break;
                        }

                    }
                    // cookies and cookvalues persist across headers, so the combined cookie is set
                    // once a MyCook part has been seen, using the latest session part from any
                    // header. Example: headers "JSESSIONID=a; Path=/" then "MyCook=b; Path=/" set
                    // nothing after the first and "MyCook=b;JSESSIONID=a" after the second.
                    if(!TextUtils.isEmpty(cookies)){
                        BWApplication.setMyCookie(cookies+";"+cookvalues);
                    }
                    LogUtil.log("", "CookieContiner", "MyCook=3-->");
                }
            }
        }
    }

    public static void SaveCookiesOKHTTP(Map<String, List<String>> headers) {
        // The map is queried with the exact key Set-Cookie.
        List<String> cookievalues = headers.get("Set-Cookie");
        // 响应中没有 Set-Cookie 头时不处理
        if (cookievalues == null) {
            return;
        }
        for (int i = 0; i < cookievalues.size(); i++) {
            String cookievalue = cookievalues.get(i);
            LogUtil.log("", "CookieContiner", "SaveCookies: cookievalues");
            // Session cookies are found by substring anywhere in the value, and only the part
            // before the first ';' is kept, so "JSESSIONID=a; Path=/" saves "JSESSIONID=a". The
            // loop stops after the first match.
            if (!StringUtil.isEmpty(cookievalue)
                    && (cookievalue.contains("JSESSIONID") || cookievalue
                    .contains("ASP.NET_SessionId"))) {
                String[] cookied = cookievalue.split(";");
                PreferenceUtils.getInstance().saveMyCookie(cookied[0]);
                LogUtil.log("", "CookieContiner", "MyCook=");
                break;
            }

        }

    }
}
