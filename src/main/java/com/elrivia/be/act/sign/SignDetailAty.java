/*
 * Shows the user's electronic signature settings, lets them pick the standard seal or a
 * handwritten one as the default, and opens either the handwriting screen or a PDF sample preview.
 * onCreate binds the views and then calls getSignatureInfo. Its response fills bean and type and
 * redraws through changeTypeUI. saveDefaultSignature and createSignature follow the same pattern,
 * each building its request inside a listener handed to BaseHttpUtils.goAuthorization. The fields
 * bean and type are shared state that onClick, isOpenHand and changeTypeUI read, and a drawn
 * signature comes back through onActivityResult, which uploads it via createSignature.
 */
package com.elrivia.be.act.sign;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SignDetailAty extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
     * still points at this instance, so an older instance's teardown never clears a newer one.
     */
    public static SignDetailAty mInstance;
    private RelativeLayout standardsign, handsign;
    private LinearLayout goedit;
    /**
     * Set from the server's default after loading. A successful save sets it to the saved type,
     * and changeTypeUI reads it when the response arrives.
     */
    private int type = 0; //0-标准签名,1-手写签名
    /**
     * Latest signature data from the server; it stays null until getSignatureInfo or
     * createSignature delivers a response, so the code that reads it checks for null first.
     */
    SignBean bean;
    private ImageView iv_standard, iv_handsign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_signdetail);
        mInstance = this;
        findViews();
        // The request starts after findViews because its callback writes into tv, the check icons
        // and iv.
        getSignatureInfo();
    }

    /**
     * tv shows the seal name, iv shows the selected seal image, and see opens the sample PDF.
     */
    public ImageView iv;
    public TextView tv, see;

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("电子签名");
        tv = findViewById(R.id.tv);
        iv = findViewById(R.id.iv);
        see = findViewById(R.id.see);
        handsign = findViewById(R.id.handsign);
        standardsign = findViewById(R.id.standardsign);
        iv_standard = findViewById(R.id.iv_standard);
        iv_handsign = findViewById(R.id.iv_handsign);
        goedit = findViewById(R.id.goedit);

        see.setOnClickListener(this);
        standardsign.setOnClickListener(this);
        handsign.setOnClickListener(this);
        goedit.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) mInstance = null;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.standardsign:
                // The standard seal is already the default, so no request is sent.
                if (type == 0) return;
                saveDefaultSignature(0);
                break;
            case R.id.handsign:
                // The field becomes 1 before any save happens; if no handwritten image exists yet,
                // the user is sent to draw one, and createSignature later replaces type with the
                // server's value.
                type = 1;
                // With an existing handwritten image only the default is switched; otherwise the
                // handwriting screen opens first.
                if (isOpenHand()) {
                    saveDefaultSignature(type);
                } else {
                    startActivityForResult(new Intent(XHThis, HandSignAty.class), RESULT_HANDSIGN);
                }
                break;
            case R.id.goedit:
                // goedit lets the user redraw the handwritten seal; changeTypeUI makes it visible
                // only when type is 1 and an image exists.
                startActivityForResult(new Intent(XHThis, HandSignAty.class), RESULT_HANDSIGN);
                break;
            case R.id.see:
                // From API 23 on, storage permission is requested at runtime; this click then ends
                // with a hint, and the user must tap again after granting.
                if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                    Toast.makeText(XHThis, "请授予权限后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (bean != null) {
                    // SignTestAty downloads and renders the PDF found at getPreUrl under the given
                    // title.
                    startActivity(new Intent(XHThis, SignTestAty.class).putExtra("url", bean.getPreUrl())
                            .putExtra("title", "处方签名样本"));
                }
                break;
        }
    }

    /**
     * Returns true only when bean is loaded and its handwritten seal image is non-empty; for
     * example, a null bean gives false, and so does an empty getSealImage.
     */
    private boolean isOpenHand() {
        if (bean != null) {
            if (!StringUtil.isEmpty(bean.getSealImage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取印章信息
     */
    private void getSignatureInfo() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                // The query always sends type 1; the default that is shown comes from the returned
                // bean's getType.
                params.put("type", 1);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getSignatureInfo(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<SignBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(SignBean signatureBean) {
                                super.onNext(signatureBean);
                                // A null response leaves bean, type and the screen unchanged.
                                if (signatureBean != null) {
                                    bean = signatureBean;
                                    tv.setText("印章名称:" + signatureBean.getDoctorName());
                                    // The server's stored default decides which icon changeTypeUI
                                    // checks.
                                    type = bean.getType();
                                    changeTypeUI();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                            }

                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * 设置默认印章
     */
    private void saveDefaultSignature(int type) {
        // The parameter shadows the field type, so the callbacks write the field explicitly
        // through SignDetailAty.this.
        final int finalType = type;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject params = new JSONObject();
                try {
                    // Only the chosen type number is sent; the screen is redrawn only from the
                    // callbacks below.
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("TAG").saveDefaultSignature(finalType)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "加载中") {
                                @Override
                                public void onNext(Object object) {
                                    super.onNext(object);
                                    // Redraws from the field type, set here to the saved type.
                                    SignDetailAty.this.type = finalType;
                                    changeTypeUI();
                                    Toast.makeText(XHThis, "切换成功", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException from the pipeline is handled like a
                                    // successful switch: the type is stored, the UI is redrawn and
                                    // the success toast is shown.
                                    if (e instanceof NullPointerException) {
                                        SignDetailAty.this.type = finalType;
                                        changeTypeUI();
                                        Toast.makeText(XHThis, "切换成功", Toast.LENGTH_SHORT).show();
                                    } else if (e instanceof ApiException) {
                                        String message = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, message, Toast.LENGTH_SHORT).show();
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

    /**
     * Redraws from the type field. With 0 it checks the standard icon, hides goedit and loads
     * getSealUrl. With 1 it checks the handwritten icon, and only when isOpenHand is true does it
     * show goedit and load getSealImage. Any other value changes nothing, and with 1 but no image,
     * iv keeps whatever it showed before.
     */
    private void changeTypeUI() {
        switch (type) {
            case 0:
                iv_standard.setImageResource(R.drawable.set_iv_check);
                iv_handsign.setImageResource(R.drawable.set_iv_check_un);
                goedit.setVisibility(View.INVISIBLE);
                if (bean != null) {
                    // An empty seal URL leaves iv showing its previous image.
                    if (!StringUtil.isEmpty(bean.getSealUrl())) {
                        GlideUtls.glideCommonPhotos(XHThis, bean.getSealUrl(), iv, R.drawable.nopic);
                    }
                }
                break;
            case 1:
                iv_standard.setImageResource(R.drawable.set_iv_check_un);
                iv_handsign.setImageResource(R.drawable.set_iv_check);
                if (isOpenHand()) {
                    goedit.setVisibility(View.VISIBLE);
                    GlideUtls.glideCommonPhotos(XHThis, bean.getSealImage(), iv, R.drawable.nopic);
                } else {
                    goedit.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Request code for HandSignAty, matched again in onActivityResult.
     */
    public final int RESULT_HANDSIGN = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored entirely.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_HANDSIGN) {
                // HandSignAty returns the drawn image's path in the filePath extra; an empty path
                // skips the upload.
                String filePath = data.getStringExtra("filePath");
                if (!StringUtil.isEmpty(filePath)) {
                    createSignature(filePath);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 创建手写印章
     */
    private void createSignature(String filePath) {
        // The image file is Base64-encoded before upload; an empty result stops here with a toast
        // asking the user to sign again.
        String data = FunctionHelper.imageToBase64(filePath);
        if (StringUtil.isEmpty(data)) {
            ViewHub.showToast(XHThis, "手写签名文件损坏，请重新手写签名");
            return;
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject params = new JSONObject();
                try {
                    // The body is the JSON {"type":1,"data":<base64>}, posted as application/json
                    // in UTF-8.
                    params.put("type", 1);
                    params.put("data", data);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                            params.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).createSignature(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<SignBean>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(SignBean signatureBean) {
                                    super.onNext(signatureBean);
                                    // The returned bean replaces the local one, so the new
                                    // handwritten image and the server's type show without a
                                    // reload.
                                    if (signatureBean != null) {
                                        bean = signatureBean;
                                        tv.setText("印章名称:" + signatureBean.getDoctorName());
                                        type = bean.getType();
                                        changeTypeUI();
                                        ViewHub.showivToast("操作成功");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);

                                }

                            }));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }
}
