/*
 * Opens a screen titled 时长详情 with a back arrow and a drug grid. The grid's adapter is bound to a
 * list that this class clears and never fills. onCreate sets the layout, stores the activity in
 * the static mInstance field and then binds the views; onDestroy clears that field. onClick has an
 * empty body.
 */
package com.elrivia.be.act.chineseorder;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.chineseorder.adapter.ChinesePointDetailDrugAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.widget.GridViewForScrollView;
import com.elrivia.be.widget.ObserveScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 时长详情
 */
public class ChinesePointDetailAty extends BaseActivity implements View.OnClickListener {
    /**
     * Points to the most recently created instance. It is assigned in onCreate and cleared in
     * onDestroy.
     */
    public static ChinesePointDetailAty mInstance;
    //滚动栏
    private ObserveScrollView sv_parent;
    //药品列表
    GridViewForScrollView gv_drug;
    List<String> drugList = new ArrayList<>();
    ChinesePointDetailDrugAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_chinesepoint_detail);
        mInstance = this;

        findViews();


    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points to this activity, so destroying an older
        // instance does not wipe the reference stored by a newer one.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_tv)).setText("时长详情");

        sv_parent = (ObserveScrollView) findViewById(R.id.sv_parent);
        gv_drug = (GridViewForScrollView) findViewById(R.id.gv_drug);
        drugList.clear();
        // The adapter receives drugList, which is empty at this point.
        adapter = new ChinesePointDetailDrugAdapter(XHThis, drugList);
        gv_drug.setAdapter(adapter);

        // Scrolls to the top right after binding.
        sv_parent.smoothScrollTo(0, 0);

    }

    @Override
    public void onClick(View view) {
    }
}
