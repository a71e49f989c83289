/*
 * Shows the details of a check sheet passed in the launching intent under "obj": a horizontal
 * strip of images and a vertical list of documents. onCreate copies the bean's two URL lists into
 * picList and fileList before findViews hands those same list objects to the two adapters. Tapping
 * an image opens a full-screen viewer at that index. Tapping a document chooses a viewer from the
 * file extension and from the stored TBS-init flag. downLoadFile fetches a URL into a timestamped
 * cache file, then asks the system to open it.
 */
package com.elrivia.be.act.check;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.check.adapter.CheckFileAdapter;
import com.elrivia.be.act.check.adapter.CheckPicAdapter;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.drughouse.bean.MyGridDivider;
import com.elrivia.be.act.genetest.bean.ChkDetailBean;
import com.elrivia.be.act.sign.PDFPreViewActivity;
import com.elrivia.be.act.sign.SignTestAty;
import com.elrivia.be.act.sign.utils.HttpOkhUtils;
import com.elrivia.be.act.web.X5WebAty;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.utils.DisplayUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.OpenFileUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CheckDetailAty extends BaseActivity implements View.OnClickListener{

    RecyclerView  recyclerView;
    RecyclerView  pdfRecyclerView;
    CheckPicAdapter  picAdapter;
    CheckFileAdapter  fileAdapter;
    /**
     * Filled once in onCreate and shared by reference with the adapters and the click handlers, so
     * list positions match between them.
     */
    List<String> picList = new ArrayList<>();
    List<String> fileList = new ArrayList<>();
    ChkDetailBean chkDetailBean;

    /**
     * The cache file name is the current millisecond time plus the text after the URL's last dot,
     * so ".../report.pdf" becomes "<millis>.pdf". If the URL has no dot, lastIndexOf gives -1 and
     * the whole URL becomes the suffix.
     */
    private void downLoadFile(String url){
        String suffixes = url.substring(url.lastIndexOf(".")+1);  //文件后缀
        final String outFilePath = SDCardPath.PDF_PATH_CACHE + System.currentTimeMillis() + "."+suffixes;

        // The cache directory must exist before FileOutputStream can create the file inside it.
        File filePath = new File(SDCardPath.PDF_PATH_CACHE);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        // The loading dialog is shown before the request starts, and each callback stops it first.
        // A failure only closes the dialog and shows no message.
        LoadingDialog.getInstance(XHThis).start("加载中");
        HttpOkhUtils.getInstance().download(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoadingDialog.getInstance(XHThis).stop();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoadingDialog.getInstance(XHThis).stop();
                // Copies the body in 2 KB chunks. try-with-resources closes both streams even when
                // a read or write throws, and that IOException then leaves onResponse.
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(new File(outFilePath))) {
                    byte[] buf = new byte[2 * 1024];
                    int len = -1;
                    while ((len = is.read(buf)) != -1){
                        fos.write(buf,0,len);
                    }
                    fos.flush();
                }
                // Opening the file is posted to the UI thread. Any exception from building or
                // starting the intent, such as no app handling the type, becomes a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startActivity(OpenFileUtils.getWordFileIntent(outFilePath));
                        } catch (Exception e) {
                            ViewHub.showToast("不支持打开该类型文件");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_check_detail);
        // With no "obj" extra the bean is null, both lists stay empty and both lists show zero
        // items.
        chkDetailBean = (ChkDetailBean) getIntent().getSerializableExtra("obj");
        picList.clear();
        fileList.clear();
        if(chkDetailBean!=null){
            // getCheckFiles feeds the image strip and getCheckFiles2 feeds the document list.
            if(!ListUtils.isEmpty(chkDetailBean.getCheckFiles())){
                picList.addAll(chkDetailBean.getCheckFiles());
            }
            if(!ListUtils.isEmpty(chkDetailBean.getCheckFiles2())){
                fileList.addAll(chkDetailBean.getCheckFiles2());
            }
        }

        findViews();
    }

    /**
     * Must run after setContentView and after the lists are filled, because the "共N张" count reads
     * picList.size() only once here.
     */
    private void findViews(){
        ImageView leftIv = findViewById(R.id.left_iv);
        leftIv.setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());


        ((TextView)findViewById(R.id.title_tv)).setText("检查单详情");

        ((TextView)findViewById(R.id.count)).setText("共"+picList.size()+"张");
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        pdfRecyclerView = (RecyclerView)findViewById(R.id.pdfRecyclerView);
        // The image strip scrolls horizontally, and the manager reports vertical scrolling as
        // unavailable.
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(XHThis){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        picAdapter = new CheckPicAdapter(XHThis);
        picAdapter.setDataList(picList);
        picAdapter.setItemClickListener(new CheckPicAdapter.ItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The whole list is passed as an array together with the tapped index, so the
                // viewer can page through every image starting at the tapped one.
                String[] strs = picList.toArray(new String[picList.size()]);
                Intent intent = new Intent(XHThis, ImageViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("imgs", strs);
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        });

        // 16 dp, converted to pixels, is the spacing passed to MyGridDivider.
        recyclerView.addItemDecoration(new MyGridDivider(DisplayUtil.dip2px(XHThis,16), 0, false));  //设置分隔线
        recyclerView.setAdapter(picAdapter);

        // The document list is vertical and also reports vertical scrolling as unavailable.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(XHThis){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pdfRecyclerView.setLayoutManager(linearLayoutManager);

        fileAdapter = new CheckFileAdapter(XHThis);
        fileAdapter.setDataList(fileList);
        fileAdapter.setItemClickListener(new CheckFileAdapter.ItemClickListener() {

            @Override
            public void itemClick(int position) {
                Log.i("wll", "url: "+fileList.get(position));
                String filePath = fileList.get(position);
                // With the TBS flag set, .doc, .docx and .pdf go to PDFPreViewActivity, any other
                // non-empty path goes to X5WebAty, and an empty path shows a toast. The endsWith
                // checks are case-sensitive, so "A.PDF" opens in the web page.
                if (PreferenceUtils.getInstance().getTbsInit()) {
                    boolean canWordPdf = false;
                    if (!StringUtil.isEmpty(filePath)) {
                        canWordPdf = filePath.endsWith(".doc") || filePath.endsWith(".docx") ||
                                filePath.endsWith(".pdf");
                    }
                    if (canWordPdf) {      //根据后缀判断是否为 pdf doc docx
                        startActivity(new Intent(XHThis, PDFPreViewActivity.class)
                                .putExtra("pdfUrl", filePath));
                    } else if (!StringUtil.isEmpty(filePath)) {
                        startActivity(new Intent(XHThis, X5WebAty.class).putExtra("url", filePath)
                                .putExtra("title", "检查单详情"));
                    } else {
                        ViewHub.showToast(XHThis, "暂未获取到检查单数据");
                    }
                } else {
                    // Without the TBS flag, Word files open in an online viewer page with the raw
                    // path appended as its src parameter, PDFs open in SignTestAty, and everything
                    // else opens in X5WebAty.
                    if (filePath.endsWith(".doc") || filePath.endsWith(".docx")){
                        String url = "https://view.officeapps.live.com/op/view.aspx?src="+filePath;
                        startActivity(new Intent(XHThis, X5WebAty.class).putExtra("url", url)
                                .putExtra("title", "检查单详情"));
                    }else if (filePath.endsWith(".pdf")){
                        startActivity(new Intent(XHThis, SignTestAty.class).putExtra("url", filePath)
                                .putExtra("title", "检查单详情"));
                    }else{
                        startActivity(new Intent(XHThis, X5WebAty.class).putExtra("url", filePath)
                                .putExtra("title", "检查单详情"));
                    }
                }
            }
        });

        pdfRecyclerView.setAdapter(fileAdapter);
    }

    /**
     * Empty body: a click delivered here does nothing. The back button uses its own lambda.
     */
    @Override
    public void onClick(View v) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
