/*
 * Confirmation sheet for leaving a group, showing a default hint or the "deleteToast" text when
 * one is passed. Confirming returns RESULT_OK; cancelling or touching outside the sheet closes it
 * with no result set.
 */
package com.elrivia.be.hyphenate.chatui.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrivia.be.R;

public class ExitGroupDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_logout_actionsheet);
		
		 TextView resultText = (TextView) findViewById(R.id.tv_text);
		 Button exitBtn = (Button) findViewById(R.id.btn_exit);
		 resultText.setText(R.string.exit_group_hint);
		 String deleteToast = getIntent().getStringExtra("deleteToast");
		 if(deleteToast!=null){
			 // A passed "deleteToast" replaces the default exit hint.
			 resultText.setText(deleteToast);
		 }
		 exitBtn.setText(R.string.exit_group);
	  		
	}
	
	 public void logout(View view){
	  		// The caller treats RESULT_OK as confirmation; cancel and outside taps finish without
	  		// it.
	  		setResult(RESULT_OK);
	  		finish();
	  	}
	  	public void cancel(View view){
	  		finish();
	  	}
	//点击外面区域关闭页面
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Consumes the touch; only touches that no child view handled reach this method.
		finish();
		return true;
	}
}
