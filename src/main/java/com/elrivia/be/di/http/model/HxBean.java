/*
 * Read-only account data: user id, pwd, display name, head image, and a list of MsgSetInfoBean
 * entries, each pairing an hxId with an int type and a long time.
 */
package com.elrivia.be.di.http.model;

import java.util.List;

public class HxBean {
    private String userid;
    private String pwd;
    private String drname;
    private String head;
    /**
     * msgSetInfo stays null when it was never filled; check it before iterating.
     */
    private List<MsgSetInfoBean> msgSetInfo;

    public String getUserid() {
        return userid;
    }

    public String getPwd() {
        return pwd;
    }

    public String getDrname() {
        return drname;
    }

    public String getHead() {
        return head;
    }

    public List<MsgSetInfoBean> getMsgSetInfo() {
        return msgSetInfo;
    }

    public static class MsgSetInfoBean {
        private String hxId;
        private int type;
        private long time;

        public String getHxId() {
            return hxId;
        }

        public int getType() {
            return type;
        }

        public long getTime() {
            return time;
        }
    }
}
