/*
 * Downloads the PDF named by the "url" extra into a new file under SDCardPath.PDF_PATH_CACHE and
 * renders it with PDFView. onCreate sets the title, falling back to a default when the "title"
 * extra is empty. It then makes sure the cache folder exists, shows a loading dialog and starts
 * the download. The callback closes the dialog, streams the body to disk, and then loads the
 * finished file on the UI thread.
 */
package com.elrivia.be.act.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.sign.utils.HttpOkhUtils;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.utils.StringUtil;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SignTestAty extends BaseActivity {

    private String url = "";
    private String title = "";
    PDFView pdfView;
    private TextView title_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_signtest);
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        if (StringUtil.isEmpty(title)) {
            title = "活动详情";
        }
        pdfView = findViewById(R.id.pdfView);
        title_tv = findViewById(R.id.title_tv);
        title_tv.setText(title);

        // The millisecond timestamp gives each opening its own file, so repeated views don't
        // overwrite one another.
        String outFilePath = SDCardPath.PDF_PATH_CACHE + System.currentTimeMillis() + ".pdf";
        File path = new File(SDCardPath.PDF_PATH_CACHE);
        // mkdirs also creates missing parent folders; its result is not checked.
        if (!path.exists()) {
            path.mkdirs();
        }
        // 下载 PDF 到缓存目录后显示
        LoadingDialog.getInstance(XHThis).start("加载中");
        HttpOkhUtils.getInstance().download(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only the dialog is closed, and the PDF view stays empty.
                LoadingDialog.getInstance(XHThis).stop();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoadingDialog.getInstance(XHThis).stop();
                // try-with-resources closes both streams even when a read or write throws; that
                // IOException then propagates out of onResponse.
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(new File(outFilePath))) {
                    int len = 0;
                    byte[] buf = new byte[2048];
                    // Copies in 2048-byte chunks until read returns -1 at end of stream; len
                    // bounds each write, so a short final chunk is written without padding.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                }
                // The view is loaded through runOnUiThread, and only after the file has been fully
                // written and closed.
                runOnUiThread(() -> {
                    // Opens at page 0 with annotations rendered and no scroll handle, then resets
                    // the zoom.
                    pdfView.fromFile(new File(outFilePath)).defaultPage(0).enableAnnotationRendering(true)
                            .scrollHandle(null).load();
                    pdfView.resetZoom();
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
