/*
 * Lists history records in a pull-to-refresh XListView, fetched from StudioListHis in pages of
 * size 20 with a status filter. Each getGoodOnHis call snapshots the refresh flag, takes a new
 * sequence number, and drops any response or error that is not from the latest request. Refresh
 * replaces the list and toggles the empty tip; load-more appends. A drop-down popup anchored at
 * the top bar picks one of five filters, maps it to the states code, restyles the options and
 * reloads from page 1.
 */
package com.elrivia.be.act.goodson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.R;
import com.elrivia.be.act.goodson.adapter.GoodOnHisAdapter;
import com.elrivia.be.act.goodson.bean.GoodOnHisBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsOnHistoryAty extends BaseActivity implements View.OnClickListener {
	
	private TextView right_tv;
	private ImageView right_tv_iv;
	private LinearLayout view_right;

	private XListView dataLv;
	GoodOnHisAdapter adapter;
	private RelativeLayout rl_empty_tip,rl_empty_none;
	private TextView tv_empty_tip;

	/**
	 * 1-based page number sent to the server; reset to 1 by refresh and by filter changes.
	 */
	private int page = 1;
	/**
	 * Page size sent to the server, and also the threshold: a refresh returning exactly this many
	 * items enables load-more.
	 */
	private int size = 20;

	/**
	 * True means the next response replaces the list; false means it appends.
	 */
	private boolean isReresh = true;

	/**
	 * Incremented by every request; callbacks compare their captured value against it. For
	 * example, if a filter change starts request 3 while request 2 is loading page 2, request 2's
	 * result is ignored.
	 */
	private int requestSeq = 0;

	List<GoodOnHisBean> data = new ArrayList<>();

	/**
	 * Server filter code. selStatus values 1 to 5 map to states 0, 1, 3, 2 and 4 respectively.
	 */
	private int states = 0;

	/**
	 * Which of tv1 to tv5 is highlighted; 1 (states 0) until the user picks another.
	 */
	private int selStatus = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aty_goodson_history);
		mInstance = this;
		findViews();
		setViews();
	}

	public static GoodsOnHistoryAty mInstance; // 声明一个当前Activity的实例，供其他地方获取

	private void findViews() {
		ImageView backIv = (ImageView) findViewById(R.id.left_iv);
		backIv.setImageResource(R.drawable.topbar_back);
		findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.left_iv).setOnClickListener(v -> finish());
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("历史记录");
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv_iv = (ImageView) findViewById(R.id.right_tv_iv);
		view_right = (LinearLayout) findViewById(R.id.view_right);

		right_tv_iv.setImageResource(R.drawable.sort_iv_bg);
		right_tv_iv.setVisibility(View.VISIBLE);
		right_tv.setText("筛选");
		right_tv.setVisibility(View.VISIBLE);

		// Starts the first load with page 1, isReresh true and states 0.
		getGoodOnHis();
	}

	private void setViews() {
		right_tv.setOnClickListener(this);
		view_right.setOnClickListener(this);
		dataLv = (XListView) findViewById(R.id.data_xlv);
		adapter = new GoodOnHisAdapter(XHThis, data);
		rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
		rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
		tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
		tv_empty_tip.setText("暂时没有记录哦～");
		dataLv.setAdapter(adapter);
		// Load-more stays off until a refresh returns a full page.
		dataLv.setPullLoadEnable(false);
		dataLv.setPullRefreshEnable(true);
		dataLv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isReresh = true;
				page = 1;
				getGoodOnHis();
			}

			@Override
			public void onLoadMore() {
				isReresh = false;
				// The page is advanced before the request; onError steps it back if this load-more
				// fails.
				page++;
				getGoodOnHis();
			}
		});
	}

	// 获取数据
	public void getGoodOnHis() {
		// Snapshots the mode, because isReresh can change before the asynchronous response
		// arrives.
		final boolean refresh = isReresh;
		final int seq = ++requestSeq;

		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
			@Override
			public Object onGo() {
				try {
					// The current page, size and states are read when the call is built inside
					// onGo.
					addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi("MyLiveListAty")
							.StudioListHis(String.valueOf(page), String.valueOf(size), String.valueOf(states)).
									compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
							.subscribeWith(new CommonSubscriber<List<GoodOnHisBean>>(XHThis, false, "加载中"){

								@Override
								public void onNext(List<GoodOnHisBean> beans) {
									super.onNext(beans);
									if (seq != requestSeq) {
										return;
									}
									if (refresh) {
										// On refresh, 20 items enable load-more and 13 disable it.
										// On load-more, only an empty page disables it, so a short
										// non-empty page leaves it on and the next pull returns
										// empty.
										if (beans != null && beans.size() == size) {
											dataLv.setPullLoadEnable(true);
										} else {
											dataLv.setPullLoadEnable(false);
										}
										dataLv.setPullRefreshEnable(true);
									} else {
										if (ListUtils.isEmpty(beans)) {
											dataLv.setPullLoadEnable(false);
										}
									}
									onLoad();
									if (beans != null) {
										if (refresh) {
											// A refresh drops old rows before adding; an empty
											// page swaps the list for the empty tip.
											data.clear();
											if (ListUtils.isEmpty(beans)) {
												rl_empty_tip.setVisibility(View.VISIBLE);
												dataLv.setVisibility(View.GONE);
											} else {
												data.addAll(beans);
												rl_empty_tip.setVisibility(View.GONE);
												dataLv.setVisibility(View.VISIBLE);
											}
										} else {
											if (!ListUtils.isEmpty(beans)) {
												data.addAll(beans);
											}
										}
										adapter.notifyDataSetChanged();
									} else {
										rl_empty_tip.setVisibility(View.VISIBLE);
										dataLv.setVisibility(View.GONE);
									}
								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
									if (seq != requestSeq) {
										return;
									}
									// Both indicators stop on any error, and a failed load-more
									// steps page back. Only a NullPointerException updates the
									// empty state here.
									onLoad();
									// For example, if loading page 3 fails, page returns to 2, so
									// the next pull asks for page 3 again.
									if (!refresh && !(e instanceof NullPointerException)) {
										page--;
									}
									if (e instanceof NullPointerException) {
										if (refresh) {
											rl_empty_tip.setVisibility(View.VISIBLE);
											dataLv.setVisibility(View.GONE);
										} else {
											dataLv.setPullLoadEnable(false);
										}
									}
								}

							}));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		},XHThis);
	}

	/**
	 * Stops both header and footer indicators and stamps the refresh time; used by success and
	 * error paths alike.
	 */
	private void onLoad() {
		dataLv.stopRefresh();
		dataLv.stopLoadMore();
		dataLv.setRefreshTime(DateUtil.getCurrentDate());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_iv:
				break;
			case R.id.right_tv:
			case R.id.view_right:
                showDropPopWindow();
                break;
		}
	}

	/**
	 * Applies the highlight for selStatus, then reloads page 1 in refresh mode with the new states
	 * code.
	 */
	private void changeSel() {
		reSetSel();
		switch (selStatus) {
			case 1:
				tv1.setBackgroundResource(R.drawable.bg_rect_littlemain);
				tv1.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
				states = 0;
				break;
			case 2:
				tv2.setBackgroundResource(R.drawable.bg_rect_littlemain);
				tv2.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
				states = 1;
				break;
			case 3:
				tv3.setBackgroundResource(R.drawable.bg_rect_littlemain);
				tv3.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
				// The mapping is not sequential: option 3 sends states 3 and option 4 sends states
				// 2.
				states = 3;
				break;
			case 4:
				tv4.setBackgroundResource(R.drawable.bg_rect_littlemain);
				tv4.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
				states = 2;
				break;
			case 5:
				tv5.setBackgroundResource(R.drawable.bg_rect_littlemain);
				tv5.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
				states = 4;
				break;
		}
		isReresh = true;
		page = 1;
		getGoodOnHis();
	}

	/**
	 * Same highlight and states mapping as changeSel but issues no request; used to show the
	 * current choice when the popup is rebuilt.
	 */
	private void onlyChangeSel(){
		reSetSel();
		switch (selStatus) {
			case 1:
				tv1.setBackgroundResource(R.drawable.bg_rect_littlemain);
				tv1.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
				states = 0;
				break;
			case 2:
				tv2.setBackgroundResource(R.drawable.bg_rect_littlemain);
				tv2.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
				states = 1;
				break;
			case 3:
				tv3.setBackgroundResource(R.drawable.bg_rect_littlemain);
				tv3.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
				states = 3;
				break;
			case 4:
				tv4.setBackgroundResource(R.drawable.bg_rect_littlemain);
				tv4.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
				states = 2;
				break;
			case 5:
				tv5.setBackgroundResource(R.drawable.bg_rect_littlemain);
				tv5.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
				states = 4;
				break;
		}
	}

	/**
	 * Greys out all five options so exactly one is highlighted afterwards.
	 */
	private void reSetSel(){
		tv1.setBackgroundResource(R.drawable.bg_rect_littelgray2);
		tv2.setBackgroundResource(R.drawable.bg_rect_littelgray2);
		tv3.setBackgroundResource(R.drawable.bg_rect_littelgray2);
		tv4.setBackgroundResource(R.drawable.bg_rect_littelgray2);
		tv5.setBackgroundResource(R.drawable.bg_rect_littelgray2);
		tv1.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
		tv2.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
		tv3.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
		tv4.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
		tv5.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
	}

	private View popupView;
	/**
	 * Reassigned each time the popup is built; reSetSel and both highlight methods use whichever
	 * set was created last.
	 */
	private TextView tv1,tv2,tv3,tv4,tv5;

	private void showDropPopWindow(){
		// A new popup and new option views are inflated on every open.
		popupView = LayoutInflater.from(this).inflate(R.layout.layout_drop_popwindow, null);
		final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
		tv1 = (TextView)popupView.findViewById(R.id.tv1);
		tv2 = (TextView)popupView.findViewById(R.id.tv2);
		tv3 = (TextView)popupView.findViewById(R.id.tv3);
		tv4 = (TextView)popupView.findViewById(R.id.tv4);
		tv5 = (TextView)popupView.findViewById(R.id.tv5);

		// Reflects the current filter in the freshly built options without reloading.
		onlyChangeSel();

		tv1.setOnClickListener(view -> {
            popupWindow.dismiss();
            selStatus = 1;
            changeSel();
        });
		tv2.setOnClickListener(view -> {
            popupWindow.dismiss();
            selStatus = 2;
            changeSel();
        });
		tv3.setOnClickListener(view -> {
            popupWindow.dismiss();
            selStatus = 3;
            changeSel();
        });
		tv4.setOnClickListener(view -> {
            popupWindow.dismiss();
            selStatus = 4;
            changeSel();
        });
		tv5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				selStatus = 5;
				changeSel();
			}
		});
		// A fixed 540×430 pixel size replaces the WRAP_CONTENT size given at construction.
		popupWindow.setWidth(540);
		popupWindow.setHeight(430);
		// 点击其他地方消失
		popupWindow.setOutsideTouchable(true);
		try {
			popupView.measure(0, 0);
		}catch (Exception ex){

		}
		backgroundAlpha(0.7f);
		// Shows the dimmed popup below right_tv, shifted 400 pixels left of it.
		popupWindow.showAsDropDown(right_tv,-400, 0);
		// Restores full opacity however the popup closes.
		popupWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));
	}


}
