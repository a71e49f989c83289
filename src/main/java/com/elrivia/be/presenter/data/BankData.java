/*
 * Holds one bank card entry in eight private fields: six have a getter and a setter, while bankSub
 * and cardType have only setters. Each setter stores its value unchanged, so the strings stay null
 * and both flags false until set.
 */
package com.elrivia.be.presenter.data;

public class BankData {

    private String bank;
    private String card_ico;
    private String card_no;
    private String pkid;
    /**
     * is_default and selected are separate flags: changing either through its setter never touches
     * the other.
     */
    private boolean is_default;
    private boolean selected;
    private String bankSub;
    private String cardType;

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getCard_ico() {
        return card_ico;
    }

    public void setCard_ico(String card_ico) {
        this.card_ico = card_ico;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBankSub(String bankSub) {
        this.bankSub = bankSub;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

}
