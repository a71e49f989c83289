/*
 * Holds a code and name pair, read through getters only.
 */
package com.elrivia.be.act.article.mode;

public class RangeBean {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
