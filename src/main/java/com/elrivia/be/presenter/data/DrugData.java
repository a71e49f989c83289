/*
 * Holds one drug record in seventy-four private fields of strings, ints, booleans and lists. Fifty
 * are read and written through getters and setters and twenty-three only through setters. Every
 * setter stores its argument unchanged and touches no other field, so related values, such as a
 * price string and its int counterpart, must each be set on their own; unset strings and lists
 * read null, ints 0 and booleans false.
 */
package com.elrivia.be.presenter.data;

import com.elrivia.be.di.http.model.StoreHouseBean;

import java.util.List;

/** A drug as listed, prescribed or shown in detail, with its usage and market-plan fields. */
public class DrugData {

    private String attentions;
    private String commonName;
    /**
     * day_use and day_use_num are strings kept apart from the int days; changing one never
     * recalculates the others.
     */
    private String day_use;
    private String day_use_num;
    /**
     * An int, so an unset value reads 0 rather than null, unlike the string fields around it.
     */
    private int days;
    private String dosage_from;
    /**
     * drugId and drug_code are separate strings and pkid further down is an int; the class never
     * copies one identifier into another, so each must be set on its own.
     */
    private String drugId;
    private String drugName;
    private String drug_code;
    /**
     * fav_id and is_fav are set independently; clearing one does not clear the other.
     */
    private String fav_id;
    /**
     * Stores the list reference given, so the getter returns that same list and edits through
     * either side are shared.
     */
    private List<FileData> fileList;
    private String less_buy_remark;
    /**
     * The market fields form a parallel set of name, price, producer, standard and usage values;
     * none is cleared or filled when the market flag changes.
     */
    private String marketDrugLastNum;
    private String marketDrugName;
    private String marketDrugPrice;
    private String marketDrugProducer;
    private String marketDrugStandard;
    private String marketDrugUnitNum;
    private String marketId;
    /**
     * Accessor names copy these field names exactly, including the martket prefix and mixed
     * casing, so a rename must change the matching getter and setter too.
     */
    private String martketDayuseNum;
    private String martketDrugid;
    private String martketUnitName;
    private String martketUseType;
    private String martketUsenumName;
    private String martketuseNum;
    private String mid;
    /**
     * normalPrice and price are strings while normalPriceNum is an int; setting the string never
     * updates the number, so a record can hold, say, "12.5" with normalPriceNum still 0.
     */
    private String normalPrice;
    private int normalPriceNum;
    /**
     * pic_path is a plain string; the class neither checks nor builds a path from it.
     */
    private String pic_path;
    /**
     * pkid is an int, so an unset record reports 0 here while drugId stays null.
     */
    private int pkid;
    private String price;
    private String producer;
    /**
     * promotionId, promotionPrice and promotionRemark are strings paired with the int
     * promotionPriceNum and the promotion flag; each is stored alone, so a record can have
     * promotion true with every promotion string still null.
     */
    private String promotionId;
    private String promotionPrice;
    private int promotionPriceNum;
    private String promotionRemark;
    /**
     * qty is a string, so a count such as "3" must be parsed before arithmetic, and a value like
     * "abc" is stored without complaint.
     */
    private String qty;
    private String remark;
    private String sixRate;
    private String standard;
    /**
     * status is an int that reads 0 until set; this class attaches no meaning to any value.
     */
    private int status;
    /**
     * Holds the caller's list reference; getStocks returns that same list, not a copy.
     */
    private List<StoreHouseBean> stocks;
    private String unit_name;
    /**
     * use_cycle, userNum and user_type are separate strings; nothing here ties them to the market
     * usage fields above.
     */
    private String use_cycle;
    private String userNum;
    private String user_type;
    private String warehouseName;
    /**
     * is_fav, market, promotion and selected start false; their getters are isIs_fav, isMarket,
     * isPromotion and isSelected.
     */
    private boolean is_fav;
    private boolean market;
    private boolean promotion;
    /**
     * selected is kept only on this object, not derived from any other field.
     */
    private boolean selected;
    /**
     * From here down each field has a setter only, which stores its argument unchanged.
     */
    private String advers_reaction;
    private String auth_no;
    /**
     * availableQty and availableQty_B are separate ints, each 0 until set, and neither is tied to
     * qty.
     */
    private int availableQty;
    private int availableQty_B;
    private String character;
    private String chengfen;
    /**
     * chufang is a flag separate from status and market, false until set.
     */
    private boolean chufang;
    private String drugClass;
    private String drug_interation;
    private String drug_toxicology;
    private String fortbits;
    /**
     * frequency and frequency_cycle are separate strings; neither is parsed or checked.
     */
    private String frequency;
    private String frequency_cycle;
    private String indication;
    private String initils;
    /**
     * min_total is an int and reads 0 when never set.
     */
    private int min_total;
    private String numUnit;
    private String promotionClass;
    private String rules;
    /**
     * splitOrder is false until setSplitOrder(true) runs.
     */
    private boolean splitOrder;
    private String storage;
    private String use_agenum;
    /**
     * yfWarehouseName is kept apart from warehouseName, which has both accessors; setting one
     * leaves the other as it was.
     */
    private String yfWarehouseName;

