/*
 * Shows one completed questionnaire: the score summary, the readme text, attached pictures and the
 * answered categories. The data is either the SendUserBean passed in the intent or, when isFromIm
 * is set, the result of a server request built from memberId and questionnairePublishId. Either
 * way initData copies it into picList and qesList and refreshes both adapters. Tapping a picture
 * opens a viewer over all pictures, and tapping the user detail opens the member's patient detail.
 */
package com.elrivia.be.act.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.patient.PatientDetailActivity;
import com.elrivia.be.act.question.adapter.CompletePicAdapter;
import com.elrivia.be.act.question.adapter.CompleteQuestionAdapter;
import com.elrivia.be.act.question.bean.QuestionTypeBean;
import com.elrivia.be.act.question.bean.SendUserBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.HorizontalListView;
import com.elrivia.be.widget.ObserveScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompletedQuestionDetailAty extends BaseActivity implements
		View.OnClickListener {

	public static CompletedQuestionDetailAty mInstance = null;
	private ObserveScrollView sv_parent;

	ListView listview;
	TextView userDetail, readme, sum, score, result;
	HorizontalListView piclistview;
	List<String> picList = new ArrayList<String>();
	CompletePicAdapter picAdapter;
	List<QuestionTypeBean> qesList = new ArrayList<QuestionTypeBean>();
	CompleteQuestionAdapter questionAdapter;
	SendUserBean sendUserBean;
	private boolean isFromIm;
	private int memberId;
	private int questionnairePublishId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 渲染布局
		super.setContentView(R.layout.aty_completedquestion_detail);

		mInstance = this;
		sendUserBean=(SendUserBean) getIntent().getSerializableExtra("obj");
		isFromIm = getIntent().getBooleanExtra("isFromIm", false);
		// Both ids default to 0 when absent; they are only used by the server request.
		memberId = getIntent().getIntExtra("memberId", 0);
		questionnairePublishId = getIntent().getIntExtra("questionnairePublishId", 0);
		// 初始化视图
		findViews();
	}

	private void findViews() {
		
		ImageView lefticon = ((ImageView) this.findViewById(R.id.left_iv));
		lefticon.setImageResource(R.drawable.topbar_back);
		this.findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
		this.findViewById(R.id.left_iv).setOnClickListener(v -> finish());

		readme = (TextView) findViewById(R.id.readme);
		sum = (TextView) findViewById(R.id.sum);
		score = (TextView) findViewById(R.id.score);
		result = (TextView) findViewById(R.id.result);
		userDetail = (TextView) findViewById(R.id.userdetail);
		piclistview = (HorizontalListView) findViewById(R.id.piclistview);
		picAdapter = new CompletePicAdapter(XHThis, picList);
		// The whole picture list is passed as an array together with the tapped index, so the
		// viewer can page through every picture starting at that one.
		picAdapter.setSetDefaultLisitner(pos -> {
            String[] s = new String[picList.size()];
            s = picList.toArray(s);
            startActivity(new Intent(XHThis, ImageViewActivity.class)
                    .putExtra("imgs", s).putExtra("pos", pos));
        });
		piclistview.setAdapter(picAdapter);

		listview = (ListView) findViewById(R.id.listview);
		questionAdapter = new CompleteQuestionAdapter(XHThis, qesList);
		listview.setAdapter(questionAdapter);
		userDetail = (TextView) findViewById(R.id.userdetail);
		sv_parent = (ObserveScrollView) findViewById(R.id.sv_parent);

		userDetail.setOnClickListener(this);
		// On the IM path nothing is shown until the response arrives, and initData is then called
		// from onNext.
		if(isFromIm) {
			getImQuestionDetail();
		}else {
			initData();
		}

	}
	
	private void initData() {
		// Both lists are cleared before they are refilled, so calling initData again does not
		// duplicate rows.
		picList.clear();
		if (sendUserBean != null) {
			// With scoring on, the header shows the full score and the score line shows the
			// result, e.g. fullScore 100 and score 80 give "得分结论(总分100分)" and "80分"; with scoring
			// off, the score and conclusion are blanked.
			if (sendUserBean.isUseScore()) {
				sum.setText("得分结论(总分" + sendUserBean.getFullScore() + "分)");	
				score.setText(sendUserBean.getScore() + "分");
				result.setText(sendUserBean.getConclusion());
			} else {
				sum.setText("得分结论");
				score.setText("");
				result.setText("");
			}			
			readme.setText(sendUserBean.getReadme());
			((TextView) findViewById(R.id.title_tv)).setText(sendUserBean.getQuestionnaireName());
			if(!ListUtils.isEmpty(sendUserBean.getFiles())) {
				picList.addAll(sendUserBean.getFiles());
			}
		}
		// The adapters are notified even when the bean is null, so the lists show empty.
		picAdapter.notifyDataSetChanged();

		qesList.clear();
		if (sendUserBean != null && !ListUtils.isEmpty(sendUserBean.getCategories())) {
			qesList.addAll(sendUserBean.getCategories());
		}
		questionAdapter.notifyDataSetChanged();
		// The view returns to the top after the content has been replaced.
		sv_parent.smoothScrollTo(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInstance == this) mInstance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userdetail:
			// 查看患者详情
			if (sendUserBean == null) {
				break;
			}
			startActivity(new Intent(XHThis, PatientDetailActivity.class)
					.putExtra("userId", String.valueOf(sendUserBean.getMemberId())));
			break;
		default:
			break;
		}
	}
	/**
	 * 获取问卷完成的详情
	 */
	private void getImQuestionDetail() {
		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {

			@Override
			public Object onGo() {
				Map<String, Object> params = new HashMap<>();
				params.put("memberId", memberId);
				params.put("questionnairePublishId", questionnairePublishId);
				// The request is sent inside goAuthorization, runs through the RxUtil scheduler
				// and result transformers, and is registered with addSubscribe.
				addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
						.getImQuestionDetail(params).compose(RxUtil.rxSchedulerHelper())
						.compose(RxUtil.handleResult())
						.subscribeWith(new CommonSubscriber<SendUserBean>(XHThis,
								false, "") {

							@Override
							public void onNext(SendUserBean bean) {
								super.onNext(bean);			
								if(bean!=null) {
									sendUserBean = bean;
									// The response is given the memberId from the intent, since
									// the user-detail tap reads it from the bean, and is marked as
									// submitted.
									sendUserBean.setMemberId(memberId);
									sendUserBean.setSubmit(true);
									initData();		
								}else {
									// A null body is treated like a failure: a toast is shown and
									// the screen closes.
									ViewHub.showToast(XHThis, "获取答卷内容失败");
									finish();
								}		
							}
							@Override
							public void onError(Throwable e) {
								super.onError(e);
								// Any request error also closes the screen after a toast.
								ViewHub.showToast(XHThis, "获取答卷内容失败");
								finish();
							}
						}));
				return null;
			}
		}, XHThis);
		
		
	}
}
