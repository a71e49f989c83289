/*
 * Creates or edits one question: its title, a required switch, a type set by three tabs (0, 1 or
 * 3) and, for types other than 3, a list of option texts. In edit mode the fields are filled from
 * the serialized QuestionBankBean passed as the "obj" extra. Option rows live in optList, which
 * the list adapter, the single-add footer and the bulk-add popup all change. Saving checks the
 * input, posts a JSON body through BaseHttpUtils.goAuthorization, then stores the returned
 * question in BWApplication.problemMap under its id and closes the screen.
 */
package com.elrivia.be.act.question;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.question.adapter.EditProOptionAdapter;
import com.elrivia.be.act.question.bean.QuestionBankBean;
import com.elrivia.be.act.question.bean.QuestionBankBean.OptionsBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建问题
 * 编辑问题
 */
public class EditProblemAty extends BaseActivity implements View.OnClickListener {

	/**
	 * Latest created instance; onDestroy clears it only while it still points at that instance, so
	 * an older screen being destroyed does not wipe a newer one's reference.
	 */
	public static EditProblemAty mInstance;
	private TextView sure;
	private EditText input_title;
	private ImageView ivmust;
	private LinearLayout tab_only, tab_more,tab_ask;
	private ImageView iv_only, iv_more,iv_ask;
	private ListViewForScrollView listview;
	LinearLayout addone;
	TextView addmore;
	private LinearLayout lv_listview;
	private boolean isEdit;
	/**
	 * Starts true to match the sw_right switch image that findViews sets for a new question.
	 */
	private boolean isMust = true;
	/**
	 * Only 0, 1 and 3 are set here; 3 hides the option list and leaves options out of both
	 * validation and the request.
	 */
	private int type = 0;
	/**
	 * Handed to the adapter; each add, remove or reload below is followed by notifyDataSetChanged.
	 */
	private List<OptionsBean> optList = new ArrayList<>();
	private QuestionBankBean obj;
	EditProOptionAdapter editAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aty_editproblem);
		mInstance = this;
		// Both extras are read before findViews, because findViews branches on isEdit and initData
		// reads obj.
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		obj = (QuestionBankBean) getIntent().getSerializableExtra("obj");
		findViews();
		setViews();
	}

	private void findViews() {
		((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
		findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.left_iv).setOnClickListener(v -> finish());

		input_title = (EditText) findViewById(R.id.input_title);
		ivmust = (ImageView) findViewById(R.id.ivmust);
		tab_only = (LinearLayout) findViewById(R.id.tab_only);
		tab_more = (LinearLayout) findViewById(R.id.tab_more);
		tab_ask = (LinearLayout) findViewById(R.id.tab_ask);
		iv_only = (ImageView) findViewById(R.id.iv_only);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		iv_ask = (ImageView) findViewById(R.id.iv_ask);
		 lv_listview = (LinearLayout) findViewById(R.id.lv_listview);
		listview = (ListViewForScrollView) findViewById(R.id.listview);
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		tab_only.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		tab_ask.setOnClickListener(this);
		ivmust.setOnClickListener(this);

		editAdapter = new EditProOptionAdapter(XHThis, optList);
		editAdapter.setEditProblemListiner(new EditProOptionAdapter.EditProblemListiner() {
			@Override
			public void delete(int position) {
				// The position comes from the adapter row, so it indexes optList directly.
				optList.remove(position);
				editAdapter.notifyDataSetChanged();
			}

			@Override
			public void editProblem(int position, String s) {
				// The text is written into the existing bean without a notify, so the row is not
				// redrawn while typing; saveOrUpdateQuestion reads the value from here.
				optList.get(position).setValue(s);
			}
		});
		listview.setAdapter(editAdapter);

		View view = LayoutInflater.from(XHThis).inflate(R.layout.foot_option, null);
		 addone = view.findViewById(R.id.addone);
		 addmore = view.findViewById(R.id.addmore);

		addone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends a blank option; hasNullValue rejects it at save time unless it is filled
				// in.
				QuestionBankBean.OptionsBean bean = new QuestionBankBean.OptionsBean();
				bean.setValue("");
				optList.add(bean);
				editAdapter.notifyDataSetChanged();
			}
		});

		addmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddMorePopWindow();
			}
		});

		// The footer holding the two add buttons is attached after the adapter is set.
		listview.addFooterView(view);
		// 编辑问题
		if (isEdit) {
			((TextView) findViewById(R.id.title_tv)).setText("编辑问题");
			// Runs only after editAdapter exists, because initData calls notifyDataSetChanged on
			// it.
			initData();
		} else {
			((TextView) findViewById(R.id.title_tv)).setText("新建问题");
			ivmust.setImageResource(R.drawable.sw_right);
		}
	}

	/**
	 * Copies title, required flag, type and options from obj; when obj is null nothing changes and
	 * the defaults stay.
	 */
	private void initData() {
		if (obj != null) {
			input_title.setText(obj.getQuestionDesc());
			// Moves the cursor to the end of the loaded title.
			input_title.setSelection(input_title.getText().toString().length());
			isMust = obj.isRequired();
			if (isMust) {
				ivmust.setImageResource(R.drawable.sw_right);
			} else {
				ivmust.setImageResource(R.drawable.sw_left);
			}
			type = obj.getType();
			// Type UI is refreshed before the options are loaded, so the list's visibility is
			// already set when it is filled.
			changeType();
			// Clearing first replaces the list instead of appending to it.
			optList.clear();
			optList.addAll(obj.getOptions());
			editAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * resetTypeUI marks every tab unselected and hides the list, then the matching case selects
	 * one tab; types 0 and 1 show the list, 3 keeps it hidden, and any other value leaves every
	 * tab unselected.
	 */
	private void changeType() {
		resetTypeUI();
		switch (type) {
		case 0:
			iv_only.setImageResource(R.drawable.oval_sel);
			lv_listview.setVisibility(View.VISIBLE);
			break;
		case 1:
			iv_more.setImageResource(R.drawable.oval_sel);
			lv_listview.setVisibility(View.VISIBLE);
			break;
		case 3:
			iv_ask.setImageResource(R.drawable.oval_sel);
			lv_listview.setVisibility(View.GONE);
			break;
		}
	}

	private void resetTypeUI() {
		iv_only.setImageResource(R.drawable.oval_unsel);
		iv_more.setImageResource(R.drawable.oval_unsel);
		iv_ask.setImageResource(R.drawable.oval_unsel);
		lv_listview.setVisibility(View.GONE);
	}


	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Closes any dialog held by the application object; any exception it throws is
			// ignored.
			BWApplication.getInstance().dismissDialog();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			BWApplication.getInstance().dismissDialog();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInstance == this) {
			mInstance = null;
		}
	}


	private void setViews() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tab_only) {
			type = 0;
			changeType();
		} else if (id == R.id.tab_more) {
			type = 1;
			changeType();
		} else if (id == R.id.tab_ask) {
			type = 3;
			changeType();
		} else if (id == R.id.ivmust) {
			// Each tap flips the flag and swaps the switch image between sw_right (required) and
			// sw_left.
			isMust = !isMust;
			if (isMust) {
				ivmust.setImageResource(R.drawable.sw_right);
			} else {
				ivmust.setImageResource(R.drawable.sw_left);
			}
		} else if (id == R.id.sure) {
			saveOrUpdateQuestion();
		}
	}

	/**
	 * Checks run in order and stop at the first toast: an empty title, then, for types other than
	 * 3, fewer than two options (e.g. one option), then any blank option (e.g. three options with
	 * one "").
	 */
	private void saveOrUpdateQuestion() {
		String questionDesc = input_title.getText().toString();
		if (StringUtil.isEmpty(questionDesc)) {
			ViewHub.showToast(XHThis, "请输入问题名称");
			return;
		}

		if (type != 3) {
			if (ListUtils.isEmpty(optList) || optList.size() < 2) {
				ViewHub.showToast(XHThis, "请选择至少两个选项");
				return;
			}
			if (hasNullValue()) {
				ViewHub.showToast(XHThis, "请输入选项名称");
				return;
			}
		}

		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
			@Override
			public Object onGo() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("questionDesc", questionDesc);
					if (isEdit) {
						// An edited question sends its own id as a string; a new one sends "0".
						jsonObject.put("questionId", String.valueOf(obj.getQuestionId()));
					} else {
						jsonObject.put("questionId", String.valueOf(0));
					}
					jsonObject.put("required", isMust);
					jsonObject.put("type", type);
					JSONArray options = new JSONArray();
					// Each option is sent with an empty "key" and its text as "value"; for type 3
					// the "options" field is left out entirely.
					if (type != 3) {
						for (OptionsBean optionsBean : optList) {
							JSONObject jsonObject1 = new JSONObject();
							jsonObject1.put("key", "");
							jsonObject1.put("value", optionsBean.getValue());
							options.put(jsonObject1);
						}
						jsonObject.put("options", options);
					}
					RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
					addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).saveOrUpdateQuestion(body).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).subscribeWith(new CommonSubscriber<QuestionBankBean>(XHThis, true, "提交数据中...") {
						@Override
						public void onNext(QuestionBankBean questionDetailBean) {
							super.onNext(questionDetailBean);
							if (null != questionDetailBean) {
								if (isEdit) {
									// The old id is removed first, so if the server returns a
									// different id the stale entry does not remain next to the new
									// one.
									BWApplication.problemMap.remove(obj.getQuestionId());
								}
								BWApplication.problemMap.put(questionDetailBean.getQuestionId(), questionDetailBean);
								ViewHub.showivToast("操作成功");
								finish();
							}
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							ViewHub.showToast(XHThis, "保存失败");
						}
					}));
				} catch (JSONException e) {
					// A JSON error is only printed; no request is sent and the screen stays open.
					e.printStackTrace();
				}
				return null;
			}
		}, XHThis);
	}

	/**
	 * 编辑内容检测
	 */
	private boolean hasNullValue() {
		// Returns true at the first option whose value StringUtil.isEmpty reports; an empty list
		// gives false.
		for (OptionsBean o : optList) {
			if (StringUtil.isEmpty(o.getValue())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Shows a full-screen, focusable popup for entering several options at once, centered on
	 * parent_ll; backgroundAlpha(0.7f) dims the screen, and the dismiss listener restores it with
	 * backgroundAlpha(1f).
	 */
	private void showAddMorePopWindow() {
		View commentView = LayoutInflater.from(EditProblemAty.this).inflate(R.layout.pop_option_addmore, null);
		final PopupWindow popupWindow = new PopupWindow(commentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		EditText input = commentView.findViewById(R.id.input);
		TextView cancelTv = commentView.findViewById(R.id.cancel);
		TextView sureTv = commentView.findViewById(R.id.sure);

		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		sureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the input is checked, so empty input closes it and shows
				// only a toast.
				popupWindow.dismiss();
				String content = input.getText().toString();
				if (StringUtil.isEmpty(content)) {
					ViewHub.showToast(XHThis, "请输入选项");
					return;
				}

				addMoreOption(content);
			}
		});

		popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
		popupWindow.setOutsideTouchable(true);
		try {
			// Measurement errors are swallowed; the popup is shown either way.
			commentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		} catch (Exception e) {
		}
		backgroundAlpha(0.7f);
		popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * 按行拆分并添加选项
	 * @param content
	 */
	private void addMoreOption(String content) {
		// One option per line: "A\n\nB" adds "A", "" and "B", and the blank one later blocks
		// saving; String.split drops trailing empty strings, so "A\n" adds only "A".
		String[] options = content.split("\n");
		for (String s : options) {
			QuestionBankBean.OptionsBean optionsBean = new QuestionBankBean.OptionsBean();
			optionsBean.setValue(s);
			optList.add(optionsBean);
		}
		editAdapter.notifyDataSetChanged();
	}

}
