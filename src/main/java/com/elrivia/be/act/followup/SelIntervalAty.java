/*
 * Lets the user set a follow-up interval count, a frequency count and a time unit, then hands them
 * back to the calling activity. onCreate reads the "interval", "freq" and "unit" extras
 * (defaulting to "2", "2" and "天"), findViews binds widgets and listeners, and setViews fills the
 * unit list used by the picker popup. The plus and minus buttons rewrite the two EditTexts, whose
 * text watchers recolor the matching underline views. Save checks that both fields are non-empty
 * and returns all three values under the same extra keys with RESULT_OK.
 */
package com.elrivia.be.act.followup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.wheelview.adapter.ChangeDatePopwindow;

import java.util.ArrayList;
import java.util.List;

public class SelIntervalAty extends BaseActivity implements View.OnClickListener {
	private LinearLayout sel1;
	private TextView  tv1,save,add1,add2;
	private View view1,view2;
	private RelativeLayout rl_reduce1,rl_reduce2;
	private EditText input1,input2;
	/**
	 * Unit choices for the picker popup; filled by initData and passed to ChangeDatePopwindow in
	 * initTimes.
	 */
	private List<String> intervalList = new ArrayList<String>();// 间隔日期
	/**
	 * These initial values are replaced in onCreate by the intent extras, and the same defaults
	 * are restored when an extra is empty.
	 */
	String interval="2",freq="2";
	String unit="天";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aty_selinterval);
		// The keys match the ones written in the save branch of onClick, so a caller can pass back
		// a previous result to edit it.
		interval=getIntent().getStringExtra("interval");
		freq=getIntent().getStringExtra("freq");
		unit=getIntent().getStringExtra("unit");
		if(StringUtil.isEmpty(interval)){
			interval=String.valueOf(2);
		}
		if(StringUtil.isEmpty(freq)){
			freq=String.valueOf(2);
		}
		if(StringUtil.isEmpty(unit)){
			unit="天";
		}
		findViews();
		setViews();
	}

	private void findViews() {
		((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
		findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_tv)).setText("复诊间隔与频率");
		save=(TextView)findViewById(R.id.save);
		tv1=(TextView)findViewById(R.id.tv1);
		add1=(TextView)findViewById(R.id.add1);
		add2=(TextView)findViewById(R.id.add2);
		view1=findViewById(R.id.view1);
		view2=findViewById(R.id.view2);
		rl_reduce1=(RelativeLayout)findViewById(R.id.rl_reduce1);
		rl_reduce2=(RelativeLayout)findViewById(R.id.rl_reduce2);
		input1=(EditText)findViewById(R.id.input1);
		input2=(EditText)findViewById(R.id.input2);
		// The text is set before the watchers are attached, so this prefill does not run
		// afterTextChanged; the underlines keep their layout colors until the first edit.
		input1.setText(interval);
		input2.setText(freq);
		tv1.setText(unit);
		input1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The underline turns dark (#333333) for any value except empty or "1", and light
				// gray otherwise; for example "2" gives dark and "1" gives gray.
				String content=input1.getText().toString().trim();
				if(!StringUtil.isEmpty(content)
						&&!content.equals("1")){
					view1.setBackgroundColor(Color.parseColor("#333333"));
				}else{
					view1.setBackgroundColor(Color.parseColor("#CCCCCC"));
				}
			}
		});
		input2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content=input2.getText().toString().trim();
				if(!StringUtil.isEmpty(content)
						&&!content.equals("1")){
					view2.setBackgroundColor(Color.parseColor("#333333"));
				}else{
					view2.setBackgroundColor(Color.parseColor("#CCCCCC"));
				}
			}
		});
		sel1 = (LinearLayout) findViewById(R.id.sel1);
		sel1.setOnClickListener(this);
		save.setOnClickListener(this);
		add1.setOnClickListener(this);
		add2.setOnClickListener(this);
		rl_reduce1.setOnClickListener(this);
		rl_reduce2.setOnClickListener(this);

	}
	
	private void initData() {
		// Clearing first keeps repeated calls from adding duplicate units.
		intervalList.clear();
		intervalList.add("天");
		intervalList.add("周");
		intervalList.add("月");
		intervalList.add("年");
	}

	private void setViews() {
		initData();
	}

	private void setBtnBlue(){
		save.setBackgroundResource(R.drawable.bg_btn_blue);
	}
	private void setBtnGray(){
		save.setBackgroundResource(R.drawable.bg_btn_gray);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			// Dismisses the application-wide dialog, if any, and ignores any exception it throws.
			BWApplication.getInstance().dismissDialog();
		}catch(Exception e){
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		try{
			BWApplication.getInstance().dismissDialog();
		}catch(Exception e){

		}
	}
	@Override
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Checks the interval and freq fields rather than the EditTexts, so it sees the values last
	 * stored by the add or reduce methods.
	 */
	private boolean checkIntervalAndFreq(){
		if(StringUtil.isEmpty(interval)
				||StringUtil.isEmpty(freq)){
			return false;
		}else{
			return true;
		}
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save:
			// The raw EditText text is read without trimming; the unit is read from tv1, which the
			// popup may have changed.
			interval=input1.getText().toString();
			freq=input2.getText().toString();
			if(StringUtil.isEmpty(interval)){
				Toast.makeText(XHThis, "请输入复诊间隔", Toast.LENGTH_SHORT).show();
				return;
			}
			if(StringUtil.isEmpty(freq)){
				Toast.makeText(XHThis, "请输入复诊频率", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("interval", interval);
			intent.putExtra("freq", freq);
			intent.putExtra("unit", tv1.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.sel1:
			initTimes();
			break;
		case R.id.rl_reduce1:
			reduceInterval();
			break;
		case R.id.rl_reduce2:
			reduceFreq();
			break;
		case R.id.add1:
			addInterval();
			break;
		case R.id.add2:
			addFreq();
			break;
		}

	}
	private void reduceInterval() {
		// An empty field or a value below 2 leaves things unchanged, so this button never takes
		// the value below 1; for example "3" becomes "2", while "1" stays "1".
		String content=input1.getText().toString().trim();
		if(StringUtil.isEmpty(content)){
			return;
		}
		int current=Integer.parseInt(content);
		if(current<2){
			return;
		}
		current--;
		interval=String.valueOf(current);
		// setText fires the text watcher, which recolors view1 for the new value.
		input1.setText(interval);
		// Puts the cursor after the new text.
		input1.setSelection(input1.getText().toString().length());
		if(checkIntervalAndFreq()){
			setBtnBlue();
		}else{
			setBtnGray();
		}
	}
	private void addInterval() {
		// An empty field counts as 1, so the first tap shows "2"; "5" becomes "6".
		String content=input1.getText().toString().trim();
		if(StringUtil.isEmpty(content)){
			content="1";
		}
		int current=Integer.parseInt(content);
		current++;
		interval=String.valueOf(current);
		input1.setText(interval);
		input1.setSelection(input1.getText().toString().length());
		if(checkIntervalAndFreq()){
			setBtnBlue();
		}else{
			setBtnGray();
		}
	}
	/**
	 * Same rules as reduceInterval, applied to input2 and freq.
	 */
	private void reduceFreq() {
		String content=input2.getText().toString().trim();
		if(StringUtil.isEmpty(content)){
			return;
		}
		int current=Integer.parseInt(content);
		if(current<2){
			return;
		}
		current--;
		freq=String.valueOf(current);
		input2.setText(freq);
		input2.setSelection(input2.getText().toString().length());
		if(checkIntervalAndFreq()){
			setBtnBlue();
		}else{
			setBtnGray();
		}
	}
	/**
	 * Same rules as addInterval, applied to input2 and freq.
	 */
	private void addFreq() {
		String content=input2.getText().toString().trim();
		if(StringUtil.isEmpty(content)){
			content="1";
		}
		int current=Integer.parseInt(content);
		current++;
		freq=String.valueOf(current);
		input2.setText(freq);
		input2.setSelection(input2.getText().toString().length());
		if(checkIntervalAndFreq()){
			setBtnBlue();
		}else{
			setBtnGray();
		}
	}
	private void initTimes() {
		// A new popup is built on each tap from intervalList; the chosen text goes into tv1, and
		// save returns it as "unit".
		ChangeDatePopwindow mChangeBirthDialog =  new ChangeDatePopwindow(XHThis, intervalList);
		mChangeBirthDialog.showAtLocation(tv1, Gravity.BOTTOM, 0, 0);
		mChangeBirthDialog.setBirthdayListener(new ChangeDatePopwindow.OnBirthListener() {
			@Override
			public void onClick(String text) {
				tv1.setText(text);
			}
		});
	}
}
