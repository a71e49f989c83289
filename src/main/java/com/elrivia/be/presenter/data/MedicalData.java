package com.elrivia.be.presenter.data;

import java.util.List;

/** A dispensing record: its prescription QR code and drugs. */
public class MedicalData {

    private String cf_qrcode;
    private List<DrugData> drugList;

    public String getCf_qrcode() {
        return cf_qrcode;
    }

    public List<DrugData> getDrugList() {
        return drugList;
    }

}
