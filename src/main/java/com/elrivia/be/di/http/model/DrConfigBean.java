/*
 * A read-only pair of an int type and its string value.
 */
package com.elrivia.be.di.http.model;

public class DrConfigBean {
    private int type;
    private String value;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
