/*
 * Displays one notice, identified by the "itemId" intent extra. A background task fetches it with
 * MessageApi, and on success the notice's title, publication time and content are written into
 * three text views. On failure, the returned message is shown as a toast instead.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.MessageApi;
import com.elrivia.be.presenter.data.NoticeData;

public class NoticeDetailActivity extends BaseActivity {
    private ImageView mTopLeftIv;
    private TextView right_tv;
    private TextView tv_time, tv_title, tv_content;
    private String itemId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_notice_detail);
        Intent intent=getIntent();
        // Read once in onCreate, before the task starts, and passed unchanged to NoticeDetailGet;
        // a missing extra leaves it null.
        itemId=intent.getStringExtra("itemId");
        findViews();
        setViews();
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("公告详情");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        tv_title = (TextView) this.findViewById(R.id.tv_title);
        right_tv = (TextView) this.findViewById(R.id.right_tv);
        tv_time = (TextView) this.findViewById(R.id.tv_time);
        tv_content = (TextView) this.findViewById(R.id.tv_content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setViews() {
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
            }
        }
    };

    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        MessageApi restApi = new MessageApi();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... paramVarArgs) {
            return restApi.NoticeDetailGet(itemId);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact "Request Success" result fills the views. The views are also left
            // untouched when the API returns no notice data.
            if (result.equals("Request Success")) {
                NoticeData itemData = restApi.getNoticeData();
                if (itemData != null) {
                    tv_title.setText(itemData.getTitle()+"");
                    // The creation time is shown after a fixed prefix, while title and content are
                    // converted with String concatenation.
                    tv_time.setText("发布于" + itemData.getCreatetime());
                    tv_content.setText(itemData.getContent() + "");
                }
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

}
