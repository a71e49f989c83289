/*
 * Declares the HTTP endpoints of one backend as a Retrofit interface, covering questionnaires,
 * chat sessions, assistants, signatures, articles, follow-up plans, points, Chinese and Western
 * prescriptions, drug listings, patients, video calls, notices and app updates. Retrofit turns
 * each abstract method into a request from its verb annotation and relative path, and fills that
 * request from a query map, single query or path values, a form field or a prebuilt RequestBody.
 * Each method returns a Flowable of PinHuoResponse wrapping its payload type, with Object where no
 * specific shape is bound. Some paths are declared more than once, such as Drug/AllDrug as two
 * getAllDrug overloads with different parameters and result beans. The methods share no mutable
 * state, nothing here enforces an order between calls, and a request is sent only when its
 * Flowable is subscribed.
 */
package com.elrivia.be.di.http.api;

import com.elrivia.be.ConstData;
import com.elrivia.be.act.address.model.AddressBean;
import com.elrivia.be.act.address.model.AddressInfoBean;
import com.elrivia.be.act.adnotice.SysmessageBean;
import com.elrivia.be.act.adnotice.model.BannerBean;
import com.elrivia.be.act.adnotice.model.ExpiredDrugBean;
import com.elrivia.be.act.adnotice.model.SysNoticeBean;
import com.elrivia.be.act.adnotice.model.SysNoticeInfoBean;
import com.elrivia.be.act.adnotice.model.SysmsgBean;
import com.elrivia.be.act.article.mode.ArticleDetailBean;
import com.elrivia.be.act.article.mode.NewsCategories;
import com.elrivia.be.act.article.mode.NewsData;
import com.elrivia.be.act.article.mode.NewsSendRecordBean;
import com.elrivia.be.act.article.mode.RangeBean;
import com.elrivia.be.act.chinesedrug.model.CalculationBean;
import com.elrivia.be.act.chinesedrug.model.ChinaInfoRecipeBean;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.chinesedrug.model.ChinaRecipeDetail;
import com.elrivia.be.act.chinesedrug.model.ChinaRpBean;
import com.elrivia.be.act.chinesedrug.model.ChinaXufBean;
import com.elrivia.be.act.chinesedrug.model.CnDrugRemark;
import com.elrivia.be.act.chinesedrug.model.DosageBean;
import com.elrivia.be.act.chinesedrug.model.MakeTypeBean;
import com.elrivia.be.act.chinesedrug.model.PharmacyBean;
import com.elrivia.be.act.chinesedrug.model.SendCnDrugResultBean;
import com.elrivia.be.act.chinesedrug.model.SwitchPrescriptionBean;
import com.elrivia.be.act.chineseorder.bean.OpenDetail;
import com.elrivia.be.act.consultright.bean.LabelBean;
import com.elrivia.be.act.followup.bean.CheckModuleBean;
import com.elrivia.be.act.followup.bean.FollowUpHomeBean;
import com.elrivia.be.act.followup.bean.FollowupTemplateBean;
import com.elrivia.be.act.followup.bean.MedicalCheckPlanBean;
import com.elrivia.be.act.followup.bean.PlanDetailBean;
import com.elrivia.be.act.followup.bean.TemplateDetailBean;
import com.elrivia.be.act.followup.model.SheetBean;
import com.elrivia.be.act.generaldrugs.bean.AllDrugBean;
import com.elrivia.be.act.generaldrugs.bean.UporDownDrugBean;
import com.elrivia.be.act.genetest.bean.ChkDetailBean;
import com.elrivia.be.act.genetest.bean.ChkTypeBean;
import com.elrivia.be.act.genetest.bean.CommoditeBean;
import com.elrivia.be.act.genetest.bean.ReDationClassBean;
import com.elrivia.be.act.genetest.bean.RecomDationRecordDetailBean;
import com.elrivia.be.act.genetest.bean.RecommendationRecordBean;
import com.elrivia.be.act.globaldata.GlobalDataBean;
import com.elrivia.be.act.goodson.bean.GoodOnDetailBean;
import com.elrivia.be.act.goodson.bean.GoodOnHisBean;
import com.elrivia.be.act.index.model.MedicatinDetailBean;
import com.elrivia.be.act.index.model.MsgIndexBean;
import com.elrivia.be.act.live.model.LiveDetailBean;
import com.elrivia.be.act.live.model.MyliveBean;
import com.elrivia.be.act.luckdraw.model.LuckDrawBean;
import com.elrivia.be.act.luckdraw.model.LuckDrawHisBean;
import com.elrivia.be.act.luckdraw.model.LuckDrawPointHisBean;
import com.elrivia.be.act.market.bean.MarketingBean;
import com.elrivia.be.act.market.bean.MarketingDetailBean;
import com.elrivia.be.act.material.model.MaterialBean;
import com.elrivia.be.act.person.bean.PersonBean;
import com.elrivia.be.act.person.bean.PointByDataBean;
import com.elrivia.be.act.person.bean.PointExchangeBean;
import com.elrivia.be.act.question.bean.PatientXuDrugBean;
import com.elrivia.be.act.question.bean.QuestionBankBean;
import com.elrivia.be.act.question.bean.QuestionBean;
import com.elrivia.be.act.question.bean.QuestionDetailBean;
import com.elrivia.be.act.question.bean.SendBean;
import com.elrivia.be.act.question.bean.SendMemberResult;
import com.elrivia.be.act.question.bean.SendUserBean;
import com.elrivia.be.act.realvideo.RealVideoBean;
import com.elrivia.be.act.recommenddrug.bean.FavDrugBean;
import com.elrivia.be.act.recommenddrug.bean.PromotionDrugBean;
import com.elrivia.be.act.selfdefinehome.bean.ConfigFunctionBean;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.act.subaccount.model.AssInfoBean;
import com.elrivia.be.act.subaccount.model.MySubBean;
import com.elrivia.be.act.tmprecipel.bean.TmpInitBean;
import com.elrivia.be.act.tmprecipel.bean.TmpRecipelBean;
import com.elrivia.be.act.traditionalrecipe.bean.DutyBean;
import com.elrivia.be.act.traditionalrecipe.bean.DutyDetailBean;
import com.elrivia.be.act.traditionalrecipe.bean.RecipeCategorie;
import com.elrivia.be.act.traditionalrecipe.bean.TraditionRpBean;
import com.elrivia.be.act.westdrug.bean.RecommenDrugBean;
import com.elrivia.be.di.http.model.AllDrugsBean;
import com.elrivia.be.di.http.model.BannerAdModel;
import com.elrivia.be.di.http.model.CaseFeeInfoBean;
import com.elrivia.be.di.http.model.CashHisyoryBean;
import com.elrivia.be.di.http.model.DoctorInfoBean;
import com.elrivia.be.di.http.model.DrActivityBean;
import com.elrivia.be.di.http.model.DrConfigBean;
import com.elrivia.be.di.http.model.HelpBean;
import com.elrivia.be.di.http.model.HxBean;
import com.elrivia.be.di.http.model.MedicalRecordsBean;
import com.elrivia.be.di.http.model.MessageDrugsBean;
import com.elrivia.be.di.http.model.PatientDetailBean;
import com.elrivia.be.di.http.model.PatientsHxUserBean;
import com.elrivia.be.di.http.model.RPMsgBean;
import com.elrivia.be.di.http.model.RedTipsBean;
import com.elrivia.be.di.http.model.ScheduleBean;
import com.elrivia.be.di.http.model.StockCheckBean;
import com.elrivia.be.di.http.model.StudioInfoBean;
import com.elrivia.be.di.http.model.StudioPersonal;
import com.elrivia.be.di.http.model.TimerBean;
import com.elrivia.be.di.http.model.VideoCallBean;
import com.elrivia.be.di.http.model.XHMesssage;
import com.elrivia.be.di.http.model.XhMessageStatus;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.hyphenate.easeui.model.CustBean;
import com.elrivia.be.presenter.data.MedicalDiseaseData;
import com.elrivia.be.presenter.data.PatientNewData;
import com.elrivia.be.presenter.data.ReplyData;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.presenter.data.VisitData;
import com.elrivia.be.upgrade.VersionBean;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Instances come from Retrofit.create. Returning Flowable needs an RxJava 2 call adapter on that
 * Retrofit instance, and building PinHuoResponse needs a matching converter. If either is missing,
 * or an annotation is malformed, Retrofit throws IllegalArgumentException when the method is first
 * called; eager validation instead moves that check to create. Each subscription to a returned
 * Flowable sends a fresh request, so subscribing twice calls the server twice.
 */
