/*
 * Runs the qualification check screen for the current user. It loads the five stored certificate
 * image URLs and an auth status from the server, and lets the user replace each image by uploading
 * a camera shot or a gallery pick. It then submits all five URLs as one JSON array. A submission
 * started by the skip button ends on the main screen. One started by the confirm button goes on to
 * a liveness capture through the face SDK and then a face comparison request against the ID card
 * images. The five path fields, status, selectFlag, isGoFaceCheck and isFaceChecking are shared by
 * the async tasks, click handlers and result callbacks, so the flow runs in order: load, pick and
 * upload, submit, liveness, compare.
 */
package com.elrivia.be.act.person;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.facecheck.Config;
import com.elrivia.be.act.facecheck.FaceLivenessExpActivity;
import com.elrivia.be.act.facecheck.manager.QualityConfig;
import com.elrivia.be.act.facecheck.manager.QualityConfigManager;
import com.elrivia.be.act.material.MaterialAty;
import com.elrivia.be.act.material.model.MaterialBean;
import com.elrivia.be.act.register.RegisterSuccessActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.dialog.PublicDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.api.UserApi;
import com.elrivia.be.utils.CommonUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.utils.XhViewUtlis;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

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

/**
 * 资格认证
 */
public class AuthProfessionActivity extends BaseActivity {
    /**
     * Failure reason sent by the server. When it is non-empty, refreshUI shows it in tv_result;
     * otherwise tv_result is hidden.
     */
    private String auth_remark = "";
    /**
     * Auth status, read from auth_status. Statuses 1 and 2 lock the screen: the confirm button and
     * all ten photo click targets ignore taps. Statuses 0 and 3 enable confirm only once all five
     * paths are filled, and 3 also relabels it for the face step. Any other value leaves the
     * button as onCreate set it.
     */
    int status = 0;
    int drid = 0;

    private ImageView mTopLeftIv;
    /**
     * Five photo rows in selectFlag order, 1 to 5. Each row and its thumbnail iv1 to iv5 share one
     * click case, so tapping either opens the picker for the same slot.
     */
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private RelativeLayout rl3;
    private RelativeLayout rl4;
    private RelativeLayout rl5;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    private ImageView iv5;

    private TextView tv_confirm;
    private TextView tv_confirm_no;
    private TextView tv_result;

    /**
     * Set only when the from extra equals material. faceCheckSuccess hands it back to MaterialAty
     * in that flow.
     */
    MaterialBean materialBean = null;

    private static final int MULTISELECT_REQUEST_IMAGE = 2;
    /**
     * Request code for camera capture. The gallery pick uses 186 and liveness uses
     * START_FACECHECK_REQUEST, and onActivityResult switches on these three codes.
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    /**
     * The flag is read when an upload response arrives, not when the upload starts. So the
     * returned URL goes into whichever slot was picked most recently.
     */
    private int selectFlag = 1; //选择的图片是执业资格证(1)、医师执业证（2）、工作证（3）、身份证正面照片(4)、身份证反面照片(5)
    /**
     * Each of these five holds a server URL, not a local path. The URL comes from the profile
     * response or from the Url of an upload response, and an empty string means the slot has no
     * image yet.
     */
    private String qualification_card = "";
    private String practice_card = "";
    private String emp_card = "";
    private String id_card_face = "";
    private String id_card_con = "";
    /**
     * Output file handed to the camera through EXTRA_OUTPUT. onActivityResult reads the image back
     * from this file, not from the result intent.
     */
    private File cameraFile;

    /**
     * True when the activity is opened with the regFlag extra. It makes the skip button visible,
     * and after a successful face check it also opens RegisterSuccessActivity.
     */
    private boolean isFromRegister=false;

    private String from = "";

