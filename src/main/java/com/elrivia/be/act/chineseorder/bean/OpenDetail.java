/*
 * Read-only holder of an int status, a check remark and a list of file strings. An unset status
 * reads as 0.
 */
package com.elrivia.be.act.chineseorder.bean;

import java.util.List;

public class OpenDetail {
    private int status;
    private String checkRemark;
    private List<String> files;

    public int getStatus() {
        return status;
    }

    public String getCheckRemark() {
        return checkRemark;
    }

    public List<String> getFiles() {
        return files;
    }
}
