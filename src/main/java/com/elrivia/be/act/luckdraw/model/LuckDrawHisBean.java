/*
 * One draw history entry: prize, grant, activity name, date and lotteryId, all Strings. With no
 * setters, the values can only be filled reflectively, as by a JSON parser.
 */
package com.elrivia.be.act.luckdraw.model;

public class LuckDrawHisBean {
    private String prizeName;
    private String grant;
    private String activityName;
    private String date;
    private String lotteryId;

    public String getPrizeName() {
        return prizeName;
    }

    public String getGrant() {
        return grant;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getDate() {
        return date;
    }

    public String getLotteryId() {
        return lotteryId;
    }
}
