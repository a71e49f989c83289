/*
 * Builds the doctor's personal-center screen: avatar, name, role and title, a certification badge,
 * four statistic counters and a list of function entries. onViewCreated binds the views and wires
 * the click handlers. Each onResume, or an outside call to refreshData, then reloads doctor info
 * and statistics over the network and rebuilds the function list. Taps on the right area, the four
 * counter rows and list entries of types 1 to 8 go through checkAuthAndGo, which wraps navigation
 * in AuthStatusUtls.checkAuthState. Whether an entry is open is decided by
 * SubUtils.isOpenFunction, keyed by the same title strings shown in the list.
 */
package com.elrivia.be.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.address.MyaddressAty;
import com.elrivia.be.act.drughouse.adapter.MeFunctionAdapter;
import com.elrivia.be.act.drughouse.bean.FunctionBean;
import com.elrivia.be.act.index.DailySignActivity;
import com.elrivia.be.act.luckdraw.MyLuckDrawAty;
import com.elrivia.be.act.person.AuthProfessionActivity;
import com.elrivia.be.act.person.HeartandPatientInviteAty;
import com.elrivia.be.act.person.MineAppointmentActivity;
import com.elrivia.be.act.person.MineAssistantActivity;
import com.elrivia.be.act.person.MineBankcardActivity;
import com.elrivia.be.act.person.MineChufangActvity;
import com.elrivia.be.act.person.MineScoreActivity;
import com.elrivia.be.act.person.PersonInfoActivity;
import com.elrivia.be.act.person.SettingActivity;
import com.elrivia.be.act.person.bean.PersonBean;
import com.elrivia.be.act.selfdefinehome.weight.FullyLinearLayoutManager;
import com.elrivia.be.act.subaccount.MySubListAty;
import com.elrivia.be.act.subaccount.SubUtils;
import com.elrivia.be.base.BaseFragment;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.utils.AuthStatusUtls;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tapping this area opens the sign-in screen as type 99 in checkAuthAndGo, always with isOpen
     * true.
     */
    LinearLayout right;
    ImageView headerIv;
    TextView nameTv;
    RelativeLayout personinfo;
    /**
     * Unlike the other three badge views this one is a LinearLayout; refreshUI shows at most one
     * of the four at a time.
     */
    LinearLayout checked;
    ImageView uncheck,checking,checkfail;
    TextView role_tv,tv_info;//用户角色，医生科室
    /**
     * The four counters are filled from getDrStatistics, in the same order as line1 to line4 and
     * iv1 to iv4.
     */
    TextView tv_num_1,tv_num_2,tv_num_3,tv_num_4;
    LinearLayout line1,line2,line3,line4;
    ImageView iv1,iv2,iv3,iv4;
    RecyclerView recyclerview;
    MeFunctionAdapter adapter;
    /**
     * The list instance is shared with the adapter: initFunctionList clears and refills it in
     * place, and each refill is followed by adapter.setDatas.
     */
    List<FunctionBean> functionList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_usercenter,container,false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must run first, because setView attaches listeners to the fields it assigns;
        // both read getView(), which is only non-null once onCreateView has returned its layout.
        findView();
        setView();
    }

    private void findView() {
        right = getView().findViewById(R.id.right);
        headerIv = getView().findViewById(R.id.logo_iv);
        nameTv = getView().findViewById(R.id.name_tv);
        personinfo = getView().findViewById(R.id.personinfo);
        checked = getView().findViewById(R.id.checked);
        uncheck = getView().findViewById(R.id.uncheck);
        checking = getView().findViewById(R.id.checking);
        checkfail = getView().findViewById(R.id.checkfail);
        role_tv = getView().findViewById(R.id.role_tv);
        tv_info = getView().findViewById(R.id.tv_info);

        tv_num_1 = getView().findViewById(R.id.tv_num_1);
        tv_num_2 = getView().findViewById(R.id.tv_num_2);
        tv_num_3 = getView().findViewById(R.id.tv_num_3);
        tv_num_4 = getView().findViewById(R.id.tv_num_4);

        line1 = getView().findViewById(R.id.line1);
        line2 = getView().findViewById(R.id.line2);
        line3 = getView().findViewById(R.id.line3);
        line4 = getView().findViewById(R.id.line4);


        iv1 = getView().findViewById(R.id.iv1);
        iv2 = getView().findViewById(R.id.iv2);
        iv3 = getView().findViewById(R.id.iv3);
        iv4 = getView().findViewById(R.id.iv4);

        recyclerview = getView().findViewById(R.id.recyclerview);

        // Vertical scrolling is switched off so the list is laid out at full height inside the
        // page instead of scrolling on its own.
        FullyLinearLayoutManager manger = new FullyLinearLayoutManager(XHThis) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manger.setOrientation(RecyclerView.VERTICAL);
        recyclerview.setLayoutManager(manger);
        adapter = new MeFunctionAdapter(XHThis);
        adapter.setDatas(functionList);
        // The adapter reports the tapped entry's type and enable flag, which goFunction routes by
        // type.
        adapter.setItemClickListener(this::goFunction);
        recyclerview.setAdapter(adapter);
        recyclerview.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    private void setView() {
        right.setOnClickListener(this);
        uncheck.setOnClickListener(this);
        checking.setOnClickListener(this);
        checkfail.setOnClickListener(this);
        line1.setOnClickListener(this);
        line2.setOnClickListener(this);
        line3.setOnClickListener(this);
        line4.setOnClickListener(this);
        // Each counter row's icon uses the open or the greyed drawable, chosen by the same title
        // its click handler checks in onClick.
        iv1.setBackgroundResource(SubUtils.isOpenFunction("我的业绩")?R.drawable.iv_me1:R.drawable.iv_meun1);
        iv2.setBackgroundResource(SubUtils.isOpenFunction("我的预约")?R.drawable.iv_me2:R.drawable.iv_meun2);
        iv3.setBackgroundResource(SubUtils.isOpenFunction("患者评价")?R.drawable.iv_me3:R.drawable.iv_meun3);
        iv4.setBackgroundResource(SubUtils.isOpenFunction("处方统计")?R.drawable.iv_me4:R.drawable.iv_meun4);

        // Opening the header popup goes through MainActivity.mInstance, so it depends on that
        // static instance being set while this fragment is visible.
        headerIv.setOnClickListener(view -> {
            if (SubUtils.isOpenFunction("个人信息")){
                MainActivity.mInstance.showHeaderPopWindow();
            } else {
                ViewHub.showToast(XHThis,"请联系您的主管医生开通该权限");
            }
        });
        // Here the permission check runs inside the checkAuthState callback, so the profile screen
        // opens only if that helper invokes the callback and the function is open.
        personinfo.setOnClickListener(v -> AuthStatusUtls.checkAuthState(XHThis, ConstData.Au_Tip_Message,()->{
            if (SubUtils.isOpenFunction("个人信息")){
                startActivity(new Intent(XHThis, PersonInfoActivity.class));
            } else {
                ViewHub.showToast(XHThis,"请联系您的主管医生开通该权限");
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right:
                // 99 is not a list type; checkAuthAndGo maps it to the daily sign screen, and
                // isOpen is passed as true so no permission toast can appear.
                checkAuthAndGo(99,true);
                break;
            case R.id.uncheck:
            case R.id.checking:
            case R.id.checkfail:
                // All three badge states lead to the same certification screen, with no auth check
                // or permission gate.
                startActivity(new Intent(XHThis, AuthProfessionActivity.class));
                break;
            case R.id.line1:
                // The permission is re-read on every tap, so a change takes effect here even
                // before setView runs again and recolours the icons.
                checkAuthAndGo(1,SubUtils.isOpenFunction("我的业绩"));
                break;
            case R.id.line2:
                checkAuthAndGo(2,SubUtils.isOpenFunction("我的预约"));
                break;
            case R.id.line3:
                checkAuthAndGo(3,SubUtils.isOpenFunction("患者评价"));
                break;
            case R.id.line4:
                checkAuthAndGo(4,SubUtils.isOpenFunction("处方统计"));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both requests run asynchronously; the list is rebuilt synchronously right away, so it
        // reflects permissions as they stand before either response arrives.
        getDoctorInfo();
        getDrStatistics();
        initFunctionList();
        adapter.setDatas(functionList);
    }


    /**
     * Repeats the onResume refresh so a caller can update the screen without a lifecycle change.
     */
    public void refreshData(){
        getDoctorInfo();
        getDrStatistics();
        initFunctionList();
        adapter.setDatas(functionList);
    }


    public void refreshHead(){
        try {
            // Takes the avatar from the user data cached on the application rather than making a
            // request; any exception, including a missing application instance or user data, is
            // printed and otherwise ignored.
            UserData userData = BWApplication.getInstance().getUserData();
            if (userData != null){
                GlideUtls.glideCirclePic(XHThis,userData.getHead(), headerIv, R.drawable.ic_header_default);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //数据填充
    private void initFunctionList() {
        // Clearing first keeps repeated calls from onResume and refreshData from appending
        // duplicate entries.
        functionList.clear();
        functionList.add(createFunction("子账号",5));
        functionList.add(createFunction("我的活动",6));
        functionList.add(createFunction("银行卡",7));
        functionList.add(createFunction("地址管理",8));
        functionList.add(createFunction("医生助理",9));
        functionList.add(createFunction("设置",10));
    }

    /**
     * The bean starts with both boolean flags false and gets its icon and enable state below.
     */
    private FunctionBean createFunction(String title,int type){
        FunctionBean bean = new FunctionBean(title,false,false, type);
        // Types 6, 9 and 10 are always enabled with their open icon, whatever SubUtils reports.
        // Every other type is looked up by its title, so createFunction("银行卡", 7) with that
        // function closed gets me_un7 and enable false.
        if (type==6||type==9||type==10){
            bean.setIcon(getFunctionIcon(true,type));
            bean.setEnable(true);
        }else {
            if (SubUtils.isOpenFunction(title)) {
                bean.setIcon(getFunctionIcon(true,type));
                bean.setEnable(true);
            } else {
                bean.setIcon(getFunctionIcon(false, type));
                bean.setEnable(false);
            }
        }
        return bean;
    }

    /**
     * Types 1 to 8 go through the auth check with the adapter's enable flag. Types 9 and 10 open
     * their screens directly, with no auth or permission check. initFunctionList only creates
     * types 5 to 10, so cases 1 to 4 are reached only through onClick.
     */
    private void goFunction(int type,boolean isOpen){
        switch (type){
            case 1: //我的业绩
                checkAuthAndGo(1,isOpen);
                break;
            case 2: //我的预约
                checkAuthAndGo(2,isOpen);
                break;
            case 3: //患者评价
                checkAuthAndGo(3,isOpen);
                break;
            case 4: //处方统计
                checkAuthAndGo(4,isOpen);
                break;
            case 5: //子账号
                checkAuthAndGo(5,isOpen);
                break;
            case 6: //我的活动
                checkAuthAndGo(6,isOpen);
                break;
            case 7: //银行卡
                checkAuthAndGo(7,isOpen);
                break;
            case 8: //地址管理
                checkAuthAndGo(8,isOpen);
                break;
            case 9: //医生助理
                startActivity(new Intent(XHThis, MineAssistantActivity.class));
                break;
            case 10: //设置
                startActivity(new Intent(XHThis, SettingActivity.class));
                break;
        }
    }

    /**
     * The permission toast is shown only after checkAuthState invokes the callback. A type with no
     * case below, with isOpen true, does nothing.
     */
    private void checkAuthAndGo( int type,boolean isOpen ){
        AuthStatusUtls.checkAuthState(XHThis, ConstData.Au_Tip_Message, () -> {
            if (isOpen){
                switch (type){
                    case 1:
                        startActivity(new Intent(XHThis, MineScoreActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(XHThis, MineAppointmentActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(XHThis, HeartandPatientInviteAty.class));
                        break;
                    case 4:
                        startActivity(new Intent(XHThis, MineChufangActvity.class));
                        break;
                    case 5:
                        startActivity(new Intent(XHThis, MySubListAty.class));
                        break;
                    case 6:
                        startActivity(new Intent(XHThis, MyLuckDrawAty.class));
                        break;
                    case 7:
                        startActivity(new Intent(XHThis, MineBankcardActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(XHThis, MyaddressAty.class));
                        break;
                    case 99:
                        // The sign screen receives the sign flag stored in PreferenceUtils, not a
                        // value fetched here.
                        startActivity(new Intent(XHThis, DailySignActivity.class).putExtra("isSign",PreferenceUtils.getInstance().getIsSign()));
                        break;
                }
            }else {
                ViewHub.showToast(XHThis,"请联系您的主管医生开通该权限");
            }
        });
    }


    //获取医生信息
    private void getDoctorInfo() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The subscription is registered with addSubscribe, and the request is built only
                // when goAuthorization calls onGo.
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                .getDoctorInfo(BWApplication.getCurrentUserId())
                .compose(RxUtil.rxSchedulerHelper())
                .compose(RxUtil.handleResult())
                .subscribeWith(new CommonSubscriber<UserData>(XHThis,false,"正在获取中...") {
                    @Override
                    public void onNext(UserData userData) {
                        super.onNext(userData);
                        if (userData != null) {
                            // The ID card number and name are cached only when the id type is
                            // exactly "01" and a card number is present; refreshUI runs in either
                            // case.
                            if (!StringUtil.isEmpty(userData.getIdtType())&&userData.getIdtType().equals("01")&&!StringUtil.isEmpty(userData.getIdCard())){
                                PreferenceUtils.getInstance().saveIdCardNumber(userData.getIdCard());
                                PreferenceUtils.getInstance().saveNickname(userData.getName());
                            }
                            refreshUI(userData);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // Errors go only to the CommonSubscriber default handling, unlike
                        // getDrStatistics, which also toasts API errors.
                        super.onError(e);
                    }
                }));
                return null;
            }
        },XHThis);
    }

    private void refreshUI(UserData userData){
        // Text fields are overwritten only with non-empty values, so an empty name, customer name
        // or title keeps whatever was shown before.
        if (!StringUtil.isEmpty(userData.getName())) nameTv.setText(userData.getName());
        if (!StringUtil.isEmpty(userData.getCustName())) role_tv.setText(userData.getCustName());
        if (!StringUtil.isEmpty(userData.getTitle())) tv_info.setText(userData.getTitle());
        // The avatar is reloaded on every response and falls back to the default drawable.
        GlideUtls.glideCirclePic(XHThis,userData.getHead(), headerIv, R.drawable.ic_header_default);
        // Hiding all four badge views first means a status outside 0 to 3 leaves none visible; for
        // example, status 2 ends with only checked shown.
        checkfail.setVisibility(View.GONE);
        checking.setVisibility(View.GONE);
        checked.setVisibility(View.GONE);
        uncheck.setVisibility(View.GONE);
        switch (userData.getAuth_Status()){
            case 0:uncheck.setVisibility(View.VISIBLE);break;
            case 1:checking.setVisibility(View.VISIBLE);break;
            case 2:checked.setVisibility(View.VISIBLE);break;
            case 3:checkfail.setVisibility(View.VISIBLE);break;
        }
    }
    private void getDrStatistics() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The statistics request is sent with an empty parameter map.
                HashMap<String, Object> map = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                    .getDrStatistics(map)
                    .compose(RxUtil.rxSchedulerHelper())
                    .compose(RxUtil.handleResult())
                    .subscribeWith(new CommonSubscriber<PersonBean>(XHThis,false,"加载中") {
                        @Override
                        public void onNext(PersonBean personBean) {
                            super.onNext(personBean);
                            if (personBean != null){
                                // The four counters are set only on a non-null response, so after
                                // a failure the previous values stay on screen.
                                tv_num_1.setText(personBean.getRegCount());
                                tv_num_2.setText(personBean.getZxCount());
                                tv_num_3.setText(personBean.getPayCount());
                                tv_num_4.setText(personBean.getRecipeCount());
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Only ApiException errors get a toast with the server message; other
                            // errors get only the superclass handling.
                            if(e instanceof ApiException){
                                String errMsg = ((ApiException)e).getErrorMessage();
                                Toast.makeText(XHThis,errMsg,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
                return null;
            }
        },XHThis);
    }

    /**
     * 功能图标
     */
    private int getFunctionIcon(boolean isOpen,int type){
        // Types 6, 9 and 10 ignore isOpen and always use one drawable. Any type outside 1 to 10
        // falls back to nopic. For example, (false, 8) gives me_un8.
        int icon;
        switch (type){
            case 1:icon = isOpen?R.drawable.me1:R.drawable.me_un1;break;
            case 2:icon = isOpen?R.drawable.me2:R.drawable.me_un2;break;
            case 3:icon = isOpen?R.drawable.me3:R.drawable.me_un3;break;
            case 4:icon = isOpen?R.drawable.me4:R.drawable.me_un4;break;
            case 5:icon = isOpen?R.drawable.me5:R.drawable.me_un5;break;
            case 6:icon =R.drawable.me6;break;
            case 7:icon = isOpen?R.drawable.me7:R.drawable.me_un7;break;
            case 8:icon = isOpen?R.drawable.me8:R.drawable.me_un8;break;
            case 9:icon = R.drawable.me9;break;
            case 10:icon = R.drawable.me10;break;
            default:icon =R.drawable.nopic;
        }
        return icon;
    }

}
