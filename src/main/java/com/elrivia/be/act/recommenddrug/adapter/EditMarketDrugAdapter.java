/*
 * Binds MarketingDetailBean.DrugsBean entries into editable rows, each showing name, count,
 * specification and maker, a dose EditText, minus and plus icons and two tappable areas. The
 * adapter never changes the beans. Each tap or loss of focus computes a new dose string and passes
 * it, with the row position, to the OnEditDrugLister. Because getView fills et_day from
 * bean.getDayUseNum(), the listener must update the bean and refresh the list before a new value
 * stays shown.
 */
package com.elrivia.be.act.recommenddrug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.market.bean.MarketingDetailBean;
import com.elrivia.be.utils.ListUtils;

import java.text.DecimalFormat;
import java.util.List;

public class EditMarketDrugAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext;
	private List<MarketingDetailBean.DrugsBean> mDataList;
	public EditMarketDrugAdapter(Context context, List<MarketingDetailBean.DrugsBean> list){
		this.mContext = context;
		this.mDataList = list;
		mInflater = LayoutInflater.from(context);
	}

	public OnEditDrugLister getOnEditDrugLister() {
		return onEditDrugLister;
	}

	public void setOnEditDrugLister(OnEditDrugLister onEditDrugLister) {
		this.onEditDrugLister = onEditDrugLister;
	}

	/**
	 * Receives every row action. When it is null, taps and focus changes still toggle the minus
	 * icons but report nothing.
	 */
	OnEditDrugLister onEditDrugLister;
	/**
	 * Despite the parameter name entId, every call passes the row position in mDataList. num is
	 * the new dose already formatted, such as "2" or "0.5".
	 */
	public interface OnEditDrugLister{
		void selTimes(int entId);
		void selUseType(int entId);
		void reduceOne(int entId,String num);
		void addOne(int entId,String num);
		void inputNum(int entId,String num);
	}
	@Override
	public int getCount() {
		return ListUtils.isEmpty(mDataList)?0:mDataList.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the bean at that position.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder{
		private TextView tv1,tv2,tv3,tv4,tv5;
		private EditText et_day;//剂量
		private ImageView tv_day_del;
		private ImageView tv_day_del1;
		private ImageView tv_day_add;
		private TextView  tv_day_unit,tv_unit;

		private LinearLayout ll_day ,ll_method;
		private TextView tv_method_unit;

	}

	@Override
	public View getView(final int position, View cutView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; a recycled row reuses the holder
		// stored in its tag. Every text, visibility and listener below must therefore be set on
		// each call, or the row keeps what the previous item left.
		if (cutView==null){
			holder=new ViewHolder();
			cutView=mInflater.inflate(R.layout.item_editmarket_drug, null);
			holder.tv1 = (TextView) cutView.findViewById(R.id.tv1);
			holder.tv2 = (TextView) cutView.findViewById(R.id.tv2);
			holder.tv3 = (TextView) cutView.findViewById(R.id.tv3);
			holder.tv4 = (TextView) cutView.findViewById(R.id.tv4);
			holder.tv5 = (TextView) cutView.findViewById(R.id.tv5);
			holder.tv_day_unit = (TextView) cutView.findViewById(R.id.tv_day_unit);
			holder.tv_unit = (TextView) cutView.findViewById(R.id.tv_unit);

			holder.et_day = (EditText) cutView.findViewById(R.id.et_day);
			holder.tv_day_del = (ImageView) cutView.findViewById(R.id.tv_day_del);
			holder.tv_day_del1 = (ImageView) cutView.findViewById(R.id.tv_day_del1);
			holder.tv_day_add = (ImageView) cutView.findViewById(R.id.tv_day_add);
			holder.tv_method_unit = (TextView) cutView.findViewById(R.id.tv_method_unit);
			holder.ll_day = (LinearLayout) cutView.findViewById(R.id.ll_day);
			holder.ll_method = (LinearLayout) cutView.findViewById(R.id.ll_method);
			cutView.setTag(holder);
		}else {
			holder=(ViewHolder) cutView.getTag();
		}
		MarketingDetailBean.DrugsBean bean=mDataList.get(position);
		holder.tv1.setText(bean.getName());
		holder.tv2.setVisibility(View.GONE);
		holder.tv3.setText("x"+bean.getLastNum());
		holder.tv4.setText("规格："+bean.getStandard());
		holder.tv5.setText("厂家："+bean.getProducer());
		holder.tv_day_unit.setText(bean.getUseNumName());
		holder.tv_unit.setText(bean.getUnitName());

		holder.et_day.setText(bean.getDayUseNum());
		// Puts the cursor after the last character so typing appends to the dose.
		holder.et_day.setSelection(holder.et_day.getText().toString().length());
		// Shows tv_day_del when the dose is above zero and tv_day_del1 at zero or below. If the
		// text does not parse as a float, such as an empty dose, the exception is printed and both
		// icons keep the recycled row's visibility.
		try {
			boolean atZero=Float.valueOf(holder.et_day.getText().toString())<=0;
			holder.tv_day_del.setVisibility(atZero?View.GONE:View.VISIBLE);
			holder.tv_day_del1.setVisibility(atZero?View.VISIBLE:View.GONE);
		}catch (Exception e){
			e.printStackTrace();
		}
		holder.tv_method_unit.setText(bean.getUseType());
		// Listeners are recreated on every bind so they capture this call's position. Setting a
		// new one replaces the recycled row's old one rather than adding to it.
		holder.ll_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEditDrugLister!=null){
					onEditDrugLister.selTimes(position);
				}
			}
		});
		holder.ll_method.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEditDrugLister!=null){
					onEditDrugLister.selUseType(position);
				}
			}
		});
		final ViewHolder finalHolder = holder;
		holder.tv_day_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					float current=Float.valueOf(finalHolder.et_day.getText().toString());
					// At zero or below, a tap does nothing. Otherwise the dose drops by one but
					// never below zero, so 0.5 becomes 0 and 2.5 becomes 1.5.
					if (current<=0){}else {

						if ((current-1)<0){
							current=0;
						}else {
							current=current-1;
						}

						if (current<=0){
							finalHolder.tv_day_del.setVisibility(View.GONE);
							finalHolder.tv_day_del1.setVisibility(View.VISIBLE);
						}else {
							finalHolder.tv_day_del.setVisibility(View.VISIBLE);
							finalHolder.tv_day_del1.setVisibility(View.GONE);
						}

						// DecimalFormat(".0") keeps exactly one decimal and no leading zero, so
						// the fix-ups turn 0 from ".0" into "0", 0.5 from ".5" into "0.5", 2 from
						// "2.0" into "2", and leave 1.5 as "1.5".
						DecimalFormat df = new DecimalFormat(".0");
						String res=df.format(current);
						if (res.equals(".0")){
							res= String.valueOf("0");
						}

						if (res.startsWith(".")){
							res="0"+res;
						}
						if (res.endsWith(".0")){
							res=res.replace(".0","");
						}
						// The new value goes only to the listener; et_day is not rewritten here.
						if (onEditDrugLister!=null){
							onEditDrugLister.reduceOne(position,res);
						}
					}
				}catch (Exception e){
					e.printStackTrace();

				}
			}
		});
		holder.tv_day_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					float current=Float.valueOf(finalHolder.et_day.getText().toString());
					// There is no upper limit on the dose. Adding one to 0 gives 1 and switches
					// the icons to tv_day_del.
					current=(current+1);
					if (current<=0){
						finalHolder.tv_day_del.setVisibility(View.GONE);
						finalHolder.tv_day_del1.setVisibility(View.VISIBLE);
					}else {
						finalHolder.tv_day_del.setVisibility(View.VISIBLE);
						finalHolder.tv_day_del1.setVisibility(View.GONE);
					}

					DecimalFormat df = new DecimalFormat(".0");
					String res=df.format(current);
					if (res.equals(".0")){
						res= String.valueOf("0");
					}
					if (res.startsWith(".")){
						res="0"+res;
					}
					if (res.endsWith(".0")){
						res=res.replace(".0","");
					}

					if (onEditDrugLister!=null){
						onEditDrugLister.addOne(position,res);
					}
				}catch (Exception e){
					e.printStackTrace();

				}
			}
		});
		holder.et_day.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The typed dose is reported only when the field loses focus, normalised the same
				// way as the buttons, so a typed 3.0 is sent as "3"; typing by itself reports
				// nothing.
				if(!hasFocus){
					try {
						float current=Float.valueOf(finalHolder.et_day.getText().toString());
						if (current<=0){
							finalHolder.tv_day_del.setVisibility(View.GONE);
							finalHolder.tv_day_del1.setVisibility(View.VISIBLE);
						}else {
							finalHolder.tv_day_del.setVisibility(View.VISIBLE);
							finalHolder.tv_day_del1.setVisibility(View.GONE);
						}

						DecimalFormat df = new DecimalFormat(".0");
						String res=df.format(current);
						if (res.equals(".0")){
							res= String.valueOf("0");
						}
						if (res.startsWith(".")){
							res="0"+res;
						}
						if (res.endsWith(".0")){
							res=res.replace(".0","");
						}
						if (onEditDrugLister!=null){
							onEditDrugLister.inputNum(position,res);
						}
					}catch (Exception e){
						e.printStackTrace();

					}

				}
			}
		});
		return cutView;
	}
}