public interface PinHuoApi {

      /**
       * Fields in an interface are implicitly public, static and final, so these modifiers change
       * nothing. The value is read from ConstData.GENERAL_URL when the interface initializes.
       * Retrofit builds endpoints only from methods, so this constant is never sent as a request
       * itself. The paths below lack a leading slash and resolve relative to the base URL, and
       * Retrofit rejects a base URL whose path does not end in a slash.
       */
      public static final String HOST = ConstData.GENERAL_URL;



    //  问题列表
    @GET("questionnaire/getList")
    Flowable<PinHuoResponse<QuestionBean>> getQuestionList(@QueryMap Map<String, Object> params);

    /**
     * The id fills the {questionnaireId} segment. Retrofit URL-encodes path values by default, so
     * an id containing a slash is sent as %2F rather than adding a segment. A null id makes the
     * call throw IllegalArgumentException before any request goes out. The payload is typed
     * Object, so no bean shape is bound to the reply.
     */
    @DELETE("questionnaire/delete/{questionnaireId}")
    Flowable<PinHuoResponse<Object>> deleteQuestion(@Path("questionnaireId") String questionnaireId);

    @PUT("questionnaire/setDefault/{questionnaireId}/{isDefault}")
    Flowable<PinHuoResponse<Object>> setQuestionDefault(@Path("questionnaireId") String questionnaireId, @Path("isDefault") boolean isDefault);

    @GET("questionnaire/detail")
    Flowable<PinHuoResponse<QuestionDetailBean>> getQuestionDetail(@QueryMap Map<String, Object> params);

    //  问答发送记录
    @GET("questionnaire/sendRecords")
    Flowable<PinHuoResponse<List<SendUserBean>>> getSendRecords(@QueryMap Map<String, Object> params);

    //  问答发送记录详情
    @GET("questionnaire/detail")
    Flowable<PinHuoResponse<SendUserBean>> getImQuestionDetail(@QueryMap Map<String, Object> params);

    //  问答发送记录
    @GET("questionnaire/sendRecordsCount")
    Flowable<PinHuoResponse<List<SendBean>>> getSendRecordsCount(@QueryMap Map<String, Object> params);

    //  保存全部
    @POST("questionnaire/saveOrUpdate")
    Flowable<PinHuoResponse<Object>> saveOrUpdate(@Body RequestBody params);

    //  问答单个提交
    @POST("questionnaire/saveOrUpdateQuestion")
    Flowable<PinHuoResponse<QuestionBankBean>> saveOrUpdateQuestion(@Body RequestBody params);

    //  问题库
    @GET("questionnaire/questions")
    Flowable<PinHuoResponse<List<QuestionBankBean>>> getQuestionBankList(@QueryMap Map<String, Object> params);

    // 问卷发送会员
    @POST("questionnaire/sendToMember")
    Flowable<PinHuoResponse<List<SendMemberResult>>> sendToMember(@Body RequestBody params);

    //  扫一扫
    @GET("PatientMsg/SendScanShortMsgToMember")
    Flowable<PinHuoResponse<Object>> sendScanShortMsgToMember(@Query("mid") String mid);

    //  聊天设置
    @POST("MasterData/MessageSet")
    Flowable<PinHuoResponse<Object>> setCommunicateMessage(@Body RequestBody params);

    //  获取消息限制提示
    @GET("PatientMsg/currentMsgIsClosed")
    Flowable<PinHuoResponse<XhMessageStatus>> currentMsgIsClosed(@Query("mid") String mid);

    //  重新开启会话
    @POST("PatientMsg/RestartMsg")
    Flowable<PinHuoResponse<XhMessageStatus>> setRestartMsg(@Body RequestBody params);

    //  关闭会话
    @GET("PatientMsg/CloseChat")
    Flowable<PinHuoResponse<Object>> setCloseMsg(@Query("chat_id") int chatId);

    //@@ 加入或修改助手
    @POST("user/addOrChangeAssistant")
    Flowable<PinHuoResponse<Object>> addOrChangeAssistant(@Body RequestBody body);

    //@@ 助手列表
    @GET("Doctor/assistList")
    Flowable<PinHuoResponse<List<MySubBean>>> getAssistList(@QueryMap Map<String, Object> params);

    //@@ 助手明细
    @GET("Doctor/assistInfo")
    Flowable<PinHuoResponse<List<AssInfoBean>>> getAssistInfo(@QueryMap Map<String, Object> params);

    //@@ 停用助手
    @POST("Doctor/assistDisabled")
    Flowable<PinHuoResponse<Object>> assistDisabled(@Body RequestBody body);

    //@@ 查询医馆排班信息
    @GET("Doctor/drSchedules")
    Flowable<PinHuoResponse<Object>> getDrSchedules();

    // @@ 个人基本信息设置
    @GET("MasterData/personal_info")
    Flowable<PinHuoResponse<Object>> getPersonal_info();

