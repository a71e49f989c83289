/*
 * Binds a patient's outpatient record list: each entry is either a year-month header row or a
 * record row showing date, source badge, hospital, department, doctor, content and up to four
 * image thumbnails. Record rows size their left block from a base height plus extra height for
 * long content, and tapping a row forwards the current list item to the registered ItemLister.
 * Thumbnails are bound through a PatientRecordImageAdapter created per row, and tapping one opens
 * ImageViewActivity with the URLs of the record's full file list. The passed list is kept by
 * reference, so callers must call notifyDataSetChanged after changing it.
 */
package com.elrivia.be.act.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.presenter.data.PatientRecordData;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

// 门诊记录
public class PatientDetailRecordAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext;
    private List<PatientRecordData> mDataList;
    /**
     * Optional row-click callback; when null, record row taps do nothing.
     */
    private ItemLister lister;

    public void setLister(ItemLister lister) {
        this.lister = lister;
    }

    /**
     * Stored from the constructor but not read by any shown method.
     */
    private String patientId;

    /**
     * Receives the tapped record row's data item; header rows never trigger it.
     */
    public interface ItemLister {
        public void onclick(PatientRecordData item);
    }

    public PatientDetailRecordAdapter(Context context, List<PatientRecordData> list, String patientId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one so getCount and getView never dereference null.
        if (list == null) {
            this.mDataList = new ArrayList<>();
        } else {
            this.mDataList = list;
        }
        this.patientId = patientId;
    }

    @Override
    public int getCount() {
        return this.mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than the data item, so callers must look items up in
        // their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_patient_record, null);
            holder = new ViewHolder();

            holder.tv_date_year = convertView.findViewById(R.id.tv_date_year);
            holder.rl_left = convertView.findViewById(R.id.rl_left);
            holder.view_date_year = convertView.findViewById(R.id.view_date_year);
            holder.tv_date_day = convertView.findViewById(R.id.tv_date_day);
            holder.tv_date_time = convertView.findViewById(R.id.tv_date_time);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.tv_hospital = convertView.findViewById(R.id.tv_hospital);
            holder.tv_dept = convertView.findViewById(R.id.tv_dept);
            holder.tv_doctor = convertView.findViewById(R.id.tv_doctor);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.iv_edit = convertView.findViewById(R.id.iv_edit);
            holder.iv_arrow = convertView.findViewById(R.id.iv_arrow);
            holder.gv_items = convertView.findViewById(R.id.gv_items);
            holder.line = convertView.findViewById(R.id.line);
            holder.line_1 = convertView.findViewById(R.id.line_1);
            // The holder is cached on the view so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PatientRecordData itemData = mDataList.get(position);
        // Item type 0 is a header row that only shows the year-month bar; any other type is drawn
        // as a record row.
        if (itemData.getItemType() == 0) {//时间栏
            // A recycled view may still carry a record row's click listener, so headers clear it
            // explicitly.
            convertView.setOnClickListener(null);
            holder.rl_left.setVisibility(View.GONE);
            holder.view_date_year.setVisibility(View.VISIBLE);
            holder.tv_date_year.setText(itemData.getYear_month() + "");
        } else {
            holder.rl_left.setVisibility(View.VISIBLE);
            holder.view_date_year.setVisibility(View.GONE);
            holder.tv_date_day.setText(itemData.getRcd_time_d() + "");
            holder.tv_date_time.setText(itemData.getRcd_time_hm() + "");
            // The arrow is reset to visible on every bind because the doctor case hides it and
            // views are recycled.
            holder.iv_arrow.setVisibility(View.VISIBLE);
            // Type selects the source badge's text, colour and background: 0 patient upload, 1
            // system-saved prescription, 2 doctor upload, which also shows the edit icon and hides
            // the arrow.
            switch (itemData.getType()) {
                case 0://患者
                    holder.iv_edit.setVisibility(View.GONE);
                    holder.tv_type.setVisibility(View.VISIBLE);
                    holder.tv_type.setText("患者上传");
                    holder.tv_type.setTextColor(ContextCompat.getColor(mContext, R.color.xh_element_auxiliary_color_yellow));
                    holder.tv_type.setBackgroundResource(R.drawable.hd_type_bg_03);
                    break;
                case 1://系统
                    holder.iv_edit.setVisibility(View.GONE);
                    holder.tv_type.setVisibility(View.VISIBLE);
                    holder.tv_type.setText("系统保存处方");
                    holder.tv_type.setTextColor(ContextCompat.getColor(mContext, R.color.xh_element_txt_red));
                    holder.tv_type.setBackgroundResource(R.drawable.hd_type_bg_01);
                    break;
                case 2://医生
                    holder.tv_type.setText("医生上传");
                    holder.tv_type.setTextColor(ContextCompat.getColor(mContext, R.color.xh_element_txt_blue));
                    holder.tv_type.setBackgroundResource(R.drawable.hd_type_bg_02);
                    holder.iv_edit.setVisibility(View.VISIBLE);
                    holder.tv_type.setVisibility(View.VISIBLE);
                    holder.iv_arrow.setVisibility(View.GONE);
                    break;
            }

            holder.tv_hospital.setText(itemData.getHospital_name() + "");
            holder.tv_dept.setText(itemData.getCust_name() + "");
            holder.tv_doctor.setText(itemData.getDoctor_name() + "");
            int lines = 0;
            if (!StringUtil.isEmpty(itemData.getContent())) {
                holder.tv_content.setText(itemData.getContent() + "");
                // Estimates wrapped line count at 17 characters per line with integer division,
                // e.g. 40 characters gives 2 and 30 characters gives 1.
                lines = itemData.getContent().length() / 17;
            } else {
                holder.tv_content.setText("");
            }

            int height;
            // Hidden first so a recycled row that had images does not keep its grid when this
            // record has none.
            holder.gv_items.setVisibility(View.GONE);
            if (!ListUtils.isEmpty(itemData.getFileList())) {
                holder.gv_items.setVisibility(View.VISIBLE);
                List<FileData> dataList = new ArrayList<>();
                // At most the first four files are shown, e.g. a record with 6 files shows files 0
                // to 3 in the grid.
                if (itemData.getFileList().size() > 4) {
                    dataList.addAll(itemData.getFileList().subList(0, 4));
                } else {
                    dataList.addAll(itemData.getFileList());
                }
                // Rows with images use a 188dp base height; rows without use 140dp.
                height = mContext.getResources().getDimensionPixelOffset(R.dimen.sw_188dp);
                PatientRecordImageAdapter adapter=new PatientRecordImageAdapter(mContext, dataList);
                holder.gv_items.setAdapter(adapter);
                holder.gv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The viewer receives URLs for every file, not just the four shown, so the
                        // clicked grid index maps to the same index in the full list.
                        String[] urls = new String[itemData.getFileList().size()];
                        for (int i = 0; i < itemData.getFileList().size(); i++) {
                            urls[i] = itemData.getFileList().get(i).getFileUrl();
                        }
                        Intent intent = new Intent(mContext, ImageViewActivity.class);
                        intent.putExtra("imgs", urls);
                        // This position is the tapped thumbnail's index within the grid, which
                        // shadows the outer row position.
                        intent.putExtra("pos", position);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                height = mContext.getResources().getDimensionPixelOffset(R.dimen.sw_140dp);
            }

            // 高
            holder.tv_content.measure(0, 0);
            int h = 0;
            // Extra height starts only from two estimated lines, e.g. lines = 2 adds 2 × 15dp to
            // the base height, while lines = 1 adds nothing.
            if (lines > 1) {
                h = lines * mContext.getResources().getDimensionPixelOffset(R.dimen.sw_15dp);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height + h);
            holder.rl_left.setLayoutParams(layoutParams);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read from the list when the tap happens, so it reflects the
                    // list's contents at that moment.
                    PatientRecordData data = mDataList.get(position);
                    if (lister != null) {
                        lister.onclick(data);
                    }
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView tv_date_year;
        public RelativeLayout rl_left;
        public View view_date_year;
        public TextView tv_date_day, tv_date_time;
        public TextView tv_type;
        public TextView tv_hospital;
        public TextView tv_dept;
        public TextView tv_doctor;
        public TextView tv_content;
        public ImageView iv_edit;
        public ImageView iv_arrow;
        public GridView gv_items;
        public View line, line_1;
    }

}
