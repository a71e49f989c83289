/*
 * Shows a patient's records as one flat list of year-month header rows, each followed by its
 * record rows, using the quick-adapter library's multi-type support. The caller loads
 * MedicalRecordsBean groups with their subItems set, then calls expandAll to insert the records
 * under each header. convert binds either kind of row, and a tap on a record row goes to the
 * Lister passed to setLister.
 */
package com.elrivia.be.di.http.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elrivia.be.R;
import com.elrivia.be.di.http.model.MedicalRecordsBean;

import java.util.List;

/**
 * A patient's records grouped by month: a year-month row (MedicalRecordsBean, item type 0) above
 * its records (MonthsBean, item type 1). A record row shows its kind (电子病历, 中药/西药处方,
 * 病历资料), its date and the doctor who wrote it; a tap reports the record to the listener.
 */
public class MedicalRecordsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * These must equal MedicalRecordsBean.getItemType() (0) and MonthsBean.getItemType() (1); the
     * base adapter picks each row's layout by that value.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_RECORD = 1;

    public interface Lister {
        void onItemClick(MedicalRecordsBean.MonthsBean bean);
    }

    private Lister lister;

    public MedicalRecordsAdapter(Context context) {
        // The adapter starts empty; the caller supplies rows through the base adapter's data
        // methods.
        super(null);
        this.mContext = context;
        addItemType(TYPE_GROUP, R.layout.item_medical_records_group);
        addItemType(TYPE_RECORD, R.layout.item_medical_records_month);
    }

    public void setLister(Lister lister) {
        this.lister = lister;
    }

    /**
     * Puts each group's records (its sub-items) right under it, once.
     */
    public void expandAll() {
        List<MultiItemEntity> data = getData();
        // The loop walks backwards so that inserting after index i never shifts headers it has yet
        // to visit. Example: with [A, B], i=1 inserts B's records after B, then i=0 inserts A's
        // records after A, and only rows already handled move.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (!(data.get(i) instanceof MedicalRecordsBean)) {
                continue;
            }
            List<MedicalRecordsBean.MonthsBean> subs = ((MedicalRecordsBean) data.get(i)).getSubItems();
            if (subs == null || subs.isEmpty()) {
                continue;
            }
            // This compares the first record by identity: if it already follows the header, the
            // group is skipped, so calling expandAll again adds no duplicate rows.
            boolean expanded = i + 1 < data.size() && data.get(i + 1) == subs.get(0);
            if (!expanded) {
                data.addAll(i + 1, subs);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (item instanceof MedicalRecordsBean) {
            helper.setText(R.id.tv_year_month, ((MedicalRecordsBean) item).getYearMonth());
            return;
        }
        final MedicalRecordsBean.MonthsBean bean = (MedicalRecordsBean.MonthsBean) item;
        // Two spaces separate the type name from the time; a null time leaves only the name.
        String time = bean.getCreateTime() == null ? "" : "  " + bean.getCreateTime();
        helper.setText(R.id.tv_record_type, typeName(bean) + time);
        helper.setText(R.id.tv_record_owner, bean.getDoctorName() == null ? "" : bean.getDoctorName());
        // The listener is read when the row is clicked, so a setLister call made after binding
        // still takes effect.
        helper.getView(R.id.ll_record).setOnClickListener(v -> {
            if (lister != null) {
                lister.onItemClick(bean);
            }
        });
    }

    private static String typeName(MedicalRecordsBean.MonthsBean bean) {
        switch (bean.getType()) {
            case 0:
                return "电子病历";
            case 1:
                // A zx of "z" in any letter case means 中药处方; any other value, null included, gives
                // 西药处方.
                return "z".equalsIgnoreCase(bean.getZx()) ? "中药处方" : "西药处方";
            case 2:
                return "病历资料";
            // An unknown type shows an empty name, followed by the time if there is one.
            default:
                return "";
        }
    }
}
