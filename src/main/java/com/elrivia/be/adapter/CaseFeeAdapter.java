/*
 * Binds each VisitData to a fee row: the payment remark is shown as text, greyed out when it
 * equals the fixed '未开通' value, and an icon plus a title are chosen by the visit type.
 */
package com.elrivia.be.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.presenter.data.VisitData;

public class CaseFeeAdapter
        extends BaseQuickAdapter<VisitData, BaseViewHolder> {


    Context  context;

    public CaseFeeAdapter(Context context) {
        super(R.layout.item_case_fee);
        this.context = context;
    }

        /**
         * A null item leaves the row showing whatever it was last bound to.
         */
        @Override
        protected void convert(BaseViewHolder helper, VisitData data) {
            if (null!=data){
                helper.setText(R.id.tv_remarks, data.getPay_remark());
                // The comparison is made on the string literal, so a null remark does not throw
                // and falls to the dark-text branch.
                if ("未开通".equals(data.getPay_remark())) {
                    helper.setTextColor(R.id.tv_remarks, ContextCompat.getColor(context, R.color.txt_999));
                } else {
                    helper.setTextColor(R.id.tv_remarks, ContextCompat.getColor(context, R.color.black_33));
                }
                // Only types 1 to 4 set an icon and a title. Any other value sets neither, so a
                // recycled row keeps the icon and title it showed before.
                switch (data.getVisit_type()) {
                    case 0x01://图文

                        helper.setImageResource(R.id.iv_logo, R.drawable.set_cash_01);
                        helper.setText(R.id.tv_title, "图文咨询");
                        break;
                    case 0x02://电话
                        helper.setImageResource(R.id.iv_logo, R.drawable.set_cash_02);
                        helper.setText(R.id.tv_title, "电话咨询");
                        break;
                    case 0x03://线下
                        helper.setImageResource(R.id.iv_logo, R.drawable.set_cash_03);
                        helper.setText(R.id.tv_title, "线下咨询");
                        break;
                    case 0x04://视频
                        helper.setImageResource(R.id.iv_logo, R.drawable.set_cash_04);
                        helper.setText(R.id.tv_title, "视频问诊");
                        break;
                }
            }
        }
}
