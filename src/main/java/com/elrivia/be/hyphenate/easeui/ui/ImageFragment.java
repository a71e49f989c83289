/*
 * Shows one chat image message full screen as a page of ImageListActivity's pager, with rotate,
 * save-to-gallery, add-to-record and code-scanning actions. newInstance packs the message, its
 * "my_url" extension and either the local URI or the message id plus remote URL into the
 * arguments, and onCreateView reads them back. onCreateView then wires the buttons and loads the
 * picture from the body's remote URL through GlideUtls, or else asks the host activity to fetch
 * the attachment by message id. A long press captures the shown bitmap and opens a bottom popup
 * that decodes codes with the HMS scan kit and opens http/https results in X5WebAty. Because the
 * fragment casts its activity to ImageListActivity, it must be hosted there.
 */
package com.elrivia.be.hyphenate.easeui.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.patient.PatientRecordAddActivity;
import com.elrivia.be.act.web.X5WebAty;
import com.elrivia.be.adapter.QRCodeAdapter;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.hyphenate.easeui.widget.photoview.EasePhotoView;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ImageUtil;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 大图查看
 *
 */
public class ImageFragment extends Fragment {
    private int default_res = R.drawable.nopic;
    private EasePhotoView photoViews;
    private String localFilePath;
    private Bitmap bitmap;
    private boolean isDownloaded;
    private ProgressDialog pd;
    private static final String TAG = "ShowBigImage";
    EMMessage message;
    /**
     * URL from the message's "my_url" extension; the scan popup downloads it when no bitmap could
     * be captured from the view.
     */
    private String my_url = "";
    /**
     * Current rotation in degrees, kept between -270 and 270 by the modulo in the rotate handlers.
     */
    private int angle = 0;
    private View parent_ll;
    private TextView tv_xz_left, tv_xz_right, tv_look;
    TextView recordButton, save;

    /**
     * The body is cast to EMImageMessageBody, so only image messages may be passed;
     * ImageListActivity filters for them. A body with a local URI stores "uri". Otherwise the
     * message id and the remote URL go in, with "localUrl" set to "" when there is no remote URL.
     */
    static ImageFragment newInstance(int pos, EMMessage message) {
        ImageFragment f = new ImageFragment();

        /**
         * 设置参数
         */
        Bundle args = new Bundle();
        Map<String, Object> ext = message.ext(); // 获取扩展属性
        if (!ext.isEmpty() && ext.containsKey("my_url")) {
            // The value is trimmed so that stray whitespace does not break the later download in
            // the scan fallback.
            args.putString("my_url", FunctionHelper.getValueByKeyFromMap(ext, "my_url").trim());
        }
        EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
        if (imgBody != null && imgBody.getLocalUri() != null) {
            args.putParcelable("uri", imgBody.getLocalUri());
        } else {
            // 可能您的消息是从服务器直接拉取的，所以没有image body的sdk本地id（URI）
            args.putString("messageId", message.getMsgId());
            args.putString("localUrl", (imgBody != null && !StringUtil.isEmpty(imgBody.getRemoteUrl())) ? imgBody.getRemoteUrl() : "");
        }
        args.putParcelable("message", message);
        // The pager position is stored under ARG_PAGE next to the parcelled message.
        args.putInt(ARG_PAGE, pos);
        f.setArguments(args);

        return f;
    }

