/*
 * Holds the consignee, contact number, address text and default flag of one address, the same as
 * AddressBean but without a pkid. It has getters only.
 */
package com.elrivia.be.act.address.model;

public class AddressInfoBean {
    private String consignee;
    private String contactNumber;
    private String addr;
    private boolean isDefault;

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