    // @@ 公告详情
    @GET("MasterData/bannerDetail")
    Flowable<PinHuoResponse<BannerBean>> bannerDetail(@Query("pkid") String pkid);
    // @@ 公告浏览次数增加接口
    @GET("MasterData/bannerBrowse")
    Flowable<PinHuoResponse<Object>> bannerBrowse(@Query("pkid") String pkid);
    //@@ 处方初始化信息
    @GET("Doctor/initialTmpRecipe")
    Flowable<PinHuoResponse<TmpInitBean>> initialTmpRecipe(@QueryMap Map<String, Object> params);

    //@@ 保存拍照处方
    @POST("PhotographicRecipe")
    Flowable<PinHuoResponse<Object>> savePhotographicRecipe(@Body RequestBody body);

    //@@ 处方抄方（复用处方，处方再开）
    @GET("cm/recipeDetail")
    Flowable<PinHuoResponse<ChinaRecipeDetail>> getRecipeDetail(@QueryMap Map<String, Object> params);


    //@@ 人脸识别
    @POST("user/faceRecognition")
    Flowable<PinHuoResponse<Object>> faceRecognition(@Body RequestBody body);

    //@@ 云签章
    @POST("user/activationApp")
    Flowable<PinHuoResponse<Object>> activationApp(@Body RequestBody body);

    //@@ 云签章写入图片
    @POST("Doctor/createSignature")
    Flowable<PinHuoResponse<SignBean>> createSignature(@Body RequestBody body);

    //@@ 签章信息
    @GET("Doctor/signatureInfo")
    Flowable<PinHuoResponse<SignBean>> getSignatureInfo(@QueryMap Map<String, Object> params);

    //@@ 设置默认签章
    @FormUrlEncoded
    @PUT("Doctor/defaultSignature")
    Flowable<PinHuoResponse<Object>> saveDefaultSignature(@Field("type") int type);

    //@@  根据用户ID去环信获取信息
    @GET("user/HxUserInfo")
    Flowable<PinHuoResponse<HxBean>> getHXUseInfo(@Query("drid") String drid);

    @GET("user/DoctorInfo")
    Flowable<PinHuoResponse<UserData>> getDoctorInfo(@Query("id") String id);

    //    我的文章
    @GET("news/NewsList")
    Flowable<PinHuoResponse<List<NewsData>>> getNewsList(@QueryMap Map<String, Object> params);

    //    文章详情
    @GET("news/NewsDetail")
    Flowable<PinHuoResponse<ArticleDetailBean>> getNewsDetail(@QueryMap Map<String, Object> params);

    @POST("news/SendDrNewsNotice")
    Flowable<PinHuoResponse<Object>> SendDrNewsNotice(@Body RequestBody body);

    // 动态可见范围
    @GET("news/visibleScopes")
    Flowable<PinHuoResponse<List<RangeBean>>> getNewsVisibleScopes();

    // 动态分类
    @GET("news/newsCategories")
    Flowable<PinHuoResponse<List<NewsCategories>>> getNewsCategories();

    // 动态浏览更新提示
    @GET("news/redTip")
    Flowable<PinHuoResponse<Boolean>> getArticleRedTip(@QueryMap Map<String, Object> params);

    // 我发送的消息列表
    @GET("news/newsSendingRecords")
    Flowable<PinHuoResponse<List<NewsSendRecordBean>>> getNewsSendingRecords(@QueryMap Map<String, Object> params);


    //@@ 可售藥品查詢
    @GET("Drug/promotionDrugInfo")
    Flowable<PinHuoResponse<PromotionDrugBean>> promotionDrugInfo(@QueryMap Map<String, Object> params);

    //@@ 医生常用药品
    @GET("Drug/DrFavDrugs")
    Flowable<PinHuoResponse<List<FavDrugBean>>> DrFavDrugs(@Query("pageindex") String pageindex, @Query("pagesize") String pagesize,
                                                          @Query("key") String key, @Query("mid") String mid);

    //离院随访
    @GET("Patient/MedicalCheckList")
    Flowable<PinHuoResponse<FollowUpHomeBean>> MedicalCheckList(@QueryMap Map<String, Object> params);

    //随访模板详情
    @GET("Patient/FollowupTemplateDetail")
    Flowable<PinHuoResponse<TemplateDetailBean>> getFollowupTemplateDetail(@QueryMap Map<String, Object> params);

    //随访计划详情
    @GET("Patient/PlanDetail")
    Flowable<PinHuoResponse<PlanDetailBean>> PlanDetail(@Query("planId") String planId);

    //医馆动态
    @GET("Doctor/ActivityRecords")
    Flowable<PinHuoResponse<List<DrActivityBean>>> getActivityRecords(@QueryMap Map<String, Object> params);

    //更新患者
    @GET("Msg/PushImproveInfoNotifyToMem")
    Flowable<PinHuoResponse<Object>> pushImproveInfoNotifyToMem(@Query("mid") int mid, @Query("type") int type);

    //患者信息是否完整
    @GET("Patient/IsFullInfo")
    Flowable<PinHuoResponse<Boolean>> getIsFullInfo(@Query("mid") String mid);

    //新增 编辑 随访计划模板
    @POST("Patient/AddOrUpdateFollowupTemplate")
    Flowable<PinHuoResponse<String>> AddOrUpdateFollowupTemplate(@Body RequestBody body);

    //删除 随访计划模板
    @POST("Patient/DeleteFollowupTemplate")
    Flowable<PinHuoResponse<Object>> DeleteFollowupTemplate(@Body RequestBody body);

    //新增 编辑 随访计划
    @POST("Patient/AddOrUpdatePlan")
    Flowable<PinHuoResponse<String>> AddOrUpdatePlan(@Body RequestBody body);

    //新增 编辑 模板
    @POST("Patient/AddOrUpdateTemplate")
    Flowable<PinHuoResponse<Object>> AddOrUpdateTemplate(@Body RequestBody body);

    //删除 模板
    @POST("Patient/DeleteTemplate")
    Flowable<PinHuoResponse<Object>> DeleteTemplate(@Body RequestBody body);

    //随访计划模板分类
    @GET("Patient/FollowupTemplateList")
    Flowable<PinHuoResponse<List<FollowupTemplateBean>>> getFollowupTemplateList(@QueryMap Map<String, Object> params);

    //随访/复查项目
    @GET("Patient/CheckTemplateList")
    Flowable<PinHuoResponse<List<CheckModuleBean>>> CheckTemplateList(@Query("pageindex") String pageindex, @Query("pagesize") String pagesize,
                                                                      @Query("key") String key);

    //医馆复查项目
    @GET("Patient/CheckItemList")
    Flowable<PinHuoResponse<List<SheetBean>>> CheckItemList(@Query("pageindex") String pageindex, @Query("pagesize") String pagesize,
                                                            @Query("key") String key);

