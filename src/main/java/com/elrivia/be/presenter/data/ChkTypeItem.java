/*
 * Holds one check item in five private strings plus a selection flag; each getter returns the
 * stored value and each setter stores its argument unchanged, so unset strings stay null.
 */
package com.elrivia.be.presenter.data;

public class ChkTypeItem {

    private String chk_demo_id;
    private String chk_item;
    private String chk_item_code;
    private String chk_value;
    private String unti;
    /**
     * Public as well as reached through isSelect and setSelect, so a direct write and the setter
     * change the same flag; it starts false.
     */
    public boolean isSelect;

    public String getChk_demo_id() {
        return chk_demo_id;
    }

    public void setChk_demo_id(String chk_demo_id) {
        this.chk_demo_id = chk_demo_id;
    }

    public String getChk_item() {
        return chk_item;
    }

    public void setChk_item(String chk_item) {
        this.chk_item = chk_item;
    }

    public String getChk_item_code() {
        return chk_item_code;
    }

    public void setChk_item_code(String chk_item_code) {
        this.chk_item_code = chk_item_code;
    }

    public String getChk_value() {
        return chk_value;
    }

    public void setChk_value(String chk_value) {
        this.chk_value = chk_value;
    }

    public String getUnti() {
        return unti;
    }

    public void setUnti(String unti) {
        this.unti = unti;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

}
