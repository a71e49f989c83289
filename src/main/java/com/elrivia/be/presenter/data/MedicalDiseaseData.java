/*
 * Implements Serializable so the whole object, including select, can be written and read back with
 * Java serialization. Gson maps the id and name keys through @SerializedName, while select has no
 * annotation and is matched by its field name.
 */
package com.elrivia.be.presenter.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A diagnosis (ICD-10 disease); select marks it chosen in the diagnosis picker. */
public class MedicalDiseaseData implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * Not transient, so a chosen state survives Java serialization along with id and name.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

}
