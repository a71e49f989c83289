/*
 * Runs a screen where the user attaches handwritten prescription photos for one patient and
 * submits them together. The patient's name, age, gender and member id come in as intent extras.
 * Photos come from the camera or the gallery after runtime permission checks, and each photo is
 * uploaded at once through a multipart OkHttp request. The URL the server returns is added both to
 * picList, which backs the grid, and to dataAllHmNew, which the submit step reads. While fewer
 * than four photos are held, picList ends with a placeholder entry whose URL is "-1". Submit posts
 * the collected URLs and the member id as JSON through the Rx API.
 */
package com.elrivia.be.act.sign;

import android.Manifest;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.patient.adapter.AddPicAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.runtimepermissions.PermissionsManager;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.GridViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click listener is registered only on the submit button, so onClick handles that id alone.
 */
public class UpLoadHandRecipeAty extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the camera capture; the gallery pick uses the literal 186, and the
     * permission requests use 111 (camera) and 112 (gallery).
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    private static final int MULTISELECT_REQUEST_IMAGE = 2;
    /**
     * Absolute path of the most recently chosen image; each camera or gallery result overwrites it
     * before the upload starts.
     */
    String picPath = "";
    /**
     * The same list instance is handed to AddPicAdapter, so every update clears and refills it in
     * place rather than replacing it, then calls notifyDataSetChanged.
     */
    List<FileData> picList = new ArrayList<>();
    private TextView tv_name;
    private TextView tv_age;
    private TextView tv_sex;
    private String hz_name;
    private String hz_age;
    private String hz_gender;
    private GridViewForScrollView gridview;
    AddPicAdapter addPicAdapter;
    private String mid;
    private TextView submit;
    /**
     * URLs listed here as keys are skipped when the submit request builds its files array.
     */
    LinkedHashMap<String, String> dataAllHm = new LinkedHashMap<>();
    /**
     * Maps file URL to pkid for removed grid items whose pkid is not empty.
     */
    LinkedHashMap<String, String> dataAllHmDel = new LinkedHashMap<>();
    /**
     * Uploaded URLs, stored as both key and value; insertion order is kept, so the submitted files
     * follow upload order.
     */
    LinkedHashMap<String, String> dataAllHmNew = new LinkedHashMap<>();
    /**
     * A single shared placeholder instance that is appended again after each rebuild of picList.
     */
    FileData lastData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before setView: the adapter is built over picList, so the grid starts
        // with one add tile and no photos.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_upload_handrecipe);
        hz_name = getIntent().getStringExtra("hz_name");
        hz_age = getIntent().getStringExtra("hz_age");
        hz_gender = getIntent().getStringExtra("hz_gender");
        mid = getIntent().getStringExtra("mid");

        initData();
        // setView uses the views found here, so this call must come before it.
        findViews();
        setView();
    }

    private void initData() {
        lastData = new FileData();
        // "-1" is the sentinel for the add tile; every loop that collects real photos filters it
        // out.
        lastData.setFileUrl("-1");
        picList.add(lastData);
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("手写处方上传");

        tv_name = findViewById(R.id.tv_name);
        tv_age = findViewById(R.id.tv_age);
        tv_sex = findViewById(R.id.tv_sex);
        gridview = findViewById(R.id.gridview);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    private void setView() {
        if (!StringUtil.isEmpty(hz_name))
            tv_name.setText(hz_name);
        if (!StringUtil.isEmpty(hz_age))
            tv_age.setText(hz_age);
        if (!StringUtil.isEmpty(hz_gender))
            tv_sex.setText(hz_gender);

        addPicAdapter = new AddPicAdapter(XHThis, picList);
        addPicAdapter.setPicListitner(new AddPicAdapter.PicListitner() {
            @Override
            public void addPic() {
                showPicPopWindow();
            }

            @Override
            public void deletePic(int position) {
                removeItem(position);
            }
        });
        gridview.setAdapter(addPicAdapter);
        // A fully transparent selector removes the grid's default press highlight.
        gridview.setSelector(new ColorDrawable(0));
        // Opens the full-screen viewer with only the real photo URLs. The placeholder is always
        // last, so a photo's grid position equals its index in the array. For example, with [A, B,
        // +], a tap on B passes pos 1 into the array [A, B].
        gridview.setOnItemClickListener((parent, view, position, id) -> {
            try {
                List<String> list = new ArrayList<>();
                for (FileData data : picList) {
                    if (!data.getFileUrl().equals("-1")) {
                        list.add(data.getFileUrl());
                    }
                }
                String[] array = list.toArray(new String[list.size()]);
                Intent intent = new Intent(XHThis, ImageViewActivity.class);
                intent.putExtra("imgs", array);
                intent.putExtra("pos", position);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                savePhotographicRecipe();
                break;
        }
    }

    private void savePhotographicRecipe() {
        // Stops with a prompt before any network work when no uploaded photo is recorded.
        if (ListUtils.isEmpty(dataAllHmNew)) {
            ViewHub.showToast(XHThis, "请添加处方照片");
            return;
        }
        // The request is built and sent inside onGo, which is passed to
        // BaseHttpUtils.goAuthorization.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray files = new JSONArray();
                    // Iterates in upload order. For example, uploads u1, u2 and u3 with u2 deleted
                    // send ["u1","u3"].
                    for (Map.Entry<String, String> entry2 : dataAllHmNew.entrySet()) {
                        if (!dataAllHm.containsKey(entry2.getKey())) {
                            files.put(entry2.getKey());
                        }
                    }
                    jsonObject.put("files", files);
                    jsonObject.put("memberId", mid);

                    // The resulting body has the shape {"files":[...],"memberId":mid}.
                    MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
                    RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("TAG")
                            .savePhotographicRecipe(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "正在上传") {
                                @Override
                                public void onNext(Object o) {
                                    super.onNext(o);
                                    // A successful result shows a toast and closes the screen.
                                    ViewHub.showivToast("上传成功");
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // An ApiException shows the server's message. A
                                    // NullPointerException is handled the same way as success: a
                                    // toast, then the screen closes.
                                    if (e instanceof ApiException) {
                                        String message = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, message, Toast.LENGTH_SHORT).show();
                                    } else if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("上传成功");
                                        finish();
                                    }
                                }
                            }));
                } catch (JSONException e) {
                    // When building the JSON fails, nothing is sent and only the stack trace is
                    // logged.
                    e.printStackTrace();
                }

                return null;
            }
        }, XHThis);
    }

    /**
     * Shows a full-screen bottom sheet with camera, gallery and cancel choices.
     */
    public void showPicPopWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_select_pic, null);
        //参数为1.View 2.宽度 3.高度
        final PopupWindow textSizeWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView item_popupwindows_1 = popView.findViewById(R.id.item_popupwindows_1);
        TextView item_popupwindows_2 = popView.findViewById(R.id.item_popupwindows_2);
        TextView item_popupwindows_4 = popView.findViewById(R.id.item_popupwindows_4);

        item_popupwindows_1.setOnClickListener(view -> {
            textSizeWindow.dismiss();
            //两权同时申请
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    selectPicFromCamera();
                } else {
                    String[] permissionArr = FunctionHelper.getNeedPermission(1);
                    // Request code 111 lets onRequestPermissionsResult resume the camera once the
                    // user grants permission.
                    ActivityCompat.requestPermissions(XHThis, permissionArr, 111);
                }
            } else {
                selectPicFromCamera();
            }
        });

        item_popupwindows_2.setOnClickListener(view -> {
            textSizeWindow.dismiss();
            // The gallery path checks storage permission only; code 112 resumes the gallery pick
            // after a grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(XHThis,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissionArr = FunctionHelper.getNeedPermission(2);
                    ActivityCompat.requestPermissions(XHThis, permissionArr, 112);
                } else {
                    selectPicFromLocal();
                }
            } else {
                selectPicFromLocal();
            }
        });

        item_popupwindows_4.setOnClickListener(view -> textSizeWindow.dismiss());
        View ll_popup = popView.findViewById(R.id.ll_popup);
        // The dim set here is undone by backgroundAlpha(1f) in the dismiss listener, so each way
        // of closing the sheet restores the background.
        backgroundAlpha(0.7f);

        //设置动画
        textSizeWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        // 设置SelectPicPopupWindow弹出窗体可点击
        textSizeWindow.setOutsideTouchable(true);
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Anchored to the decor view at the bottom with no offset.
        textSizeWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // bottom holds ll_popup's top edge and height holds its bottom edge, in popView
                // coordinates. Only an ACTION_UP above or below that band dismisses the sheet. For
                // example, with the sheet at y 1400 to 1900, a release at y 600 dismisses it and a
                // release at y 1500 does not.
                int bottom = ll_popup.getTop();
                int height = ll_popup.getBottom();
                int y = (int) motionEvent.getY();
                Log.e("lee", "y=>" + y + "==>height==>" + bottom + "==>>bottom=>>" + height);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (y < bottom || y > height) {
                        textSizeWindow.dismiss();
                    }
                }
                // Every touch is consumed, so nothing passes through to the activity while the
                // sheet is open.
                return true;
            }
        });
        //添加pop窗口关闭事件
        textSizeWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * position is an index into picList before removal. The list is rebuilt without the
     * placeholder and without that index, and the placeholder is appended again. For example, [A,
     * B, C, D] with position 2 deleted becomes [A, B, D, +].
     */
    public void removeItem(int position) {
        List<FileData> list = new ArrayList<>();
        for (int i = 0; i < picList.size(); i++) {
            if (!picList.get(i).getFileUrl().equals("-1") && i != position) {
                list.add(picList.get(i));
            }
        }
        // 比较删除的项目
        if (!picList.get(position).getPkid().equals("")) {
            dataAllHmDel.put(picList.get(position).getFileUrl(), picList.get(position).getPkid());
        }
        // Removing the URL keeps the deleted photo out of the submitted files array.
        dataAllHmNew.remove(picList.get(position).getFileUrl());
        // The add tile comes back only while fewer than four photos remain.
        if (list.size() < 4) {
            list.add(lastData);
        }
        // The list is rebuilt in place because the adapter holds this same instance.
        picList.clear();
        picList.addAll(list);
        addPicAdapter.notifyDataSetChanged();
    }

    /**
     * 调用系统相机app拍照
     */
    private File cameraFile;

    public void selectPicFromCamera() {
        // The target file is kept in a field because the camera result carries no path;
        // onActivityResult reads it back. The file gets a timestamp name in the image cache
        // directory, and mkdirs creates that directory if needed.
        cameraFile = new File(SDCardPath.IMAGE_PATH_CACHE, System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        // EXTRA_OUTPUT makes the camera app write the full-size image to the given URI.
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(XHThis, cameraFile)),
                REQUEST_CODE_CAMERA);
    }

    /**
     * 从图库获取图片
     */
    public void selectPicFromLocal() {
        try {
            // Results come back under request code 186; an exception here, such as no app able to
            // pick images, is only logged.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(intent, 186);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed result is ignored; the screen keeps its current photos.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CAMERA: // 发送照片
                // The file's existence is checked because the camera app may return OK without
                // writing the output.
                if (cameraFile != null && cameraFile.exists()) {
                    picPath = cameraFile.getAbsolutePath();
                    if (!StringUtil.isEmpty(picPath)) {
                        uploadImage(picPath, new OnUploadCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // OkHttp calls these callbacks on a background thread, so the list
                                // and views are updated only through runOnUiThread.
                                UpLoadHandRecipeAty.this.runOnUiThread(() -> {
                                    uploadImageSuccess(response);
                                });
                            }

                            @Override
                            public void onFailed() {
                                UpLoadHandRecipeAty.this.runOnUiThread(() -> {
                                    Toast.makeText(XHThis, "上传失败", Toast.LENGTH_SHORT).show();
                                });
                            }
                        });
                    }
                } else {
                    Toast.makeText(XHThis, "图片获取失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 186:
                if (data != null) {
                    Uri uri = data.getData();
                    // The gallery URI is converted to a local path by getCopyFilePath; when the
                    // path comes back empty, the upload is skipped silently.
                    picPath = getCopyFilePath(uri);
                    if (!StringUtil.isEmpty(picPath)) {
                        uploadImage(picPath, new OnUploadCallback() {
                            @Override
                            public void onSuccess(String response) {

                                UpLoadHandRecipeAty.this.runOnUiThread(() -> {
                                    uploadImageSuccess(response);
                                });
                            }

                            @Override
                            public void onFailed() {
                                UpLoadHandRecipeAty.this.runOnUiThread(() -> {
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
     * 添加一条数据
     *
     * @param data
     */
    private void addFileData(FileData data) {
        // Using the URL as key means the same URL uploaded twice keeps only one entry.
        dataAllHmNew.put(data.getFileUrl(), data.getFileUrl());
        List<FileData> list = new ArrayList<>();
        for (int i = 0; i < picList.size(); i++) {
            if (!picList.get(i).getFileUrl().equals("-1")) {
                list.add(picList.get(i));
            }
        }
        list.add(data);
        // For example, three photos plus this new one make four, so no add tile follows and the
        // grid offers no more additions.
        if (list.size() < 4) {
            list.add(lastData);
        }
        picList.clear();
        picList.addAll(list);
        addPicAdapter.notifyDataSetChanged();
    }

    /**
     * The expected response has the shape {"retcode":0,"data":[{"Url":"..."}]}, and only the first
     * data element is used. optInt returns 0 when retcode is missing, so a missing retcode takes
     * the success branch. Every other shape ends in the failure toast.
     */
    private void uploadImageSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int retcode = jsonObject.optInt("retcode");
            if (retcode == 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject object = jsonArray.optJSONObject(0);
                    // optString returns "" when Url is absent, which leads to the failure toast.
                    String fileUrl = object.optString("Url");
                    if (!StringUtil.isEmpty(fileUrl)) {
                        FileData data = new FileData();
                        data.setFileUrl(fileUrl);
                        // An empty pkid marks a photo uploaded on this screen, as opposed to one
                        // that has a pkid.
                        data.setPkid("");
                        addFileData(data);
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

    private void uploadImage(String filePath, OnUploadCallback callback) {
        // When offline, a toast is shown and neither callback method is ever called.
        if (!FunctionHelper.isNetworkConnected(this)) {
            ViewHub.showShortToast(this, "网络没连接或不可用");
            return;
        }
        BaseHttpUtils.goAuthorization(() -> {
            StringBuilder sb = new StringBuilder();
            sb.append(ConstData.GENERAL_URL).append("MasterData/uploadImage");
            OkHttpClient client = new OkHttpClient();
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            File file = new File(filePath);
            // Files over 1 MiB (1,048,576 bytes) are compressed first; a null result keeps the
            // original file. For example, a 3 MB photo is compressed, while an 800 KB photo is
            // sent as it is.
            if (file.exists() && file.length() > 1024 * 1024) {
                File compressFile = new CommonUtils().compressFile(filePath);
                if (compressFile != null) {
                    file = compressFile;
                }
            }
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            // The file part is added only when the file exists; the type part is always sent.
            if (file.exists()) {
                multipartBodyBuilder.addFormDataPart("file", file.getName(), fileBody);
            }
            multipartBodyBuilder.addFormDataPart("type", ConstData.TYPE_PZCF);
            MultipartBody requestBody = multipartBodyBuilder.build();
            // The session cookie and Authorization header come from BWApplication, the values the
            // server uses to identify the user.
            Request request = new Request.Builder()
                    .url(sb.toString())
                    .header("Cookie", BWApplication.getmMyCookie())
                    .header("Authorization", BWApplication.getAuthorization())
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .header("Accept", "application/json")
                    .header("Connection", "keep-alive")
                    .header("App_version", BWApplication.versionName)
                    .header("channelId", "5")
                    .post(requestBody)
                    .build();
            // enqueue runs the call asynchronously. onFailure covers only transport errors; every
            // HTTP response, whatever its status, arrives in onResponse.
            client.newCall(request).enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailed();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is passed on whatever the HTTP status; uploadImageSuccess decides
                    // success from retcode.
                    String string = response.body().string();
                    callback.onSuccess(string);
                }
            });
            return null;
        }, this);
    }

    /**
     * Lets each upload caller decide what happens on success or failure; both methods run off the
     * main thread.
     */
    public interface OnUploadCallback {
        void onSuccess(String response);

        void onFailed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //请求同意授权的结果
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        // When FunctionHelper.isGrant accepts the results, the action matching the request code is
        // resumed; otherwise the user is asked to grant the permissions and retry.
        if (FunctionHelper.isGrant(grantResults)) {
            switch (requestCode) {
                case 111:
                    selectPicFromCamera();
                    break;
                case 112:
                    selectPicFromLocal();
                default:
                    break;
            }
        } else {
            Toast.makeText(XHThis, "请授予存储和相机权限后重试", Toast.LENGTH_LONG).show();
        }
    }
}
