/*
 * Holds one option of the drug-usage pickers, with its ids, names and a check flag.
 */
package com.elrivia.be.presenter.data;

/** A usage option (frequency, dosage unit...) of the drug-usage pickers; drid > 0 marks the doctor's own. */
public class UseInfoData {

    /**
     * is_check is public and has no accessor, so any code can read or toggle it directly. It
     * defaults to false.
     */
    public boolean is_check;
    private int pkid;
    /**
     * Because a value above 0 marks the doctor's own option, the default of 0 for an unset drid
     * means the option is not the doctor's own.
     */
    private int drid;
    private String use_name;
    private String use_num_name;
    /**
     * frequency_num is text, not a number.
     */
    private String frequency_num;

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public int getDrid() {
        return drid;
    }

    public void setDrid(int drid) {
        this.drid = drid;
    }

    public String getUse_name() {
        return use_name;
    }

    public void setUse_name(String use_name) {
        this.use_name = use_name;
    }

    public String getUse_num_name() {
        return use_num_name;
    }

    public void setUse_num_name(String use_num_name) {
        this.use_num_name = use_num_name;
    }

    public String getFrequency_num() {
        return frequency_num;
    }

    public void setFrequency_num(String frequency_num) {
        this.frequency_num = frequency_num;
    }

}
