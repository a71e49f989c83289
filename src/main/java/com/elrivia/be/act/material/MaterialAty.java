/*
 * Runs the medical supply claim form. onCreate takes a MaterialBean from the "obj" extra and uses
 * its supplies, or fetches the claim info when it has none; findViews or initView then preselects
 * the first supply into tv1 and supplies_id and, when there is more than one, makes linesel open a
 * picker. submit validates the recipient fields, posts them as JSON and, on success, shows a
 * dialog whose confirm button opens MaterialInfoAty and closes this screen. The supplies list and
 * supplies_id are the state shared by loading, picking and submitting.
 */
package com.elrivia.be.act.material;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.material.model.MaterialBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.wheelview.adapter.ChangeDatePopwindow;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class MaterialAty extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy. It serves as the context for toasts, subscribers
	 * and the dialog.
	 */
	public static MaterialAty mInstance;
	private TextView submit,tv0,tv1;
	private EditText et1,et2,et3;
	private LinearLayout linesel;
	AlertDialog dialog;
	MaterialBean materialBean = null;
	/**
	 * Parallel lists rebuilt by initPlace: the name at index i belongs to the id at index i.
	 */
	List<String> nameList = new ArrayList<String>();
	List<String> codeList = new ArrayList<String>();
	private List<MaterialBean.SuppliesBean> supplies;
	/**
	 * Pkid of the chosen supply, as text; it stays empty until a supply is preselected or picked,
	 * and submit sends it as it is.
	 */
	private String supplies_id="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aty_material);
		mInstance = MaterialAty.this;
		materialBean = (MaterialBean) getIntent().getSerializableExtra("obj");
		supplies=new ArrayList<>();
		supplies.clear();
		// Supplies carried in the extra avoid a request; a null bean, a null list or an empty list
		// all fall through to loading them from the server.
		if(materialBean != null && materialBean.getSupplies() != null && materialBean.getSupplies().size()>0){
			supplies.addAll(materialBean.getSupplies());
		}else {
			getMedicalSuppliesClaimInfo();
		}
		findViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only if it still points here, so a newer instance that set
		// it in its own onCreate keeps it.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	private void findViews() {
		((ImageView)findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
		findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.left_iv).setOnClickListener(view -> finish());

		((TextView)findViewById(R.id.title_tv)).setText("医疗物资申请单");
		tv0 = (TextView) findViewById(R.id.tv0);
		tv1 = (TextView) findViewById(R.id.tv1);
		submit = (TextView) findViewById(R.id.submit);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		linesel = (LinearLayout) findViewById(R.id.linesel);

		UserData info=BWApplication.getInstance().getUserData();
		if (info!=null) {
			tv0.setText(""+info.getName());
		}

		submit.setOnClickListener(this);

		// With one supply the row is filled but not clickable; the picker is attached only when
		// there is a choice to make.
		if(supplies!=null&&supplies.size()!=0){
			tv1.setText(supplies.get(0).getName());
			supplies_id = String.valueOf(supplies.get(0).getPkid());
			if (supplies.size()>1){
				linesel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initPlace(supplies);
					}
				});
			}
		}
	}


	/**
	 * The picker reports back only the chosen name, so the id is found by searching nameList: with
	 * names [A, B] and ids [7, 9], choosing B sets supplies_id to "9". If two supplies share a
	 * name, the first one's id wins.
	 */
	private void initPlace(List<MaterialBean.SuppliesBean> list) {
		nameList.clear();
		codeList.clear();
		for (MaterialBean.SuppliesBean bean : list) {
			nameList.add(bean.getName());
			codeList.add(String.valueOf(bean.getPkid()));
		}

		ChangeDatePopwindow mChangeAddessPopwindow = new ChangeDatePopwindow(XHThis, nameList);
		mChangeAddessPopwindow.showAtLocation(tv1, Gravity.BOTTOM, 0, 0);
		mChangeAddessPopwindow.setBirthdayListener(time -> {
			tv1.setText(time);
			for (int i = 0; i < nameList.size(); i++) {
				if (nameList.get(i).equals(time)) {
					supplies_id = codeList.get(i);
					break;
				}
			}
		});
	}


	public void getMedicalSuppliesClaimInfo() {
		try {
			BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {

				@Override
				public Object onGo() {

					// The request runs only inside goAuthorization's callback; the subscriber
					// shows a loading indicator and hands the result to initView.
					addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi("MaterialAty")
							.MedicalSuppliesClaimInfo()
							.compose(RxUtil.rxSchedulerHelper())
							.compose(RxUtil.handleResult())
							.subscribeWith(new CommonSubscriber<MaterialBean>(mInstance,true,"加载中") {
								@Override
								public void onNext(MaterialBean obj) {
									super.onNext(obj);
									materialBean=obj;
									initView();
								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
								}
							}));

					return null;
				}

			}, XHThis);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Repeats the preselection from findViews for supplies that arrive from the network, and needs
	 * tv1 and linesel already assigned by findViews.
	 */
	private void initView() {
		// Take the supplies from the loaded claim info
		if (materialBean != null && materialBean.getSupplies() != null) {
			supplies.clear();
			supplies.addAll(materialBean.getSupplies());
		}
		if(supplies!=null&&supplies.size()!=0){
			tv1.setText(supplies.get(0).getName());
			supplies_id = String.valueOf(supplies.get(0).getPkid());
			if (supplies.size()>1){
				linesel.setOnClickListener(view -> initPlace(supplies));
			}
		}
	}

	private void submit() {
		// The supply name is read from tv1's displayed text, so it matches whatever was
		// preselected or picked.
		final String supplies_name = tv1.getText().toString();
		final String recipient = et1.getText().toString();
		final String recipient_tel = et2.getText().toString();
		final String delivery_address = et3.getText().toString();

		if (StringUtil.isEmpty(recipient)) {
			Toast.makeText(mInstance, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtil.isEmpty(recipient_tel)) {
			Toast.makeText(mInstance, "请填写收货人联系电话", Toast.LENGTH_SHORT).show();
			return;
		}
		// Accepts only 11 characters beginning with 1: an 11-digit number starting with 1 passes,
		// while 10 digits or a leading 0 fails. Non-digit characters are not checked here.
		if (recipient_tel.length()!=11 || !recipient_tel.startsWith("1")) {
			Toast.makeText(mInstance, "请填写正确的联系电话", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtil.isEmpty(delivery_address)) {
			Toast.makeText(mInstance, "请填写收货地址", Toast.LENGTH_SHORT).show();
			return;
		}

		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {

			@Override
			public Object onGo() {
				try {
					JSONObject itemjson = new JSONObject();
					itemjson.put("supplies_name", ""+supplies_name);
					itemjson.put("supplies_id", supplies_id);
					// The form does not collect a quantity; a fixed "0" is sent.
					itemjson.put("quantity", "0");
					itemjson.put("recipient", recipient);
					itemjson.put("recipient_tel", recipient_tel);
					itemjson.put("delivery_address", delivery_address);

					MediaType JSONType = MediaType.parse("application/json;charset=UTF-8");
					RequestBody body = RequestBody.create(JSONType, itemjson.toString());

					addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(BaseActivity.TAG)
							.SaveMedicalSuppliesClaim(body)
							.compose(RxUtil.rxSchedulerHelper())
							.compose(RxUtil.handleResult())
							.subscribeWith(new CommonSubscriber<Object>(XHThis,true,"加载中") {
								@Override
								public void onNext(Object obj) {
									super.onNext(obj);
									String message = "";
									// Auth status 2 gets the shorter message; any other status
									// adds the clause that shipping waits for qualification
									// review.
									if(PreferenceUtils.getInstance().getAuth_Status()==2){
										message = "尊敬的" + tv0.getText().toString() + "医师，您的物资申领已提交，我们将尽快为您发货！";
									}else {
										message = "尊敬的" + tv0.getText().toString() + "医师，您的物资申领已提交，在您资质审核通过之后，我们将尽快为您发货！";
									}
									showAlert(mInstance, message);
								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
									// RxJava rejects a null item with a NullPointerException whose
									// message mentions onNext called with null; only errors of
									// that form show the success dialog, and every other error is
									// handled by the base subscriber alone.
									if (e instanceof  NullPointerException || (e.getMessage() != null && e.getMessage().contains("onNext called with null"))){
										// A null response is treated as a successful submission
										String message = "";
										if(PreferenceUtils.getInstance().getAuth_Status()==2){
											message = "尊敬的" + tv0.getText().toString() + "医师，您的物资申领已提交，我们将尽快为您发货！";
										}else {
											message = "尊敬的" + tv0.getText().toString() + "医师，您的物资申领已提交，在您资质审核通过之后，我们将尽快为您发货！";
										}
										showAlert(mInstance, message);
									}
								}
							}));

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}, XHThis);
	}

	@Override
	public void onClick(View v) {
	    if(v.getId() == R.id.submit){
			submit();
		}
	}

	public void showAlert(Context context, String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.alert_notice, null);
		TextView msgTv = (TextView)dialogView.findViewById(R.id.msg);
		msgTv.setText(msg);
		builder.setView(dialogView);
		dialog = builder.create();
		// Touching outside closes the dialog without opening MaterialInfoAty, leaving the user on
		// the filled form.
		dialog.setCanceledOnTouchOutside(true);
		if (dialog != null) {
			dialog.show();

		}
		TextView sure = (TextView) dialogView.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.cancel();
				}
				// MaterialInfoAty is started without an "obj" extra, so it loads the saved claim
				// from the server itself.
				startActivity(new Intent(MaterialAty.this, MaterialInfoAty.class));
				finish();
			}
		});

	}

}
