/*
 * Binds a list of ChufangData records to rows, each showing a diagnosis line, a pin badge and a
 * nested drug ListView that does not react to input. Row appearance depends on fields of each
 * record (isTop, isSel, isExpand) and on the adapter-wide edit flag, so a change to any of them is
 * shown only after notifyDataSetChanged. Pin and select taps are not handled here: they are passed
 * to a SetTopListiner that the owner registers. Tapping a row opens ChufangAddActivity with the
 * record id and the constructor's type. The nested list's height is recomputed from its children
 * on every bind.
 */
package com.elrivia.be.act.index.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.index.ChufangAddActivity;
import com.elrivia.be.act.person.adapter.ChufangItemAdapter;
import com.elrivia.be.constant.Constant;
import com.elrivia.be.presenter.data.ChufangData;
import com.elrivia.be.utils.DiagnosisUtils;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class XufangListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Activity mContext;
	private boolean isEdit = false;
	/**
	 * Replaced by the constructor argument and sent with each row tap under
	 * Constant.Exta_MyRoomType_Type.
	 */
	private int type = 3;
	private List<ChufangData> mDataList;

	public XufangListAdapter(Activity context, List<ChufangData> dataList,int type) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.type = type;
		// A null list becomes an empty one so getCount returns 0. A non-null list is kept as
		// given, so the caller's later edits appear after notifyDataSetChanged.
		if (dataList == null)
			mDataList = new ArrayList<>();
		else
			mDataList = dataList;
	}

	/**
	 * In edit mode every row shows its selection circle and hides the pin action. Pin taps are
	 * ignored while editing, and select taps are ignored otherwise.
	 */
	public void setEditFlag(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position, not the record, so callers must index their own list to get the
		// data.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public void setSetTopListiner(SetTopListiner setTopListiner) {
		this.setTopListiner = setTopListiner;
	}

	SetTopListiner setTopListiner;
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_chufang1, null);
			holder.tv_result = view.findViewById(R.id.tv_result);
			holder.lv_drugs = view.findViewById(R.id.lv_drugs);
			holder.foot = view.findViewById(R.id.view_foot);
			holder.selline = (LinearLayout) view.findViewById(R.id.selline);
			holder.total = (TextView) view.findViewById(R.id.total);
			holder.rlsel = (RelativeLayout) view.findViewById(R.id.rlsel);
			holder.sel = (ImageView) view.findViewById(R.id.sel);
			holder.topflag = (TextView) view.findViewById(R.id.topflag);
			holder.tv_settop = (TextView) view.findViewById(R.id.tv_settop);
			holder.iv = (ImageView) view.findViewById(R.id.iv);
			holder.tv =  view.findViewById(R.id.tv);
			// Keeps the nested list from taking focus or clicks away from the row.
			holder.lv_drugs.setEnabled(false);
			holder.lv_drugs.setClickable(false);
			holder.lv_drugs.setFocusable(false);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		final ChufangData data = mDataList.get(position);
		// Cleared because a recycled view may still show the previous row's count; it is set again
		// only when this record has items.
		holder.total.setText("");
		holder.tv_result.setText("临床诊断：" + DiagnosisUtils.getCheckResult(data.getDiagnosis()));

		if (data.isTop) {
			holder.topflag.setVisibility(View.VISIBLE);
			holder.tv_settop.setText("取消置顶");
			holder.tv_settop.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray));
		} else {
			holder.topflag.setVisibility(View.INVISIBLE);
			holder.tv_settop.setText("置顶处方");
			holder.tv_settop.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
		}
		if (isEdit) {
			holder.selline.setVisibility(View.VISIBLE);
			holder.tv_settop.setVisibility(View.INVISIBLE);
			if (data.isSel()) {
				holder.sel.setImageResource(R.drawable.oval_sel);
			} else {
				holder.sel.setImageResource(R.drawable.oval_unsel);
			}
		} else {
			holder.selline.setVisibility(View.GONE);
			holder.tv_settop.setVisibility(View.VISIBLE);

		}
		// Listeners are set again on every bind so they capture this row's data and position, not
		// those of the view's previous owner.
		holder.tv_settop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isEdit)
					return;
				// Passes the opposite of the current state, so a pinned row asks to be unpinned.
				if (setTopListiner != null)
					setTopListiner.setTop(data.getId(), !data.isTop);

			}
		});

		// Both the selection line and its container report the position and current selection; the
		// listener decides how to toggle.
		holder.selline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isEdit)
					if (setTopListiner != null)
						setTopListiner.selToDel(position, data.isSel);
			}
		});
		holder.rlsel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isEdit)
					if (setTopListiner != null)
						setTopListiner.selToDel(position, data.isSel);
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, ChufangAddActivity.class);
				intent.putExtra("itemId", data.getId());
				intent.putExtra(Constant.Exta_MyRoomType_Type, type);
				mContext.startActivity(intent);
			}
		});
		// Zero both for a null and for an empty item list.
		int dataSize =0;
		if (ListUtils.isEmpty(data.getItemList()) ) {
			dataSize = 0;
		}else{
			dataSize = data.getItemList().size();
		}
		if (data.getItemList() != null && data.getItemList().size() > 0) {
			holder.total.setText("共" + data.getItemList().size() + "个品种");
			holder.lv_drugs.setVisibility(View.VISIBLE);
			ChufangItemAdapter mAdapter = new ChufangItemAdapter(mContext, data.getItemList());
			// With more than two items the footer toggles between the first two and all of them.
			// For example, five items show two with "查看剩余" and show all five with "收起全部" once
			// expanded.
			if (dataSize > 2) {
				holder.foot.setVisibility(View.VISIBLE);
				holder.tv.setVisibility(View.VISIBLE);
				holder.foot.setOnClickListener(view1 -> {
					// Flips the flag on the stored record, so the next bind picks the slice to
					// show.
					mDataList.get(position).isExpand = !mDataList.get(position).isExpand;
					notifyDataSetChanged();
				});
				if (data.isExpand) {
					holder.iv.setImageResource(R.drawable.iv_up);
					holder.tv.setText("收起全部");
					mAdapter.setData(data.getItemList());
				} else {
					holder.iv.setImageResource(R.drawable.iv_down);
					holder.tv.setText("查看剩余");
					mAdapter.setData(data.getItemList().subList(0, 2));
				}
			} else {
				// Two or fewer items are always shown in full, and the footer keeps its space but
				// is hidden.
				holder.foot.setVisibility(View.INVISIBLE);
				mAdapter.setData(data.getItemList());
			}
			holder.lv_drugs.setAdapter(mAdapter);
			setListViewHeightBasedOnChildren(holder.lv_drugs);
		} else {
			holder.lv_drugs.setVisibility(View.GONE);
			holder.foot.setVisibility(View.INVISIBLE);
			holder.tv.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Sums each child's unconstrained measured height plus one divider between each pair. For
	 * example, three 60px rows with a 2px divider give 180 + 4 = 184px. getView calls this only
	 * when there is at least one item.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); //计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));//listView.getDividerHeight()获取子项间分隔符占用的高度
		//params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}


	static class ViewHolder {
		public TextView tv_settop;
		public TextView total;
		public ListView lv_drugs;
		public View foot;
		public TextView tv_result;
		public RelativeLayout rlsel;
		public LinearLayout selline;
		public ImageView sel;
		public TextView topflag;
		public ImageView iv;
		public TextView tv;
	}

	/**
	 * Lets the owning screen perform the pin change and the selection toggle, since the adapter
	 * only reports the taps.
	 */
	public interface SetTopListiner {
		void setTop(String mid, boolean isTop);

		void selToDel(int pos, boolean sel);
	}
}
