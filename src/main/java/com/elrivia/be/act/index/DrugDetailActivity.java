/*
 * Shows one drug's details. onCreate reads "drugId" and "showBottom" from the intent, binds the
 * views, and loads DrugData through DataGetAsyncTask on the application executor, but only when
 * drugId is non-empty. refreshUI fills the image banner, the name, producer, standard, the HTML
 * attentions text and the favourite button from itemData. Tapping the favourite button while the
 * drug is not yet a favourite runs DataCollectGetAsyncTask; on success it sets the local flag,
 * redraws the button and sends BROADCAST_REFRESH_DRUG. The banner's looping follows onStart and
 * onStop and is torn down in onDestroy. Tapping a banner image opens ImageViewActivity.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BroadcastType;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.banner.MyBannerImageAdapter;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.api.DrugApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.utils.HtmlFromUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.widget.ObserveScrollView;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class DrugDetailActivity extends BaseActivity implements OnBannerListener {
    private ImageView mTopLeftIv,iv_uptop;
    /**
     * getStringExtra replaces this default with null when the extra is missing, so the check in
     * onCreate must handle both null and "".
     */
    private String drugId = "";
    private TextView tv_collect;
    private TextView tv_name, tv_size, tv_company, tv_content;
    Banner banner;
    private List<String> images = new ArrayList<>();
    private DrugData itemData;
    private boolean showBottom;
    private LinearLayout line_bottom;
    /**
     * Filled in step with images and passed whole to ImageViewActivity. It stays null until a
     * non-empty file list arrives.
     */
    private String[] imageUrls;
    private ObserveScrollView sv_parent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_drug_detail);
        drugId = getIntent().getStringExtra("drugId");
        // The bottom bar is shown unless the caller passes false.
        showBottom = getIntent().getBooleanExtra("showBottom",true);
        findViews();
        setViews();

        if (!StringUtil.isEmpty(drugId)) {
            DataGetAsyncTask dataGetTask = new DataGetAsyncTask();
            dataGetTask.executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[0]);
        }
    }

    private void findViews() {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("药品详情");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        line_bottom = (LinearLayout) findViewById(R.id.ll);
        // Relies on showBottom having been read before findViews runs in onCreate.
        line_bottom.setVisibility(showBottom?View.VISIBLE:View.GONE);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        banner = (Banner) findViewById(R.id.banner);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_size = (TextView) findViewById(R.id.tv_size);
        tv_company = (TextView) findViewById(R.id.tv_company);
        sv_parent = (ObserveScrollView) findViewById(R.id.sv_parent);
        iv_uptop = (ImageView) findViewById(R.id.iv_uptop);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    private void setViews() {
        tv_collect.setOnClickListener(onClick);
        iv_uptop.setOnClickListener(onClick);
        sv_parent.setScrollListener(new ObserveScrollView.ScrollListener() {
            @Override
            public void scrollOritention(int i, int i1, int i2, int i3) {
                // Logs all four values on every scroll callback.
                LogUtil.log("i","------->>",i+"   "+i1+"   "+i2+"  "+i3);
                // The up-top button is hidden only when i is 0 and i1 is below 300. For example,
                // i=0 with i1=120 hides it, while i=0 with i1=450, or any nonzero i, shows it.
                if(i==0&&i1<300){
                    iv_uptop.setVisibility(View.GONE);
                }else {
                    iv_uptop.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int viewId = v.getId();

            if (viewId == R.id.left_iv) {
                finish();
            } else if (viewId == R.id.iv_uptop) {
                sv_parent.smoothScrollTo(0,0);
            } else if (viewId == R.id.tv_collect) {
                // Adding to favourites needs loaded data, a drug that is not already a favourite,
                // and a non-empty id. There is no remove path, so once is_fav is true, taps do
                // nothing.
                if(itemData!=null&&!itemData.isIs_fav()&& !StringUtil.isEmpty(drugId)) {
                    DataCollectGetAsyncTask dataGetTask = new DataCollectGetAsyncTask();
                    dataGetTask.executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[0]);
                }
            }
        }
    };

    /**
     * With a null or empty list, images and imageUrls keep their earlier contents, and an adapter
     * is still attached to the banner.
     */
    private void setAdListRun(List<FileData> ads) {

        if(!ListUtils.isEmpty(ads)){
            // Clearing first keeps a second load from appending duplicate URLs.
            images.clear();
            imageUrls = new String[ads.size()];
            for (int i=0;i<ads.size();i++){
                FileData data =  ads.get(i);
                imageUrls[i] = data.getFileUrl();
                images.add(data.getFileUrl());
            }
        }

        // Builds the banner with a 3000 ms auto-loop, the main colour for the selected dot and
        // text_d9 for the others, and this activity as the click handler.
        banner.setAdapter(new MyBannerImageAdapter(images,1)).setLoopTime(3 * 1000).isAutoLoop(true).setIndicatorSelectedColor(ContextCompat.getColor(XHThis, R.color.color_main))
                .setIndicatorNormalColor(ContextCompat.getColor(XHThis, R.color.text_d9))
                .setOnBannerListener(this)
                .setIndicator(new CircleIndicator(XHThis));
    }

    private void refreshUI(){
        if(itemData!=null){
            setAdListRun(itemData.getFileList());
            refreshCollectUI();
            // With drugName "Aspirin" and commonName "ASA", the name reads "Aspirin(ASA)"; without
            // a common name, only the drug name is shown.
            if(!StringUtil.isEmpty(itemData.getCommonName())){
                tv_name.setText(itemData.getDrugName()+"("+itemData.getCommonName()+")");
            }else{
                tv_name.setText(""+itemData.getDrugName());
            }
            // Empty producer, standard or attentions values leave the layout's existing text in
            // place.
            if(!StringUtil.isEmpty(itemData.getProducer())){
                tv_company.setText(""+itemData.getProducer());
            }
            if(!StringUtil.isEmpty(itemData.getStandard())){
                tv_size.setText(""+itemData.getStandard());
            }
            if(!StringUtil.isEmpty(itemData.getAttentions())) {
                HtmlFromUtils.setTextFromHtml(this, tv_content, itemData.getAttentions());
            }
        }
    }

    private void refreshCollectUI(){
        // Dereferences itemData without a check; both callers verify it is non-null first.
        if(itemData.isIs_fav()){
            tv_collect.setText("已加入常用药");
            tv_collect.setBackgroundResource(R.drawable.bg_collect_gray2000);
        }else{
            tv_collect.setText("加入常用药");
            tv_collect.setBackgroundResource(R.drawable.bg_rect_addlabel);
        }
    }

    @Override
    public void OnBannerClick(Object data, int position) {

        // Passes the full URL array as "imgs" and the tapped index as "pos", so the viewer can
        // open on that image.
        Intent intent =new Intent(XHThis, ImageViewActivity.class);
        intent.putExtra("imgs",imageUrls);
        intent.putExtra("pos",position);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // banner is assigned in findViews; the null checks cover lifecycle calls before that
        // assignment.
        if (banner != null) {
            banner.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (banner != null) {
            banner.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (banner != null) {
            banner.destroy();
        }
    }


    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DrugApi restApi = new DrugApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The same restApi instance that made the request supplies the parsed DrugData in
            // onPostExecute.
            return restApi.DrugDetailGet(drugId);
        }

        @Override
        protected void onPostExecute(String result) {

            // Only the exact string "Request Success" counts as success; any other string becomes
            // the toast text.
            if (result.equals("Request Success")) {
                itemData = restApi.getDrugData();
                if (itemData != null) {
                    refreshUI();
                }
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    // 收藏
    private class DataCollectGetAsyncTask extends AsyncTask<String, String, String> {
        DrugApi restApi = new DrugApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Posts the favourite request for drugId on the executor thread.
            return restApi.FavDrugPost(drugId);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("Request Success")) {
                if (itemData != null) {
                    // Updates the local flag rather than reloading the drug, then redraws the
                    // button so it shows the grey "added" state before the broadcast is sent.
                    itemData.setIs_fav(true);
                    refreshCollectUI();
                    sendBroadcast(new Intent(BroadcastType.BROADCAST_REFRESH_DRUG));
                }
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
