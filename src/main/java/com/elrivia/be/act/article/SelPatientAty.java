/*
 * Lets the user pick who something is sent to: all patients, patients in chosen labels, or
 * specific patients picked on another screen. The chosen mode goes back to the caller as the
 * "type" extra. Labels are fetched from the server at start into labelList, and tapping a row
 * toggles that label. Chosen labels and users live in the shared static maps
 * BWApplication.selectLabelHm and selectUserHm, which every mode switch clears. Specific-patient
 * mode opens ChoosePatientActivity straight away, and its returned names are only displayed here.
 */
package com.elrivia.be.act.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.article.adapter.LabelAdapter;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.act.consultright.bean.LabelBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//选择患者列表
public class SelPatientAty extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that ties the picker launched in changeTypeUI to the branch in
     * onActivityResult.
     */
    final int PATIENT_RESULT = 0x7c3;
    LinearLayout all, label, some;
    ImageView ivAll;
    TextView someTxt;
    RecyclerView recyclerView;
    LabelAdapter labelAdapter;


    List<LabelBean> labelList = new ArrayList<>();

    /**
     * Mode values, sent back unchanged as the "type" extra: 0 for all, 1 for labels, 2 for
     * specific patients.
     */
    final int TYPE_ALL = 0;
    final int TYPE_LABEL = 1;
    final int TYPE_SOME = 2;
    int curType = TYPE_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_patient_aty);
        findView();
        setView();
        getLabelList();
    }

    private void findView() {
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("选择患者");
        ((TextView) findViewById(R.id.right_tv)).setText("确定");
        ((TextView) findViewById(R.id.right_tv)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.right_tv)).setOnClickListener(this);
    }

    private void setView() {
        all = findViewById(R.id.all);
        label = findViewById(R.id.label);
        some = findViewById(R.id.some);
        ivAll = findViewById(R.id.ivAll);
        someTxt = findViewById(R.id.someTxt);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(XHThis);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        labelAdapter = new LabelAdapter(XHThis);
        // Flips the select flag on the bean at pos in labelList and redraws only that row. This
        // works because the adapter is given this same list instance.
        labelAdapter.setLister(pos -> {
            labelList.get(pos).setSelect(!labelList.get(pos).isSelect());
            labelAdapter.notifyItemChanged(pos);
        });
        recyclerView.setAdapter(labelAdapter);


        all.setOnClickListener(this);
        label.setOnClickListener(this);
        some.setOnClickListener(this);

        // Starts in all-patients mode; changeTypeUI also empties both shared maps, so selections
        // left from an earlier visit are dropped.
        curType = TYPE_ALL;
        changeTypeUI();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all) {
            // Tapping the mode that is already active returns early. Otherwise changeTypeUI would
            // clear the current selections, and in specific mode would open the picker again.
            if (curType == TYPE_ALL) return;
            curType = TYPE_ALL;
            changeTypeUI();
        } else if (v.getId() == R.id.label) {
            if (curType == TYPE_LABEL) return;
            curType = TYPE_LABEL;
            changeTypeUI();
        } else if (v.getId() == R.id.some) {
            if (curType == TYPE_SOME) return;
            curType = TYPE_SOME;
            changeTypeUI();
        } else if (v.getId() == R.id.right_tv) {
            // In label mode the map is rebuilt from the selected beans, keyed and valued by label
            // text, so equal labels collapse into one entry. An empty label list shows a toast
            // asking to set up groups. Labels with none selected show a toast asking to select
            // one. In both cases the screen stays open.
            if (curType == TYPE_LABEL) {
                BWApplication.selectLabelHm.clear();
                if (!ListUtils.isEmpty(labelList)) {
                    for (LabelBean bean : labelList) {
                        if (bean.isSelect()) {
                            BWApplication.selectLabelHm.put(bean.getLabel(), bean.getLabel());
                        }
                    }
                    if (ListUtils.isEmpty(BWApplication.selectLabelHm)) {
                        ViewHub.showToast(XHThis, "请选择分组哦~");
                        return;
                    }
                    setResultWithType();
                } else {
                    ViewHub.showToast(XHThis, "请设置分组哦~");
                }
            } else if (curType == TYPE_SOME) {
                // This class never fills selectUserHm itself, and changeTypeUI empties it on
                // entering this mode, so it must be non-empty by the time of confirmation.
                if (ListUtils.isEmpty(BWApplication.selectUserHm)) {
                    ViewHub.showToast(XHThis, "请选择患者哦~");
                    return;
                }
                setResultWithType();
            } else {
                // All-patients mode needs no selection and always finishes.
                setResultWithType();
            }
        }
    }

    /**
     * Only the mode is put in the result; the chosen labels or users reach the caller through the
     * shared BWApplication maps.
     */
    private void setResultWithType() {
        Intent intent = new Intent();
        intent.putExtra("type", curType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Resets every mode's visuals and both shared maps first, then turns on only what curType
     * needs. Label mode unticks every label before showing the list. Specific mode opens the
     * picker with showLabel false.
     */
    private void changeTypeUI() {
        ivAll.setBackgroundResource(R.drawable.unsel_fang);
        someTxt.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        BWApplication.selectLabelHm.clear();
        BWApplication.selectUserHm.clear();

        if (curType == TYPE_ALL) {
            ivAll.setBackgroundResource(R.drawable.sel_fang);
        } else if (curType == TYPE_LABEL) {
            if (!ListUtils.isEmpty(labelList)) {
                for (LabelBean bean : labelList) {
                    bean.setSelect(false);
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            labelAdapter.setNewData(labelList);
        } else if (curType == TYPE_SOME) {
            Intent intent = new Intent(XHThis, ChoosePatientActivity.class);
            intent.putExtra("showLabel", false);     //选择指定好友不要展示分组
            startActivityForResult(intent, PATIENT_RESULT);
        }
    }

    /**
     * Labels are fetched after authorization and refill labelList; the adapter is handed this
     * list when label mode is entered, or when the labels arrive while it is already active.
     */
    private void getLabelList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> map = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getLabelList(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<LabelBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<LabelBean> list) {
                                super.onNext(list);
                                // Clearing and refilling keeps the list instance the adapter
                                // holds. A null or empty response leaves it empty, which
                                // confirmation in label mode reports with a toast.
                                labelList.clear();
                                if (!ListUtils.isEmpty(list)) {
                                    labelList.addAll(list);
                                }
                                // The list is pushed to the adapter only while label mode is
                                // showing; otherwise changeTypeUI hands it over when that mode is
                                // entered.
                                if (curType == TYPE_LABEL) {
                                    labelAdapter.setNewData(labelList);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        }));
                return null;
            }
        }, XHThis);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with a non-empty name string shows someTxt. Cancelling the
        // picker leaves the mode as specific with nothing chosen.
        if (resultCode == RESULT_OK) {
            if (requestCode == PATIENT_RESULT) {
                String userNames = data.getStringExtra("userIdName");
                if (!StringUtil.isEmpty(userNames)) {
                    someTxt.setText(userNames);
                    someTxt.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
