/*
 * Runs an identity verification screen: it loads the user's current verification record, shows the
 * front and back ID photos, and lets the user capture or pick new ones and submit them. onCreate
 * starts DataGetAsyncTask, which fills the status, remark and both photo URLs and then calls
 * refreshUI. Tapping a photo slot sets selectFlag and opens the picker popup; the camera or
 * gallery result goes through onActivityResult to uploadImage. uploadSuccessEvent then stores the
 * returned URL in id_card_face or id_card_con, according to selectFlag, and refreshes the UI. Once
 * both URLs are set, submitData posts them as a two-entry JSON array through DataPostAsyncTask.
 */
package com.elrivia.be.act.person;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.api.UserApi;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.XhViewUtlis;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthCardActivity extends BaseActivity {

	private ImageView mTopLeftIv;
	/**
	 * The four add labels and tips become invisible once the record is approved (status 2).
	 */
	private TextView tv_workcard_add, tv_workcard_tip, tv_doctor_auth_add, tv_doctor_auth_tip;
	/**
	 * Each pic view shows an uploaded photo, and its add view is hidden as soon as that side has a
	 * URL.
	 */
	private ImageView iv_workcard_pic, iv_workcard_add, iv_doctor_auth_pic, iv_doctor_auth_add;


	private TextView tv_confirm, tv_result;



	/**
	 * Server remark, shown in tv_result when it is non-empty and the status is anything but 2.
	 */
	private String idt_auth_remark = "";
	/**
	 * Server URL of the front photo. It is filled by the detail fetch or by an upload with
	 * selectFlag 0. While it is empty the submit button stays disabled.
	 */
	private String id_card_face = "";
	/**
	 * Server URL of the back photo, filled by the detail fetch or by an upload with selectFlag 1.
	 */
	private String id_card_con = "";

	/**
	 * Status code from the server. Value 2 is treated as approved: it relabels the button, hides
	 * the tips and makes every click except back return early. Any other value leaves editing
	 * open.
	 */
	int idt_auth_status = 0;

	/**
	 * Read from the detail response, but submitData sends BWApplication.getCurrentUserId() as drid
	 * instead.
	 */
	int drid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_auth_card);
		this.findViews();
		this.setViews();

		// The fetch runs on the application's shared executor. refreshUI only runs after the fetch
		// returns, so until then the button keeps the disabled state set in findViews.
		new DataGetAsyncTask().executeOnExecutor(
				BWApplication.getInstance().getExecutorService());


	}

	private void findViews() {
		((TextView) findViewById(R.id.title_tv)).setText("身份认证");

		mTopLeftIv = (ImageView) this.findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);

		tv_workcard_add = (TextView) this.findViewById(R.id.tv_workcard_add);
		tv_workcard_tip = (TextView) this.findViewById(R.id.tv_workcard_tip);
		tv_doctor_auth_add = (TextView) this.findViewById(R.id.tv_doctor_auth_add);
		tv_doctor_auth_tip = (TextView) this.findViewById(R.id.tv_doctor_auth_tip);

		tv_confirm = findViewById(R.id.public_bottom_tv);

		tv_confirm.setText("提交申请");

		// The button starts disabled. judeSubmit re-evaluates it after the data arrives.
		XhViewUtlis.setBtn_Txt_Bg_Sate(this, tv_confirm,false);

		tv_result = findViewById(R.id.tv_result);
		iv_workcard_pic = this.findViewById(R.id.iv_workcard_pic);
		iv_workcard_add = this.findViewById(R.id.iv_workcard_add);
		iv_doctor_auth_pic = this.findViewById(R.id.iv_doctor_auth_pic);
		iv_doctor_auth_add = this.findViewById(R.id.iv_doctor_auth_add);


	}

	private void setViews() {

		tv_confirm.setOnClickListener(onClick);
		iv_workcard_add.setOnClickListener(onClick);
		iv_doctor_auth_add.setOnClickListener(onClick);

		iv_workcard_pic.setOnClickListener(onClick);
		iv_doctor_auth_pic.setOnClickListener(onClick);

	}

	/**
	 * Rebuilds the screen from the fields. It is called after the detail load and after each
	 * successful upload. Photos are only ever shown here, never hidden, because nothing clears the
	 * URLs.
	 */
	private void refreshUI() {
		// The remark is hidden first so stale text does not linger, then shown again below if a
		// remark is present.
		tv_result.setVisibility(View.GONE);

		// Statuses 0, 1 and 3 show the remark and reset the button label. Unknown values show the
		// remark only. Status 2 never shows it.
		switch (idt_auth_status) {
			case 1:
			case 0:
			case 3:

				if (!StringUtil.isEmpty(idt_auth_remark)) {
					tv_result.setVisibility(View.VISIBLE);
					tv_result.setText(idt_auth_remark);
				}
				tv_confirm.setText("提交申请");

				break;
			case 2://审核通过
				tv_confirm.setText("已通过验证");

				tv_workcard_add.setVisibility(View.INVISIBLE);
				tv_workcard_tip.setVisibility(View.INVISIBLE);
				tv_doctor_auth_add.setVisibility(View.INVISIBLE);
				tv_doctor_auth_tip.setVisibility(View.INVISIBLE);


				break;
			default:
				if (!StringUtil.isEmpty(idt_auth_remark)) {
					tv_result.setVisibility(View.VISIBLE);
					tv_result.setText(idt_auth_remark);
				}
				break;
		}


		// For example, a non-empty id_card_face makes iv_workcard_pic visible, hides
		// iv_workcard_add and loads the image from the URL.
		if (!StringUtil.isEmpty(id_card_face)) {
			iv_workcard_pic.setVisibility(View.VISIBLE);
			iv_workcard_add.setVisibility(View.GONE);

			GlideUtls.glideCommonPhotos(this, id_card_face, iv_workcard_pic);

		}

		if (!StringUtil.isEmpty(id_card_con)) {
			iv_doctor_auth_pic.setVisibility(View.VISIBLE);
			iv_doctor_auth_add.setVisibility(View.GONE);

			GlideUtls.glideCommonPhotos(this, id_card_con, iv_doctor_auth_pic);

		}

		judeSubmit();

	}

	/**
	 * Enables the button only when both URLs are non-empty. For example, if only the front is
	 * uploaded, the button stays disabled.
	 */
	private void judeSubmit() {
		if (StringUtil.isEmpty(id_card_face) ||
				StringUtil.isEmpty(id_card_con)) {
			XhViewUtlis.setBtn_Txt_Bg_Sate(this,tv_confirm,false);;
		} else {
			XhViewUtlis.setBtn_Txt_Bg_Sate(this,tv_confirm,true);;
		}
	}


	/**
	 * Re-checks both URLs because the click handler calls this whatever the button looks like. It
	 * builds one entry per side: file_type 1 for the front and 2 for the back, each with pkid 0
	 * and the current user id.
	 */
	private void submitData() {

		if (StringUtil.isEmpty(id_card_face)) {
			Toast.makeText(XHThis, "请添加身份证正面照片", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtil.isEmpty(id_card_con)) {
			Toast.makeText(XHThis, "请添加身份证背面照片", Toast.LENGTH_SHORT).show();
			return;
		}


		JSONArray array = new JSONArray();

		JSONObject obj = new JSONObject();
		try {
			obj.put("pkid", 0);
			obj.put("file_type", 1);
			obj.put("file_path", id_card_face);
			obj.put("drid", BWApplication.getCurrentUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject obj2 = new JSONObject();
		try {
			obj2.put("pkid", 0);
			obj2.put("file_type",2);
			obj2.put("file_path", id_card_con);
			obj2.put("drid", BWApplication.getCurrentUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		array.put(obj);
		array.put(obj2);

		// The serialized array is the only parameter, and DataPostAsyncTask reads it as params[0].
		new DataPostAsyncTask().executeOnExecutor(
				BWApplication.getInstance().getExecutorService(), array.toString());


	}

	/**
	 * One listener dispatches by view id. The pic and add views of a side share a branch, so
	 * tapping an existing photo replaces it.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.left_iv) {
				finish();
			} else if (id == R.id.public_bottom_tv) {
				if(idt_auth_status ==2){
					return;
				}
				submitData();
			} else if (id == R.id.iv_workcard_add || id == R.id.iv_workcard_pic) {
				if(idt_auth_status ==2){
					return;
				}
				// selectFlag is set before the popup opens, and uploadSuccessEvent reads it later
				// to choose which field receives the returned URL.
				selectFlag = 0;

				showPicPopWindow();
			} else if (id == R.id.iv_doctor_auth_add || id == R.id.iv_doctor_auth_pic) {
				if(idt_auth_status ==2){
					return;
				}


				selectFlag = 1;

				showPicPopWindow();
			}
		}
	};

	/**
	 * Fetches the verification detail behind a loading dialog. The exact string "Request Success"
	 * marks success, and the body is then read with getDataContent from the same UserApi instance,
	 * which is why that instance is kept as a field.
	 */
	private class DataGetAsyncTask extends AsyncTask<String, String, String> {

		UserApi restApi = new UserApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			LoadingDialog.getInstance(XHThis).start("加载中");

		}

		@Override
		protected String doInBackground(String... params) {

			return restApi.idtAuthDetailGet(BWApplication.getCurrentUserId());
		}

		@Override
		protected void onPostExecute(String result) {

			LoadingDialog.getInstance(XHThis).stop();
			if (result.equals("Request Success")) {
				String content = restApi.getDataContent();
				if(!StringUtil.isEmpty(content)){
					try {
						JSONObject object = new JSONObject(content);

						// Missing keys give 0 or an empty string, so a record without a status
						// counts as 0 and stays editable.
						drid = object.optInt("drid");
						idt_auth_status = object.optInt("idt_auth_status");

						idt_auth_remark = object.optString("idt_auth_remark");
						id_card_face = object.optString("id_card_face");
						id_card_con = object.optString("id_card_con");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only the JSONObject constructor can throw here. On unparsable content the
					// fields keep their previous values and refreshUI still runs.
					refreshUI();
				} else {
					Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any other result string is shown directly as the message.
				Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Posts the photo list. On success it returns RESULT_OK to the caller and closes the screen.
	 */
	private class DataPostAsyncTask extends AsyncTask<String, String, String> {

		UserApi restApi = new UserApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			LoadingDialog.getInstance(XHThis).start("提交中");

		}

		@Override
		protected String doInBackground(String... params) {

			return restApi.setIdtAuthFilesPost(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			LoadingDialog.getInstance(XHThis).stop();
			if (result.equals("Request Success")) {

				Toast.makeText(XHThis, "提交成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, new Intent());
				finish();

			} else {
				Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	private File cameraFile;
	private static final int MULTISELECT_REQUEST_IMAGE = 2;
	/**
	 * Request code for the camera capture. The gallery pick uses the literal 186.
	 */
	public static final int REQUEST_CODE_CAMERA = 18;
	private String picPath = "";

	/**
	 * Shows a bottom popup with camera, gallery and cancel items. Each item dismisses the popup
	 * first, and the dismiss listener restores the window alpha to 1.
	 */
	public void showPicPopWindow() {

		View rootView = LayoutInflater.from(this).inflate(R.layout.pop_select_pic, null);
		final PopupWindow popupWindow = new PopupWindow(rootView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final TextView popupwindows_1 = (TextView) rootView.findViewById(R.id.item_popupwindows_1);
		final TextView popupwindows_2 = (TextView) rootView.findViewById(R.id.item_popupwindows_2);
		final TextView popupwindows_4 = (TextView) rootView.findViewById(R.id.item_popupwindows_4);
		View view_empty = rootView.findViewById(R.id.view_empty);
		view_empty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		// 拍照按钮
		popupwindows_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				if (Build.VERSION.SDK_INT >= 23) {
					// On API 23 and above, both storage and camera must already be granted.
					// Otherwise permissions are requested, and the capture resumes in
					// onRequestPermissionsResult under code 111.
					if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
							ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						selectPicFromCamera();
					} else {
						String[] permName = FunctionHelper.getNeedPermission(1);
						ActivityCompat.requestPermissions(XHThis, permName,
								111);
					}
				} else {
					selectPicFromCamera();
				}

			}
		});

		// 相册按钮
		popupwindows_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (Build.VERSION.SDK_INT >= 23) {
					if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
							ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						selectPicFromLocal();
					} else {
						// Request code 112 makes onRequestPermissionsResult resume the gallery
						// pick instead.
						String[] permName = FunctionHelper.getNeedPermission(2);
						ActivityCompat.requestPermissions(XHThis, permName,
								112);
					}
				} else {
					selectPicFromLocal();
				}

			}
		});

		// 取消按钮
		popupwindows_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//销毁弹出框
				popupWindow.dismiss();
			}
		});
		//设置外部可点击
		popupWindow.setOutsideTouchable(true);
		try {
			// Measures with unspecified size specs. Any exception is only printed and the popup is
			// still shown.
			rootView.measure(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 设置外部弹出框背景颜色
		backgroundAlpha(0.7f);
		//底部弹出
		popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
		// 关闭popupWindow
		popupWindow.setOnDismissListener(() -> {
			// popWindow消失调用
			backgroundAlpha(1f);
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// On grant, the request code maps back to the action the user chose. On denial, only a
		// toast is shown.
		if (FunctionHelper.isGrant(grantResults)) {
			switch (requestCode) {
				case 111://相机权限
					selectPicFromCamera();
					break;
				case 112://本地相册权限
					selectPicFromLocal();
					break;
				default:
					break;
			}
		} else {
			Toast.makeText(XHThis, "请授予存储和相机权限后重试", Toast.LENGTH_LONG).show();

		}
	}


	/**
	 * 0 means the front photo and 1 means the back. Both values come from the click handler.
	 */
	private int selectFlag = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or pick returns without changing anything.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case REQUEST_CODE_CAMERA: // 发送照片

				// 缓存相机调用图片
				if (cameraFile != null && cameraFile.exists()) {
					picPath = cameraFile.getAbsolutePath();
					if (!StringUtil.isEmpty(picPath)) {
						// 发送照片
						uploadImage(picPath, new MainActivity.OnUploadCallback() {
							@Override
							public void onSuccess(String result) {
								// Upload callbacks arrive on OkHttp's background thread, so the
								// result is handed to the UI thread.
								runOnUiThread(() -> {
									uploadSuccessEvent(result);
								});
							}

							@Override
							public void onFailed() {
								runOnUiThread(() -> {
									Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show();
								});
							}
						});
					}
				} else {
					Toast.makeText(getApplicationContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
				}

				break;
			case 186: // 获取本地图库照片

				if (data != null) {
					// An empty path skips the upload without any message.
					picPath = getCopyFilePath(data.getData());
					if (!StringUtil.isEmpty(picPath)) {
						// 上传照片
						uploadImage(picPath, new MainActivity.OnUploadCallback() {
							@Override
							public void onSuccess(String result) {
								runOnUiThread(() -> {
									uploadSuccessEvent(result);
								});
							}

							@Override
							public void onFailed() {
								runOnUiThread(() -> {
									Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show();
								});
							}
						});
					}
				}
				break;
		}

	}



	/**
	 * Expects a body like {"retcode":0,"data":[{"Url":"..."}]} and uses only the first element.
	 * Any other shape, or a parse error, shows the upload failure toast.
	 */
	private void uploadSuccessEvent(String result) {
		LogUtil.log("i", "httpPost=============>requestUrl", "" + result);

		try {
			JSONObject json = new JSONObject(result);

			int retcode = json.optInt("retcode");
			if (retcode == 0) {
				JSONArray array = json.optJSONArray("data");
				if(array!=null){

					if(array.length() > 0){
						JSONObject obj = array.optJSONObject(0);
						String imageUrl = obj.optString("Url");
						if(!StringUtil.isEmpty(imageUrl)){
							switch (selectFlag) {
								case 0://身份证正面

									id_card_face = imageUrl;
									break;
								case 1://身份证背面

									id_card_con = imageUrl;
									break;
							}

							// This is already on the UI thread when reached from the upload
							// callbacks, so runOnUiThread runs refreshUI at once.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshUI();
								}
							});
						} else {
							Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show();
			}


		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds and sends a multipart upload inside BaseHttpUtils.goAuthorization. The result reaches
	 * myCallback asynchronously, not through the return value.
	 */
	private void uploadImage(final String filePath, final MainActivity.OnUploadCallback myCallback) {
		BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
			@Override
			public Object onGo() {

				final StringBuilder urlBuilder = new StringBuilder(ConstData.GENERAL_URL).append("MasterData/uploadImage");
				OkHttpClient client = new OkHttpClient();
				//构建body
				MultipartBody.Builder mBuilder = new MultipartBody.Builder()
						.setType(MultipartBody.FORM);
				File file = new File(filePath);
				if (file.exists()) {
					//源文件不大于1M的不进行压缩
					if (file.length() > 1024 * 1024) {
						CommonUtils commonUtils = new CommonUtils();
						//压缩处理过的文件
						File newFile = commonUtils.compressFile(filePath);
						//若压缩处理出现问题，使用上传源文件
						if (newFile != null) {
							file = newFile;
						}
					}
				}
				RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
				//如果文件存在
				if (file.exists()) {
					mBuilder.addFormDataPart("file", file.getName(), fileBody);
				}
				mBuilder.addFormDataPart("type", ConstData.TYPE_YSZZ);
				//构造body
				RequestBody body = mBuilder.build();
				//构建请求
				Request request = new Request.Builder()
						.url(urlBuilder.toString())
						.header("Authorization", BWApplication.getAuthorization())
						.header("Cookie", BWApplication.getmMyCookie())
						.header("Content-Type", "application/json;charset=UTF-8")
						.header("Accept", "application/json")
						.header("Connection", "keep-alive")
						.post(body)
						.build();
				// enqueue returns at once, so onGo returns null before the response arrives.
				client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						myCallback.onFailed();

					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The whole response body is handed on as the "result" argument.
						// uploadSuccessEvent parses it as JSON and takes the image address from
						// data[0].Url only when retcode is 0.
						String result = response.body().string();
						myCallback.onSuccess(result);
					}
				});
				return null;
			}
		}, this);
	}

	public void selectPicFromCamera() {
		// The file name is the current time in milliseconds inside the image cache directory, and
		// mkdirs makes sure that directory exists before the camera writes there.
		cameraFile = new File(SDCardPath.IMAGE_PATH_CACHE, System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT,
								getUriForFile(XHThis, cameraFile)),
				REQUEST_CODE_CAMERA);

	}

	public void selectPicFromLocal() {
		try {
			// Picks from external images. Any exception, for example when no app can handle the
			// intent, is only printed.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			startActivityForResult(intent, 186);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On API 24 and above, a content URI from FileProvider is required; its authority, package
	 * name plus ".fileProvider", must match the provider declared in the manifest. Older versions
	 * use a plain file URI.
	 */
	private static Uri getUriForFile(Context context, File file) {
		if (context == null || file == null) {
			throw new NullPointerException();
		}
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	/**
	 * Only delegates to the superclass, so a configuration change delivered here leaves the screen
	 * state as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
