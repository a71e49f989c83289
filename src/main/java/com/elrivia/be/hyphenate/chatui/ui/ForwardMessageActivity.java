/*
 * Contact picker used to forward a message. Tapping a contact asks for confirmation. On confirm,
 * any open ChatActivity is finished and a new one is started for that contact, carrying the id of
 * the message to forward.
 */
package com.elrivia.be.hyphenate.chatui.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elrivia.be.R;
import com.elrivia.be.hyphenate.easeui.domain.EaseUser;
import com.elrivia.be.hyphenate.easeui.widget.EaseAlertDialog;

public class ForwardMessageActivity extends PickContactNoCheckboxActivity{
	private EaseUser selectUser;
	private String forward_msg_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Id of the message to forward, passed through unchanged to the new chat.
		forward_msg_id = getIntent().getStringExtra("forward_msg_id");
	}

	@Override
	protected void onListItemClick(int position) {
		selectUser = contactAdapter.getItem(position);
		// The confirmation text names the chosen contact by nickname.
		new EaseAlertDialog(this, null,getString(R.string.confirm_forward_to,selectUser.getNickname()), null, new EaseAlertDialog.AlertDialogUser() {
			
			@Override
			public void onResult(boolean confirmed, Bundle bundle) {
				if(confirmed){
					if(selectUser == null){
						return ;
					}
					// Closes the currently open chat first; a null activityInstance throws, and
					// that exception is ignored.
					try {
						ChatActivity.activityInstance.finish();
					}catch (Exception e){

					}

					Intent intent = new Intent(XHThis,ChatActivity.class);
					// it is single chat
					intent.putExtra("userId", selectUser.getUsername());
					intent.putExtra("forward_msg_id", forward_msg_id);
					startActivity(intent);
					finish();
				}
			}
		}, true).show();
	}
}
