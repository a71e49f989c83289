/*
 * Builds the rows of a weekly duty schedule. Each DutyBean shows a weekday label taken from its
 * day number, then either a text listing its doctors or, when it has none, a separate empty-state
 * layout. Rows are recycled via a ViewHolder stored in the view tag. Tapping a row hands its
 * position and bean to the SetListener, so the caller can change that day's doctors and refresh.
 */
package com.elrivia.be.act.traditionalrecipe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.traditionalrecipe.bean.DutyBean;
import com.elrivia.be.utils.ListUtils;

import java.util.List;

public class SetDutyAdapter extends BaseAdapter {

    private Context mContext;
    private List<DutyBean> mList;

    public SetDutyAdapter(Context context, List<DutyBean> mList) {
        mContext = context;
        // The list is stored as given and must not be null, since getCount, getItem and getView
        // all read it directly.
        this.mList = mList;
    }

    SetListener setListener;

    public SetDutyAdapter.SetListener getSetListener() {
        return setListener;
    }

    public void setSetListener(SetDutyAdapter.SetListener setListener) {
        this.setListener = setListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position1, View convertView, ViewGroup parent) {


        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_setduty, null);
            viewHolder = new ViewHolder();
            viewHolder.tv1 = convertView.findViewById(R.id.tv1);
            viewHolder.tv2 = convertView.findViewById(R.id.tv2);
            viewHolder.tv3 = convertView.findViewById(R.id.tv3);
            viewHolder.all = convertView.findViewById(R.id.all);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DutyBean item = mList.get(position1);
        // Day numbers 1 to 7 map to Monday through Sunday labels. Any other value sets no text, so
        // a recycled row keeps the label it showed before.
        switch (item.getDayOfWeek()) {
            case 1:
                viewHolder.tv1.setText("周一");
                break;
            case 2:
                viewHolder.tv1.setText("周二");
                break;
            case 3:
                viewHolder.tv1.setText("周三");
                break;
            case 4:
                viewHolder.tv1.setText("周四");
                break;
            case 5:
                viewHolder.tv1.setText("周五");
                break;
            case 6:
                viewHolder.tv1.setText("周六");
                break;
            case 7:
                viewHolder.tv1.setText("周日");
                break;
        }
        // Exactly one of tv2 and tv3 is visible: the doctor text when the list has entries, and
        // the empty-state layout otherwise.
        viewHolder.tv2.setVisibility(ListUtils.isEmpty(item.getDoctors()) ? View.GONE : View.VISIBLE);
        viewHolder.tv3.setVisibility(ListUtils.isEmpty(item.getDoctors()) ? View.VISIBLE : View.GONE);
        if (!ListUtils.isEmpty(item.getDoctors())) {
            String s = "";
            // At most eight names are shown, four per line. For example, with ten doctors, names 1
            // to 4 are followed by a line break and a blank line, and names 5 to 8 by another. At
            // index 8 the loop appends an ellipsis and stops.
            for (int i = 0; i < item.getDoctors().size(); i++) {
                if (i >= 8) {
                    s = s + "...";
                    break;
                }
                if ((i + 1) % 4 == 0) {
                    // Indices 3 and 7 close a group of four, so the trailing spaces are followed
                    // by a double newline.
                    s = s + item.getDoctors().get(i).getDoctorName() + "    \n\n";
                } else {
                    if (i + 1 >= 8) {
                        s = s + "...";
                    } else {
                        s = s + item.getDoctors().get(i).getDoctorName() + "    ";
                    }
                }
            }
            // When the list is empty, tv2 is not updated and may hold a recycled row's text, but
            // it is hidden by the visibility set above.
            viewHolder.tv2.setText(s);
        }


        // item and position1 are final so that this listener, replaced on each bind, reports the
        // bean this row currently shows.
        viewHolder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (setListener != null) {
                    setListener.setduty(position1, item);
                }
            }
        });


        return convertView;
    }

    public class ViewHolder {
        private RelativeLayout all;
        public TextView tv1;
        public TextView tv2;
        public LinearLayout tv3;

    }

    public interface SetListener {
        public void setduty(int pos, DutyBean bean);
    }
}
