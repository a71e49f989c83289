/*
 * Shows the third-level permission switches under one child group of the global
 * BWApplication.allAssInfo tree, which SetChildSubAty opens with "parposition" as the top-level
 * index and "pos" as the child index. Each switch toggle flips the row's open flag, writes the
 * same value back into allAssInfo at those indices and redraws the list. The confirm button and
 * the back arrow only close the screen, so edits persist through allAssInfo alone.
 */
package com.elrivia.be.act.subaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.subaccount.adapter.SetChildChildSubAssInfoAdapter;
import com.elrivia.be.act.subaccount.model.AssInfoBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.List;

public class SetChildChildSubAty extends BaseActivity implements View.OnClickListener {
    public static SetChildChildSubAty mInstance;
    private ListView listview;
    private TextView sure, tv;
    private SetChildChildSubAssInfoAdapter adapter;
    /**
     * Indices into allAssInfo read from the intent; each is -1 when its extra is missing.
     */
    int position,parposition;
    /**
     * Rows filled from childGroupBean's children in findViews; the adapter reads this list.
     */
    List<AssInfoBean.ChildGroupBean.ChildGroup> mySubBeanList = new ArrayList<>();
    AssInfoBean.ChildGroupBean childGroupBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_setchildchildsub);
        mInstance = this;
        mySubBeanList.clear();
        position = this.getIntent().getIntExtra("pos", -1);
        parposition = this.getIntent().getIntExtra("parposition", -1);
        // A missing "pos" extra shows a no-data toast and asks the screen to close.
        if(position==-1){
            ViewHub.showToast(XHThis,"没有数据");
            finish();
        }
        // Must be resolved before findViews, which reads the group's name and its children from
        // it.
        childGroupBean=BWApplication.allAssInfo.get(parposition).getChildGroup().get(position);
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
        tv.setText(childGroupBean.getName());
        mySubBeanList.addAll(childGroupBean.getChildGroup());
        listview = findViewById(R.id.listview);
        adapter = new SetChildChildSubAssInfoAdapter(XHThis, mySubBeanList);
        adapter.setChangeSwListener(new SetChildChildSubAssInfoAdapter.ChangeSwListener() {
            @Override
            public void changeSw(int pos) {
                // Flips the local row, then copies that value into the same row of the global tree
                // so other screens reading allAssInfo see it; notifyDataSetChanged redraws the
                // switch.
                mySubBeanList.get(pos).setOpen(!mySubBeanList.get(pos).isOpen());
                BWApplication.allAssInfo.get(parposition).getChildGroup().get(position).getChildGroup().get(pos).setOpen(mySubBeanList.get(pos).isOpen());
                adapter.notifyDataSetChanged();
            }

            // Rows at this level have no deeper screen, so this callback does nothing.
            @Override
            public void goInfo(int pos) {

            }
        });
        listview.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from dismissing the application-wide dialog is swallowed, here and in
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
                // Confirm only closes; each toggle has already been written to allAssInfo.
                finish();
                break;
        }
    }
}
