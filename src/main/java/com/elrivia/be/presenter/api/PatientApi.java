/*
 * Client for the server's Patient/ endpoints, plus one Doctor/ endpoint. Each request method first
 * checks connectivity, then calls BaseHttpUtils with GET query pairs or a POST JSON body. It
 * parses the JSON reply and stores the result in an instance field, which the matching getter
 * exposes. Every request method returns a String: the literal "Request Success" on success, or
 * else a network, server or parse-error message. Callers compare that string before reading a
 * getter. mResponseCode, hasNextPage, chkTypeList and recipeData are written by several methods,
 * so a getter shows whatever the last writing call left there.
 */
package com.elrivia.be.presenter.api;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.act.market.bean.BwMarkDrugBean;
import com.elrivia.be.act.market.bean.Markets;
import com.elrivia.be.act.westdrug.bean.RecommenDrugBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.AllergyData;
import com.elrivia.be.presenter.data.ChkTypeData;
import com.elrivia.be.presenter.data.ChkTypeItem;
import com.elrivia.be.presenter.data.DiagnosisData;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.presenter.data.MedicalRecordData;
import com.elrivia.be.presenter.data.PatientRecordData;
import com.elrivia.be.presenter.data.RecipeData;
import com.elrivia.be.presenter.data.RecipeItem;
import com.elrivia.be.presenter.data.TrendData;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.utils.DiagnosisUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StocksUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientApi extends BaseApi {

	/**
	 * Path segment placed between ConstData.GENERAL_URL and the endpoint name, so DetailGet builds
	 * GENERAL_URL + "Patient/" + "Detail"; getUnSendRecipeDetailByRecipeId builds its URL with
	 * "Doctor/" instead.
	 */
	private static final String CONTROLLER = "Patient/";
	
	/**
	 * Holds the retcode of the last reply that parsed as JSON. It starts at 200, and a network or
	 * parse failure leaves the previous call's value in place. optInt yields 0 when retcode is
	 * absent, and every method treats 0 as success, so a reply without retcode counts as
	 * successful.
	 */
	private int mResponseCode = 200;
	/**
	 * Set by the paged list methods by comparing pageInfo.pagesize with a count of parsed entries.
	 * When pageInfo is missing, optJSONObject returns null and the inner try swallows the
	 * resulting exception, so the value from an earlier call stays.
	 */
	private boolean hasNextPage = false;
	
	/**
	 * Replaced by DetailGet as soon as data is read; null until the first successful parse.
	 */
	private UserData userData;									//patient信息
	/**
	 * Flattened list built by MedicalRcdGet: a type-0 header entry for each year_month group,
	 * followed by that group's type-1 record entries. The same list instance is cleared and
	 * refilled, so a reference taken from getRecordList changes with the next call.
	 */
	private List<PatientRecordData> recordList = new ArrayList<PatientRecordData>();
	/**
	 * year_month of the last group parsed by MedicalRcdGet. Passing it back as the check argument
	 * for the next page stops a month that continues across pages from getting a second header.
	 */
	private String lastYMAPI = "";
	/**
	 * Filled by two methods: ChkTypeListGet writes one entry per check type, and ChkListByYearGet
	 * writes year headers (dataType 0) followed by dated items (dataType 1). Its content depends
	 * on which of them ran last.
	 */
	private List<ChkTypeData> chkTypeList = new ArrayList<ChkTypeData>();
	/**
	 * Replaced by ChkDetailGet with one check's hospital, time, group and measured items.
	 */
	private ChkTypeData chkTypeData;
	/**
	 * Attachment list refilled by ChkFilesGet for one group_id.
	 */
	private List<FileData> fileList = new ArrayList<FileData>();
	/**
	 * Page of allergy history entries refilled by allergyHisGet.
	 */
	private List<AllergyData> allergyList = new ArrayList<AllergyData>();
	/**
	 * Filled by recipeDruguseGet with market drugs and plain drugs that were not already present
	 * in the BWApplication selection maps, so it holds only entries newly added to those maps.
	 */
	private List<DrugData> drugList = new ArrayList<DrugData>();
	/**
	 * Rebuilt from scratch by electronRecipeDetailGet, InitialRecipeInfoPost and
	 * getUnSendRecipeDetailByRecipeId. Each reads a different set of keys, so a field that one
	 * parser never sets keeps whatever a new RecipeData holds.
	 */
	private RecipeData recipeData;								//查看处方详情
	/**
	 * Replaced by medicalRcdDetailGet, including attachments and a drug list taken from druguses
	 * or drug_use.
	 */
	private MedicalRecordData medicalRecordData;				//查看病历详情
	/**
	 * Replaced by chkTrendPost: the top-level object carries the date axis and its item list holds
	 * one TrendData per check item with its values.
	 */
	private TrendData trendData;
	/**
	 * Item catalogue for one check type, refilled by chkDemoItemsGet.
	 */
	private List<ChkTypeItem> chkDemoList = new ArrayList<ChkTypeItem>();
	/**
	 * Replaced by GetPatientDiagnosisGet; set to a new object even when the reply has no data.
	 */
	private DiagnosisData diagnosisData;
	
	private String mDataContent;								//返回接口信息
	/**
	 * Written only by ChkUnreadGet from the boolean data field; optBoolean gives false when the
	 * field is absent.
	 */
	private boolean mDataBoolean;								//返回接口判断
	
	
	public PatientApi() {
		
	}

	public int getResponseCode() { return mResponseCode; }
	/**
	 * Refers to the most recent paged call of any kind, since every list method writes the same
	 * flag.
	 */
	public boolean hasNextPage() {return this.hasNextPage;}

	public String getDataContent() {return mDataContent;}

	public boolean getDataBoolean() {return mDataBoolean;}
	
	public UserData getUserData(){return userData;}
	
	/**
	 * 获取患者基本信息
	 */
	public String DetailGet(String mid) {
		// The offline check returns before any request is made and before any list is cleared, so
		// all fields keep their previous values.
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("Detail");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		// String concatenation turns a null mid into the text "null" rather than dropping the
		// parameter.
		param.add(new BasicNameValuePair("mid",""+mid));
		
		// The reply is handed straight to the JSONObject constructor; a body that is not a JSON
		// object makes it throw, and the outer catch returns the parse-error message.
		String str = BaseHttpUtils.httpGet(url.toString(), param);
		try {
			JSONObject json_data = new JSONObject(str);
			// Shared by every method: this overwrites the code left by any earlier call on this
			// instance.
			mResponseCode = json_data.optInt("retcode");
			// Non-zero retcode: the server's retmsg is returned when present; otherwise the
			// fallback text ends with the code, e.g. retcode 5 with an empty retmsg gives the
			// failure text followed by 5.
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			// optJSONObject returns null when data is missing or not an object. The first
			// optString on it then throws NullPointerException, which the catch reports as a parse
			// error, leaving userData as the blank object created on the next line.
			JSONObject json_msg = json_data.optJSONObject("data");
		
			userData = new UserData();
			userData.setUserObjId(json_msg.optString("pkid"));
			userData.setName(json_msg.optString("name"));
			// optInt yields 0 for a missing or non-numeric age.
			userData.setAge(json_msg.optInt("age"));
			userData.setAccount(json_msg.optString("mobile_no"));
			userData.setHead(""+json_msg.optString("head"));
			userData.setGender(""+json_msg.optString("gender"));
			userData.setRemark(""+json_msg.optString("remarks"));
			userData.setAddr(json_msg.optString("addr"));
			userData.setJoinTime(json_msg.optString("join_time"));
			userData.setAllergys(json_msg.optString("allergys"));
			userData.setLabelName(json_msg.optString("label_name"));
			userData.setIdcard(json_msg.optString("idcard"));
			userData.setAllergic_drugs_his(json_msg.optString("allergic_drugs_his"));
			userData.setPrevious_his(json_msg.optString("previous_his"));
			userData.setSurgery_his(json_msg.optString("surgery_his"));
			
			// Callers test for this exact literal; any other return value is a message to show.
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	/**
	 * 患者标签保存
	 */
	public String SaveLabelPost(String json) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";

		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("SaveLabel");
		
		// The caller's JSON string is posted unchanged as the body; this method adds no fields of
		// its own.
		String str = BaseHttpUtils.httpPost(url.toString(), json);
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			// Only retcode and retmsg are read; any data in the reply is ignored.
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	public List<PatientRecordData> getRecordList() {return recordList;}
	public String getLastYMAPI() {return lastYMAPI;}
	
	/**
	 * 用户病历列表
	 */
	public String MedicalRcdGet(String mid,int page_index,String check) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("MedicalRcd");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("mid",""+mid));
		// Page numbering is whatever the caller passes; the server interprets pageindex.
		param.add(new BasicNameValuePair("pageindex",""+page_index));
		// The request asks for 20 per page, but hasNextPage below compares against the pagesize
		// echoed in pageInfo, not this constant.
		param.add(new BasicNameValuePair("pagesize","20"));

		String str = BaseHttpUtils.httpGet(url.toString(), param);
		// Counts record entries only; header entries added for year_month groups are not included.
		int _Count = 0;
		// Cleared after the request returns but before parsing, so a server error or parse failure
		// leaves the list empty, while the offline return above leaves the previous page intact.
		recordList.clear();
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			JSONArray json_list = json_data.optJSONArray("data");
			if (null != json_list && json_list.length() > 0) {
				for (int index = 0; index < json_list.length(); index++) {
					JSONObject json_obj = json_list.optJSONObject(index);
					// Updated for every group, so after the loop it holds the last group's
					// year_month for getLastYMAPI.
					lastYMAPI = json_obj.optString("year_month");
					// 与上一页最后的年月相同时不再添加年月标题
					if(StringUtil.isEmpty(check) || !lastYMAPI.equals(check)){
						// The constructor argument marks the entry kind: 0 for a year_month
						// header, 1 for a record.
						PatientRecordData data = new PatientRecordData(0);
						data.setYear_month(lastYMAPI);
						recordList.add(data);
					}
					
					JSONArray json_Array = json_obj.optJSONArray("Months");
					if(null != json_Array && json_Array.length() > 0){
						// Each record in the group adds one to _Count, whether or not its fields
						// are present.
						_Count += json_Array.length();
						for (int i = 0; i < json_Array.length(); i++) {
							JSONObject json = json_Array.optJSONObject(i);
							PatientRecordData item = new PatientRecordData(1);
							item.setId(json.optString("id"));
							// optInt gives 0 when type is missing.
							item.setType( json.optInt("type"));
							item.setRcd_time_d(json.optString("rcd_time_d"));
							item.setRcd_time_hm(json.optString("rcd_time_hm"));
							item.setDoctor_name(json.optString("doctor_name"));
							item.setCust_name(json.optString("cust_name"));
							item.setHospital_name(json.optString("hospital_name"));
							item.setContent(json.optString("content"));
							
							// files holds plain URL strings, not objects; each becomes a FileData
							// with only its URL set.
							JSONArray array = json.optJSONArray("files");
							if(null != array && array.length() > 0){
								List<FileData> list = new ArrayList<FileData>();
								for(int j = 0;j < array.length();j++){
									FileData jdata = new FileData();
									jdata.setFileUrl(""+array.optString(j));
									list.add(jdata);
								}
								// When files is absent or empty, setFileList is never called and
								// the record keeps its default file list.
								item.setFileList(list);
							}
							
							recordList.add(item);
						}
					}
				}
			}
			
			try {
				// Example: pagesize 20, with two groups holding 12 and 8 records, gives _Count 20,
				// so hasNextPage is true; with 12 and 5 records it is false. The count ignores
				// headers, so those two extra entries do not affect the result.
				int pagesize = json_data.optJSONObject("pageInfo").optInt("pagesize");
				hasNextPage =pagesize==_Count;
			}catch (Exception e){}

			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	/**
	 * 检验检查未读状态
	 */
	public String ChkUnreadGet(String mid) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("ChkUnread");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("mid",""+mid));

		String str = BaseHttpUtils.httpGet(url.toString(), param);
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			// The data field is a single boolean here, not an object; it is exposed through
			// getDataBoolean.
			mDataBoolean = json_data.optBoolean("data");
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	public List<ChkTypeData> getChkTypeList() {return chkTypeList;}
	
	/**
	 * 用户检验检查列表
	 */
	public String ChkTypeListGet(String mid) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("ChkTypeList");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("mid",""+mid));

		String str = BaseHttpUtils.httpGet(url.toString(), param);
		// Shares chkTypeList with ChkListByYearGet, so this clears any year-grouped content left
		// by that method.
		chkTypeList.clear();
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			JSONArray json_list = json_data.optJSONArray("data");
			if (null != json_list && json_list.length() > 0) {
				for (int index = 0; index < json_list.length(); index++) {
					JSONObject json_obj = json_list.optJSONObject(index);
					ChkTypeData data = new ChkTypeData();
					data.setMid(json_obj.optString("mid"));
					data.setChk_id(json_obj.optString("chk_id"));
					data.setChk_type_id(json_obj.optString("chk_type_id"));
					data.setName(json_obj.optString("name"));
					data.setLast_time(json_obj.optString("last_time"));
					// optBoolean and optInt default to false and 0 when unread or the counts are
					// missing.
					data.setUnread(json_obj.optBoolean("unread"));
					data.setChk_count(json_obj.optInt("chk_count"));
					data.setRead_count(json_obj.optInt("read_count"));
					data.setType(json_obj.optInt("type"));
					chkTypeList.add(data);
				}
			}
			
			try {
				int pagesize = json_data.optJSONObject("pageInfo").optInt("pagesize");
				// Compares pagesize against the full list size; the request sends no paging
				// parameters.
				hasNextPage =pagesize==chkTypeList.size();
			}catch (Exception e){}
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	public ChkTypeData getChkTypeData(){return chkTypeData;}
	
	/**
	 * 检验检查详情
	 */
	public String ChkDetailGet(String chk_id,String type_id,String mid) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("ChkDetail");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		// The server parameter names here are type and memberId, not type_id and mid.
		param.add(new BasicNameValuePair("chk_id",""+chk_id));
		param.add(new BasicNameValuePair("type",""+type_id));
		param.add(new BasicNameValuePair("memberId",""+mid));

		String str = BaseHttpUtils.httpGet(url.toString(), param);
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			// If data is absent, the first optString on the null object throws. The catch returns
			// the parse-error message and chkTypeData stays as the new blank instance.
			JSONObject json_obj = json_data.optJSONObject("data");
			chkTypeData = new ChkTypeData();
			chkTypeData.setChk_id(json_obj.optString("chk_id"));
			chkTypeData.setHospital_id(json_obj.optString("hospital_id"));
			
			chkTypeData.setHospital_name(json_obj.optString("hospital_name"));
			chkTypeData.setChk_remark(json_obj.optString("chk_remark"));
			chkTypeData.setChk_time(json_obj.optString("chk_time"));
			chkTypeData.setGroup_id(json_obj.optString("group_id"));
			// When items is missing or empty, setItemList is never called and the detail carries
			// no item list.
			JSONArray json_array = json_obj.optJSONArray("items");
			if(null != json_array && json_array.length() > 0){
				List<ChkTypeItem> item_list = new ArrayList<ChkTypeItem>();
				for(int j = 0;j < json_array.length();j++){
					JSONObject json = json_array.optJSONObject(j);
					ChkTypeItem item = new ChkTypeItem();
					item.setChk_demo_id(json.optString("chk_demo_id"));
					item.setChk_item(json.optString("chk_item"));
					item.setChk_item_code(json.optString("chk_item_code"));
					// Key spelled "unti" as the server sends it; it is stored through setUnti.
					item.setUnti(json.optString("unti"));
					item.setChk_value(json.optString("chk_value"));
					item_list.add(item);
				}
				chkTypeData.setItemList(item_list);
			}
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	/**
	 * 用户检验检查列表(按年份)
	 */
	public String ChkListByYearGet(String mid,String type_id) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("ChkListByYear");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("mid",""+mid));
		param.add(new BasicNameValuePair("type_id",""+type_id));

		String str = BaseHttpUtils.httpGet(url.toString(), param);
		// Clears the same list used by ChkTypeListGet before filling it with year headers and
		// items.
		chkTypeList.clear();
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			JSONArray json_list = json_data.optJSONArray("data");
			if (null != json_list && json_list.length() > 0) {
				for (int index = 0; index < json_list.length(); index++) {
					JSONObject json_obj = json_list.optJSONObject(index);
					ChkTypeData data = new ChkTypeData();
					// dataType 0 marks a year header that carries only the year; its items follow
					// it in the same flat list.
					data.setDataType(0);
					data.setYear(json_obj.optString("year"));
					chkTypeList.add(data);
					
					JSONArray json_items = json_obj.optJSONArray("items");
					if(null != json_items && json_items.length() > 0){
						for (int i = 0; i < json_items.length(); i++) {
							JSONObject json_item = json_items.optJSONObject(i);
							
							ChkTypeData item = new ChkTypeData();
							// dataType 1 marks a dated check under the preceding year header.
							item.setDataType(1);
							item.setMonthDay(json_item.optString("month_day"));
							item.setChk_id(json_item.optString("chk_id"));
							item.setUnread(json_item.optBoolean("unread"));
							
							chkTypeList.add(item);
						}
						
					}
				}
			}
			
			try {
				// Counts headers and items together. Example: one year header plus 19 items gives
				// 20, which equals a pagesize of 20 and sets hasNextPage to true.
				int pagesize = json_data.optJSONObject("pageInfo").optInt("pagesize");
				hasNextPage =pagesize==chkTypeList.size();
			}catch (Exception e){}
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	public List<FileData> getFileList() {return fileList;}
	
	/**
	 * 用户检验检查附件
	 */
	public String ChkFilesGet(String group_id) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("ChkFiles");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("group_id",""+group_id));

		String str = BaseHttpUtils.httpGet(url.toString(), param);
		// Cleared before parsing, so a failed parse leaves no files from the previous group.
		fileList.clear();
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			JSONArray json_list = json_data.optJSONArray("data");
			if (null != json_list && json_list.length() > 0) {
				for (int index = 0; index < json_list.length(); index++) {
					JSONObject json_obj = json_list.optJSONObject(index);
					FileData data = new FileData();
					// The server keys are file_path and fileid.
					data.setFileUrl(json_obj.optString("file_path"));
					data.setPkid(json_obj.optString("fileid"));
					
					fileList.add(data);
				}
			}
			
			try {
				int pagesize = json_data.optJSONObject("pageInfo").optInt("pagesize");
				hasNextPage =pagesize==fileList.size();
			}catch (Exception e){}
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	/**
	 * 保存患者备注接口
	 */
	public String savePatientRemarkPost(String patientId,String content) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("savePatientRemark");
		// The body is built here from the two arguments instead of being supplied by the caller as
		// in the other POST methods.
		JSONObject json_obj = new JSONObject();
		try {
			json_obj.put("mid", patientId);
			json_obj.put("remark", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON is serialised to text and posted as the request body.
		String str = BaseHttpUtils.httpPost(url.toString(), json_obj.toString());
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	public List<AllergyData> getAllergyList() {return allergyList;}
	
	/**
	 * 过敏史
	 */
	public String allergyHisGet(String mid,int page_index) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("allergyHis");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("mid",""+mid));
		param.add(new BasicNameValuePair("pageindex",""+page_index));
		// Fixed page size of 20; hasNextPage below compares the parsed count with the server's
		// pagesize.
		param.add(new BasicNameValuePair("pagesize","20"));

		String str = BaseHttpUtils.httpGet(url.toString(), param);
		// Cleared after the request and before parsing, so a server error yields an empty list.
		allergyList.clear();
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			JSONArray json_list = json_data.optJSONArray("data");
			if (null != json_list && json_list.length() > 0) {
				for (int index = 0; index < json_list.length(); index++) {
					JSONObject json_obj = json_list.optJSONObject(index);
					AllergyData data = new AllergyData();
					data.setPkid(json_obj.optString("pkid"));
					data.setAllergy_names(json_obj.optString("allergy_names"));
					// The server key is spelled docter_name; it is stored through setDoctor_name.
					data.setDoctor_name(json_obj.optString("docter_name"));
					data.setCreatetime(json_obj.optString("createtime"));
					
					allergyList.add(data);
				}
			}
			
			try {
				int pagesize = json_data.optJSONObject("pageInfo").optInt("pagesize");
				// Example: pagesize 20 and 20 parsed allergies give true; 7 parsed give false.
				hasNextPage =pagesize==allergyList.size();
			}catch (Exception e){}
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	public RecipeData getRecipeData(){return recipeData;}
	
	/**
	 * 电子处方详情接口
	 */
	public String electronRecipeDetailGet(String medical_id) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("electronRecipeDetail");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("medical_id",""+medical_id));
		
		String str = BaseHttpUtils.httpGet(url.toString(), param);
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			// The same data object feeds both DiagnosisUtils and the setters below, so its
			// diagnosis fields are copied first.
			JSONObject json_msg = json_data.optJSONObject("data");
			recipeData = new RecipeData();
			DiagnosisUtils.setDiagnosisData(json_msg, recipeData);
			recipeData.setCode(json_msg.optString("code"));
			// This endpoint sends date and region, whereas the unsent-recipe parsers read
			// createtime and area.
			recipeData.setDate(json_msg.optString("date"));
			recipeData.setEfileUrl(json_msg.optString("efileUrl"));
			recipeData.setName(json_msg.optString("name"));
			recipeData.setGender(json_msg.optString("gender"));
			recipeData.setAge(json_msg.optInt("age"));
			recipeData.setRegion(json_msg.optString("region"));
			// bought and disused default to false when absent.
			recipeData.setBought(json_msg.optBoolean("bought"));
			recipeData.setDisused(json_msg.optBoolean("disused"));
			
			//处方评估列表
			JSONArray json_items = json_msg.optJSONArray("rcd_result");
			if(null != json_items && json_items.length() > 0){
				List<RecipeItem> list = new ArrayList<RecipeItem>();
				for(int i = 0; i < json_items.length() ; i++){
					JSONObject json_item = json_items.optJSONObject(i);
					
					RecipeItem item = new RecipeItem();
					item.setCheckId(json_item.optInt("check_id"));
					item.setCheckResult(json_item.optString("check_result"));
					item.setRecipeId(json_item.optInt("recipelist_id"));
					list.add(item);
				}
				recipeData.setItemList(list);
			}
			// The top-level check_id and check_result become the current check;
			// InitialRecipeInfoPost reads current_check_id for the same field.
			recipeData.setCurrent_check_id(json_msg.optInt("check_id"));
			recipeData.setCurrent_check_result(json_msg.optString("check_result"));
			recipeData.setRcd_result2(json_msg.optString("rcd_result2"));
			
			//药品使用列表
			JSONArray json_drugs = json_msg.optJSONArray("druguses");
			if(null != json_drugs && json_drugs.length() > 0){
				List<DrugData> list = new ArrayList<DrugData>();
				for(int j = 0;j < json_drugs.length();j++){
					JSONObject json = json_drugs.optJSONObject(j);
					DrugData data = new DrugData();
					data.setDrugId(json.optString("drug_id"));
					data.setDrug_code(json.optString("drug_code"));
					data.setDrugName(json.optString("drug_name"));
					data.setCommonName(json.optString("common_name"));
					data.setUserNum(json.optString("use_num"));
					// use_num is stored as sent, without the trailing-zero trimming the
					// unsent-recipe parsers apply.
					data.setUser_type(""+json.optString("use_type"));
					data.setUse_cycle(""+json.optString("use_cycle"));
					data.setProducer(json.optString("producer"));
					// The use_num_name text is stored as Day_use, while day_use_num holds the
					// count.
					data.setDay_use(json.optString("use_num_name"));
					data.setDay_use_num(json.optString("day_use_num"));
					data.setUnit_name(json.optString("unit_name"));
					data.setStandard(json.optString("standard"));
					data.setQty(""+json.optString("qty"));
					data.setDosage_from(""+json.optString("dosage"));
					data.setRemark(json.optString("remark"));
					list.add(data);
				}
				recipeData.setDrugList(list);
			}
			
			recipeData.setRecipe_drname(json_msg.optString("recipe_drname"));
			// money is read with optInt, so a fractional amount loses its decimals, e.g. 12.5
			// becomes 12.
			recipeData.setMoney(json_msg.optInt("money"));
			recipeData.setCheck_drname(json_msg.optString("check_drname"));
			recipeData.setAllocate_drname(json_msg.optString("allocate_drname"));
			recipeData.setMedicine_drname(json_msg.optString("medicine_drname"));
			recipeData.setChannel(json_msg.optInt("channel"));
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	public MedicalRecordData getMedicalRecordData(){return medicalRecordData;}
	
	/**
	 * 病历详情接口
	 */
	public String medicalRcdDetailGet(String id) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("medicalRcdDetail");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		// The record id is sent as the only query parameter.
		param.add(new BasicNameValuePair("id",""+id));
		
		String str = BaseHttpUtils.httpGet(url.toString(), param);
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			JSONObject json_msg = json_data.optJSONObject("data");
			// Assigned before the first read from data, so a missing data object leaves a blank
			// medicalRecordData and a parse-error return.
			medicalRecordData = new MedicalRecordData();
			medicalRecordData.setMedical_id(json_msg.optString("medical_id"));
			medicalRecordData.setRecipe_id(json_msg.optString("recipe_id"));
			medicalRecordData.setHospital_name(json_msg.optString("hospital_name"));
			medicalRecordData.setDocter_name(json_msg.optString("docter_name"));
			medicalRecordData.setTitle(json_msg.optString("title"));
			medicalRecordData.setRcd_result(json_msg.optString("rcd_result"));
			medicalRecordData.setRcd_time(json_msg.optString("rcd_time"));
			medicalRecordData.setCheck_result(json_msg.optString("check_result"));
			
			// files is a list of URL strings; each becomes a FileData with only the URL set.
			JSONArray json_files = json_msg.optJSONArray("files");
			if(null != json_files && json_files.length() > 0){
				List<FileData> list = new ArrayList<FileData>();
				for(int j = 0;j < json_files.length();j++){
					FileData data = new FileData();
					data.setFileUrl(""+json_files.optString(j));
					list.add(data);
				}
				medicalRecordData.setFileList(list);
			}
			
			// 没有druguses时取drug_use
			JSONArray json_drugs = json_msg.optJSONArray("druguses");
			// Example: druguses present but empty falls through to drug_use; if both are missing
			// or empty, no drug list is set.
			if(null == json_drugs || json_drugs.length() == 0){
				json_drugs = json_msg.optJSONArray("drug_use");
			}
			if(null != json_drugs && json_drugs.length() > 0){
				List<DrugData> list = new ArrayList<DrugData>();
				for(int j = 0;j < json_drugs.length();j++){
					JSONObject json = json_drugs.optJSONObject(j);
					DrugData data = new DrugData();
					// Only four drug fields are kept for a medical record: name, quantity, dosage
					// and remark.
					data.setDrugName(json.optString("drug_name"));
					data.setQty(json.optString("qty"));
					data.setDosage_from(""+json.optString("dosage"));
					data.setRemark(json.optString("remark"));
					list.add(data);
				}
				medicalRecordData.setDrugList(list);
			}
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	/**
	 * 初始化处方信息Patient/InitialRecipeInfo
	 */
	public String InitialRecipeInfoPost(String jsonParam) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("InitialRecipeInfo");
		
		// The caller supplies the complete JSON body; the reply describes a recipe being prepared.
		String str = BaseHttpUtils.httpPost(url.toString(),jsonParam);
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			JSONObject json_msg = json_data.optJSONObject("data");
			
			recipeData = new RecipeData();
			// Diagnosis fields are filled from data before the fields below.
			DiagnosisUtils.setDiagnosisData(json_msg, recipeData);
			recipeData.setCode(json_msg.optString("code"));
			recipeData.setCreateTime(json_msg.optString("createtime"));
			recipeData.setName(json_msg.optString("name"));
			recipeData.setGender(json_msg.optString("gender"));
			recipeData.setAge(json_msg.optInt("age"));
			// The region value comes from the area key here, unlike the region key in
			// electronRecipeDetailGet.
			recipeData.setRegion(json_msg.optString("area"));
			// 1: 收费, 0: 不收费, -1: 未返回
			if(json_msg.has("chargeable")){
				if(json_msg.optBoolean("chargeable"))
					recipeData.setChargeable(1);
				else
					recipeData.setChargeable(0);
			} else
				recipeData.setChargeable(-1);
			// Falls back to 3 when daysBefore is missing or not a number.
			recipeData.setDaysBefore(json_msg.optInt("daysBefore", 3));
			recipeData.setChannel(json_msg.optInt("channel"));
			// Reads current_check_id and current_check_result, not the check_id and check_result
			// used by the other recipe parsers.
			recipeData.setCurrent_check_id(json_msg.optInt("current_check_id"));
			recipeData.setCurrent_check_result(json_msg.optString("current_check_result"));
			
			JSONArray json_items = json_msg.optJSONArray("rcd_result");
			if(null != json_items && json_items.length() > 0){
				List<RecipeItem> list = new ArrayList<RecipeItem>();
				for(int i = 0; i < json_items.length() ; i++){
					JSONObject json = json_items.optJSONObject(i);
					RecipeItem item = new RecipeItem();
					item.setCheckId(json.optInt("check_id"));
					item.setCheckResult(json.optString("check_result"));
					item.setRecipeId(json.optInt("recipelist_id"));
					// Each evaluation item also gets per-item diagnosis data copied from the same
					// object.
					DiagnosisUtils.setRcdDiagnosisData(json, item);
					list.add(item);
				}
				recipeData.setItemList(list);
			}
			recipeData.setRcd_result2(json_msg.optString("rcd_result2"));
						
			JSONArray json_drugs = json_msg.optJSONArray("druguses");
			if(null != json_drugs && json_drugs.length() > 0){
				List<DrugData> list;
				list = new ArrayList<DrugData>();
				list.clear();
				for(int j = 0;j < json_drugs.length();j++){
					JSONObject json = json_drugs.optJSONObject(j);
					DrugData data = new DrugData();
					data.setDrugId(json.optString("drugid"));
					data.setDrug_code(json.optString("drug_code"));
					data.setDrugName(json.optString("drug_name"));
					data.setCommonName(json.optString("common_name"));
					// Trailing zeros after a decimal point are stripped so the count reads as a
					// whole number, e.g. "2.00" becomes "2" and "3.0" becomes "3", while "2.50"
					// stays unchanged.
					data.setUserNum(json.optString("use_num").replaceAll("\\.0+$", ""));
					data.setUser_type(""+json.optString("use_type"));
					data.setDays(json.optInt("days"));//药品天数
					data.setUse_cycle(""+json.optString("use_cycle"));//利用周期
					data.setProducer(json.optString("producer"));
					data.setDay_use(json.optString("use_num_name"));//用药用量对应中文描述名称
					data.setDay_use_num(json.optString("day_use_num"));//用药日服用次数
					data.setUnit_name(json.optString("unit_name"));
					data.setStandard(json.optString("standard"));
					data.setDosage_from(""+json.optString("dosage"));
					data.setRemark(json.optString("remark"));
					data.setStatus(json.optInt("status"));
					data.setPrice(json.optString("price"));
					data.setAvailableQty(json.optInt("availableQty"));
					// Stock fields are copied from the same drug object after availableQty has
					// been set.
					StocksUtls.setStocksJson(json, data);
					
					data.setAvailableQty_B(json.optInt("availableQty_B"));
						data.setWarehouseName(json.optString("warehouseName"));
					data.setYfWarehouseName(json.optString("yfWarehouseName"));
					data.setSplitOrder(json.optBoolean("isSplitOrder"));
						data.setPromotionId(json.optString("promotionId"));
						// An empty promotionId means no promotion. A non-empty one splits the
						// quantity into promoted and regular parts.
						if(StringUtil.isEmpty(data.getPromotionId())){
							data.setPromotion(false);
						}else {
							data.setPromotion(true);
							data.setPromotionPriceNum(json.optInt("promotionNum"));
							data.setPromotionPrice(json.optString("promotionPrice"));
							// Regular count is the total minus the promoted count, e.g. use_num
							// "5.00" trimmed to "5" with promotionNum 2 gives 3 at the normal
							// price. A use_num that is still not an integer, such as "2.50", makes
							// parseInt throw, and the whole call returns the parse-error message.
							data.setNormalPriceNum(Integer.parseInt(data.getUserNum())
									- data.getPromotionPriceNum());
							// The regular portion is priced at the drug's ordinary price.
							data.setNormalPrice(data.getPrice());
							data.setPromotionPrice(json.optString("promotionPrice"));
							data.setPromotionClass(json.optString("promotionClass"));
						}

					list.add(data);
				}
				recipeData.setDrugList(list);
			}
			
			// The json_items variable is reused for the market bundles.
			json_items = json_msg.optJSONArray("markets");
			ArrayList<Markets> marketsList;
			if(null != json_items && json_items.length() > 0){
				marketsList = new ArrayList<Markets>();
				marketsList.clear();
				for(int i = 0; i < json_items.length() ; i++){
					JSONObject json = json_items.optJSONObject(i);
					Markets markets = new Markets();
					markets.setMarketId(json.optString("id"));
					markets.setMarketPrice(json.optString("marketPrice"));
					// num is read as an int and stored as text, so a missing num becomes "0".
					markets.setNum(String.valueOf(json.optInt("num")));
					JSONArray json_marketDrugs = json.optJSONArray("marketDrugs");
					if(null != json_marketDrugs && json_marketDrugs.length() > 0){
						List<DrugData> drugList;
						drugList = new ArrayList<DrugData>();
						drugList.clear();
						for(int j = 0;j < json_marketDrugs.length();j++){
							JSONObject jo = json_marketDrugs.optJSONObject(j);
							DrugData data = new DrugData();
							data.setMarket(true);
							data.setMarketId(markets.getMarketId());
							data.setMartketDrugid(jo.optString("drugid"));
							// The display name combines both names, e.g. drug_name A and
							// common_name B give "A(B)".
							data.setMarketDrugName(jo.optString("drug_name")+"("+jo.optString("common_name")+")");
							data.setMarketDrugUnitNum(String.valueOf(jo.optInt("use_num")));
							// Total quantity is the per-bundle use_num times the bundle count,
							// e.g. use_num 2 and num 3 give "6".
							data.setMarketDrugLastNum(String.valueOf
									(Integer.valueOf(data.getMarketDrugUnitNum())*
											Integer.valueOf(Integer.valueOf(markets.getNum()))));
							data.setMartketUseType(""+jo.optString("use_type"));
							data.setMarketDrugProducer(jo.optString("producer"));
							data.setMartketUsenumName(jo.optString("use_num_name"));
							data.setMartketDayuseNum(jo.optString("day_use_num"));
							data.setMartketuseNum(String.valueOf(jo.optInt("use_num")));
							data.setMarketDrugStandard(jo.optString("standard"));
							data.setMartketUnitName(jo.optString("unit_name"));
							data.setMarketDrugPrice(jo.optString("price"));
							drugList.add(data);
						}
						markets.setDrugList(drugList);
					}
					marketsList.add(markets);
				}
				recipeData.setMarketList(marketsList);
			}
			//save recommendList
			JSONArray recommenListArray = json_msg.optJSONArray("recommenList");
			// ListUtils.isEmpty is applied to the JSONArray; the list is built only when it has
			// entries.
			if(!ListUtils.isEmpty(recommenListArray)){
				List<RecommenDrugBean> reList = new ArrayList<RecommenDrugBean>();
				for (int i = 0; i < recommenListArray.length(); i++) {
					JSONObject jo = recommenListArray.optJSONObject(i);
					// Null entries, where an element is not an object, are skipped.
					if(jo != null){
						RecommenDrugBean r = new RecommenDrugBean();
						r.setCommodityId(jo.optString("commodityId"));
						r.setCommonName(jo.optString("commonName"));
						r.setDrugId(jo.optInt("drugId", 0));
						r.setDrugName(jo.optString("drugName"));
						r.setPicPath(jo.optString("picPath"));
						r.setPrice(jo.optString("price"));
						r.setProducer(jo.optString("producer"));
						// The recommended quantity seeds both quantity and the selected count,
						// with 0 when absent.
						r.setQuantity(jo.optInt("quantity", 0));
						r.setSelCount(jo.optInt("quantity", 0));
						r.setStandard(jo.optString("standard"));
						reList.add(r);
					}
				}
				recipeData.setRecommenList(reList);
			}
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	/**
	 * 未发送处方详情Doctor/UnSendRecipeDetail
	 */
	public String getUnSendRecipeDetailByRecipeId(String recipe_id){
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		// The only endpoint in this class under Doctor/ rather than Patient/.
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append("Doctor/").append("UnSendRecipeDetail");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("recipe_id",""+recipe_id));

		String str = BaseHttpUtils.httpGet(url.toString(), param);
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			JSONObject json_msg = json_data.optJSONObject("data");
			// Replaces any recipeData from earlier calls before any field is read.
			recipeData = new RecipeData();
			recipeData.setCode(json_msg.optString("code"));
			recipeData.setCreateTime(json_msg.optString("createtime"));
			recipeData.setName(json_msg.optString("name"));
			recipeData.setGender(json_msg.optString("gender"));
			recipeData.setAge(json_msg.optInt("age"));
			// 1: 收费, 0: 不收费, -1: 未返回
			if(StringUtil.isEmpty(json_msg.optString("chargeable"))){
				recipeData.setChargeable(-1);
			} else {
				if(Boolean.valueOf(json_msg.optBoolean("chargeable")))
					recipeData.setChargeable(1);
				else
					recipeData.setChargeable(0);
			}
			recipeData.setDaysBefore(json_msg.optInt("daysBefore", 3));
			recipeData.setRegion(json_msg.optString("area"));
			// This endpoint also returns the patient id, stored with the recipe.
			recipeData.setPatientId(json_msg.optString("mid"));
			recipeData.setChannel(json_msg.optInt("channel"));
			// Here the current check comes from check_id and check_result.
			recipeData.setCurrent_check_id(json_msg.optInt("check_id"));
			recipeData.setCurrent_check_result(json_msg.optString("check_result"));
			// Diagnosis fields are copied after the basic fields, from the same data object.
			DiagnosisUtils.setDiagnosisData(json_msg, recipeData);
			JSONArray json_drugs = json_msg.optJSONArray("druguses");
			if(null != json_drugs && json_drugs.length() > 0){
				List<DrugData> list;
				list = new ArrayList<DrugData>();
				for(int j = 0;j < json_drugs.length();j++){
					JSONObject json = json_drugs.optJSONObject(j);
					DrugData data = new DrugData();
					data.setDrugId(json.optString("drugid"));
					data.setDrug_code(json.optString("drug_code"));
					data.setDrugName(json.optString("drug_name"));
					data.setCommonName(json.optString("common_name"));
					// Same trimming as in InitialRecipeInfoPost: "4.0" becomes "4".
					data.setUserNum(json.optString("use_num").replaceAll("\\.0+$", ""));
					data.setUser_type(""+json.optString("use_type"));
					data.setDays(json.optInt("days"));//药品天数
					data.setUse_cycle(""+json.optString("use_cycle"));//利用周期
					data.setProducer(json.optString("producer"));
					data.setDay_use(json.optString("use_num_name"));//用药用量对应中文描述名称
					data.setDay_use_num(json.optString("day_use_num"));//用药日服用次数
					data.setUnit_name(json.optString("unit_name"));
					data.setStandard(json.optString("standard"));
					data.setDosage_from(""+json.optString("dosage"));
					data.setRemark(json.optString("remark"));
					data.setPrice(json.optString("price"));
					data.setAvailableQty(json.optInt("availableQty"));
					StocksUtls.setStocksJson(json, data);
					data.setAvailableQty_B(json.optInt("availableQty_B"));
					data.setWarehouseName(json.optString("warehouseName"));
					data.setYfWarehouseName(json.optString("yfWarehouseName"));
					data.setSplitOrder(json.optBoolean("isSplitOrder"));
					data.setPromotionId(json.optString("promotionId"));
					if(StringUtil.isEmpty(data.getPromotionId())){
						data.setPromotion(false);
					}else {
						data.setPromotion(true);
						data.setPromotionPriceNum(json.optInt("promotionNum"));
						data.setPromotionPrice(json.optString("promotionPrice"));
						// Same split as in InitialRecipeInfoPost, e.g. 5 total with 2 promoted
						// leaves 3 regular; a use_num that is not an integer makes parseInt throw
						// into the parse-error return.
						data.setNormalPriceNum(Integer.parseInt(data.getUserNum())
								- data.getPromotionPriceNum());
						data.setNormalPrice(data.getPrice());
						data.setPromotionClass(json.optString("promotionClass"));
					}

					list.add(data);
				}
				recipeData.setDrugList(list);
			}
			
			JSONArray json_items = json_msg.optJSONArray("markets");
			ArrayList<Markets> marketsList;
			if(null != json_items && json_items.length() > 0){
				marketsList = new ArrayList<Markets>();
				for(int i = 0; i < json_items.length() ; i++){
					JSONObject json = json_items.optJSONObject(i);
					Markets markets = new Markets();
					markets.setMarketId(json.optString("id"));
					markets.setMarketPrice(json.optString("marketPrice"));
					markets.setNum(String.valueOf(json.optInt("num")));
					JSONArray json_marketDrugs = json.optJSONArray("marketDrugs");
					if(null != json_marketDrugs && json_marketDrugs.length() > 0){
						List<DrugData> drugList;
						drugList = new ArrayList<DrugData>();
						for(int j = 0;j < json_marketDrugs.length();j++){
							JSONObject jo = json_marketDrugs.optJSONObject(j);
							DrugData data = new DrugData();
							data.setMarket(true);
							data.setMarketId(markets.getMarketId());
							data.setMartketDrugid(jo.optString("drugid"));
							data.setMarketDrugName(jo.optString("drug_name")+"("+jo.optString("common_name")+")");
							// use_num is read as a string and stripped of ".00" and then ".0",
							// e.g. "2.00" becomes "2" and "4.0" becomes "4", so Integer.valueOf on
							// the next line can parse it.
							data.setMarketDrugUnitNum(jo.optString("use_num").replace(".00", "").replace(".0", ""));
							// Example: unit count "2" with market num "3" gives a total of "6".
							data.setMarketDrugLastNum(String.valueOf((Integer.valueOf(data.getMarketDrugUnitNum())
									* Integer.valueOf(Integer.valueOf(markets.getNum())))));
							data.setMartketUseType(""+jo.optString("use_type"));
							data.setMarketDrugProducer(jo.optString("producer"));
							data.setMartketUsenumName(jo.optString("use_num_name"));
							data.setMartketDayuseNum(jo.optString("day_use_num"));
							data.setMarketDrugStandard(jo.optString("standard"));
							data.setMartketUnitName(jo.optString("unit_name"));
							// The standard is written to both the market field and the general
							// Standard field.
							data.setStandard(jo.optString("standard"));
							data.setMarketDrugPrice(jo.optString("price"));
							drugList.add(data);
						}
						markets.setDrugList(drugList);
					}
					marketsList.add(markets);
				}
				recipeData.setMarketList(marketsList);
			}
			//save recommendList
			JSONArray recommenListArray = json_msg.optJSONArray("recommenList");
			// Built the same way as in InitialRecipeInfoPost and stored on recipeData.
			if(!ListUtils.isEmpty(recommenListArray)){
				List<RecommenDrugBean> reList = new ArrayList<RecommenDrugBean>();
				for (int i = 0; i < recommenListArray.length(); i++) {
					JSONObject jo = recommenListArray.optJSONObject(i);
					if(jo != null){
						RecommenDrugBean r = new RecommenDrugBean();
						r.setCommodityId(jo.optString("commodityId"));
						r.setCommonName(jo.optString("commonName"));
						r.setDrugId(jo.optInt("drugId", 0));
						r.setDrugName(jo.optString("drugName"));
						r.setPicPath(jo.optString("picPath"));
						r.setPrice(jo.optString("price"));
						r.setProducer(jo.optString("producer"));
						r.setQuantity(jo.optInt("quantity", 0));
						r.setSelCount(jo.optInt("quantity", 0));
						r.setStandard(jo.optString("standard"));
						reList.add(r);
					}
				}
				recipeData.setRecommenList(reList);
			}
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	public List<DrugData> getDrugList(){return drugList;}
	
	/**
	 * 药品使用列表Patient/recipeDruguse
	 */
	public String recipeDruguseGet(String mid,String recipeid,String check_id) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("recipeDruguse");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("mid",""+mid));
		// The recipeid and check_id parameters are sent only when non-empty and not "0"; for
		// example, recipeid "0" sends just mid.
		if(!StringUtil.isEmpty(recipeid) && !recipeid.equals("0"))
			param.add(new BasicNameValuePair("recipeid",""+recipeid));
		if(!StringUtil.isEmpty(check_id) && !check_id.equals("0"))
			param.add(new BasicNameValuePair("check_id",""+check_id));

		String str = BaseHttpUtils.httpGet(url.toString(), param);
		// Cleared after the request and before parsing, so a server error yields an empty list.
		drugList.clear();
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			// Unlike the list endpoints above, data is an object holding markets, druguses and
			// recommenList.
			JSONObject json_msg = json_data.optJSONObject("data");
			
			JSONArray json_items = json_msg.optJSONArray("markets");//获取markets列表
			if(null != json_items && json_items.length() > 0){
				List<Markets> marketsList = new ArrayList<Markets>();
				marketsList.clear();
				for(int i = 0; i < json_items.length() ; i++){
					JSONObject json = json_items.optJSONObject(i);
					Markets markets = new Markets();
					markets.setMarketId(json.optString("id"));
					markets.setMarketPrice(json.optString("marketPrice"));
					markets.setNum(String.valueOf(json.optInt("num")));
					JSONArray json_marketDrugs = json.optJSONArray("marketDrugs");
					if(null != json_marketDrugs && json_marketDrugs.length() > 0){
						List<DrugData> drugList;
						drugList = new ArrayList<DrugData>();
						drugList.clear();
						for(int j = 0;j < json_marketDrugs.length();j++){
							JSONObject jo = json_marketDrugs.optJSONObject(j);
							DrugData data = new DrugData();
							data.setMarket(true);
							data.setMarketId(markets.getMarketId());
							data.setMartketDrugid(jo.optString("drugid"));
							data.setMarketDrugName(jo.optString("drug_name")+"("+jo.optString("common_name")+")");
							// use_num is read as an int, so the unit count text is always
							// parseable by Integer.valueOf on the next line.
							data.setMarketDrugUnitNum(String.valueOf(jo.optInt("use_num")));
							data.setMarketDrugLastNum(String.valueOf
									(Integer.valueOf(data.getMarketDrugUnitNum())*
											Integer.valueOf(Integer.valueOf(markets.getNum()))));
							data.setMartketUseType(""+jo.optString("use_type"));
							data.setMarketDrugProducer(jo.optString("producer"));
							data.setMartketUsenumName(jo.optString("use_num_name"));
							data.setMartketDayuseNum(jo.optString("day_use_num"));
							data.setMartketuseNum(String.valueOf(jo.optInt("use_num")));
							data.setMarketDrugStandard(jo.optString("standard"));
							data.setMartketUnitName(jo.optString("unit_name"));
							data.setMarketDrugPrice(jo.optString("price"));
							drugList.add(data);
						}
						markets.setDrugList(drugList);
					}
					marketsList.add(markets);
				}
				// Copies each parsed market into application-wide selection state.
				if(!ListUtils.isEmpty(marketsList)){
					for(Markets m : marketsList){
						//填充
						BwMarkDrugBean b = new BwMarkDrugBean();
						b.setMarketId(m.getMarketId());
						// num was stored from optInt, so it always parses back to an int.
						b.setNum(Integer.valueOf(m.getNum()));
						b.setPrice(m.getMarketPrice());
						// Only a marketId not yet in selMarketInfoList is registered and has its
						// drugs added to drugList. Calling again with the same markets adds
						// nothing, e.g. a second call returns only drugs that are new to the maps.
						if(!BWApplication.selMarketInfoList.containsKey(m.getMarketId())){
							BWApplication.selMarketInfoList.put(m.getMarketId(), b);
							BWApplication.selMarketDrugList.put(m.getMarketId(), m.getDrugList());
							drugList.addAll(m.getDrugList());
						}
					}
				}
			}
			
			// Plain drugs are parsed after the markets, so in drugList they follow any newly added
			// market drugs.
			JSONArray json_drugs = json_msg.optJSONArray("druguses");
			if(null != json_drugs && json_drugs.length() > 0){
				for(int i = 0;i < json_drugs.length(); i++){
					JSONObject json = json_drugs.optJSONObject(i);
					DrugData data = new DrugData();
					data.setDrugName(json.optString("drug_name"));
					data.setCommonName(json.optString("common_name"));
					data.setDrugId(json.optString("drugid"));
					data.setDrug_code(json.optString("drug_code"));
					data.setUserNum(json.optString("use_num").replaceAll("\\.0+$", ""));
					data.setRemark(json.optString("remark"));
					data.setProducer(json.optString("producer"));
					data.setDosage_from(""+json.optString("dosage"));
					data.setUser_type(""+json.optString("use_type"));
					data.setUse_cycle(""+json.optString("use_cycle"));
					// This endpoint's usage text comes from the day_use key, not use_num_name as
					// in the other parsers.
					data.setDay_use(json.optString("day_use"));
					data.setDay_use_num(json.optString("day_use_num"));
					data.setUnit_name(json.optString("unit_name"));
					data.setStandard(json.optString("standard"));
					data.setPrice(json.optString("price"));
					data.setAvailableQty(json.optInt("availableQty"));
					// Qty keeps the raw use_num text, while UserNum holds the trimmed form.
					data.setQty(json.optString("use_num"));
					data.setWarehouseName(json.optString("warehouseName"));
					StocksUtls.setStocksJson(json, data);
					data.setAvailableQty_B(json.optInt("availableQty_B"));
					data.setYfWarehouseName(json.optString("yfWarehouseName"));
					data.setSplitOrder(json.optBoolean("isSplitOrder"));
					data.setPromotionId(json.optString("promotionId"));
					if(StringUtil.isEmpty(data.getPromotionId())){
						data.setPromotion(false);
					}else {
						data.setPromotion(true);
						data.setPromotionPriceNum(json.optInt("promotionNum"));
						data.setPromotionPrice(json.optString("promotionPrice"));
						// Regular count equals the total minus the promoted count, e.g. 4 and 1
						// give 3; a non-integer use_num throws into the parse-error return.
						data.setNormalPriceNum(Integer.parseInt(data.getUserNum())
								- data.getPromotionPriceNum());
						data.setNormalPrice(data.getPrice());
						data.setPromotionPrice(json.optString("promotionPrice"));
						data.setPromotionClass(json.optString("promotionClass"));
					}
					
					try {
						data.setStatus(json.optInt("status"));
					} catch (Exception e) {
						data.setStatus(1);
					}
					// Drugs are de-duplicated app-wide by drugId: one already in selectDrugHm is
					// neither re-registered nor added to drugList.
					if(!BWApplication.selectDrugHm.containsKey(data.getDrugId())){
						BWApplication.selectDrugHm.put(data.getDrugId(), data);
						drugList.add(data);
					}
				}
			}
			
			JSONArray recommenListArray = json_msg.optJSONArray("recommenList");
			if(!ListUtils.isEmpty(recommenListArray)){
				// The shared recommendation map is cleared only when the reply carries a non-empty
				// recommenList, so an empty or missing list keeps the earlier selection.
				BWApplication.selWestDrugList.clear();
				for (int i = 0; i < recommenListArray.length(); i++) {
					JSONObject jo = recommenListArray.optJSONObject(i);
					if(jo != null){
						RecommenDrugBean r = new RecommenDrugBean();
						r.setCommodityId(jo.optString("commodityId"));
						r.setCommonName(jo.optString("commonName"));
						r.setDrugId(jo.optInt("drugId", 0));
						r.setDrugName(jo.optString("drugName"));
						r.setPicPath(jo.optString("picPath"));
						r.setPrice(jo.optString("price"));
						r.setProducer(jo.optString("producer"));
						r.setQuantity(jo.optInt("quantity", 0));
						r.setSelCount(jo.optInt("quantity", 0));
						r.setStandard(jo.optString("standard"));
						
						// Keyed by commodityId, so a later entry with the same commodityId
						// replaces an earlier one.
						BWApplication.selWestDrugList.put(r.getCommodityId(), r);
					}
				}
			}
			
			try {
				int pagesize = json_data.optJSONObject("pageInfo").optInt("pagesize");
				// drugList counts both the newly added market drugs and the plain drugs, so market
				// entries affect this comparison.
				hasNextPage =pagesize==drugList.size();
			}catch (Exception e){
				e.printStackTrace();
			}
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	public TrendData getTrendData(){return trendData;}
	
	/**
	 * 趋势图取值Patient/chkTrend
	 */
	public String chkTrendPost(String jsonParam) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("chkTrend");
		
		// The caller supplies the full JSON body describing which trend to fetch.
		String str = BaseHttpUtils.httpPost(url.toString(),jsonParam);
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			JSONObject json_msg = json_data.optJSONObject("data");
			// Replaced before parsing, so a missing data object leaves an empty TrendData and a
			// parse-error return.
			trendData = new TrendData();
			
			// The date axis is kept as plain strings in reply order.
			JSONArray json_dates = json_msg.optJSONArray("dates");
			if(null != json_dates && json_dates.length() > 0){
				List<String> list = new ArrayList<String>();
				for(int d = 0;d < json_dates.length(); d++){
					list.add(json_dates.optString(d));
				}
				trendData.setDateList(list);
			}
			
			JSONArray json_items = json_msg.optJSONArray("items");
			if(null != json_items && json_items.length() > 0){
				List<TrendData> items = new ArrayList<TrendData>();
				for(int i = 0; i < json_items.length() ; i++){
					TrendData item = new TrendData();
					// Each item pairs a check item id and name with its list of values.
					JSONObject json = json_items.optJSONObject(i); 
					item.setChk_demo_id(json.optString("chk_demo_id"));
					item.setChk_demo_name(json.optString("chk_demo_name"));
					JSONArray json_values = json.optJSONArray("chk_values");
					if(null != json_values && json_values.length() > 0){
						List<Integer> values = new ArrayList<Integer>();
						for(int v = 0;v < json_values.length();v++){
							// optInt turns a non-numeric value into 0 and truncates a decimal,
							// e.g. 5.8 becomes 5.
							values.add(json_values.optInt(v));
						}
						item.setChk_value_list(values);
					}
					items.add(item);
				}
				trendData.setItemList(items);
				
			}			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	public List<ChkTypeItem> getChkDemoList(){return chkDemoList;}
	
	/**
	 * 获取检验检查服务单项
	 */
	public String chkDemoItemsGet(String chk_type_id) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("chkDemoItems");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		// The check type id is the only parameter; no paging is requested.
		param.add(new BasicNameValuePair("chk_type_id",""+chk_type_id));

		String str = BaseHttpUtils.httpGet(url.toString(), param);
		// Cleared after the request and before parsing, so a server error yields an empty list.
		chkDemoList.clear();
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			JSONArray json_list = json_data.optJSONArray("data");
			if (null != json_list && json_list.length() > 0) {
				for (int index = 0; index < json_list.length(); index++) {
					JSONObject json_obj = json_list.optJSONObject(index);
					ChkTypeItem item = new ChkTypeItem();
					// The item's pkid is stored as its chk_demo_id, matching the id field used in
					// check details and trends.
					item.setChk_demo_id(json_obj.optString("pkid"));
					item.setChk_item(json_obj.optString("chk_item"));
					item.setChk_item_code(json_obj.optString("chk_item_code"));
					
					chkDemoList.add(item);
				}
			}
			
			try {
				int pagesize = json_data.optJSONObject("pageInfo").optInt("pagesize");
				// Compares the server's pagesize with the number of items parsed; a missing
				// pageInfo is printed and the previous flag stays.
				hasNextPage =pagesize==chkDemoList.size();
			}catch (Exception e){
				e.printStackTrace();
			}
			
			return "Request Success";
				
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	/**
	 * 添加诊断信息Patient/AddPatientDiagnosis
	 */
	public String AddPatientDiagnosisPost(String json) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("AddPatientDiagnosis");
		
		// The caller's JSON is posted as the body; only retcode and retmsg are read from the
		// reply.
		String str = BaseHttpUtils.httpPost(url.toString(),json);
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			
			// Nothing from data is kept; callers refetch with GetPatientDiagnosisGet to see the
			// stored diagnosis.
			return "Request Success";
			
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	/**
	 * 编辑诊断信息Patient/EditPatientDiagnosis
	 */
	public String EditPatientDiagnosisPost(String json) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("EditPatientDiagnosis");
		
		// Same flow as AddPatientDiagnosisPost, against the edit endpoint.
		String str = BaseHttpUtils.httpPost(url.toString(),json);
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			return "Request Success";
			
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	public DiagnosisData getDiagnosisData(){return diagnosisData;}
	
	/**
	 * 查看诊断信息Patient/GetPatientDiagnosis
	 */
	public String GetPatientDiagnosisGet(String mid) {
		if (!ListenNetState.haveInternet())
			return "网络连接失败，请检查网络设置";
		
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL).append(CONTROLLER).append("GetPatientDiagnosis");
		List<BasicNameValuePair> param = new LinkedList<BasicNameValuePair>();
		// The argument is sent under the parameter name pkid.
		param.add(new BasicNameValuePair("pkid",""+mid));

		String str = BaseHttpUtils.httpGet(url.toString(), param);
		try {
			JSONObject json_data = new JSONObject(str);
			mResponseCode = json_data.optInt("retcode");
			if (0 != mResponseCode) {
				if (!StringUtil.isEmpty(json_data.optString("retmsg"))) {
					return json_data.optString("retmsg");
				} else {
					return "请求失败,错误码:" + mResponseCode;
				}
			}
			// Created before the data check, so a reply with no data still leaves a non-null,
			// empty diagnosisData.
			diagnosisData = new DiagnosisData();
			JSONObject json_msg = json_data.optJSONObject("data");
			if(json_msg != null){
				diagnosisData.setPkid(json_msg.optString("pkid"));
				diagnosisData.setCreatetime(json_msg.optString("createtime"));
				diagnosisData.setContent(json_msg.optString("content"));
				// can_edit defaults to true when absent.
				diagnosisData.setCan_edit(json_msg.optBoolean("can_edit",true));
			}
			
			// Files are read only when data exists; otherwise no file list is set.
			JSONArray json_files = json_msg != null ? json_msg.optJSONArray("files") : null;
			if(null != json_files && json_files.length() > 0){
				List<FileData> list = new ArrayList<FileData>();
				for(int j = 0;j < json_files.length();j++){
					// Each file entry is an object here, unlike the plain URL strings used for
					// medical record files.
					JSONObject json = json_files.optJSONObject(j);
					FileData f = new FileData();
					f.setPkid(json.optString("pkid"));
					f.setFileUrl(json.optString("file_path"));
					f.setDiagnosis_id(json.optString("diagnosis_id"));
					f.setCreatetime(json.optString("createtime"));
					list.add(f);
				}
				diagnosisData.setFileList(list);
			}
			
			return "Request Success";
			
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
}
