/*
 * Lets the user write or edit a treatment record: a text note plus up to four images. Each image
 * is uploaded on its own as soon as it is picked, and the record is saved later as one JSON post.
 * onCreate reads the extras, builds the grid and, when a pkid is given, loads the existing record
 * through RecordDataGetAsyncTask. Camera or gallery picks return through onActivityResult to
 * uploadImage, then uploadImageSuccess and addFileData. Deletions go through removeItem. Save runs
 * submitData and then DataPostAsyncTask. The image list is shared with the grid adapter, and the
 * three url maps track which server files were removed and which uploads are new.
 */
package com.elrivia.be.act.patient;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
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
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.PatientApi;
import com.elrivia.be.presenter.data.DiagnosisData;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.utils.XhViewUtlis;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

public class PatientRecordAddActivity extends BaseActivity {
    private static final int MULTISELECT_REQUEST_IMAGE = 2;
    /**
     * Request code for the camera intent, matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    /**
     * Set to this in onCreate and used only for view lookups.
     */
    public PatientRecordAddActivity mInsatnce;
    private ImageView mTopLeftIv;
    private TextView mTopRightTv;
    /**
     * Target file the camera app writes into; set by selectPicFromCamera and read back when the
     * camera result arrives.
     */
    private File cameraFile;
    private EditText et_input;
    private TextView tv_num;
    private TextView tv_time;
    private GridView data_gv;

