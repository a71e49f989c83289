/*
 * Wraps the server's Doctor endpoints. Each public request method first checks connectivity. It
 * then builds a URL from ConstData.GENERAL_URL, the Doctor/ segment and an endpoint name, sends
 * either a GET with name-value pairs or a POST with a JSON body through BaseHttpUtils, and parses
 * the reply. Every request method returns a status string instead of data: "Request Success" when
 * retcode is 0, otherwise the server's retmsg, a generic failure text carrying the code, a
 * parse-failure text when parsing throws, or a network-failure text when offline. Parsed results
 * land in instance fields that callers read through the matching getter after the call. Several of
 * those fields (mResponseCode, hasNextPage, dataContent, dataBoolean, recipeData, patientList,
 * chufangList, scheduleList) are written by more than one method, so a getter reflects whichever
 * of those requests ran last.
 */
package com.elrivia.be.presenter.api;

import android.text.TextUtils;

import com.elrivia.be.ConstData;
import com.elrivia.be.act.index.circle.TreeNode;
import com.elrivia.be.act.westdrug.bean.RecommenDrugBean;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.data.BankData;
import com.elrivia.be.presenter.data.ChufangData;
import com.elrivia.be.presenter.data.ChufangItem;
import com.elrivia.be.presenter.data.CircleData;
import com.elrivia.be.presenter.data.DiseaseData;
import com.elrivia.be.presenter.data.DoctorData;
import com.elrivia.be.presenter.data.DrScheduleData;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.EvaluateData;
import com.elrivia.be.presenter.data.HeartData;
import com.elrivia.be.presenter.data.LabelData;
import com.elrivia.be.presenter.data.MedicalData;
import com.elrivia.be.presenter.data.MedicalRecordData;
import com.elrivia.be.presenter.data.NoticeData;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.presenter.data.PointData;
import com.elrivia.be.presenter.data.PointDetailData;
import com.elrivia.be.presenter.data.PointItem;
import com.elrivia.be.presenter.data.RecipeData;
import com.elrivia.be.presenter.data.RecipeItem;
import com.elrivia.be.presenter.data.ReplyData;
import com.elrivia.be.presenter.data.RewardData;
import com.elrivia.be.presenter.data.SaleInfoData;
import com.elrivia.be.presenter.data.SignData;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.presenter.data.XufangData;
import com.elrivia.be.presenter.data.XufangItem;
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

public class DoctorApi extends BaseApi{
	/**
	 * Path segment placed between ConstData.GENERAL_URL and each endpoint name, so every URL built
	 * here has the form GENERAL_URL + "Doctor/" + endpoint, for example GENERAL_URL +
	 * "Doctor/Banklist".
	 */
	private static final String CONTROLLER = "Doctor/";
	/**
	 * Holds the retcode of the most recent reply that was parsed far enough to read it. It reads
	 * 200 only until the first such reply. An offline return, or a reply that fails to parse as
	 * JSON, leaves the previous value in place.
	 */
	private int mResponseCode = 200;
	/**
	 * Shared paging flag written by most list requests, whichever endpoint they call. It is true
	 * when the reply's pageInfo.pagesize equals the number of items just parsed: pagesize 20 with
	 * 20 items gives true, with 13 items gives false. When pageInfo is absent, the inner try fails
	 * and the previous value stays.
	 */
	private boolean hasNextPage = false;
	private MedicalData medicalData;
	
	/**
	 * Read after a request to tell a server rejection (nonzero retcode) apart from a parse or
	 * network failure, which do not update it; nothing resets it between calls.
	 */
	public int getResponseCode() {
		return mResponseCode;
	}

	/**
	 * Reports only the last list request that reached its paging step, so check it right after the
	 * list call whose paging matters.
	 */
	public boolean hasNextPage() {
		return hasNextPage;
	}
	
	
	/** 我的银行卡 */
	private List<BankData> bankList = new ArrayList<BankData>();

	/**
	 * Returns the live list that BanklistGet clears and refills, not a copy, so a reference kept
	 * across calls sees the newest contents, including the empty state after a failed reload.
	 */
	public List<BankData> getBankList() {
		return bankList;
	}

