/*
 * Shows a paged, pull-to-refresh list of diseases from DoctorApi, filtered by the search box text,
 * and lets the user add, delete or collect entries. Every list load runs as a DataGetAsyncTask on
 * the application's executor service. The task copies pageTmpNum and loadGen when it is
 * constructed, and its refresh type (0 = reload, 1 = search, 2 = load more) decides whether the
 * shared mData4Show is cleared or appended to. Adding goes through an input popup and deleting
 * through a confirmation popup; both post JSON through HttpManager and reload the list on success.
 * Tapping a row whose disease id is "0" collects it through DataaddGetAsyncTask and updates that
 * row in place.
 */
package com.elrivia.be.act.index;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.DiseaseListAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.DiseaseData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.InputUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.ScreenUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * XListView.IXListViewListener supplies the pull-to-refresh and load-more callbacks. The
 * activity's own View.OnClickListener is registered only on right_tv; the back and search views
 * use the separate onClick field.
 */
public class DiseaseListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

    private TextView right_tv;
    private ImageView mTopLeftIv;
    private RelativeLayout rl_empty_tip, rl_empty_none;
    private TextView tv_empty_tip, searchTv;
    private EditText searchEt;

    /**
     * Built in setViews over mData4Show, so notifyDataSetChanged is enough to show any change to
     * that list.
     */
    DiseaseListAdapter dataAdapter;
    private XListView dataLv;

    /**
     * Backing list shared by reference with dataAdapter. Mutate it in place; assigning a new list
     * here would leave the adapter showing the old one.
     */
    private List<DiseaseData> mData4Show = new ArrayList<DiseaseData>();
    /**
     * pageNum is the page of the last load that was applied. pageTmpNum is the page the next
     * DataGetAsyncTask will request, and it must be set before that task is constructed.
     */
    private int pageNum = 1, pageTmpNum = 1;
    /**
     * Generation counter, incremented each time a reload or search replaces the list. A load-more
     * task remembers the value it started with so that a stale page is not appended after the list
     * has been replaced.
     */
    private int loadGen = 0;
    /**
     * Mirrors the search box on every keystroke. It is read only when a DataGetAsyncTask runs.
     */
    private String keywordStr = "";

    /**
     * Resolved once here and reused by the west/cn toggle handlers in both add dialogs.
     */
    private int mainColor, blackColor;
    /**
     * Selected disease type shared by showAlert, showInputDialog and their toggles. addDisease
     * receives the value it holds at the moment "添加" is clicked: true sends "X", false sends "Z".
     */
    private boolean isWest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_disease_list);

        mainColor = ContextCompat.getColor(XHThis, R.color.text_mainblue);
        blackColor = ContextCompat.getColor(XHThis, R.color.text_black);

        // findViews must run first, because setViews uses searchTv, dataLv and the other views it
        // looks up.
        findViews();
        setViews();

        // First load as a plain reload (type 0), using the initial pageTmpNum of 1.
        new DataGetAsyncTask().executeOnExecutor(
                BWApplication.getInstance().getExecutorService(), "0");
    }

    private void findViews() {

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("疾病库");

        right_tv = (TextView) findViewById(R.id.right_tv);
        right_tv.setText("添加疾病");
        right_tv.setVisibility(View.VISIBLE);
        // Routed to the activity's onClick(View), which opens the add-disease popup. The back
        // arrow below uses the onClick field instead, so each view id must be handled in the
        // listener that is actually registered on it.
        right_tv.setOnClickListener(this);

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        dataLv = (XListView) findViewById(R.id.data_xlv);
        searchEt = (EditText) findViewById(R.id.search_et);
        searchTv = (TextView) findViewById(R.id.search_tv);

        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);

        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("暂无疾病数据哦～");
        // The tip view starts visible; DataGetAsyncTask swaps it with rl_empty_none once it knows
        // whether any rows came back.
        tv_empty_tip.setVisibility(View.VISIBLE);

    }

    private void setViews() {
        searchTv.setOnClickListener(onClick);

        dataAdapter = new DiseaseListAdapter(this, mData4Show);
        dataLv.setAdapter(dataAdapter);
        // Load-more stays off until a response reports another page through restApi.hasNextPage().
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);

        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    final int position, long l) {
                // position is offset by one for the list header
                if (mData4Show.get(position - 1).getDiseaseId()
                        .equals("0")) {
                    // Only rows whose disease id is "0" start a collect request; tapping any other
                    // row does nothing. The zero-based list index is passed as the task parameter.
                    new DataaddGetAsyncTask(mData4Show.get(position - 1))
                            .executeOnExecutor(
                                    BWApplication
                                            .getInstance()
                                            .getExecutorService(),
                                    position - 1 + "");
                }
            }
        });

        dataAdapter.setDelListner(new DiseaseListAdapter.DelListner() {

            @Override
            public void del(String name, String id) {
                // The row's name builds the confirmation text, and its id is carried through to
                // deleteDisease when the user confirms.
                showDelPopWindow("确定要删除" + name + "？", id);
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Only records the text. A new query is sent only when search is tapped, the list
                // is pulled to refresh, or more rows are loaded.
                keywordStr = arg0.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    /**
     * Ends both the refresh and the load-more animations and stamps the refresh time. It is called
     * on every finished load, whether or not the load succeeded.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        // Requests page 1 as a reload (type 0). On success the list is cleared and loadGen moves
        // on, so any load-more still in flight is dropped.
        pageTmpNum = 1;
        new DataGetAsyncTask().executeOnExecutor(
                BWApplication.getInstance().getExecutorService(), "0");
    }

    @Override
    public void onLoadMore() {
        // Example: with pageNum 3 this requests page 4. pageNum itself becomes 4 only if that
        // result is applied in onPostExecute.
        pageTmpNum = pageNum + 1;
        new DataGetAsyncTask().executeOnExecutor(
                BWApplication.getInstance().getExecutorService(), "2");
    }

    /**
     * Click handler for the back arrow and the search button only; right_tv is handled by the
     * activity's onClick(View).
     */
    private android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;

                case R.id.search_tv:
                    // A search restarts at page 1 with type 1, which clears the list like a
                    // reload. The second argument "0" is never read, because doInBackground uses
                    // only params[0].
                    pageTmpNum = 1;
                    new DataGetAsyncTask().executeOnExecutor(
                            BWApplication.getInstance().getExecutorService(),
                            "1", "0");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_tv:
                showInputDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the AlertDialog most recently built by showAlert, so its button handlers can dismiss
     * it. Each call to showAlert replaces it.
     */
    AlertDialog dialog;

    /**
     * AlertDialog variant of the add form, using the same layout as showInputDialog and pre-filled
     * with currentName when that is non-empty. It always shows the type chooser and does not
     * consult the Chinese state preference.
     */
    public void showAlert(Context ctx, String currentName) {
        // Each opening starts on the "X" type, whatever was chosen in an earlier dialog.
        isWest = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View textEntryView = inflater.inflate(R.layout.pop_input_adddisease,
                null);
        final TextView title = (TextView) textEntryView
                .findViewById(R.id.title);

        final TextView ok_tv = (TextView) textEntryView
                .findViewById(R.id.tv_item_ok);
        final TextView cancel_tv = (TextView) textEntryView
                .findViewById(R.id.tv_item_cancel);

        LinearLayout west_line = (LinearLayout) textEntryView
                .findViewById(R.id.west_line);
        View view = textEntryView.findViewById(R.id.view);
        final ImageView west_iv = (ImageView) textEntryView
                .findViewById(R.id.west_iv);
        final TextView west_tv = (TextView) textEntryView
                .findViewById(R.id.west_tv);
        LinearLayout cn_line = (LinearLayout) textEntryView
                .findViewById(R.id.cn_line);
        final TextView cn_tv = (TextView) textEntryView
                .findViewById(R.id.cn_tv);
        final ImageView cn_iv = (ImageView) textEntryView
                .findViewById(R.id.cn_iv);

        west_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the type that is already selected does nothing. Otherwise isWest flips
                // to true, so west_tv gets mainColor and west_iv quan_sel, while cn_tv turns black
                // and cn_iv gets quan_unsel.
                if (isWest) {
                    return;
                } else {
                    isWest = true;
                    west_tv.setTextColor(isWest ? mainColor : blackColor);
                    cn_tv.setTextColor(isWest ? blackColor : mainColor);
                    west_iv.setBackgroundResource(isWest ? R.drawable.quan_sel
                            : R.drawable.quan_unsel);
                    cn_iv.setBackgroundResource(isWest ? R.drawable.quan_unsel
                            : R.drawable.quan_sel);
                }
            }
        });

        cn_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the west handler: only a switch from west to cn repaints, giving cn_tv
                // mainColor and cn_iv quan_sel.
                if (isWest) {
                    isWest = false;
                    west_tv.setTextColor(isWest ? mainColor : blackColor);
                    cn_tv.setTextColor(isWest ? blackColor : mainColor);
                    west_iv.setBackgroundResource(isWest ? R.drawable.quan_sel
                            : R.drawable.quan_unsel);
                    cn_iv.setBackgroundResource(isWest ? R.drawable.quan_unsel
                            : R.drawable.quan_sel);
                } else {
                    return;
                }
            }
        });

        final EditText input = (EditText) textEntryView
                .findViewById(R.id.input);
        title.setText("添加疾病");
        input.setHint("请输入疾病名称");
        if (!StringUtil.isEmpty(currentName)) {
            input.setText(currentName);
            // Puts the cursor after the pre-filled name so typing continues at its end.
            input.setSelection(input.getText().toString().length());
        }
        ok_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        cancel_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        ok_tv.setText("添加");
        cancel_tv.setText("取消");
        builder.setView(textEntryView);

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        if (dialog != null) {
            dialog.show();
            WindowManager.LayoutParams layoutparams = dialog.getWindow()
                    .getAttributes();
            // The width is set to 80% of the screen width, for example 1080 px gives 864 px. It is
            // applied through the window's attributes after show().
            layoutparams.width = (int) (ScreenUtils.getScreenWidth(ctx) * 0.8);
            dialog.getWindow().setAttributes(layoutparams);
        }

        ok_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String nameStr = input.getText().toString();
                // An empty name is ignored silently and the dialog stays open.
                if (StringUtil.isEmpty(nameStr)) {
                    return;
                } else {

                    // Text containing emoji shows a toast and keeps the dialog open, so the user
                    // can correct it.
                    if (InputUtils.containsEmoji(nameStr)) {
                        ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
                        return;
                    }
                    dialog.dismiss();
                    FunctionHelper.hideSoftInput(XHThis);
                    // Sends the field's current isWest, as set by the last toggle tap.
                    addDisease(nameStr, isWest);
                }
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Builds a full-screen popup for the add form, dims the activity behind it and restores the
     * dimming in the dismiss listener. It then hands the name and type to addDisease.
     */
    private void showInputDialog() {
        // Reset so each popup starts on the "X" type; with the chooser hidden, the request is sent
        // as "X" unless cn_line is tapped.
        isWest = true;
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_input_adddisease, null);
        // The last argument makes the popup focusable, which lets the EditText inside it take
        // keyboard input.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        final TextView title = (TextView) contentView
                .findViewById(R.id.title);

        LinearLayout linetype = (LinearLayout) contentView.findViewById(R.id.linetype);
        View view = contentView.findViewById(R.id.view);
        // The type chooser row is shown only when the Chinese state preference equals 2; otherwise
        // it is hidden and the plain view is shown in its place.
        if (PreferenceUtils.getInstance().getChineseState() == 2) {
            linetype.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        } else {
            linetype.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        final TextView ok_tv = (TextView) contentView
                .findViewById(R.id.tv_item_ok);
        final TextView cancel_tv = (TextView) contentView
                .findViewById(R.id.tv_item_cancel);

        LinearLayout west_line = (LinearLayout) contentView
                .findViewById(R.id.west_line);

        final ImageView west_iv = (ImageView) contentView
                .findViewById(R.id.west_iv);
        final TextView west_tv = (TextView) contentView
                .findViewById(R.id.west_tv);
        LinearLayout cn_line = (LinearLayout) contentView
                .findViewById(R.id.cn_line);
        final TextView cn_tv = (TextView) contentView
                .findViewById(R.id.cn_tv);
        final ImageView cn_iv = (ImageView) contentView
                .findViewById(R.id.cn_iv);

        west_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isWest) {
                    return;
                } else {
                    isWest = true;
                    west_tv.setTextColor(isWest ? mainColor : blackColor);
                    cn_tv.setTextColor(isWest ? blackColor : mainColor);
                    west_iv.setBackgroundResource(isWest ? R.drawable.quan_sel
                            : R.drawable.quan_unsel);
                    cn_iv.setBackgroundResource(isWest ? R.drawable.quan_unsel
                            : R.drawable.quan_sel);
                }
            }
        });

        cn_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isWest) {
                    isWest = false;
                    west_tv.setTextColor(isWest ? mainColor : blackColor);
                    cn_tv.setTextColor(isWest ? blackColor : mainColor);
                    west_iv.setBackgroundResource(isWest ? R.drawable.quan_sel
                            : R.drawable.quan_unsel);
                    cn_iv.setBackgroundResource(isWest ? R.drawable.quan_unsel
                            : R.drawable.quan_sel);
                } else {
                    return;
                }
            }
        });


        final EditText input = (EditText) contentView
                .findViewById(R.id.input);
        title.setText("添加疾病");
        input.setHint("请输入疾病名称");

        ok_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        cancel_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        ok_tv.setText("添加");
        cancel_tv.setText("取消");

        LinearLayout llPopup = (LinearLayout) contentView
                .findViewById(R.id.ll_popup);

        LinearLayout all = (LinearLayout) contentView
                .findViewById(R.id.all);

        // Touching the form panel hides the keyboard. Returning true consumes the touch, so it is
        // not handed on to an enclosing view's handler.
        llPopup.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

        // A touch on the full-screen container hides the keyboard and closes the popup. The
        // dismiss listener then restores the window alpha.
        all.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                popupWindow.dismiss();
                return true;
            }
        });
        ok_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String nameStr = input.getText().toString();
                // Same validation as in showAlert: an empty name is ignored silently, and emoji
                // keep the popup open with a toast.
                if (StringUtil.isEmpty(nameStr)) {
                    return;
                } else {

                    if (InputUtils.containsEmoji(nameStr)) {
                        ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
                        return;
                    }
                    // The popup is dismissed before the request starts, which brings the window
                    // alpha back to 1 through the dismiss listener.
                    popupWindow.dismiss();
                    FunctionHelper.hideSoftInput(XHThis);
                    addDisease(nameStr, isWest);
                }
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });

        // A translucent background drawable is set together with setOutsideTouchable(true).
        // PopupWindow uses its background when handling outside touches and the back key.
        ColorDrawable dw = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);

        try {
            contentView.measure(0, 0);
        } catch (Exception e) {

        }

        // Dims the activity window to 70% opacity while the popup is up. Every way of dismissing
        // it resets the alpha to 1 in the dismiss listener registered below.
        backgroundAlpha(0.7f);

        popupWindow
                .showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);

        // The listener is registered after showAtLocation; dismissal can only come from later user
        // input, so it is never missed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Confirmation popup that follows the same show, dim and restore pattern as showInputDialog.
     * Only the confirm button calls deleteDisease with the id captured here.
     */
    private void showDelPopWindow(String content, final String id) {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        final TextView ok_tv = (TextView) contentView
                .findViewById(R.id.tv_item_ok);
        final TextView cancel_tv = (TextView) contentView
                .findViewById(R.id.tv_item_cancel);

        TextView content_tv = (TextView) contentView
                .findViewById(R.id.tv_content);
        content_tv.setText(content);

        ok_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first restores the window alpha before the delete request shows its
                // own loading indicator.
                popupWindow.dismiss();
                deleteDisease(id);

            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });

        ColorDrawable dw = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);

        try {
            contentView.measure(0, 0);
        } catch (Exception e) {

        }

        backgroundAlpha(0.7f);

        popupWindow
                .showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    /**
     * The request is built inside BaseHttpUtils.goAuthorization's onGo callback. On success, or
     * when the error is a NullPointerException, the list is reloaded with type 0. An ApiException
     * shows its message as a toast; any other error gets only CommonSubscriber's own handling.
     */
    private void addDisease(final String str, final boolean isWest) {

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject json = new JSONObject();
                try {
                    json.put("name", str);
                    // Disease type code: "X" when isWest is true, otherwise "Z".
                    json.put("zx", isWest ? "X" : "Z");

                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            json.toString());

                    // RxUtil applies the threading and result-unwrapping transformers. The
                    // CommonSubscriber is built with true and "加载中", and addSubscribe registers
                    // the resulting subscription with the base activity.
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .addDisease(body).compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(Object info) {
                                    super.onNext(info);
                                    ViewHub.showivToast("操作成功");
                                    // Type 0 clears mData4Show and increments loadGen before the
                                    // new rows are added. It requests whatever page pageTmpNum
                                    // currently holds.
                                    new DataGetAsyncTask().executeOnExecutor(
                                            BWApplication.getInstance().getExecutorService(),
                                            "0");
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);
                                    // a NullPointerException is treated as success
                                    if (throwable instanceof NullPointerException) {
                                        ViewHub.showivToast("操作成功");
                                        new DataGetAsyncTask().executeOnExecutor(
                                                BWApplication.getInstance().getExecutorService(),
                                                "0");
                                    } else if (throwable instanceof ApiException) {
                                        String errMsg = ((ApiException) throwable).getErrorMessage();
                                        Toast.makeText(XHThis, errMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onGo's return value is always null; the result of the request reaches the UI
                // only through the subscriber callbacks.
                return null;
            }
        }, XHThis);

    }

    /**
     * Mirrors addDisease with a body holding only the id, and shows "删除成功" instead of "操作成功".
     * Success and NullPointerException both reload the list with type 0, and an ApiException shows
     * its message as a toast.
     */
    private void deleteDisease(final String id) {

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {

                JSONObject json = new JSONObject();
                try {
                    json.put("id", id);

                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            json.toString());

                    addSubscribe(
                            HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                                    .deleteDisease(body).compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                        @Override
                                        public void onNext(Object info) {
                                            super.onNext(info);
                                            ViewHub.showivToast("删除成功");
                                            new DataGetAsyncTask().executeOnExecutor(
                                                    BWApplication.getInstance().getExecutorService(),
                                                    "0");
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            super.onError(throwable);
                                            // a NullPointerException is treated as success
                                            if (throwable instanceof NullPointerException) {
                                                ViewHub.showivToast("删除成功");
                                                new DataGetAsyncTask().executeOnExecutor(
                                                        BWApplication.getInstance().getExecutorService(),
                                                        "0");
                                            } else if (throwable instanceof ApiException) {
                                                String errMsg = ((ApiException) throwable).getErrorMessage();
                                                Toast.makeText(XHThis, errMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Loads one page of diseases by keyword and merges it into mData4Show on the UI thread. Each
     * task has its own DoctorApi, so getDiseaseList and hasNextPage read only this task's
     * response.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();
        int refreshType = 0;
        /**
         * Field initializers run when the task is constructed on the UI thread. So page and gen
         * come from pageTmpNum and loadGen as they were before execution, which is why callers set
         * pageTmpNum first.
         */
        int page = pageTmpNum, gen = loadGen;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // params[0] is "0" for reload, "1" for search or "2" for load more.
            refreshType = Integer.valueOf(params[0]);
            // keywordStr is read when the task runs, not when it was created, so
            // pull-to-refresh and load-more also filter by whatever text is in the search box,
            // even if search was never tapped.
            return restApi.drDiseaseLstGet(keywordStr, page);
        }

        @Override
        protected void onPostExecute(String result) {
            // Stops the pull indicators whether the load succeeded or failed. On failure, the else
            // branch below shows the returned string itself as a toast.
            onLoad();
            if (result.equals("Request Success")) {
                List<DiseaseData> mData = restApi.getDiseaseList();
                // Drops a stale load-more. Example: load-more starts with gen 5, then a refresh
                // finishes first and raises loadGen to 6. The late page 4 then fails this check
                // and is not appended, leaving pageNum at 1.
                if (refreshType != 0 && refreshType != 1 && gen != loadGen) {
                    return;
                }
                // Recorded only after the stale check, so onLoadMore always continues from the
                // last page that was actually applied.
                pageNum = page;
                if (refreshType == 0 || refreshType == 1) {
                    // A reload or search replaces the list. Incrementing loadGen invalidates every
                    // load-more task created before this point.
                    mData4Show.clear();
                    loadGen++;
                }

                if (mData != null && mData.size() > 0) {
                    mData4Show.addAll(mData);
                }

                // rl_empty_tip is shown only when the merged list is empty, not merely when this
                // page returned no rows.
                if (mData4Show.size() > 0) {
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                } else {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    rl_empty_none.setVisibility(View.GONE);
                    tv_empty_tip.setText("暂无疾病数据哦～");
                }

                // Load-more is enabled only while the server reports another page, so onLoadMore
                // cannot fire past the last page.
                if (restApi.hasNextPage()) {
                    dataLv.setPullLoadEnable(true);
                } else {
                    dataLv.setPullLoadEnable(false);
                }
                if (null != dataAdapter) {
                    dataAdapter.notifyDataSetChanged();
                }

            } else
                Toast.makeText(
                        getApplicationContext(),
                        result, Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }

    /**
     * Sends a collect request for a single row's pkid and, on success, marks that row in memory
     * without reloading the list.
     */
    private class DataaddGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();
        int i = 0;
        DiseaseData item;

        /**
         * Holds the DiseaseData object itself, so the change in onPostExecute lands on that object
         * even if the list is later rebuilt.
         */
        DataaddGetAsyncTask(DiseaseData item) {
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            i = Integer.valueOf(params[0]);
            // The row was taken when tapped; the pkid is turned into a string for the
            // request.
            return restApi.collectDiseasePost(item.getPkid() + "");
        }

        @Override
        protected void onPostExecute(String result) {
            // Any response other than "Request Success" leaves the row unchanged and shows a fixed
            // error toast.
            if (result.equals("Request Success")) {
                ViewHub.showivToast("添加成功");
                // any id other than "0" marks the item as already added
                item.setDiseaseId("123");
                // Redraws the list so the row shows its new state; a later reload replaces it with
                // server data anyway.
                dataAdapter.notifyDataSetChanged();
            } else {
                ViewHub.showErrorToast("添加失败");
            }

            super.onPostExecute(result);
        }
    }
}