    //公用复查项目
    @GET("Patient/CommonCheckItemList")
    Flowable<PinHuoResponse<List<SheetBean>>> CommonCheckItemList(@Query("pageindex") String pageindex, @Query("pagesize") String pagesize,
                                                                  @Query("key") String key);

    // @@ 查询复查随访计划列表
    @GET("Patient/MedicalCheckPlanList")
    Flowable<PinHuoResponse<List<MedicalCheckPlanBean>>> getMedicalCheckPlanList(@QueryMap Map<String, Object> params);

    /**
     * Takes no parameters, so every call requests the same fixed URL. The withdrawal history
     * declared next to it is read with POST and a body rather than GET, so its parameters travel
     * in the body instead of the query string. Changing that verb would also move where the server
     * finds them.
     */
    @GET("MasterData/cashdrawDesc")
    Flowable<PinHuoResponse<Object>> getCashdrawDesc();

    // @@ 提现流水
    @POST("Doctor/cashdrawHis")
    Flowable<PinHuoResponse<CashHisyoryBean>> getCashdrawHis(@Body RequestBody body);


    //@@ 復查/隨訪 模板刪除
    @POST("Patient/DeleteTemplate")
    Flowable<PinHuoResponse<Object>> deleteTemplate(@Body RequestBody body);

    //@@ 推送
    @POST("Patient/SendRemid")
    Flowable<PinHuoResponse<Object>> SendRemid(@Body RequestBody body);

    //@@ 添加個人模板
    @POST("Patient/AddPersonalItem")
    Flowable<PinHuoResponse<Object>> AddPersonalItem(@Body RequestBody body);

    //@@ 轉主治
    @POST("Doctor/Unbundling")
    Flowable<PinHuoResponse<Object>> setUnbundling(@Body RequestBody body);

    //@@ 提现
    @POST("Doctor/pointExchange")
    Flowable<PinHuoResponse<PointExchangeBean>> pointExchange(@Body RequestBody body);

    //@@ 积分列表
    @GET("Doctor/pointByDate")
    Flowable<PinHuoResponse<PointByDataBean>> getPointByDate(@QueryMap Map<String, Object> params);

    //@@ 日期积分
    @GET("Doctor/datePoints")
    Flowable<PinHuoResponse<PointByDataBean>> getDatePoints(@QueryMap Map<String, Object> params);

    //@@ 删除积分
    @POST("Doctor/deletePoints")
    Flowable<PinHuoResponse<Object>> deletePoints(@Body RequestBody body);

    //@@ 医生统计数据
    @GET("Doctor/DrStatistics")
    Flowable<PinHuoResponse<PersonBean>> getDrStatistics(@QueryMap Map<String, Object> params);

    //@@ 保存常用处方
    @POST("Doctor/AddDrCommonRecipe")
    Flowable<PinHuoResponse<Object>> AddDrCommonRecipe(@Body RequestBody body);

    //@@ 删除常用处方
    @POST("Doctor/deleteCommonRecipe")
    Flowable<PinHuoResponse<Object>> deleteCommonRecipe(@Body RequestBody body);

    //@@ 常用处方置顶
    @POST("Doctor/setCommonRecipeTop")
    Flowable<PinHuoResponse<Object>> setCommonRecipeTop(@Body RequestBody body);

    //@@ 续方列表
    @GET("cm/continueList")
    Flowable<PinHuoResponse<List<ChinaXufBean>>> getContinueList(@QueryMap Map<String, Object> params);

    //@@ 保存续方
    @POST("Doctor/saveTmpRecipe")
    Flowable<PinHuoResponse<TmpRecipelBean>> saveTmpRecipe(@Body RequestBody body);

    //@@ 获取处方
    @GET("cm/ancients")
    Flowable<PinHuoResponse<List<TraditionRpBean>>> getAncients(@QueryMap Map<String, Object> params);

    //添加药品
    @POST("Drug/DrugListing")
    Flowable<PinHuoResponse<Object>> DrugListing(@Body RequestBody body);

    //门店列表、门店排除列表
    @GET("Drug/StudioListAndExclud")
    Flowable<PinHuoResponse<List<UporDownDrugBean>>> StudioListAndExclud(@Query("pageindex") String pageindex, @Query("pagesize") String pagesize,
                                                                          @Query("classId") String classId, @Query("key") String key,
                                                                          @Query("type") String type);

    //门店排除列表排除
    @POST("Drug/DrugExcluding")
    Flowable<PinHuoResponse<Object>> DrugExcluding(@Body RequestBody body);

    //门店列表上架
    @POST("Drug/DrugListingApp")
    Flowable<PinHuoResponse<String>> DrugListingApp(@Body RequestBody body);

    //门店历史上下架记录
    @GET("Drug/StudioListHis")
    Flowable<PinHuoResponse<List<GoodOnHisBean>>> StudioListHis(@Query("pageindex") String pageindex, @Query("pagesize") String pagesize,
                                                                 @Query("status") String status);

    //门店详情
    @GET("Drug/StudioListDetail")
    Flowable<PinHuoResponse<GoodOnDetailBean>> StudioListDetail(@Query("pkid") String pkid);

    //医馆常用处方/御方术方列表
    @GET("cm/commonRpList")
    Flowable<PinHuoResponse<List<ChinaRpBean>>> getCommonRpList(@QueryMap Map<String, Object> params);

    //中药种类
    @GET("cm/recipeCategories")
    Flowable<PinHuoResponse<List<RecipeCategorie>>> getRecipeCategories(@QueryMap Map<String, Object> params);

    //保存医馆自定义处方
    @POST("cm/saveOrUpdateCommonRp")
    Flowable<PinHuoResponse<Long>> saveOrUpdateCommonRp(@Body RequestBody body);

    //保存中药处方
    @POST("cm/saveOrUpdateRp")
    Flowable<PinHuoResponse<Long>> saveOrUpdateRp(@Body RequestBody body);


    //中药设置默认处方
    @PUT("cm/setDefalut/{setDefalut}")
    Flowable<PinHuoResponse<Object>> setChineseDefalut(@Path("setDefalut") boolean setDefalut);

    //置顶中药自定义处方
    @PUT("cm/setTop/{commonRecipeId}/{setTop}")
    Flowable<PinHuoResponse<Object>> setCommonChinaRecipeTop(@Path("commonRecipeId") String commonRecipeId,
                                                             @Path("setTop") boolean setTop);

    //中药删除自定义处方
    @DELETE("cm/deleteCommonRp/{commonRecipeIds}")
    Flowable<PinHuoResponse<Object>> deleteChinacommonRecipeIds(@Path("commonRecipeIds") String commonRecipeIds);

