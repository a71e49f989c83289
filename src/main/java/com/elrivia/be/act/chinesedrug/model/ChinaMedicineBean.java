/*
 * One medicine line of a prescription: id, name, type, pricing and dosage strings, an int
 * quantity, decocting method, a disabled code and a nested list of replacement medicines. It
 * implements Serializable so it can travel in an Intent or Bundle. The nested replaces list and
 * any list holding these beans must themselves be serializable, as ArrayList is. The adapters
 * shown build their cell text from name, quantity and dosageUnit.
 */
package com.elrivia.be.act.chinesedrug.model;

import java.io.Serializable;
import java.util.List;

public class ChinaMedicineBean implements Serializable {
    private int medicineId;
    private String medicineName;
    private int type;
    private String mappedCode;
    private String capacity;
    private String equalPieceQuantity;
    private String saleUnit;
    private String conflictIds;
    /**
     * Kept as a string like price and capacity. Any numeric comparison needs parsing first.
     */
    private String maxDosage;
    private String standard;
    private String price;
    private String producer;
    private String dosageUnit;
    /**
     * A plain int, so it reads 0 when unset and appears as "0" in joined text.
     */
    private int quantity;
    private String decoctingMethods;
    private int disabled;
    /**
     * Same type as the outer bean, so serialization walks these entries and their own replaces
     * lists too.
     */
    private List<ChinaMedicineBean> replaces;
    /**
     * A plain boolean, false by default. It is changed through setSelect, and the adapters shown
     * do not read it.
     */
    private boolean select;

    public int getMedicineId() {
        return medicineId;
    }

    public void setMedicineId(int medicineId) {
        this.medicineId = medicineId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMappedCode() {
        return mappedCode;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getEqualPieceQuantity() {
        return equalPieceQuantity;
    }

    public String getSaleUnit() {
        return saleUnit;
    }

    public String getConflictIds() {
        return conflictIds;
    }

    public String getMaxDosage() {
        return maxDosage;
    }

    public String getStandard() {
        return standard;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getDosageUnit() {
        return dosageUnit;
    }

    public void setDosageUnit(String dosageUnit) {
        this.dosageUnit = dosageUnit;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getDecoctingMethods() {
        return decoctingMethods;
    }

    public void setDecoctingMethods(String decoctingMethods) {
        this.decoctingMethods = decoctingMethods;
    }

    public int getDisabled() {
        return disabled;
    }

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    public List<ChinaMedicineBean> getReplaces() {
        return replaces;
    }

    public void setReplaces(List<ChinaMedicineBean> replaces) {
        this.replaces = replaces;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
