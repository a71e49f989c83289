/*
 * Lets the user pick one hospital from a paged list and returns its id and name to the calling
 * activity. onCreate binds the views, parses a province and city tree from an asset, and starts
 * DataGetAsyncTask with flags "0","0" to load a default list. Search, a city chosen in the popup
 * and the list's pull gestures rerun the same task with other flags. The shared fields keywordStr,
 * cityNameShow, cityIdShow and pageTmpNum feed each request. The confirm button needs a current
 * selection, which every successful load clears.
 */
package com.elrivia.be.act.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.lib.common.xlistview.XListView;
import cn.lib.common.xlistview.XListView.IXListViewListener;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.presenter.data.CityData;
import com.elrivia.be.presenter.data.HospitalData;
import com.elrivia.be.presenter.data.ProvinceData;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医院选择
 * 
 */
public class ChooseHospitalActivity extends BaseActivity implements IXListViewListener {
	private ImageView mTopLeftIv;// 头部左栏按钮
	private TextView mRightTv;// 头部右栏标题
	private XListView dataLv;
	private EditText searchEt;
	private TextView searchTv;
	private TextView cityShowTv;
	ChooseHospitalAdapter dataAdapter;
	/**
	 * Holds the chosen hospital's pkid as text; the confirm handler converts it with
	 * Integer.valueOf, so it must hold a decimal integer.
	 */
	private String selectId;
	private String selectName;
	private List<HospitalData> mData4Show = new ArrayList<HospitalData>();
	private TextView tv_emp;
	/**
	 * pageNum is the last page that loaded successfully, while pageTmpNum is the page being
	 * requested. For example, after page 2 loads, load-more asks for 3; if that request fails,
	 * pageNum stays 2 and the next load-more asks for 3 again.
	 */
	private int pageNum = 1;
	private int pageTmpNum = 1;
	private String keywordStr = "";
	private String provinceNameShow = "";
	private String cityNameShow = "";
	private String cityIdShow = "";
	private boolean isRefresh = true;
	private OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.left_iv) {
				finish();
			} else if (id == R.id.tv_search) {
				isRefresh = true;
				// A search always restarts at page 1 with flags "1","0", so the result replaces
				// the list instead of being appended.
				pageTmpNum = 1;
				new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),
						new String[] { "1", "0" });
			} else if (id == R.id.city_tv) {
				showCityPopWindow();
			} else if (id == R.id.right_tv) {
				if (StringUtil.isEmpty(selectId)) {
					Toast.makeText(getApplicationContext(), "请选择医院", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Integer.valueOf throws NumberFormatException if selectId is not numeric.
					bundle.putInt("selectId", Integer.valueOf(selectId));
					bundle.putString("selectName", selectName);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
	};
	private TextView city_title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_common_hospital);
		city_title_tv = (TextView) findViewById(R.id.city_title_tv);
		tv_emp = (TextView) findViewById(R.id.tv_emp);
		findViews();
		setViews();
		initProvinceDatas();
		// Flag "0" fetches the default hospitals, without keyword, city or page.
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[] { "0",
				"0" });
	}

	private void findViews() {
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText("医院");
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);
		mRightTv = (TextView) findViewById(R.id.right_tv);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText("确定");
		mRightTv.setOnClickListener(onClick);
		dataLv = (XListView) findViewById(R.id.data_xlv);
		searchEt = (EditText) findViewById(R.id.et_search);
		searchTv = (TextView) findViewById(R.id.tv_search);
		cityShowTv = (TextView) findViewById(R.id.city_tv);
	}

	private void setViews() {
		// Clearing the text only updates keywordStr through the watcher; the list reloads on the
		// next search, pull or city pick.
		findViewById(R.id.clear).setOnClickListener(v -> {
			searchEt.setText("");
		});
		searchTv.setOnClickListener(onClick);
		cityShowTv.setOnClickListener(onClick);

		dataAdapter = new ChooseHospitalAdapter(this, mData4Show);
		dataLv.setAdapter(dataAdapter);
		// Both pull gestures stay off until a keyword or city load succeeds, because only a
		// defaultFlag of 1 turns them on.
		dataLv.setPullLoadEnable(false);
		dataLv.setPullRefreshEnable(false);
		dataLv.setXListViewListener(this);
		dataLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count one leading row before the data, so tapped row 1 maps to
				// mData4Show index 0.
				selectId = mData4Show.get(position - 1).getPkid();
				selectName = mData4Show.get(position - 1).getName();
				dataAdapter.setSelectItem(position - 1);
			}
		});

		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the keyword current on every edit; the next request reads it from the
				// background thread.
				keywordStr = s + "";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Ends the refresh and load-more indicators whether or not the request succeeded.
	 */
	private void onLoad() {
		dataLv.stopRefresh();
		dataLv.stopLoadMore();
		dataLv.setRefreshTime(DateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		pageTmpNum = 1;
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[] { "1",
				"0" });
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// Requests the page after the last committed one; flag "2" makes onPostExecute append
		// rather than replace.
		pageTmpNum = pageNum + 1;
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[] { "1",
				"2" });
	}

	/**
	 * ps[0] becomes defaultFlag (0 for the default list, 1 for the keyword and city list). ps[1]
	 * becomes refreshType (0 or 1 replaces the list, 2 appends to it). Each instance holds its own
	 * MasterApi, whose parsed list and next-page flag are read back in onPostExecute.
	 */
	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		MasterApi restApi = new MasterApi();
		int defaultFlag = 0;
		int refreshType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.getInstance(XHThis).start("加载中");
		}

		@Override
		protected String doInBackground(String... ps) {
			// Runs off the main thread and reads the activity's keyword, city and page fields as
			// they are at this moment.
			defaultFlag = Integer.valueOf(ps[0]);
			refreshType = Integer.valueOf(ps[1]);
			if (defaultFlag == 0)
				return restApi.defaultHospitalsGet();
			else
				refreshType = Integer.valueOf(ps[1]);
			return restApi.hospitallistGet(keywordStr, cityNameShow, cityIdShow, pageTmpNum);
		}

		@Override
		protected void onPostExecute(String result) {
			LoadingDialog.getInstance(XHThis).stop();
			onLoad();
			// Any result other than the exact success text is treated as an error message and
			// shown as a toast.
			if (result.equals("Request Success")) {
				selectId = "";
				selectName = "";
				List<HospitalData> datas = restApi.getHospitalList();
				// The page number is committed only here, on success, so a failed load-more can be
				// retried with the same page.
				pageNum = pageTmpNum;
				// Only replacing loads clear the list, reset the check mark and decide whether the
				// empty-view text shows. Appending loads leave the existing rows and the empty
				// view untouched.
				if (refreshType == 0 || refreshType == 1) {
					dataAdapter.setSelectItem(-1);
					mData4Show.clear();
					if (ListUtils.isEmpty(datas)) {
						tv_emp.setVisibility(View.VISIBLE);
					} else {
						tv_emp.setVisibility(View.GONE);
					}
				}
				if (datas != null && datas.size() > 0)
					mData4Show.addAll(datas);

				// Only keyword or city results page: load-more stays on while the API reports a
				// next page. The default list disables both gestures.
				if (defaultFlag == 1) {
					dataLv.setPullRefreshEnable(true);
					if (restApi.hasNextPage()) {
						dataLv.setPullLoadEnable(true);
					} else {
						dataLv.setPullLoadEnable(false);
					}
				} else {
					dataLv.setPullLoadEnable(false);
					dataLv.setPullRefreshEnable(false);
				}
				if (dataAdapter != null)
					dataAdapter.notifyDataSetChanged();

			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * provinceListA is filled once in onCreate. areaList holds the cities shown in the popup and
	 * keeps its contents between openings.
	 */
	private List<ProvinceData> provinceListA = new ArrayList<ProvinceData>();
	List<CityData> areaList = new ArrayList<CityData>();

	private void showCityPopWindow() {
		View pop_container = LayoutInflater.from(this).inflate(R.layout.pop_city_select, null);
		final PopupWindow pop = new PopupWindow(pop_container, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final TextView tv_province, tv_area;
		tv_province = (TextView) pop_container.findViewById(R.id.tv_province);
		tv_area = (TextView) pop_container.findViewById(R.id.tv_area);
		ListView provinceXLv = (ListView) pop_container.findViewById(R.id.city_xlv);
		final ListView areaXLv = (ListView) pop_container.findViewById(R.id.area_xlv);

		final CommonCityAdapter provinceAdapter = new CommonCityAdapter(this, provinceListA);
		provinceXLv.setAdapter(provinceAdapter);
		provinceAdapter.setSelectItem(provinceNameShow);
		// On the first opening, shows the cities of the first province. This needs provinceListA
		// to hold at least one province.
		if (areaList.size() == 0) {
			List<CityData> list = provinceListA.get(0).getCityList();
			if (list != null && list.size() > 0)
				areaList.addAll(list);
		}
		final CommonAreaAdapter areaAdapter = new CommonAreaAdapter(this, areaList);
		areaXLv.setAdapter(areaAdapter);
		areaAdapter.setSelectItem(cityNameShow);
		tv_province.setText(provinceNameShow + "");
		tv_area.setText(StringUtil.isEmpty(cityNameShow) ? "请选择" : cityNameShow);
		provinceXLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Tapping a province only stages its name in provinceNameTmp and refills the city
				// list; nothing reloads until a city is tapped.
				provinceNameTmp = provinceListA.get(pos).getName();
				tv_province.setText(provinceNameTmp);
				provinceAdapter.setSelectItem(provinceNameTmp);
				areaList.clear();
				List<CityData> list = provinceListA.get(pos).getCityList();
				if (list != null && list.size() > 0)
					areaList.addAll(list);
				tv_area.setText("请选择");
				areaAdapter.notifyDataSetChanged();
			}
		});
		areaXLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// A city tap commits the staged province and the city name, resets paging and the
				// selection, and reloads with flags "1","0" before closing the popup.
				provinceNameShow = provinceNameTmp;
				cityNameShow = areaList.get(pos).getName();
				city_title_tv.setVisibility(View.GONE);
				cityShowTv.setText(provinceNameShow + "  " + cityNameShow);
				pageTmpNum = 1;
				selectId = "";
				selectName = "";
				new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),
						new String[] { "1", "0" });
				pop.dismiss();
			}
		});

		pop.setBackgroundDrawable(new ColorDrawable(0x33000000));
		pop.setAnimationStyle(R.style.LightPopDialogAnim);
		final View ll_popup = pop_container.findViewById(R.id.ll_popup);
		pop.setOutsideTouchable(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Touches land on the full-width container; a release above or below ll_popup's vertical
		// span dismisses the popup. Returning true consumes every touch on the container.
		pop_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = ll_popup.getTop();
				int bottom = ll_popup.getBottom();
				int y = (int) event.getY();
				Log.e("yu", "y=>" + y + "==>height==>" + height + "==>>bottom=>>" + bottom);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height || y > bottom) {
						pop.dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Parses the "district" asset as a JSON array of provinces. Each entry has "v" for the id, "n"
	 * for the name and an optional "c" array of cities with the same keys. Any exception is only
	 * printed, leaving whatever provinces were added before it.
	 */
	private void initProvinceDatas() {
		try {
			String districtJsonStr = CommonUtils.readAssetsTxt(getApplicationContext(), "district");
			provinceListA.clear();
			JSONArray jsonArray = new JSONArray(districtJsonStr);
			JSONObject provinceObj = null;
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					provinceObj = jsonArray.optJSONObject(i);
					ProvinceData pd = new ProvinceData();
					pd.setId(provinceObj.optString("v"));
					pd.setName(provinceObj.optString("n"));
					JSONArray cityArray = provinceObj.optJSONArray("c");
					List<CityData> cityList = new ArrayList<CityData>();
					if (cityArray != null && cityArray.length() > 0) {
						JSONObject cityObj = null;
						for (int j = 0; j < cityArray.length(); j++) {
							cityObj = cityArray.optJSONObject(j);
							CityData cd = new CityData();
							cd.setId(cityObj.optString("v"));
							cd.setName(cityObj.optString("n"));
							cityList.add(cd);
						}
					}
					pd.setCityList(cityList);
					provinceListA.add(pd);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Province staged in the city popup, committed to provinceNameShow only when a city is picked.
	 */
	String provinceNameTmp = "";
}