    //中药添加常用备注
    @POST("cm/advice")
    Flowable<PinHuoResponse<Object>> SaveToCommonAdvice(@Body RequestBody body);

    //中药常用备注列表
    @GET("cm/advices")
    Flowable<PinHuoResponse<List<CnDrugRemark>>> getAdviceList(@QueryMap Map<String, Object> params);

    //中药删除常用备注
    @DELETE("cm/advice/{id}")
    Flowable<PinHuoResponse<Object>> deleteCommonAdvice(@Path("id") String id);

    //计算中药处方价格
    @POST("cm/bill")
    Flowable<PinHuoResponse<CalculationBean>> getCalculationBill(@Body RequestBody body);

    //中药病历取药方式/煎药方式/煎法
    @GET("cm/decoctingMethods")
    Flowable<PinHuoResponse<List<MakeTypeBean>>> getDecoctingMethods(@QueryMap Map<String, Object> params);

    //中药取药饮片使用方式/应用场
    @GET("cm/dosageList")
    Flowable<PinHuoResponse<List<DosageBean>>> getDosageList(@QueryMap Map<String, Object> params);

    //搜索中药药品
    @GET("cm/medicineList")
    Flowable<PinHuoResponse<List<ChinaMedicineBean>>> getMedicineList(@QueryMap Map<String, Object> params);

    //选中的中药库存量
    @POST("cm/medicineStock")
    Flowable<PinHuoResponse<List<ChinaMedicineBean>>> getMedicineStock(@Body RequestBody body);

    //获取中药煎药处方信息
    @GET("cm/initialRecipe")
    Flowable<PinHuoResponse<ChinaInfoRecipeBean>> initialRecipe(@QueryMap Map<String, Object> params);

    //药房列表
    @GET("cm/pharmacyList")
    Flowable<PinHuoResponse<List<PharmacyBean>>> getPharmacyList(@QueryMap Map<String, Object> params);

    //中药煎药方切方
    @POST("cm/switchPrescription")
    Flowable<PinHuoResponse<SwitchPrescriptionBean>> switchPrescription(@Body RequestBody body);


    //掉中医处方
    @POST("cm/open")
    Flowable<PinHuoResponse<Object>> openChinese(@Body RequestBody body);


    //获取续方详情
    @GET("cm/openDetail")
    Flowable<PinHuoResponse<OpenDetail>> openDetail(@QueryMap Map<String, Object> params);


    //中药处方审方
    @POST("cm/maxDosage")
    Flowable<PinHuoResponse<Object>> maxDosage(@Body RequestBody body);


    //清除中药处方
    @DELETE("cm/delete/{recipeId}")
    Flowable<PinHuoResponse<Object>> deleteChinaRecipe(@Path("recipeId") String recipeId);

    //中药作废处方
    @PUT("cm/disuse")
    Flowable<PinHuoResponse<Object>> disuseChinaRecipe(@Body RequestBody body);

    //中药发送处方
    @PUT("cm/send/{recipeId}")
    Flowable<PinHuoResponse<SendCnDrugResultBean>> sendChinaRecipe(@Path("recipeId") String recipeId);


    //@@ 中药处方列表
    @GET("recipeTemp/recipeTempList")
    Flowable<PinHuoResponse<List<TmpRecipelBean>>> getTmpList(@QueryMap Map<String, Object> params);

    //@@ 中药处方删除
    @DELETE("recipeTemp/{zx}/{recipeTempId}")
    Flowable<PinHuoResponse<Object>> deleteTmpRecipe(@Path("zx") String zx, @Path("recipeTempId") String recipeTempId);

    //@@ 中药处方保存
    @POST("recipeTemp/saveCmRecipeTemp")
    Flowable<PinHuoResponse<TmpRecipelBean>> saveCmRecipeTemp(@Body RequestBody body);

    //处方条信息获取暂停服务
    @GET("Doctor/getDrConfigList")
    Flowable<PinHuoResponse<List<DrConfigBean>>> getDrConfigList();

    //处方条信息保存暂停服务
    @POST("Doctor/saveDrConfig")
    Flowable<PinHuoResponse<Object>> saveDrConfig(@Body RequestBody body);

    //获取诊疗费信息
    @GET("Visit/DrVisitSetInfo")
    Flowable<PinHuoResponse<CaseFeeInfoBean>> getDrVisitSetInfo(@Query("visit_type") int type);

    //@@ 转发到会员消息列表
    @POST("PatientMsg/PrescriptionDispath_New")
    Flowable<PinHuoResponse<MessageDrugsBean>> prescriptionDispath_New(@Body RequestBody body);

    //@@ 保存快捷回复
    @POST("Doctor/SaveQuickReply")
    Flowable<PinHuoResponse<Object>> saveQuickReply(@Body RequestBody body);

    //@@ 快捷回复列表
    @GET("Doctor/quickReplys")
    Flowable<PinHuoResponse<List<ReplyData>>> getQuickReplys(@QueryMap Map<String, Object> params);

    //@@ 快捷回复删除
    @POST("Doctor/delQuickReply")
    Flowable<PinHuoResponse<Object>> delQuickReply(@Body RequestBody body);

    //@@ 快捷回复排序
    @POST("Doctor/saveQuickReplySort")
    Flowable<PinHuoResponse<Object>> saveQuickReplySort(@Body RequestBody body);

    //@@ 标签列表
    @GET("Doctor/LabelList")
    Flowable<PinHuoResponse<List<LabelBean>>> getLabelList(@QueryMap Map<String, Object> params);

    //@@ 医馆个人设置
    @GET("Doctor/StudioPersonal")
    Flowable<PinHuoResponse<StudioPersonal>> getStudioPersonal(@QueryMap Map<String, Object> params);

    //可用药品库存检查
    @POST("Drug/ValidDrugStockEnough")
    Flowable<PinHuoResponse<StockCheckBean>> ValidDrugStockEnough(@Body RequestBody body);


    //复制处方(复用处方)
    @GET("Doctor/recipeDruguse")
    Flowable<PinHuoResponse<PatientXuDrugBean>> recipeDruguseDone(@QueryMap Map<String, Object> params);

    //用药详情
    @GET("Doctor/medicatinDetail")
    Flowable<PinHuoResponse<MedicatinDetailBean>> medicatinDetail(@Query("recipe_id") String recipeId,
                                                                  @Query("status") String status);

    //@@ 诊疗费
    @POST("Visit/SetVisitPayInfo")
    Flowable<PinHuoResponse<Object>> SetVisitPayInfo(@Body RequestBody body);

    //@@ 历史诊疗费
    @GET("Visit/DrVisits")
    Flowable<PinHuoResponse<List<VisitData>>> getDrVisits();

