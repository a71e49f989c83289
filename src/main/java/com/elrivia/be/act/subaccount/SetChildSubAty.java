/*
 * Shows the second-level permission switches for one top-level entry of BWApplication.allAssInfo,
 * chosen by the "pos" intent extra. A switch toggle flips the row's open flag and mirrors it into
 * allAssInfo at the same indices. Tapping a row's detail opens SetChildChildSubAty with this
 * entry's index and the row's index, one level deeper. Closing, by the confirm button or back,
 * saves nothing beyond what toggles already wrote into allAssInfo.
 */
package com.elrivia.be.act.subaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.subaccount.adapter.SetChildSubAssInfoAdapter;
import com.elrivia.be.act.subaccount.model.AssInfoBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.List;

public class SetChildSubAty extends BaseActivity implements View.OnClickListener {
    public static SetChildSubAty mInstance;
    private ListView listview;
    private TextView sure, tv;
    private SetChildSubAssInfoAdapter adapter;
    /**
     * Index of the top-level entry in allAssInfo; -1 when the "pos" extra is missing.
     */
    int position;
    List<AssInfoBean.ChildGroupBean> mySubBeanList = new ArrayList<>();
    AssInfoBean assInfoBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_setchildsub);
        mInstance = this;
        mySubBeanList.clear();
        // A missing extra gives -1, which shows a no-data toast and asks the screen to close.
        position = this.getIntent().getIntExtra("pos", -1);
        if(position==-1){
            ViewHub.showToast(XHThis,"没有数据");
            finish();
        }
        // Fetched before findViews, which needs its name and child groups.
        assInfoBean=BWApplication.allAssInfo.get(position);
        findViews();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("权限设置");
        sure = findViewById(R.id.sure);
        sure.setOnClickListener(this);
        tv=findViewById(R.id.tv);
        tv.setText(assInfoBean.getName());
        // Rows come from the selected entry's child groups.
        mySubBeanList.addAll(assInfoBean.getChildGroup());
        listview = findViewById(R.id.listview);
        adapter = new SetChildSubAssInfoAdapter(XHThis, mySubBeanList);
        adapter.setChangeSwListener(new SetChildSubAssInfoAdapter.ChangeSwListener() {
            @Override
            public void changeSw(int pos) {
                // Flips the local row and writes the same value into allAssInfo at this entry and
                // row, keeping the global tree in step; the adapter then redraws.
                mySubBeanList.get(pos).setOpen(!mySubBeanList.get(pos).isOpen());
                BWApplication.allAssInfo.get(position).getChildGroup().get(pos).setOpen(mySubBeanList.get(pos).isOpen());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void goInfo(int pos) {
                // The row index goes out as "pos" and this screen's index as "parposition",
                // matching the two lookups SetChildChildSubAty makes in allAssInfo.
                startActivity(new Intent(XHThis,SetChildChildSubAty.class).putExtra("pos",pos).putExtra("parposition",position));
            }
        });
        listview.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Exceptions from dismissing the application-wide dialog are ignored, here and in
        // onResume.
        try {
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) mInstance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                // Confirm just closes; toggles are already stored in allAssInfo.
                finish();
                break;
        }
    }
}
