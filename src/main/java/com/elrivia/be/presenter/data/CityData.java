/*
 * Holds a name, readable and writable, and an id that only has a setter here.
 */
package com.elrivia.be.presenter.data;

public class CityData {

    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

}
