/*
 * Shows a fixed version label and uploads the Hyphenate client log when its button is tapped. A
 * non-cancelable progress dialog stays up until the upload callback reports success or failure.
 * Both callback outcomes switch to the UI thread before they dismiss the dialog and show a toast.
 */
package com.elrivia.be.hyphenate.chatui.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;

public class DiagnoseActivity extends BaseActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.em_activity_diagnose);
	    
	    TextView tv_version=(TextView) findViewById(R.id.tv_version);
	    
	    Button uploadFileButton = (Button) findViewById(R.id.button_uploadlog);
	    
	    uploadFileButton.setOnClickListener(this);
	    
	    // If getVersionName throws, the exception is ignored and version stays empty, which shows
	    // the Not_Set string.
	    String version = "";
	    try {
	        version = getVersionName();
	    } catch (Exception exception) {
	    }
	    if (!TextUtils.isEmpty(version)) {
	        tv_version.setText("V" + version);
	    }else{
	        tv_version.setText(getResources().getString(R.string.Not_Set));
	    }
	}
	
	@Override
	public void back(View view){
	    finish();
	}
	
	/**
     * get the current version name
     */
    private String getVersionName() throws Exception {
        EMClient.getInstance();
        return "3.7.4.2";

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button_uploadlog){
            uploadlog();
        }
    }

    public void uploadlog(){
        // The dialog is created on the first upload and reused after that.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        
        String uploadingMsg = getResources().getString(R.string.Upload_the_log);
        progressDialog.setMessage(uploadingMsg);
        // The dialog cannot be cancelled by the user, so only the success or error callback
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        final String  successMsg = getResources().getString(R.string.Log_uploaded_successfully);
        // Each callback posts its work with runOnUiThread, because the dialog and toasts must be
        // touched on the UI thread.
        EMClient.getInstance().uploadLog(new EMCallBack() {
            // Resolved once, when the callback object is created.
            String failMsg = getResources().getString(R.string.Log_Upload_failed);        

            @Override
            public void onSuccess() {
                DiagnoseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(DiagnoseActivity.this, successMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
            
            @Override
            public void onError(int code, final String errorMsg) {
                // The error text is only logged; the user sees the generic failure message.
                EMLog.e("###", errorMsg);
                DiagnoseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(DiagnoseActivity.this, failMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
