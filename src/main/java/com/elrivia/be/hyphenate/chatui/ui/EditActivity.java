/*
 * Shows a text in an edit field with an optional title, both taken from the extras. Editing and
 * the save button are enabled only when "editable" is true. Save returns the current text as
 * "data" with RESULT_OK, while back finishes with no result.
 */
package com.elrivia.be.hyphenate.chatui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivia.be.R;

public class EditActivity extends BaseActivity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_edit);
		editText = (EditText) findViewById(R.id.edittext);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("data");
		// Defaults to false, so the screen is read-only unless the caller asks otherwise.
		Boolean edit=getIntent().getBooleanExtra("editable",false);
		if (title != null)
			((TextView) findViewById(R.id.tv_title)).setText(title);
		if (content != null) {
			editText.setText(content);
		}
		editText.setEnabled(edit);
		// Places the cursor after the last character.
		editText.setSelection(editText.length());
		findViewById(R.id.btn_save).setEnabled(edit);
	}

	/**
	 * Wired from the layout; the caller reads the text from the "data" extra.
	 */
	public void save(View view) {
		Intent intent = new Intent();
		intent.putExtra("data", editText.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void back(View view) {
		finish();
	}
}
