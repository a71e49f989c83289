/*
 * Lets the user attach up to two certificate images, upload them and submit an application, while
 * showing the current review status fetched from the server. onCreate binds the views and calls
 * getOpenDetail, which stores the server status in state, sets the status text and submit button,
 * and refills picList with the server's file URLs. Images come from the camera or the gallery
 * through a bottom popup; onActivityResult uploads the chosen file with OkHttp, and a successful
 * upload appends the returned URL to picList. picList and state are shared by every step, and
 * changePicUI must run after either changes so the tiles and delete icons match them. The submit
 * button sends the whole picList as a JSON array.
 */
package com.elrivia.be.act.chinesedrug;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.chineseorder.bean.OpenDetail;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class ApplyChineseDrugAty extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only when it
     * still points at this instance, so destroying an older instance never wipes a newer one.
     */
    public static ApplyChineseDrugAty mInstance;
    private static final int MULTISELECT_REQUEST_IMAGE = 2;
    /**
     * Request code for the capture intent started in selectPicFromCamera and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private RelativeLayout rladd;
    private TextView sure;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView del1;
    private ImageView del2;

    private TextView tv_state;
    /**
     * Uploaded image URLs in display order: index 0 feeds iv1/del1, index 1 feeds iv2/del2, and
     * openChinese submits them in this same order.
     */
    List<String> picList = new ArrayList<>();
    /**
     * Review status from the server, 0 until getOpenDetail answers; changePicUI shows delete icons
     * only for 0 and 3.
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_applychinesedrug);
        mInstance = this;
        // The list stays empty until getOpenDetail fills it from the server or an upload succeeds.
        picList.clear();
        findViews();
        // Asynchronous, so until the response arrives state stays 0 and the submit button keeps
        // its layout default visibility.
        getOpenDetail();
    }

    /**
     * Binds every widget once and routes all tile, delete and submit clicks to this class's
     * onClick.
     */
    private void findViews() {

        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        this.findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        this.findViewById(R.id.left_iv).setOnClickListener(v -> {
            ApplyChineseDrugAty.this.finish();
        });
        ((TextView) findViewById(R.id.title_tv)).setText("中药开方申请");

        tv_state = (TextView) findViewById(R.id.tv_state);
        sure = (TextView) findViewById(R.id.sure);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rladd = (RelativeLayout) findViewById(R.id.rladd);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        del1 = (ImageView) findViewById(R.id.del1);
        del2 = (ImageView) findViewById(R.id.del2);
        rladd.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        del1.setOnClickListener(this);
        del2.setOnClickListener(this);
        sure.setOnClickListener(this);

    }

    /**
     * Maps picList size to three layouts: empty shows only the add tile; one image shows rl1 plus
     * the add tile; two or more show both tiles and hide the add tile, so the UI never lets a
     * third image be added. With state 1 and one image, rl1 is visible but del1 is gone.
     */
    private void changePicUI() {
        if (ListUtils.isEmpty(picList)) {
            rl1.setVisibility(View.GONE);
            rl2.setVisibility(View.GONE);
            del1.setVisibility(View.GONE);
            del2.setVisibility(View.GONE);
            rladd.setVisibility(View.VISIBLE);
        } else if (picList.size() == 1) {
            rl1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.GONE);
            del1.setVisibility(state == 0 || state == 3 ? View.VISIBLE : View.GONE);
            del2.setVisibility(View.GONE);
            rladd.setVisibility(View.VISIBLE);
            // Only the first two URLs are ever drawn, even when the server returned more files.
            GlideUtls.glideCirclePic(XHThis, picList.get(0), iv1, R.drawable.nopic,
                    5);
        } else if (picList.size() >= 2) {
            rl1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.VISIBLE);
            del1.setVisibility(state == 0 || state == 3 ? View.VISIBLE : View.GONE);
            del2.setVisibility(state == 0 || state == 3 ? View.VISIBLE : View.GONE);
            rladd.setVisibility(View.GONE);
            GlideUtls.glideCirclePic(XHThis, picList.get(0), iv1, R.drawable.nopic,
                    5);
            GlideUtls.glideCirclePic(XHThis, picList.get(1), iv2, R.drawable.nopic,
                    5);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compares against this so an older instance being destroyed after a newer one was created
        // leaves mInstance pointing at the newer one.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void onClick(View v) {
        // All registered views share this handler, so the branch is chosen by view id.
        int i = v.getId();
        if (i == R.id.rladd) {
            showPicPopWindow();
        } else if (i == R.id.rl1) {
            // The whole list goes to the viewer as an array so it can page between images, and pos
            // selects which one opens first.
            String[] imgs = new String[picList.size()];
            imgs = picList.toArray(imgs);
            startActivity(new Intent(XHThis, ImageViewActivity.class).putExtra("imgs", imgs).putExtra("pos", 0));
        } else if (i == R.id.rl2) {
            String[] imgs = new String[picList.size()];
            imgs = picList.toArray(imgs);
            startActivity(new Intent(XHThis, ImageViewActivity.class).putExtra("imgs", imgs).putExtra("pos", 1));
        } else if (i == R.id.del1) {
            // Removing index 0 shifts the second image into slot 0, so after deleting the first of
            // two the remaining one is shown in rl1 and the add tile returns.
            if (!ListUtils.isEmpty(picList) && picList.size() > 0) {
                picList.remove(0);
                changePicUI();
            }
        } else if (i == R.id.del2) {
            // The size check makes sure index 1 exists before removing it.
            if (!ListUtils.isEmpty(picList) && picList.size() > 1) {
                picList.remove(1);
                changePicUI();
            }
        } else if (i == R.id.sure) {
            // Ignores rapid repeat taps so the application is not sent twice.
            if (FunctionHelper.isFastClick()) {
                return;
            }
            // At least one certificate image is required before submitting.
            if (ListUtils.isEmpty(picList)) {
                ViewHub.showToast(XHThis, "请选择中药执业证书");
                return;
            }
            openChinese();
        }
    }

    /**
     * Sends the current picList to the server as a JSON array; the request is built inside the
     * onGo callback handed to BaseHttpUtils.goAuthorization.
     */
    private void openChinese() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // Two uploaded URLs u1 and u2 become the body ["u1","u2"].
                JSONArray jsonArray = new JSONArray();
                for (String str : picList) {
                    jsonArray.put(str);
                }
                try {
                    String params = picList.toString();
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            jsonArray.toString());
                    // The subscriber gets the message shown while the application is being
                    // submitted; the result is passed through RxUtil.handleResult before onNext or
                    // onError runs.
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("TAG")
                            .openChinese(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "提交申请中...") {
                                @Override
                                public void onNext(Object o) {
                                    super.onNext(o);
                                    // On success a confirmation toast is shown and the screen
                                    // closes.
                                    ViewHub.showivToast("已申请");
                                    ApplyChineseDrugAty.this.finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException is handled like success (toast and
                                    // finish), an ApiException shows the server's own message, and
                                    // anything else shows a generic failure toast.
                                    if(e instanceof NullPointerException){
                                        ViewHub.showivToast( "已申请");
                                        ApplyChineseDrugAty.this.finish();
                                    }else   if(e instanceof ApiException){
                                        String showMessage =((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, showMessage, Toast.LENGTH_SHORT).show();
                                    }else{
                                        ViewHub.showErrorToast("申请失败");
                                    }
                                }
                            }));
                } catch (Exception e) {
                    // Errors while building the request are only printed, and the user sees
                    // nothing.
                    e.printStackTrace();
                }
                return null;
            }
        },XHThis);
    }

    /**
     * Fetches the user's current application with an empty parameter map and updates the status
     * text, submit button and image list from it.
     */
    private void getOpenDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> map = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .openDetail(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<OpenDetail>(XHThis, false, "") {
                            @Override
                            public void onNext(OpenDetail OpenDetail) {
                                super.onNext(OpenDetail);
                                if (OpenDetail != null) {
                                    String state_msg = "审核状态:";
                                    // state is stored before the switch so the changePicUI call
                                    // below reads the new value when deciding on delete icons.
                                    state = OpenDetail.getStatus();
                                    // 0 (not opened) and 3 (rejected) show the submit button, 1
                                    // (under review) and 2 (approved) hide it; for 3 the rejection
                                    // reason from getCheckRemark is appended on a new line, and an
                                    // unknown status hides the button and leaves the label without
                                    // a status.
                                    switch (OpenDetail.getStatus()) {
                                        case 0:
                                            state_msg = "审核状态:" + "  未开通";
                                            sure.setVisibility(View.VISIBLE);
                                            break;
                                        case 1:
                                            state_msg = "审核状态:" + "  审核中";
                                            sure.setVisibility(View.GONE);
                                            break;
                                        case 2:
                                            state_msg = "审核状态:" + "  审核通过";
                                            sure.setVisibility(View.GONE);
                                            break;
                                        case 3:
                                            state_msg = "审核状态:" + "  未通过" + "\n原因:" + "  " + OpenDetail.getCheckRemark();
                                            sure.setVisibility(View.VISIBLE);
                                            break;

                                        default:
                                            sure.setVisibility(View.GONE);
                                            break;
                                    }
                                    tv_state.setText(state_msg);
                                    // The server's file list replaces the local one, so images
                                    // added before this response arrived are discarded.
                                    picList.clear();
                                    if (!ListUtils.isEmpty(OpenDetail.getFiles()))
                                        picList.addAll(OpenDetail.getFiles());
                                    // Redraws only after both state and picList hold the server's
                                    // values.
                                    changePicUI();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        }));
                return null;
            }
        },XHThis);
    }

    /**
     * 弹出选图框
     */
    public void showPicPopWindow() {
        // Builds a full-screen bottom popup with camera, gallery and cancel items, recreated on
        // every tap of the add tile.
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.pop_select_pic, null);
        final PopupWindow popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, true);

        TextView item_popupwindows_1 = (TextView) v.findViewById(R.id.item_popupwindows_1);
        TextView item_popupwindows_2 = (TextView) v.findViewById(R.id.item_popupwindows_2);
        TextView item_popupwindows_4 = (TextView) v.findViewById(R.id.item_popupwindows_4);
        item_popupwindows_1.setOnClickListener(view -> {
            popupWindow.dismiss();
            // On API 23 and above the camera needs both storage and camera permission; if either
            // is missing they are requested with code 111, and onRequestPermissionsResult opens
            // the camera once they are granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    selectPicFromCamera();// 拍照
                } else {
                    String[] permissions = FunctionHelper.getNeedPermission(1);
                    ActivityCompat.requestPermissions(XHThis, permissions, 111);
                }
            } else {
                selectPicFromCamera();// 拍照
            }

        });
        // The gallery path checks the same two permissions but requests them with code 112, so the
        // permission result reopens the gallery rather than the camera.
        item_popupwindows_2.setOnClickListener(view -> {
            popupWindow.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    selectPicFromLocal();
                } else {
                    String[] permissions = FunctionHelper.getNeedPermission(2);
                    ActivityCompat.requestPermissions(XHThis, permissions, 112);
                }
            } else {
                selectPicFromLocal();
            }

        });
        // Cancel only closes the popup.
        item_popupwindows_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        final View ll_popup = v.findViewById(R.id.ll_popup);
        // The translucent background and outside-touchable flag let the dimmed area around the
        // panel receive touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        popupWindow.setOutsideTouchable(true);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels; // 屏幕高度

        int top = v.getTop();
        int bottom = v.getBottom();

        // Anchored to the decor view at the bottom, so the panel slides up from the screen's
        // bottom edge using the animation style set above.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The popup view covers the whole screen, so this listener closes it when a finger lifts
        // outside ll_popup's vertical span. If ll_popup spans y 1400 to 1900, lifting at y 300
        // dismisses it, while lifting at y 1500 keeps it open. Returning true consumes every touch
        // on the full-screen view.
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = ll_popup.getTop();
                int bottom = ll_popup.getBottom();
                int y = (int) event.getY();// 触屏点Y坐标
                Log.e("yu", "y=>" + y + "==>height==>" + top + "==>>bottom=>>" + bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code tells which action was waiting for permission, so that action is
        // resumed here.
        boolean isGranted = FunctionHelper.isGrant(grantResults);
        if (isGranted) {
            switch (requestCode) {
                case 111://相机
                    selectPicFromCamera();
                    break;
                case 112://从本地
                    selectPicFromLocal();
                    break;
                default:
                    break;
            }
        } else {
            // Any denial, for either request code, ends with this toast and no picker opens.
            Toast.makeText(XHThis, "请授予存储和相机权限后重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set by selectPicFromCamera before the camera starts and read in onActivityResult to find the
     * photo the camera wrote.
     */
    private File cameraFile;
    /**
     * Path of the local file most recently handed to uploadImage.
     */
    private String picPath = "";

    /**
     * uploadImage calls these from OkHttp's background callback thread, so the implementations
     * below switch to the UI thread before touching views or toasts.
     */
    public interface OnUploadCallback {
        void onSuccess(String result);

        void onFailed();
    }

    /**
     * Cancelled or failed picks are ignored; only RESULT_OK is handled, and each branch uploads
     * the chosen file and appends the URL on success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:// 调用相机拍照
                    // The photo only counts when the camera actually wrote the target file;
                    // otherwise an image-fetch failure toast is shown.
                    if (cameraFile != null && cameraFile.exists()) {
                        picPath = cameraFile.getAbsolutePath();
                        if (!StringUtil.isEmpty(picPath)) {
                            uploadImage(picPath, new OnUploadCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    runOnUiThread(() -> uploadImageSuccess(result));
                                }

                                @Override
                                public void onFailed() {
                                    runOnUiThread(() -> Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show());
                                }
                            });
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "图片获取失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Request code used by selectPicFromLocal; the picked content Uri is turned into a
                // local file path by getCopyFilePath, and an empty path skips the upload with no
                // message.
                case 0x000000BA:
                    if (null != data) {
                        Uri selectedImageUri = data.getData();
                        picPath = getCopyFilePath(selectedImageUri);
                        if (!StringUtil.isEmpty(picPath)) {
                            uploadImage(picPath, new OnUploadCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    runOnUiThread(() -> uploadImageSuccess(result));
                                }

                                @Override
                                public void onFailed() {
                                    runOnUiThread(() -> Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show());
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Accepts a response only when retcode is 0, data is a non-empty array and its first element
     * has a non-empty Url. For example {"retcode":0,"data":[{"Url":"x"}]} appends x and redraws;
     * any other shape, or text that is not JSON, shows the failure toast.
     */
    private void uploadImageSuccess(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int retcode = object.optInt("retcode");
            if (retcode == 0) {
                JSONArray data = object.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    JSONObject obj = data.optJSONObject(0);
                    String url = obj.optString("Url");
                    if (!StringUtil.isEmpty(url)) {
                        picList.add(url);
                        changePicUI();
                    } else {
                        showUploadFailTosat();
                    }
                } else {
                    showUploadFailTosat();
                }
            } else {
                showUploadFailTosat();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showUploadFailTosat();
        }
    }

    /**
     * 上传图片
     *
     * @param filePath   本地图片的路径
     * @param myCallback 处理相关信息的回调
     */
    private void uploadImage(String filePath, OnUploadCallback myCallback) {
        // Checks connectivity first so the user gets an immediate message instead of a delayed
        // network failure.
        if (!FunctionHelper.isNetworkConnected(this)) {
            ViewHub.showShortToast(this, "网络没连接或不可用");
            return;
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The endpoint is ConstData.GENERAL_URL followed by the relative upload path.
                StringBuilder sb = new StringBuilder(ConstData.GENERAL_URL).append("MasterData/uploadImage");
                // A new client is created for each upload.
                OkHttpClient client = new OkHttpClient();
                MultipartBody.Builder partbuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                File file = new File(filePath);
                // Files over 1048576 bytes (1 MiB) are compressed first; when compressFile returns
                // null the original file is sent as is.
                if (file.exists() && file.length() > 1048576L) {
                    CommonUtils cmu = new CommonUtils();
                    File originalFile = cmu.compressFile(filePath);
                    if (originalFile == null) {
                        originalFile = file;
                    }
                    file = originalFile;
                }
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                // The file part is added only when the file exists, while the type field is always
                // sent.
                if (file.exists()) {
                    partbuilder.addFormDataPart("file", file.getName(), fileBody);
                }
                partbuilder.addFormDataPart("type", ConstData.TYPE_YYZZ);
                RequestBody body = partbuilder.build();
                // Request
                Request request = new Request.Builder().url(sb.toString())
                        .header("Cookie", BWApplication.getmMyCookie())
                        .header("Authorization", BWApplication.getAuthorization())
                        .header("App_version", BWApplication.versionName)
                        .header("channelId", "5")
                        .header("Content-Type", "application/json;charset=UTF-8")
                        .header("Accept", "application/json")
                        .header("Connection", "keep-alive")
                        .post(body)
                        .build();
                Call call = client.newCall(request);

                // enqueue runs the call off the main thread; a network failure goes to onFailed,
                // and any HTTP response, whatever its status code, has its body read as text and
                // passed to onSuccess, where uploadImageSuccess decides the outcome.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        myCallback.onFailed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        myCallback.onSuccess(result);
                    }
                });
                return null;
            }
        },this);
    }

    /**
     * Names the photo by the current time in milliseconds inside the image cache folder and
     * creates that folder. EXTRA_OUTPUT makes the camera write the full image to this file, and
     * the result returns with REQUEST_CODE_CAMERA.
     */
    public void selectPicFromCamera() {
        cameraFile = new File(SDCardPath.IMAGE_PATH_CACHE, System.currentTimeMillis()
                + ".jpg");

        cameraFile.getParentFile().mkdirs();
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                getUriForFile(XHThis, cameraFile));
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Opens the system picker on external images; any exception while starting it, such as no app
     * to handle it, is only printed.
     */
    public void selectPicFromLocal() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 0x000000BA);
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
}