    //@@ 获取门店信息
    @GET("Doctor/StudioInfo")
    Flowable<PinHuoResponse<StudioInfoBean>> getStudioInfo(@Query("doctorId") String doctorId);

    //@@ 是否医馆管理员
    @GET("Doctor/isMaster")
    Flowable<PinHuoResponse<Boolean>> getIsMaster(@Query("studioId") int studioId);

    //@@ 修改用户头像
    @POST("user/updateDrHead")
    Flowable<PinHuoResponse<Object>> updateDrHead(@Body RequestBody body);

    //@@ 保存提交注册信息
    @POST("user/SaveClient")
    Flowable<PinHuoResponse<Object>> saveClient(@Body RequestBody body);

    //@@ 根据手机号获取用户信息
    @GET("user/phoneIsRegister")
    Flowable<PinHuoResponse<Object>> phoneIsRegister(@QueryMap Map<String, Object> params);

    //@@ 注销账号
    @POST("user/cancellation")
    Flowable<PinHuoResponse<Object>> cancellation(@Body RequestBody body);

    /**
     * Both studio calls post a caller-built body, and the interface adds nothing to it, so any
     * field the server expects must already be in the RequestBody. No payload shape is bound for
     * either call.
     */
    @POST("Doctor/EditStudio")
    Flowable<PinHuoResponse<Object>> editStudio(@Body RequestBody body);

    /**
     * Opening a studio posts to a path separate from editing it. The two methods share the same
     * signature, so swapping their names at a call site still compiles and would only show up in
     * the server's reply.
     */
    @POST("Doctor/OpenStudio")
    Flowable<PinHuoResponse<Object>> openStudio(@Body RequestBody body);

    /**
     * A no-argument read of the supplies-claim information into MaterialBean, so its URL is fixed.
     * SaveMedicalSuppliesClaim below posts the matching write.
     */
    @GET("Doctor/MedicalSuppliesClaimInfo")
    Flowable<PinHuoResponse<MaterialBean>> MedicalSuppliesClaimInfo();

    /**
     * Writes the claim as a raw body and returns an Object payload. Nothing in the interface ties
     * this body to the MaterialBean read above, so its layout is set entirely by the caller.
     */
    @POST("Doctor/SaveMedicalSuppliesClaim")
    Flowable<PinHuoResponse<Object>> SaveMedicalSuppliesClaim(@Body RequestBody body);

    //@@ 收货地址列表
    @GET("Doctor/DeliveryAddrRecords")
    Flowable<PinHuoResponse<List<AddressBean>>> DeliveryAddrRecords();

    //@@ 收货地址详情
    @GET("Doctor/DeliveryAddrDetail")
    Flowable<PinHuoResponse<AddressInfoBean>> DeliveryAddrDetail(@Query("pkid") String pkid);

    //@@ 保存收货地址
    @POST("Doctor/SaveDeliveryAddr")
    Flowable<PinHuoResponse<Object>> SaveDeliveryAddr(@Body RequestBody body);

    //@@ 删除收货地址
    @POST("Doctor/DelDeliveryAddr")
    Flowable<PinHuoResponse<Object>> DelDeliveryAddr(@Body RequestBody body);

    /**
     * Deletion here is a POST to Doctor/DelPrescription with its data in the body. The
     * Chinese-recipe deletion above instead uses DELETE with the id in the path. These are
     * different endpoints with different inputs and are not interchangeable.
     */
    @POST("Doctor/DelPrescription")
    Flowable<PinHuoResponse<Object>> delPrescription(@Body RequestBody body);

    /**
     * Doctor/personalization is declared twice. This GET reads the settings into
     * ConfigFunctionBean, sending the map as the query string, and the POST below writes them from
     * a body. Retrofit allows one relative path under different verbs, so only the annotation
     * tells the two calls apart.
     */
    @GET("Doctor/personalization")
    Flowable<PinHuoResponse<ConfigFunctionBean>> getPersonalization(@QueryMap Map<String, Object> params);

    /**
     * The write half of the same path. Its result is typed Object, so it does not return settings
     * as a ConfigFunctionBean; reading them back takes the GET above.
     */
    @POST("Doctor/personalization")
    Flowable<PinHuoResponse<Object>> savePersonalization(@Body RequestBody body);

    /**
     * drid goes into the query string, and a null drid is omitted rather than sent. The payload is
     * DoctorInfoBean, which is a different type from the UserData returned by user/DoctorInfo.
     */
    @GET("user/doctorFiles")
    Flowable<PinHuoResponse<DoctorInfoBean>> getDoctorFiles(@Query("drid") String drid);

    /**
     * A no-argument read with an Object payload. Its write counterpart, saveFrConsultWelSpeech
     * near the end of the interface, posts a body to Doctor/SaveFrConsultWelSpeech rather than to
     * this path.
     */
    @GET("Doctor/FrConsultWelSpeech")
    Flowable<PinHuoResponse<Object>> getFrConsultWelSpeech();

    //@@ 患者病历
    @GET("Patient/MedicalRcd")
    Flowable<PinHuoResponse<List<MedicalRecordsBean>>> getMedicalRcd(@QueryMap Map<String, Object> params);

    //@@ 保存患者病历
    @POST("Patient/savePatientRemark")
    Flowable<PinHuoResponse<Object>> savePatientRemark(@Body RequestBody body);

    //@@ 保存患者信息
    @POST("Visit/setPatientVisit")
    Flowable<PinHuoResponse<Object>> savePatientVisit(@Body RequestBody body);

    //@@ 获取病历患者信息
    @GET("Visit/patientVisit")
    Flowable<PinHuoResponse<List<VisitData>>> getPatientVisit(@QueryMap Map<String, Object> params);

    //@@ 获取协议内容
    @GET("MasterData/protocol")
    Flowable<PinHuoResponse<Object>> getProtocol();

    //@@ 使用帮助列表
    @GET("MasterData/useHelpList")
    Flowable<PinHuoResponse<List<HelpBean>>> getUseHelpList(@QueryMap Map<String, Object> params);

    /**
     * Reads a list of ScheduleBean, sending the map as the query string. Map values are converted
     * with toString. For example, a map iterating pageindex=2 then pagesize=10 requests
     * PatientOrder/preOrderList?pageindex=2&pagesize=10.
     */
    @GET("PatientOrder/preOrderList")
    Flowable<PinHuoResponse<List<ScheduleBean>>> getPreOrderList(@QueryMap Map<String, Object> params);

    //@@ 声网token
    @GET("Visit/realVideo")
    Flowable<PinHuoResponse<RealVideoBean>> getRealVideoCall(@QueryMap Map<String, Object> params);

    //@@ 发起实时视频
    @POST("Visit/realVideo")
    Flowable<PinHuoResponse<RealVideoBean>> startRealVideoCall(@Body RequestBody body);

