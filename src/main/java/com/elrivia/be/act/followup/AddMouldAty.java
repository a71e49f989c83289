/*
 * Builds a new template from a typed name and a set of chosen scales, then posts it to the server.
 * Chosen scales come back from SelectSheetAty through the shared BWApplication.sheetMap, which
 * this screen clears on open, after each selection result and on finish, so no stale picks carry
 * over. The picks are copied into sheetList, which feeds a wrapping chip list whose items can be
 * tapped to remove them. Typing or picking recolours the save button. Save checks the name and the
 * list again before building the JSON request.
 */
package com.elrivia.be.act.followup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.adapter.EditPlanSheetAdapter;
import com.elrivia.be.act.followup.model.SheetBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.InputUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增模板
 */
public class AddMouldAty extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the scale picker; onActivityResult acts only on results carrying this code.
     */
    public static final int REQ_SHEET = 0x7C3;
    TextView right_tv;
    TextView save;
    EditText input_name;
    LinearLayout selectSheet;
    RecyclerView recyclerView;
    //已选量表
    List<SheetBean> sheetList = new ArrayList<>();
    /**
     * Shows sheetList as chips; a tap on a chip removes that entry from sheetList.
     */
    EditPlanSheetAdapter sheetAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_followup_addmoudl);
        // Empties the shared map first, so picks left over from an earlier screen are not read
        // back in onActivityResult.
        BWApplication.sheetMap.clear();
        findViews();
        setViews();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("新增模板");

        right_tv = findViewById(R.id.right_tv);

        save = findViewById(R.id.save);
        save.setOnClickListener(this);
        input_name = findViewById(R.id.input_name);
        selectSheet = findViewById(R.id.selectSheet);
        recyclerView = findViewById(R.id.recyclerView);

        selectSheet.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // The shared map is cleared here as well, so leaving by the back arrow or after a
        // successful save leaves no picks behind for the next screen.
        super.finish();
        if (BWApplication.sheetMap.size() > 0) {
            BWApplication.sheetMap.clear();
        }
    }

    private void setViews() {
        input_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit to the name recomputes whether both conditions for saving hold and
                // recolours the button to match.
                changeSaveBtn();
            }
        });
        sheetAdapter = new EditPlanSheetAdapter(XHThis);
        // Removes the tapped chip by its index and rebinds the whole list. The button colour is
        // not recomputed here, but the save click checks canSubmit again.
        sheetAdapter.setItemClickListener(pos -> {
            sheetList.remove(pos.intValue());
            sheetAdapter.setNewData(sheetList);
        });
        // Chips flow left to right and wrap into new rows. Vertical scrolling is turned off, so
        // the list grows with its content.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(XHThis, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(flexboxLayoutManager);
        recyclerView.setAdapter(sheetAdapter);
        sheetAdapter.setNewData(sheetList);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectSheet:   //选择量表
                startActivityForResult(new Intent(XHThis, SelectSheetAty.class), REQ_SHEET);
                break;

            case R.id.save:
                // The button is only recoloured and never disabled, so this check is what actually
                // blocks a save without a name or without any scale.
                if (!canSubmit()) {
                    return;
                }
                // The emoji check runs on the trimmed name, the same value that
                // AddOrUpdateTemplate sends.
                if (InputUtils.containsEmoji(input_name.getText().toString().trim())) {
                    ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
                    return;
                }
                AddOrUpdateTemplate();
                break;
        }
    }

    private boolean canSubmit() {
        return !ListUtils.isEmpty(sheetList) && !StringUtil.isEmpty(input_name.getText().toString());
    }

    private void changeSaveBtn() {
        // Blue when at least one scale is chosen and the name field is not empty, gray otherwise.
        save.setBackgroundResource(canSubmit() ? R.drawable.bg_btn_blue : R.drawable.bg_btn_gray);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (REQ_SHEET == requestCode) {
                // The result replaces the whole selection rather than adding to it, so sheetList
                // ends up holding exactly the map's values, in the map's iteration order. An empty
                // map leaves the list empty.
                sheetList.clear();
                if (!ListUtils.isEmpty(BWApplication.sheetMap)) {
                    for (Map.Entry<String, SheetBean> entry : BWApplication.sheetMap.entrySet()) {
                        sheetList.add(entry.getValue());
                    }
                }
                sheetAdapter.setNewData(sheetList);

                // The picks now live in sheetList, so the map is emptied before the next picker
                // round.
                BWApplication.sheetMap.clear();
                changeSaveBtn();
            }
        }
    }

    private void AddOrUpdateTemplate() {
        // The trimmed name is read once, before authorization runs, and the request uses this
        // value.
        String templateName = input_name.getText().toString().trim();
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // templateId is always sent as the string "0" from this screen.
                    jsonObject.put("templateId", String.valueOf(0));
                    jsonObject.put("templateName", templateName);
                    JSONArray items = new JSONArray();
                    // Each chosen scale becomes one item holding only its id and name, in the
                    // order of sheetList.
                    for (SheetBean bean : sheetList) {
                        JSONObject item = new JSONObject();
                        item.put("itemId", bean.getItemId());
                        item.put("itemName", bean.getItemName());
                        items.put(item);
                    }
                    jsonObject.put("items", items);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON is sent as the raw request body. If a put call had thrown, the body
                // holds only the fields added before the failure.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                addSubscribe(
                        HttpManager.getInstance().getPinHuoNoCacheApi(TAG).AddOrUpdateTemplate(requestBody)
                                .compose(RxUtil.rxSchedulerHelper())
                                .compose(RxUtil.handleResult())
                                .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                    @Override
                                    public void onNext(Object o) {
                                        // On success a toast is shown and the screen closes;
                                        // finish also clears the shared map.
                                        super.onNext(o);
                                        ViewHub.showivToast("添加成功");
                                        finish();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        if(e  instanceof  NullPointerException) {
                                            ViewHub.showivToast("添加成功");
                                            finish();
                                        }

                                    }
                                }));
                return null;
            }
        }, XHThis);
    }


}
