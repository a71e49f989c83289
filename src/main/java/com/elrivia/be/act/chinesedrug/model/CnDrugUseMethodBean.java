/*
 * All fields have setters, so a screen can fill the bean step by step before passing it on. Age
 * and the day values are strings. number, helpMake and interUse are wrapper types that stay null
 * until set, while freeType, gravida and the three flags default to 0 or false.
 */
package com.elrivia.be.act.chinesedrug.model;

import java.io.Serializable;

/**
 * Prescription details kept while the doctor edits a herbal prescription (passed between screens).
 */
public class CnDrugUseMethodBean implements Serializable {
    private String name;
    /**
     * Kept as a string, unlike the int age of ChinaInfoRecipeBean, so any conversion happens in
     * the caller.
     */
    private String age;
    private String sex;
    private String remark;
    private String makeRemark;
    private String dayUse;
    /**
     * An Integer, so "not entered" stays null. Assigning it to an int while it is null throws
     * NullPointerException.
     */
    private Integer number;
    private Boolean helpMake;
    /**
     * Read through isInterUse, which returns Boolean. helpMake uses getHelpMake, and both can be
     * null.
     */
    private Boolean interUse;
    private int freeType;
    private int gravida;
    private String myDay;
    /**
     * These plain flags default to false until their setters are called.
     */
    private boolean showRight;
    private boolean showDrugUnit;
    private boolean tmp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMakeRemark() {
        return makeRemark;
    }

    public void setMakeRemark(String makeRemark) {
        this.makeRemark = makeRemark;
    }

    public String getDayUse() {
        return dayUse;
    }

    public void setDayUse(String dayUse) {
        this.dayUse = dayUse;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Boolean getHelpMake() {
        return helpMake;
    }

    public void setHelpMake(Boolean helpMake) {
        this.helpMake = helpMake;
    }

    public Boolean isInterUse() {
        return interUse;
    }

    public void setInterUse(Boolean interUse) {
        this.interUse = interUse;
    }

    public int getFreeType() {
        return freeType;
    }

    public void setFreeType(int freeType) {
        this.freeType = freeType;
    }

    public int getGravida() {
        return gravida;
    }

    public void setGravida(int gravida) {
        this.gravida = gravida;
    }

    public String getMyDay() {
        return myDay;
    }

    public void setMyDay(String myDay) {
        this.myDay = myDay;
    }

    public boolean isShowRight() {
        return showRight;
    }

    public void setShowRight(boolean showRight) {
        this.showRight = showRight;
    }

    public boolean isShowDrugUnit() {
        return showDrugUnit;
    }

    public void setShowDrugUnit(boolean showDrugUnit) {
        this.showDrugUnit = showDrugUnit;
    }

    public boolean isTmp() {
        return tmp;
    }

    public void setTmp(boolean tmp) {
        this.tmp = tmp;
    }
}
