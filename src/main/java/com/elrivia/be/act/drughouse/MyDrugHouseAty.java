/*
 * Builds three fixed entries, each tagged with a type constant, and shows them in a vertical list
 * through MeFunctionAdapter. When a row is tapped, the adapter reports that row's type, and
 * goFunction opens the matching screen. The isOpen value the adapter passes along is not used.
 */
package com.elrivia.be.act.drughouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.drughouse.adapter.MeFunctionAdapter;
import com.elrivia.be.act.drughouse.bean.FunctionBean;
import com.elrivia.be.act.goodson.DistruDrugHouseAty;
import com.elrivia.be.act.goodson.GoodsOnHistoryAty;
import com.elrivia.be.act.goodson.GoodsOnHomeAty;
import com.elrivia.be.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的药房：工作室药房相关入口——提交商品需求、查看需求记录、填写配送药房资料。
 */
public class MyDrugHouseAty extends BaseActivity {

    /**
     * These constants link createFunction to goFunction. A new entry needs a constant, a
     * createFunction call and a case in the switch.
     */
    private static final int TYPE_GOODS_ON = 1;
    private static final int TYPE_GOODS_HIS = 2;
    private static final int TYPE_DISTRU = 3;

    private RecyclerView recyclerview;
    private MeFunctionAdapter adapter;
    private List<FunctionBean> functionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.my_drug_house_aty);
        findViews();
        setViews();
    }

    private void findViews() {
        ImageView backIv = (ImageView) findViewById(R.id.left_iv);
        backIv.setImageResource(R.drawable.topbar_back);
        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("我的药房");
        recyclerview = findViewById(R.id.recyclerview);
    }

    private void setViews() {
        // Clearing first means running setViews again does not duplicate the rows.
        functionList.clear();
        functionList.add(createFunction("商品需求", TYPE_GOODS_ON));
        functionList.add(createFunction("需求记录", TYPE_GOODS_HIS));
        functionList.add(createFunction("配送药房资料", TYPE_DISTRU));

        recyclerview.setLayoutManager(new LinearLayoutManager(XHThis));
        adapter = new MeFunctionAdapter(XHThis);
        adapter.setDatas(functionList);
        // Only the type is used; the enable flag is ignored here.
        adapter.setItemClickListener((type, isOpen) -> goFunction(type));
        recyclerview.setAdapter(adapter);
    }

    private FunctionBean createFunction(String title, int type) {
        FunctionBean bean = new FunctionBean(title, false, false, type);
        // Enabled rows are drawn by MeFunctionAdapter in the main text color, not the greyed one.
        bean.setEnable(true);
        return bean;
    }

    private void goFunction(int type) {
        // A type without a case opens nothing.
        switch (type) {
            case TYPE_GOODS_ON:
                startActivity(new Intent(XHThis, GoodsOnHomeAty.class));
                break;
            case TYPE_GOODS_HIS:
                startActivity(new Intent(XHThis, GoodsOnHistoryAty.class));
                break;
            case TYPE_DISTRU:
                startActivity(new Intent(XHThis, DistruDrugHouseAty.class));
                break;
        }
    }
}
