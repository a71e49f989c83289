package com.elrivia.be.adapter;

import com.elrivia.be.presenter.data.MedicalDiseaseData;

/**
 * Click callback for the clinical disease adapters, receiving the item and its adapter position.
 */
public interface ClinOnLister {
    void onClick(MedicalDiseaseData item, int postion);
}
