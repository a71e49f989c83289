/*
 * Binds MarketingDetailBean.DrugsBean items in a BaseQuickAdapter list: each row shows the drug
 * name, a yuan-prefixed price, an "x" quantity and an image with a placeholder, and shows or hides
 * a second icon by the item's isShowadd flag.
 */
package com.elrivia.be.act.market.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.market.bean.MarketingDetailBean;
import com.elrivia.be.utils.GlideUtls;

public class MarketDetailDrugadapter extends BaseQuickAdapter<MarketingDetailBean.DrugsBean, BaseViewHolder> {
	private Context context;
      public MarketDetailDrugadapter(Context context) {
		// Passing null starts the adapter without data.
		super(R.layout.item_market_detail_drug,null);
		this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MarketingDetailBean.DrugsBean item) {
    	ImageView iv2=(ImageView) helper.getView(R.id.iv2);

    	helper.setText(R.id.tv1,  item.getName());
    	helper.setText(R.id.tv2, "¥"+item.getDurgPrice());
    	helper.setText(R.id.tv3, "x"+item.getNum()+"  ");
		GlideUtls.glideCommonPhotos(mContext, item.getFilePath(), (ImageView) helper.getView(R.id.iv1),R.drawable.nopic);
		if (item.isShowadd()) {
			helper.getView(R.id.iv2).setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE keeps the icon's space, so the row layout does not shift.
			helper.getView(R.id.iv2).setVisibility(View.INVISIBLE);

		}
    	
    }
}
