/*
 * Serializable holder of two string lists, checkFiles and checkFiles2; both are readable only
 * through getters and stay null if never assigned.
 */
package com.elrivia.be.act.genetest.bean;

import java.io.Serializable;
import java.util.List;

public class ChkDetailBean implements Serializable {
    private List<String> checkFiles;
    private List<String> checkFiles2;

    public List<String> getCheckFiles() {
        return checkFiles;
    }

    public List<String> getCheckFiles2() {
        return checkFiles2;
    }
}
