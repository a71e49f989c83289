/*
 * Lists MedicalDiseaseData names and shows a selected mark on items that report themselves
 * selected. Row clicks go to an optional ClinOnLister, and the adapter never changes selection
 * itself, so the listener's owner must update isSelect and redraw.
 */
package com.elrivia.be.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.presenter.data.MedicalDiseaseData;

public class ClinicalADapter extends BaseQuickAdapter<MedicalDiseaseData, BaseViewHolder> {

    private Context context;

    public void setLister(ClinOnLister lister) {
        this.lister = lister;
    }

    private ClinOnLister lister;

    public ClinicalADapter(Context context) {
        super(R.layout.item_cil, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MedicalDiseaseData item) {
        // Concatenating with an empty string shows a null name as the text "null" instead of
        // failing.
        helper.setText(R.id.tv_name, "" + item.getName());

        if (item.isSelect()) {
            helper.setGone(R.id.iv_selected, true);
        } else {
            helper.setGone(R.id.iv_selected, false);
        }

        // The position is read at click time, so it stays correct if rows shift after binding.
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
