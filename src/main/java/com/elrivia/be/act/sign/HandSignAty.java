/*
 * Landscape screen where the user draws a signature on a SignatureView and gets it back as a PNG
 * file path. Back finishes without a result, and clear wipes the drawing. Confirm runs saveSign,
 * which writes the image, hands its path back through setResult under the "filePath" extra, and
 * finishes.
 */
package com.elrivia.be.act.sign;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.utils.FunctionHelper;
import com.f1reking.signatureview.SignatureView;

import java.io.IOException;

public class HandSignAty extends BaseActivity implements View.OnClickListener {
    public static HandSignAty mInstance = null;

    private TextView back, sure, clear;
    private SignatureView view_signature;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_handsign);
        // Locks the screen to landscape for the whole activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mInstance = this;
        findViews();
    }

    /**
     * 找出控件
     */
    private void findViews() {
        back = findViewById(R.id.back);
        sure = findViewById(R.id.sure);
        clear = findViewById(R.id.clear);
        view_signature = findViewById(R.id.view_signature);

        back.setOnClickListener(this);
        sure.setOnClickListener(this);
        clear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure:
                saveSign();
                break;
            case R.id.clear:
                view_signature.clear();
                break;
        }
    }

    private void saveSign() {
        // Does nothing when FunctionHelper.isFastClick(800) reports true.
        if (FunctionHelper.isFastClick(800)) {
            return;
        }
        // getTouched gates saving; an untouched pad shows a toast asking the user to sign first.
        if (view_signature.getTouched()) {
            try {
                // The name is stamped with the current time, for example sign_123456789.png, so
                // each save makes a new file under SDCardPath.IMAGE_PATH_CACHE.
                String filepath = SDCardPath.IMAGE_PATH_CACHE + "sign_" + System.currentTimeMillis() + ".png";
                view_signature.save(filepath, true, 10);
                Intent intent = new Intent();
                // The path returned is whatever getSavePath reports after save, not the locally
                // built string.
                intent.putExtra("filePath", view_signature.getSavePath());
                setResult(RESULT_OK, intent);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(XHThis, "签名保存失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(XHThis, "请先签名", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) mInstance = null;
    }

}
