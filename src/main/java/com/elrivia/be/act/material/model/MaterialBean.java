/*
 * One supplies claim: status code, tips, claim number, time and claimant, supply name, recipient,
 * phone, address and the supplies list. Both classes implement Serializable so the whole object
 * can be put into an Intent or Bundle extra; the List held at runtime must itself be serializable
 * for that to work.
 */
package com.elrivia.be.act.material.model;

import java.io.Serializable;
import java.util.List;

public class MaterialBean implements Serializable {
    private int status;
    private String tips;
    private String claimNo;
    private String claimTime;
    private String claimant;
    private String suppliesName;
    private String recipient;
    private String recipientTel;
    private String deliveryAddress;
    private List<SuppliesBean> supplies;

    public int getStatus() {
        return status;
    }

    public String getTips() {
        return tips;
    }

    public String getClaimNo() {
        return claimNo;
    }

    public String getClaimTime() {
        return claimTime;
    }

    public String getClaimant() {
        return claimant;
    }

    public String getSuppliesName() {
        return suppliesName;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getRecipientTel() {
        return recipientTel;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public List<SuppliesBean> getSupplies() {
        return supplies;
    }

    public static class SuppliesBean implements Serializable {
        /**
         * Numeric key and name of one supply item.
         */
        private int pkid;
        private String name;

        public int getPkid() {
            return pkid;
        }

        public String getName() {
            return name;
        }
    }
}