    /**
     * Null until a button is pressed: confirm sets it to true and skip sets it to false.
     * submitData sends type 1 only when it is true, and DataPostAsyncTask uses it to choose
     * between the face check and MainActivity.
     */
    private Boolean isGoFaceCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_auth_profession);
        BWApplication.getInstance().addRActivity(this);
        // Must be read before findViews, because findViews uses it to decide whether the skip
        // button is shown.
        isFromRegister = getIntent().getBooleanExtra("regFlag",false);
        findViews();
        setViews();
        // Confirm starts disabled. Only showCanClick enables it, once all five image URLs are
        // known.
        XhViewUtlis.setBtn_Txt_Bg_Sate(this, tv_confirm, false);

        // Loads the stored files and status off the UI thread. Its onPostExecute then refreshes
        // the UI and sets up the face SDK.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[0]);
    }

    private void findViews() {
        // Only the value material loads materialBean from the obj extra. Any other or missing
        // value leaves it null.
        from = getIntent().getStringExtra("from");
        if (!StringUtil.isEmpty(from)) {
            if (from.equals("material")) {
                materialBean = (MaterialBean) getIntent().getSerializableExtra("obj");
            }
        }

        //title
        tv_confirm_no = (TextView) findViewById(R.id.tv_confirm_no);
        // The skip button exists only for the registration flow. Elsewhere it is removed from the
        // layout with GONE.
        if(isFromRegister)
        {
            tv_confirm_no.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_confirm_no.setVisibility(View.GONE);
        }
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("资格验证");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        rl5 = (RelativeLayout) findViewById(R.id.rl5);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv4 = (ImageView) findViewById(R.id.iv4);
        iv5 = (ImageView) findViewById(R.id.iv5);

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_result = (TextView) findViewById(R.id.tv_result);
    }

    private void setViews() {
        // Every clickable view shares the single onClick listener, which dispatches on the view
        // id.
        tv_confirm.setOnClickListener(onClick);
        tv_confirm_no.setOnClickListener(onClick);

        rl1.setOnClickListener(onClick);
        rl2.setOnClickListener(onClick);
        rl3.setOnClickListener(onClick);
        rl4.setOnClickListener(onClick);
        rl5.setOnClickListener(onClick);

        iv1.setOnClickListener(onClick);
        iv2.setOnClickListener(onClick);
        iv3.setOnClickListener(onClick);
        iv4.setOnClickListener(onClick);
        iv5.setOnClickListener(onClick);
    }

    /**
     * Fetches the current user's certificate record and status. It fills the fields, redraws, and
     * then prepares liveness detection.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        UserApi restApi;

        public DataGetAsyncTask() {
            restApi = new UserApi();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs the profile request on the executor thread. The returned string is either
            // Request Success or a message that onPostExecute shows as a toast.
            return restApi.doctorFilesGet(BWApplication.getCurrentUserId());
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                // The JSON payload is read from restApi after the call. If it is empty, nothing is
                // parsed, refreshUI is not called and the face SDK is never set up, so
                // startCollect keeps showing its retry toast.
                String dataContent = restApi.getDataContent();
                if (!StringUtil.isEmpty(dataContent)) {
                    JSONObject mJsonObj;
                    try {
                        mJsonObj = new JSONObject(dataContent);

                        drid = mJsonObj.optInt("drid");

                        status = mJsonObj.optInt("auth_status");
                        auth_remark = mJsonObj.optString("auth_remark");
                        qualification_card = mJsonObj.optString("qualification_card");
                        practice_card = mJsonObj.optString("practice_card");
                        emp_card = mJsonObj.optString("emp_card");
                        id_card_face = mJsonObj.optString("id_card_face");
                        id_card_con = mJsonObj.optString("id_card_con");

                        // Number of liveness actions, defaulting to 3 when the key is absent.
                        // addActionLive caps it at 6.
                        actionNum = mJsonObj.optInt("actionNum", 3);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshUI();
                    try {
                        // Caught so that an exception during face SDK setup does not stop the
                        // screen, which already shows the loaded data.
                        initFaceCheck();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Redraws the screen from the fields: the confirm button by status, the failure reason, and
     * each of the five thumbnails. It is called after the profile load and after each successful
     * upload.
     */
    private void refreshUI() {
        // Statuses 1 and 2 only change the label and do not disable the button. The click handler
        // ignores taps in those states instead.
        switch (status) {
            case 0:
                showCanClick();
                break;
            case 1:
                tv_confirm.setText("身份验证中");
                break;
            case 2:
                tv_confirm.setText("资格验证已通过");
                break;
            case 3:
                // Example: with status 3 and all five URLs present, the button is enabled and
                // labelled for the next face recognition step. With a URL missing, it keeps the
                // new label but stays disabled.
                showCanClick();
                tv_confirm.setText("下一步人脸识别");
                break;
        }

        tv_result.setVisibility(View.GONE);
        if (!StringUtil.isEmpty(auth_remark)) {
            tv_result.setVisibility(View.VISIBLE);
            tv_result.setText("失败原因：" + auth_remark);
        }

        // Each slot loads its URL into its thumbnail, with nopic as the placeholder. An empty URL
        // hides the thumbnail, and the row behind it stays tappable.
        if (!StringUtil.isEmpty(qualification_card)) {
            GlideUtls.glideCommonPhotos(this, qualification_card, iv1, R.drawable.nopic);
            iv1.setVisibility(View.VISIBLE);
        } else {
            iv1.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(practice_card)) {
            GlideUtls.glideCommonPhotos(this, practice_card, iv2, R.drawable.nopic);
            iv2.setVisibility(View.VISIBLE);
        } else {
            iv2.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(emp_card)) {
            GlideUtls.glideCommonPhotos(this, emp_card, iv3, R.drawable.nopic);
            iv3.setVisibility(View.VISIBLE);
        } else {
            iv3.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(id_card_face)) {
            GlideUtls.glideCommonPhotos(this, id_card_face, iv4, R.drawable.nopic);
            iv4.setVisibility(View.VISIBLE);
        } else {
            iv4.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(id_card_con)) {
            GlideUtls.glideCommonPhotos(this, id_card_con, iv5, R.drawable.nopic);
            iv5.setVisibility(View.VISIBLE);
        } else {
            iv5.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches every tap by view id. The photo slots and confirm are inert while status is 1 or
     * 2.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.tv_confirm:
                    if(status==1||status==2)
                    {
                        break;
                    }
                    else
                    {
                        // Set before the permission request so that a submitData called from the
                        // permission callback still builds type 1 entries and later moves on to
                        // the face check.
                        isGoFaceCheck = true;
                        // Below API 23 the camera permission is granted at install time, so
                        // submission goes ahead without a runtime check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                String[] needPermission = FunctionHelper.getNeedPermission(3);
                                // Request code 113 makes onRequestPermissionsResult call
                                // submitData once the permission is granted.
                                ActivityCompat.requestPermissions(XHThis, needPermission, 113);
                            } else {
                                submitData();
                            }
                        } else {
                            submitData();
                        }
                    }
                    break;
                case R.id.tv_confirm_no:
                    // Marks this submission as not needing a face check. submitData then sends
                    // type 0 and DataPostAsyncTask opens MainActivity.
                    isGoFaceCheck = false;
                    PublicDialog.getInstance(XHThis)
                            .setType(PublicDialog.ONE_TYPE)
                            .setHasTittle(false)
                            .setTitle("")
                            .setMessage(ConstData.Au_Tip_Message)
                            .setNegative("暂不认证", new PublicDialog.PopDialogListener() {
                                @Override
                                public void onPopDialogButtonClick(int btn) {
                                    // Skipping with any slot empty abandons the flow: all
                                    // activities are cleared and MainActivity starts. With all
                                    // five filled, the images are still submitted as type 0.
                                    if(StringUtil.isEmpty(qualification_card) || StringUtil.isEmpty(practice_card)||StringUtil.isEmpty(emp_card) || StringUtil.isEmpty(id_card_face)||StringUtil.isEmpty(id_card_con))
                                    {
                                        BWApplication.getInstance().killAllActivity();
                                        startActivity(new Intent(XHThis,MainActivity.class));
                                    }
                                    else
                                    {
                                        submitData();//直接提交
                                    }

                                }
                            }).setPositive("去认证", new PublicDialog.PopDialogListener() {
                        // The positive button's listener is empty, so choosing it leaves the user
                        // on this screen to keep filling in the slots.
                        @Override
                        public void onPopDialogButtonClick(int button) {
                        }
                    }).show();
                    break;
                // selectFlag is set before the picker opens, so the later upload result is stored
                // into this slot.
                case R.id.rl1:
                case R.id.iv1:
                    if(status!=1&&status!=2)
                    {
                        selectFlag = 1;
                        showPicPopWindow();
                    }
                    break;
                case R.id.rl2:
                case R.id.iv2:
                    if(status==1||status==2)
                    {
                        break;
                    }
                    else
                    {
                        selectFlag = 2;
                        showPicPopWindow();
                    }
                    break;
                case R.id.rl3:
                case R.id.iv3:
                    if(status==1||status==2)
                    {
                        break;
                    }
                    else
                    {
                        selectFlag = 3;
                        showPicPopWindow();
                    }
                    break;
                case R.id.rl4:
                case R.id.iv4:
                    if(status==1||status==2)
                    {
                        break;
                    }
                    else
                    {
                        selectFlag = 4;
                        showPicPopWindow();
                    }
                    break;
                case R.id.rl5:
                case R.id.iv5:
                    if(status==1||status==2)
                    {
                        break;
                    }
                    else
                    {
                        selectFlag = 5;
                        showPicPopWindow();
                    }
                    break;
            }
        }
    };

    /**
     * Enables confirm only when all five URLs are non-empty. It never disables it, so once enabled
     * the button stays enabled until the screen is recreated.
     */
    private void showCanClick() {
        if (!StringUtil.isEmpty(emp_card) && !StringUtil.isEmpty(practice_card) && !StringUtil.isEmpty(qualification_card)
                && !StringUtil.isEmpty(id_card_con) && !StringUtil.isEmpty(id_card_face)) {
            XhViewUtlis.setBtn_Txt_Bg_Sate(this, tv_confirm, true);
        }
    }

    /**
     * Checks the slots in the order qualification, practice, work, ID front, ID back. The first
     * empty one produces a toast and nothing is sent, so the user fixes one missing image at a
     * time.
     */
    private void submitData() {
        if (StringUtil.isEmpty(qualification_card)) {
            Toast.makeText(BWApplication.getInstance(), "请添加执业资格证照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(practice_card)) {
            Toast.makeText(BWApplication.getInstance(), "请添加医师执业证照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(emp_card)) {
            Toast.makeText(BWApplication.getInstance(), "请添加工作证照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(id_card_face)) {
            Toast.makeText(BWApplication.getInstance(), "请添加身份证正面照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(id_card_con)) {
            Toast.makeText(BWApplication.getInstance(), "请添加身份证反面照片", Toast.LENGTH_SHORT).show();
            return;
        }

        // Builds one entry per image with this file_type mapping: id_card_face 1, id_card_con 2,
        // practice_card 3, emp_card 7, qualification_card 8. Every entry has pkid 0 and uses the
        // current user id as drid.
        JSONArray mUploadFile = new JSONArray();
        JSONObject mSonJsonObject1 = new JSONObject();
        JSONObject mSonJsonObject2 = new JSONObject();
        JSONObject mSonJsonObject3 = new JSONObject();
        JSONObject mSonJsonObject4 = new JSONObject();
        JSONObject mSonJsonObject5 = new JSONObject();

        try {
            mSonJsonObject1.put("pkid", 0);
            mSonJsonObject1.put("file_type", 1);
            mSonJsonObject1.put("file_path", id_card_face);
            // Example: after confirm, isGoFaceCheck is true and every entry gets type 1. After
            // skip it is false, giving type 0. A null value also gives 0 instead of throwing on
            // unboxing.
            mSonJsonObject1.put("type",isGoFaceCheck!=null&&isGoFaceCheck?1:0);//0不需要进行人脸识别上传，1需要进行人脸识别的上传
            mSonJsonObject1.put("drid", BWApplication.getCurrentUserId());

            mSonJsonObject2.put("pkid", 0);
            mSonJsonObject2.put("file_type", 2);
            mSonJsonObject2.put("file_path", id_card_con);
            mSonJsonObject2.put("type",isGoFaceCheck!=null&&isGoFaceCheck?1:0);//0不需要进行人脸识别上传，1需要进行人脸识别的上传
            mSonJsonObject2.put("drid", BWApplication.getCurrentUserId());

            mSonJsonObject3.put("pkid", 0);
            mSonJsonObject3.put("file_type", 3);
            mSonJsonObject3.put("file_path", practice_card);
            mSonJsonObject3.put("type",isGoFaceCheck!=null&&isGoFaceCheck?1:0);//0不需要进行人脸识别上传，1需要进行人脸识别的上传
            mSonJsonObject3.put("drid", BWApplication.getCurrentUserId());

            mSonJsonObject4.put("pkid", 0);
            mSonJsonObject4.put("file_type", 7);
            mSonJsonObject4.put("file_path", emp_card);
            mSonJsonObject4.put("type",isGoFaceCheck!=null&&isGoFaceCheck?1:0);//0不需要进行人脸识别上传，1需要进行人脸识别的上传
            mSonJsonObject4.put("drid", BWApplication.getCurrentUserId());

            mSonJsonObject5.put("pkid", 0);
            mSonJsonObject5.put("file_type", 8);
            mSonJsonObject5.put("file_path", qualification_card);
            mSonJsonObject5.put("type",isGoFaceCheck!=null&&isGoFaceCheck?1:0);//0不需要进行人脸识别上传，1需要进行人脸识别的上传
            mSonJsonObject5.put("drid", BWApplication.getCurrentUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The array order is ID front, ID back, practice, work, qualification, which differs from
        // the validation order above.
        mUploadFile.put(mSonJsonObject1);
        mUploadFile.put(mSonJsonObject2);
        mUploadFile.put(mSonJsonObject3);
        mUploadFile.put(mSonJsonObject4);
        mUploadFile.put(mSonJsonObject5);

        // The whole array is serialised to one string and passed as the task's only parameter.
        new DataPostAsyncTask()
                .executeOnExecutor(BWApplication.getInstance().getExecutorService(), mUploadFile.toString());
    }

    /**
     * Repeats submitData's checks so that a slot emptied in the meantime is caught before
     * liveness. It then starts a capture unless one is already running.
     */
    private void goFaceCheck()
    {
        if (StringUtil.isEmpty(qualification_card)) {
            Toast.makeText(BWApplication.getInstance(), "请添加执业资格证照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(practice_card)) {
            Toast.makeText(BWApplication.getInstance(), "请添加医师执业证照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(emp_card)) {
            Toast.makeText(BWApplication.getInstance(), "请添加工作证照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(id_card_face)) {
            Toast.makeText(BWApplication.getInstance(), "请添加身份证正面照片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(id_card_con)) {
            Toast.makeText(BWApplication.getInstance(), "请添加身份证反面照片", Toast.LENGTH_SHORT).show();
            return;
        }

        // Prevents a second liveness screen from opening while one is active. onActivityResult
        // clears the flag when that screen returns.
        if (isFaceChecking) {
            return;
        }
        else
        {
            startCollect();
        }
    }

    /**
     * Posts the certificate list built by submitData and then continues according to
     * isGoFaceCheck.
     */
    private class DataPostAsyncTask extends AsyncTask<String, String, String> {
        UserApi restApi;

        public DataPostAsyncTask() {
            restApi = new UserApi();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog covers the request and is stopped at the start of onPostExecute,
            // whatever the result.
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.setCertFicateFilesPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            if (result.equals("Request Success")) {
                // On success the next step depends on which button started the submission. Confirm
                // moves on to liveness. Skip opens MainActivity without finishing this screen.
                if (isGoFaceCheck!=null&&isGoFaceCheck) {
                    goFaceCheck();//调用人脸识别接口
                }
                else
                {
                    startActivity(new Intent(XHThis, MainActivity.class));
                }
            }else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Resumes the action that needed the permission: 111 for camera capture, 112 for the gallery
     * pick, 113 for submission. FunctionHelper.isGrant judges the whole result array, and when it
     * reports a denial a toast asks for storage and camera permission and nothing is resumed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (FunctionHelper.isGrant(grantResults)) {
            switch (requestCode) {
                case 111:
                    selectPicFromCamera();
                    break;
                case 112:
                    selectPic();
                    break;
                case 113:
                    submitData();
                    break;
            }
        } else {
            Toast.makeText(XHThis, "请授予存储和相机权限后重试", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Shows the bottom picker for the slot in selectFlag. It offers camera, gallery or cancel, and
     * each choice dismisses the popup first.
     */
    public void showPicPopWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_select_pic, null);
        // A focusable popup at full width. Outside touches are enabled below, so a tap outside or
        // on view_empty closes it.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        View view_empty = contentView.findViewById(R.id.view_empty);
        TextView item_popupwindows_1 = (TextView) contentView.findViewById(R.id.item_popupwindows_1);
        TextView item_popupwindows_2 = (TextView) contentView.findViewById(R.id.item_popupwindows_2);
        TextView item_popupwindows_4 = (TextView) contentView.findViewById(R.id.item_popupwindows_4);

        view_empty.setOnClickListener((v) -> {
            popupWindow.dismiss();
        });

        // The camera option checks only CAMERA. If the permission is missing, it requests the
        // permission set for index 3 under code 111 and captures after the grant.
        item_popupwindows_1.setOnClickListener((v) -> {
            popupWindow.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    String[] needPermission = FunctionHelper.getNeedPermission(3);
                    ActivityCompat.requestPermissions(XHThis, needPermission, 111);
                } else {
                    selectPicFromCamera();
                }
            } else {
                selectPicFromCamera();
            }

        });
        // The gallery option needs both external storage read and camera. If either is missing, it
        // requests the set for index 2 under code 112.
        item_popupwindows_2.setOnClickListener((v) -> {
            popupWindow.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(XHThis, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(XHThis, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    String[] needPermission = FunctionHelper.getNeedPermission(2);
                    ActivityCompat.requestPermissions(XHThis, needPermission, 112);
                } else {
                    selectPic();
                }
            } else {
                selectPic();
            }

        });
        item_popupwindows_4.setOnClickListener((v) -> {
            popupWindow.dismiss();
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);

        try {
            // Measures the content with unspecified specs. Any failure is only logged, because the
            // popup is shown anyway.
            contentView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dims the window to 0.7 while the popup is shown. The dismiss listener restores 1.0
        // however the popup closes.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Non-OK results do nothing, except that a cancelled liveness run clears isFaceChecking so
        // confirm can start a new one.
        if (Activity.RESULT_OK != resultCode) {
            if (requestCode == START_FACECHECK_REQUEST) {
                isFaceChecking = false;
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // The camera writes into cameraFile. If the file is absent afterwards, the capture
                // is treated as failed and a toast is shown.
                if (cameraFile != null && cameraFile.exists()) {
                    picPath = cameraFile.getAbsolutePath();
                    if (!StringUtil.isEmpty(picPath)) {
                        // uploadImage calls back on an OkHttp worker thread, so success is posted
                        // to the UI thread before fields and views are touched.
                        uploadImage(picPath, new OnUploadCallback() {
                            @Override
                            public void onSuccess(String result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadSuccessEvent(result);
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {
                                showUploadFailTosat();
                            }
                        });
                    }
                } else {
                    Toast.makeText(XHThis, "图片获取失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 186:
                if (intent != null) {
                    // Resolves the picked content URI to a path through getCopyFilePath. An empty
                    // path skips the upload with no message.
                    picPath = getCopyFilePath(intent.getData());
                    if (!StringUtil.isEmpty(picPath)) {
                        uploadImage(picPath, new OnUploadCallback() {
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
            // onActivityResult returns early unless the result is RESULT_OK. So this branch runs
            // only on an OK result from the liveness screen; other results reset isFaceChecking above.
            case START_FACECHECK_REQUEST:
                isFaceChecking = false;
                // The liveness screen passes its captured image through the static
                // BWApplication.faceCheckBitmap string. If it is empty, no comparison is sent and
                // the user stays on this screen.
                String faceCheckBitmap = BWApplication.faceCheckBitmap;
                if (!StringUtil.isEmpty(faceCheckBitmap)) {
                    faceRecognition(faceCheckBitmap);
                }
                break;
        }
    }

    /**
     * Local path of the image being uploaded, shared by the camera and gallery branches.
     */
    private String picPath = "";

    /**
     * Expects JSON with retcode 0 and a non-empty data array whose first element holds a non-empty
     * Url. Example: retcode 0 and data [{Url: u}] with selectFlag 4 stores u in id_card_face, then
     * redraws. Any other shape or a parse error shows the upload failure toast and leaves every
     * slot unchanged.
     */
    private void uploadSuccessEvent(String result) {
        LogUtil.log("i", "httpPost=============>requestUrl", "" + result);

        try {
            JSONObject obj = new JSONObject(result);
            int retcode = obj.optInt("retcode");
            JSONArray array = null;
            String path = "";
            if (retcode == 0) {
                array = obj.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    path = array.optJSONObject(0).optString("Url");

                    if (!StringUtil.isEmpty(path)) {
                        // Only flags 1 to 5 store the URL. Any other value drops it, but refreshUI
                        // still runs.
                        switch (selectFlag) {
                            case 1:
                                qualification_card = path;
                                break;
                            case 2:
                                practice_card = path;
                                break;
                            case 3:
                                emp_card = path;
                                break;
                            case 4:
                                id_card_face = path;
                                break;
                            case 5:
                                id_card_con = path;
                                break;
                        }

                        // The callers already run this method on the UI thread, so this post only
                        // queues refreshUI behind the current message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUI();
                            }
                        });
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
     * Sends the image as a multipart form to MasterData/uploadImage under ConstData.GENERAL_URL.
     * The raw response body goes to myCallback, or onFailed is called on a network failure.
     */
    private void uploadImage(String imagePath, final OnUploadCallback myCallback) {
        StringBuilder sbUrl = new StringBuilder(ConstData.GENERAL_URL);
        sbUrl.append("MasterData/uploadImage");
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder urlBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        File file = new File(imagePath);
        // Files larger than 1 MiB (1024 × 1024 = 1,048,576 bytes) are swapped for CommonUtils'
        // compressed copy. A null result keeps the original file.
        if (file.exists() && file.length() > 1024 * 1024) {
            CommonUtils utils = new CommonUtils();
            File compressFile = utils.compressFile(imagePath);
            if (compressFile != null) {
                file = compressFile;
            }

        }
        RequestBody file_body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // The file part is added only if the file exists. The type field is always added, so a
        // missing file still produces a request without an image.
        if (file.exists()) {
            urlBuilder.addFormDataPart("file", file.getName(), file_body);
        }
        urlBuilder.addFormDataPart("type", ConstData.TYPE_YSZZ);
        RequestBody body = urlBuilder.build();

        Request request = new Request.Builder()
                .url(sbUrl.toString())
                .header("Authorization", BWApplication.getAuthorization())
                .header("App_version", BWApplication.versionName)
                .header("channelId", "5")
                .header("Content-Type", "application/json;charset=UTF-8")
                .header("Accept", "application/json")
                .header("Connection", "keep-alive")
                .post(body)
                .build();
        // Enqueued asynchronously. OkHttp calls both onFailure and onResponse on its own
        // background thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("i", "httpPost=============>requestUrl", "" + e.getLocalizedMessage());
                myCallback.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as a string and passes it on whatever the HTTP status.
                // uploadSuccessEvent judges the result by retcode.
                String responseData = response.body().string();
                myCallback.onSuccess(responseData);
            }
        });
    }

    /**
     * Result hook for uploadImage. Both methods are called off the UI thread, so implementations
     * must post any UI work.
     */
    public interface OnUploadCallback {
        void onSuccess(String result);

        void onFailed();
    }

    /**
     * Names the file after the current time in milliseconds under IMAGE_PATH_CACHE. It creates the
     * folder first so the camera app can write there.
     */
    public void selectPicFromCamera() {
        cameraFile = new File(SDCardPath.IMAGE_PATH_CACHE, System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        getUriForFile(this, cameraFile)), REQUEST_CODE_CAMERA);
    }

    /**
     * Opens the image picker over external media with request code 186. If no activity can handle
     * it, the exception is only logged.
     */
    private void selectPic() {
        try {
            Intent it;
            it = new Intent(Intent.ACTION_PICK, null);
            it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(it, 186);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 24 a FileProvider content URI is used, with the package name plus .fileProvider as
     * the authority, because handing a file URI to another app throws there. Older versions use a
     * plain file URI. A null context or file throws NullPointerException immediately.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //================================================================================================人脸识别------------------

    //SDK初始化状态
    private boolean mIsInitSuccess;
    //活体检测所需要的动作个数
    private int actionNum = 3;

    /**
     * Request code for the liveness screen. onActivityResult uses it to clear isFaceChecking
     * whether or not the run succeeded.
     */
    public final int START_FACECHECK_REQUEST = 999;

    /**
     * addActionLive must run before initLicense, because setFaceConfig copies Config.livenessList
     * into the SDK config.
     */
    private void initFaceCheck() {
        addActionLive();
        initLicense();
    }

    /**
     * Maps each chosen action to the map size at the moment it was added. Only the key set is used
     * afterwards.
     */
    Map<LivenessTypeEnum, Integer> liveList = new HashMap<>();

    /**
     * True from the launch of the liveness screen until its result comes back. While true,
     * goFaceCheck returns without doing anything.
     */
    private boolean isFaceChecking = false;

    /**
     * Refuses with a toast until the SDK init callback has set mIsInitSuccess. Only when
     * Config.isActionLive is true does it open FaceLivenessExpActivity.
     */
    private void startCollect() {
        if (!mIsInitSuccess) {
            ViewHub.showToast(XHThis, "配置中，请稍候重试...");
            return;
        }

        isFaceChecking = true;

        if (Config.isActionLive) {
            startActivityForResult(new Intent(XHThis, FaceLivenessExpActivity.class), START_FACECHECK_REQUEST);

        }

    }

    //随机选取actionNum个活体动作
    private void addActionLive() {
        // Config.livenessList is shared static state. It is refilled with all six actions on each
        // call to serve as the pool for the random draw.
        Config.livenessList.clear();
        Config.livenessList.add(LivenessTypeEnum.Eye);
        Config.livenessList.add(LivenessTypeEnum.Mouth);
        Config.livenessList.add(LivenessTypeEnum.HeadRight);
        Config.livenessList.add(LivenessTypeEnum.HeadLeft);
        Config.livenessList.add(LivenessTypeEnum.HeadUp);
        Config.livenessList.add(LivenessTypeEnum.HeadDown);
        liveList.clear();
        if (actionNum > 6) {
            actionNum = 6;
        }
        // Draws random indexes until actionNum distinct actions are in the map, skipping repeats.
        // Example: with actionNum 3 the loop stops once three of the six are held. A value of 0 or
        // less never enters the loop and leaves the list empty.
        while (liveList.size() < actionNum) {
            // 取随机值
            int index = new Random().nextInt(Config.livenessList.size());
            // 判断map中是否存在这样的键值对
            if (liveList.containsKey(Config.livenessList.get(index))) {
                continue;
            } else {
                liveList.put(Config.livenessList.get(index), liveList.size());
            }
        }


        // The list is replaced by the HashMap key set, so the final order follows the map's
        // iteration order, not the order of the draws.
        Config.livenessList.clear();
        Set<LivenessTypeEnum> keys = liveList.keySet();
        Config.livenessList.addAll(keys);
    }

    /**
     * Applies the quality settings and then initialises the SDK with the license from Config. If
     * the settings fail, it shows a toast and does not initialise, which leaves mIsInitSuccess
     * false.
     */
    private void initLicense() {

        boolean result = setFaceConfig();
        if (!result) {
            ViewHub.showToast(XHThis, "初始化失败,配置文件解析出错");
            return;
        }

        // Initialisation completes through the callback. mIsInitSuccess is written only on the UI
        // thread, where startCollect reads it.
        FaceSDKManager.getInstance().initialize(XHThis, Config.licenseID, Config.licenseFileName, new IInitCallback() {
            @Override
            public void initSuccess() {
                runOnUiThread(() -> {
                    Log.e(TAG, "初始化成功");
                    mIsInitSuccess = true;
                });
            }

            @Override
            public void initFailure(final int errCode, final String errMsg) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e(TAG, "初始化失败 = " + errCode + " " + errMsg);
                        mIsInitSuccess = false;
                    }
                });
            }
        });
    }

    /**
     * Loads the thresholds for Config.qualityLevel through QualityConfigManager and returns false
     * only when no config was read. Otherwise it writes the blur, light, occlusion and pose
     * thresholds plus fixed capture settings into the SDK's config object and stores it back.
     */
    private boolean setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // 质量等级
        int qualityLevel = Config.qualityLevel;

        QualityConfigManager manager = QualityConfigManager.getInstance();
        manager.readQualityFile(XHThis, qualityLevel);
        QualityConfig qualityConfig = manager.getConfig();
        if (qualityConfig == null) {
            return false;
        }
        config.setBlurnessValue(qualityConfig.getBlur());
        config.setBrightnessValue(qualityConfig.getMinIllum());
        config.setBrightnessMaxValue(qualityConfig.getMaxIllum());
        config.setOcclusionLeftEyeValue(qualityConfig.getLeftEyeOcclusion());
        config.setOcclusionRightEyeValue(qualityConfig.getRightEyeOcclusion());
        config.setOcclusionNoseValue(qualityConfig.getNoseOcclusion());
        config.setOcclusionMouthValue(qualityConfig.getMouseOcclusion());
        config.setOcclusionLeftContourValue(qualityConfig.getLeftContourOcclusion());
        config.setOcclusionRightContourValue(qualityConfig.getRightContourOcclusion());
        config.setOcclusionChinValue(qualityConfig.getChinOcclusion());

        // 角度
        config.setHeadPitchValue(qualityConfig.getPitch());
        config.setHeadYawValue(qualityConfig.getYaw());
        config.setHeadRollValue(qualityConfig.getRoll());
        // 最小人脸检测
        config.setMinFaceSize(200);
        // 人脸置信度
        config.setNotFaceValue(0.6f);

        //睁闭眼阈值
        config.setEyeClosedValue(0.7f);
        config.setCacheImageNum(3);

        // 设置活体动作，通过设置list，list的个数及顺序，来设置动作活体动作的个数及顺序
        config.setLivenessTypeList(Config.livenessList);
        // 设置动作活体是否随机
        config.setLivenessRandom(Config.isLivenessRandom);
        // 设置开启提示音
        config.setSound(Config.isOpenSound);

        config.setScale(1);
        config.setCropHeight(640);
        config.setCropWidth(480);
        config.setEnlargeRatio(1.5f);
        config.setSecType(0);
        // The detection time value passed here is 15 * 1000 = 15000.
        config.setTimeDetectModule(15 * 1000);
        // 设置模板离屏比例
        config.setFaceFarRatio(0.4f);
        config.setFaceClosedRatio(1.0f);


        // Writes the modified config back to the manager so that later liveness runs use it.
        FaceSDKManager.getInstance().setFaceConfig(config);
        return true;
    }

    //==========================

    /**
     * 脸比对
     */
    private void faceRecognition(String bmpStr) {
        // Builds and subscribes the request inside BaseHttpUtils.goAuthorization's onGo callback,
        // whose return value is null. The body carries the captured image string and both ID card
        // URLs for the server to compare.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject fileJson = new JSONObject();
                try {
                    fileJson.put("image", bmpStr);
                    fileJson.put("url", id_card_face);
                    fileJson.put("urlCon", id_card_con);

                    RequestBody requestBody = RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            fileJson.toString());
                    addSubscribe(HttpManager.getInstance().
                            getPinHuoNoCacheApi("TAG").
                            faceRecognition(requestBody).
                            compose(RxUtil.rxSchedulerHelper()).
                            compose(RxUtil.handleResult()).
                            subscribeWith(new CommonSubscriber<Object>(XHThis, true, "验证中") {

                                // The emitted value is not inspected: any value counts as a
                                // completed check.
                                @Override
                                public void onNext(Object t) {
                                    super.onNext(t);

                                    faceCheckSuccess();//不关注结果

                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);

                                    // Only a NullPointerException is also treated as success. Any
                                    // other error leaves the user on this screen after
                                    // CommonSubscriber's own handling, and confirm can start
                                    // another attempt.
                                    if (e instanceof NullPointerException) {
                                        faceCheckSuccess();//不关注结果
                                    }
                                }
                            }));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);

    }

    /**
     * Clears the shared image string so a later run cannot reuse it. In the material flow it
     * returns to MaterialAty with the same bean and finishes. Otherwise the registration flow also
     * opens RegisterSuccessActivity, and RESULT_OK is set for the caller. Both branches call
     * killRAllActivity, and this activity registered itself through addRActivity in onCreate.
     */
    private void faceCheckSuccess() {
        BWApplication.faceCheckBitmap = "";
        Toast.makeText(XHThis, "提交成功", Toast.LENGTH_SHORT).show();
        if (!StringUtil.isEmpty(from) && from.equals("material")) {
            startActivity(new Intent(XHThis, MaterialAty.class).putExtra("obj", materialBean));
            BWApplication.getInstance().killRAllActivity();
            finish();
        } else {
            if(isFromRegister)
            {//如果是注册页面需要跳转
                startActivity(new Intent(XHThis,RegisterSuccessActivity.class));
            }
            setResult(RESULT_OK, new Intent());
            BWApplication.getInstance().killRAllActivity();
        }


    }

}