    //@@ 即时音电--发起调用（会员）
    @GET("PatientOrder/makeVideoCall")
    Flowable<PinHuoResponse<VideoCallBean>> makeVideoCall(@Query("orderId") int orderId);

    //@@ 即时音电--调用挂断
    @POST("PatientOrder/closedVideoCall")
    Flowable<PinHuoResponse<Object>> closedVideoCall(@Body RequestBody body);

    //@@ 即时音电--患者离线通知
    @POST("PatientOrder/patientOfflineNotify")
    Flowable<PinHuoResponse<Object>> patientOfflineNotify(@Body RequestBody body);

    //@@ 即时音电--呼出
    @POST("PatientOrder/exhale")
    Flowable<PinHuoResponse<Object>> exhale(@Body RequestBody body);

    //@@ 即时音电--调用接通
    @POST("PatientOrder/connectedVideoCall")
    Flowable<PinHuoResponse<Object>> connectedVideoCall(@Body RequestBody body);

    //@@ 候诊全局数据
    @GET("MasterData/globalData")
    Flowable<PinHuoResponse<GlobalDataBean>> getglobalData(@QueryMap Map<String, Object> params);

    //@@ 问诊未读消息
    @GET("PatientOrder/redTips")
    Flowable<PinHuoResponse<RedTipsBean>> getredTips(@QueryMap Map<String, Object> params);

    /**
     * The three query values go out in parameter order, and a null one is dropped, so
     * DrPatientList(null, "1", "20") requests Doctor/DrPatientList?pageindex=1&pagesize=20. The
     * paging values are Strings, so nothing here checks that they are numeric before the request
     * is sent.
     */
    @GET("Doctor/DrPatientList")
    Flowable<PinHuoResponse<List<PatientNewData>>> DrPatientList(@Query("key") String key, @Query("pageindex") String pageindex, @Query("pagesize") String pagesize);

    //@@ 新患者未读提示
    @GET("Doctor/unreadForNewPatients")
    Flowable<PinHuoResponse<Boolean>> unreadForNewPatients();

    //@@ 提交签到信息
    @POST("Doctor/sign")
    Flowable<PinHuoResponse<Object>> goSign();

    //@@ 不再流失患者列表
    @GET("Patient/loggedOutPatients")
    Flowable<PinHuoResponse<List<String>>> loggedOutPatients(@QueryMap Map<String, Object> params);

    /**
     * Unlike most readers here, the payload is typed String, so the configured converter must be
     * able to turn the reply's payload into a String. A mismatch makes the Flowable emit an error
     * instead of a value.
     */
    @GET("MasterData/logoutAgreement")
    Flowable<PinHuoResponse<String>> logoutAgreement(@QueryMap Map<String, Object> params);

    //@@ 我的签名
    @GET("MasterData/signature")
    Flowable<PinHuoResponse<Object>> getSignature(@QueryMap Map<String, Object> params);

    /**
     * Adds a disease entry from a raw body. deleteDisease further down posts to
     * MasterData/deleteDisease to remove one, and both calls return an Object payload.
     */
    @POST("MasterData/addDisease")
    Flowable<PinHuoResponse<Object>> addDisease(@Body RequestBody body);

    /**
     * Posts a raw body to MasterData/delUseNum. Like delUseInfo and delUseCycle after it, this is
     * a POST rather than a DELETE, so the target is identified only by what the body carries.
     */
    @POST("MasterData/delUseNum")
    Flowable<PinHuoResponse<Object>> delUseNum(@Body RequestBody body);

    /**
     * Same shape as delUseNum: a raw body posted to its own MasterData path, with no payload shape
     * bound to the reply.
     */
    @POST("MasterData/delUseInfo")
    Flowable<PinHuoResponse<Object>> delUseInfo(@Body RequestBody body);

    /**
     * The third of the MasterData del calls, again taking a raw body and binding no payload shape.
     */
    @POST("MasterData/delUseCycle")
    Flowable<PinHuoResponse<Object>> delUseCycle(@Body RequestBody body);

    /**
     * msg_id is a String query value and is omitted when null. The result type is the nested
     * BodyBean of XHMesssage, not XHMesssage itself. The history call below takes primitive int
     * and long parameters instead, which cannot be null and so always appear in its URL.
     */
    @GET("Msg/MsgAttachmentById")
    Flowable<PinHuoResponse<XHMesssage.BodyBean>> getMsgAttachmentById(@Query("msg_id") String msg_id);

    //@@ 历史消息
    @GET("Msg/QueryHis")
    Flowable<PinHuoResponse<List<XHMesssage>>> getQueryHis(@Query("mid") int mid, @Query("timespan") long timespan,
                                                          @Query("pageindex") int pageindex, @Query("pagesize") int pagesize);

    //@@ 查询检测结果是否有未读结果
    @GET("Patient/ChkUnread")
    Flowable<PinHuoResponse<Boolean>> getChkUnread(@Query("mid") String mid);

    //@@ 获取特推商品分类列表
    @GET("Drug/recommendationClass")
    Flowable<PinHuoResponse<List<ReDationClassBean>>> getRecommendationClass(@QueryMap Map<String, Object> params);

    //@@ 获取特推商品列表
    @GET("Drug/recommendationCommodities")
    Flowable<PinHuoResponse<List<CommoditeBean>>> getRecommendationCommodities(@QueryMap Map<String, Object> params);

    //@@ 推荐商品列表
    @GET("Drug/commodityRecommenList")
    Flowable<PinHuoResponse<List<RecommenDrugBean>>> getCommodityRecommenList(@QueryMap Map<String, Object> params);

    //@@ 发送推送商品
    @POST("PatientMsg/SendRecommend")
    Flowable<PinHuoResponse<List<RPMsgBean>>> sendRecommendBuy(@Body RequestBody body);

    //@@ 特推商品记录
    @GET("Drug/recommendationRecords")
    Flowable<PinHuoResponse<List<RecommendationRecordBean>>> getRecommendationRecords(@QueryMap Map<String, Object> params);

    //@@ 特推商品记录详情
    @GET("Drug/recommendationRecordDetail")
    Flowable<PinHuoResponse<RecomDationRecordDetailBean>> getRecommendationRecordDetail(@QueryMap Map<String, Object> params);

    //@@ 病历检测详情
    @GET("Patient/ChkDetail")
    Flowable<PinHuoResponse<ChkDetailBean>> getChkDetail(@QueryMap Map<String, Object> params);

    //@@ 检测类型列表
    @GET("Patient/ChkTypeList")
    Flowable<PinHuoResponse<List<ChkTypeBean>>> getChkTypeList(@QueryMap Map<String, Object> params);

