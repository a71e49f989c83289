/*
 * Shows a submitted medical supply claim read-only: the MaterialBean comes from the "obj" extra
 * or, when none is passed, is fetched from the server and shown through initView. Both paths fill
 * the same text views. The application-wide dialog is dismissed on every pause and resume, and the
 * static instance is cleared on destroy only if it still points here.
 */
package com.elrivia.be.act.material;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.material.model.MaterialBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;

public class MaterialInfoAty  extends BaseActivity {
	public static MaterialInfoAty mInstance;
	private TextView tv,tvorder,tvtime, tv0,tv1,tv2,tv3,tv4,tv5 ;
	MaterialBean materialBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aty_materialinfo);
		mInstance = MaterialInfoAty.this;
		findViews();
	}

	private void findViews() {
		// Read before the views are looked up, so the branch below can choose between showing it
		// and fetching it.
		materialBean = (MaterialBean)getIntent().getSerializableExtra("obj");
		((ImageView)findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
		findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.left_iv).setOnClickListener(view -> finish());

		((TextView)findViewById(R.id.title_tv)).setText("医疗物资申请单");
		tv = (TextView)findViewById(R.id.res_fixed_tv);
		tvorder = (TextView)findViewById(R.id.tvorder);
		tvtime = (TextView)findViewById(R.id.tvtime);
		tv0 = (TextView)findViewById(R.id.tv0);
		tv1 = (TextView)findViewById(R.id.tv1);
		tv2 = (TextView)findViewById(R.id.tv2);
		tv3 = (TextView)findViewById(R.id.tv3);
		tv4 = (TextView)findViewById(R.id.tv4);
		tv5 = (TextView)findViewById(R.id.tv5);

		// MaterialAty opens this screen without the extra after a submission, which takes this
		// fetching path.
		if(materialBean==null){
			getMedicalSuppliesClaimInfo();
		}else{
			tv.setText(materialBean.getTips());
			tvorder.setText(materialBean.getClaimNo());
			tvtime.setText(materialBean.getClaimTime());
			tv0.setText(materialBean.getClaimant());
			tv1.setText(materialBean.getSuppliesName());
			tv3.setText(materialBean.getRecipient());
			tv4.setText(materialBean.getRecipientTel());
			tv5.setText(materialBean.getDeliveryAddress());
		}
	}

	/**
	 * Called only from the request's onNext after materialBean is assigned; it must write the same
	 * fields as the branch in findViews.
	 */
	private void initView(){
		tv.setText(materialBean.getTips());
		tvorder.setText(materialBean.getClaimNo());
		tvtime.setText(materialBean.getClaimTime());
		tv0.setText(materialBean.getClaimant());
		tv1.setText(materialBean.getSuppliesName());
		tv3.setText(materialBean.getRecipient());
		tv4.setText(materialBean.getRecipientTel());
		tv5.setText(materialBean.getDeliveryAddress());
	}


	public void getMedicalSuppliesClaimInfo() {
		try {
			BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {

				@Override
				public Object onGo() {

					addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi("IndexFragment")
							.MedicalSuppliesClaimInfo()
							.compose(RxUtil.rxSchedulerHelper())
							.compose(RxUtil.handleResult())
							.subscribeWith(new CommonSubscriber<MaterialBean>(mInstance,true,"加载中") {
								@Override
								public void onNext(MaterialBean materialBean) {
									super.onNext(materialBean);
									// The parameter shadows the field, so the outer class
									// reference is needed to store it.
									MaterialInfoAty.this.materialBean=materialBean;
									initView();
								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
									if (e instanceof NullPointerException){

									}
								}
							}));

					return null;
				}

			}, XHThis);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Failures of dismissDialog are swallowed so they cannot break the lifecycle call.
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
		// The same guarded clear as in MaterialAty: a reference set by a newer instance is left
		// alone.
		if (mInstance == this) mInstance = null;

	}

}
