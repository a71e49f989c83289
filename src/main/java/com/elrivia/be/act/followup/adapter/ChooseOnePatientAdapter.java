/*
 * Renders PatientNewData rows showing name, age with a 岁 suffix, label, mobile number, a gender
 * icon and a rounded avatar. Taps on a row are reported to an optional ItemClickListener with the
 * row's current adapter position.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.presenter.data.PatientNewData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

public class ChooseOnePatientAdapter extends BaseQuickAdapter<PatientNewData,BaseViewHolder>{
    private Context context;
    /**
     * May stay null, in which case row taps are ignored.
     */
    private ItemClickListener lister;

    public void setLister(ItemClickListener lister) {
        this.lister = lister;
    }
    public ChooseOnePatientAdapter(Context context) {
        super(R.layout.item_selpeople, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PatientNewData item) {
        helper.setText(R.id.tv1,item.getMembername());
        helper.setText(R.id.tv2,item.getAge() + "岁");
        helper.setText(R.id.tv3,item.getLabelName());
        helper.setText(R.id.tv4,item.getMobile());
        // Only an exact "男" selects the boy icon; a null, empty or any other gender value gets the
        // girl icon.
        if (!StringUtil.isEmpty(item.getGender()) && item.getGender().equals("男")) {
            helper.getView(R.id.iv2).setBackgroundResource(R.drawable.sex_boy);
        } else {
            helper.getView(R.id.iv2).setBackgroundResource(R.drawable.sex_girl);
        }
        // ic_header_default is passed alongside the head value for the avatar load.
        GlideUtls.loadRoundedCorners(mContext, R.drawable.ic_header_default,item.getHead(), helper.getView(R.id.iv1), 6);

        helper.getConvertView().setOnClickListener(v -> {
            if(lister!=null){
                // The position is read when the tap happens rather than at bind time, so it
                // reflects later inserts or removals. It can be RecyclerView.NO_POSITION (-1)
                // while a row is being removed.
                lister.itemClick(helper.getBindingAdapterPosition());
            }
        });
    }
    public interface ItemClickListener{
        public void itemClick(int position);
    }
}
