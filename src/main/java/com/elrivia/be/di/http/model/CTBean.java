/*
 * A name and color pair, both plain strings with getters and setters; nothing here checks the
 * color's format.
 */
package com.elrivia.be.di.http.model;

public class CTBean {
    private String name;
    private String color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
