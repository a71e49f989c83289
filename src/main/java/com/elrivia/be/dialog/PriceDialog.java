package com.elrivia.be.dialog;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Price picker: lists the given prices; tapping one closes the box and hands it to the listener.
 * The entry "自定义" opens an input box instead (hint: the content set, default "请输入价格"),
 * and confirm hands the typed price over with that entry's position.
 */
public class PriceDialog extends TipDialog<PriceDialog> {

    public interface PriceItemSelectedListener {
        void onItemSelected(int position, String price);
    }

    private static final String CUSTOM = "自定义";

    private static PriceDialog instance;

    private List<String> priceList = new ArrayList<>();
    private String content = "请输入价格";
    private PriceItemSelectedListener listener;
    private int customPosition = -1;

    private PriceDialog(Activity activity) {
        super(activity);
        setHasTittle(true);
        setTitle("选择价格");
    }

    public static synchronized PriceDialog getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity) {
            if (instance != null) {
                instance.closeDialog();
            }
            instance = new PriceDialog(activity);
        }
        return instance;
    }

    public PriceDialog setPriceList(List<String> priceList) {
        this.priceList = priceList == null ? new ArrayList<>() : priceList;
        return this;
    }

    public PriceDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public PriceDialog setPriceItemSelectedListener(PriceItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onBindViews(View root) {
        customPosition = -1;
        List<String> shown = new ArrayList<>();
        for (String price : priceList) {
            // Plain numbers are shown with the unit; the custom entry as it is.
            shown.add(CUSTOM.equals(price) ? price : price + "元");
        }
        lvItems.setVisibility(View.VISIBLE);
        lvItems.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, shown));
        lvItems.setOnItemClickListener((parent, view, position, id) -> {
            String price = priceList.get(position);
            if (CUSTOM.equals(price)) {
                customPosition = position;
                lvItems.setVisibility(View.GONE);
                etContent.setVisibility(View.VISIBLE);
                etContent.requestFocus();
                return;
            }
            closeDialog();
            if (listener != null) {
                listener.onItemSelected(position, price);
            }
        });
        etContent.setVisibility(View.GONE);
        etContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etContent.setHint(content);
        etContent.setText("");
    }

    /**
     * With the input box open, confirm hands over the typed price; otherwise it only closes.
     */
    @Override
    protected void onPositiveClick() {
        boolean custom = etContent.getVisibility() == View.VISIBLE;
        String text = etContent.getText().toString().trim();
        super.onPositiveClick();
        if (custom && listener != null) {
            listener.onItemSelected(customPosition, text);
        }
    }
}
