/*
 * Shows MedicalDiseaseData names in the item_cli_sel row layout with no selection styling, passing
 * each row click to an optional ClinOnLister.
 */
package com.elrivia.be.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.presenter.data.MedicalDiseaseData;

public class ClinicalRemarksADapter extends BaseQuickAdapter<MedicalDiseaseData, BaseViewHolder> {

    private Context context;

    public void setLister(ClinOnLister lister) {
        this.lister = lister;
    }

    private ClinOnLister lister;

    public ClinicalRemarksADapter(Context context) {
        super(R.layout.item_cli_sel, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MedicalDiseaseData item) {
        // Concatenating with an empty string shows a null name as the text "null".
        helper.setText(R.id.tv_name, "" + item.getName());
        // The listener is replaced on every bind, so a recycled row always reports its current
        // item and the adapter position at click time.
        helper.getConvertView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != lister) {
                            lister.onClick(item, helper.getAdapterPosition());
                        }
                    }
                });
    }
}
