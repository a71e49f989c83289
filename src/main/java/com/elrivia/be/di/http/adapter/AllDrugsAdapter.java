/*
 * Binds each AllDrugsBean into an item_all_drugs row: rounded image, names, price, standard, rate
 * and producer. A click on tv6 hands the row's item to the registered OnSendMsg listener.
 */
package com.elrivia.be.di.http.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.di.http.model.AllDrugsBean;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.PreferenceUtils;

public class AllDrugsAdapter extends BaseQuickAdapter<AllDrugsBean, BaseViewHolder> {


    Context context;

    public void setOnSendMsg(OnSendMsg onSendMsg) {
        this.onSendMsg = onSendMsg;
    }

    private OnSendMsg onSendMsg;

    public AllDrugsAdapter(Context context) {
        super(R.layout.item_all_drugs);
        this.context = context;

    }

    @Override
    protected void convert(BaseViewHolder holder, final AllDrugsBean item) {
        ImageView iv = holder.getView(R.id.iv);
        // Draws the picture with corner radius 6 and shows album_default_image as the placeholder.
        GlideUtls.loadRoundedCorners(context,item.getPicPath(),iv,R.drawable.album_default_image,6);
        holder.setText(R.id.tv1, item.getDrugName() + "    " + item.getCommonName());
        holder.setText(R.id.tv2, item.getPrice() + "");
        holder.setText(R.id.tv3, item.getStandard() + "");
        // Strips trailing zero decimals: "12.00" becomes "12" and "12.0" becomes "12". Both checks
        // test the original string, so "12.00" matches only the first.
        String rate = item.getSixRate();
        if (item.getSixRate().endsWith(".00")) {
            rate = item.getSixRate().replace(".00", "");
        }
        if (item.getSixRate().endsWith(".0")) {
            rate = item.getSixRate().replace(".0", "");
        }
        TextView view = holder.getView(R.id.tv4);
        view.setText(rate);
        // INVISIBLE rather than GONE keeps the rate's space in the layout; the rate is shown only
        // when the getIsDrugshow preference is true.
        if (PreferenceUtils.getInstance().getIsDrugshow()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }

        holder.setText(R.id.tv5, item.getProducer() + "");
        // The listener is read at click time, so one set after binding still gets the click.
        holder.getView(R.id.tv6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSendMsg != null) {
                    onSendMsg.onClick(item);
                }
            }
        });


    }

    public interface OnSendMsg {
        void onClick(AllDrugsBean item);
    }
}
