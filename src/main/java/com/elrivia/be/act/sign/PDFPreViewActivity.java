/*
 * Downloads a document from the URL in the "pdfUrl" extra and displays it in a TbsReaderView.
 * onCreate takes the file extension from the URL. setView streams the download into a timestamped
 * file in SDCardPath.PDF_PATH_CACHE under a loading dialog, then switches to the UI thread to call
 * openFileInner. openFileInner replaces any earlier reader in rl_tbsView and opens the local file
 * if the reader supports its type. closeReader stops the current reader, both before a replacement
 * and in onDestroy.
 */
package com.elrivia.be.act.sign;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.sign.utils.HttpOkhUtils;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.utils.StringUtil;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PDFPreViewActivity extends BaseActivity {
    String pdfUrl = "";
    String type = "";
    RelativeLayout rl_tbsView;
    TextView title_tv;
    TbsReaderView mReaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfpre_view);
        pdfUrl = getIntent().getStringExtra("pdfUrl");
        // With no URL the method returns before findView and setView, so no views are wired and
        // nothing downloads.
        if (StringUtil.isEmpty(pdfUrl)) {
            return;
        }
        // Everything after the last dot becomes the type, so ".../report.pdf" gives "pdf". A URL
        // with no dot gives the whole URL, because lastIndexOf returns -1 and substring starts at
        // 0.
        type = pdfUrl.substring(pdfUrl.lastIndexOf(".") + 1);
        findView();
        setView();
    }

    private void findView() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        title_tv = findViewById(R.id.title_tv);
        title_tv.setText("检查单详情");

        rl_tbsView = (RelativeLayout) findViewById(R.id.rl_tbsView);
    }

    private void setView() {
        // The name is the current time plus the type, for example 123456789.pdf, so each visit
        // writes a new file. The cache directory is created first if it is missing.
        String outFilePath = SDCardPath.PDF_PATH_CACHE + System.currentTimeMillis() + "." + type;
        File file = new File(SDCardPath.PDF_PATH_CACHE);
        if (!file.exists()) {
            file.mkdirs();
        }
        LoadingDialog.getInstance(XHThis).start("加载中");
        HttpOkhUtils.getInstance().download(pdfUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The loading dialog is stopped on failure and on response alike; a failure shows
                // nothing else.
                LoadingDialog.getInstance(XHThis).stop();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoadingDialog.getInstance(XHThis).stop();
                // Copies the body in 2048-byte chunks until read returns -1, then flushes and
                // closes the output before the file is opened.
                InputStream is = response.body().byteStream();
                FileOutputStream fos = new FileOutputStream(new File(outFilePath));
                byte[] buf = new byte[2048];
                int length = -1;
                //读取
                while ((length = is.read(buf)) != -1) {
                    fos.write(buf, 0, length);
                }
                fos.flush();
                fos.close();
                is.close();
                // openFileInner works on views, so it is posted to the UI thread once the file is
                // fully written.
                runOnUiThread(() -> openFileInner(XHThis, outFilePath));
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeReader();
    }

    private void openFileInner(Context mContext, String path) {
        // Stops the previous reader and clears the container, so only one TbsReaderView sits in
        // it.
        closeReader();
        rl_tbsView.removeAllViews();
        mReaderView = new TbsReaderView(this, (i, o, o1) -> {
        });
        // Posted so it runs after the reader has built its children. When the reader's root view
        // is a ViewGroup, it recolors that root's first child.
        mReaderView.post(() -> {
            //获取TbsReaderView的根布局
            View rootView = mReaderView.getChildAt(0);
            if (rootView instanceof ViewGroup) {
                //为方便我们设置背景,这里获取root的第一个子view
                View childView = ((ViewGroup) rootView).getChildAt(0);
                if (null != childView) {
                    //设置背景颜色
                    childView.setBackgroundColor(ContextCompat.getColor(XHThis, R.color.text_f567));
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mReaderView.setLayoutParams(params);
        rl_tbsView.addView(mReaderView);
        // 本地文件
        String fileType = path.substring(path.lastIndexOf(".") + 1);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        bundle.putString("tempPath", getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/TbsReaderTemp");
        // preOpen decides whether the type can be shown. Only then is the bundle, with filePath
        // and a tempPath under the app's Downloads files directory, passed to openFile; otherwise
        // a toast says the type is unsupported.
        boolean open = mReaderView.preOpen(fileType, false);
        if (open) {
            mReaderView.openFile(bundle);
        } else {
            Toast.makeText(this, "不支持该类型的文档", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeReader() {
        // Does nothing when no reader has been created yet.
        if (mReaderView != null) {
            mReaderView.onStop();
        }
    }
}
