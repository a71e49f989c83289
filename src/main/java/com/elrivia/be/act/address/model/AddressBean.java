/*
 * Holds one saved delivery address from the backend, with pkid as its identifier and isDefault
 * marking the default entry that MyaddressAdapter flags. It exposes getters only.
 */
package com.elrivia.be.act.address.model;

public class AddressBean {
    private int pkid;
    private String consignee;
    private String contactNumber;
    private String addr;
    private boolean isDefault;

    public int getPkid() {
        return pkid;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getAddr() {
        return addr;
    }

    public boolean isIsDefault() {
        return isDefault;
    }
}
