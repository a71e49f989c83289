/*
 * Pages through the image messages from the "data" intent extra, starting at the one whose id
 * matches "curent_message". Messages that are not images are dropped, so that every ImageFragment
 * can cast its body to EMImageMessageBody. All fragments are built up front and served by index
 * from mList, while a text view shows "n / total". The activity also receives the storage
 * permission result that ImageFragment's save button requests.
 */
package com.elrivia.be.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrivia.be.R;
import com.elrivia.be.base.BaseFragmentActivity;
import com.elrivia.be.hyphenate.chatui.runtimepermissions.PermissionsManager;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.widget.fixphoneview.PhotoViewPager;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class ImageListActivity extends BaseFragmentActivity {
    public String TAG = ImageListActivity.class.getName();

    PhotoViewPager viewPager;
    CollectAdapter adapter;
    List<ImageFragment> mList = new ArrayList<ImageFragment>();
    private TextView tv_num;

    private ArrayList<EMMessage> messages;
    private ArrayList<EMMessage> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_pis_list);
        tv_num = findViewById(R.id.tv_num);
        // Both extras are required: the loop below iterates messages, and the id match reads
        // curentMessage.
        messages = getIntent().getParcelableArrayListExtra("data");
        curentMessage = getIntent().getParcelableExtra("curent_message");
        // 判断一下,只加图片
        for (EMMessage message1 : messages) {
            if (message1 != null && message1.getType() != null && message1.getType() == EMMessage.Type.IMAGE) {
                data.add(message1);
            }
        }
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.public_title_white);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> {
            finish();
        });

        viewPager = (PhotoViewPager) findViewById(R.id.page);
        viewPager.setOffscreenPageLimit(0);
        // pos becomes the index of the matching message; with no match it stays 0, and with
        // duplicate ids the last match wins. For example, three images with a match at index 1
        // give the counter "2 / 3".
        for (int i = 0; i < data.size(); i++) {
            EMMessage message = data.get(i);
            if (message.getMsgId().equals(curentMessage.getMsgId()
            )) {
                pos = i;
            }
            mList.add(ImageFragment.newInstance(i, message));
        }
        // With no image messages this shows "1 / 0", and the pager is empty.
        tv_num.setText((pos + 1) + " / " + mList.size());
        adapter = new CollectAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pos);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter is updated while scrolling rather than on selection, so it changes
                // during a drag.
                tv_num.setText((position + 1) + " / " + mList.size());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private EMMessage curentMessage;
    /**
     * Index of the page to open first, set while building mList.
     */
    int pos;

    /**
     * Returns the prebuilt fragments from mList by position instead of creating them, so mList
     * must stay unchanged while the adapter is in use.
     */
    private class CollectAdapter extends FragmentPagerAdapter {
        public CollectAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }

    /**
     * PermissionsManager is notified first. Code 186 matches the save request in ImageFragment,
     * and a grant only asks the user to tap save again. A denial shows the storage toast whatever
     * the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //添加危险权限回调
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        if (FunctionHelper.isGrant(grantResults)) {
            if (requestCode == 186) {
                Toast.makeText(XHThis, "授予权限成功，请重新操作", Toast.LENGTH_LONG).show();
            }
        } else
            Toast.makeText(XHThis, "请授予存储权限后重试", Toast.LENGTH_LONG).show();
    }
}
