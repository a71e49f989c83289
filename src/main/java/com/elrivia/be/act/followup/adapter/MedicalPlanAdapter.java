/*
 * Binds a member's follow-up plan row in a RecyclerView: round avatar loaded through GlideUtls,
 * name, age, gender icon, plan name and creation time, with a row tap forwarded by position to
 * ItemClickListener.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.bean.MedicalCheckPlanBean;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

public class MedicalPlanAdapter extends BaseQuickAdapter<MedicalCheckPlanBean, BaseViewHolder> {
    private Context context;
    /**
     * Stays null until set; taps are ignored until then.
     */
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public MedicalPlanAdapter(Context context) {
        super(R.layout.item_medical_plan, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MedicalCheckPlanBean item) {
        GlideUtls.glideCirclePic(context, item.getHeadPortrait(), (ImageView) helper.getView(R.id.icon), R.drawable.ic_header_default);//用户头像
        ((TextView) helper.getView(R.id.name)).setText(item.getMemberName());//用户姓名
        ((TextView) helper.getView(R.id.age)).setText(item.getAge() + "岁");//用户年龄
        // Any gender other than the exact string 男, including null or empty, gets the girl icon.
        if (StringUtil.isEmpty(item.getGender()) || !(item.getGender().equals("男"))) {
            helper.getView(R.id.sex).setBackgroundResource(R.drawable.sex_girl);
        } else {
            helper.getView(R.id.sex).setBackgroundResource(R.drawable.sex_boy);
        }
        ((TextView) helper.getView(R.id.planName)).setText(item.getPlanName());//随访计划名称
        ((TextView) helper.getView(R.id.time)).setText(item.getCreatedDate());//创建时间
        helper.getView(R.id.parent_ll).setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is taken at tap time, so it matches the current list after rows
                // shift, and is RecyclerView.NO_POSITION (-1) once the holder is unbound.
                itemClickListener.itemClick(helper.getBindingAdapterPosition());
            }
        });
    }

    public interface ItemClickListener {
        void itemClick(int pos);
    }
}