    //@@ 消息列表
    @GET("Msg/IndexInfo")
    Flowable<PinHuoResponse<MsgIndexBean>> getIndexInfo();

    //@@ 系统消息列表
    @GET("Notice/SysMsgIndex")
    Flowable<PinHuoResponse<List<SysmessageBean>>> SysMsgIndex();

    //@@ 系统消息列表
    @GET("Notice/SysMsgItems")
    Flowable<PinHuoResponse<List<SysmsgBean>>> SysMsgItems(@Query("msg_id") String msg_id, @Query("pageindex") String pageindex,
                                                           @Query("pagesize") String pagesize);

    //@@ 公告列表
    @GET("Notice/SysNoticeRecords")
    Flowable<PinHuoResponse<List<SysNoticeBean>>> SysNoticeRecords(@Query("pageindex") String pageindex, @Query("pagesize") String pagesize);

    //@@ 公告详情
    @GET("Notice/SysNoticeDetail")
    Flowable<PinHuoResponse<SysNoticeInfoBean>> SysNoticeDetail(@Query("pkid") String pkid);

    //@@ 商品负责人
    @POST("Doctor/studioDuty")
    Flowable<PinHuoResponse<Object>> SaveStudioDutyInfo(@Body RequestBody body);

    //@@ 负责人列表
    @GET("Doctor/studioDuty")
    Flowable<PinHuoResponse<List<DutyBean>>> getStudioDutyInfo(@QueryMap Map<String, Object> params);

    //@@ 负责人详情
    @GET("Doctor/studioDutyDetail")
    Flowable<PinHuoResponse<List<DutyDetailBean>>> getStudioDutyDetail(@QueryMap Map<String, Object> params);

    //@@ 门店商品活动列表
    @GET("Drug/MarketingActivity")
    Flowable<PinHuoResponse<List<MarketingBean>>> MarketingActivity(@Query("pageindex") String pageindex, @Query("pagesize") String pagesize,
                                                                    @Query("key") String key);

    //@@ 门店商品活动详情
    @GET("Drug/MarketingActivityDetail")
    Flowable<PinHuoResponse<MarketingDetailBean>> MarketingActivityDetail(@Query("id") String id);

    //@@ 门店签约可售商品(可售过期商品)
    @GET("Patient/DrugExpiredList")
    Flowable<PinHuoResponse<List<ExpiredDrugBean>>> DrugExpiredList(@Query("business_ids") String business_ids, @Query("pageindex") String pageindex,
                                                                    @Query("pagesize") String pagesize);

    //@@ 服务时间段
    @GET("Doctor/ServiceTimeLst")
    Flowable<PinHuoResponse<List<TimerBean>>> getServiceTimeLst();

    //@@ 保存服务时间段
    @POST("Doctor/SaveSvrTime")
    Flowable<PinHuoResponse<Object>> SaveSvrTime(@Body RequestBody body);

    //@@ 药品统筹
    @GET("Drug/AllDrug")
    Flowable<PinHuoResponse<List<AllDrugsBean>>> getAllDrug(@QueryMap Map<String, Object> params);

    //@@ 全部药品
    @GET("Drug/AllDrug")
    Flowable<PinHuoResponse<List<AllDrugBean>>> getAllDrug(@Query("pageindex") String pageindex, @Query("pagesize") String pagesize,
                                                          @Query("classId") String classId, @Query("flag") String flag,
                                                          @Query("key") String key);

    //@@ 我的直播间
    @GET("Live/LiveList")
    Flowable<PinHuoResponse<List<MyliveBean>>> getLiveList(@Query("pageindex") String pageindex, @Query("pagesize") String pagesize);

    //@@ 直播详情
    @GET("Live/LiveDetail")
    Flowable<PinHuoResponse<LiveDetailBean>> getLiveDetail(@Query("id") String id);

    /**
     * The reverse of addDisease, and again a POST with a raw body rather than a DELETE with a path
     * value. Its reply payload is typed Object.
     */
    @POST("MasterData/deleteDisease")
    Flowable<PinHuoResponse<Object>> deleteDisease(@Body RequestBody body);

    //@@ 医生抽奖列表
    @GET("Doctor/activitys")
    Flowable<PinHuoResponse<LuckDrawBean>> getLuckDrawList(@QueryMap Map<String, Object> params);

    //@@ 医生开奖历史
    @GET("Doctor/lotteryRecords")
    Flowable<PinHuoResponse<List<LuckDrawHisBean>>> getLotteryRecords(@QueryMap Map<String, Object> params);

    //@@ 抽奖积分
    @GET("Doctor/lotteryPoints")
    Flowable<PinHuoResponse<LuckDrawPointHisBean>> getLotteryPoints(@QueryMap Map<String, Object> params);

    /**
     * This is a GET, so every entry of the map travels in the URL query string rather than in a
     * body. A null value in the map makes the call throw IllegalArgumentException before anything
     * is sent.
     */
    @GET("MasterData/GetMobileCode")
    Flowable<PinHuoResponse<Object>> getMobileCode(@QueryMap Map<String, Object> params);

    //@@ 医生分享公告位
    @GET("MasterData/banner")
    Flowable<PinHuoResponse<List<BannerAdModel>>> getBanner();

    //@@ icd10 搜索
    @GET("MasterData/searchMedicalDisease")
    Flowable<PinHuoResponse<List<MedicalDiseaseData>>> getSearchMedicalDisease(@QueryMap Map<String, Object> params);

    //@@ 查找我的患者
    @GET("Doctor/myPatientsHxUser")
    Flowable<PinHuoResponse<List<PatientsHxUserBean>>> getMyPatientsHxUser(@QueryMap Map<String, Object> params);

    /**
     * flag is the only parameter, and a null flag is left out of the URL rather than sent. The
     * result is a list of CustBean, a type taken from the hyphenate.easeui.model package instead
     * of the http model package that most beans here come from.
     */
    @GET("MasterData/mdCustList")
    Flowable<PinHuoResponse<List<CustBean>>> getMDCustList(@Query("flag") String flag);

    //@@ 患者详情
    @GET("Patient/Detail")
    Flowable<PinHuoResponse<PatientDetailBean>> getPatientDetail(@Query("mid") String mid);

    //@@ 作废西药处方
    @POST("Doctor/DisuseRecipe")
    Flowable<PinHuoResponse<Object>> disuseWestRecipe(@Body RequestBody body);

    //@@ 开启全科问诊欢迎音
    @POST("Doctor/SaveFrConsultWelSpeech")
    Flowable<PinHuoResponse<Object>> saveFrConsultWelSpeech(@Body RequestBody body);

    //@@客户端自动更新
    @GET("MasterData/versionUpdateInfo")
    Flowable<PinHuoResponse<VersionBean>>  versionUpdate();


}
