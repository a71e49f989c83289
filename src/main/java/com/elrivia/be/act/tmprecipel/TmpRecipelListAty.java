/*
 * Shows a paged, searchable list of temporary prescriptions, deletes one after a confirmation
 * popup, and opens a detail card that can be shared to WeChat as an image or saved to the gallery.
 * Every page request goes through getTmpList, which reads the shared fields page, size, isRefresh
 * and searchName. Pull-to-refresh, the search button and a successful delete reset to page 1,
 * while load-more increments page. Each result either replaces or extends mList, which the adapter
 * renders, and a failed load-more rolls page back. The storage permission result returns through
 * onRequestPermissionsResult with request code 186.
 */
package com.elrivia.be.act.tmprecipel;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.tmprecipel.adapter.TmpRecipelAdapter;
import com.elrivia.be.act.tmprecipel.bean.TmpRecipelBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.runtimepermissions.PermissionsManager;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ImageUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmpRecipelListAty extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the running instance, set in onCreate and cleared in onDestroy only while
     * it still points at this activity, so a newer instance created before an older one is
     * destroyed keeps its reference.
     */
    public static TmpRecipelListAty mInstance = null;
    private TextView tvsearch, tv_empty_tip;
    private RelativeLayout rl_empty_tip;
    private ListView listview;
    private EditText input;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page index sent as pageIndex; incremented before a load-more request and decremented
     * again if that request fails.
     */
    private int page = 1;
    private int size = 20;
    /**
     * True when the pending request should replace mList, false when it should append; onNext and
     * onError branch on it to finish the matching refresh or load-more animation.
     */
    private boolean isRefresh = true;
    /**
     * Backing list shared with tmpAdapter by reference, so changes made here appear after
     * notifyDataSetChanged.
     */
    List<TmpRecipelBean> mList = new ArrayList<>();
    TmpRecipelAdapter tmpAdapter;
    IWXAPI wxApi=null;
    /**
     * Edge length in pixels of the square thumbnail attached to a shared image.
     */
    private int THUMB_SIZE = 96;

    /**
     * The search text used for the current list; load-more pages reuse it.
     */
    private String searchName = "";

    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_tmp_recipellist);
        mInstance = this;
        // The API object must be created and registered here before sharePicToWeChat calls sendReq
        // on it.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);

        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        findViews();
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts from page 1, which also makes getTmpList re-read the
                // search box.
                isRefresh = true;
                page = 1;
                getTmpList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more asks for the next page; onError undoes this increment on failure, so
                // the next attempt asks for the same page.
                isRefresh = false;
                page++;
                getTmpList();
            }
        });
        // Row actions arrive through Delistener: del opens the delete confirmation and click opens
        // the detail card, both indexing mList by the adapter position.
        tmpAdapter = new TmpRecipelAdapter(XHThis, mList);
        tmpAdapter.setDelistener(new TmpRecipelAdapter.Delistener() {
            @Override
            public void del(int pos) {

                // The confirmation receives the row's template id as a string plus its zx value,
                // which deleteTmpRecipe passes to the server unchanged.
                showTipPopWindow("确定删除此处方？",String.valueOf(mList.get(pos).getRecipeTempId()),mList.get(pos).getZx());
            }

            @Override
            public void click(int pos) {
                // When isFastClick(450) reports a fast click the tap is dropped, so repeated taps
                // do not open several detail popups.
                if (FunctionHelper.isFastClick(450)) {
                    return;
                }
                showTmpRecipelDetailPop(mList.get(pos));
            }
        });
        listview.setAdapter(tmpAdapter);
        // Initial load: isRefresh starts true and page at 1, so the first response fills the empty
        // list.
        getTmpList();
    }

    private void findViews() {

        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("临时处方");
        rl_empty_tip = findViewById(R.id.rl_empty_tip);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("您还没有临时处方哦～");
        input = findViewById(R.id.input);
        input.setHint("输入患者姓名搜索");
        // Clearing the box does not reload; the list changes only when search, refresh or a delete
        // calls getTmpList.
        findViewById(R.id.clear).setOnClickListener(v -> input.setText(""));
        listview = (ListView) findViewById(R.id.listview);
        tvsearch = findViewById(R.id.tvsearch);
        tvsearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Search resets paging exactly as a pull-to-refresh does.
        if (id == R.id.tvsearch) {
            isRefresh = true;
            page = 1;
            getTmpList();
        }
    }

    private void getTmpList() {
        // The search text is read when page 1 is requested, so a load-more uses the text of the
        // search that loaded the earlier pages.
        if (isRefresh) {
            searchName = input.getText().toString();
        }
        // Copied into a final local so the anonymous callback uses the text belonging to this
        // request.
        final String memberName = searchName;

        // The request is built inside onGo, which goAuthorization runs with XHThis; page and size
        // are read at that point, not when getTmpList is entered.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("pageIndex", page);
                map.put("pageSize", size);
                // An empty search omits memberName entirely, so the list is unfiltered. Example:
                // page 3 with a blank search box sends only pageIndex 3 and pageSize 20.
                if (!StringUtil.isEmpty(memberName)) {

                    map.put("memberName", memberName);
                }
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getTmpList(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<TmpRecipelBean>>(XHThis, false, "") {

                            @Override
                            public void onNext(List<TmpRecipelBean> tmpRecipelBeans) {
                                super.onNext(tmpRecipelBeans);
                                // A page-1 result replaces the list; any other page appends.
                                // Example: two loaded pages of 20 rows followed by a refresh
                                // returning 5 leaves 5 rows, not 45.
                                if (isRefresh) {
                                    mList.clear();
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                // A null or empty page adds nothing but still ends the load-more
                                // animation above, so scrolling past the last page leaves the list
                                // as it is.
                                if (!ListUtils.isEmpty(tmpRecipelBeans)) {
                                    mList.addAll(tmpRecipelBeans);
                                }
                                // The empty tip depends on the whole list, not on this page, so an
                                // empty later page keeps the existing rows visible.
                                rl_empty_tip.setVisibility(ListUtils.isEmpty(mList) ? View.VISIBLE : View.GONE);
                                tmpAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(false);
                                } else {
                                    refreshLayout.finishLoadMore(false);
                                    // Rolls back the increment made in onLoadMore so the failed
                                    // page is requested again next time.
                                    page--;
                                }
                                // Only an ApiException gets its message toasted here; other errors
                                // show no toast from this method.
                                if (e instanceof ApiException) {
                                    String errorMsg = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void showTipPopWindow(String msg, String recipelid, String zx) {

        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        // Full-screen focusable popup; the dimmed background is restored by the dismiss listener
        // set at the end.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT, true);
        TextView tv_item_ok = (TextView) contentView.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) contentView.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        tv_content.setText(msg);
        // The popup closes before the delete request starts; the list reloads only after the
        // request reports back.
        tv_item_ok.setOnClickListener(v -> {
            popupWindow.dismiss();

            deleteTmpRecipe(recipelid, zx);

        });
        tv_item_cancel.setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setOutsideTouchable(true);
        try {
            contentView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dims the activity while the popup is open; paired with backgroundAlpha(1.0f) when it is
        // dismissed.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));

    }

    /**
     * Deletes one temporary prescription on the server and, on success, reloads from page 1 so the
     * positions in mList match the server again.
     */
    public void deleteTmpRecipe(String recipelid, String zx) {

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .deleteTmpRecipe(zx, recipelid)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "加载中") {
                                @Override
                                public void onNext(Object o) {
                                    super.onNext(o);
                                    ViewHub.showivToast("删除成功");
                                    isRefresh = true;
                                    page = 1;
                                    getTmpList();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException reaching this callback is handled
                                    // like success: the same toast, reset to page 1 and reload as
                                    // in onNext.
                                    if (e instanceof NullPointerException) {

                                        ViewHub.showivToast("删除成功");
                                        isRefresh = true;
                                        page = 1;
                                        getTmpList();
                                        return;
                                    }
                                    if (e instanceof ApiException) {
                                        String errorMesage = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, errorMesage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }
    /**
     * 分享到微信
     */
    private void sharePicToWeChat(int flag, Bitmap bmp) {

        // Sends bmp as a full image plus a small thumbData preview; flag 0 targets a chat session
        // and any other value the timeline.
        WXImageObject imageObject = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // The scaled thumbnail is taken before bmp.recycle() releases bmp's pixels, so bmp must
        // not be read after that call.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = ImageUtil.BitmapToByteArray(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag of this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }
    /**
     * Fills a full-screen card with the bean's patient and doctor fields and its code image, with
     * share and save actions that both capture ll_popup as a bitmap.
     */
    private void showTmpRecipelDetailPop(TmpRecipelBean bean) {

        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_tmp_recipeldetail1, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT, true);
        RelativeLayout ll_popup = (RelativeLayout) contentView.findViewById(R.id.ll_popup);
        LinearLayout sendtowx =contentView.findViewById(R.id.sendtowx);
        LinearLayout saveLocal =contentView.findViewById(R.id.saveLocal);
        ScrollView sv = contentView.findViewById(R.id.sv);
        ImageView close = contentView.findViewById(R.id.close);
        ImageView code = contentView.findViewById(R.id.code);
        TextView tv1 = contentView.findViewById(R.id.tv1);
        TextView tv2 = contentView.findViewById(R.id.tv2);
        TextView tv3 = contentView.findViewById(R.id.tv3);
        TextView tv4 = contentView.findViewById(R.id.tv4);
        TextView tv5 = contentView.findViewById(R.id.tv5);
        TextView tv6 = contentView.findViewById(R.id.tv6);
        tv1.setText(bean.getMemberName());
        // Age is joined with an empty string so setText receives text rather than an int, which
        // TextView would treat as a string resource id.
        tv2.setText(bean.getAge()+"");
        tv3.setText(bean.getGender());
        tv4.setText(bean.getCheckResults());
        tv5.setText(bean.getDoctorName());
        tv6.setText(bean.getCreateTime());
        GlideUtls.glideCommonPhotos(XHThis,bean.getQrcode(),code);
        close.setOnClickListener(v->{
            popupWindow.dismiss();
        });

        sendtowx.setVisibility(View.VISIBLE);
        sendtowx.setOnClickListener(v->{
            // The no-argument isFastClick guard drops repeated taps, so one tap cannot send
            // several share requests.
            if (FunctionHelper.isFastClick()) {
                return;
            }
            // The shared image is a snapshot of ll_popup, the card with the code and its lines
            // (the buttons lie outside it); nothing is sent when no bitmap is produced.
            Bitmap bitmap = ImageUtil.getBitmapByView(ll_popup);
            if (bitmap != null){
                sharePicToWeChat(0,bitmap);
            }

        });
        saveLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving captures the card with getViewBitmap, a different helper from the
                // getBitmapByView call used for sharing; a null bitmap saves nothing.
                Bitmap bitmap = ImageUtil.getViewBitmap(ll_popup);
                if (bitmap != null)
                {
                    //保存到本地
                    if (Build.VERSION.SDK_INT >= 23) {
                        // From API 23 storage access is a runtime permission; without it the
                        // request is made with code 186 and this tap ends, so the user must tap
                        // save again after granting, as onRequestPermissionsResult tells them.
                        if (ContextCompat.checkSelfPermission(XHThis, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {//没有存储权限
                            String[] needPermission = FunctionHelper.getNeedPermission(6);//需要读取权限
                            ActivityCompat.requestPermissions(XHThis, needPermission, 186);//去校验权限
                            return;
                        }
                        ImageUtil.saveImageToGallery(XHThis,bitmap);
                    }else {
                        ImageUtil.saveImageToGallery(XHThis,bitmap);
                    }
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        try {
            contentView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed to PermissionsManager first, whatever the request code, so its own
        // pending permission requests are updated too.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        // A grant for code 186 asks the user to repeat the save; a denial for any request code
        // shows the storage hint instead.
        if (FunctionHelper.isGrant(grantResults)) {
            if (requestCode == 186) {
                Toast.makeText(XHThis, "授予权限成功，请重新操作", Toast.LENGTH_LONG).show();

            }
        } else {

            Toast.makeText(XHThis, "请授予存储权限后重试", Toast.LENGTH_LONG).show();
        }
    }

}
