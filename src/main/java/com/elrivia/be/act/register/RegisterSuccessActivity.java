/*
 * Confirmation screen shown after registration. The back icon just finishes it, while the bottom
 * button starts `MainActivity` as the root of a new, cleared task and then finishes.
 */
package com.elrivia.be.act.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.base.BaseActivity;

/**
 * 注册成功
 */
public class RegisterSuccessActivity extends BaseActivity {
    private TextView public_bottom_tv;
    private ImageView mTopLeftIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_register_success);
        findViews();
        setViews();
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("注册提示");

        mTopLeftIv = findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        // The shared bottom button is relabelled here and routed through the same click listener
        // as the back icon.
        public_bottom_tv = findViewById(R.id.public_bottom_tv);
        public_bottom_tv.setText("进入首页");
        public_bottom_tv.setOnClickListener(onClick);
    }

    private void setViews() {

    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Back only closes this screen, so whatever is under it on the stack shows again.
            if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.public_bottom_tv) {
                // FLAG_ACTIVITY_NEW_TASK with CLEAR_TASK. Screens already on the
                // stack are removed by this launch, and this activity is finished.
                Intent intent = new Intent(XHThis, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    };

}
