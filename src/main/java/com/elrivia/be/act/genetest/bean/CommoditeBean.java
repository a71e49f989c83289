/*
 * Serializable value object with five string fields (drugId, drugName, producer, standard,
 * picPath), exposed through getters only, so each getter returns null for any field that was never
 * assigned.
 */
package com.elrivia.be.act.genetest.bean;

import java.io.Serializable;

public class CommoditeBean implements Serializable {
    private String drugId;
    private String drugName;
    private String producer;
    private String standard;
    private String picPath;

    public String getDrugId() {
        return drugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getProducer() {
        return producer;
    }

    public String getStandard() {
        return standard;
    }

    public String getPicPath() {
        return picPath;
    }
}
