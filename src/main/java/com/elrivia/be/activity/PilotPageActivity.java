/*
 * Shows a swipeable three-image guide and, on the last page, a button that leaves it. ViewPager
 * pages are ImageViews built in onCreate and supplied by MyAdapter, and a page listener toggles
 * the button's visibility. goMain opens the login or the main screen depending on the stored
 * logout state. It then saves false through saveFirstGo, finishes this activity and sets
 * BWApplication.isGo.
 */
package com.elrivia.be.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.LoginActivity;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class PilotPageActivity extends AppCompatActivity {
    private List<ImageView> mImgList;
    private ViewPager vp_guide;
    /**
     * Guide images in display order. The ImageViews built in onCreate and the Glide loads in
     * instantiateItem both index into this array, so its length sets the page count.
     */
    private int[] imgArray = new int[]{R.drawable.bg_guide1,R.drawable.bg_guide2,R.drawable.bg_guide3};

    View view_go;
    PilotPageActivity activity;
    boolean isPalyOneGif;

    private void goMain() {
        Intent intent;
        // Logged-out users go to the login screen; everyone else goes straight to the main screen.
        if (PreferenceUtils.getInstance().isLogout()) {
            intent = new Intent(activity, LoginActivity.class);
        } else {
            intent = new Intent(activity, MainActivity.class);
        }
        startActivity(intent);
        PreferenceUtils.getInstance().saveFirstGo(false);
        finish();
        BWApplication.isGo=true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilot_page);
        activity = this;
        view_go=findViewById(R.id.view_go);
        view_go.setOnClickListener(v->goMain());

        vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        mImgList = new ArrayList<>();
        for (int i : imgArray) {
            ImageView view = new ImageView(this);
            view.setImageResource(i);
            mImgList.add(view);
        }
        //设置适配器
        vp_guide.setAdapter(new MyAdapter(mImgList));

        //页面改变监听器
        vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                //判断当前是否是最后一个界面
                if (position >= 2) {
                    view_go.setVisibility(View.VISIBLE);
                }else{
                    view_go.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //定义适配器
    public class MyAdapter extends PagerAdapter {

        private List<ImageView> mViewList;

        public MyAdapter(List<ImageView> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView instance that instantiateItem added, so that view can be
            // added again when its page returns.
            container.removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public ImageView instantiateItem(ViewGroup container, int position) {

            ImageView imageView = mViewList.get(position);
            // The Glide load is skipped once the activity is finishing; the view then keeps the
            // resource already set in onCreate.
            if (!isFinishing()) {
                Glide.with(PilotPageActivity.this).load(imgArray[position]).into(imageView);
            }
            container.addView(imageView);
            return imageView;

        }
    }
}
