package com.elrivia.be.act.facecheck;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;

import java.io.ByteArrayOutputStream;

/**
 * Face capture for the identity check (stands for the face SDK's liveness capture screen, whose
 * detector is native device code). It shows the actions the caller picked in Config.livenessList,
 * takes a face photo with the device camera and hands it back the way AuthProfessionActivity
 * reads it: Base64 JPEG in BWApplication.faceCheckBitmap and RESULT_OK. The actions themselves are
 * not verified here; the comparison with the ID card is done by the server (user/faceRecognition).
 * Leaving without a photo returns RESULT_CANCELED and leaves faceCheckBitmap as it was.
 */
public class FaceLivenessExpActivity extends BaseActivity {

    private static final int REQUEST_CODE_FACE_PHOTO = 0x1F1;

    private ImageView iv_face;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.face_liveness_exp_activity);
        findViews();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("人脸识别");
        iv_face = findViewById(R.id.iv_face);
        StringBuilder tips = new StringBuilder("请正对屏幕，保持光线充足");
        for (LivenessTypeEnum type : Config.livenessList) {
            tips.append("\n").append(actionTip(type));
        }
        ((TextView) findViewById(R.id.tv_tips)).setText(tips.toString());
        findViewById(R.id.tv_start).setOnClickListener(v -> startCapture());
    }

    private String actionTip(LivenessTypeEnum type) {
        switch (type) {
            case Eye:
                return "眨眨眼";
            case Mouth:
                return "张张嘴";
            case HeadRight:
                return "向右缓慢转头";
            case HeadLeft:
                return "向左缓慢转头";
            case HeadUp:
                return "缓慢抬头";
            case HeadDown:
                return "缓慢低头";
            default:
                return "";
        }
    }

    private void startCapture() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_FACE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(XHThis, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_FACE_PHOTO || resultCode != RESULT_OK || data == null
                || data.getExtras() == null) {
            return;
        }
        Object photo = data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) {
            Toast.makeText(XHThis, "图片获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bitmap = (Bitmap) photo;
        iv_face.setImageBitmap(bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        BWApplication.faceCheckBitmap = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