    private static final String ARG_PAGE = "ARG_PAGE";
    ImageListActivity listActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ease_activity_show_big_image, container, false);
        super.onCreate(savedInstanceState);
        // This cast throws if the fragment is put in any other activity; listActivity is used as
        // the context for loads, toasts and permission requests.
        listActivity = (ImageListActivity) getActivity();
        EMMessage emMessage;
        // When no message is parcelled, the message field stays null and every handler below
        // checks for that.
        if (getArguments().getParcelable("message") != null) {
            //直接显示大图
            emMessage = getArguments().getParcelable("message");
            message = emMessage;
        }

        // This is only set when newInstance found no local URI, and then it holds the remote URL,
        // not a file path.
        localFilePath = getArguments().getString("localUrl");

        EMLog.d(TAG, "show big msgId:" + getArguments().getString("messageId"));

        my_url = getArguments().getString("my_url");

        photoViews = root.findViewById(R.id.image);
        tv_look = root.findViewById(R.id.tv_look);
        recordButton = root.findViewById(R.id.zljl);
        save = root.findViewById(R.id.save);

        parent_ll = root.findViewById(R.id.parent_ll);
        tv_xz_left = root.findViewById(R.id.tv_xz_left);
        tv_xz_right = root.findViewById(R.id.tv_xz_right);
        // Fetches the attachment in "tap" mode, which only displays it and hides this button.
        tv_look.setOnClickListener(v -> getMsgAttachmentById(message, true));
        tv_xz_right.setOnClickListener(v -> {
            // Rotating right from 270 gives 360 % 360 = 0, so the angle wraps back to upright.
            angle += 90;
            angle %= 360;
            photoViews.setRotationTo(angle);
        });
        tv_xz_left.setOnClickListener(v -> {
            // Java's % keeps the sign, so turning left from 0 gives -90, and from -270 gives -360
            // % 360 = 0.
            angle = angle - 90;
            angle %= 360;
            photoViews.setRotationTo(angle);
        });
        // The snapshot may be null; showScanView then falls back to downloading my_url.
        photoViews.setOnLongClickListener(v -> {
            Bitmap bitmap = ImageUtil.getViewBitmap(photoViews);
            showScanView(bitmap);
            return true;
        });
        // Opens PatientRecordAddActivity only when both the remote URL and a non-empty "mid"
        // extension exist; otherwise the tap does nothing and shows no message.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null) {
                    EMMessage emMessage = message;
                    EMImageMessageBody messageBody = (EMImageMessageBody) emMessage.getBody();
                    String remoteUrl = messageBody.getRemoteUrl();
                    Map<String, Object> map = emMessage.ext();
                    String mid = "";
                    if (!map.isEmpty() && !StringUtil.isEmpty(FunctionHelper.getValueByKeyFromMap(map, "mid")))
                        mid = FunctionHelper.getValueByKeyFromMap(map, "mid");
                    if (!StringUtil.isEmpty(remoteUrl) && !StringUtil.isEmpty(mid)) {
                        startActivity(new Intent(listActivity, PatientRecordAddActivity.class)
                                .putExtra("path", remoteUrl)
                                .putExtra("mid", mid));
                    }
                }
            }
        });
        save.setOnClickListener(v -> {
            // On API 23 and above, a missing read-storage permission is requested with code 186.
            // ImageListActivity handles that result by asking the user to tap again, so the save
            // is not resumed automatically.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
                if (ContextCompat.checkSelfPermission(listActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] pers = FunctionHelper.getNeedPermission(6);
                    ActivityCompat.requestPermissions(listActivity, pers, 186);
                } else {
                    Bitmap bitmap = ImageUtil.getViewBitmap(photoViews);
                    if (bitmap != null) ImageUtil.saveImageToGallery(listActivity, bitmap);
                }
            } else {
                Bitmap bitmap = ImageUtil.getViewBitmap(photoViews);
                if (bitmap != null) ImageUtil.saveImageToGallery(listActivity, bitmap);
            }
        });
        // Initial load: the remote URL is used when the body has one, otherwise the attachment is
        // fetched in non-tap mode, which also stores the result on the message.
        if (message != null) {
            EMImageMessageBody messageBody = (EMImageMessageBody) message.getBody();
            if (messageBody != null && !StringUtil.isEmpty(messageBody.getRemoteUrl())) {
                GlideUtls.loadIntoUseFitWidth(listActivity, messageBody.getRemoteUrl(), photoViews, R.drawable.nopic);
            } else {
                getMsgAttachmentById(message, false);
            }
        }


        return root;
    }

    /**
     * Hands the message id to the host activity's getMsgAttachmentById, whose callback supplies
     * url, filename and thumbnail URL. With isLcik true it only shows the image. With false it
     * also records the result on the message before showing it.
     */
    private void getMsgAttachmentById(EMMessage emMessage, boolean isLcik) {
        // A null message ends here with a toast, without calling the host.
        if (emMessage == null) {
            ViewHub.showShortToast(listActivity, "数据为空");
            return;
        }
        String msgId = emMessage.getMsgId();
        listActivity.getMsgAttachmentById(msgId, emMessage, (bean, message) -> {
            String url = bean.getUrl();
            String filename = bean.getFilename();
            String thumbnailUrl = bean.getThumbnailUrl();
            if (isLcik) {
                if (tv_look != null) tv_look.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(url)) {
                    GlideUtls.loadIntoUseFitWidth(listActivity, url, photoViews, R.drawable.nopic);
                } else {
                    ViewHub.showShortToast(listActivity, "图片为空");
                }
            } else {
                if (!TextUtils.isEmpty(url)) {
                    // Stores the fetched URLs and filename plus the current user's id, nickname
                    // and photo as message attributes. The next newInstance for this message then
                    // finds "my_url" in its extensions.
                    message.setAttribute("my_thumbnailUrl", thumbnailUrl);
                    message.setAttribute("my_url", url);
                    message.setAttribute("my_filename", filename);
                    message.setAttribute("drid", BWApplication.getCurrentUserId());
                    message.setAttribute("dr_name", PreferenceUtils.getInstance().getNickName());
                    message.setAttribute("dr_head", PreferenceUtils.getInstance().getPhoto());
                    ((EMImageMessageBody) message.getBody()).setDownloadStatus(EMFileMessageBody.EMDownloadStatus.SUCCESSED);
                    EMClient.getInstance().chatManager().updateMessage(message);
                    GlideUtls.loadIntoUseFitWidth(listActivity, url, photoViews, R.drawable.em_empty_photo);
                } else {
                    ViewHub.showShortToast(listActivity, "图片为空");
                }
            }
        });

    }


    private Bitmap getBitmap(Context context, String url, int defaultImgRes) {
        Bitmap bitmap[] = {null};
        RequestOptions requestOptions = new RequestOptions().
                placeholder(defaultImgRes).error(defaultImgRes).fallback(defaultImgRes)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).asBitmap().load(url).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                bitmap[0] = resource;
            }
        });
        return bitmap[0];
    }

    /**
     * 底部弹窗
     *
     * @param bitmap
     */
    private void showScanView(Bitmap bitmap) {

        // The popup fills the screen and is focusable. The window is dimmed to 0.7 while it shows,
        // and the dismiss listener restores it to 1 whichever way it closes: scan, cancel,
        // backdrop tap or outside touch.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_scan_bottom, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView scan = view.findViewById(R.id.scan);
        TextView cancel = view.findViewById(R.id.cancel);

        // The popup is dismissed before decoding so the result page or list popup appears over the
        // fragment. Exceptions from decoding are only printed.
        scan.setOnClickListener(v -> {
            popupWindow.dismiss();
            try {
                if (bitmap != null) {
                    goHuaWeiScanByBitmap(bitmap);
                } else {
                    if (!StringUtil.isEmpty(my_url)) {
                        // Downloads my_url off the main thread on the application's executor; an
                        // empty my_url leaves the tap with no effect.
                        new DownLoadBitmapFromUrlTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), my_url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        cancel.setOnClickListener(v -> popupWindow.dismiss());
        view.findViewById(R.id.view).setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setOutsideTouchable(true);
        try {
            view.measure(0, 0);//系统去计算所使用的宽和高
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        popupWindow.showAtLocation(parent_ll, Gravity.BOTTOM, 0, 0);

        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));

    }

    /**
     * Downloads the bitmap in doInBackground and shows a loading dialog around the download. It
     * scans only when the result is non-null and the fragment is still attached, because the
     * fragment may be gone by the time the download finishes.
     */
    class DownLoadBitmapFromUrlTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            return ImageUtil.getBitMapFromUrl(strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(getActivity()).start("下载中");
        }

        @Override
        protected void onPostExecute(Bitmap logoBitmap) {
            super.onPostExecute(logoBitmap);
            LoadingDialog.getInstance(getActivity()).stop();
            if (logoBitmap != null && isAdded())
                goHuaWeiScanByBitmap(logoBitmap);
        }
    }

    /**
     * 华为扫码
     */
    private void goHuaWeiScanByBitmap(Bitmap bitmap) {
        // decodeWithBitmap returns its results directly on the calling thread, so the loading
        // dialog is stopped right after it.
        LoadingDialog.getInstance(getActivity()).start("识别中");
        HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(getActivity(), bitmap,
                new HmsScanAnalyzerOptions.Creator()
                        .setHmsScanTypes(0)
                        .setPhotoMode(false)
                        .create());
        LoadingDialog.getInstance(getActivity()).stop();
        if (hmsScans != null && hmsScans.length > 0) {
            if (hmsScans.length == 1) {
                if (hmsScans[0].getOriginalValue().startsWith("http://") || hmsScans[0].getOriginalValue().startsWith("https://")) {
                    startActivity(new Intent(getActivity(), X5WebAty.class).putExtra("url", hmsScans[0].getOriginalValue()).putExtra("title", "识别结果"));
                }
            } else {
                // Two or more results are all listed in a second popup, where the user picks one.
                List<String> resultList = new ArrayList<>();
                for (HmsScan scan : hmsScans) {
                    resultList.add(scan.getOriginalValue());
                }
                showMoreCodeView(resultList);
            }

        } else {
            // A null or empty result array shows the recognition-failed toast.
            Toast.makeText(getActivity(), "识别失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置屏幕透明度
     *
     * @param alpha
     */
    public void backgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window, which is what dims the screen behind the
        // popups.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 扫描多于一个二维码
     *
     * @param resultList
     */
    private void showMoreCodeView(List<String> resultList) {
        // The results are copied into the list that backs the adapter. An item tap opens only
        // http/https entries. The popup has no cancel button and closes through the R.id.view
        // backdrop or an outside touch, and on dismissal the dimming is undone.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_moreqrcode_bottom, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ListView listView = view.findViewById(R.id.listView);
        List<String> codes = new ArrayList<>();
        codes.addAll(resultList);
        QRCodeAdapter adapter = new QRCodeAdapter(getActivity(), codes);
        adapter.setItemCliclListener(position -> {
            if (codes.get(position).startsWith("http://") || codes.get(position).startsWith("https://")) {
                startActivity(new Intent(getActivity(), X5WebAty.class).putExtra("url", codes.get(position)).putExtra("title", "识别结果"));
            }
        });
        listView.setAdapter(adapter);
        view.findViewById(R.id.view).setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setOutsideTouchable(true);
        try {
            view.measure(0, 0);//系统去计算所使用的宽和高
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        popupWindow.showAtLocation(parent_ll, Gravity.BOTTOM, 0, 0);

        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));


    }
}