	/**
	 * Loads the doctor's bank cards with a parameterless GET. The cards are not at the top of
	 * data: only the first element of the data array is read, and its items array supplies the
	 * cards, so any further elements of data are ignored. If that first element has no items
	 * array, the loop throws on the null array and the method returns the parse-failure text with
	 * bankList empty.
	 */
	public String BanklistGet() {
		// Returns before any request, so bankList and the shared fields keep their previous
		// contents when offline; the same guard opens every request method below.
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		// The URL is assembled with no query parameters; the empty pair list below is still passed
		// because httpGet takes one.
		StringBuilder BanklistGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("Banklist");
		List<BasicNameValuePair> paramsBanklistGet = new LinkedList<BasicNameValuePair>();
		String BanklistGetJson = BaseHttpUtils
				.httpGet(BanklistGetUrl.toString(), paramsBanklistGet);
		// Cleared after the HTTP call but before parsing, so every outcome past this point
		// (success, server error or parse failure) leaves only this reply's cards in the list, or
		// none at all.
		bankList.clear();
		try {
			JSONObject BanklistGetObject = new JSONObject(BanklistGetJson);
			// Stored before branching so getResponseCode matches this reply on both paths. optInt
			// gives 0 for a missing or non-numeric retcode, so such a reply takes the success
			// branch.
			mResponseCode = BanklistGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray dataArray_Sales = BanklistGetObject.optJSONArray("data");
				if (dataArray_Sales != null && dataArray_Sales.length() > 0) {
					// The array is non-empty here, so index 0 exists; optJSONObject still returns
					// null if that element is not an object, and the next line then throws into
					// the outer catch.
					JSONObject dataItemObj = dataArray_Sales.optJSONObject(0);
					JSONArray data_itemsArray = dataItemObj.optJSONArray("items");

					// Each element becomes one BankData in reply order; a missing key reads as an
					// empty string or false through the opt accessors rather than failing.
					for (int i = 0; i < data_itemsArray.length(); i++) {
						JSONObject data_items = data_itemsArray.optJSONObject(i);
						BankData bankData = new BankData();
						bankData.setPkid(data_items.optString("pkid"));
						bankData.setBank(data_items.optString("bank"));
						bankData.setBankSub(data_items.optString("bank_remark"));
						bankData.setCard_no(data_items.optString("card_no"));
						bankData.setCard_ico(data_items.optString("card_ico"));
						// is_default is read as a boolean, so an absent key marks the card as not
						// default.
						bankData.setIs_default(data_items.optBoolean("is_default"));
						bankData.setCardType(data_items.optString("card_type"));
						 
						bankList.add(bankData);
					}
				}
				// Paging runs in its own try so that a missing pageInfo (optJSONObject returns
				// null and optInt then throws) does not turn an already parsed list into the
				// parse-failure text; hasNextPage then keeps its earlier value.
				try {
					JSONObject pageInfo = BanklistGetObject.optJSONObject("pageInfo");
					int pagesize = pageInfo.optInt("pagesize");
					// No pagesize is sent for this endpoint, so the comparison uses whatever page
					// size the server reports against the number of cards parsed.
					hasNextPage = pagesize == bankList.size() ? true : false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success is reported even when data was absent or empty, in which case bankList
				// stays empty.
				return "Request Success";
			} else {
				// The server's retmsg is preferred; only an empty one falls back to the generic
				// text that carries the code, for example retcode 5 without retmsg gives the
				// failure text ending in 5.
				if (!StringUtil.isEmpty(BanklistGetObject.optString("retmsg"))) {
					return BanklistGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from parsing or from a null lookup lands here and the method reports a
			// parse failure; bankList remains as cleared above.
			return "解析异常";
		} finally {

		}
	}
	

	/**
	 * Sends the four card fields as one JSON object body. Only mResponseCode is kept from the
	 * reply, and bankList is not refreshed here. A JSONException while building the body is just
	 * printed and the request still goes out with the keys added so far.
	 */
	public String AddBankPost(String card_person,String bank,String card_no,String bank_remark) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("AddBank");
		// Android's JSONObject.put drops the key when given a null value, so a null argument
		// produces a body without that field rather than a JSON null.
		JSONObject paramsObject = new JSONObject();
		try {
			paramsObject.put("card_person", card_person);
			paramsObject.put("bank", bank);
			paramsObject.put("bank_remark", bank_remark);
			paramsObject.put("card_no", card_no); 
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The body is the JSON text of paramsObject; if the reply is not JSON, the constructor
		// below throws and the parse-failure text is returned.
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsObject.toString());
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else {
				// Failed replies are logged with the endpoint name before the message is chosen,
				// which helps match a server rejection to the call that caused it.
				LogUtil.log("i", "DoctorApi=============>AddBankPost", "" + Object.optString("retmsg"));
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/**
	 * Takes the whole request body as a prebuilt JSON string from the caller. This method adds
	 * nothing to it and only reports the outcome, so the body's keys are the caller's
	 * responsibility.
	 */
	public String DelBankPost(String paramsBody) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("DelBank");   
		// paramsBody is passed through unchanged; whatever shape the caller built is exactly what
		// the server receives.
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsBody);
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else {
				LogUtil.log("i", "DoctorApi=============>DelBankPost", "" + Object.optString("retmsg"));
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/**
	 * Posts a one-key body {"id": id} with the id kept as a string value. bankList is not updated
	 * here; call BanklistGet again to see which card is now default.
	 */
	public String SetDefaultPost(String id) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("SetDefault");
		JSONObject paramsObject = new JSONObject();
		try {
			// put with a String value does not throw in practice, so the catch only guards the
			// declared exception.
			paramsObject.put("id", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsObject.toString());
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else {
				LogUtil.log("i", "DoctorApi=============>SetDefault", "" + Object.optString("retmsg"));
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

	/**
	 * Filled by LabelListGet with one LabelData per label; each entry carries its own count taken
	 * from the reply.
	 */
	private List<LabelData> labelList = new ArrayList<LabelData>();
	
	public List<LabelData> getLabelList() {
		return labelList;
	}
	
	/**
	 * Loads the doctor's patient labels. Unlike BanklistGet, data is itself the array of labels
	 * rather than a wrapper holding items. Each entry maps label as an int, name, and count;
	 * missing ints read as 0 and missing names as empty strings.
	 */
	public String LabelListGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder LabelListGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("LabelList");
		List<BasicNameValuePair> paramsLabelListGet = new LinkedList<BasicNameValuePair>();
		String LabelListGetJson = BaseHttpUtils
				.httpGet(LabelListGetUrl.toString(), paramsLabelListGet);
		labelList.clear();
		try {
			JSONObject LabelListGetObject = new JSONObject(LabelListGetJson);
			mResponseCode = LabelListGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				// A null or empty data array still counts as success and leaves labelList empty.
				JSONArray dataArray_Sales = LabelListGetObject.optJSONArray("data");
				if (dataArray_Sales != null && dataArray_Sales.length() > 0) { 
					for (int i = 0; i < dataArray_Sales.length(); i++) {
						JSONObject data_items = dataArray_Sales.optJSONObject(i);
						LabelData data = new LabelData();
						data.setLabel(data_items.optInt("label"));
						data.setName(data_items.optString("name"));
						data.setCount(data_items.optInt("count")); 
						labelList.add(data);
					}
				}
				try {
					JSONObject pageInfo = LabelListGetObject.optJSONObject("pageInfo");
					int pagesize = pageInfo.optInt("pagesize");
					// As with the bank list no pagesize is sent, so the page size compared here
					// comes only from the reply.
					hasNextPage = pagesize == labelList.size() ? true : false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(LabelListGetObject.optString("retmsg"))) {
					return LabelListGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	

	
	/**
	 * Creates a label from a caller-built JSON body; nothing is parsed from a successful reply, so
	 * reload with LabelListGet to see the new label.
	 */
	public String AddLabelPost(String paramsBody) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("AddLabel");   
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsBody);
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else {
				LogUtil.log("i", "DoctorApi=============>AddLabelPost", "" + Object.optString("retmsg"));
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/**
	 * Replaced by a new object on each successful LabelDetailGet and null until the first one; a
	 * failed call leaves the previous label in place.
	 */
	private LabelData mLabelData;

	/**
	 * Returns null before any successful LabelDetailGet, so callers check for null before use.
	 */
	public LabelData getLabelData() {
		return mLabelData;
	}

	/**
	 * Requests one label's detail by its int id and builds a fresh LabelData holding the label,
	 * its name from label_name, and its patients. The patient list is attached only when the
	 * patients array is non-empty, so for a label with no patients the user list is whatever
	 * LabelData holds by default. A reply without a data object throws at the first read and
	 * returns the parse-failure text.
	 */
	public String LabelDetailGet(int label) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder LabelDetailGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("LabelDetail");
		List<BasicNameValuePair> paramsLabelDetailGet = new LinkedList<BasicNameValuePair>();
		// The int is sent as its decimal text, so label 7 becomes the query value "7".
		paramsLabelDetailGet.add(new BasicNameValuePair("label", ""+label));
		String LabelDetailGetJson = BaseHttpUtils
				.httpGet(LabelDetailGetUrl.toString(), paramsLabelDetailGet);
		try {
			JSONObject LabelDetailGetObject = new JSONObject(LabelDetailGetJson);
			mResponseCode = LabelDetailGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				// The name is read from label_name here, while LabelListGet reads the same concept
				// from name.
				JSONObject data = LabelDetailGetObject.optJSONObject("data");
				mLabelData = new LabelData();
				mLabelData.setLabel(data.optInt("label"));
				mLabelData.setName(data.optString("label_name"));
				JSONArray patients = data.optJSONArray("patients");
				 
				List<PatientData> patientList = new ArrayList<PatientData>();
				// Each patient keeps only mid, head and patient_name; the cost and status fields
				// parsed by the patient-list requests are left at their defaults.
				if (patients != null && patients.length() > 0) {
					 for (int i = 0; i < patients.length(); i++) {   
						JSONObject items = patients.optJSONObject(i);  
						PatientData patientData = new PatientData();
						patientData.setMid(items.optString("mid")); 
						patientData.setHead(items.optString("head"));
						patientData.setPatient_name(items.optString("patient_name")); 
						patientList.add(patientData);
						
					 }
					 mLabelData.setUserList(patientList);
				 } 
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(LabelDetailGetObject.optString("retmsg"))) {
					return LabelDetailGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

	/**
	 * Saves patient assignments for a label from a caller-built JSON body and reports only the
	 * outcome.
	 */
	public String SavePatientLabelPost(String paramsBody) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("SavePatientLabel");   
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsBody);
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else {
				LogUtil.log("i", "DoctorApi=============>SavePatientLabelPost", "" + Object.optString("retmsg"));
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

	
	/**
	 * Removes a label by id; the label goes into the body as a JSON number, not as text.
	 */
	public String DelPatientLabelPost(int label) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("DelPatientLabel");
		JSONObject paramsObject = new JSONObject();
		try {
			// put with an int cannot produce a non-finite number, so this catch only covers the
			// declared exception.
			paramsObject.put("label", label); 
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsObject.toString());
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else {
				LogUtil.log("i", "DoctorApi=============>DelPatientLabelPost", "" + Object.optString("retmsg"));
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	private List<UserData> userList = new ArrayList<UserData>();

	public List<UserData> getUserList() {
		return userList;
	}
	
	/**
	 * Loads one page of new patients grouped by year into the shared patientList as a flat
	 * sequence. Each group contributes a header row of data type 0 carrying the year in its
	 * initials field, followed by data type 1 rows for that group's patients. Adapters tell the
	 * rows apart through getDataType. Because headers share the list, paging compares pagesize
	 * with getRealPatientNum instead of the list size.
	 */
	public String DrNewPatientGet(int pageindex) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder DrNewPatientGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("DrNewPatient");
		List<BasicNameValuePair> paramsDrNewPatientGet = new LinkedList<BasicNameValuePair>();
		// The page number is sent as decimal text; the page size below is fixed at 20 patients.
		paramsDrNewPatientGet.add(new BasicNameValuePair("pageindex", ""+pageindex));
		// pageindex is not checked locally; its base is whatever the server expects.
		paramsDrNewPatientGet.add(new BasicNameValuePair("pagesize", "20"));
		String DrNewPatientGetJson = BaseHttpUtils
				.httpGet(DrNewPatientGetUrl.toString(), paramsDrNewPatientGet);
		// Clears the same list DrPatientGet fills, so results of the two requests cannot coexist
		// in one instance.
		patientList.clear();
		try {
			JSONObject DrNewPatientGetObject = new JSONObject(DrNewPatientGetJson);
			mResponseCode = DrNewPatientGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray dataArray_Sales = DrNewPatientGetObject.optJSONArray("data");
				if (dataArray_Sales != null && dataArray_Sales.length() > 0) { 
					for (int i = 0; i < dataArray_Sales.length(); i++) {
						JSONObject data_items = dataArray_Sales.optJSONObject(i);
						PatientData data = new PatientData();
						// Header rows use data type 0 so getRealPatientNum and the adapter can
						// skip them.
						data.setDataType(0);
						// The year is stored in the initials field, the same field patient rows
						// use for their own initials, so the data type decides how it is read.
						data.setInitils(data_items.optString("year")); 
						patientList.add(data);
						
						JSONArray items = data_items.optJSONArray("items");
						if(items != null && items.length() >0){
							for (int j = 0; j < items.length(); j++) {
								JSONObject item = items.optJSONObject(j);
								PatientData data2 = new PatientData();
								data2.setDataType(1);
								data2.setMid(item.optString("mid"));
								data2.setHead(item.optString("head"));
								// The patient name comes from membername here, while
								// LabelDetailGet reads patient_name.
								data2.setPatient_name(item.optString("membername"));
								data2.setGender(item.optString("gender"));
								data2.setAge(item.optInt("age"));
								data2.setIs_open(item.optBoolean("is_open"));
								data2.setPay_money(item.optInt("pay_money"));
								data2.setTw_cost(item.optInt("tw_cost"));
								data2.setTel_cost(item.optInt("tel_cost"));
								data2.setLine_cost(item.optInt("line_cost"));
								data2.setVideo_cost(item.optInt("video_cost"));
								data2.setLabelname(item.optString("label_name"));
								data2.setMobile(item.optString("mobile"));
								data2.setUnread(item.optBoolean("unread"));
								data2.setCreatetime(item.optString("createtime"));
								data2.setInitils(item.optString("initils"));
								data2.setIs_attention(item.optBoolean("is_attention")); 
								patientList.add(data2);
							} 
						}
						
					 } 
				}
				try {
					JSONObject pageInfo = DrNewPatientGetObject.optJSONObject("pageInfo");
					int pagesize = pageInfo.optInt("pagesize");
					// Example: two year groups holding 12 and 8 patients give 22 rows;
					// getRealPatientNum returns 20, so a pagesize of 20 sets hasNextPage to true.
					hasNextPage = pagesize == getRealPatientNum() ? true : false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(DrNewPatientGetObject.optString("retmsg"))) {
					return DrNewPatientGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/** Counts patient entries, skipping the year header rows. */
	private int getRealPatientNum(){
		// Starts at 0 so an empty list reports no patients and paging then matches only a reported
		// pagesize of 0.
		int count = 0;
		if(patientList == null || patientList.size() == 0){
			return count;
		}
		for(PatientData data: patientList){
			// Only rows marked 1 count; for 2 headers and 20 patients the result is 20.
			if(data.getDataType() == 1){
				count++;
			}
		}
		return count;
	}
	
	/** 我的患者 */
	private List<PatientData> patientList = new ArrayList<PatientData>();

	/**
	 * Returns the live list shared by DrNewPatientGet and DrPatientGet, so its contents depend on
	 * which of the two ran last.
	 */
	public List<PatientData> getPatientList() {
		return patientList;
	}

	/**
	 * Loads all of the doctor's patients with no paging parameters. The reply has the same grouped
	 * shape as DrNewPatientGet, but only patient rows are added and the group headers are dropped,
	 * so the list size equals the patient count and is compared with pagesize directly.
	 */
	public String DrPatientGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder DrPatientGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("DrPatient");
		List<BasicNameValuePair> paramsDrPatientGet = new LinkedList<BasicNameValuePair>();
		String DrPatientGetJson = BaseHttpUtils
				.httpGet(DrPatientGetUrl.toString(), paramsDrPatientGet);
		patientList.clear();
		try {
			JSONObject DrPatientGetObject = new JSONObject(DrPatientGetJson);
			mResponseCode = DrPatientGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray dataArray_Sales = DrPatientGetObject.optJSONArray("data");
				if (dataArray_Sales != null && dataArray_Sales.length() > 0) { 
					for (int i = 0; i < dataArray_Sales.length(); i++) {
						JSONObject data_items = dataArray_Sales.optJSONObject(i);
						// The outer element's year is not read here; only its items array matters
						// for this flat list.
						JSONArray items = data_items.optJSONArray("items");
						if(items != null && items.length() >0){
							for (int j = 0; j < items.length(); j++) {
								JSONObject item = items.optJSONObject(j);
								PatientData data2 = new PatientData();
								// Rows are still marked type 1 so adapters shared with the grouped
								// list treat them as patients.
								data2.setDataType(1);
								data2.setMid(item.optString("mid"));
								data2.setHead(item.optString("head"));
								data2.setPatient_name(item.optString("membername"));
								data2.setGender(item.optString("gender"));
								data2.setAge(item.optInt("age"));
								data2.setIs_open(item.optBoolean("is_open"));
								data2.setPay_money(item.optInt("pay_money"));
								data2.setTw_cost(item.optInt("tw_cost"));
								data2.setTel_cost(item.optInt("tel_cost"));
								data2.setLine_cost(item.optInt("line_cost"));
								data2.setVideo_cost(item.optInt("video_cost"));
								data2.setLabelname(item.optString("label_name"));
								data2.setMobile(item.optString("mobile"));
								data2.setUnread(item.optBoolean("unread"));
								data2.setCreatetime(item.optString("createtime"));
								data2.setInitils(item.optString("initils"));
								data2.setIs_attention(item.optBoolean("is_attention"));
								patientList.add(data2);
							} 
						}
					 } 
				}
				try {
					JSONObject pageInfo = DrPatientGetObject.optJSONObject("pageInfo");
					int pagesize = pageInfo.optInt("pagesize");
					// With no header rows, list size equals the patient count; 20 patients against
					// pagesize 20 give true.
					hasNextPage = pagesize == patientList.size() ? true : false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(DrPatientGetObject.optString("retmsg"))) {
					return DrPatientGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/**
	 * Sets or clears the attention flag on one patient. mid is posted as a JSON number, not as
	 * text. A null or non-numeric mid makes Integer.valueOf throw NumberFormatException, which the
	 * JSONException catch does not handle, so that exception leaves the method before any request.
	 */
	public String setAttentionPost(String mid,boolean is_attention) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("setAttention");
		JSONObject paramsObject = new JSONObject();
		try {
			// Integer.valueOf parses decimal text, so "123" is sent as the number 123.
			paramsObject.put("mid", Integer.valueOf(mid));
			// is_attention goes into the body as a JSON boolean.
			paramsObject.put("is_attention", is_attention);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsObject.toString());
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else {
				LogUtil.log("i", "DoctorApi=============>AddLabelPost", "" + Object.optString("retmsg"));
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/**
	 * Set by unreadForNewPatientsGet; starts false and keeps its value when that call fails.
	 */
	private boolean hasNewPatient = false;
	/**
	 * Set by unreadForMyPatientGet; independent of hasNewPatient, so the two badges can differ.
	 */
	private boolean hasNewMainPatient = false;
	public boolean hasNewFlag() {
		return hasNewPatient;
	}

	public boolean hasNewMainFlag() {
		return hasNewMainPatient;
	}

	/**
	 * Asks whether unseen new patients exist. data is read as one boolean; optBoolean gives false
	 * when data is absent or cannot be read as a boolean, so a success reply without data clears
	 * the flag.
	 */
	public String unreadForNewPatientsGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder MsgListGetUrl = new StringBuilder(ConstData.GENERAL_URL
				+ CONTROLLER).append("unreadForNewPatients");
		List<BasicNameValuePair> paramsMsgListGet = new LinkedList<BasicNameValuePair>();
		String MsgListGetJson = BaseHttpUtils.httpGet(
				MsgListGetUrl.toString(), paramsMsgListGet);
		try {
			JSONObject MsgListGetObject = new JSONObject(MsgListGetJson);
			mResponseCode = MsgListGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				// Only a successful reply updates the flag; server errors and parse failures leave
				// the old value.
				hasNewPatient = MsgListGetObject.optBoolean("data"); 
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(MsgListGetObject.optString("retmsg"))) {
					return MsgListGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

	/**
	 * Same flow as unreadForNewPatientsGet against the unreadForMyPatient endpoint, writing
	 * hasNewMainPatient instead.
	 */
	public String unreadForMyPatientGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder MsgListGetUrl = new StringBuilder(ConstData.GENERAL_URL
				+ CONTROLLER).append("unreadForMyPatient");
		List<BasicNameValuePair> paramsMsgListGet = new LinkedList<BasicNameValuePair>();
		String MsgListGetJson = BaseHttpUtils.httpGet(
				MsgListGetUrl.toString(), paramsMsgListGet);
		try {
			JSONObject MsgListGetObject = new JSONObject(MsgListGetJson);
			mResponseCode = MsgListGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				// Written only on retcode 0, so hasNewMainFlag keeps its last known value after a
				// failed poll.
				hasNewMainPatient = MsgListGetObject.optBoolean("data"); 
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(MsgListGetObject.optString("retmsg"))) {
					return MsgListGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
/**
 * Raw text of a reply's data field, shared by DrNoticeSendCountGet, AddDrCommonRecipe,
 * RePrescriptionPost, numSortGet, chufangNumGet and xinyiNumGet; each of these overwrites it on
 * success.
 */
private String dataContent;
	
	/**
	 * Read right after the call whose data is wanted; optString turns a nested object or array
	 * into its JSON text and a missing field into an empty string, so callers may parse it again.
	 */
	public String getDataContent() {
		return dataContent;
	}
	
	/**
	 * Fetches the notice send count and stores data as text without interpreting it; the number or
	 * structure inside is left to the caller.
	 */
	public String DrNoticeSendCountGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder DrNoticeSendCountGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("DrNoticeSendCount");
		List<BasicNameValuePair> paramsDrNoticeSendCountGet = new LinkedList<BasicNameValuePair>();
		String DrNoticeSendCountGetJson = BaseHttpUtils
				.httpGet(DrNoticeSendCountGetUrl.toString(), paramsDrNoticeSendCountGet);
		try {
			JSONObject DrNoticeSendCountGetObject = new JSONObject(DrNoticeSendCountGetJson);
			mResponseCode = DrNoticeSendCountGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				
				// Stored only on success, so after a failure getDataContent still shows the
				// previous call's data.
				dataContent = DrNoticeSendCountGetObject.optString("data");
				
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(DrNoticeSendCountGetObject.optString("retmsg"))) {
					return DrNoticeSendCountGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	
	/**
	 * Filled by DrNoticeListGet with one page of sent notices; cleared on every reload that gets
	 * past the network check.
	 */
	private List<NoticeData> mNoticeList = new ArrayList<NoticeData>();

	public List<NoticeData> getNoticeList() {
		return mNoticeList;
	}
	
	/**
	 * Loads one page of 20 sent notices. Each entry keeps pkid, content, createtime and
	 * recive_type as an int. An absent or non-numeric recive_type reads as 0.
	 */
	public String DrNoticeListGet(int pageindex) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder DrNoticeListGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("DrNoticeList");
		List<BasicNameValuePair> paramsDrNoticeListGet = new LinkedList<BasicNameValuePair>();
		paramsDrNoticeListGet.add(new BasicNameValuePair("pageindex", ""+pageindex));
		paramsDrNoticeListGet.add(new BasicNameValuePair("pagesize", "20"));
		String DrNoticeListGetJson = BaseHttpUtils
				.httpGet(DrNoticeListGetUrl.toString(), paramsDrNoticeListGet);
		// Cleared after the request returns, so a failed parse leaves no stale notices from an
		// earlier page.
		mNoticeList.clear();
		try {
			JSONObject DrNoticeListGetObject = new JSONObject(DrNoticeListGetJson);
			mResponseCode = DrNoticeListGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray dataArray_Sales = DrNoticeListGetObject.optJSONArray("data");
				if (dataArray_Sales != null && dataArray_Sales.length() > 0) { 
					for (int i = 0; i < dataArray_Sales.length(); i++) {
						JSONObject data_items = dataArray_Sales.optJSONObject(i);
						NoticeData data = new NoticeData();
						data.setPkid(data_items.optString("pkid"));
						data.setContent(data_items.optString("content"));
						data.setCreatetime(data_items.optString("createtime"));
						// recive_type is read as an int; its values are stored as given without
						// mapping them.
						data.setRecive_type(data_items.optInt("recive_type"));
						mNoticeList.add(data);
						
					 } 
				}
				try {
					JSONObject pageInfo = DrNoticeListGetObject.optJSONObject("pageInfo");
					int pagesize = pageInfo.optInt("pagesize");
					hasNextPage = pagesize == mNoticeList.size() ? true : false;
				} catch (Exception e) {}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(DrNoticeListGetObject.optString("retmsg"))) {
					return DrNoticeListGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	
	/**
	 * Rebuilt on each successful myPointsPost; it holds both the balance summary and, when
	 * present, the flat list of point entries.
	 */
	private PointData mPointData;

	public PointData getPointData() {
		return mPointData;
	}

	/**
	 * Posts all query fields (record_type, point_date, pageindex, detailType, jfType, flag and a
	 * fixed pagesize of 20) as one JSON body. It builds a PointData holding the balance fields and
	 * an item list. The item list is flat like the new-patient list: a PointItem(0) header per
	 * month carrying year_month, then PointItem(1) rows for that month's entries.
	 */
	public String myPointsPost(String flag, String jfType, String detailType,
			int record_type, String point_date, int pageindex ) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("myPoints");
		JSONObject paramsObject = new JSONObject();
		try {
			paramsObject.put("record_type", record_type);
			paramsObject.put("point_date", point_date);
			// The page size is fixed at 20 here, and the reply's pageInfo.pagesize is what paging
			// compares against later.
			paramsObject.put("pagesize", 20);
			paramsObject.put("pageindex", pageindex);
			paramsObject.put("detailType", detailType);
			paramsObject.put("jfType", jfType);
			paramsObject.put("flag", flag);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsObject.toString());

		try {
			JSONObject Object = new JSONObject(Json);
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				JSONObject data = Object.optJSONObject("data");
				mPointData = new PointData();
				mPointData.setIntegralBalancep(data
						.optString("integralBalancep"));
				mPointData.setAvailableIntegral(data
						.optString("AvailableIntegral"));
				mPointData.setPresentIntegral(data
						.optString("presentIntegral"));
				mPointData.setZtIntegral(data.optString("ztIntegral"));
				mPointData.setCurrentTime(data.optString("currentTime"));
				mPointData.setLastMonthKy(data.optString("lastMonthKy"));
				mPointData.setLastMonthZt(data.optString("lastMonthZt"));
				mPointData.setThisMonthKy(data.optString("thisMonthKy"));
				mPointData.setThisMonthZt(data.optString("thisMonthZt"));
				mPointData.setAllowQuery(data.optString("allowQuery"));
				mPointData.setAllowDelete(data.optString("allowDelete"));
				mPointData.setDeleteTime(data.optString("deleteTime"));
				JSONArray details = data.optJSONArray("details");
				if (details != null && details.length() > 0) {
					// The item list is created only when details is non-empty; otherwise PointData
					// keeps no list at all.
					List<PointItem> item_List = new ArrayList<PointItem>();
					// Counts only entry rows, never month headers, so paging is not skewed by the
					// headers.
					int itemNum = 0;
					for (int i = 0; i < details.length(); i++) {
						JSONObject objItem = details.optJSONObject(i);
						// Month headers use the type 0 constructor and hold only year_month.
						PointItem pointItem = new PointItem(0);
						pointItem.setYearMonth(objItem.optString("year_month"));
						item_List.add(pointItem);
						JSONArray items = objItem.optJSONArray("items");
						if (items != null && items.length() > 0) {
							for (int j = 0; j < items.length(); j++) {
								JSONObject item = items.optJSONObject(j);
								PointItem item1 = new PointItem(1);
								item1.setDetail_description(item
										.optString("detail_description"));
								item1.setIntegral_date(item
										.optString("integral_date"));
								item1.setIntegral_number(item
										.optString("integral_number"));
								item1.setPrescriptionId(item
										.optString("prescriptionId"));
								item1.setStatus(item.optInt("status"));
								item1.setOrderId(item.optString("orderId"));
								item1.setDeliveryDtId(item.optString("deliveryDtId"));
								item1.setBusTypeCode(item.optString("busTypeCode"));
								item1.setCumulativeJf(item.optString("cumulativeJf"));
								item1.setId(item.optInt("id"));
								item1.setZx(item.optString("zx"));
								item_List.add(item1);
							}
							// Added once per month after its loop; for months of 15 and 5 entries
							// itemNum reaches 20, and pagesize 20 then gives true although the
							// list holds 22 rows.
							itemNum += items.length();
						}

					}
					// This paging step sits inside the details check, so a reply with no details
					// leaves hasNextPage at its previous value.
					try {
						JSONObject pageInfo = Object.optJSONObject("pageInfo");
						int pageNum = pageInfo.optInt("pagesize");
						hasNextPage = pageNum == itemNum ? true : false;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The list is attached after paging, and only in this branch, so getItemList
					// on a PointData without details is whatever PointData holds by default.
					mPointData.setItemList(item_List);
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	
	/**
	 * Rebuilt on each successful PointDetailGet; which fields are filled depends on the mid passed
	 * to that call.
	 */
	private PointDetailData mPointDetailData;

	public PointDetailData getPointDetailData() {
		return mPointDetailData;
	}

	/**
	 * Fetches the detail behind one point entry from one of two endpoints chosen by mid. A
	 * non-empty mid calls PatientPointDetail with id only. A null or empty mid calls PointDetail
	 * with id, cf_id, orderId and deliveryDtId. The same test on mid later picks which fields to
	 * parse, because the two endpoints answer with different keys.
	 */
	public String PointDetailGet(String cf_id, String orderId,
			String deliveryDtId, int id, String mid) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder PointDetailGetUrl = new StringBuilder(
				ConstData.GENERAL_URL + CONTROLLER);
		List<BasicNameValuePair> paramsPointDetailGet = new LinkedList<BasicNameValuePair>();
		// TextUtils.isEmpty treats both null and "" as empty, so either sends the request down the
		// PointDetail path.
		if (!TextUtils.isEmpty(mid)) {
			PointDetailGetUrl.append("PatientPointDetail");
			paramsPointDetailGet.add(new BasicNameValuePair("id", "" + id));
		} else {
			// The order-side variant needs the prescription, order and delivery ids along with the
			// entry id.
			PointDetailGetUrl.append("PointDetail");
			paramsPointDetailGet.add(new BasicNameValuePair("id", "" + id));
			// String concatenation turns a null cf_id into the text "null"; orderId and
			// deliveryDtId are passed as given.
			paramsPointDetailGet.add(new BasicNameValuePair("cf_id", ""
					+ cf_id));
			paramsPointDetailGet.add(new BasicNameValuePair("orderId", orderId));
			paramsPointDetailGet.add(new BasicNameValuePair("deliveryDtId",
					deliveryDtId));
		}
		String PointDetailGetJson = BaseHttpUtils.httpGet(
				PointDetailGetUrl.toString(), paramsPointDetailGet);
		try {
			JSONObject PointDetailGetObject = new JSONObject(
					PointDetailGetJson);
			mResponseCode = PointDetailGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONObject dataObj = PointDetailGetObject.optJSONObject("data");
				mPointDetailData = new PointDetailData();
				// Repeats the endpoint test so parsing matches the endpoint actually called; the
				// drug rows below exist only in this variant.
				if(TextUtils.isEmpty(mid)){
					mPointDetailData.setAge(dataObj.optInt("age"));
					mPointDetailData.setGender(dataObj.optString("gender"));
					mPointDetailData.setMember_name(dataObj.optString("member_name"));
					mPointDetailData.setPoints(dataObj.optString("points"));
					mPointDetailData.setRcd_result(dataObj.optString("rcd_result"));
					mPointDetailData.setServer_time(dataObj.optString("server_time"));
					mPointDetailData.setPointSrc(dataObj.optString("pointsSource"));
					mPointDetailData.setNote(dataObj.optString("remarks"));
					mPointDetailData.setFormType(dataObj.optInt("formType"));
					mPointDetailData.setPharmacyName(dataObj.optString("pharmacyName"));
					mPointDetailData.setTotalAmount(dataObj.optString("totalAmount"));
					// Each drug row keeps dosage, name, price, quantity and remark; the list is
					// attached only when rp_items is non-empty.
					JSONArray rp_items = dataObj.optJSONArray("rp_items");
					if(rp_items != null && rp_items.length() > 0){
						List<DrugData> itemList = new ArrayList<DrugData>();
						for(int i = 0; i< rp_items.length(); i++){
							JSONObject item = rp_items.optJSONObject(i);
							DrugData drugData = new DrugData();
							drugData.setDosage_from(item.optString("dosage"));
							drugData.setDrugName(item.optString("drug_name"));
							drugData.setPrice(item.optString("price"));
							drugData.setQty(item.optString("qty"));
							drugData.setRemark(item.optString("remark"));
							itemList.add(drugData);
						}
						mPointDetailData.setItemList(itemList);
					}
				}else{
					// The patient variant sends point as an int, stored here as its decimal text
					// to fit the String field, so 30 becomes "30".
					mPointDetailData.setPoints(""+dataObj.optInt("point"));
					mPointDetailData.setServer_time(dataObj.optString("registe_time"));
					mPointDetailData.setPointSrc(dataObj.optString("jf_source"));
					mPointDetailData.setRegister(dataObj.optString("register"));
					mPointDetailData.setInviter(dataObj.optString("inviter"));
					// The note is set to an empty string so a screen shared with the order variant
					// shows no remarks.
					mPointDetailData.setNote("");
				}
				
				
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(PointDetailGetObject
						.optString("retmsg"))) {
					return PointDetailGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

	
	
	
	/**
	 * Written by isBindBankGet and by both schedule requests (from is_set), so its meaning depends
	 * on which of them ran last.
	 */
	private boolean dataBoolean;

	public boolean getDataBoolean() {
		return dataBoolean;
	}

	/**
	 * Asks whether a bank card is bound and stores the boolean data in dataBoolean; a missing or
	 * unreadable data reads as false.
	 */
	public String isBindBankGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder isBindBankGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("isBindBank");
		List<BasicNameValuePair> paramsIsBindBankGet = new LinkedList<BasicNameValuePair>();
		String isBindBankGetJson = BaseHttpUtils
				.httpGet(isBindBankGetUrl.toString(), paramsIsBindBankGet);

		try {
			JSONObject isBindBankGetObject = new JSONObject(isBindBankGetJson);
			mResponseCode = isBindBankGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				// Only a successful reply writes dataBoolean; failures keep the previous value,
				// which may have come from a schedule request.
				dataBoolean = isBindBankGetObject.optBoolean("data");
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(isBindBankGetObject.optString("retmsg"))) {
					return isBindBankGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/**
	 * Adds a disease to the doctor's list from a caller-built JSON body; reload with
	 * drDiseaseLstGet to see it.
	 */
	public String collectDiseasePost(String paramsBody) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("collectDisease");  
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsBody);
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else { 
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/**
	 * Removes a disease using a caller-built JSON body and reports only the outcome.
	 */
	public String delDrDiseasePost(String paramsBody) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("delDrDisease");  
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsBody);
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else { 
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/**
	 * Filled by drDiseaseLstGet with one page of diseases matching the search key.
	 */
	private List<DiseaseData> mDiseaseList = new ArrayList<DiseaseData>();
	
	public List<DiseaseData> getDiseaseList() {
		return mDiseaseList;
	}
	
	/**
	 * Loads one page of up to 50 diseases matching key. Each entry keeps its ids, its name, the
	 * owning doctor id and a Chinese-medicine flag derived from zx.
	 */
	public String drDiseaseLstGet(String key,int pageindex) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder drDiseaseLstGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("drDiseaseLst");
		List<BasicNameValuePair> paramsdrDiseaseLstGet = new LinkedList<BasicNameValuePair>();
		// String concatenation sends a null key as the text "null" rather than omitting it.
		paramsdrDiseaseLstGet.add(new BasicNameValuePair("key", ""+key));
		// This endpoint pages by 50, unlike the 20 used by most lists in this class.
		paramsdrDiseaseLstGet.add(new BasicNameValuePair("pagesize", "50"));
		paramsdrDiseaseLstGet.add(new BasicNameValuePair("pageindex", ""+pageindex));
		String drDiseaseLstGetJson = BaseHttpUtils
				.httpGet(drDiseaseLstGetUrl.toString(), paramsdrDiseaseLstGet);
		// Cleared after the call so a failed parse leaves an empty list instead of the previous
		// page.
		mDiseaseList.clear();
		try {
			JSONObject drDiseaseLstGetObject = new JSONObject(drDiseaseLstGetJson);
			mResponseCode = drDiseaseLstGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray dataArray_Sales = drDiseaseLstGetObject.optJSONArray("data");
				if (dataArray_Sales != null && dataArray_Sales.length() > 0) { 
					for (int i = 0; i < dataArray_Sales.length(); i++) {
						JSONObject data_items = dataArray_Sales.optJSONObject(i);
						DiseaseData data = new DiseaseData();
						data.setDiseaseId(data_items.optString("disease_id"));
						data.setName(data_items.optString("name"));
						data.setPkid(data_items.optString("pkid"));
						data.setDoctor_id(data_items.optString("doctor_id"));
						// The flag is true only for zx equal to "z" in either case; for example
						// "Z" gives true, while "x", "" or a missing zx gives false.
						if(!StringUtil.isEmpty(data_items.optString("zx")) && data_items.optString("zx").equalsIgnoreCase("z")){
							data.setChinese(true);
						}else{
							data.setChinese(false);
						}
						mDiseaseList.add(data);
						
					 } 
				}
				try {
					JSONObject pageInfo = drDiseaseLstGetObject.optJSONObject("pageInfo");
					int pagesize = pageInfo.optInt("pagesize");
					// Example: 50 diseases returned with pagesize 50 sets hasNextPage to true, 31
					// sets it to false.
					hasNextPage = pagesize == mDiseaseList.size() ? true : false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(drDiseaseLstGetObject.optString("retmsg"))) {
					return drDiseaseLstGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	 
	
	
	/**
	 * Rebuilt on each successful signDetailGet and null until then.
	 */
	private SignData signData;
	
	public SignData getSignData() {
		return signData;
	}

	/**
	 * Fetches the doctor's sign-in summary: consecutive days, remark, rules text and a history of
	 * int values. The history is attached only when sign_his is non-empty.
	 */
	public String signDetailGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder signDetailGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("signDetail");
		List<BasicNameValuePair> paramssignDetailGet = new LinkedList<BasicNameValuePair>();
		String signDetailGetJson = BaseHttpUtils
				.httpGet(signDetailGetUrl.toString(), paramssignDetailGet); 
		try {
			JSONObject signDetailGetObject = new JSONObject(signDetailGetJson);
			mResponseCode = signDetailGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				// A missing data object makes the next read throw, and the method returns the
				// parse-failure text while signData keeps its earlier value or null.
				JSONObject dataObj = signDetailGetObject.optJSONObject("data");
				signData= new SignData();
				signData.setContDays(dataObj.optInt("continuity_sign_days"));
				signData.setRemark(dataObj.optString("remark"));
				signData.setSignRules(dataObj.optString("sign_rules"));
				JSONArray sign_his = dataObj.optJSONArray("sign_his");
				if(sign_his != null && sign_his.length() > 0){
					// The history is built as boxed Integers in reply order.
					List<Integer> signHisList = new ArrayList<Integer>();
					for(int i = 0; i< sign_his.length(); i++){
						// optInt on an array element gives 0 for a non-numeric entry instead of
						// failing.
						signHisList.add(sign_his.optInt(i));
					}
					signData.setSignHisList(signHisList);
				} 
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(signDetailGetObject.optString("retmsg"))) {
					return signDetailGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/**
	 * Replaced by getRecipeDetailById, initialTmpRecipeGet and initialTmpRecipeNewGet, each
	 * filling different fields, so read it immediately after the call that set it.
	 */
	private RecipeData recipeData;
	
	public RecipeData getRecipeData() {
		return recipeData;
	}
	
	/**
	 * Loads one common recipe by id. Diagnosis fields are filled by DiagnosisUtils from the same
	 * data object, then the current check id and result are read. Each element of drugs becomes a
	 * DrugData carrying ids, names, dosage, usage, price and stock fields. The drug list is
	 * attached only when drugs is non-empty.
	 */
	public String getRecipeDetailById(String recipeId){
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder recipeDetailUrl = new StringBuilder(ConstData.GENERAL_URL
				+ CONTROLLER).append("CommonRecipeDetail");
		List<BasicNameValuePair> paramsRecipeDetail = new LinkedList<BasicNameValuePair>();
		paramsRecipeDetail.add(new BasicNameValuePair("recipe_id", ""+recipeId));
		String recipeDetailJson = BaseHttpUtils.httpGet(
				recipeDetailUrl.toString(), paramsRecipeDetail);
		try {
			JSONObject recipeDetailObject = new JSONObject(recipeDetailJson);
			mResponseCode = recipeDetailObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONObject data = recipeDetailObject.optJSONObject("data"); 
				recipeData = new RecipeData();
				// DiagnosisUtils reads from the data object directly; if data is missing, the null
				// passed here or the next line's read ends in the parse-failure text.
				DiagnosisUtils.setDiagnosisData(data, recipeData);
				recipeData.setCurrent_check_id(data.optInt("check_id"));
				recipeData.setCurrent_check_result(data.optString("check_result"));
				// Drug rows keep reply order, which the caller can use as display order.
				JSONArray drugs =  data.optJSONArray("drugs");
				if(drugs != null && drugs.length() > 0){
					List<DrugData> drugList = new ArrayList<DrugData>();
					for(int i = 0; i < drugs.length(); i++){
						JSONObject items = drugs.optJSONObject(i); 
						DrugData drugData = new DrugData();
						drugData.setPkid(items.optInt("pkid"));
						drugData.setDrugId(items.optString("drugid"));
						drugData.setDrug_code(items.optString("drug_code"));
						drugData.setDrugName(items.optString("drug_name"));
						drugData.setCommonName(items.optString("common_name"));
						drugData.setUserNum(items.optString("use_num"));
						drugData.setUser_type(items.optString("use_type"));
						drugData.setUse_cycle(items.optString("use_cycle"));
						drugData.setProducer(items.optString("producer"));
						drugData.setDay_use(items.optString("use_num_name"));
						drugData.setDay_use_num(items.optString("day_use_num"));
						drugData.setUnit_name(items.optString("use_unit"));
						drugData.setStandard(items.optString("standard"));
						drugData.setDosage_from(items.optString("dosage"));
						drugData.setRemark(items.optString("remark"));
						drugData.setPrice(items.optString("unit_price"));
						drugData.setAvailableQty(items.optInt("availableQty")); 
						// use_num is stored a second time as qty, so the quantity starts equal to
						// the prescribed use number.
						drugData.setQty(items.optString("use_num"));
						
						
						// Stock fields of the drug JSON are handed to StocksUtls before the
						// remaining warehouse fields are read.
						StocksUtls.setStocksJson(items, drugData);
						
						
						drugData.setAvailableQty_B(items.optInt("availableQty_B"));
					 
						drugData.setWarehouseName(items.optString("warehouseName"));
						drugData.setYfWarehouseName(items.optString("yfWarehouseName"));
						// The split-order flag comes from isSplitOrder and reads false when
						// absent.
						drugData.setSplitOrder(items.optBoolean("isSplitOrder"));
						drugList.add(drugData);
					 }
					recipeData.setDrugList(drugList);
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(recipeDetailObject.optString("retmsg"))) {
					return recipeDetailObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}			
	}
	
	
	/**
	 * Fetches the initial temporary recipe. A fresh RecipeData receives code, createtime, and a
	 * list of RecipeItem entries (check_id, check_result, recipelist_id) from rcd_result. The item
	 * list is attached only when rcd_result is non-empty.
	 */
	public String initialTmpRecipeGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder initialTmpRecipeGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("initialTmpRecipe");
		List<BasicNameValuePair> paramsinitialTmpRecipeGet = new LinkedList<BasicNameValuePair>();
		String initialTmpRecipeGetJson = BaseHttpUtils
				.httpGet(initialTmpRecipeGetUrl.toString(), paramsinitialTmpRecipeGet); 
		try {
			JSONObject initialTmpRecipeGetObject = new JSONObject(initialTmpRecipeGetJson);
			mResponseCode = initialTmpRecipeGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONObject dataObj = initialTmpRecipeGetObject.optJSONObject("data");
				recipeData= new RecipeData();
				recipeData.setCode(dataObj.optString("code"));
				recipeData.setCreateTime(dataObj.optString("createtime"));
				// Each check result links a check id to the recipe list id it applies to, both
				// read as ints.
				JSONArray rcd_result = dataObj.optJSONArray("rcd_result");//rcd_result
				if(rcd_result != null && rcd_result.length() > 0){
					List<RecipeItem> list_item = new ArrayList<RecipeItem>();
					for(int i = 0; i< rcd_result.length(); i++){
						JSONObject item = rcd_result.optJSONObject(i);
						RecipeItem recipeItem = new RecipeItem();
						recipeItem.setCheckId(item.optInt("check_id"));
						recipeItem.setCheckResult(item.optString("check_result"));
						recipeItem.setRecipeId(item.optInt("recipelist_id"));
						list_item.add(recipeItem);
					}
					recipeData.setItemList(list_item);
				} 
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(initialTmpRecipeGetObject.optString("retmsg"))) {
					return initialTmpRecipeGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	/**
	 * Same parsing as initialTmpRecipeGet against the initialTmpRecipeNew endpoint; a change to
	 * the reply shape has to be made in both methods.
	 */
	public String initialTmpRecipeNewGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder initialTmpRecipeNewGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("initialTmpRecipeNew");
		List<BasicNameValuePair> paramsinitialTmpRecipeNewGet = new LinkedList<BasicNameValuePair>();
		String initialTmpRecipeNewGetJson = BaseHttpUtils
				.httpGet(initialTmpRecipeNewGetUrl.toString(), paramsinitialTmpRecipeNewGet); 
		try {
			JSONObject initialTmpRecipeNewGetObject = new JSONObject(initialTmpRecipeNewGetJson);
			mResponseCode = initialTmpRecipeNewGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONObject dataObj = initialTmpRecipeNewGetObject.optJSONObject("data");
				recipeData= new RecipeData();
				recipeData.setCode(dataObj.optString("code"));
				recipeData.setCreateTime(dataObj.optString("createtime"));
				JSONArray rcd_result = dataObj.optJSONArray("rcd_result");//rcd_result
				if(rcd_result != null && rcd_result.length() > 0){
					List<RecipeItem> list_item = new ArrayList<RecipeItem>();
					for(int i = 0; i< rcd_result.length(); i++){
						JSONObject item = rcd_result.optJSONObject(i);
						RecipeItem recipeItem = new RecipeItem();
						recipeItem.setCheckId(item.optInt("check_id"));
						recipeItem.setCheckResult(item.optString("check_result"));
						recipeItem.setRecipeId(item.optInt("recipelist_id"));
						list_item.add(recipeItem);
					}
					recipeData.setItemList(list_item);
				} 
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(initialTmpRecipeNewGetObject.optString("retmsg"))) {
					return initialTmpRecipeNewGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	

	/**
	 * Creates a common recipe from a caller-built JSON body and, on success, keeps the reply's
	 * data as text in dataContent.
	 */
	public String AddDrCommonRecipe(String paramsBody) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("AddDrCommonRecipe");  
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsBody);
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				// Whatever the server puts in data is kept as text; read getDataContent before
				// another dataContent writer runs.
				dataContent = Object.optString("data");
				return "Request Success"; 
			} else {
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/**
	 * Saves an edited common recipe from a caller-built JSON body; only the outcome is reported.
	 */
	public String EditCommonRecipe(String paramsCommonRecipe) { 
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("EditCommonRecipe");
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsCommonRecipe);
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else {
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	/**
	 * Sends only the pkid as a one-key JSON body and reports the outcome; no local list is
	 * changed.
	 */
	public String deleteFrugPost(String pkid) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("EditCommonRecipe");
		JSONObject paramsObject = new JSONObject();
		try {
			paramsObject.put("pkid", pkid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsObject.toString());
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else {
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	/**
	 * Posts a caller-built body to DisuseRecipe and reports the outcome without touching
	 * recipeData or chufangList.
	 */
	public String DisuseRecipePost(String paramsBody) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("DisuseRecipe");   
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsBody);
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success"; 
			} else {
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
		 
	}
	
	
	/**
	 * Submits a repeat prescription from a caller-built JSON body and, on success, keeps the
	 * reply's data text in dataContent.
	 */
	public String RePrescriptionPost(String paramsBody) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("RePrescription");   
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsBody);
		try {
			JSONObject Object = new JSONObject(Json); 
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				// data is kept only on success; a rejected request leaves dataContent from the
				// previous writer.
				dataContent = Object.optString("data");
				return "Request Success"; 
			} else {
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
		 
	}
	
	/** 处方 */
	private List<MedicalRecordData> recordList = new ArrayList<MedicalRecordData>();

	public List<MedicalRecordData> getRecordList() {
		return recordList;
	}

	/**
	 * Loads one page of 20 medication records filtered by key and type into recordList. Each
	 * record keeps recipe ids and status, payment and refund state, patient details, drug names,
	 * file link, its zx value, and whether the patient was deleted.
	 */
	public String medicationRecordsGet(String key,int pageindex,String type) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder medicationRecordsGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("medicationRecords");
		List<BasicNameValuePair> paramsmedicationRecordsGet = new LinkedList<BasicNameValuePair>();
		// A null key is sent as the text "null" because of the concatenation.
		paramsmedicationRecordsGet.add(new BasicNameValuePair("key", ""+key));
		paramsmedicationRecordsGet.add(new BasicNameValuePair("pagesize", "20"));
		paramsmedicationRecordsGet.add(new BasicNameValuePair("pageindex", ""+pageindex));
		// type is passed as given; unlike key, no concatenation turns a null into text.
		paramsmedicationRecordsGet.add(new BasicNameValuePair("type", type));
		String medicationRecordsGetJson = BaseHttpUtils
				.httpGet(medicationRecordsGetUrl.toString(), paramsmedicationRecordsGet);
		recordList.clear();
		try {
			JSONObject medicationRecordsGetObject = new JSONObject(medicationRecordsGetJson);
			mResponseCode = medicationRecordsGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray dataArray_Sales = medicationRecordsGetObject.optJSONArray("data");
				if (dataArray_Sales != null && dataArray_Sales.length() > 0) { 
					for (int i = 0; i < dataArray_Sales.length(); i++) {
						JSONObject data_items = dataArray_Sales.optJSONObject(i);
						MedicalRecordData Data = new MedicalRecordData();
						Data.setRecipe_id(data_items.optString("recipe_id"));
						Data.setRecipe_no(data_items.optString("recipe_no"));
						Data.setStatus(data_items.optString("status"));
						Data.setPayStatus(data_items.optString("pay_status"));
						Data.setPayType(data_items.optString("payType"));
						// is_allbuy is assigned directly to the public field; a missing key reads
						// as false.
						Data.is_allbuy = data_items.optBoolean("is_allbuy"); 
						Data.setHead(data_items.optString("head"));
						Data.setPatient_name(data_items.optString("patient_name"));
						Data.setPatient_gender(data_items.optString("patient_gender"));
						Data.setPatient_age(data_items.optInt("patient_age"));
						Data.setDrug_names(data_items.optString("drug_names"));
						Data.setCreatetime(data_items.optString("createtime"));
						Data.setRefundStatus(data_items.optString("refundStatus"));
						Data.setEfileUrl(data_items.optString("efileUrl"));
						// The raw zx value is stored as the record's type, unlike drDiseaseLstGet,
						// which turns zx into a boolean.
						Data.setType(data_items.optString("zx"));
						// An explicit default of false keeps records without this key showing as
						// existing patients.
						Data.setPatient_is_deleted(data_items.optBoolean("patient_is_deleted", false));
						recordList.add(Data);
					 } 
				}
				try {
					JSONObject pageInfo = medicationRecordsGetObject.optJSONObject("pageInfo");
					int pageSize = pageInfo.optInt("pagesize");
					// Example: 20 records against pagesize 20 give true; a pageInfo failure is
					// swallowed and keeps the old flag.
					hasNextPage = pageSize == recordList.size() ? true : false;
				} catch (Exception e) {}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(medicationRecordsGetObject.optString("retmsg"))) {
					return medicationRecordsGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

	/** 患者评价 */
	private List<EvaluateData> evaluateList = new ArrayList<EvaluateData>();

	public List<EvaluateData> getEvaluateList() {
		return evaluateList;
	}

	/**
	 * Loads one page of 20 patient evaluations into evaluateList, each with ids, patient head and
	 * name, score, content, time and the gift flag with its points.
	 */
	public String evaluatesGet(int pageindex) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder evaluatesGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("evaluates");
		List<BasicNameValuePair> paramsevaluatesGet = new LinkedList<BasicNameValuePair>(); 
		paramsevaluatesGet.add(new BasicNameValuePair("pagesize", "20"));
		paramsevaluatesGet.add(new BasicNameValuePair("pageindex", ""+pageindex));
		String evaluatesGetJson = BaseHttpUtils
				.httpGet(evaluatesGetUrl.toString(), paramsevaluatesGet);
		evaluateList.clear();
		try {
			JSONObject evaluatesGetObject = new JSONObject(evaluatesGetJson);
			mResponseCode = evaluatesGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray data = evaluatesGetObject.optJSONArray("data");
				if( data != null && data.length() > 0){
					for(int i = 0; i < data.length(); i++){
						JSONObject item = data.optJSONObject(i);
						EvaluateData Data = new EvaluateData();
						Data.setId(item.optString("id"));
						Data.setMid(item.optString("mid"));
						Data.setPatient_head(item.optString("patient_head"));
						Data.setPatient_name(item.optString("patient_name"));
						Data.setScore(item.optInt("score"));
						Data.setContent(item.optString("content"));
						Data.setCreatetime(item.optString("createtime"));
						// is_zs is read as a boolean and zs_points as an int; an evaluation
						// without them shows false and 0.
						Data.setIs_zs(item.optBoolean("is_zs"));
						Data.setZs_points(item.optInt("zs_points"));
						evaluateList.add(Data);
					}
				}
				try {
					JSONObject pageInfo = evaluatesGetObject.optJSONObject("pageInfo");
					int pageSize = pageInfo.optInt("pagesize");
					hasNextPage = pageSize == evaluateList.size() ? true : false;
				} catch (Exception e) {}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(evaluatesGetObject.optString("retmsg"))) {
					return evaluatesGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

	/**
	 * Rebuilt on each successful admirationDetailGet and null until then.
	 */
	private RewardData mRewardData;
	
	public RewardData getRewardData() {
		return mRewardData;
	}
	
	/**
	 * Fetches the gift behind one evaluation and stores its icon, point value and remark in a new
	 * RewardData. A reply without data throws at the first read and returns the parse-failure
	 * text.
	 */
	public String admirationDetailGet(String evaluate_id) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder admirationDetailUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("admirationDetail");
		List<BasicNameValuePair> admirationDetailList = new LinkedList<BasicNameValuePair>(); 
		admirationDetailList.add(new BasicNameValuePair("evaluate_id", ""+evaluate_id));
		String admirationDetailJson = BaseHttpUtils
				.httpGet(admirationDetailUrl.toString(), admirationDetailList);
		try {
			JSONObject admirationDetailObject = new JSONObject(admirationDetailJson);
			mResponseCode = admirationDetailObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONObject data = admirationDetailObject.optJSONObject("data");
				mRewardData = new RewardData();
				mRewardData.setIcon(data.optString("icon"));
				mRewardData.setPoint(data.optInt("point"));
				mRewardData.setRemark(data.optString("remark"));
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(admirationDetailObject.optString("retmsg"))) {
					return admirationDetailObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	private List<ReplyData> mReplyList = new ArrayList<ReplyData>();

	public List<ReplyData> getReplyList() {
		return mReplyList;
	}

	/** 行医点 */
	private List<DrScheduleData> scheduleList = new ArrayList<DrScheduleData>();

	public List<DrScheduleData> getScheduleList() {
		return scheduleList;
	}

	/**
	 * Loads practice locations as a flat list. Each location contributes a DrScheduleData(0)
	 * header with its name, followed by a DrScheduleData(1) row per week entry whose week info
	 * joins that week's slots. When is_set is false, the list stays empty and success is still
	 * returned, so check getDataBoolean before treating an empty list as no locations.
	 */
	public String drSchedulesGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder treeNodesGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("drSchedules");
		// Cleared before the request; after the offline check, every outcome therefore leaves no
		// rows from an earlier load.
		scheduleList.clear();
		List<BasicNameValuePair> paramsDrSchedules = new LinkedList<BasicNameValuePair>();
		String DrSchedulesJson = BaseHttpUtils
				.httpGet(treeNodesGetUrl.toString(), paramsDrSchedules);

		try {
			JSONObject DrSchedulesObject = new JSONObject(DrSchedulesJson);
			mResponseCode = DrSchedulesObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONObject dataObj = DrSchedulesObject.optJSONObject("data");
				// is_set doubles as dataBoolean, overwriting any bank-binding result left there by
				// isBindBankGet.
				dataBoolean = dataObj.optBoolean("is_set");
				if (dataBoolean) {
					JSONArray locations = dataObj.optJSONArray("locations");
					if (locations != null && locations.length() > 0) {
						for (int i = 0; i < locations.length(); i++) {
							JSONObject locationObj = locations.optJSONObject(i);
							// Header rows carry only the location name and use type 0.
							DrScheduleData scheduleData = new DrScheduleData(0);
							scheduleData.setLocation(locationObj
									.optString("location"));
							scheduleList.add(scheduleData);
							JSONArray weeks = locationObj.optJSONArray("weeks");
							if (weeks != null && weeks.length() > 0) {
								for (int j = 0; j < weeks.length(); j++) {
									JSONObject weekObj = weeks.optJSONObject(j);
									// Week rows use type 1 and follow their location's header
									// directly, keeping the list ordered for display.
									DrScheduleData scheduleData2 = new DrScheduleData(1);
									scheduleData2
											.setWeek(weekObj.optString("week"));
									StringBuilder builder = new StringBuilder(
											"");
									JSONArray items = weekObj.optJSONArray("items");
									if (items != null && items.length() > 0) {
										for (int k = 0; k < items.length(); k++) {
											JSONObject slotObj = items
													.optJSONObject(k);
											// Each slot is rendered as visit_time followed by
											// clinc_type in parentheses.
											String info = slotObj
													.optString("visit_time")
													+ "("
													+ slotObj.optString("clinc_type")
													+ ")";
											builder.append(info);
											// The separator is skipped after the last slot: slots
											// a/x and b/y give "a(x)/b(y)", and a week with no
											// slots gives an empty string.
											if (k != items.length() - 1) {
												builder.append("/");
											}
										}

									}
									// The joined text is stored even when empty, so every week in
									// the reply gets a row.
									scheduleData2.setWeekInfo(builder
											.toString());
									scheduleList.add(scheduleData2);
								}
							}
						}

					}
				}

				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(DrSchedulesObject.optString("retmsg"))) {
					return DrSchedulesObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/**
	 * Reads the same drSchedules reply for editing but builds a nested list. scheduleList holds
	 * only the location entries, and each location's week rows go into that entry's own item list.
	 * Week text is joined like drSchedulesGet except that every slot, including the last, is
	 * followed by a slash.
	 */
	public String drSchedulesGetForSet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder treeNodesGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("drSchedules");
		scheduleList.clear();
		List<BasicNameValuePair> paramsDrSchedules = new LinkedList<BasicNameValuePair>();
		String DrSchedulesJson = BaseHttpUtils
				.httpGet(treeNodesGetUrl.toString(), paramsDrSchedules);

		try {
			JSONObject DrSchedulesObject = new JSONObject(DrSchedulesJson);
			mResponseCode = DrSchedulesObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONObject dataObj = DrSchedulesObject.optJSONObject("data");
				dataBoolean = dataObj.optBoolean("is_set");
				if (dataBoolean) {
					JSONArray locations = dataObj.optJSONArray("locations");
					if (locations != null && locations.length() > 0) {
						for (int i = 0; i < locations.length(); i++) {
							JSONObject locationObj = locations.optJSONObject(i);
							// The location entry is added after its weeks are parsed, so the list
							// never holds a location without its item list set.
							DrScheduleData scheduleData = new DrScheduleData(0);
							scheduleData.setLocation(locationObj
									.optString("location"));
							JSONArray weeks = locationObj.optJSONArray("weeks");
							// Created for every location, so a location with no weeks still gets
							// an empty item list rather than none.
							List<DrScheduleData> item_List = new ArrayList<DrScheduleData>();
							if (weeks != null && weeks.length() > 0) {
								for (int j = 0; j < weeks.length(); j++) {
									JSONObject weekObj = weeks.optJSONObject(j);
									DrScheduleData scheduleData2 = new DrScheduleData(1);
									scheduleData2.setWeek(weekObj.optString("week"));
									StringBuilder builder = new StringBuilder(
											"");
									JSONArray items = weekObj.optJSONArray("items");
									if (items != null && items.length() > 0) {
										for (int k = 0; k < items.length(); k++) {
											JSONObject slotObj = items
													.optJSONObject(k);
											String info = slotObj
													.optString("visit_time")
													+ "("
													+ slotObj.optString("clinc_type")
													+ ")";
											builder.append(info);
											// A slash follows every slot: slots a/x and b/y give
											// "a(x)/b(y)/", so code splitting this text on "/"
											// sees a trailing empty part.
											builder.append("/");
										}

									}
									scheduleData2.setWeekInfo(builder
											.toString());
									item_List.add(scheduleData2);
								}
							}
							// The location entry is added after its item list is set, keeping
							// header and weeks together in one object.
							scheduleData.setItemList(item_List);
							scheduleList.add(scheduleData);
						}

					}
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(DrSchedulesObject.optString("retmsg"))) {
					return DrSchedulesObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	/** 询方，换方 */
	private List<XufangData> mXufangList = new ArrayList<XufangData>();

	public List<XufangData> getXufangList() {
		return mXufangList;
	}
	/**
	 * Sends schedule content to one patient. content, mid and msg_source go into a JSON body, with
	 * mid kept as a string and msg_source as a number; only the outcome is reported.
	 */
	public String sendSchedulesPost(String content,String mid,int msg_source) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("sendSchedules");
		JSONObject paramsObject = new JSONObject();
		try {
			paramsObject.put("content", content);
			// Unlike setAttentionPost, mid is posted as text here without conversion.
			paramsObject.put("mid", mid);
			paramsObject.put("msg_source", msg_source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String Json = BaseHttpUtils
				.httpPost(url.toString(), paramsObject.toString());

		try {
			JSONObject Object = new JSONObject(Json);
			mResponseCode = Object.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(Object.optString("retmsg"))) {
					return Object.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	
	/**
	 * Loads one page of 10 prescription-renewal entries for patient mid, filtered by otherKey.
	 * Each XufangData carries ids, time, check result, a market flag, its drug items, its market
	 * ids and its recommended drugs. Each of those three lists is attached only when its array is
	 * non-empty.
	 */
	public String getXuFangList(String mid,int pageIndex,String otherKey) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder xufangItemsUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("xufangItems");
		List<BasicNameValuePair> paramsxufangItems = new LinkedList<BasicNameValuePair>();
		// A null mid or otherKey is sent as the text "null" because of the concatenation.
		paramsxufangItems.add(new BasicNameValuePair("mid", ""+mid));
		paramsxufangItems.add(new BasicNameValuePair("key", ""+otherKey));
		// Pages hold 10 entries here, so hasNextPage is true only when a full 10 come back.
		paramsxufangItems.add(new BasicNameValuePair("pagesize", "10"));
		paramsxufangItems.add(new BasicNameValuePair("pageindex", ""+pageIndex));
		String xufangItemsJson = BaseHttpUtils
				.httpGet(xufangItemsUrl.toString(), paramsxufangItems);

		// Cleared after the call so a failed parse leaves no entries from an earlier page.
		mXufangList.clear();
		try {
			JSONObject xufangItemsObject = new JSONObject(xufangItemsJson);
			mResponseCode = xufangItemsObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray dataArr = xufangItemsObject.optJSONArray("data");
				if (dataArr != null && dataArr.length() > 0) {
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject objItem = dataArr.optJSONObject(i); 
						XufangData data = new XufangData();
						data.setMid(objItem.optString("mid"));
						data.setMedicalId(objItem.optString("medical_id"));
						data.setRecipeId(objItem.optString("recipe_id"));
						data.setCreatetime(objItem.optString("createtime"));
						data.setCheckResult(objItem.optString("check_result"));
						// isHaveMarket reads false when absent.
						data.setIsHaveMarket(objItem.optBoolean("isHaveMarket"));
						JSONArray items = objItem.optJSONArray("items");
						if (items != null &&items.length() > 0) {
							List<XufangItem> item_List = new ArrayList<XufangItem>();
							for (int j = 0; j < items.length(); j++) {
								JSONObject obj = items.optJSONObject(j); 
								XufangItem item = new XufangItem();
								item.setCommon_name(obj.optString("common_name"));
								item.setDrug_code(obj.optString("drug_code"));
								item.setDrug_name(obj.optString("drug_name"));
								item.setQty(obj.optInt("qty"));
								item.setStandard(obj.optString("standard"));
								item.setStatus(obj.optInt("status"));
								item.setPrice(obj.optString("price"));
								
								item.setPromotionId(obj.optString("promotionId")); 
								// 市场上能够买到
								item.setPromotionNum(obj.optInt("promotionNum"));
								// 市场上能够购买药品规格
								item.setPromotionClass(obj.optString("promotionClass"));
								item.setAvailableQty(obj.optInt("availableQty"));
								
								item.setAvailableQty_B(obj.optInt("availableQty_B"));
								
								item.setSplitOrder(obj.optBoolean("isSplitOrder"));
								item.setWarehouseName(obj.optString("warehouseName"));
								item.setYfWarehouseName(obj.optString("yfWarehouseName"));
								item_List.add(item);
							}
							data.setItemList(item_List);
						}
						// Market ids are read with getString, which throws for a missing element;
						// inside the loop bounds that cannot happen, and values are converted to
						// text.
						JSONArray marketIdsJA = objItem.optJSONArray("marketIds");
						if(marketIdsJA != null && marketIdsJA.length() > 0){
							List<String> marketIds = new ArrayList<String>();
							for (int j = 0; j < marketIdsJA.length(); j++){
								marketIds.add(marketIdsJA.getString(j));
							}
							data.setMarketIds(marketIds);
						}
						// The recommendation list is built only when ListUtils does not report the
						// array empty; each object becomes a RecommenDrugBean.
						JSONArray recommenArray = objItem.optJSONArray("recommenList");
						if(!ListUtils.isEmpty(recommenArray))
						{
							List<RecommenDrugBean> recommenList = new ArrayList<RecommenDrugBean>();
							for (int j = 0; j < recommenArray.length(); j++){
								JSONObject recommenObj = recommenArray.optJSONObject(j);
								// Non-object entries yield null from optJSONObject and are skipped
								// instead of aborting the whole page.
								if(recommenObj != null)
								{
									RecommenDrugBean recommenItem = new RecommenDrugBean();
									recommenItem.setCommodityId(recommenObj.optString("commodityId"));
									recommenItem.setCommonName(recommenObj.optString("commonName"));
									recommenItem.setDrugId(recommenObj.optInt("drugId", 0));
									recommenItem.setDrugName(recommenObj.optString("drugName"));
									recommenItem.setPicPath(recommenObj.optString("picPath"));
									recommenItem.setPrice(recommenObj.optString("price"));
									recommenItem.setProducer(recommenObj.optString("producer"));
									recommenItem.setQuantity(recommenObj.optInt("quantity", 0));
									// The selected count starts equal to the available quantity,
									// both defaulting to 0 when quantity is absent.
									recommenItem.setSelCount(recommenObj.optInt("quantity", 0));
									recommenItem.setStandard(recommenObj.optString("standard"));
									recommenList.add(recommenItem);
								}
							}
							data.setRecommenList(recommenList);
						}
						mXufangList.add(data);
					}
				}
				try {
					JSONObject pageInfo = xufangItemsObject.optJSONObject("pageInfo");
					int pageSize = pageInfo.optInt("pagesize");
					// Paging counts renewal entries, not drug items: 10 entries against pagesize
					// 10 give true, however many drugs each holds.
					hasNextPage = pageSize == mXufangList.size() ? true : false;
				} catch (Exception e) {}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(xufangItemsObject.optString("retmsg"))) {
					return xufangItemsObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	/** 处方单 */
	private List<ChufangData> chufangList = new ArrayList<ChufangData>();

	/**
	 * Returns the live list shared by getCommonRecipeList and chufangListGet, so its contents
	 * depend on which ran last.
	 */
	public List<ChufangData> getChufangList() {
		return chufangList;
	}
	
	// CommonRecipelist
	public String getCommonRecipeList(int pageIndex, String otherKey) {
		// getCommonRecipeList loads one page of 10 common recipes matching otherKey into
		// chufangList. Each entry gets diagnosis fields through DiagnosisUtils, its check result,
		// ids, time, a pin flag and its drug_use_items as ChufangItem rows.
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder commonRecipeListUrl = new StringBuilder(
				ConstData.GENERAL_URL + CONTROLLER).append("CommonRecipelist");
		List<BasicNameValuePair> paramscommonRecipeList = new LinkedList<BasicNameValuePair>();
		paramscommonRecipeList.add(new BasicNameValuePair("key", "" + otherKey));
		paramscommonRecipeList.add(new BasicNameValuePair("pagesize", "10"));
		paramscommonRecipeList.add(new BasicNameValuePair("pageindex", ""
				+ pageIndex));
		String commonRecipeListJson = BaseHttpUtils.httpGet(
				commonRecipeListUrl.toString(), paramscommonRecipeList);
		chufangList.clear();
		try {
			JSONObject commonRecipeListObject = new JSONObject(
					commonRecipeListJson);
			mResponseCode = commonRecipeListObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray dataArr = commonRecipeListObject.optJSONArray("data");
				if (dataArr != null && dataArr.length() > 0) {
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject objItem = dataArr.optJSONObject(i);
						ChufangData data = new ChufangData();
						DiagnosisUtils.setDiagnosisData(objItem, data);
						data.setCheckResult(objItem.optString("check_result"));
						data.setId(objItem.optString("recipelist_id"));
						data.setMedicalId(objItem.optString("medical_id"));
						data.setTime(objItem.optString("createtime"));
						// setTop defaults to false, so recipes without the key are not pinned.
						data.setTop(objItem.optBoolean("setTop",false));
						JSONArray items = objItem
								.optJSONArray("drug_use_items");
						if (items != null && items.length() > 0) {
							List<ChufangItem> item_List = new ArrayList<ChufangItem>();
							for (int j = 0; j < items.length(); j++) {
								JSONObject obj = items.optJSONObject(j);
								ChufangItem item = new ChufangItem();
								item.setCommon_name(obj
										.optString("common_name"));
								item.setDrug_code(obj.optString("drug_code"));
								item.setDrug_name(obj.optString("drug_name"));
								item.setSpec(obj.optString("spec"));
								item.setQty(obj.optString("qty"));
								item.setStandard(obj.optString("standard"));
								item.setStatus(obj.optInt("status"));
								item.setAvailableQty(obj.optInt("availableQty"));
								item.setPrice(obj.optString("price"));
								
								// Stock fields of each drug row are handed to StocksUtls, matching
								// how getRecipeDetailById treats DrugData.
								StocksUtls.setStocksJson(obj, item);
									
								item.setAvailableQty_B(obj.optInt("availableQty_B"));
								item.setSplitOrder(obj.optBoolean("isSplitOrder"));
								item.setWarehouseName(obj.optString("warehouseName"));
								item.setYfWarehouseName(obj.optString("yfWarehouseName"));
									
								item_List.add(item);
							}
							data.setItemList(item_List);
						}
						chufangList.add(data);
					}
				}
				try {
					JSONObject pageInfo = commonRecipeListObject
							.optJSONObject("pageInfo");
					int pageSize = pageInfo.optInt("pagesize");
					// Example: 10 recipes against pagesize 10 give true; any exception in this
					// block is swallowed.
					hasNextPage = pageSize == chufangList.size() ? true
							: false;
				} catch (Exception e) {
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(commonRecipeListObject
						.optString("retmsg"))) {
					return commonRecipeListObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	
	
	
	/**
	 * Fetches the doctor's statistics from DrStatistics and keeps the data field as text in
	 * dataContent.
	 */
	public String numSortGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder DrStatisticsGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("DrStatistics");
		List<BasicNameValuePair> paramsDrStatisticsGet = new LinkedList<BasicNameValuePair>();
		String DrStatisticsGetJson = BaseHttpUtils
				.httpGet(DrStatisticsGetUrl.toString(), paramsDrStatisticsGet);

		try {
			JSONObject DrStatisticsGetObject = new JSONObject(DrStatisticsGetJson);
			mResponseCode = DrStatisticsGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				// The statistics arrive as text; parsing them further is left to the caller.
				dataContent = DrStatisticsGetObject.optString("data");
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(DrStatisticsGetObject.optString("retmsg"))) {
					return DrStatisticsGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

	/**
	 * Fetches prescription statistics between beginDate and endDate and keeps data as text in
	 * dataContent.
	 */
	public String chufangNumGet(String beginDate,String endDate) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder DrRecipeStasticsGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("DrRecipeStastics");
		List<BasicNameValuePair> paramsDrRecipeStasticsGet = new LinkedList<BasicNameValuePair>();
		// Dates are passed as given; their format is whatever the server accepts.
		paramsDrRecipeStasticsGet.add(new BasicNameValuePair("beginDate", beginDate));
		paramsDrRecipeStasticsGet.add(new BasicNameValuePair("endDate", endDate));
		String DrRecipeStasticsGetJson = BaseHttpUtils
				.httpGet(DrRecipeStasticsGetUrl.toString(), paramsDrRecipeStasticsGet);

		try {
			JSONObject DrRecipeStasticsGetObject = new JSONObject(DrRecipeStasticsGetJson);
			mResponseCode = DrRecipeStasticsGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				dataContent = DrRecipeStasticsGetObject.optString("data");
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(DrRecipeStasticsGetObject.optString("retmsg"))) {
					return DrRecipeStasticsGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

	
	/**
	 * Fetches gift statistics from AdmirationStatistics into dataContent, overwriting any earlier
	 * dataContent value.
	 */
	public String xinyiNumGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder AdmirationStatisticsGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("AdmirationStatistics");
		List<BasicNameValuePair> paramsAdmirationStatisticsGet = new LinkedList<BasicNameValuePair>();
		String AdmirationStatisticsGetJson = BaseHttpUtils
				.httpGet(AdmirationStatisticsGetUrl.toString(), paramsAdmirationStatisticsGet);

		try {
			JSONObject AdmirationStatisticsGetObject = new JSONObject(AdmirationStatisticsGetJson);
			mResponseCode = AdmirationStatisticsGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				dataContent = AdmirationStatisticsGetObject.optString("data");
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(AdmirationStatisticsGetObject.optString("retmsg"))) {
					return AdmirationStatisticsGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	/** 爱心者 */
	private List<HeartData> heartList = new ArrayList<HeartData>();

	/**
	 * Returns the live list that heartsGet clears and refills.
	 */
	public List<HeartData> getHeartList() {
		return heartList;
	}

	/**
	 * Loads one page of 20 patients who sent gifts, filtered by type, into heartList. Each entry
	 * keeps the patient id, head, name, time, gift icon and a type text.
	 */
	public String heartsGet(int type, int pageIndex) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder admirationListUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("PatientAdmirationList");
		List<BasicNameValuePair> paramsAdmirationList = new LinkedList<BasicNameValuePair>();
		// type is sent as decimal text; its values are passed through uninterpreted.
		paramsAdmirationList.add(new BasicNameValuePair("type", ""+type));
		paramsAdmirationList.add(new BasicNameValuePair("pageindex", ""+pageIndex));
		paramsAdmirationList.add(new BasicNameValuePair("pagesize", "20"));
		String admirationListJson = BaseHttpUtils
				.httpGet(admirationListUrl.toString(), paramsAdmirationList);
		heartList.clear();
		try {
			JSONObject admirationListObject = new JSONObject(admirationListJson);
			mResponseCode = admirationListObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray dataArr = admirationListObject.optJSONArray("data");
				if (dataArr != null && dataArr.length() > 0) {
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject objItem = dataArr.optJSONObject(i);
						HeartData data = new HeartData();
						data.setId(objItem.optString("mid"));
						data.setLogo(objItem.optString("patient_head"));
						data.setName(objItem.optString("patient_name"));
						data.setTime(objItem.optString("createtime"));
						data.setIcon(objItem.optString("icon"));
						// The stored type is the server's display text from typestr, not the
						// numeric type sent in the request.
						data.setType(objItem.optString("typestr"));
						heartList.add(data);
					}
				}
				try {
					JSONObject pageInfo = admirationListObject
							.optJSONObject("pageInfo");
					int pageSize = pageInfo.optInt("pagesize");
					hasNextPage = pageSize == heartList.size() ? true
							: false;
				} catch (Exception e) {
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(admirationListObject
						.optString("retmsg"))) {
					return admirationListObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	/**
	 * Requests a ChkFiles page with only pageIndex and refills the shared chufangList, which
	 * getCommonRecipeList also uses.
	 */
	public String chufangListGet(int pageIndex) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder ChkFilesGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("ChkFiles");
		List<BasicNameValuePair> paramsChkFilesGet = new LinkedList<BasicNameValuePair>();
		// No pagesize is sent, so the page size compared later comes only from the reply.
		paramsChkFilesGet.add(new BasicNameValuePair("pageindex", ""+pageIndex));
		String ChkFilesGetJson = BaseHttpUtils
				.httpGet(ChkFilesGetUrl.toString(), paramsChkFilesGet);
		chufangList.clear();
		try {
			JSONObject ChkFilesGetObject = new JSONObject(ChkFilesGetJson);
			mResponseCode = ChkFilesGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray dataArr = ChkFilesGetObject.optJSONArray("data");
				if (dataArr != null && dataArr.length() > 0) {
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject objItem = dataArr.optJSONObject(i);
						ChufangData data = new ChufangData();
						// One ChufangData is added per element of data, so the list length and
						// hasNextPage follow the data array length.
						chufangList.add(data);
					}
				}
				try {
					JSONObject pageInfo = ChkFilesGetObject
							.optJSONObject("pageInfo");
					int pageSize = pageInfo.optInt("pagesize");
					hasNextPage = pageSize == chufangList.size() ? true
							: false;
				} catch (Exception e) {
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(ChkFilesGetObject
						.optString("retmsg"))) {
					return ChkFilesGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	/** 发现好医生 */
	private List<DoctorData> doctorList = new ArrayList<DoctorData>();

	/**
	 * Returns the live list that doctorListGet clears and refills.
	 */
	public List<DoctorData> getDoctorList() {
		return doctorList;
	}

	/**
	 * Loads one page of 20 doctors of the given grade into doctorList, each with name, id,
	 * department, head, hospital, short introduction, detailed remark and title.
	 */
	public String doctorListGet(int grade, int pageIndex) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder gradeDrListGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("gradeDrList");
		List<BasicNameValuePair> paramsgradeDrListGet = new LinkedList<BasicNameValuePair>();
		paramsgradeDrListGet.add(new BasicNameValuePair("grade", ""+grade));
		paramsgradeDrListGet.add(new BasicNameValuePair("pageindex", ""+pageIndex));
		paramsgradeDrListGet.add(new BasicNameValuePair("pagesize", "20"));
		String gradeDrListGetJson = BaseHttpUtils
				.httpGet(gradeDrListGetUrl.toString(), paramsgradeDrListGet);
		doctorList.clear();
		try {
			JSONObject gradeDrListGetObject = new JSONObject(gradeDrListGetJson);
			mResponseCode = gradeDrListGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONArray dataArr = gradeDrListGetObject.optJSONArray("data");
				if (dataArr != null && dataArr.length() > 0) {
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject objItem = dataArr.optJSONObject(i);
						DoctorData data = new DoctorData();
						data.setName(objItem.optString("name"));
						// The doctor id comes from drid; the department name is read from
						// cust_name.
						data.setdId(objItem.optString("drid"));
						data.setDeptName(objItem.optString("cust_name"));
						data.setHeader(objItem.optString("head"));
						data.setHospital(objItem.optString("hospital_name"));
						data.setIntro(objItem.optString("introduction"));
						data.setIntroDetail(objItem.optString("remark"));
						data.setTitle(objItem.optString("title"));
						
						doctorList.add(data);
					}
				}
				try {
					JSONObject pageInfo = gradeDrListGetObject.optJSONObject("pageInfo");
					int pageSize = pageInfo.optInt("pagesize");
					hasNextPage = pageSize == doctorList.size() ? true : false;
				} catch (Exception e) {}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(gradeDrListGetObject.optString("retmsg"))) {
					return gradeDrListGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}
	
	
	/**
	 * Set by doctorDetailGet; stays null until a reply with data arrives.
	 */
	private DoctorData doctorData;
	
	public DoctorData getDoctorData() {
		return doctorData;
	}

	/**
	 * Fetches one doctor's detail by id using the same field mapping as doctorListGet. When data
	 * is absent, success is still returned and doctorData keeps its previous value, so that value
	 * may belong to another doctor.
	 */
	public String doctorDetailGet(String drId) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder drDetailGetUrl = new StringBuilder(ConstData.GENERAL_URL + CONTROLLER)
				.append("drDetail");
		List<BasicNameValuePair> paramsdrDetailGet = new LinkedList<BasicNameValuePair>();
		// The id parameter is named id on the wire although the method takes drId; a null drId is
		// sent as "null".
		paramsdrDetailGet.add(new BasicNameValuePair("id", ""+drId));
		
		String drDetailGetJson = BaseHttpUtils
				.httpGet(drDetailGetUrl.toString(), paramsdrDetailGet);
		
		try {
			JSONObject drDetailGetObject = new JSONObject(drDetailGetJson);
			mResponseCode = drDetailGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONObject dataObj = drDetailGetObject.optJSONObject("data");
				// Guarding data here means a success reply without data does not throw.
				if(dataObj != null){ 
						doctorData = new DoctorData();
						doctorData.setName(dataObj.optString("name"));
						doctorData.setdId(dataObj.optString("drid"));
						doctorData.setDeptName(dataObj.optString("cust_name"));
						doctorData.setHeader(dataObj.optString("head"));
						doctorData.setHospital(dataObj.optString("hospital_name"));
						doctorData.setIntro(dataObj.optString("introduction"));
						doctorData.setIntroDetail(dataObj.optString("remark"));
						doctorData.setTitle(dataObj.optString("title"));
						
						
				} 
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(drDetailGetObject.optString("retmsg"))) {
					return drDetailGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

	

	/** 推荐好友 */

	private CircleData circleData;

	/**
	 * Returns the CircleData from the last successful treeNodesGet that carried a data object, or
	 * null before one.
	 */
	public CircleData getCircleData() {
		return circleData;
	}

	/**
	 * Loads invitation totals and a three-level invitation tree from docterInviteRecordList, the
	 * endpoint saleInfoListGet also uses, with empty filters and isScreen "0". Totals are stored
	 * as text. The tree is rebuilt from tree_3level: the root holds the inviting doctor,
	 * child1_tree entries are built with the root as their parent, and child2_tree entries are
	 * built with their level-one node as parent.
	 */
	public String treeNodesGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder treeNodesGetUrl = new StringBuilder(
				ConstData.GENERAL_URL + CONTROLLER).append("docterInviteRecordList");
		List<BasicNameValuePair> paramsnumSortGet = new LinkedList<BasicNameValuePair>();
		// Empty keyword and date filters together with isScreen "0" ask for the unfiltered
		// summary.
		paramsnumSortGet.add(new BasicNameValuePair("keyword", ""));
		paramsnumSortGet.add(new BasicNameValuePair("startDate", ""));
		paramsnumSortGet.add(new BasicNameValuePair("endDate", ""));
		// isScreen distinguishes this summary request from the filtered sales query in
		// saleInfoListGet.
		paramsnumSortGet.add(new BasicNameValuePair("isScreen", "0"));
		String numSortGetJson = BaseHttpUtils.httpGet(
				treeNodesGetUrl.toString(), paramsnumSortGet);
		try {
			JSONObject numSortGetObject = new JSONObject(numSortGetJson);
			mResponseCode = numSortGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONObject dataObj = numSortGetObject.optJSONObject("data");
				if (dataObj != null) {
					circleData = new CircleData();
					circleData.setSumAmount(dataObj.optString("sumAmount"));
					circleData.setSumDoctor(dataObj.optString("sumDoctor"));
					circleData.setSumOrder(dataObj.optString("sumOrder"));
					circleData.setSumPass(dataObj.optString("sumPass"));
					// Without tree_3level the totals are still stored and circleData simply has no
					// tree list set.
					JSONObject treeObj = dataObj.optJSONObject("tree_3level");
					if (treeObj != null) {
						List<TreeNode> treeList2 = new ArrayList<TreeNode>();
						String invited_drid = treeObj.optString("invited_drid");
						String invited_drid_name = treeObj.optString("invited_drid_name");
						// Any nonzero is_active counts as active; a missing value reads as 0 and
						// so as inactive.
						boolean is_active = treeObj.optInt("is_active") == 0 ? false
								: true;
						String yy_drid = treeObj.optString("yy_drid");
						// The root is created with a null parent; its label is the invited
						// doctor's name.
						TreeNode node1 = new TreeNode(null, invited_drid_name);
						node1.setNew(is_active);
						JSONArray child1_tree = treeObj.optJSONArray("child1_tree");
						if (child1_tree != null && child1_tree.length() > 0) {
							for (int i = 0; i < child1_tree.length(); i++) {
								JSONObject child1_treeObj = child1_tree.optJSONObject(i);
								String invited_drid1 = child1_treeObj
										.optString("invited_drid");
								String invited_drid_name1 = child1_treeObj
										.optString("invited_drid_name");
								boolean is_active1 = child1_treeObj
										.optInt("is_active") == 0 ? false : true;
								String yy_drid1 = child1_treeObj
										.optString("yy_drid");
								// Level-one nodes receive node1 as their parent argument; whatever
								// linking that constructor performs is the only way they become
								// reachable from the root.
								TreeNode node2 = new TreeNode(node1,
										invited_drid_name1);
								node2.setNew(is_active1);

								JSONArray child2_tree = child1_treeObj
										.optJSONArray("child2_tree");
								if (child2_tree != null && child2_tree.length() > 0) {
									for (int j = 0; j < child2_tree.length(); j++) {
										
										JSONObject child2_treeObj = child2_tree
												.optJSONObject(j);
										String invited_drid2 = child2_treeObj.optString("invited_drid");
										String invited_drid_name2 = child2_treeObj.optString("invited_drid_name");
										boolean is_active2 = child2_treeObj.optInt("is_active") == 0 ? false : true;
										String yy_drid2 = child2_treeObj.optString("yy_drid"); 
										// Level-two nodes receive their level-one node as parent,
										// giving the three-level depth named by tree_3level.
										TreeNode node3 = new TreeNode(node2,invited_drid_name2);
										node3.setNew(is_active2);
									}
								}
							}
						}
						// Only the root goes into the list; deeper levels are reached through the
						// nodes themselves.
						treeList2.add(node1);
						circleData.setTreeList(treeList2);
					}
				}
				try {
					JSONObject pageInfo = numSortGetObject
							.optJSONObject("pageInfo");
					int pageNum = pageInfo.optInt("pagesize");
					
				} catch (Exception e) {
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(numSortGetObject.optString("retmsg"))) {
					return numSortGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

	/** 销售明细 */

	private List<SaleInfoData> saleInfoList = new ArrayList<SaleInfoData>();

	public List<SaleInfoData> getSaleInfoList() {
		return saleInfoList;
	}

	/**
	 * Loads filtered sales rows from docterInviteRecordList with isScreen "1" and the given
	 * keyword and date range. Each row of data.dr_order_detail becomes a SaleInfoData with the
	 * seller name, order count and amount as text.
	 */
	public String saleInfoListGet(int pageIndex, String keyword, String startDate,
			String endDate) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder saleInfoListGetUrl = new StringBuilder(
				ConstData.GENERAL_URL + CONTROLLER)
				.append("docterInviteRecordList");
		List<BasicNameValuePair> paramssaleInfoListGet = new LinkedList<BasicNameValuePair>();
		paramssaleInfoListGet.add(new BasicNameValuePair("keyword", ""
				+ keyword));
		paramssaleInfoListGet.add(new BasicNameValuePair("startDate", ""
				+ startDate));
		paramssaleInfoListGet.add(new BasicNameValuePair("endDate", ""
				+ endDate));
		// isScreen "1" makes this a filtered query, unlike the summary request in treeNodesGet.
		paramssaleInfoListGet.add(new BasicNameValuePair("isScreen", "1"));
		String saleInfoListGetJson = BaseHttpUtils.httpGet(
				saleInfoListGetUrl.toString(), paramssaleInfoListGet);
		saleInfoList.clear();
		try {
			JSONObject saleInfoListGetObject = new JSONObject(
					saleInfoListGetJson);
			mResponseCode = saleInfoListGetObject.optInt("retcode");
			if (mResponseCode == 0) {
				JSONObject dataObj = saleInfoListGetObject.optJSONObject("data");
				// A reply without data makes this line throw, and the method returns the
				// parse-failure text with saleInfoList already cleared.
				JSONArray dataArr = dataObj.optJSONArray("dr_order_detail");
				if (dataArr != null && dataArr.length() > 0) {
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject objItem = dataArr.optJSONObject(i);
						SaleInfoData data = new SaleInfoData();
						data.setSalerName(objItem.optString("drName"));
						data.setSaleNum(objItem.optString("sumOrder"));
						data.setSaleMoney(objItem.optString("sumAmount"));
						saleInfoList.add(data);
					}
				}
				try {
					JSONObject pageInfo = saleInfoListGetObject
							.optJSONObject("pageInfo");
					int pageNum = pageInfo.optInt("pagesize");
					// Example: 20 rows against pagesize 20 give true; a failure in this block is
					// swallowed and keeps the old flag.
					hasNextPage = pageNum == saleInfoList.size() ? true
							: false;
				} catch (Exception e) {
				}
				return "Request Success";
			} else {
				if (!StringUtil.isEmpty(saleInfoListGetObject
						.optString("retmsg"))) {
					return saleInfoListGetObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		} finally {

		}
	}

}
