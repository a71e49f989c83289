/*
 * Binds the ScheduleBean rows of an editable follow-up plan: a year header, a day-offset label,
 * the date, editable content and a nested wrapping list of SheetBean chips. Rows already sent are
 * locked: inputs are disabled, the operation area is hidden, row actions are ignored and their
 * chips are marked sent. Typed content is written straight back into the bean by a TextWatcher.
 * Date change, delete, sheet selection and focus loss are passed to an optional ItemClickListener
 * with the row's current position.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.model.ScheduleBean;
import com.elrivia.be.act.followup.model.SheetBean;
import com.elrivia.be.utils.ListUtils;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;

public class EditPlanAdapter extends BaseQuickAdapter<ScheduleBean, BaseViewHolder> {
    private Context context;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public EditPlanAdapter(Context context) {
        super(R.layout.item_edit_schedule_plan, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleBean item) {
        helper.setText(R.id.year,item.getYear()+"年");
        // The year header is hidden when the previous row has the same year, so each year appears
        // once above its group.
        helper.getView(R.id.yearMode).setVisibility(item.isSameYearToLast()?View.GONE:View.VISIBLE);
        // Mapping: -3 gives an empty label, 0 gives 当天, 5 gives "5天后".
        if(item.getDayAfter()<0){
            helper.setText(R.id.dayAfter,"");
        }else if(item.getDayAfter()==0){
            helper.setText(R.id.dayAfter,"当天");
        }else if(item.getDayAfter()>0){
            helper.setText(R.id.dayAfter,item.getDayAfter()+"天后");
        }
        helper.setText(R.id.time,item.getDate());
        // A recycled holder still carries the watcher of the item it showed before; removing it
        // before setText stops this item's content from being written into that earlier item.
        Object oldWatcher = helper.getView(R.id.input).getTag(R.id.input);
        if (oldWatcher instanceof TextWatcher) {
            ((EditText)helper.getView(R.id.input)).removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // No watcher is attached at this point, so filling the field does not call setContent.
        helper.setText(R.id.input,item.getContent());
        ((EditText)helper.getView(R.id.input)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//失去焦点
                    if (itemClickListener!=null){
                        // Fired on losing focus; the content has already been saved into the bean
                        // by the watcher.
                        itemClickListener.inputChange(helper.getBindingAdapterPosition());
                    }
                }
            }
        });
        helper.getView(R.id.input).setEnabled(!item.isSent());
        helper.getView(R.id.selData).setEnabled(!item.isSent());
        helper.getView(R.id.opera).setVisibility(item.isSent()?View.GONE:View.VISIBLE);
        // A new nested adapter is made on every bind. Its remove callback edits item.getItems() in
        // place and is ignored for sent rows.
        EditPlanSheetAdapter adapter = new EditPlanSheetAdapter(mContext);
        adapter.setItemClickListener(position -> {
            if(!item.isSent()){
                // intValue() makes this List.remove(int), removing by index; passing the boxed
                // Integer would call remove(Object) instead.
                item.getItems().remove(position.intValue());
                adapter.setNewData(item.getItems());
            }
        });
        // Chips wrap onto new rows, and vertical scrolling is turned off so the nested list does
        // not scroll inside the outer list.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                //是否可以滚动
                return false;
            }
        };
        ((RecyclerView)helper.getView(R.id.recyclerView)).setLayoutManager(manager);
        ((RecyclerView)helper.getView(R.id.recyclerView)).setAdapter(adapter);
        // Passes the row's sent state down to each chip, so EditPlanSheetAdapter hides the clear
        // icon on chips of sent rows.
        if (!ListUtils.isEmpty(item.getItems())){
            for (SheetBean tempBean:item.getItems()) {
                tempBean.setSent(item.isSent());
            }
        }
        // With no items, the chips are bound to a new empty list that is not attached to the bean.
        adapter.setNewData(ListUtils.isEmpty(item.getItems())?new ArrayList<>():item.getItems());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = ((EditText)helper.getView(R.id.input)).getText().toString();
                item.setContent(content);
            }
        };
        ((EditText)helper.getView(R.id.input)).addTextChangedListener(watcher);
        // Stored under the R.id.input key so the next bind of this holder can find and remove it.
        helper.getView(R.id.input).setTag(R.id.input, watcher);
        helper.getView(R.id.selData).setOnClickListener(v -> {
            if(itemClickListener!=null){
                // Sent rows ignore the tap even though selData is also disabled; the delete and
                // selectSheet handlers apply the same guard.
                if (item.isSent()){
                    return;
                }
                itemClickListener.changeDate(helper.getBindingAdapterPosition());
            }
        });
        helper.getView(R.id.delete).setOnClickListener(v -> {
            if(itemClickListener!=null){
                if (item.isSent()){
                    return;
                }
                itemClickListener.delete(helper.getBindingAdapterPosition());
            }
        });
        helper.getView(R.id.selectSheet).setOnClickListener(v -> {
            if(itemClickListener!=null){
                if (item.isSent()){
                    return;
                }
                itemClickListener.selectSheet(helper.getBindingAdapterPosition());
            }
        });
    }
    public interface ItemClickListener{
        void changeDate(int position);
        void delete(int position);
        void selectSheet(int position);
        void inputChange(int position);
    }
}
