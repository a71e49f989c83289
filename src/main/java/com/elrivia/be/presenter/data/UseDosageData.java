/*
 * Holds one drug's usage and dosage settings as strings, set through setters only.
 */
package com.elrivia.be.presenter.data;

public class UseDosageData {

    /**
     * Every field is a String, including use_num and use_dosage, so numeric amounts stay as text.
     * An unset field is null.
     */
    private String remark;
    private String unit;
    private String use_cycle;
    private String use_dosage;
    private String use_num;
    private String use_num_name;
    private String use_type;

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUse_cycle(String use_cycle) {
        this.use_cycle = use_cycle;
    }

    public void setUse_dosage(String use_dosage) {
        this.use_dosage = use_dosage;
    }

    public void setUse_num(String use_num) {
        this.use_num = use_num;
    }

    public void setUse_num_name(String use_num_name) {
        this.use_num_name = use_num_name;
    }

    public void setUse_type(String use_type) {
        this.use_type = use_type;
    }

}