    private String pkid;
    private String mid;
    AddPicAdapter dataAdapter;
    /**
     * Image handed in through the "path" extra; its empty pkid marks it as not yet stored with the
     * record.
     */
    private FileData chatData;//处理图片
    /**
     * Placeholder tile with url "-1" that the adapter shows as the add button; every loop over
     * mData4Show skips it by that url.
     */
    private FileData lastData;//占位图片对象
    /**
     * Backing list of the grid adapter; each change is followed by notifyDataSetChanged so the
     * grid redraws.
     */
    private List<FileData> mData4Show = new ArrayList<>();
    private String picPath = "";
    /**
     * Url to pkid of files that came with the loaded record; submitData leaves these out of
     * add_files.
     */
    private LinkedHashMap<String, String> dataAllHm = new LinkedHashMap<>();
    /**
     * Url to pkid of loaded files the user removed; their pkids are sent as del_ids.
     */
    private LinkedHashMap<String, String> dataAllHmDel = new LinkedHashMap<>();
    /**
     * Images added in this session, keyed and valued by url; the keys become add_files.
     */
    private LinkedHashMap<String, String> dataAllHmNew = new LinkedHashMap<>();//添加图片
    //传入的图片路径
    String path;
    /**
     * Taken from the loaded record; when false the save button stays disabled and submitData
     * refuses to post.
     */
    private boolean can_edit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_patientrecord_add);
        mInsatnce = this;
        mid = getIntent().getStringExtra("mid");
        pkid = getIntent().getStringExtra("pkid");
        path = getIntent().getStringExtra("path");
        // initData must run before setViews, because the adapter is built over the list it fills.
        initData();
        findViews();
        setViews();
        // An empty pkid becomes "0", which submitData and DataPostAsyncTask read as a new record;
        // any other pkid loads that record first.
        if (StringUtil.isEmpty(pkid)) {
            pkid = "0";
        }else {
            new RecordDataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
        }


    }

    /**
     * Enables the save button only when the record is editable and the text is non-empty;
     * otherwise it forces the disabled state.
     */
    private void checkEdit(String text) {
        if (can_edit) {
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mTopRightTv, text.length() > 0 ? true : false);
        }else {
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, mTopRightTv,  false);
        }
    }

    /**
     * Seeds the grid. With a path extra the list becomes [passed image, placeholder], and that
     * image is counted as new; without one it is just [placeholder].
     */
    private void initData() {
        lastData = new FileData();
        lastData.setFileUrl("-1");
        if (!StringUtil.isEmpty(path)){
            chatData = new FileData();
            chatData.setFileUrl(path);
            chatData.setPkid("");
        }

        if (chatData != null && !StringUtil.isEmpty(chatData.getFileUrl())) {
            mData4Show.add(chatData);
            dataAllHmNew.put(chatData.getFileUrl(), chatData.getFileUrl());
        }
        mData4Show.add(lastData);
    }

    private void findViews() {
        TextView mTopCenterTv = (TextView) findViewById(R.id.title_tv);
        mTopCenterTv.setText("诊疗记录");

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mTopRightTv = (TextView) findViewById(R.id.public_bottom_tv);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText("保存");
        XhViewUtlis.setBtn_Txt_Bg_Sate(this, mTopRightTv, false);
        mTopRightTv.setOnClickListener(onClick);

        et_input = (EditText) findViewById(R.id.et_input);
        tv_num = (TextView) mInsatnce.findViewById(R.id.tv_num);
        data_gv = (GridView) mInsatnce.findViewById(R.id.data_gv);
        tv_time = (TextView) mInsatnce.findViewById(R.id.tv_time);
        // Hides the soft keyboard whenever the text field loses focus.
        et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager manager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(et_input.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
    }

    // UI事件监听
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.public_bottom_tv) {
                //顶部右侧
                submitData();
            }
        }
    };

    private void setViews() {
        // Shows the current time to the minute as the record time; it is only displayed and is not
        // part of the posted JSON.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        tv_time.setText(str);

        dataAdapter = new AddPicAdapter(XHThis, mData4Show);
        dataAdapter.setPicListitner(new AddPicAdapter.PicListitner() {
            @Override
            public void addPic() {
                showPicPopWindow();
            }

            @Override
            public void deletePic(int position) {
                removeItem(position);
            }
        });
        data_gv.setAdapter(dataAdapter);
        data_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));

        /** gridview 单击事件响应 */
        data_gv.setOnItemClickListener((parent, view, position, id) -> {
            try {
                List<String> imageUrlList = new ArrayList<>();
                for (int i = 0; i < mData4Show.size(); i++) {
                    FileData fileData = mData4Show.get(i);
                    if (fileData.getFileUrl().equals("-1")) {
                        continue;
                    }
                    imageUrlList.add(fileData.getFileUrl());
                }
                String[] imgeurs = imageUrlList.toArray(new String[imageUrlList.size()]);
                Intent intent = new Intent(XHThis, ImageViewActivity.class);
                intent.putExtra("imgs", imgeurs);
                intent.putExtra("pos", position);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit so the save button state and the character count follow the
                // text.
                checkEdit(s.toString());
                judeEdit(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //删除图片
    public void removeItem(int position) {
        // Rebuilds the list without the placeholder and without the removed item. For example,
        // removing position 0 from [A, B, placeholder] gives temp [B], and then [B, placeholder].
        List<FileData> temp = new ArrayList<>();
        for (int i = 0; i < mData4Show.size(); i++) {
            if (mData4Show.get(i).getFileUrl().equals("-1")) {
                continue;
            }
            if (i != position) {
                temp.add(mData4Show.get(i));
            }
        }
        // A non-empty pkid means the file was loaded from the server, so its pkid is queued for
        // deletion. A fresh upload has pkid "" and is only dropped from the new-image map below.
        if (!mData4Show.get(position).getPkid().equals("")){
            dataAllHmDel.put(mData4Show.get(position).getFileUrl(), mData4Show.get(position).getPkid());
        }
        dataAllHmNew.remove(mData4Show.get(position).getFileUrl());

        // The add tile comes back only while fewer than four images remain.
        if (temp.size() < 4) {
            temp.add(lastData);
        }

        mData4Show.clear();
        mData4Show.addAll(temp);
        dataAdapter.notifyDataSetChanged();
    }

    //添加图片
    private void addFileData(FileData fileData) {
        // Records the upload as new, then rebuilds the list with the placeholder moved to the end.
        // For example, [A, B, C, placeholder] plus D gives [A, B, C, D] with no add tile, because
        // the count reaches four.
        dataAllHmNew.put(fileData.getFileUrl(), fileData.getFileUrl());

        List<FileData> temp = new ArrayList<>();
        for (int i = 0; i < mData4Show.size(); i++) {
            if (mData4Show.get(i).getFileUrl().equals("-1")) {
                continue;
            }
            temp.add(mData4Show.get(i));
        }

        temp.add(fileData);
        if (temp.size() < 4) {
            temp.add(lastData);
        }
        mData4Show.clear();
        mData4Show.addAll(temp);
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the save payload with keys pkid, content, mid, del_ids and add_files, then posts it
     * on the shared executor.
     */
    private void submitData() {
        if (!can_edit) {
            ViewHub.showShortToast(XHThis, "非本人记录不可编辑");
            return;
        }
        String content = et_input.getText().toString();

        if (StringUtil.isEmpty(content)) {
            ViewHub.showShortToast(XHThis, "内容不能为空");
            return;
        }

        JSONObject object = new JSONObject();
        try {
            // pkid and mid are sent as numbers, so both extras must hold integer strings; pkid is
            // "0" for a new record.
            object.put("pkid", Integer.valueOf(pkid));
            object.put("content", content);
            object.put("mid", Integer.valueOf(mid));
            JSONArray array = new JSONArray();
            // Deletions only mean something for an existing record, so a new record always sends
            // an empty del_ids array.
            if (!pkid.equals("0")){
                for (Map.Entry<String, String> stringStringEntry : dataAllHmDel.entrySet()) {
                    array.put(Integer.valueOf(stringStringEntry.getValue()));
                }
            }
            object.put("del_ids", array);

            JSONArray arrayAdd = new JSONArray();

            // Sends only urls not already on the loaded record. For example, if the record had X
            // and the user added Y, add_files is ["Y"].
            for (Map.Entry<String, String> stringStringEntry : dataAllHmNew.entrySet()) {
                if (!dataAllHm.containsKey(stringStringEntry.getKey())){
                    arrayAdd.put(stringStringEntry.getKey());
                }
            }
            object.put("add_files", arrayAdd);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON string reaches doInBackground as params[0].
        new DataPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), object.toString());
    }

    // 改变计数
    private void judeEdit(String change) {
        // Updates the counter label. For example, 37 characters shows "37/200" with the 37 colored
        // black_33, and an empty field shows a plain "0/200". The 200 is only shown here; this
        // method does not cut the text.
        int size = change.length();
        if (size > 0) {
            String sizeStr = String.valueOf(size);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString length = new SpannableString(sizeStr);
            length.setSpan(new ForegroundColorSpan(ContextCompat.getColor(XHThis, R.color.black_33)), 0,
                    length.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(length);
            builder.append("/200");
            tv_num.setText(builder);
        } else
            tv_num.setText(change.length() + "/200");
    }

    // 选择图片来源的弹窗
    public void showPicPopWindow() {
        // Hides the keyboard before the picker sheet opens over the screen.
        InputMethodManager manager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(et_input.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.pop_select_pic, null);
        // Full-screen, focusable popup; the visible sheet is ll_popup at the bottom, and the rest
        // is a touch area.
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        final TextView takePhoto = (TextView) view.findViewById(R.id.item_popupwindows_1);
        final TextView selectAlbum = (TextView) view.findViewById(R.id.item_popupwindows_2);
        final TextView cancel = (TextView) view.findViewById(R.id.item_popupwindows_4);
        takePhoto.setOnClickListener(v -> {
            popupWindow.dismiss();
            // On API 23 and above, both buttons need storage and camera permission before acting.
            // Otherwise they request it with code 111 (camera) or 112 (album), which
            // onRequestPermissionsResult uses to resume the chosen action.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(XHThis,
                        Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    selectPicFromCamera();
                } else {
                    String[] per = FunctionHelper.getNeedPermission(1);
                    ActivityCompat.requestPermissions(XHThis, per, 111);
                }
            } else {
                selectPicFromCamera();
            }
        });
        selectAlbum.setOnClickListener(v -> {
            popupWindow.dismiss();
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(XHThis,
                        Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    selectPicFromLocal();
                } else {
                    String[] per = FunctionHelper.getNeedPermission(2);
                    ActivityCompat.requestPermissions(XHThis, per, 112);
                }
            } else {
                selectPicFromLocal();
            }
        });
        cancel.setOnClickListener(v -> popupWindow.dismiss());
        final View ll_popup = view.findViewById(R.id.ll_popup);
        // 设置PopupWindow的弹出和消失效果
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        popupWindow.setOutsideTouchable(true);
        // Dims the activity window while the sheet is shown; the dismiss listener resets the alpha
        // to 1.
        backgroundAlpha(0.7f);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // On finger-up, a touch above or below ll_popup's top and bottom closes the sheet.
        // Returning true consumes every touch on the backdrop.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = ll_popup.getTop();
                int y = (int) event.getY();
                int bottom = ll_popup.getBottom();
                Log.e("yu", "y=>" + y + "==>height==>" + height + "==>>bottom=>>" + bottom);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {

                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }


    // 设置手机版本6.0的权限管理
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After a grant, continues the action that asked for it by request code; a denial only
        // shows a toast.
        if (FunctionHelper.isGrant(grantResults)) {
            switch (requestCode) {
                case 111:
                    selectPicFromCamera();
                    break;
                case 112:
                    selectPicFromLocal();
                    break;
            }
        } else {
            Toast.makeText(XHThis, "请授予存储和相机权限后重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 拍照
     */
    public void selectPicFromCamera() {

        // Names the photo by the current millisecond time and creates the cache directory if
        // needed, so the camera has a place to write.
        cameraFile = new File(SDCardPath.IMAGE_PATH_CACHE, System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        // EXTRA_OUTPUT makes the camera write the full image to cameraFile, so the result is read
        // from that file rather than from the returned intent.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                getUriForFile(XHThis,
                cameraFile)),
                REQUEST_CODE_CAMERA);
    }

    /**
     * 从图库获取图片
     */
    public void selectPicFromLocal() {
        try {
            Intent intent;
            // Gallery pick for any image type, answered under request code 186.
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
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
        // A cancelled or failed pick ends here with nothing changed.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // The photo counts as taken only if the camera actually wrote cameraFile.
                if (cameraFile != null && cameraFile.exists()) {
                    picPath = cameraFile.getAbsolutePath();
                    if (StringUtil.isEmpty(picPath)) {
                        return;
                    }
                    uploadImage(picPath, new OnUploadCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            // OkHttp calls back on its own thread, so the grid and toast work is
                            // moved to the UI thread.
                            runOnUiThread(() -> uploadImageSuccess(msg));
                        }

                        @Override
                        public void onFailed() {
                            runOnUiThread(() -> Toast.makeText(XHThis, "上传失败",
                                    Toast.LENGTH_SHORT).show());
                        }
                    });
                } else {
                    Toast.makeText(XHThis, "图片获取失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 186:
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();

                // Turns the picked uri into a local file path; an empty path stops the flow
                // without any message.
                picPath = getCopyFilePath(uri);
                if (StringUtil.isEmpty(picPath)) {
                    return;
                }
                uploadImage(picPath, new OnUploadCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        runOnUiThread(() -> uploadImageSuccess(msg));
                    }

                    @Override
                    public void onFailed() {
                        runOnUiThread(() -> Toast.makeText(XHThis, "上传失败",
                                Toast.LENGTH_SHORT).show());
                    }
                });
                break;

        }
    }

    /**
     * Expects a reply like {"retcode":0,"data":[{"Url":"..."}]} and uses only the first entry's
     * Url. A non-zero retcode, an empty data array, an empty Url or bad JSON all end in the
     * failure toast.
     */
    private void uploadImageSuccess(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
            if (object.optInt("retcode") == 0){
                JSONArray data = object.optJSONArray("data");
                if (data != null && data.length() > 0) {//上传成功
                    JSONObject data1 = data.optJSONObject(0);
                    String url = data1.optString("Url");
                    if (!StringUtil.isEmpty(url)) {
                        FileData fileData = new FileData();
                        fileData.setFileUrl(url);
                        fileData.setPkid("");
                        addFileData(fileData);
                    } else {
                        showUploadFailTosat();
                    }
                } else {
                    showUploadFailTosat();
                }
            }else {
                showUploadFailTosat();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showUploadFailTosat();
        }
    }

    /**
     * Both methods are called on the OkHttp worker thread, not the UI thread.
     */
    public interface OnUploadCallback {
        void onSuccess(String msg);

        void onFailed();
    }

    /**
     * 上传图片
     * 参数：multipart/form-data
     */
    private void uploadImage(String path, OnUploadCallback myCallback) {
        // When offline, the user sees a toast and neither callback method runs.
        if (!FunctionHelper.isNetworkConnected(this)) {
            ViewHub.showShortToast(this, "网络没连接或不可用");
            return;
        }

        // The request is built and queued inside the block given to BaseHttpUtils.goAuthorization;
        // the block returns null.
        BaseHttpUtils.goAuthorization(() -> {

            OkHttpClient client = new OkHttpClient();
            MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            //MediaType.parse() 里面是上传的文件类型。
            File file = new File(path);
            // 若图片过大压缩上传
            if (file.exists() && file.length() > 1048576) {
                CommonUtils cu = new CommonUtils();
                File file2 = cu.compressFile(path);
                if (file2 != null) file = file2;
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            String filename = file.getName();
            // The file part is added only when the file exists; the "type" field is always sent.
            if (file.exists()) requestBody.addFormDataPart("file", filename, body);
            requestBody.addFormDataPart("type", ConstData.TYPE_ZLJL);
            RequestBody fileBody = requestBody.build();

            Request request = new Request.Builder()
                    .url(ConstData.GENERAL_URL +"MasterData/uploadImage")
                    .header("Cookie", BWApplication.getmMyCookie())
                    .header("Authorization", BWApplication.getAuthorization())
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .header("Accept", "application/json")
                    .header("Connection", "keep-alive")
                    .header("App_version", BWApplication.versionName)
                    .header("channelId", "5")
                    .post(fileBody)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    myCallback.onFailed();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read as text whatever the HTTP status; uploadImageSuccess
                    // decides success from its JSON.
                    String cinfo = response.body().string();
                    myCallback.onSuccess(cinfo);
                }
            });
            return null;
        }, this);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private DiagnosisData itemData;


    /**
     * 异步加载诊疗记录
     */
    private class RecordDataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * The api object keeps the parsed record after the call, so onPostExecute reads it from
         * the same instance.
         */
        PatientApi restApi = new PatientApi();

        public RecordDataGetAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and returns a status string, where "Request Success" means
            // the record was parsed.
            String responseStr = restApi.GetPatientDiagnosisGet(pkid);
            return responseStr;
        }

        @Override
        protected void onPostExecute(String responseStr) {
            LoadingDialog.getInstance(XHThis).stop();
            if (responseStr.equals("Request Success")) {
                itemData = restApi.getDiagnosisData();
                if (itemData != null){
                    // can_edit is set before checkEdit so the save button reflects whether this
                    // record may be edited.
                    can_edit = itemData.isCan_edit();
                    et_input.setText(""+itemData.getContent());
                    judeEdit(et_input.getText().toString());
                    checkEdit(et_input.getText().toString());
                    if (itemData.getFileList() != null && itemData.getFileList().size() > 0){
                        // Server files replace the grid contents, with the add tile appended while
                        // there are fewer than four. If the record has no files, the list built in
                        // initData stays as it is.
                        mData4Show.clear();
                        mData4Show.addAll(itemData.getFileList());
                        if (mData4Show.size() <4){
                            mData4Show.add(lastData);
                        }
                        dataAdapter.notifyDataSetChanged();
                        // Rebuilds the url to pkid map of stored files and clears pending
                        // deletions, so later saves compare against this record.
                        dataAllHm.clear();
                        dataAllHmDel.clear();
                        for (int i = 0; i < itemData.getFileList().size(); i++) {
                            if (!StringUtil.isEmpty(itemData.getFileList().get(i).getFileUrl())){
                                dataAllHm.put(itemData.getFileList().get(i).getFileUrl(),itemData.getFileList().get(i).getPkid());
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(BWApplication.getInstance(), responseStr, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(responseStr);
        }
    }

    /**
     * 异步提交诊疗记录
     */
    private class DataPostAsyncTask extends AsyncTask<String, String, String> {
        PatientApi restApi = new PatientApi();

        public DataPostAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseStr;
            // pkid "0" marks a new record and goes to the add call; any other pkid edits the
            // existing one.
            if (pkid.equals("0")){
                responseStr = restApi.AddPatientDiagnosisPost(params[0]);
            }else {
                responseStr = restApi.EditPatientDiagnosisPost(params[0]);
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String responseStr) {
            if (responseStr.equals("Request Success")) {
                // Broadcasts BROADCAST_REFRESH_RECORD, then closes; this runs for both new and
                // edited records.
                sendBroadcast(new Intent("BROADCAST_REFRESH_RECORD"));
                Toast.makeText(BWApplication.getInstance(), "添加成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(BWApplication.getInstance(), responseStr, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(responseStr);
        }
    }

}
