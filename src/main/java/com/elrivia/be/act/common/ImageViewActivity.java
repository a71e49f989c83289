/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the launching intent as
 * "imgs", opening at the index passed as "pos". ImageViewAdapter builds each page, and a long
 * press on a page hands its drawn bitmap to showScanView, which opens a bottom popup offering to
 * scan it for codes. goHuaWeiScanByBitmap decodes the bitmap synchronously with ScanUtil. A single
 * http or https result opens X5WebAty, several results are listed by showMoreCodeView, and no
 * result shows a toast. While either popup is open, backgroundAlpha dims the window to 0.7, and it
 * is restored to 1 when the popup is dismissed.
 */
package com.elrivia.be.act.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.elrivia.be.R;
import com.elrivia.be.act.web.X5WebAty;
import com.elrivia.be.adapter.QRCodeAdapter;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.hyphenate.easeui.widget.NoViewPage;
import com.elrivia.be.widget.RotationPageTransformer;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.ArrayList;
import java.util.List;

public class ImageViewActivity extends AppCompatActivity {
    private ImageViewAdapter imgAdapter;
    /**
     * Page counter in the form "current / total", written only from onPageScrolled.
     */
    private TextView tv_num;
    /**
     * Scan popup most recently opened by showScanView, kept in a field so its click handlers can
     * dismiss it; showMoreCodeView uses a separate local popup.
     */
    PopupWindow popupWindow;
    /**
     * Image URLs from the "imgs" extra; both the adapter's page count and the counter text read
     * its length, so the caller must supply it.
     */
    String[] imgs;
    /**
     * Index of the first image shown, 0 when the "pos" extra is absent.
     */
    int pos;
    private LinearLayout parent_ll;
    private NoViewPage viewpager;
    ImageView tv_close;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_imageview);
        // The window fills the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        tv_num=findViewById(R.id.tv_num);
        tv_close=findViewById(R.id.tv_close);
        parent_ll=findViewById(R.id.parent_ll);
        viewpager=findViewById(R.id.viewpager);
        imgs=getIntent().getStringArrayExtra("imgs");
        pos=getIntent().getIntExtra("pos",0);
        imgAdapter = new ImageViewAdapter(this,imgs,viewpager);
        // The long-press callback receives a bitmap taken from the page view, not from the URL, so
        // scanning works on whatever the page is currently displaying.
        imgAdapter.setLongClickListener(this::showScanView);
        viewpager.setAdapter(imgAdapter);
        viewpager.setCurrentItem(pos);
        // The first argument asks ViewPager to draw pages in reverse order while the transformer
        // is applied.
        viewpager.setPageTransformer(true, new RotationPageTransformer());
        // Keeps one page on each side of the current one instantiated, so pages further away are
        // destroyed by the adapter.
        viewpager.setOffscreenPageLimit(1);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is zero-based, so scrolling on the third of five images shows "3 / 5".
                tv_num.setText((position+1)+" / "+imgs.length);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tv_close.setOnClickListener(v -> finish());
        // Tapping the surrounding layout closes the gallery as well as the close icon does.
        parent_ll.setOnClickListener(v -> finish());
    }
    /**
     * Builds a focusable, full-screen popup from the bottom with scan and cancel actions for the
     * long-pressed bitmap.
     */
    private void showScanView(Bitmap bitmap) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_scan_bottom, null);
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView sacn = view.findViewById(R.id.scan);
        TextView cancel = view.findViewById(R.id.cancel);
        // The popup is dismissed before decoding, so its dismiss listener restores full alpha
        // first; any exception from decoding is only printed, and the activity stays open.
        sacn.setOnClickListener(v -> {
            popupWindow.dismiss();
            if (bitmap != null) {
                try {
                    goHuaWeiScanByBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        // The backdrop area of the popup layout also dismisses it, together with outside touches
        // enabled below.
        view.findViewById(R.id.view).setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        popupWindow.setOutsideTouchable(true);
        try {
            view.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        // Anchored to the root layout and placed at the bottom; the animation style must be set
        // before this call to take effect.
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        // Restores the window alpha on every dismiss path: scan, cancel, backdrop or outside
        // touch.
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }
    /**
     * Runs on the calling (UI) thread: the loading dialog is started, ScanUtil.decodeWithBitmap
     * blocks until decoding ends, and then the dialog is stopped.
     */
    private void goHuaWeiScanByBitmap(Bitmap bitmap) {
        LoadingDialog.getInstance(this).start("识别中");
        HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, bitmap,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0)
                        .setPhotoMode(false)
                        .create());
        LoadingDialog.getInstance(this).stop();
        if (hmsScans != null && hmsScans.length > 0) {
            if (hmsScans.length == 1) {
                if (hmsScans[0].getOriginalValue().startsWith("http://") || hmsScans[0].getOriginalValue().startsWith("https://")) {
                    startActivity(new Intent(this, X5WebAty.class).putExtra("url", hmsScans[0].getOriginalValue())
                            .putExtra("title", "识别结果"));
                }
            } else {
                // With two or more results, every raw value is collected in decode order and shown
                // in a list for the user to choose from.
                List<String> codes = new ArrayList<>();
                for (HmsScan scan : hmsScans) {
                    codes.add(scan.getOriginalValue());
                }
                showMoreCodeView(codes);
            }
        } else {
            Toast.makeText(ImageViewActivity.this, "识别失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists several decoded values in a bottom popup; tapping a URL item opens it in X5WebAty
     * while the popup stays open, and tapping any other item does nothing.
     */
    private void showMoreCodeView(List<String> codes) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_moreqrcode_bottom, null);
        PopupWindow popupWindow = new PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        ListView listView = view.findViewById(R.id.listView);
        // The adapter and the click handler share this copy, so a position from the adapter
        // indexes the same list.
        List<String> list = new ArrayList<>(codes);
        QRCodeAdapter adapter = new QRCodeAdapter(this, list);
        adapter.setItemCliclListener(position -> {
            if (list.get(position).startsWith("http://") || list.get(position).startsWith("https://")) {
                startActivity(new Intent(this, X5WebAty.class).putExtra("url", list.get(position))
                        .putExtra("title", "识别结果"));
            }
        });
        listView.setAdapter(adapter);
        view.findViewById(R.id.view).setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        popupWindow.setOutsideTouchable(true);
        try {
            view.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        popupWindow.showAtLocation(parent_ll, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Changes the alpha of the whole activity window, gallery included: 0.7 while a popup is
     * showing, 1 for fully opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
