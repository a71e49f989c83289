/*
 * Generic envelope that each call's JSON is read into: retcode and retmsg give the outcome, data
 * the typed payload, and pageinfo the count for paged lists.
 */
package com.elrivia.be.di.http.response;

/**
 * 接口统一返回：{"retcode":0,"retmsg":"","data":...,"pageinfo":{"total":n}}（Gson 按字段名解析）
 */
public class PinHuoResponse<T> {

    private int retcode;
    private String retmsg;
    /**
     * Stays null when the parsed JSON has no data.
     */
    private T data;
    private PageinfoBean pageinfo;

    public int getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public T getData() {
        return data;
    }

    public PageinfoBean getPageinfo() {
        return pageinfo;
    }

    /**
     * 分页信息，total 为总条数
     */
    public static class PageinfoBean {
        /**
         * Stays 0 when the JSON omits it.
         */
        private int total;

        public int getTotal() {
            return total;
        }
    }
}
