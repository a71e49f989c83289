/*
 * Shows a form with three text inputs, a tappable text field (input4) and an image slot, and lets
 * the user fill the image from the camera or the gallery. Tapping input4 or the image opens a
 * full-screen chooser popup. On API 23 and later, each option first checks camera and storage
 * permissions; if either is missing, it requests them and resumes in onRequestPermissionsResult by
 * request code. The camera writes to a timestamped file held in cameraFile, and the gallery
 * returns a URI. onActivityResult turns either result into picPath and loads it into iv_business.
 */
package com.elrivia.be.act.goodson;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class DistruDrugHouseAty extends BaseActivity implements View.OnClickListener {

	private TextView right_tv;
	private ImageView iv_business;
	private EditText input1,input2,input3;
	private TextView input4;

	private boolean isTakePhoto = false;

	/**
	 * Request code for the camera capture, matched in onActivityResult; the gallery pick uses 186
	 * instead.
	 */
	public static final int REQUEST_CODE_CAMERA = 18;

	/**
	 * Path of the most recently picked image; it stays empty until a camera or gallery result
	 * arrives.
	 */
	private String picPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.aty_distru_drughouse);
		// Publishes this instance through the static field; onDestroy clears it only while it
		// still points here.
		mInstance = this;
		findViews();
		setViews();
	}

	public static DistruDrugHouseAty mInstance; // 声明一个当前Activity的实例，供其他地方获取

	private void findViews() {
		ImageView backIv = (ImageView) findViewById(R.id.left_iv);
		backIv.setImageResource(R.drawable.topbar_back);
		findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.left_iv).setOnClickListener(v -> finish());
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("配送药房资料");
		right_tv = (TextView) findViewById(R.id.right_tv);

		input1 = (EditText)findViewById(R.id.input1);
		input2 = (EditText)findViewById(R.id.input2);
		input3 = (EditText)findViewById(R.id.input3);
		input4 = (TextView)findViewById(R.id.input4);

		iv_business = (ImageView)findViewById(R.id.iv_business);

		right_tv.setText("确认");
		right_tv.setVisibility(View.VISIBLE);
	}

	private void setViews() {
		iv_business.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		input4.setOnClickListener(this);
	}


	// 设置背景颜色变化
	@Override
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check means an older instance being destroyed cannot null out a newer
		// instance that has already replaced the static reference.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public void onClick(View v) {
		// input4 and iv_business fall through to the same picture chooser.
		switch (v.getId()) {
			case R.id.right_tv:
				break;

			case R.id.input4:
			case R.id.iv_business:
				showPicPopWindow();
				break;
		}
	}

	/**
	 * 显示中间的弹窗
	 */
	public void showPicPopWindow(){

		View popupView = LayoutInflater.from(this).inflate(R.layout.pop_select_pic, null);
		// The popup is sized to match the parent and is focusable (last argument true), so the
		// back key can dismiss it and it receives all touches over the screen.
		final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
		TextView item_popupwindows_1 = (TextView)popupView.findViewById(R.id.item_popupwindows_1);
		TextView item_popupwindows_2 = (TextView)popupView.findViewById(R.id.item_popupwindows_2);
		TextView item_popupwindows_4 = (TextView)popupView.findViewById(R.id.item_popupwindows_4);

		item_popupwindows_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				isTakePhoto = true;
				String[] mPermissions1 = new String[]{permission.CAMERA,permission.WRITE_EXTERNAL_STORAGE};
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// If storage or camera permission is missing, the set from
					// getNeedPermission(1) is requested with code 111, and
					// onRequestPermissionsResult opens the camera once everything is granted.
					if (ContextCompat.checkSelfPermission(XHThis, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(XHThis, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						String[] permis = FunctionHelper.getNeedPermission(1);
						ActivityCompat.requestPermissions(XHThis, permis, 111);
					}else {
						//有权限
						selectPicFromCamera();
					}
				}else {
					//没有版本限制
					selectPicFromCamera();
				}
			}
		});
		item_popupwindows_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// The gallery option checks the same two permissions but requests set 2 with
					// code 112, so the grant result routes to selectPicFromLocal.
					if (ContextCompat.checkSelfPermission(XHThis, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(XHThis, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						String[] permis = FunctionHelper.getNeedPermission(2);
						ActivityCompat.requestPermissions(XHThis, permis, 112);
					}else {
						//有权限
						selectPicFromLocal();
					}
				}else {
					//没有版本限制
					selectPicFromLocal();
				}
			}
		});
		item_popupwindows_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Dims the activity while the chooser is up; the dismiss listener restores alpha 1.0
		// whichever way the popup closes.
		backgroundAlpha(0.7f);
		// 动画效果
		popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
		final View ll_popup = popupView.findViewById(R.id.ll_popup);
		popupWindow.setOutsideTouchable(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int height = dm.heightPixels; // 屏幕高度
		final int height1 = popupView.getTop(); // 上边缘
		final int height2 = popupView.getBottom(); // 下边缘
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A finger lift outside ll_popup's vertical span dismisses the popup. For example,
				// with ll_popup spanning 800–1200, lifting at y=300 closes it and lifting at
				// y=1000 does not. Returning true consumes every touch on the backdrop.
				final int height = ll_popup.getTop();
				final int bottom = ll_popup.getBottom();
				int y=(int) event.getY();
				Log.e("yu","y=>"+y+"==>height==>"+height+"==>>bottom=>>"+bottom);
				if(event.getAction()== MotionEvent.ACTION_UP){
					if(y<height||y>bottom){
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any denied permission shows the toast and opens nothing; on a full grant, the request
		// code chooses camera (111) or gallery (112).
		boolean isGrant = FunctionHelper.isGrant(grantResults);
		if (isGrant){
			switch (requestCode){
				case 111:
					selectPicFromCamera();
					break;
				case 112:
					selectPicFromLocal();
					break;
			}
		}else {
			Toast.makeText(XHThis,"请授予存储和相机权限后重试",Toast.LENGTH_LONG).show();
		}
	}

	private File cameraFile;

	public void selectPicFromCamera() {
		// A millisecond timestamp gives each capture its own file in the cache image directory;
		// mkdirs makes sure the camera app has a directory to write into.
		cameraFile = new File(SDCardPath.IMAGE_PATH_CACHE,System.currentTimeMillis() + ".jpg");
		// MediaStore.ACTION_IMAGE_CAPTURE = android.media.action.IMAGE_CAPTURE
		cameraFile.getParentFile().mkdirs();
		// With EXTRA_OUTPUT, the camera writes the full image to cameraFile, so onActivityResult
		// checks that file rather than reading the returned intent.
		Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(XHThis, cameraFile));
		startActivityForResult(getImageByCamera, REQUEST_CODE_CAMERA);
	}

	public void selectPicFromLocal() {
		try {
			Intent intent;
			intent = new Intent(Intent.ACTION_PICK, null);

			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// 186 is the gallery request code matched in onActivityResult; failures to start the
			// picker are caught and only printed.
			startActivityForResult(intent, 186);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed results return early, leaving picPath and the displayed image
		// untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {

			case REQUEST_CODE_CAMERA:
				// Success is judged by the file existing, since cameraFile was set before the
				// camera was launched.
				if (cameraFile != null && cameraFile.exists()) {
					picPath = cameraFile.getAbsolutePath();
					if (StringUtil.isEmpty(picPath)){
						return;
					}
					Picasso.with(this).load(cameraFile).placeholder(R.drawable.album_default_image).into(iv_business);

				} else {
					Toast.makeText(XHThis, "图片获取失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 186:
				if (intent != null) {
					// The picked content URI is converted to a local path by getCopyFilePath.
					// picPath takes that value before the empty check, so an empty result also
					// empties picPath without changing the image.
					Uri clipData = intent.getData();

					String path = getCopyFilePath(clipData);

					picPath = path;
          if (StringUtil.isEmpty(picPath)){
            return;
          }
					GlideUtls.glidePic(XHThis,picPath,iv_business);
				}
				break;
		}
	}



	/**
	 * Upload contract: onSuccess receives the uploaded image's URL, and onFailed carries no
	 * details.
	 */
	public interface OnUploadCallback {
		void onSuccess(String imgUrl);

		void onFailed();
	}
}
