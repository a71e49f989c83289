/*
 * A horizontal, centred row of small dot views that marks which page is shown. initIndicator
 * builds one dot per page and selects the first. setSelectedPage then switches the highlight, so
 * initIndicator must run first or the dot list is still null.
 */
package com.elrivia.be.easemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.elrivia.be.R;
import com.elrivia.be.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorView extends LinearLayout {

	private Context mContext = null;
	private int dotSize = 10;
	private int margins=1;
	private List<View> indicatorViews = null;

	public PageIndicatorView(Context context) {
		this(context, null);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		// The dot size (10) and margin (1) start as dp values and are turned into pixels once,
		// here. Each dot is then dotSize square with margins on all four sides.
		dotSize = DisplayUtil.dip2px(context, dotSize);
		margins=DisplayUtil.dip2px(mContext,margins);
	}

	/**
	 * 初始化indicator
	 * 
	 * @param count
	 */
	public void initIndicator(int count) {
		// A second call clears both the list and the child views, so dots never pile up across
		// calls.
		if (indicatorViews == null) {
			indicatorViews = new ArrayList<View>();
		} else {
			indicatorViews.clear();
			PageIndicatorView.this.removeAllViews();
		}

		LayoutParams params = new LayoutParams(dotSize, dotSize);
		params.setMargins(margins, margins, margins, margins);

		for (int i = 0; i < count; i++) {
			View view = new View(mContext);
			view.setBackgroundResource(R.drawable.dot_s_unsel);
			PageIndicatorView.this.addView(view, params);
			indicatorViews.add(view);
		}

		// With a count of 0 no dot is added and nothing is selected.
		if (indicatorViews.size() > 0) {
			indicatorViews.get(0).setBackgroundResource(R.drawable.dot_s_sel);
		}
	}

	/**
	 * 设置当前页面
	 */
	public void setSelectedPage(int selectedPage) {
		for (int i = 0; i < indicatorViews.size(); i++) {
			// A selectedPage outside 0..size-1 matches no index, so every dot shows as unselected.
			if (i == selectedPage) {
				indicatorViews.get(i).setBackgroundResource(R.drawable.dot_s_sel);
			} else {
				indicatorViews.get(i).setBackgroundResource(R.drawable.dot_s_unsel);
			}
		}
	}
}
