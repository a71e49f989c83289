/*
 * Lets the user create or edit a question category, made of a name typed into the title field and
 * an ordered list of questions. The questions are held in the shared BWApplication.problemMap,
 * keyed by question id. In edit mode initData seeds that map from the passed category, and
 * onResume rebuilds resList from the map's values each time the screen comes back to the front.
 * Reordering and deleting change resList and the map together. commit builds a new
 * QuestionTypeBean from the name and resList, then either replaces entry lastEditPos of
 * BWApplication.typeMap or appends it, and finish clears problemMap.
 */
package com.elrivia.be.act.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.question.adapter.MyProblemAdapter;
import com.elrivia.be.act.question.bean.QuestionBankBean;
import com.elrivia.be.act.question.bean.QuestionTypeBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddQuestionTypeAty extends BaseActivity implements View.OnClickListener {
	public static final int REQ_EDITPROBLEM = 1011;
	private EditText input_title;
	private TextView sure;
	PopupWindow popupWindow;

	List<QuestionBankBean> resList = new ArrayList<QuestionBankBean>();
	MyProblemAdapter myProblemAdapter;

	LinearLayout addproblem, view_right, line1, line2;
	ListView listview;
	TextView right_tv;
	/**
	 * True when the screen was opened to edit an existing category; it picks the title text,
	 * whether initData runs, and how commit stores the result.
	 */
	private boolean isEdit;
	/**
	 * Index in BWApplication.typeMap to overwrite on commit; -1 when the intent has no "pos",
	 * which makes commit append instead.
	 */
	private int lastEditPos;
	private QuestionTypeBean obj;
	/**
	 * Index of the question last handed to the edit screen; stays -1 until editProblem runs.
	 */
	private int curEditPos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 渲染布局
		super.setContentView(R.layout.aty_addquestiontype);

		mInstance = this;
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		lastEditPos = getIntent().getIntExtra("pos", -1);
		obj = (QuestionTypeBean) getIntent().getSerializableExtra("obj");

		// 初始化视图
		findViews();
		setViews();
	}

	private void findViews() {
		ImageView lefticon = ((ImageView) this.findViewById(R.id.left_iv));
		lefticon.setImageResource(R.drawable.topbar_back);
		this.findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
		this.findViewById(R.id.left_iv).setOnClickListener(v -> {
			finish();
		});

		((TextView) findViewById(R.id.title_tv)).setText("添加分类及题目");

		listview = (ListView) findViewById(R.id.listview);
		right_tv = (TextView) findViewById(R.id.right_tv);
		view_right = (LinearLayout) findViewById(R.id.view_right);
		right_tv.setText("添加问题");
		right_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
		input_title = (EditText) findViewById(R.id.input_title);
		addproblem = (LinearLayout) findViewById(R.id.addproblem);
		sure = (TextView) findViewById(R.id.sure);
		line1 = (LinearLayout) findViewById(R.id.line1);
		line2 = (LinearLayout) findViewById(R.id.line2);

		right_tv.setOnClickListener(this);
		view_right.setOnClickListener(this);
		line2.setOnClickListener(this);
		line1.setOnClickListener(this);
		sure.setOnClickListener(this);

		// The adapter is built on this same list object, so later clear/addAll calls followed by
		// notifyDataSetChanged are what refresh the ListView.
		resList.clear();
		myProblemAdapter = new MyProblemAdapter(XHThis, resList);
		myProblemAdapter.setMoveLisitner(new MyProblemAdapter.MoveLisitner() {
			@Override
			public void moveUp(int pos) {
				// Index 0 cannot move further up, so only a toast is shown.
				if (pos == 0) {
					ViewHub.showToast(XHThis, "已经移到最前面了哦");
					return;
				}
				// After the swap the map is emptied and refilled from resList, because onResume
				// rebuilds resList from the map's values; e.g. [A,B,C] with moveUp(2) becomes
				// [A,C,B] and the map is re-put as A, C, B.
				Collections.swap(resList, pos, pos - 1);
				BWApplication.problemMap.clear();
				for (QuestionBankBean bean : resList) {
					BWApplication.problemMap.put(bean.getQuestionId(), bean);
				}
				myProblemAdapter.notifyDataSetChanged();
			}

			@Override
			public void moveDown(int pos) {
				// The last index cannot move further down.
				if (pos == (resList.size() - 1)) {
					ViewHub.showToast(XHThis, "已经移到最后了哦");
					return;
				}
				Collections.swap(resList, pos, pos + 1);
				BWApplication.problemMap.clear();
				for (QuestionBankBean bean : resList) {
					BWApplication.problemMap.put(bean.getQuestionId(), bean);
				}
				myProblemAdapter.notifyDataSetChanged();
			}

			@Override
			public void deleteProblem(int pos) {
				// Removal only happens once the user confirms in the popup, through delData.
				showDelPopWindow("确定删除该问题？", pos);
			}

			@Override
			public void editProblem(int pos) {
				curEditPos = pos;
				// The chosen bean is passed to EditProblemAty with isEdit set, and its index is
				// kept in curEditPos.
				startActivity(new Intent(XHThis, EditProblemAty.class).putExtra("isEdit", true).putExtra("obj", resList.get(pos)));
			}
		});
		listview.setAdapter(myProblemAdapter);

		if (isEdit) {
			((TextView) findViewById(R.id.title_tv)).setText("编辑分类及题目");
			initData();
		} else {
			((TextView) findViewById(R.id.title_tv)).setText("添加分类及题目");
		}
	}

	private void initData() {
		// Without a passed category the title stays empty and the map is left as it is.
		if (obj != null) {
			input_title.setText(obj.getCategoryName());
			input_title.setSelection(input_title.getText().toString().length());
			// Each question is stored under its id, so two questions with the same id end up as
			// one entry.
			for (QuestionBankBean bean : obj.getQuestions()) {
				BWApplication.problemMap.put(bean.getQuestionId(), bean);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With questions present, the empty-state block is hidden and the list plus the "add
		// question" button are shown; otherwise the reverse.
		if (!ListUtils.isEmpty(BWApplication.problemMap)) {
			addproblem.setVisibility(View.GONE);
			view_right.setVisibility(View.VISIBLE);
			right_tv.setVisibility(View.VISIBLE);
			listview.setVisibility(View.VISIBLE);
			resList.clear();
			// resList is rebuilt on every resume, so questions put into the map while other
			// screens were open appear here.
			resList.addAll(BWApplication.problemMap.values());
			myProblemAdapter.notifyDataSetChanged();
			findViewById(R.id.view).setVisibility(View.INVISIBLE);
		} else {
			addproblem.setVisibility(View.VISIBLE);
			view_right.setVisibility(View.GONE);
			right_tv.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			findViewById(R.id.view).setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public void finish() {
		super.finish();

		// Clearing the shared map on every exit path, the back arrow included, keeps questions
		// from this session out of the next time the screen opens.
		BWApplication.problemMap.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// "From bank" opens QuestionBankAty, and "new question" opens EditProblemAty.
			case R.id.line1:
				// 从题库添加
				startActivity(new Intent(XHThis, QuestionBankAty.class));
				break;
			case R.id.view_right:
			case R.id.right_tv:
				// 点了添加问题弹窗
				showAddProblemPopWindow();
				break;
			case R.id.line2:
				// 新建问题
				startActivity(new Intent(XHThis, EditProblemAty.class));
				break;
			case R.id.sure:
				commit();
				break;
			default:
				break;
		}
	}

	// 删除指定位置的数据
	private void showDelPopWindow(String hint, int position) {
		// A full-screen focusable popup with confirm and cancel; confirm dismisses it first and
		// then deletes the row at position.
		View popView = LayoutInflater.from(this).inflate(
				R.layout.pop_content_sureandcancel, null);
		final PopupWindow popupWindow = new PopupWindow(popView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		TextView sure = (TextView) popView.findViewById(R.id.tv_item_ok);
		TextView cancle = (TextView) popView.findViewById(R.id.tv_item_cancel);
		TextView content = (TextView) popView.findViewById(R.id.tv_content);
		content.setText(hint);
		sure.setOnClickListener(arg0 -> {
            popupWindow.dismiss();
            delData(position);
        });

		cancle.setOnClickListener(arg0 -> popupWindow.dismiss());

		popupWindow.setOutsideTouchable(true);

		try {
			// A measuring failure is only printed; the popup is still shown.
			popView.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The window is dimmed to 0.7 while the popup is up; the dismiss listener restores it to 1
		// however the popup closes.
		backgroundAlpha(0.7f); // 透明度
		popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
	}

	// 删除数据
	private void delData(int position) {
		// The map entry must be removed before the list entry, because its key is read from
		// resList.get(position).
		BWApplication.problemMap.remove(resList.get(position).getQuestionId());

		resList.remove(position);
		myProblemAdapter.notifyDataSetChanged();

	}

	// 添加问题弹窗
	private void showAddProblemPopWindow() {
		View popView = LayoutInflater.from(XHThis).inflate(
				R.layout.pop_addproblem_bottom, null);
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		LinearLayout sure = (LinearLayout) popView.findViewById(R.id.sure);
		LinearLayout cancle = (LinearLayout) popView.findViewById(R.id.cancel);

		// In this popup "sure" opens the question bank and "cancel" opens the new-question screen,
		// so both buttons add a question.
		sure.setOnClickListener(arg0 -> {
            popupWindow.dismiss();
            startActivity(new Intent(XHThis, QuestionBankAty.class));
        });

		cancle.setOnClickListener(view -> {
            popupWindow.dismiss();
            startActivity(new Intent(XHThis, EditProblemAty.class));
        });
		// Tapping the popup's background area only closes it.
		popView.findViewById(R.id.view).setOnClickListener(view -> popupWindow.dismiss());
		popupWindow.setOutsideTouchable(true);
		try {
			popView.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		backgroundAlpha(0.7f); // 透明度
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
		popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM,
				0, 0);
		popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
	}

	/**
	 * 提交
	 */
	private void commit() {
		String title = input_title.getText().toString();
		// An empty category name stops the commit with a toast, and nothing is saved.
		if (StringUtil.isEmpty(title)) {
			ViewHub.showToast(XHThis, "请输入题目分类名称");
			return;
		}

		QuestionTypeBean obj = new QuestionTypeBean();
		obj.setCategoryName(title);
		// An edited category keeps its existing id and a new one gets 0. This reads this.obj, so
		// edit mode relies on the intent having carried "obj".
		if (isEdit) {
			obj.setCategoryId(this.obj.getCategoryId());
		} else {
			obj.setCategoryId(0);
		}

		// A separate list is saved, so the saved category does not share resList with this screen.
		List<QuestionBankBean> questions = new ArrayList<QuestionBankBean>();
		questions.clear();
		questions.addAll(resList);
		obj.setQuestions(questions);

		BWApplication.problemMap.clear();

		// 跳回问题列表页面
		if (isEdit && lastEditPos != -1) {
			BWApplication.typeMap.set(lastEditPos, obj);
		} else {
			BWApplication.typeMap.add(obj);
		}
		finish();
	}

	public static AddQuestionTypeAty mInstance = null;

	private void setViews() {
	}

}
