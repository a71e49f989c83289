/*
 * Binds ScheduleBean rows into an XListView item layout, showing the patient, the consultation
 * time, a type label from preType, and a status label and action buttons from status. Each row has
 * three click targets. A row click clears the unread dot and opens ScheduleDetailActivity. The
 * prescription button opens a prescription detail screen or hands mid and pkid to the
 * GoOpenOrderLister. The session button either sends a phone call request through the HTTP API
 * after a confirm dialog (preType 2) or starts VideoCallActivity (preType 4). The static
 * BWApplication.isStartingVideoId is shared with the rest of the app to mark which order is
 * already in a video call. The owner must call setData, setListView and setGoOpenOrder, and
 * setData does not refresh the list by itself.
 */
package com.elrivia.be.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.chineseorder.ChineseNoOrderDetailAty;
import com.elrivia.be.act.index.ScheduleDetailActivity;
import com.elrivia.be.act.patient.ChufangDetailActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.ScheduleBean;
import com.elrivia.be.dialog.CDialog;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.ui.VideoCallActivity;
import com.elrivia.be.hyphenate.chatui.utils.InvalidChat;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import de.greenrobot.event.EventBus;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAdapter extends BaseAdapter {

    private Context mContext;
    private List<ScheduleBean> mDataList;
    private LayoutInflater mInflater = null;

    boolean isStartVideo = false;
    GoOpenOrderLister goOpenOrder;

    public GoOpenOrderLister getGoOpenOrder() {
        return goOpenOrder;
    }

    public void setGoOpenOrder(GoOpenOrderLister goOpenOrder) {
        this.goOpenOrder = goOpenOrder;
    }

    /**
     * Callback for a finished order that has no prescription yet; it receives the patient mid and
     * order pkid as strings, and this adapter always passes state 0.
     */
    public interface GoOpenOrderLister {

        /**
         * 去开具方法
         */

        void goOpenOrder(String mid, String pkid, int state);
    }


    public void setStartVideo(boolean startVideo) {
        isStartVideo = startVideo;
    }

    private int selId = -1;

    public void setSelId(int selId) {
        this.selId = selId;
    }

    /**
     * Needed by notifyDataSetChanged(XListView, int), which each row click and each session button
     * click calls, so it must be set before the user can click.
     */
    private XListView listView;

    public void setListView(XListView listView) {
        this.listView = listView;
    }

    public ScheduleAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Stores the list reference as given without refreshing; the caller must call
     * notifyDataSetChanged afterwards, and later changes to the same list appear on the next
     * getView.
     */
    public void setData(List<ScheduleBean> dataList) {
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows, so ListView asks getView for no row while
        // mDataList is null.
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean; code needing the ScheduleBean must
        // read mDataList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;

        // Inflates item_schedule only for a new row and caches its child views in a ViewHolder
        // stored as the view's tag; recycled views reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_schedule, null);

            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
            holder.tv_go_video = (TextView) view.findViewById(R.id.tv_go_video);
            holder.iv_dot = (ImageView) view.findViewById(R.id.iv_dot);
            holder.iv_head = view.findViewById(R.id.iv_head);
            holder.tv_go_open = view.findViewById(R.id.tv_go_open);
            holder.tv_go_examine = view.findViewById(R.id.tv_go_examine);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Every field shown below is set again on each bind, since a recycled view still carries
        // the previous row's text and visibility.
        final ScheduleBean item = mDataList.get(position);
        GlideUtls.loadRoundedCorners(mContext, R.drawable.ic_header_default, item.getPatientHead(), holder.iv_head, 6);
        holder.tv_name.setText("" + item.getPatientName());
        String serviceDate = item.getServiceDate();
        // Default label; status 0 replaces it with a different prefix below.
        holder.tv_time.setText("会诊时间：" + serviceDate);

        if (item.isUnread()) {
            holder.iv_dot.setVisibility(View.VISIBLE);
        } else {
            holder.iv_dot.setVisibility(View.GONE);
        }

        // Hidden first; it is shown again only for statuses 2, 4 and 5 when preType is 2 or 4.
        holder.tv_go_video.setVisibility(View.GONE);

        // Only preType 2 and 4 get a session button: in its click handler, 2 leads to the phone
        // call request and 4 to the video call.
        switch (item.getPreType()) {
            case 2:
                holder.tv_type.setText("电话咨询");
                break;
            case 3:
                holder.tv_type.setText("线下咨询");
                break;
            case 4:
                holder.tv_type.setText("视频问诊");
                break;
            default:
                holder.tv_type.setText("");
                break;
        }

        // Both are reset for recycling; tv_go_open is shown only for statuses 4 and 5.
        holder.tv_go_open.setVisibility(View.GONE);
        holder.tv_go_examine.setVisibility(View.GONE);

        switch (item.getStatus()) {
            case 0:
                holder.tv_time.setText("期望预约时间：" + serviceDate);
                holder.tv_status.setText("待审核");
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.xh_element_auxiliary_color_yellow));   //待审核
                break;
            case 1:
                holder.tv_status.setText("待付款");
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.xh_element_auxiliary_color_yellow));   //待付款
                break;
            case 2:
                holder.tv_status.setText("待服务");
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.xh_element_auxiliary_color_yellow));   //待服务
                if (item.getPreType() == 2 || item.getPreType() == 4) {
                    holder.tv_go_video.setVisibility(View.VISIBLE);
                    // A row reads as in-call when its pkid equals the shared isStartingVideoId and
                    // that id is not -1; for example, with isStartingVideoId 57, pkid 57 shows the
                    // in-call label and pkid 58 shows the start label.
                    if (item.getPkid() == BWApplication.isStartingVideoId && BWApplication.isStartingVideoId != -1) {
                        holder.tv_go_video.setText("在视频中");
                    } else {
                        holder.tv_go_video.setText("发起会话");
                    }
                }

                break;
            case 3:
                holder.tv_status.setText("已关闭");
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));   //已关闭
                break;
            case 4:
                holder.tv_status.setText("已结束");
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));   //已结束
                if (item.getPreType() == 2 || item.getPreType() == 4) {
                    holder.tv_go_video.setVisibility(View.VISIBLE);
                    if (item.getPkid() == BWApplication.isStartingVideoId && BWApplication.isStartingVideoId != -1) {
                        holder.tv_go_video.setText("在视频中");
                    } else {
                        holder.tv_go_video.setText("重新发起");
                    }
                }
                // For statuses 4 and 5, the label follows isIsPrescription, matching the branch
                // that the click handler takes.
                holder.tv_go_open.setVisibility(View.VISIBLE);
                if (item.isIsPrescription()) {
                    holder.tv_go_open.setText("查看处方");
                } else {
                    holder.tv_go_open.setText("去开方");
                }

                break;
            case 5:
                holder.tv_status.setText("已评价");
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));   //已评价
                if (item.getPreType() == 2 || item.getPreType() == 4) {
                    holder.tv_go_video.setVisibility(View.VISIBLE);
                    holder.tv_go_video.setText("重新发起");
                }
                holder.tv_go_open.setVisibility(View.VISIBLE);
                if (item.isIsPrescription()) {
                    holder.tv_go_open.setText("查看处方");
                } else {
                    holder.tv_go_open.setText("去开方");
                }
                break;
            case 6:
                holder.tv_status.setText("已退款");
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));   //已退款
                break;
        }
        // Reads the bean again at click time, using the position captured at bind time, so it acts
        // on whatever mDataList holds then.
        holder.tv_go_open.setOnClickListener(v -> {
            ScheduleBean item1 = mDataList.get(position);
            if (item1.isIsPrescription()) {  //已开药
                Intent intent;
                // Only a zx of "z", in either case, goes to ChineseNoOrderDetailAty; null, empty
                // or any other value goes to ChufangDetailActivity. The two screens take
                // medical_id under different extra keys.
                if (StringUtil.isEmpty(item1.getZx()) || !item1.getZx().equalsIgnoreCase("z")) {
                    intent = new Intent(mContext, ChufangDetailActivity.class);
                    intent.putExtra("itemId", "" + item1.getMedical_id());
                } else {
                    intent = new Intent(mContext, ChineseNoOrderDetailAty.class);
                    intent.putExtra("medical_id", String.valueOf(item1.getMedical_id()));
                    intent.putExtra("isFromIm", true);
                }

                mContext.startActivity(intent);
            } else {
                // A deleted patient gets a toast and no callback; if no listener is set, the click
                // does nothing.
                if (item1.isDeleted()){
                    Toast.makeText(mContext, "该用户已注销", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (goOpenOrder != null) {
                    goOpenOrder.goOpenOrder(String.valueOf(item1.getMid()), String.valueOf(item1.getPkid()), 0);
                }
            }
        });

        holder.tv_go_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A null bean returns silently; one can appear only if the caller's list holds
                // nulls.
                final ScheduleBean itemData = mDataList.get(position);
                if(itemData==null){
                    return;
                }
                if (itemData.isDeleted()){
                    Toast.makeText(mContext, "该用户已注销", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clears the unread flag on the bean and hides the dot in the visible row
                // directly, instead of rebinding the whole list.
                itemData.setUnread(false);
                notifyDataSetChanged(listView, position);
                // Precondition: the adapter's Context must be a BaseActivity, for the dialog and
                // for addSubscribe; any other Context throws ClassCastException here.
                final BaseActivity activity = (BaseActivity) mContext;
                if (itemData.getPreType() == 2) {
                    CDialog.getInstance(activity)
                            .setHasTittle(true)
                            .setTitle("提示")
                            .setMessage("是否拨打给患者？")
                            .setPositive("确定", new CDialog.PopDialogListener() {
                                @Override
                                public void onPopDialogButtonClick(int which) {
                                    // The request is built inside onGo, which is passed to
                                    // goAuthorization together with the activity; onGo returns
                                    // null.
                                    BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {

                                        @Override
                                        public Object onGo() {
                                            JSONObject jsonObject = new JSONObject();
                                            try {

                                                // The body is JSON holding the order pkid as a
                                                // string under id and the patient mobile, sent as
                                                // UTF-8 application/json.
                                                jsonObject.put("id", String.valueOf(itemData.getPkid()));
                                                jsonObject.put("mobile", itemData.getPatient_mobile());

                                                RequestBody body = RequestBody.create(
                                                        MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());

                                                // addSubscribe ties the subscription to the
                                                // activity; rxSchedulerHelper and handleResult are
                                                // applied before CommonSubscriber, which shows the
                                                // loading text.
                                                activity.addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("")
                                                        .exhale(body)
                                                        .compose(RxUtil.rxSchedulerHelper())
                                                        .compose(RxUtil.handleResult())
                                                        .subscribeWith(new CommonSubscriber<Object>(activity, true, "正在呼叫....") {
                                                            @Override
                                                            public void onNext(Object o) {
                                                                super.onNext(o);
                                                                ViewHub.showLongToast(activity, "呼叫成功");
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                super.onError(e);

                                                                // A NullPointerException is also reported with the
                                                                // success toast; other errors get only the
                                                                // superclass handling.
                                                                if (e instanceof NullPointerException) {
                                                                    ViewHub.showLongToast(activity, "呼叫成功");
                                                                }
                                                            }
                                                        }));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            return null;
                                        }
                                    }, (Activity) mContext);
                                }
                            })
                            .setNegative("取消", which -> {
                            })
                            .show();
                } else if (itemData.getPreType() == 4) {
                  // With no hx user id there is nobody to call, so InvalidChat handles it with the
                  // patient name, mid as a string and 4, and no call starts.
                  if (StringUtil.isEmpty(itemData.getHz_hx_userid())) {
                      InvalidChat.goInvalidChat((Activity) mContext,itemData.getPatientName(),itemData.getMid()+"",4);
                      return;
                  }
                    // An isStartingVideoId above zero means a call is in progress: the same order
                    // only gets a toast, while another order first ends the running call.
                    if (BWApplication.isStartingVideoId > 0) {
                        if (BWApplication.isStartingVideoId == itemData.getPkid()) {
                            ViewHub.showLongToast(mContext, "正在视频通话中.....");
                        } else {
                            // Posts Set_Finish_Video and starts the new call 1000 ms later, so subscribers
                            // handle the event before the new call opens.
                            EventBus.getDefault().post(BusEvent.getEvent(EventBusId.Set_Finish_Video));
                            holder.tv_go_video.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goVideo(itemData);
                                }
                            },1000);
                        }
                    } else {
                        // No call is running, so the new call starts at once.
                        goVideo(itemData);
                    }
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A row click also clears the unread state, then opens the detail screen with pkid
                // and medical_id as strings.
                ScheduleBean item = mDataList.get(position);

                if (selId > 0 && isStartVideo) {
                    if (selId != item.getPkid()) {
                    }

                }
                item.setUnread(false);
                notifyDataSetChanged(listView, position);

                Intent intent = new Intent(mContext, ScheduleDetailActivity.class);

                intent.putExtra("itemId", "" + item.getPkid());
                intent.putExtra("medical_id", String.valueOf(item.getMedical_id()));
                mContext.startActivity(intent);

            }
        });

        return view;
    }


    /**
     * Starts an outgoing video call only when the bean exists, has an hx user id and has a
     * positive pkid; otherwise it does nothing. orderId is passed as the numeric pkid and type as
     * 1.
     */
    private void goVideo(ScheduleBean item) {
        if (item != null && !TextUtils.isEmpty(item.getHz_hx_userid()) && item.getPkid() > 0) {
            mContext.startActivity(new Intent(mContext, VideoCallActivity.class)
                    .putExtra("username", item.getHz_hx_userid())
                    .putExtra("isComingCall", false)
                    .putExtra("video_duration", item.getVideo_duration())
                    .putExtra("orderId", item.getPkid())
                    .putExtra("mid", item.getMid() + "")
                    .putExtra("hz_head", item.getPatientHead())
                    .putExtra("hz_name", item.getPatientName())
                    .putExtra("type", 1));
        }
    }


    /**
     * Updates only the unread dot of one visible row instead of rebinding. List positions are
     * taken as adapter positions plus one: for voiceIndex 3 with first visible 2 and last 8, 4
     * lies in 2..8, so the child at index 3 - 2 + 1 = 2 is used. Rows off screen are skipped,
     * because getView sets their dot from the bean when they are next bound.
     */
    public void notifyDataSetChanged(XListView listView, int voiceIndex) {
        int first = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (voiceIndex + 1 >= first && voiceIndex + 1 <= end) {
            int offset = voiceIndex - first + 1;
            View convertView = listView.getChildAt(offset);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder != null) {
                holder.iv_dot.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Caches the row's child views so getView looks them up only when it inflates a row.
     */
    public class ViewHolder {

        public TextView tv_name;
        public TextView tv_type;
        public TextView tv_time;
        public TextView tv_status, tv_go_video, tv_go_open, tv_go_examine;
        private ImageView iv_dot;
        private ImageView iv_head;
    }

}
