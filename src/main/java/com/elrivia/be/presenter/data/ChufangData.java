/*
 * Holds a prescription's identifiers, its diagnosis and item lists, and three public flags,
 * storing every value exactly as given; checkResult, medicalId and time only have setters here.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

/** A saved prescription in the repeat-prescription list, with its drugs. */
public class ChufangData {

    /**
     * Public with no accessor, so it is read and written directly; it starts false.
     */
    public boolean isExpand;
    private List<MedicalDiseaseData> diagnosis;
    private String id;
    private List<ChufangItem> itemList;
    /**
     * Public yet also wrapped by isSel and setSel, which act on this same field.
     */
    public boolean isSel;
    private String checkResult;
    private String medicalId;
    private String time;
    /**
     * Public, with only setTop as accessor; it starts false.
     */
    public boolean isTop;

    public List<MedicalDiseaseData> getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(List<MedicalDiseaseData> diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ChufangItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ChufangItem> itemList) {
        this.itemList = itemList;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean isSel) {
        this.isSel = isSel;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public void setMedicalId(String medicalId) {
        this.medicalId = medicalId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

}
