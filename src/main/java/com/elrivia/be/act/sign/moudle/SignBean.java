/*
 * Plain data holder that Gson fills from JSON. Each field is bound by @SerializedName to a key of
 * the same name: a doctor name, an open flag, preview, seal image and seal URL strings, and an
 * integer type. It has one getter and one setter per field and no logic.
 */
package com.elrivia.be.act.sign.moudle;

import com.google.gson.annotations.SerializedName;

public class SignBean {

    @SerializedName("doctorName")
    private String doctorName;
    @SerializedName("isOpen")
    private boolean isOpen;
    @SerializedName("preUrl")
    private String preUrl;
    @SerializedName("sealImage")
    private String sealImage;
    @SerializedName("sealUrl")
    private String sealUrl;
    @SerializedName("type")
    private int type;

    public String getSealImage() {
        return sealImage;
    }

    public void setSealImage(String sealImage) {
        this.sealImage = sealImage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    /**
     * Gson binds JSON to the field itself, so this doubled getter name does not affect JSON
     * mapping.
     */
    public boolean isIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public String getSealUrl() {
        return sealUrl;
    }

    public void setSealUrl(String sealUrl) {
        this.sealUrl = sealUrl;
    }

    public String getPreUrl() {
        return preUrl;
    }

    public void setPreUrl(String preUrl) {
        this.preUrl = preUrl;
    }

}
