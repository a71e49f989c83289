/*
 * Loads the current user's studio once on create, and again after every successful open, rename or
 * member change. Each response goes through refreshUI, which switches between the studio view and
 * the empty tip and refills the shared member list. Opening and renaming both go through
 * InputActivity; onActivityResult sorts the replies by request code and sends the text to
 * saveStudio. On success, saveStudio calls getStudioInfo again, so the screen always shows server
 * state rather than local edits.
 */
package com.elrivia.be.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.InputActivity;
import com.elrivia.be.act.index.adapter.TeamAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.api.PinHuoApi;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.model.StudioInfoBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 团队成员：当前医生所在工作室的信息和成员列表。点成员看详情（可移除/退出），右上角邀请成员；
 * 还没有工作室时可开通，负责人可修改工作室名称。
 */
public class TeamMemberActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell the three child screens apart; they must
     * stay distinct.
     */
    private static final int DETAIL_RESULT = 1001;
    private static final int OPEN_RESULT = 1002;
    private static final int EDIT_RESULT = 1003;

    private TextView right_tv;
    private LinearLayout ll_studio;
    private ImageView iv_logo;
    private TextView tv_studio_name, tv_leader, tv_edit;
    private ListView lv_team;
    private RelativeLayout rl_empty_tip;
    private TextView tv_open;

    private TeamAdapter teamAdapter;
    /**
     * The adapter holds this same list object, so refreshUI clears and refills it in place;
     * assigning a new list would leave the adapter on the old one.
     */
    private List<StudioInfoBean.ComponentItems> memberList = new ArrayList<>();
    /**
     * Null until the first response arrives, and set back to null when the server has no studio
     * data.
     */
    private StudioInfoBean studioInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_member_activity);
        findViews();
        // Until the response arrives, visibility comes from the layout and the taps below that
        // need studioInfo do nothing.
        getStudioInfo();
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("团队成员");
        ImageView left_iv = findViewById(R.id.left_iv);
        left_iv.setVisibility(View.VISIBLE);
        left_iv.setImageResource(R.drawable.topbar_back);
        left_iv.setOnClickListener(v -> finish());
        right_tv = findViewById(R.id.right_tv);
        right_tv.setText("邀请");
        right_tv.setOnClickListener(v -> {
            // Invite is ignored before the studio is loaded; refreshUI also hides this button when
            // there is no studio.
            if (studioInfo != null)
                startActivity(new Intent(XHThis, InviteTeamActivity.class).putExtra("bean", studioInfo));
        });
        ll_studio = findViewById(R.id.ll_studio);
        iv_logo = findViewById(R.id.iv_logo);
        tv_studio_name = findViewById(R.id.tv_studio_name);
        tv_leader = findViewById(R.id.tv_leader);
        tv_edit = findViewById(R.id.tv_edit);
        lv_team = findViewById(R.id.lv_team);
        rl_empty_tip = findViewById(R.id.rl_empty_tip);
        tv_open = findViewById(R.id.tv_open);

        teamAdapter = new TeamAdapter(XHThis, memberList);
        lv_team.setAdapter(teamAdapter);
        lv_team.setOnItemClickListener((parent, view, position, id) -> {
            if (studioInfo == null)
                return;
            Intent intent = new Intent(XHThis, TeamDetailActivity.class);
            // The id goes out as an int through getStudioIdInt, so an unparseable id reaches the
            // detail screen as 0.
            intent.putExtra("studioId", getStudioIdInt());
            intent.putExtra("studioName", studioInfo.getStudioName());
            // The position indexes memberList directly, which matches the adapter because both
            // share one list.
            intent.putExtra("bean", memberList.get(position));
            startActivityForResult(intent, DETAIL_RESULT);
        });
        tv_edit.setOnClickListener(v -> {
            Intent intent = new Intent(XHThis, InputActivity.class);
            intent.putExtra("isSingle", true);
            intent.putExtra("title", "工作室名称");
            intent.putExtra("hint", "请输入工作室名称");
            // Prefills the current name when renaming, or an empty string if nothing has loaded
            // yet.
            intent.putExtra("content", studioInfo == null ? "" : studioInfo.getStudioName());
            intent.putExtra("b_tv", "保存");
            startActivityForResult(intent, EDIT_RESULT);
        });
        tv_open.setOnClickListener(v -> {
            Intent intent = new Intent(XHThis, InputActivity.class);
            intent.putExtra("isSingle", true);
            intent.putExtra("title", "开通工作室");
            intent.putExtra("hint", "请输入工作室名称");
            // Opening sends no content extra, so the input starts empty.
            intent.putExtra("b_tv", "开通");
            startActivityForResult(intent, OPEN_RESULT);
        });
    }

    /**
     * Any failure returns 0, including a null studioInfo (NullPointerException) and a null or
     * non-numeric id. For example, "12" gives 12 and "abc" gives 0.
     */
    private int getStudioIdInt() {
        try {
            return Integer.parseInt(studioInfo.getStudioId());
        } catch (Exception e) {
            return 0;
        }
    }

    private void refreshUI() {
        // A bean whose studio id is empty counts as no studio, the same as a null bean, so the
        // empty tip and the open button show.
        boolean hasStudio = studioInfo != null && !StringUtil.isEmpty(studioInfo.getStudioId());
        ll_studio.setVisibility(hasStudio ? View.VISIBLE : View.GONE);
        lv_team.setVisibility(hasStudio ? View.VISIBLE : View.GONE);
        rl_empty_tip.setVisibility(hasStudio ? View.GONE : View.VISIBLE);
        right_tv.setVisibility(hasStudio ? View.VISIBLE : View.GONE);
        // The list is cleared before the branch, so the no-studio case leaves the list empty.
        memberList.clear();
        if (hasStudio) {
            tv_studio_name.setText("" + studioInfo.getStudioName());
            tv_leader.setText("负责人：" + studioInfo.getDoctorName());
            GlideUtls.glideCirclePic(XHThis, studioInfo.getFilePath(), iv_logo, R.drawable.nopic);
            if (!ListUtils.isEmpty(studioInfo.getComponentItems()))
                memberList.addAll(studioInfo.getComponentItems());
        }
        // Notify after every refill, or the ListView keeps drawing the old rows.
        teamAdapter.notifyDataSetChanged();
    }

    /**
     * 工作室信息 Doctor/StudioInfo?doctorId=
     */
    private void getStudioInfo() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getStudioInfo(BWApplication.getCurrentUserId())
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<StudioInfoBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(StudioInfoBean bean) {
                                super.onNext(bean);
                                // Store the bean before refreshUI, which reads studioInfo for
                                // every view it updates.
                                studioInfo = bean;
                                refreshUI();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // 没有 data 时当作还没有工作室
                                if (e instanceof NullPointerException) {
                                    // Clearing the field makes refreshUI show the empty tip and
                                    // hide the invite button.
                                    studioInfo = null;
                                    refreshUI();
                                } else if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * 开通工作室 Doctor/OpenStudio {studioName}，修改名称 Doctor/EditStudio {studioId, studioName}
     */
    private void saveStudio(final boolean isOpen, final String name) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jo = new JSONObject();
                try {
                    if (!isOpen)
                        jo.put("studioId", getStudioIdInt());
                    jo.put("studioName", name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body is the JSON text with an explicit UTF-8 charset, so a Chinese studio
                // name keeps its encoding.
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jo.toString());
                PinHuoApi api = HttpManager.getInstance().getPinHuoNoCacheApi(TAG);
                addSubscribe((isOpen ? api.openStudio(body) : api.editStudio(body))
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "提交中") {
                            @Override
                            public void onNext(Object o) {
                                super.onNext(o);
                                // Reloading is how the new name or the new studio reaches the
                                // screen; nothing is changed locally.
                                ViewHub.showivToast("操作成功");
                                getStudioInfo();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A NullPointerException is handled exactly like onNext: success
                                // toast, then reload.
                                if (e instanceof NullPointerException) {
                                    ViewHub.showivToast("操作成功");
                                    getStudioInfo();
                                } else if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing, so no reload or save happens.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case DETAIL_RESULT:
                // 移除成员或自己退出后重新拉取
                getStudioInfo();
                break;
            case OPEN_RESULT:
            case EDIT_RESULT:
                // Blank text is ignored. For example, OPEN_RESULT with "Alpha" sends
                // {"studioName":"Alpha"} to openStudio, and EDIT_RESULT with studio id "12" sends
                // {"studioId":12,"studioName":"Alpha"} to editStudio.
                if (data != null && !StringUtil.isEmpty(data.getStringExtra("content")))
                    saveStudio(requestCode == OPEN_RESULT, data.getStringExtra("content"));
                break;
        }
    }
}