    public String getAttentions() {
        return attentions;
    }

    public void setAttentions(String attentions) {
        this.attentions = attentions;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getDay_use() {
        return day_use;
    }

    public void setDay_use(String day_use) {
        this.day_use = day_use;
    }

    public String getDay_use_num() {
        return day_use_num;
    }

    public void setDay_use_num(String day_use_num) {
        this.day_use_num = day_use_num;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getDosage_from() {
        return dosage_from;
    }

    public void setDosage_from(String dosage_from) {
        this.dosage_from = dosage_from;
    }

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDrug_code() {
        return drug_code;
    }

    public void setDrug_code(String drug_code) {
        this.drug_code = drug_code;
    }

    public String getFav_id() {
        return fav_id;
    }

    public void setFav_id(String fav_id) {
        this.fav_id = fav_id;
    }

    public List<FileData> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileData> fileList) {
        this.fileList = fileList;
    }

    public String getLess_buy_remark() {
        return less_buy_remark;
    }

    public String getMarketDrugLastNum() {
        return marketDrugLastNum;
    }

    public void setMarketDrugLastNum(String marketDrugLastNum) {
        this.marketDrugLastNum = marketDrugLastNum;
    }

    public String getMarketDrugName() {
        return marketDrugName;
    }

    public void setMarketDrugName(String marketDrugName) {
        this.marketDrugName = marketDrugName;
    }

    public String getMarketDrugPrice() {
        return marketDrugPrice;
    }

    public void setMarketDrugPrice(String marketDrugPrice) {
        this.marketDrugPrice = marketDrugPrice;
    }

    public String getMarketDrugProducer() {
        return marketDrugProducer;
    }

    public void setMarketDrugProducer(String marketDrugProducer) {
        this.marketDrugProducer = marketDrugProducer;
    }

    public String getMarketDrugStandard() {
        return marketDrugStandard;
    }

    public void setMarketDrugStandard(String marketDrugStandard) {
        this.marketDrugStandard = marketDrugStandard;
    }

    public String getMarketDrugUnitNum() {
        return marketDrugUnitNum;
    }

    public void setMarketDrugUnitNum(String marketDrugUnitNum) {
        this.marketDrugUnitNum = marketDrugUnitNum;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getMartketDayuseNum() {
        return martketDayuseNum;
    }

    public void setMartketDayuseNum(String martketDayuseNum) {
        this.martketDayuseNum = martketDayuseNum;
    }

    public String getMartketDrugid() {
        return martketDrugid;
    }

    public void setMartketDrugid(String martketDrugid) {
        this.martketDrugid = martketDrugid;
    }

    public String getMartketUnitName() {
        return martketUnitName;
    }

    public void setMartketUnitName(String martketUnitName) {
        this.martketUnitName = martketUnitName;
    }

    public String getMartketUseType() {
        return martketUseType;
    }

    public void setMartketUseType(String martketUseType) {
        this.martketUseType = martketUseType;
    }

    public String getMartketUsenumName() {
        return martketUsenumName;
    }

    public void setMartketUsenumName(String martketUsenumName) {
        this.martketUsenumName = martketUsenumName;
    }

    public String getMartketuseNum() {
        return martketuseNum;
    }

    public void setMartketuseNum(String martketuseNum) {
        this.martketuseNum = martketuseNum;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getNormalPrice() {
        return normalPrice;
    }

    public void setNormalPrice(String normalPrice) {
        this.normalPrice = normalPrice;
    }

    public int getNormalPriceNum() {
        return normalPriceNum;
    }

    public void setNormalPriceNum(int normalPriceNum) {
        this.normalPriceNum = normalPriceNum;
    }

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public int getPkid() {
        return pkid;
    }

    /**
     * Takes an int, so a numeric id arriving as text must be parsed by the caller first.
     */
    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Stores the price string as given; normalPrice and the two Num fields keep their old values.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public int getPromotionPriceNum() {
        return promotionPriceNum;
    }

    public void setPromotionPriceNum(int promotionPriceNum) {
        this.promotionPriceNum = promotionPriceNum;
    }

    public String getPromotionRemark() {
        return promotionRemark;
    }

    public void setPromotionRemark(String promotionRemark) {
        this.promotionRemark = promotionRemark;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSixRate() {
        return sixRate;
    }

    public void setSixRate(String sixRate) {
        this.sixRate = sixRate;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores any int without a range check.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public List<StoreHouseBean> getStocks() {
        return stocks;
    }

    public void setStocks(List<StoreHouseBean> stocks) {
        this.stocks = stocks;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getUse_cycle() {
        return use_cycle;
    }

    public void setUse_cycle(String use_cycle) {
        this.use_cycle = use_cycle;
    }

    public String getUserNum() {
        return userNum;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public boolean isIs_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }

    public boolean isMarket() {
        return market;
    }

    public void setMarket(boolean market) {
        this.market = market;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public void setPromotion(boolean promotion) {
        this.promotion = promotion;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAdvers_reaction(String advers_reaction) {
        this.advers_reaction = advers_reaction;
    }

    public void setAuth_no(String auth_no) {
        this.auth_no = auth_no;
    }

    public void setAvailableQty(int availableQty) {
        this.availableQty = availableQty;
    }

    /**
     * Takes any int, negative included, with no check against availableQty.
     */
    public void setAvailableQty_B(int availableQty_B) {
        this.availableQty_B = availableQty_B;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setChengfen(String chengfen) {
        this.chengfen = chengfen;
    }

    public void setChufang(boolean chufang) {
        this.chufang = chufang;
    }

    public void setDrugClass(String drugClass) {
        this.drugClass = drugClass;
    }

    public void setDrug_interation(String drug_interation) {
        this.drug_interation = drug_interation;
    }

    public void setDrug_toxicology(String drug_toxicology) {
        this.drug_toxicology = drug_toxicology;
    }

    public void setFortbits(String fortbits) {
        this.fortbits = fortbits;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setFrequency_cycle(String frequency_cycle) {
        this.frequency_cycle = frequency_cycle;
    }

    public void setIndication(String indication) {
        this.indication = indication;
    }

    public void setInitils(String initils) {
        this.initils = initils;
    }

    /**
     * Accepts any int, including negatives; no range check is made.
     */
    public void setMin_total(int min_total) {
        this.min_total = min_total;
    }

    public void setNumUnit(String numUnit) {
        this.numUnit = numUnit;
    }

    public void setPromotionClass(String promotionClass) {
        this.promotionClass = promotionClass;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public void setSplitOrder(boolean splitOrder) {
        this.splitOrder = splitOrder;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setUse_agenum(String use_agenum) {
        this.use_agenum = use_agenum;
    }

    /**
     * Stores the name as given; a null argument simply clears the field.
     */
    public void setYfWarehouseName(String yfWarehouseName) {
        this.yfWarehouseName = yfWarehouseName;
    }

}
