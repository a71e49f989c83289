/*
 * Holds one prescription record for display. It covers the patient (name, age, gender, region,
 * patientId), the several _drname names, its code and dates, diagnoses, drugs, market entries,
 * recommended drugs, and earlier checks as RecipeItem rows. It is a plain holder with no logic:
 * lists are stored by reference and nothing checks their contents. bought and disused default to
 * false, while the int counters and ids default to 0.
 */
package com.elrivia.be.presenter.data;

import com.elrivia.be.act.market.bean.Markets;
import com.elrivia.be.act.westdrug.bean.RecommenDrugBean;

import java.util.ArrayList;
import java.util.List;

public class RecipeData {

    private int age;
    /**
     * Each _drname field (allocate, check, recipe, medicine) holds a name as text, and any of them
     * may be null.
     */
    private String allocate_drname;
    /**
     * channel is an int with no meanings defined here. An unset channel reads as 0.
     */
    private int channel;
    private String check_drname;
    private String code;
    private String createTime;
    /**
     * Paired by name with current_check_result, but the two are set independently, so nothing
     * keeps them consistent.
     */
    private int current_check_id;
    private String date;
    /**
     * Holds the diagnoses as MedicalDiseaseData; the same type also appears in each RecipeItem's
     * diagnosis list.
     */
    private List<MedicalDiseaseData> diagnosis;
    private List<DrugData> drugList;
    private String efileUrl;
    private String gender;
    /**
     * Has a getter but no setter, and nothing in this class assigns it.
     */
    private List<Integer> idsDgList;
    /**
     * Declared as ArrayList rather than List, so setMarketList only accepts an ArrayList of
     * Markets, and getMarketList returns that same object.
     */
    private ArrayList<Markets> marketList;
    private String name;
    private String patientId;
    private String recipe_drname;
    /**
     * Holds the recommended drugs as RecommenDrugBean, stored by reference.
     */
    private List<RecommenDrugBean> recommenList;
    private String region;
    /**
     * bought and disused both read false when never set.
     */
    private boolean bought;
    private boolean disused;
    /**
     * chargeable is an int, not a boolean. An unset value reads as 0.
     */
    private int chargeable;
    private String current_check_result;
    /**
     * daysBefore is an int, and an unset value reads as 0.
     */
    private int daysBefore;
    /**
     * Holds the earlier checks as RecipeItem rows, stored by reference.
     */
    private List<RecipeItem> itemList;
    private String medicine_drname;
    /**
     * money is an int, unlike the string amounts kept in PointData and PointDetailData, so it
     * holds whole numbers only. An unset value reads as 0.
     */
    private int money;
    private String rcd_result2;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAllocate_drname() {
        return allocate_drname;
    }

    public void setAllocate_drname(String allocate_drname) {
        this.allocate_drname = allocate_drname;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getCheck_drname() {
        return check_drname;
    }

    public void setCheck_drname(String check_drname) {
        this.check_drname = check_drname;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCurrent_check_id() {
        return current_check_id;
    }

    public void setCurrent_check_id(int current_check_id) {
        this.current_check_id = current_check_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<MedicalDiseaseData> getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(List<MedicalDiseaseData> diagnosis) {
        this.diagnosis = diagnosis;
    }

    public List<DrugData> getDrugList() {
        return drugList;
    }

    public void setDrugList(List<DrugData> drugList) {
        this.drugList = drugList;
    }

    public String getEfileUrl() {
        return efileUrl;
    }

    public void setEfileUrl(String efileUrl) {
        this.efileUrl = efileUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public List<Integer> getIdsDgList() {
        return idsDgList;
    }

    public ArrayList<Markets> getMarketList() {
        return marketList;
    }

    public void setMarketList(ArrayList<Markets> marketList) {
        this.marketList = marketList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getRecipe_drname() {
        return recipe_drname;
    }

    public void setRecipe_drname(String recipe_drname) {
        this.recipe_drname = recipe_drname;
    }

    public List<RecommenDrugBean> getRecommenList() {
        return recommenList;
    }

    public void setRecommenList(List<RecommenDrugBean> recommenList) {
        this.recommenList = recommenList;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public boolean isDisused() {
        return disused;
    }

    public void setDisused(boolean disused) {
        this.disused = disused;
    }

    public void setChargeable(int chargeable) {
        this.chargeable = chargeable;
    }

    public void setCurrent_check_result(String current_check_result) {
        this.current_check_result = current_check_result;
    }

    public void setDaysBefore(int daysBefore) {
        this.daysBefore = daysBefore;
    }

    public void setItemList(List<RecipeItem> itemList) {
        this.itemList = itemList;
    }

    public void setMedicine_drname(String medicine_drname) {
        this.medicine_drname = medicine_drname;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setRcd_result2(String rcd_result2) {
        this.rcd_result2 = rcd_result2;
    }

}
