/*
 * Holds a province's name and id together with its list of CityData.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

public class ProvinceData {

    private List<CityData> cityList;
    private String name;
    private String id;

    public List<CityData> getCityList() {
        return cityList;
    }

    /**
     * Keeps the caller's list, not a copy. The list is null until this is called.
     */
    public void setCityList(List<CityData> cityList) {
        this.cityList = cityList;
    }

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
