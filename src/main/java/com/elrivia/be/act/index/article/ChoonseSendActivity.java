/*
 * Lets the user choose who receives an article: all patients, chosen groups, or chosen patients.
 * It then posts that choice to the server. On create it reads the article id and type from the
 * intent and starts a background fetch of the patient total. Group and patient picks are made in
 * separate chooser screens and held in the shared BWApplication.selectLabelHm and selectUserHm
 * maps. selectPos records which mode is active, and refreshUI clears the map that mode does not
 * use. Tapping the confirm text turns selectPos and the maps into a JSON body sent by
 * DataPostAsyncTask, and both maps are emptied when this screen is destroyed.
 */
package com.elrivia.be.act.index.article;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ChooseLabelActivity;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.NewsApi;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.StringUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoonseSendActivity extends BaseActivity {
    /**
     * Request codes given to startActivityForResult; onActivityResult matches them to decide which
     * mode the returned chooser switches to.
     */
    private static final int PATIENT_RESULT = 2004;
    private static final int GROUP_RESULT = 2005;

    private TextView tv_total_num, tv_group_num, tv_patient_num;
    private RelativeLayout rl_all, rl_group, rl_patient;
    private ImageView iv_selected_all, iv_selected_group, iv_selected_patient;

    /**
     * Article id from the intent; submitData parses it with Integer.valueOf for news_id, so it
     * must hold a decimal integer.
     */
    private String itemId = "";
    private String articleType;

    private int selectPos = 0;// 0:全部患者， 1:患者分组， 2:选择患者

    private ImageView mTopLeftIv;
    private TextView mTopRightTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.act_choose_send);

        itemId = getIntent().getStringExtra("itemId");
        articleType = getIntent().getStringExtra("articleType");
        // When the intent gives no type, or StringUtil.isEmpty reports it empty, the request is
        // sent with type "0".
        if (StringUtil.isEmpty(articleType)) {
            articleType = String.valueOf(0);
        }

        findViews();
        setViews();

        // The count fetch runs on the application's shared executor and fills tv_total_num only
        // when it returns.
        new DataNumGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        TextView titleTxt = (TextView) findViewById(R.id.title_tv);
        titleTxt.setText("发送给患者");

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mTopRightTv = (TextView) findViewById(R.id.right_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("确定");
        mTopRightTv.setOnClickListener(onClick);

        tv_total_num = (TextView) findViewById(R.id.tv_total_num);
        tv_group_num = (TextView) findViewById(R.id.tv_group_num);
        tv_patient_num = (TextView) findViewById(R.id.tv_patient_num);

        iv_selected_all = (ImageView) findViewById(R.id.iv_selected_all);
        iv_selected_group = (ImageView) findViewById(R.id.iv_selected_group);
        iv_selected_patient = (ImageView) findViewById(R.id.iv_selected_patient);

        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_group = (RelativeLayout) findViewById(R.id.rl_group);
        rl_patient = (RelativeLayout) findViewById(R.id.rl_patient);
    }

    private void setViews() {
        rl_all.setOnClickListener(onClick);
        rl_group.setOnClickListener(onClick);
        rl_patient.setOnClickListener(onClick);

        refreshUI();
    }

    /**
     * Redraws the three rows from selectPos. Every marker is reset to unselected and both count
     * labels are blanked, then the active row is marked. Entering a mode also clears the shared
     * map of the other mode, so submitData only finds data for the current one; mode 0 clears
     * both. For example, after the group chooser returns with 3 labels, selectPos is 1,
     * selectUserHm is emptied and the group row shows a count of 3.
     */
    private void refreshUI() {
        iv_selected_all.setImageResource(R.drawable.blueunselect);
        iv_selected_group.setImageResource(R.drawable.blueunselect);
        iv_selected_patient.setImageResource(R.drawable.blueunselect);

        tv_group_num.setText("");
        tv_patient_num.setText("");

        switch (selectPos) {
            case 0:
                iv_selected_all.setImageResource(R.drawable.blueselect);
                BWApplication.selectUserHm.clear();
                BWApplication.selectLabelHm.clear();
                break;
            case 1:
                iv_selected_group.setImageResource(R.drawable.blueselect);
                BWApplication.selectUserHm.clear();

                // The group count appears only when at least one label is chosen, while the
                // patient row below always shows its count, even 0.
                if (BWApplication.selectLabelHm.size() > 0) {
                    tv_group_num.setText("已选择" + BWApplication.selectLabelHm.size() + "个分组");
                }
                break;
            case 2:
                iv_selected_patient.setImageResource(R.drawable.blueselect);
                BWApplication.selectLabelHm.clear();

                tv_patient_num.setText("已选择" + BWApplication.selectUserHm.size() + "人");
                break;
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.right_tv:
                    submitData();
                    break;
                case R.id.rl_all:
                    // Tapping the already active all-patients row does nothing; switching to it
                    // from another mode drops any group or patient picks.
                    if (selectPos == 0) {
                        return;
                    }
                    selectPos = 0;
                    refreshUI();
                    break;
                case R.id.rl_group:
                    // selectPos changes, and the rows are redrawn, only when the chooser returns
                    // RESULT_OK.
                    Intent groupIntent = new Intent(XHThis, ChooseLabelActivity.class);
                    startActivityForResult(groupIntent, GROUP_RESULT);
                    break;
                case R.id.rl_patient:
                    Intent intent = new Intent(XHThis, ChoosePatientActivity.class);
                    intent.putExtra("showLabel", true);
                    startActivityForResult(intent, PATIENT_RESULT);
                    break;
            }
        }
    };

    /**
     * Builds the send request from the current mode. news_id, type and is_attention=false are
     * always set. recive_type is 0 for all patients and 1 for either selection mode, and two
     * arrays, label and mids, are always added. Only the array for the active mode gets entries;
     * the other is sent empty. For example, mode 2 with patient keys "12" and "40" gives
     * recive_type 1, label [] and mids [12, 40], in the map's iteration order.
     */
    private void submitData() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("news_id", Integer.valueOf(itemId));
            jsonObject.put("type", articleType);
            jsonObject.put("is_attention", false);

            JSONArray labelArray = new JSONArray();
            JSONArray midArray = new JSONArray();
            switch (selectPos) {
                case 0:
                    jsonObject.put("recive_type", 0);
                    break;
                case 1:
                    jsonObject.put("recive_type", 1);
                    Iterator labelIterator = BWApplication.selectLabelHm.entrySet().iterator();
                    while (labelIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) labelIterator.next();
                        // Label keys are held as Integer objects and go into the array unchanged.
                        labelArray.put((Integer) entry.getKey());
                    }
                    break;
                case 2:
                    jsonObject.put("recive_type", 1);
                    Iterator patientsIterator = BWApplication.selectUserHm.entrySet().iterator();
                    while (patientsIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) patientsIterator.next();
                        // Patient keys are Strings, so each is parsed with Integer.valueOf and
                        // must be a decimal integer string.
                        midArray.put(Integer.valueOf((String) entry.getKey()));
                    }
                    break;
            }
            jsonObject.put("label", labelArray);
            jsonObject.put("mids", midArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new DataPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), jsonObject.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PATIENT_RESULT:
                    selectPos = 2;
                    refreshUI();
                    break;
                case GROUP_RESULT:
                    selectPos = 1;
                    refreshUI();
                    break;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The selection maps live on the application object, so they are emptied here to keep
        // picks from carrying over into the next opening of this screen.
        BWApplication.selectLabelHm.clear();
        BWApplication.selectUserHm.clear();
    }

    /**
     * Posts the JSON string from submitData through NewsApi.publishNewsGroupPost; the returned
     * string serves as both the status and the error message.
     */
    private class DataPostAsyncTask extends AsyncTask<String, String, String> {
        NewsApi restApi = new NewsApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.publishNewsGroupPost(params[0]);
        }

        @Override
        protected void onPostExecute(final String s) {
            // Only the exact text "Request Success" counts as success. In that case it also
            // finishes NewArticle2Activity through its static mInstance when that is set, shows a
            // success toast and closes this screen. Any other result is shown to the user as a
            // toast.
            if (s.equals("Request Success")) {
                if (NewArticle2Activity.mInstance != null) {
                    NewArticle2Activity.mInstance.finish();
                }
                Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(BWApplication.getInstance(), s, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(s);
        }
    }

    /**
     * Reads the total patient count with drPatientGet. On success the count comes from
     * getDataContent on the same NewsApi instance, so the request and the read must use one
     * object.
     */
    private class DataNumGetAsyncTask extends AsyncTask<String, String, String> {
        NewsApi restApi = new NewsApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.drPatientGet();
        }

        @Override
        protected void onPostExecute(final String s) {
            if (s.equals("Request Success")) {
                String numStr = restApi.getDataContent();

                // An empty count leaves the total label as it was; otherwise a count such as "25"
                // shows as "(25人)".
                if (!StringUtil.isEmpty(numStr)) {
                    tv_total_num.setText("(" + numStr + "人)");
                }
            }

            super.onPostExecute(s);
        }
    }
}
