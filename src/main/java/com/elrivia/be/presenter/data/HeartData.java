/*
 * Holds one entry made of icon, logo, name, time and type, each with a getter and setter, and an
 * id that can only be set. Every value is a String, so time and type are kept as text, and any
 * parsing, ordering or comparison is left to the caller.
 */
package com.elrivia.be.presenter.data;

public class HeartData {

    private String icon;
    private String logo;
    private String name;
    private String time;
    private String type;
    private String id;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

}
