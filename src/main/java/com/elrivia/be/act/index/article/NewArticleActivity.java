/*
 * Shows the new-article entry screen with a back arrow and one image button. Tapping the image
 * opens NewArticle2Activity and finishes this screen, so backing out of the editor does not return
 * here.
 */
package com.elrivia.be.act.index.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;

public class NewArticleActivity extends BaseActivity {
    //标题信息
    private ImageView mTopLeftIv;

    private ImageView iv_new;
    private TextView tv_detail2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.act_article_new);

        findViews();
        setViews();
    }

    private void findViews() {
        TextView titleTxt = (TextView) findViewById(R.id.title_tv);
        titleTxt.setText("新建文章");

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        iv_new = (ImageView) findViewById(R.id.iv_new);

        tv_detail2 = (TextView) findViewById(R.id.tv_detail2);
    }

    private void setViews() {
        iv_new.setOnClickListener(onClick);
    }

    /**
     * One listener serves both the back arrow and the image, branching on the clicked view's id;
     * any other id does nothing.
     */
    View.OnClickListener onClick = v -> {
        int id = v.getId();
        if (id == R.id.left_iv) {
            finish();
        } else if (id == R.id.iv_new) {
            Intent intent = new Intent(XHThis, NewArticle2Activity.class);
            startActivity(intent);

            // Finishing right after the start removes this screen from the back stack while the
            // editor opens on top.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
