/*
 * Shows a list of image path strings as rounded thumbnails in item_record_new_pic.
 */
package com.elrivia.be.di.http.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.utils.GlideUtls;

import java.util.List;

public class MRImageAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    private Context mContext;
    private List<String> mDataList;

    @Override
    protected void convert(BaseViewHolder helper, String allergyPojo) {
        ImageView imageView=helper.getView(R.id.iv_pic);
        // Draws each image with corner radius 6 and shows em_empty_photo as the placeholder.
        GlideUtls.loadRoundedCorners(mContext, allergyPojo, imageView, R.drawable.em_empty_photo, 6);

    }


    public MRImageAdapter(Context context, List<String> dataList) {
        super(R.layout.item_record_new_pic,dataList);
        this.mContext = context;
        this.mDataList = dataList;

    }


    /**
     * Counts the list passed to the constructor, which is the same list given to the base adapter.
     */
    public int getCount() {
        return mDataList.size();
    }


}
