/*
 * Copies the given texts into its own list, loads them into a NumberPicker as displayed values,
 * and shows that picker in a full-width popup with a confirm label and a cancel label. The wheel's
 * value is an index into that copy, so the confirm handler turns it back into text with
 * items.get(picker.getValue()). The listener can be set after construction, because it is read
 * only when confirm is tapped.
 */
package com.elrivia.be.wheelview.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrivia.be.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with a wheel of the given texts: "确定" hands the text on the wheel to the
 * listener and closes, "取消" only closes.
 */
public class ChangeDatePopwindow extends PopupWindow {

    public interface OnBirthListener {
        void onClick(String text);
    }

    /**
     * A separate copy, so later changes to the caller's list do not shift the indices the wheel
     * reports.
     */
    private final List<String> items = new ArrayList<>();
    private final NumberPicker picker;
    private OnBirthListener onBirthListener;

    public ChangeDatePopwindow(Context context, List<String> list) {
        this(context, 0, list);
    }

    public ChangeDatePopwindow(Context context, int selectIndex, List<String> list) {
        super(context);
        if (list != null) {
            items.addAll(list);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.change_date_popwindow, null);
        picker = view.findViewById(R.id.np_pop_items);
        TextView tvSure = view.findViewById(R.id.tv_pop_sure);
        TextView tvCancel = view.findViewById(R.id.tv_pop_cancel);
        // With an empty list the picker keeps its layout range and gets no displayed values, and
        // confirm then skips the listener.
        if (!items.isEmpty()) {
            picker.setMinValue(0);
            picker.setMaxValue(items.size() - 1);
            picker.setDisplayedValues(items.toArray(new String[0]));
            picker.setWrapSelectorWheel(false);
        }
        // This must come after the range is set, because setValue is bounded by min and max. For
        // three items, index 2 selects the last one and index 5 is ignored.
        setCurrentItem(selectIndex);

        tvCancel.setOnClickListener(v -> dismiss());
        tvSure.setOnClickListener(v -> {
            // The popup is dismissed before the callback runs, so the listener sees it already
            // closed.
            dismiss();
            if (onBirthListener != null && !items.isEmpty()) {
                onBirthListener.onClick(items.get(picker.getValue()));
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Turns the wheel to the given index; an index outside the list is ignored.
     */
    public void setCurrentItem(int index) {
        if (index >= 0 && index < items.size()) {
            picker.setValue(index);
        }
    }

    public void setBirthdayListener(OnBirthListener listener) {
        this.onBirthListener = listener;
    }
}
