/*
 * Shows one doctor's details. onCreate reads "doctorId" from the launching intent, binds the views
 * and draws the two collapsible text sections in their starting state. It then runs
 * DataGetAsyncTask on the application's shared executor. That task calls DoctorApi off the main
 * thread; back on the main thread, onPostExecute stores the returned DoctorData in itemData and
 * fills the screen through refreshUI, or shows the result string as a toast. Tapping either
 * section header flips its own flag, and both sections are then redrawn.
 */
package com.elrivia.be.act.index;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.DoctorData;
import com.elrivia.be.utils.GlideUtls;

/**
 * @Description: 名医详情
 *
 */
public class DoctorDetailActivity extends BaseActivity {

    private ImageView left_iv,logo_iv,iv_01,iv_02;
    private TextView name_tv,role_tv,hospital_tv,tv_detail1,tv_detail2;
    private View ll_01,ll_02;
    /**
     * Both sections start expanded. When a flag is true, its header gets the top-rounded
     * background and up arrow and its text is shown; when false, the header is fully rounded with
     * a down arrow and the text is hidden.
     */
    private boolean isExpand1 =true;
    private boolean isExpand2 =true;
    private String itemId;
    private DoctorData itemData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_doctor_detail);
        itemId =getIntent().getStringExtra("doctorId");

        ll_01= findViewById(R.id.ll_01);
        ll_01.setOnClickListener(onClick);
        ll_02= findViewById(R.id.ll_02);
        ll_02.setOnClickListener(onClick);
        iv_01= findViewById(R.id.iv_01);
        iv_02= findViewById(R.id.iv_02);

        // findViews must run before setViews, because setExpand dereferences tv_detail1 and
        // tv_detail2, which are only assigned in findViews.
        findViews();
        setViews();

        DataGetAsyncTask dataGetTask =new DataGetAsyncTask();
        dataGetTask.executeOnExecutor(BWApplication.getInstance().getExecutorService(), new String[0]);

    }

    /**
     * Redraws both sections on every call, whichever flag changed, so calling it again with
     * unchanged flags gives the same result.
     */
    private void setExpand(){
        if(isExpand1){
            ll_01.setBackground(ContextCompat.getDrawable(XHThis,R.drawable.doc_up_circle));
            tv_detail1.setVisibility(View.VISIBLE);
            tv_detail1.setBackground(ContextCompat.getDrawable(XHThis,R.drawable.doc_down_circle_white));
            iv_01.setImageResource(R.drawable.arrow_doc_up);
        }else{
            ll_01.setBackground(ContextCompat.getDrawable(XHThis,R.drawable.doc_all_circle));
            iv_01.setImageResource(R.drawable.arrow_doc_down);
            tv_detail1.setVisibility(View.GONE);
        }
        if(isExpand2){
            ll_02.setBackground(ContextCompat.getDrawable(XHThis,R.drawable.doc_up_circle));
            tv_detail2.setVisibility(View.VISIBLE);
            tv_detail2.setBackground(ContextCompat.getDrawable(XHThis,R.drawable.doc_down_circle_white));
            iv_02.setImageResource(R.drawable.arrow_doc_up);
        }else{
            iv_02.setImageResource(R.drawable.arrow_doc_down);
            ll_02.setBackground(ContextCompat.getDrawable(XHThis,R.drawable.doc_all_circle));
            tv_detail2.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int viewId = v.getId();

            if(viewId == R.id.ll_01){

                isExpand1 = !isExpand1;
                setExpand();

            }else if(viewId == R.id.ll_02){

                isExpand2 = !isExpand2;
                setExpand();

            }else if(viewId == R.id.left_iv) {

                finish();
            }
        }
    };

    private void findViews()
    {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("名医详情");

        left_iv = (ImageView) findViewById(R.id.left_iv);
        left_iv.setOnClickListener(onClick);
        logo_iv = (ImageView) findViewById(R.id.logo_iv);

        name_tv = (TextView) findViewById(R.id.name_tv);
        role_tv = (TextView) findViewById(R.id.role_tv);
        hospital_tv = (TextView) findViewById(R.id.hospital_tv);

        tv_detail1 = (TextView) findViewById(R.id.tv_detail1);
        tv_detail2 = (TextView) findViewById(R.id.tv_detail2);

    }

    private void setViews()
    {
        setExpand();
    }

    private void refreshUI(){
        // Concatenating with "" turns each getter result into a String; a null value is shown as
        // the text "null".
        name_tv.setText(""+itemData.getName());
        // Title and department share one line, separated by two spaces, e.g. "Chief  Cardiology".
        role_tv.setText(itemData.getTitle()+"  "+itemData.getDeptName());
        hospital_tv.setText(""+itemData.getHospital());

        tv_detail1.setText(""+itemData.getIntroDetail());
        tv_detail2.setText(""+itemData.getIntro());

        GlideUtls.glideCirclePic(this, itemData.getHeader(), logo_iv,R.drawable.ic_header_default);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * As an inner class, the task reads itemId and writes itemData on the enclosing activity.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String>
    {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params)
        {
            // Runs on the executor thread. The same restApi instance is asked for the parsed
            // DoctorData in onPostExecute.
            return restApi.doctorDetailGet(itemId);
        }
        @Override
        protected void onPostExecute(String result)
        {

            // Only the exact string "Request Success" counts as success. Any other returned string
            // is shown to the user as the toast text.
            if (result.equals("Request Success"))
            {
                itemData = restApi.getDoctorData();
                // If no data was parsed, the views keep their layout contents.
                if(itemData!=null){
                    refreshUI();
                }

            }
            else
            {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }
}
