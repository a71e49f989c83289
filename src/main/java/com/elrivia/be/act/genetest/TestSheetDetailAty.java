/*
 * Lets the user recommend one test item to one patient. The patient id arrives as the "mid" extra
 * and the item arrives as a CommoditeBean under "testsheet". On open, the item is copied into
 * beanList as a single AllDrugsBean for the chat message, and the patient's details are fetched to
 * prefill the allergy, past-history and surgery-history fields. Diagnoses are chosen in
 * ClinicalDiagnosisActivity under request code 100, and onActivityResult stores them in idsList,
 * checkResult and selectList. Sending requires at least one diagnosis and posts a JSON body built
 * from the form. On a non-empty reply it sends chat messages through ChatUtls and closes the
 * screen.
 */
package com.elrivia.be.act.genetest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.R;
import com.elrivia.be.act.genetest.bean.CommoditeBean;
import com.elrivia.be.activity.ClinicalDiagnosisActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.model.AllDrugsBean;
import com.elrivia.be.di.http.model.PatientDetailBean;
import com.elrivia.be.di.http.model.RPMsgBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.MedicalDiseaseData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.ViewHub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestSheetDetailAty extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still refers to this instance.
     */
    public static TestSheetDetailAty mInstance;

    private TextView tv1, tv2, tv3, tv4;
    private EditText input1, input2, input3, input4, input5;
    private TextView send;
    /**
     * Patient id from the intent. It is parsed as an int when sending and passed as text to the
     * detail request.
     */
    private String mid="";
    private LinearLayout selcheck;
    private  String checkResult="";//当前选择的检测文字
    private  String checkResultIds="";//当前选择的检测ids
    /**
     * Diagnosis ids from the last picker result. It is empty until a diagnosis is chosen, and
     * sending is refused while it is empty.
     */
    List<Integer> idsList=new ArrayList<>();
    /**
     * The picker's own selection objects, handed back to it when it is reopened.
     */
    private List<MedicalDiseaseData>selectList=new ArrayList<>();
    /**
     * Holds at most one entry, built from commoditeBean in onCreate, and is what ChatUtls receives
     * as the recommended items.
     */
    List<AllDrugsBean> beanList=new ArrayList<>();

    private CommoditeBean commoditeBean;
    private ImageView icon;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_testsheet_detail);
        mInstance = this;
        mid = getIntent().getStringExtra("mid");
        commoditeBean = (CommoditeBean)getIntent().getSerializableExtra("testsheet");

        // Cleared first so the list holds only this screen's item.
        beanList.clear();
        if(commoditeBean!=null) {
            AllDrugsBean allDrugsBean = new AllDrugsBean();
            // drugId must be numeric text, since Integer.parseInt throws NumberFormatException
            // otherwise. The same string also fills drugCode.
            allDrugsBean.setDrugId(Integer.parseInt(commoditeBean.getDrugId()));
            allDrugsBean.setDrugName(commoditeBean.getDrugName());
            allDrugsBean.setDrugCode(commoditeBean.getDrugId());
            allDrugsBean.setCommonName("");

            allDrugsBean.setStandard(commoditeBean.getStandard());
            allDrugsBean.setProducer(commoditeBean.getProducer());
            allDrugsBean.setPicPath(commoditeBean.getPicPath());
            beanList.add(allDrugsBean);
        }

        findViews();

        getPatientDetail();

    }

    private void findViews() {
        ((ImageView)findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView)findViewById(R.id.title_tv)).setText("推荐检查");

        icon=(ImageView)findViewById(R.id.icon);
         title=(TextView)findViewById(R.id.title);

         // The header image and name are shown only when an item was passed in.
         if(commoditeBean!=null){
             GlideUtls.glideCommonPhotos(XHThis,commoditeBean.getPicPath(),icon);
             title.setText(commoditeBean.getDrugName());
         }
        tv1 = (TextView)findViewById(R.id.tv1);
        tv2 = (TextView)findViewById(R.id.tv2);
        tv3 = (TextView)findViewById(R.id.tv3);
        tv4 = (TextView)findViewById(R.id.tv4);

        input1 = (EditText)findViewById(R.id.input1);
        input2 = (EditText)findViewById(R.id.input2);
        input3 = (EditText)findViewById(R.id.input3);
        input4 = (EditText)findViewById(R.id.input4);
        input5 = (EditText)findViewById(R.id.input5);
        send = (TextView)findViewById(R.id.send);
        selcheck = (LinearLayout)findViewById(R.id.selcheck);

        send.setOnClickListener(this);
        selcheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send) {
            //防止重复点击
            if (FunctionHelper.isFastClick(1500)) {
                return;
            }
            sendRecommendBuy();
        } else if (id == R.id.selcheck) {
            // The current selection goes to the picker along with isAll=true. Its answer comes
            // back in onActivityResult under request code 100.
            startActivityForResult(new Intent(XHThis, ClinicalDiagnosisActivity.class)
                    .putExtra("ids_list", (Serializable) idsList)
                    .putExtra("isAll",true)
                    .putExtra("select_list",(Serializable) selectList), 100);
        }
    }


    private void sendRecommendBuy() {

        // At least one diagnosis is required before anything is sent.
        if(ListUtils.isEmpty(idsList)){
            ViewHub.showToast(XHThis,"请选择诊断");
            return;
        }
        // Form text is read now and captured in final locals that onGo uses later.
        String diseaseRemark=input1.getText().toString();
        String commonResult=input2.getText().toString();
        String allergic_drugs_his=input3.getText().toString();
        String previous_his=input4.getText().toString();
        String surgery_his=input5.getText().toString();

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray memberIds = new JSONArray();
                JSONArray drugsarray = new JSONArray();
                drugsarray.put(Integer.parseInt(commoditeBean.getDrugId()));

                // memerIds is a one-element array holding the patient id as a number. type is sent
                // as the string "1" and drugId as the item's id string.
                memberIds.put(Integer.parseInt(mid));
                jsonObject.put("allergic_drugs_his", allergic_drugs_his);
                jsonObject.put("checkResult", checkResult);
                jsonObject.put("commonResult", commonResult);
                jsonObject.put("previous_his", previous_his);
                jsonObject.put("diseaseRemark", diseaseRemark);
                jsonObject.put("surgery_his", surgery_his);
                jsonObject.put("type", String.valueOf(1));
                jsonObject.put("drugId", commoditeBean.getDrugId());
                jsonObject.put("memerIds", memberIds);


                // The body is sent as a raw JSON string with a UTF-8 JSON content type.
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());

                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).sendRecommendBuy(body)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<RPMsgBean>>(XHThis, true, "发送中") {
                            @Override
                            public void onNext(List<RPMsgBean> bean) {
                                super.onNext(bean);


                                // Only a non-empty reply triggers the toast, the chat messages and
                                // finish. An empty reply leaves the screen open with no message.
                                if(!ListUtils.isEmpty(bean)){
                                    ViewHub.showivToast("已发送");
                                    ChatUtls.sendRecommendCheckMsg(XHThis,bean,beanList);
                                    finish();
                               }

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    String msg = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                );
            } catch (Exception e) {
                // An exception while building the body, such as a non-numeric mid or drug id, is
                // printed and no request is made.
                e.printStackTrace();
            }


                return null;
            }
        },XHThis);

    }
    private void getPatientDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // Fetched once from onCreate. A null record only shows a toast and leaves the form
                // unfilled.
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getPatientDetail(mid)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<PatientDetailBean>(XHThis,true,"正在获取中...") {
                            @Override
                            public void onNext(PatientDetailBean bean) {
                                super.onNext(bean);
                                if (bean != null) {
                                    refreshUI(bean);

                                } else {
                                    ViewHub.showShortToast(XHThis, "患者信息为空");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                boolean not = e instanceof NullPointerException;

                            }
                        }));
               return null;
            }
        },XHThis);

    }

    /**
     * Fills name, gender and age (with a suffix) and prefills only the three history inputs. Each
     * input is set empty when the server value is empty, null or the literal text "null".
     */
    private void refreshUI(PatientDetailBean bean) {
       tv1.setText(bean.getName());

        tv2.setText(bean.getGender());

        tv3.setText(bean.getAge()+"岁");

        if(TextUtils.isEmpty(bean.getAllergicDrugsHis())  ||  bean.getAllergicDrugsHis()==null||bean.getAllergicDrugsHis().equals("null"))
        {
            input3.setText("");
        }else {
            input3.setText(bean.getAllergicDrugsHis());
        }

        if(TextUtils.isEmpty(bean.getPreviousHis())  ||  bean.getPreviousHis()==null||bean.getPreviousHis().equals("null"))
        {
            input4.setText("");
        }else {
            input4.setText(bean.getPreviousHis());
        }

        if(TextUtils.isEmpty(bean.getSurgeryHis())  ||  bean.getSurgeryHis() ==null||bean.getSurgeryHis().equals("null"))
        {
            input5.setText("");
        }else {
            input5.setText(bean.getSurgeryHis());
        }

    }






    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only when the picker returns RESULT_OK, so a cancel keeps the
        // previous selection.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 100:
                    if(data!=null) {
                        // The returned ids replace idsList entirely, so clearing everything in the
                        // picker empties it and blocks sending.
                        idsList = (List<Integer>) data.getSerializableExtra("ids_list");
                        checkResult = data.getStringExtra("content");

                        if (!ListUtils.isEmpty(idsList)) {
                            // Joins the ids with commas and drops the trailing one. Example: [3,
                            // 7] builds "3,7," and becomes "3,7".
                            String ids = "";
                            for (Integer ss : idsList) {
                                ids = ids + ss + ",";
                            }
                            checkResultIds = ids.substring(0, ids.length() - 1);
                        } else {
                            checkResultIds = "";
                        }
                        selectList = (List<MedicalDiseaseData>) data.getSerializableExtra("select_list");

                        // tv4 shows the picker's text for the chosen diagnoses, which is also sent
                        // as checkResult.
                        tv4.setText("" + checkResult);
                    }

                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
