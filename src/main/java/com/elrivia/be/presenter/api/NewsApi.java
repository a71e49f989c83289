/*
 * Wraps the news endpoints of a remote service: each request method checks connectivity, sends one
 * GET or POST to the base URL plus "news/" and an action name, and parses a JSON reply in which a
 * "retcode" of 0 means success. Every request method returns a String: "Request Success", the
 * server's "retmsg", a fixed message with the code appended, or a fixed message for no network or
 * an unparseable reply. Parsed results are not returned. They are left in instance fields that the
 * caller reads through the getters after the call. So one instance holds the outcome of its latest
 * calls, and each call overwrites only the fields it sets.
 */
package com.elrivia.be.presenter.api;

import com.elrivia.be.ConstData;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.NewsData;
import com.elrivia.be.presenter.data.NewsPageInfo;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsApi extends BaseApi {

    /**
     * Path segment shared by every endpoint, so each URL is the base URL followed by "news/" and
     * the action, for example "news/NewsList" or "news/AddNews".
     */
    private static final String CONTROLLER = "news/";
    /**
     * Reads 200 until the first request and is then overwritten by every reply that parses as a
     * JSON object. After a parse failure it keeps the previous call's code. Because optInt yields
     * 0 for a missing key, a reply without "retcode" counts as success.
     */
    private int mResponseCode = 200;
    /**
     * hasNextPage is written only by newsListGet and stays false until a list reply carrying
     * "pageInfo" is parsed.
     */
    private boolean mDataBoolean, hasNextPage = false;
    private String mDataContent;
    private NewsData newsData;
    /**
     * A single list instance is reused: newsListGet clears and refills it, and getNewsList hands
     * out this same object, so a reference a caller keeps changes on the next list request.
     */
    private List<NewsData> newsList = new ArrayList<NewsData>();

    public int getResponseCode() {
        return mResponseCode;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public boolean getDataBoolean() {
        return mDataBoolean;
    }

    public String getDataContent() {
        return mDataContent;
    }

    public List<NewsData> getNewsList() {
        return newsList;
    }

    /**
     * 获取新闻列表
     */
    public String newsListGet(int status, String name, int pageindex) {
        // The connectivity check comes before any request or field change, so when offline
        // newsList is not cleared and every field keeps its earlier value.
        if (!ListenNetState.haveInternet()) {
            return "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        url.append("NewsList");
        List<NameValuePair> param = new LinkedList<NameValuePair>();
        // String concatenation turns a null name into the text "null", which is then sent as
        // NewsTitle. The pid in newsDetailGet is handled the same way.
        param.add(new BasicNameValuePair("NewsTitle", "" + name));
        param.add(new BasicNameValuePair("status", "" + status));
        param.add(new BasicNameValuePair("pageindex", "" + pageindex));
        // The request always asks for 20 items, but hasNextPage is computed from the pagesize the
        // server echoes back in "pageInfo".
        param.add(new BasicNameValuePair("pagesize", "20"));
        String response = BaseHttpUtils.httpGet(url.toString(), param);
        // The list is cleared after the request returns and before parsing. A non-zero retcode or
        // an unparseable reply therefore leaves it empty rather than holding the previous page.
        newsList.clear();
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                JSONArray jsonList = json.optJSONArray("data");
                if (jsonList != null && jsonList.length() > 0) {
                    for (int i = 0; i < jsonList.length(); i++) {
                        // If an array element is not an object, optJSONObject returns null and the
                        // next access throws. The outer catch then returns the parse-failure
                        // message, with the items added so far left in newsList.
                        JSONObject item = jsonList.optJSONObject(i);
                        NewsData news = new NewsData();
                        news.setPid(item.optString("pkid"));
                        news.setTitle(item.optString("NewsTitle"));
                        news.setNewsSTitle(item.optString("NewsSTitle", ""));
                        news.setTags(item.optString("Tags"));
                        news.setClickNum(item.optInt("clike"));
                        news.setNewsType(item.optInt("newsType"));
                        news.setRead(item.optInt("read"));
                        news.setThumbnailPath(item.optString("thumbnailPath"));
                        news.setType(item.optInt("type"));
                        // Status is copied from the method argument, not from the reply, so each
                        // item carries the filter value it was fetched with.
                        news.setStatus(status);
                        newsList.add(news);
                    }
                }
                // A full page is read as a sign that more pages exist. With a pagesize of 20, 20
                // items set hasNextPage to true and 13 items set it to false. If "pageInfo" is
                // absent, the null dereference is caught here, the call still reports success, and
                // hasNextPage keeps its earlier value.
                try {
                    // 获取是否有下一页
                    JSONObject pageJson = json.optJSONObject("pageInfo");
                    int pageSize = pageJson.optInt("pagesize");
                    hasNextPage = pageSize == newsList.size();
                } catch (Exception e) {
                }
                return "Request Success";
            } else {
                // The error text is "retmsg" when it is non-empty, otherwise the fixed prefix
                // followed by the code. For example, retcode 5 with no "retmsg" yields the prefix
                // plus "5". Every request method in this class follows the same rule.
                String error = json.optString("retmsg");
                return StringUtil.isEmpty(error) ? ("\u8bf7\u6c42\u5931\u8d25,\u9519\u8bef\u7801:" + mResponseCode) : error;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This branch is reached when the reply is not a JSON object. In that case
            // mResponseCode is not updated, because the constructor throws before the code is
            // read.
            return "\u89e3\u6790\u5f02\u5e38";
        }
    }

    public NewsData getNewsData() {
        return newsData;
    }

    /**
     * 获取新闻详情
     */
    public String newsDetailGet(String pid, String status) {
        if (!ListenNetState.haveInternet()) {
            return "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        url.append("NewsDetail");
        List<NameValuePair> param = new LinkedList<NameValuePair>();
        param.add(new BasicNameValuePair("pid", "" + pid));
        // The argument named status is sent to the server as the "type" parameter.
        param.add(new BasicNameValuePair("type", status));
        String response = BaseHttpUtils.httpGet(url.toString(), param);
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                JSONObject item = json.optJSONObject("data");
                // newsData is replaced only when "data" is an object. A success reply without it
                // still returns "Request Success", while getNewsData keeps giving the earlier
                // result, or null before any detail has been parsed.
                if (item != null) {
                    newsData = new NewsData();
                    newsData.setPid(item.optString("pkid"));
                    newsData.setTitle(item.optString("NewsTitle"));
                    // The detail reply maps "NewsSTitle" to the sub-title field, whereas the list
                    // parser stores the same key through setNewsSTitle.
                    newsData.setSubTitle(item.optString("NewsSTitle"));
                    newsData.setTags(item.optString("Tags"));
                    newsData.setClickNum(item.optInt("clike"));
                    newsData.setAuthorId(item.optString("drid"));
                    newsData.setAuthorName(item.optString("drname"));
                    newsData.setAuthorTitle(item.optString("drtitle"));
                    newsData.setAuthorHospital(item.optString("hospital_name"));
                    newsData.setAuthorDept(item.optString("cust_name"));
                    newsData.setContent(item.optString("content"));
                    newsData.setCreateTime(item.optString("ReleaseOn"));
                    newsData.setEndTime(item.optString("createOn"));
                    // The "original" flag is false when the key is missing or not boolean-like.
                    newsData.setOriginal(item.optBoolean("original", false));
                    newsData.setSource(item.optString("source"));
                    newsData.setSourceUrl(item.optString("sourceUrl"));
                    newsData.setSpecifiedIds(item.optString("specifiedIds"));
                    newsData.setSummary(item.optString("summary"));
                    newsData.setVisibleScope(item.optString("visibleScope"));
                    newsData.setFirstLevelCategoryId(item.optString("firstLevelCategoryId"));
                    newsData.setFirstLevelCategoryName(item.optString("firstLevelCategoryName"));
                    newsData.setSecondLevelcategoryId(item.optString("secondLevelcategoryId"));
                    newsData.setSecondLevelcategoryName(item.optString("secondLevelcategoryName"));
                    newsData.setThumbnailPath(item.optString("thumbnailPath"));
                    // The page list is built fresh on each call, so the detail object receives an
                    // empty list when "DrNewsPageInfos" is missing or empty, never the pages of an
                    // earlier item.
                    List<NewsPageInfo> pageList = new ArrayList<NewsPageInfo>();

                    JSONArray jsonList = item.optJSONArray("DrNewsPageInfos");
                    if (jsonList != null && jsonList.length() > 0) {
                        for (int i = 0; i < jsonList.length(); i++) {
                            JSONObject pageItem = jsonList.optJSONObject(i);
                            NewsPageInfo page = new NewsPageInfo();
                            page.setNum(pageItem.optInt("number"));
                            page.setContent(pageItem.optString("content"));
                            page.setFilePath(pageItem.optString("file_path"));
                            page.setPid(pageItem.optString("drnews_id"));
                            pageList.add(page);
                        }
                    }
                    newsData.setPageInfoList(pageList);
                    newsData.setContent(item.optString("content"));
                }
                return "Request Success";
            } else {
                String error = json.optString("retmsg");
                return StringUtil.isEmpty(error) ? ("\u8bf7\u6c42\u5931\u8d25,\u9519\u8bef\u7801:" + mResponseCode) : error;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "\u89e3\u6790\u5f02\u5e38";
        }
    }

    /**
     * 医生已添加过的病人列表
     */
    public String drPatientGet() {
        if (!ListenNetState.haveInternet()) {
            return "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        url.append("getDrPatient");
        // The parameter list is left empty, so this GET carries no query parameters.
        List<NameValuePair> param = new LinkedList<NameValuePair>();

        String response = BaseHttpUtils.httpGet(url.toString(), param);
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                // The "data" value is stored as text, and optString renders an array or object
                // value as its JSON string for the caller to parse. newsMaxPost writes the same
                // field, so it holds whichever of the two succeeded last.
                mDataContent = json.optString("data");
                return "Request Success";
            } else {
                String error = json.optString("retmsg");
                return StringUtil.isEmpty(error) ? ("\u8bf7\u6c42\u5931\u8d25,\u9519\u8bef\u7801:" + mResponseCode) : error;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "\u89e3\u6790\u5f02\u5e38";
        }
    }

    /**
     * 新增编辑新闻
     */
    public String newsMaxPost(String param) {
        if (!ListenNetState.haveInternet()) {
            return "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        url.append("AddNews");
        // The caller builds the POST body; it is passed through unchanged.
        String response = BaseHttpUtils.httpPost(url.toString(), param);
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                mDataContent = json.optString("data");
                return "Request Success";
            } else {
                String error = json.optString("retmsg");
                return StringUtil.isEmpty(error) ? ("\u8bf7\u6c42\u5931\u8d25,\u9519\u8bef\u7801:" + mResponseCode) : error;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "\u89e3\u6790\u5f02\u5e38";
        }
    }
    /**
     * 保存新编辑新闻页面
     */
    public String saveNewsPagePost(String param) {
        if (!ListenNetState.haveInternet()) {
            return "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        url.append("saveNewsPage");
        String response = BaseHttpUtils.httpPost(url.toString(), param);
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                // On success only the response code is recorded; this endpoint's reply data is not
                // read.
                return "Request Success";
            } else {
                String error = json.optString("retmsg");
                return StringUtil.isEmpty(error) ? ("\u8bf7\u6c42\u5931\u8d25,\u9519\u8bef\u7801:" + mResponseCode) : error;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "\u89e3\u6790\u5f02\u5e38";
        }
    }
    /**
     * 发布新闻
     */
    public String publishNewsPost(String param) {
        if (!ListenNetState.haveInternet()) {
            return "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        url.append("publishNews");
        String response = BaseHttpUtils.httpPost(url.toString(), param);
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            } else {
                String error = json.optString("retmsg");
                return StringUtil.isEmpty(error) ? ("\u8bf7\u6c42\u5931\u8d25,\u9519\u8bef\u7801:" + mResponseCode) : error;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "\u89e3\u6790\u5f02\u5e38";
        }
    }
    /**
     * 删除新闻
     */
    public String newsDeletePost(String pid) {
        if (!ListenNetState.haveInternet()) {
            return "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        url.append("delNews");
        // The news id is sent in the query string, and the POST body is an empty string.
        url.append("?news_id=" + pid);
        String response = BaseHttpUtils.httpPost(url.toString(), "");
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            } else {
                String error = json.optString("retmsg");
                return StringUtil.isEmpty(error) ? ("\u8bf7\u6c42\u5931\u8d25,\u9519\u8bef\u7801:" + mResponseCode) : error;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "\u89e3\u6790\u5f02\u5e38";
        }
    }
    /**
     * 发布新闻给病人
     */
    public String publishNewsPatientPost(String param) {
        if (!ListenNetState.haveInternet()) {
            return "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        // This endpoint shares the exact request and parse pattern of publishNewsPost and differs
        // only in the action name.
        url.append("NewsPublishPatient");
        String response = BaseHttpUtils.httpPost(url.toString(), param);
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            } else {
                String error = json.optString("retmsg");
                return StringUtil.isEmpty(error) ? ("\u8bf7\u6c42\u5931\u8d25,\u9519\u8bef\u7801:" + mResponseCode) : error;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "\u89e3\u6790\u5f02\u5e38";
        }
    }

    // 给已在组的成员推的接口
    public String publishNewsGroupPost(String param) {
        if (!ListenNetState.haveInternet()) {
            return "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
        }
        StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER);
        url.append("SendDrNewsNotice");
        String response = BaseHttpUtils.httpPost(url.toString(), param);
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("retcode");
            if (mResponseCode == 0) {
                return "Request Success";
            } else {
                String error = json.optString("retmsg");
                return StringUtil.isEmpty(error) ? ("\u8bf7\u6c42\u5931\u8d25,\u9519\u8bef\u7801:" + mResponseCode) : error;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "\u89e3\u6790\u5f02\u5e38";
        }
    }

}
