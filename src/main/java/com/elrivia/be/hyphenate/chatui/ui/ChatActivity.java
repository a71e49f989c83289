/*
 * Hosts the chat screen for one patient, with two tabs that show either the chat fragment or the
 * archives fragment in the id_content container. onCreate reads the patient's ids and name from
 * the intent extras. When a serialized XhMessageStatus bean is passed, its values override those
 * extras and are written back into the intent, because the chat fragment takes the intent extras
 * as its arguments. When EXTRA_Chat_Get is set, the chat is shown only after an asynchronous
 * status fetch returns a bean; otherwise it is shown at once. The static activityInstance lets
 * other screens finish the open chat, and onNewIntent restarts the screen when a different patient
 * arrives.
 */
package com.elrivia.be.hyphenate.chatui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.genetest.TestSheetListAty;
import com.elrivia.be.act.patient.PatientGroupActivity;
import com.elrivia.be.act.question.UseExistQuestionAty;
import com.elrivia.be.activity.CommunicateSetActivity;
import com.elrivia.be.base.CurrentMsgCall;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.dialog.CTDialog;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.hyphenate.chatui.runtimepermissions.PermissionsManager;
import com.elrivia.be.hyphenate.easeui.ui.EaseChatFragment;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.hyphenate.util.EasyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this object, so a
     * newer instance is not wiped when an older one is destroyed; ForwardMessageActivity uses it
     * to finish the open chat.
     */
    public static ChatActivity activityInstance;
    public String toChatUsername = "";
    private String Nick_Name = "";
    private String hz_head = "";
    /**
     * Patient id from "hz_mid", 0 when absent; onNewIntent compares it, and it is passed as a
     * string to the archives fragment, the group screen and the test sheet screen.
     */
    private int mid = 0;

    private EaseChatFragment chatFragment;
    /**
     * Read from "EXTRA_Chat_Get"; it picks whether the chat is shown after a status fetch or right
     * away.
     */
    private boolean isGetChatApi = false;

    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private ChatFragmentPagerAdapter adapter;
    private View rb_1,rb_2;
    private TextView tv_01,tv_02;
    private View line1,line2;
    /**
     * Tab index, which runs opposite to setSelect's fragment index: tab 0 (rb_1) shows archives
     * (fragment 1), and tab 1 (rb_2) shows chat (fragment 0).
     */
    private int currentPos = 1;//默认咨询界面
    /**
     * Patient group label, taken from the bean or from PatientGroupActivity's result, and sent
     * back to that screen when it is opened again.
     */
    private String labelName = "";

    private FragmentManager fm;
    private TextView tv_title;
    private XhMessageStatus bean;


    ArchivesFragment archivesFragment;

    private boolean is_closed;//是否关闭咨询
    private int bu_chat_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Cleared in onDestroy, together with activityInstance.
        BWApplication.isInChatActivity = true;
        tv_title = findViewById(R.id.title_tv);
        View view_right = findViewById(R.id.view_right);

        findViewById(R.id.view_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        view_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps, so that only one popup opens.
                if(FunctionHelper.isDoubleClick())return;

                // The popup is anchored under the right title view and shifted down by _sw_10dp;
                // the tapped item index picks the screen to open.
                CTDialog dialog=new CTDialog(XHThis);
                dialog.setClickedView(view_right);
                dialog.setOffsetY((int) XHThis.getResources().getDimension(R.dimen._sw_10dp));
                dialog.setClickListener(new CTDialog.OnClickListener() {
                    @Override
                    public void onClick(int which) {


                        // Ensures the "userName" extra sent below is never null when the name
                        // extra was missing.
                        if(StringUtil.isEmpty(Nick_Name)) Nick_Name ="";
                        // 0 opens communication settings, 1 opens patient grouping for a result, 2
                        // opens existing questions in send mode, and 4 opens the test sheet list;
                        // any other index does nothing. mid is sent as an int for 0 and 2 but as a
                        // string for 1 and 4.
                        switch (which) {
                            case 0:
                                Intent intent=new Intent(XHThis, CommunicateSetActivity.class);
                                intent.putExtra("userName", Nick_Name);
                                intent.putExtra("hz_mid",mid);
                                intent.putExtra("userId", toChatUsername);
                                startActivity(intent);
                                ;break;

                            case 1:
                                Intent intent2 = new Intent(XHThis, PatientGroupActivity.class);
                                intent2.putExtra("userId", mid+"");
                                intent2.putExtra("labelName", labelName);
                                // Request code 10 is matched in onActivityResult to pick up the
                                // new labelName.
                                startActivityForResult(intent2,10);
                                ;break;

                            case 2:
                                startActivity(new Intent(XHThis,UseExistQuestionAty.class)
                                .putExtra("mid",mid)
                                        .putExtra("isSend",true));
                                ;break;

                            case 4:
                                startActivity(new Intent(XHThis,TestSheetListAty.class)
                                .putExtra("mid",String.valueOf(mid)));
                                break;

                        }



                    }
                });
                dialog.show();
            }
        });
        viewPager = findViewById(R.id.vp_content);
        tv_01=findViewById(R.id.tv_01);
        tv_02=findViewById(R.id.tv_02);
        line1=findViewById(R.id.line1);
        line2=findViewById(R.id.line2);

        rb_1=findViewById(R.id.rb_1);
        rb_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Highlights tab 0 and shows the archives fragment, then asks it to refresh each
                // time this tab is picked.
                currentPos = 0;
                setCheck(0);
                setSelect(1,false);

                if (archivesFragment != null) {
                    archivesFragment.onReresh();
                }

            }
        });
        rb_2=findViewById(R.id.rb_2);
        rb_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights tab 1 and shows the chat fragment.
                currentPos = 1;
                setCheck(1);
                setSelect(0,false);

            }
        });

        activityInstance = this;
        //get user id
        toChatUsername = getIntent().getExtras().getString("userId");
        //获得其他咨询传过来的 患者name 
                Nick_Name = getIntent().getExtras().getString("userName");
        bu_chat_id = getIntent().getExtras().getInt("bu_chat_id", 0);
        hz_head = getIntent().getExtras().getString("hz_head");
        mid = getIntent().getExtras().getInt("hz_mid", 0);
        is_closed = getIntent().getExtras().getBoolean("is_closed", false);
        bean = (XhMessageStatus) getIntent().getExtras().getSerializable("EXTRA_Chat_Bean");

        // A passed bean overrides the closed flag and chat id, and the values are copied back into
        // the intent so the chat fragment's arguments match them.
        if (bean != null) {
            bu_chat_id = bean.getBu_chat_id();
            is_closed = bean.isIsClosed();
            labelName = bean.getLabelName();
            getIntent().putExtra("is_closed", bean.isIsClosed());
            getIntent().putExtra("bu_chat_id", bean.getBu_chat_id());
            getIntent().putExtra("is_charge", bean.isIs_charge());
        }

        isGetChatApi = getIntent().getExtras().getBoolean("EXTRA_Chat_Get", false);

            fm = getSupportFragmentManager();
            adapter = new ChatFragmentPagerAdapter(fm);
            // Page changes re-highlight the matching tab through setCheck.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setCheck(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // currentPos starts at 1, so the chat tab is highlighted at first, which matches
            // setSelect(0) below.
            setCheck(currentPos);



        // Shows the name from the extras; a fetched bean replaces it later with its hz_name.
        tv_title.setText(Nick_Name);

        Log.e("thmos","Chataty-isGetChatApi："+(isGetChatApi?"true":"false"));

        if (isGetChatApi) {
            // If the result is not null, the chat is shown with useBean=true, so the fragment's
            // arguments come from the fetched bean. If the result is null, only a toast appears
            // and no fragment is added.
            getCurrentMsgIsClosed(Nick_Name, mid+"", new CurrentMsgCall() {
                @Override
                public void call(XhMessageStatus data) {
                    bean = data;
                    if (bean != null) {
                        labelName = bean.getLabelName();
                        Nick_Name = bean.getHz_name();
                        tv_title.setText(Nick_Name+"");
                        setSelect(0,true);
                    }else{
                        ViewHub.showShortToast(ChatActivity.this, "聊天信息为空");
                    }
                }
            });
        } else {
            try {
                fragments.add(archivesFragment);
               // Shows the chat with the intent extras as they are, without copying from a fetched
               // bean.
               setSelect(0,false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
/**
 * Shows the chat (0) or archives (1) fragment. Each fragment is created once and only hidden or
 * shown after that, so it keeps its state. When useBean is true, bean must be non-null, because its
 * fields are copied into the intent before the fragment is created.
 */
public void setSelect(int index,boolean useBean){//0 消息，1资料
    // All created fragments are hidden first, and then only the chosen one is added or shown, all
    // in one commit.
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    // 先将所有Fragment隐藏，再把选中的那个显示出来
    hideFragment(transaction);

    switch (index){
        case 0:
            if (useBean) {
                // Overwrites the extras with the fetched bean, including "userId" from
                // getHzHxUserid, before the chat fragment reads them.
                getIntent().putExtra("hz_head", bean.getHz_head());
                getIntent().putExtra("userName", bean.getHz_name());
                getIntent().putExtra("is_closed", bean.isIsClosed());
                getIntent().putExtra("EXTRA_Chat_Bean", bean);
                getIntent().putExtra("bu_chat_id", bean.getBu_chat_id());
                getIntent().putExtra("userId", bean.getHzHxUserid());
                getIntent().putExtra("is_charge", bean.isIs_charge());
            }

            if(chatFragment==null){
               chatFragment=new ChatFragment();
               // The fragment receives the intent extras as they are at creation time; later
               // changes to the intent do not reach it.
               chatFragment.setArguments(getIntent().getExtras());
               transaction.add(R.id.id_content,chatFragment);
            }else{
               transaction.show(chatFragment);
            }

         break;


        case 1:

            if(archivesFragment==null){
                archivesFragment=new ArchivesFragment();
                Bundle bundle=new Bundle();
                //传入参数
                bundle.putString("userId", mid+"");
                archivesFragment.setArguments(bundle);
                transaction.add(R.id.id_content,archivesFragment);
            }else{
                transaction.show(archivesFragment);
            }

            break;


    }

    //最后不要忘记提交
    transaction.commit();
}

    /**
     * 将所有的Fragment都置为隐藏状态。
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragment(FragmentTransaction transaction) {

        // Only fragments that are already created are hidden, so this also runs before either tab
        // has been opened.
        if(chatFragment!=null){
            transaction.hide(chatFragment);

        }

        if(archivesFragment!=null){
            transaction.hide(archivesFragment);

        }


    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("thmos","Chataty-onResume");
        // Refreshes the pager's pages each time the screen comes back to the front.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data for request 10 updates the label; a cancelled result
        // keeps the old one.
        if (resultCode == Activity.RESULT_OK && requestCode == 10 && data != null) {
            labelName = data.getStringExtra("labelName");
        }
    }

    /**
     * Serves pager pages from the fragments list; the page count equals that list's size.
     */
    private class ChatFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public ChatFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }


    }

    /**
     * The selected tab gets the main color, a visible underline, 20sp and bold; the other gets
     * black, an invisible underline that still takes up its space, 16sp and regular; values other
     * than 0 or 1 change nothing.
     */
    private void setCheck(int current){
     if(current==0){
         tv_01.setTextColor(ContextCompat.getColor(XHThis,R.color.color_main));
         line1.setVisibility(View.VISIBLE);
         tv_02.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black1f));
         line2.setVisibility(View.INVISIBLE);

         tv_01.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

         tv_02.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);


         tv_01.setTypeface(Typeface.DEFAULT_BOLD);
         tv_02.setTypeface(Typeface.DEFAULT);

     }else if(current==1){
         tv_02.setTextColor(ContextCompat.getColor(XHThis,R.color.color_main));
         line2.setVisibility(View.VISIBLE);
         tv_01.setTextColor(ContextCompat.getColor(XHThis,R.color.text_black1f));
         line1.setVisibility(View.INVISIBLE);

         tv_01.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

         tv_02.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);


         tv_01.setTypeface(Typeface.DEFAULT);
         tv_02.setTypeface(Typeface.DEFAULT_BOLD);
     }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        // Passes each bus event to ChatUtls together with this patient's mid.
        ChatUtls.setHXNotify(event, this, mid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("thmos","Chataty-onDestroy");
        if (activityInstance == this) {
            activityInstance = null;
            BWApplication.isInChatActivity = false;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // enter the new chat page
        int m = 0;
        if (intent != null) {
            // An intent that is not null must carry extras; a null intent leaves m at 0.
            m = intent.getExtras().getInt("hz_mid", 0);
        }
        // Same patient keeps this screen; for example, when mid 5 is shown and an intent with
        // hz_mid 8 arrives, the screen finishes and restarts, so onCreate rebuilds it for patient
        // 8.
        if (mid == m) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called. Back is passed to the chat fragment, or the screen finishes when
        // there is none. Any exception is logged and ignored.
        try {
            if (chatFragment != null) {
                chatFragment.onBackPressed();
            } else {
                finish();
            }
            // If this is the only activity in the task, MainActivity is started so that leaving
            // the chat does not close the app.
            if (EasyUtils.isSingleActivity(this)) {
                startActivity(new Intent(this, MainActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PermissionsManager is notified first, whatever the request code.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        // For the microphone request (1111), a denial only shows a toast; nothing runs on grant.
        if (requestCode == 1111) {
            if (!FunctionHelper.isGrant(grantResults)) {
                Toast.makeText(XHThis, "请授予麦克风权限后重试", Toast.LENGTH_LONG).show();
            }
        } else {
            // For other codes, a grant resumes the chat fragment's camera pick (111), local pick
            // (112) or visit settings load (2022); other codes do nothing, and any denial shows
            // the storage and camera toast.
            if (FunctionHelper.isGrant(grantResults)) {
                switch (requestCode) {
                    case 111:
                        if (chatFragment != null) {
                            chatFragment.selectPicFromCamera();
                        }
                        break;

                    case 112:
                        if (chatFragment != null) {
                            chatFragment.selectPicFromLocal();
                        }
                        break;
                    case 2022:
                        if (chatFragment != null) {
                            chatFragment.getDrVisitSetInfo();
                        }
                        break;
                }
            } else {
                Toast.makeText(XHThis, "请授予存储和相机权限后重试", Toast.LENGTH_LONG).show();
            }
        }
    }

}
