/*
 * onCreate first copies the shared selection into oldSelect, then builds the views, then starts
 * loading the doctor's patients in the background. On load, allList is filled and filterList
 * copies the patients matching the current search text into mData4Show, which the adapter shows.
 * Tapping a row toggles that patient in BWApplication.selectUserHm, and the confirm label shows
 * the count. Confirm returns the ids and names, while the back icon or back key restores the
 * snapshot and finishes without a result.
 */
package com.elrivia.be.act.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择患者（多选）。选中的患者放在 BWApplication.selectUserHm（以患者 id 为键），调用方从那里
 * 读取；结果里 "content" 为以逗号分隔的患者 id，"userIdName" 为以"、"分隔的姓名。
 * showLabel 为 true 时每行显示患者所在分组，isBuy 为 true 时确认按钮为"发送"。
 */
public class ChoosePatientActivity extends BaseActivity {

    /**
     * Both flags are read once from the starting intent and default to false.
     */
    private boolean showLabel = false;
    private boolean isBuy = false;

    private ListView lv_patient;
    private EditText et_search;
    private RelativeLayout rl_empty_tip;
    private TextView tv_confirm;

    /**
     * 全部患者
     */
    private List<PatientData> allList = new ArrayList<>();
    /**
     * 按搜索词过滤后显示的患者
     */
    private List<PatientData> mData4Show = new ArrayList<>();
    /**
     * Wraps mData4Show itself, so filterList must change that list in place rather than replace
     * it.
     */
    private PatientAdapter dataAdapter;
    /**
     * 进入时的选择，取消返回时还原
     */
    private HashMap<String, PatientData> oldSelect = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.choose_patient_activity);
        showLabel = getIntent().getBooleanExtra("showLabel", false);
        isBuy = getIntent().getBooleanExtra("isBuy", false);
        // Taken before any row can be tapped, so cancelSelect can restore the exact entries
        // present on entry.
        oldSelect.putAll(BWApplication.selectUserHm);
        findViews();
        setViews();
        // Runs on the application's executor. The list is applied later on the main thread in
        // onPostExecute, after setViews has created the adapter.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("选择患者");
        ImageView left_iv = (ImageView) findViewById(R.id.left_iv);
        left_iv.setVisibility(View.VISIBLE);
        left_iv.setImageResource(R.drawable.topbar_back);
        // Finishing without setResult gives the caller RESULT_CANCELED, with the selection already
        // rolled back.
        left_iv.setOnClickListener(v -> {
            cancelSelect();
            finish();
        });
        lv_patient = (ListView) findViewById(R.id.lv_patient);
        et_search = (EditText) findViewById(R.id.et_search);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    private void setViews() {
        dataAdapter = new PatientAdapter(XHThis, mData4Show);
        lv_patient.setAdapter(dataAdapter);
        lv_patient.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes the filtered list, so the tapped patient is correct even while
            // a search is active.
            PatientData data = mData4Show.get(position);
            // Keyed by getMid, so tapping a selected patient removes them and tapping again adds
            // them back.
            if (BWApplication.selectUserHm.containsKey(data.getMid())) {
                BWApplication.selectUserHm.remove(data.getMid());
            } else {
                BWApplication.selectUserHm.put(data.getMid(), data);
            }
            // Redraws the check icons, then updates the count on the confirm button.
            dataAdapter.notifyDataSetChanged();
            refreshConfirmUI();
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke using trimmed text. Clearing the box shows all
                // patients again.
                filterList(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_confirm.setOnClickListener(v -> backResult());
        // Shows any preselected count at once. For example, 2 patients carried in with isBuy true
        // reads 发送(2).
        refreshConfirmUI();
    }

    /**
     * Rebuilds mData4Show from allList in its original order, keeping names that contain the key
     * as a case-sensitive substring. With an empty key every patient is kept. Otherwise patients
     * with a null name are dropped. The empty tip shows when nothing matches.
     */
    private void filterList(String key) {
        mData4Show.clear();
        for (PatientData data : allList) {
            if (StringUtil.isEmpty(key) || (data.getPatient_name() != null && data.getPatient_name().contains(key))) {
                mData4Show.add(data);
            }
        }
        dataAdapter.notifyDataSetChanged();
        rl_empty_tip.setVisibility(mData4Show.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void refreshConfirmUI() {
        String text = isBuy ? "发送" : "确定";
        int size = BWApplication.selectUserHm.size();
        // With isBuy false, 3 selected reads 确定(3), and none selected reads just 确定.
        tv_confirm.setText(size > 0 ? text + "(" + size + ")" : text);
    }

    /**
     * Walks the HashMap, so ids and names follow the map's iteration order, not the list order. A
     * separator is added before every entry except the first: two entries give ids "a,b" and names
     * joined as "X、Y". An empty selection still returns RESULT_OK, with empty strings. The
     * selection stays in selectUserHm for the caller.
     */
    private void backResult() {
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (Map.Entry<String, PatientData> entry : BWApplication.selectUserHm.entrySet()) {
            if (ids.length() > 0) {
                ids.append(",");
                names.append("、");
            }
            ids.append(entry.getKey());
            names.append(entry.getValue().getPatient_name());
        }
        Intent intent = new Intent();
        intent.putExtra("content", ids.toString());
        intent.putExtra("userIdName", names.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancelSelect() {
        // Clearing first drops patients added on this screen, and putAll then brings back those
        // removed here.
        BWApplication.selectUserHm.clear();
        BWApplication.selectUserHm.putAll(oldSelect);
    }

    @Override
    public void onBackPressed() {
        // The system back key rolls back the selection just as the back icon does.
        cancelSelect();
        super.onBackPressed();
    }

    /**
     * 我的患者 Doctor/DrPatient
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so onPostExecute can read getPatientList from the same instance that ran
         * DrPatientGet.
         */
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and returns a status string, not the list itself.
            return restApi.DrPatientGet();
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // Only this exact string counts as success. Refiltering with the current search text
            // keeps anything typed while the list was loading.
            if (result.equals("Request Success")) {
                allList.clear();
                allList.addAll(restApi.getPatientList());
                filterList(et_search.getText().toString().trim());
            } else {
                // On failure the returned text is shown as a toast, allList keeps its old content
                // and the empty tip is shown.
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
                rl_empty_tip.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 患者行：勾选框、头像、姓名、性别年龄、分组；首字母变化处显示字母标题。
     */
    private class PatientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<PatientData> mDataList;
        private Context mContext;

        PatientAdapter(Context context, List<PatientData> list) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            // This is the activity's mData4Show, not a copy, so filterList changes show after
            // notifyDataSetChanged.
            mDataList = list;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.choose_patient_activity_item, parent, false);
                holder.tv_sort = convertView.findViewById(R.id.tv_sort);
                holder.iv_sel = convertView.findViewById(R.id.iv_sel);
                holder.iv_logo = convertView.findViewById(R.id.iv_logo);
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                holder.tv_info = convertView.findViewById(R.id.tv_info);
                holder.tv_label = convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PatientData data = mDataList.get(position);
            String initils = data.getInitils() == null ? "" : data.getInitils();
            // A letter header appears where a non-empty initial differs from the previous row's
            // initial. For initials A, A, B, headers appear on rows 0 and 2, and row 0 always gets
            // one because there is no earlier row to compare against.
            String lastInitils = position == 0 ? null : mDataList.get(position - 1).getInitils();
            if (!StringUtil.isEmpty(initils) && !initils.equals(lastInitils)) {
                holder.tv_sort.setVisibility(View.VISIBLE);
                holder.tv_sort.setText(initils);
            } else {
                holder.tv_sort.setVisibility(View.GONE);
            }
            // Read from the shared map on each bind, so recycled rows always show the current
            // selection.
            holder.iv_sel.setImageResource(BWApplication.selectUserHm.containsKey(data.getMid())
                    ? R.drawable.blueselect : R.drawable.blueunselect);
            GlideUtls.glideCirclePic(mContext, data.getHead(), holder.iv_logo, R.drawable.ic_header_default);
            holder.tv_name.setText("" + data.getPatient_name());
            // When gender is present, two spaces separate it from the age, as in 男  30岁. With no
            // gender the text reads just 30岁.
            String gender = StringUtil.isEmpty(data.getGender()) ? "" : data.getGender() + "  ";
            holder.tv_info.setText(gender + data.getAge() + "岁");
            // Otherwise the label is hidden, which also clears a label a recycled row showed
            // earlier.
            if (showLabel && !StringUtil.isEmpty(data.getLabelname())) {
                holder.tv_label.setVisibility(View.VISIBLE);
                holder.tv_label.setText(data.getLabelname());
            } else {
                holder.tv_label.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Stored as the row view's tag so PatientAdapter can reuse the looked-up views when a row is
     * recycled.
     */
    static class ViewHolder {
        TextView tv_sort, tv_name, tv_info, tv_label;
        ImageView iv_sel, iv_logo;
    }
}
