package com.elrivia.be.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter field that drops a list of options below itself. The first entry is the
 * "nothing selected" name (setNUSELETED_SHOW_NAME); choosing it reports a null bean. The field
 * shows the chosen option's name.
 */
public class DropDownView extends AppCompatTextView {

    public interface OnItemClickListener {
        /**
         * @param bean      the chosen option, null for "nothing selected"
         * @param postion   its index in the option list, -1 for "nothing selected"
         * @param lastChild the index chosen before, -1 for none
         * @param type      the type set with setType
         */
        void onItemClick(SelectBean bean, int postion, int lastChild, int type);
    }

    private String unselectedName = "";
    private int type;
    private final List<SelectBean> dataList = new ArrayList<>();
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

    public DropDownView(Context context) {
        super(context);
        init();
    }

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> showList());
    }

    public void setNUSELETED_SHOW_NAME(String name) {
        this.unselectedName = name == null ? "" : name;
        if (selectedPosition < 0) {
            setText(unselectedName);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setupDataList(List<SelectBean> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        selectedPosition = -1;
        setText(unselectedName);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void showList() {
        List<String> names = new ArrayList<>();
        names.add(unselectedName);
        for (SelectBean bean : dataList) {
            names.add(bean.getName());
        }
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        final PopupWindow popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popupWindow.dismiss();
            int last = selectedPosition;
            selectedPosition = position - 1;
            SelectBean bean = selectedPosition >= 0 ? dataList.get(selectedPosition) : null;
            setText(bean == null ? unselectedName : bean.getName());
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(bean, selectedPosition, last, type);
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(this);
    }
}
