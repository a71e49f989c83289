/*
 * Wraps the server's drug endpoints (search, detail, add, list and delete favourites, dosage
 * lookup) as blocking calls. Each call checks connectivity, sends a GET or POST through
 * BaseHttpUtils, parses the JSON reply and returns a status string. Callers read results from
 * instance fields through the getters once that string is "Request Success". searchDrugGet and
 * DrFavDrugsGet both write drugList and hasNextPage, so a call to one replaces the other's
 * results. Each method treats a retcode other than 0 as failure and returns retmsg, or a message
 * with the code when retmsg is empty.
 */
package com.elrivia.be.presenter.api;

import com.elrivia.be.ConstData;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.log.LogUtil;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.DrugSortData;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.presenter.data.UseDosageData;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.utils.StocksUtls;
import com.elrivia.be.utils.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugApi extends BaseApi {

	/**
	 * Module Name
	 */
	private static final String CONTROLLER = "Drug/";

	/**
	 * return error code
	 */
	private int mResponseCode = 200;

	/**
	 * Set only by the two list methods: true when pageInfo.pagesize equals the number of drugs
	 * parsed, e.g. pagesize 20 with 20 drugs gives true, with 13 gives false.
	 */
	private boolean hasNextPage = false;
	private List<DrugSortData> sortList = new ArrayList<DrugSortData>();
	/**
	 * Shared result list for searchDrugGet and DrFavDrugsGet; each of them clears and refills this
	 * same object.
	 */
	private List<DrugData> drugList = new ArrayList<DrugData>();

	/**
	 * Holds the retcode of the last parsed reply, starting at 200; an offline return leaves it
	 * unchanged, and a reply without retcode reads as 0.
	 */
	public int getResponseCode() {
		return mResponseCode;
	}

	public boolean hasNextPage() {
		return hasNextPage;
	}

	public List<DrugSortData> getDrugSortList() {
		return sortList;
	}

	/**
	 * Returns the live list rather than a copy, so a caller holding it sees it emptied and
	 * refilled by the next list call.
	 */
	public List<DrugData> getDrugList() {
		return drugList;
	}

	/**
	 * 搜索药品 <br/>
	 * Paramer: class_id:String:药品分类id <br/>
	 * Paramer: key:String:关键字 <br/>
	 * Paramer: sort_col:String:排序字段 <br/>
	 * Paramer: is_desc:Boolean:true降序 <br/>
	 * Paramer: pageindex:int: <br/>
	 * 
	 * @return 错误描述，操作成功return：Request Success
	 */
	public String searchDrugGet(String classId, String key, String sort_col,
			boolean is_desc, int pageindex) {
		// The offline check comes before any URL is built, so no request is made and no result
		// field changes.
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL
				+ CONTROLLER);
		// The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text stay valid in the query
		// string.
		try {
			url.append("searchDrug?key="
					+ URLEncoder.encode(key, "UTF-8").trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These values are appended as given; pagesize is fixed at 20, which is what hasNextPage
		// is later compared against.
		url.append("&sort_col=" + sort_col).append("&class_id=" + classId)
				.append("&is_desc=" + is_desc).append("&pageindex=" + pageindex)
				.append("&pagesize=20");
		// Empty because every parameter is already in the URL string.
		List<BasicNameValuePair> parames = new LinkedList<BasicNameValuePair>();
		String result = BaseHttpUtils.httpGet(url.toString(), parames);
		// Cleared after the request but before parsing, so an error reply or parse failure leaves
		// an empty list instead of the previous page.
		drugList.clear();
		try {
			JSONObject jsonObject = new JSONObject(result);
			mResponseCode = jsonObject.optInt("retcode");
			if (mResponseCode != 0) {
				if (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) {
					return jsonObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
			JSONArray dataJson = jsonObject.optJSONArray("data");
			DrugData drugData = null;
			// A missing or empty data array still ends in "Request Success" with an empty list.
			if (dataJson != null && dataJson.length() > 0) {
				for (int i = 0; i < dataJson.length(); i++) {
					// A non-object element yields null here, the next setter throws, and the whole
					// call returns "解析异常".
					JSONObject drugJson = dataJson.optJSONObject(i);
					drugData = new DrugData();
					drugData.setDrugName(drugJson.optString("drug_name"));
					drugData.setDrugId(drugJson.optString("drug_id"));
					drugData.setCommonName(drugJson.optString("common_name"));
					drugData.setDrug_code(drugJson.optString("drug_code"));
					drugData.setFav_id(drugJson.optString("fav_id"));
					drugData.setInitils(drugJson.optString("initils"));
					drugData.setPic_path(drugJson.optString("pic_path"));
					drugData.setPrice(drugJson.optString("price"));
					drugData.setProducer(drugJson.optString("producer"));
					drugData.setSixRate(drugJson.optString("six_rate"));
					drugData.setStandard(drugJson.optString("standard"));
					drugData.setStatus(drugJson.optInt("status"));
					// 药品库存
					drugData.setAvailableQty(drugJson
							.optInt("availableQty"));
					// Called between the availableQty and availableQty_B reads on the same
					// drugJson and drugData pair.
					StocksUtls.setStocksJson(drugJson, drugData);
					drugData.setAvailableQty_B(drugJson
							.optInt("availableQty_B"));
					drugData.setWarehouseName(drugJson
							.optString("warehouseName"));
					drugData.setYfWarehouseName(drugJson
							.optString("yfWarehouseName"));
					drugData.setSplitOrder(drugJson
							.optBoolean("isSplitOrder"));
					// 药品是否使用优惠 true or false
					drugData.setPromotion(drugJson
							.optBoolean("isPromotion"));
					drugData.setPromotionId(drugJson
							.optString("promotionId"));
					drugData.setPromotionRemark(drugJson
							.optString("promotionRemark"));
					drugData.setPromotionClass(drugJson
							.optString("promotionClass"));
					drugList.add(drugData);
				}
			}
			// Kept in its own try so a missing pageInfo, which makes jsonObject null, is ignored;
			// hasNextPage then keeps its previous value and the call still succeeds.
			try {
				jsonObject = jsonObject.optJSONObject("pageInfo");
				hasNextPage = (jsonObject.optInt("pagesize") == drugList.size()) ? true
						: false;
			} catch (Exception e) {
			}
		} catch (Exception e) {
			// Any failure while parsing, including a reply that is not JSON, ends here and returns
			// "解析异常".
			e.printStackTrace();
			return "解析异常";
		}
		return "Request Success";
	}

	/**
	 * Filled only by DrugDetailGet and replaced with a new object on each call that passes the
	 * retcode check.
	 */
	private DrugData drugData;

	public DrugData getDrugData() {
		return drugData;
	}

	/**
	 * 获取药品详情 <br/>
	 * Paramer: drugid:String <br/>
	 * 
	 * @return 错误描述，操作成功return：Request Success
	 */
	public String DrugDetailGet(String drugid) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL
				+ CONTROLLER);
		url.append("DrugDetail");
		List<BasicNameValuePair> parames = new LinkedList<BasicNameValuePair>();
		// The drug id goes as a name-value pair instead of being written into the URL string.
		parames.add(new BasicNameValuePair("drugid", drugid));
		String result = BaseHttpUtils.httpGet(url.toString(), parames);
		try {
			JSONObject jsonObject = new JSONObject(result);
			mResponseCode = jsonObject.optInt("retcode");
			if (mResponseCode != 0) {
				if (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) {
					return jsonObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
			// If data is absent this becomes null and the next setter throws, returning "解析异常"
			// after drugData has already been replaced by a fresh object.
			jsonObject = jsonObject.optJSONObject("data");
			drugData = new DrugData();
			drugData.setDrugName(jsonObject.optString("drug_name"));
			drugData.setDrugId(jsonObject.optString("drug_id"));
			drugData.setCommonName(jsonObject.optString("common_name"));
			drugData.setRules(jsonObject.optString("rule"));
			drugData.setStandard(jsonObject.optString("standard"));
			drugData.setProducer(jsonObject.optString("producer"));
			drugData.setChufang(jsonObject.optBoolean("ischufang"));
			drugData.setAuth_no(jsonObject.optString("auth_no"));
			drugData.setStorage(jsonObject.optString("storage"));
			drugData.setIndication(jsonObject.optString("indication"));
			drugData.setChengfen(jsonObject.optString("chengfen"));
			drugData.setCharacter(jsonObject.optString("character"));
			drugData.setAdvers_reaction(jsonObject
					.optString("advers_reaction"));
			// The reply's instructions key is stored as the attentions value.
			drugData.setAttentions(jsonObject.optString("instructions"));
			drugData.setFortbits(jsonObject.optString("fortbits"));
			drugData.setDrug_interation(jsonObject
					.optString("drug_interation"));
			drugData.setDrug_toxicology(jsonObject
					.optString("drug_toxicology"));
			drugData.setIs_fav(jsonObject.optBoolean("is_fav"));
			drugData.setNumUnit(jsonObject.optString("pack_unit"));
			// 药品库存
			drugData.setAvailableQty(jsonObject
					.optInt("availableQty"));
			StocksUtls.setStocksJson(jsonObject, drugData);
			drugData.setAvailableQty_B(jsonObject
					.optInt("availableQty_B"));
			drugData.setWarehouseName(jsonObject
					.optString("warehouseName"));
			drugData.setYfWarehouseName(jsonObject
					.optString("yfWarehouseName"));
			drugData
					.setSplitOrder(jsonObject.optBoolean("isSplitOrder"));

			// drug_usage is optional; when absent the usage fields keep whatever DrugData starts
			// them with.
			JSONObject drug_usage = jsonObject.optJSONObject("drug_usage");
			if (drug_usage != null) {
				drugData.setFrequency(drug_usage
						.optString("frequency"));
				drugData.setFrequency_cycle(drug_usage
						.optString("frequency_cycle"));
				drugData.setDay_use(drug_usage.optString("use_num_name"));
				drugData.setUserNum(drug_usage.optString("use_num"));
				drugData.setUnit_name(drug_usage.optString("unit"));
				drugData.setUser_type(drug_usage.optString("use_type"));
				// Number and cycle text are joined: frequency_num 3 and frequency_cycle "天" give
				// "3天"; a missing frequency_num gives a leading "0".
				drugData.setUse_cycle(drug_usage.optInt("frequency_num")
						+ drug_usage.optString("frequency_cycle"));
				drugData.setUse_agenum(drug_usage.optString("use_agenum"));
				drugData.setMin_total(drug_usage.optInt("min_total"));
				drugData.setDosage_from(drug_usage.optString("use_dosage"));
			}

			// The file list is set only when the array has entries, otherwise drugData keeps its
			// default.
			JSONArray fileListJson = jsonObject.optJSONArray("files");
			if (fileListJson != null && fileListJson.length() > 0) {
				List<FileData> fileList = new ArrayList<FileData>();
				for (int i = 0; i < fileListJson.length(); i++) {
					JSONObject obj = fileListJson.optJSONObject(i);
					FileData fileData = new FileData();
					fileData.setPkid(obj.optString("pkid"));
					// The picture path is stored as the file URL.
					fileData.setFileUrl(obj.optString("pic_path"));
					fileList.add(fileData);
				}
				drugData.setFileList(fileList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
		return "Request Success";
	}

	/**
	 * 收藏药品 <br/>
	 * Paramer: drugId:String <br/>
	 * 
	 * @return 错误描述，操作成功return：Request Success
	 */
	public String FavDrugPost(String drugId) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL
				+ CONTROLLER);
		url.append("FavDrug");
		JSONObject param = new JSONObject();

		try {
			// The id is sent as a JSON number, not as a string.
			param.put("drugid", Integer.valueOf(drugId));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The JSON object's text is the POST body.
		String result = BaseHttpUtils.httpPost(url.toString(), param.toString());
		try {
			JSONObject jsonObject = new JSONObject(result);
			mResponseCode = jsonObject.optInt("retcode");
			// Here success is tested first; on failure retmsg is logged before it is returned.
			if (mResponseCode == 0) {
				return "Request Success";
			}
			LogUtil.log("i", "DrugApi=============>FavDrugPost","" +
					jsonObject.optString("retmsg"));
			if (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) {
				return jsonObject.optString("retmsg");
			}
			return "请求失败,错误码:" + mResponseCode;
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that cannot be parsed returns "解析异常" without touching any result field other
			// than what was already set.
			return "解析异常";
		}
	}

	/**
	 * 查询医生收藏的药品列表<br/>
	 * Paramer: classid:String:药品分类(可选)<br/>
	 * Paramer: key:String:关键字<br/>
	 * Paramer: pageindex:int<br/>
	 * 
	 * @return 错误描述 ，操作成功return：Request Success
	 */
	public String DrFavDrugsGet(String classid, String key, int pageindex) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL
				+ CONTROLLER);
		url.append("DrFavDrugs");

		List<BasicNameValuePair> parames = new LinkedList<BasicNameValuePair>();
		// class_id is omitted entirely when empty, while key, pageindex and pagesize are always
		// sent.
		if (!StringUtil.isEmpty(classid)) {
			parames.add(new BasicNameValuePair("class_id", classid));
		}
		parames.add(new BasicNameValuePair("key", key));
		parames.add(new BasicNameValuePair("pageindex", pageindex + ""));
		parames.add(new BasicNameValuePair("pagesize", "20"));
		String result = BaseHttpUtils.httpGet(url.toString(), parames);
		// Cleared before parsing, as in searchDrugGet, so failures leave an empty list.
		drugList.clear();
		try {
			JSONObject jsonObject = new JSONObject(result);
			mResponseCode = jsonObject.optInt("retcode");
			if (mResponseCode != 0) {
				if (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) {
					return jsonObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
			JSONArray dataJson = jsonObject.optJSONArray("data");
			DrugData drugData = null;
			if (dataJson != null && dataJson.length() > 0) {
				for (int i = 0; i < dataJson.length(); i++) {
					JSONObject drugJson = dataJson.optJSONObject(i);
					drugData = new DrugData();
					drugData.setDrugName(drugJson.optString("drug_name"));
					drugData.setDrugId(drugJson.optString("drug_id"));
					drugData.setCommonName(drugJson.optString("common_name"));
					drugData.setDrug_code(drugJson.optString("drug_code"));
					drugData.setFav_id(drugJson.optString("fav_id"));
					drugData.setInitils(drugJson.optString("initils"));
					drugData.setPic_path(drugJson.optString("pic_path"));
					drugData.setPrice(drugJson.optString("price"));
					drugData.setProducer(drugJson.optString("producer"));
					drugData.setSixRate(drugJson.optString("six_rate"));
					drugData.setStandard(drugJson.optString("standard"));
					drugData.setStatus(drugJson.optInt("status"));
					// 药品库存
					drugData.setAvailableQty(drugJson
							.optInt("availableQty"));
					StocksUtls.setStocksJson(drugJson, drugData);
					drugData.setAvailableQty_B(drugJson
							.optInt("availableQty_B"));
					drugData.setWarehouseName(drugJson
							.optString("warehouseName"));
					drugData.setYfWarehouseName(drugJson
							.optString("yfWarehouseName"));
					drugData.setSplitOrder(drugJson
							.optBoolean("isSplitOrder"));
					// 药品是否使用优惠 true or false
					drugData.setPromotion(drugJson
							.optBoolean("isPromotion"));
					drugData.setPromotionId(drugJson
							.optString("promotionId"));
					drugData.setPromotionRemark(drugJson
							.optString("promotionRemark"));
					// Unlike searchDrugGet, promotionClass is not read here.
					drugList.add(drugData);
				}
			}
			// Same page check as searchDrugGet: equal pagesize and item count means another page
			// may exist.
			try {
				jsonObject = jsonObject.optJSONObject("pageInfo");
				hasNextPage = (jsonObject.optInt("pagesize") == drugList.size()) ? true
						: false;
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
		return "Request Success";
	}

	/**
	 * 删除收藏的药品<br/>
	 * Paramer: favids:String:请求内容<br/>
	 * 
	 * @return 错误描述 ，操作成功return：Request Success
	 */
	public String DelDrFavDrugPost(String favids) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL
				+ CONTROLLER);
		url.append("DelDrFavDrug");

		// favids is posted as the raw body unchanged, so its format is set by the caller.
		String result = BaseHttpUtils.httpPost(url.toString(), favids);
		try {
			JSONObject jsonObject = new JSONObject(result);
			mResponseCode = jsonObject.optInt("retcode");
			if (mResponseCode == 0) {
				return "Request Success";
			}
			// The server message is logged before the method chooses what to return.
			LogUtil.log("i", "DrugApi=============>DelDrFavDrugPost","" +
					jsonObject.optString("retmsg"));
			if (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) {
				return jsonObject.optString("retmsg");
			}
			return "请求失败,错误码:" + mResponseCode;
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}

	/**
	 * Filled only by drugUseDosageGet and replaced on each call that passes the retcode check.
	 */
	private UseDosageData useDosageData;

	public UseDosageData getUseDosageData() {
		return useDosageData;
	}

	/**
	 * 获取药品用药体量 <br/>
	 * Paramer: drugcode:String <br/>
	 * 
	 * @return 错误描述，操作成功return：Request Success
	 */
	public String drugUseDosageGet(String drugcode) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder url = new StringBuilder(ConstData.GENERAL_URL
				+ CONTROLLER);
		url.append("drugUseDosage");
		List<BasicNameValuePair> parames = new LinkedList<BasicNameValuePair>();
		// The drug code, not the drug id, selects the dosage record.
		parames.add(new BasicNameValuePair("drugcode", drugcode));
		String result = BaseHttpUtils.httpGet(url.toString(), parames);
		try {
			JSONObject jsonObject = new JSONObject(result);
			mResponseCode = jsonObject.optInt("retcode");
			if (mResponseCode != 0) {
				if (!StringUtil.isEmpty(jsonObject.optString("retmsg"))) {
					return jsonObject.optString("retmsg");
				}
				return "请求失败,错误码:" + mResponseCode;
			}
			// A missing data object makes this null, so the setters throw and the call returns
			// "解析异常" after useDosageData has already been replaced.
			jsonObject = jsonObject.optJSONObject("data");
			useDosageData = new UseDosageData();
			// Built the same way as in DrugDetailGet, e.g. frequency_num 2 with frequency_cycle
			// "日" gives "2日".
			useDosageData.setUse_cycle(jsonObject.optInt("frequency_num")
					+ jsonObject.optString("frequency_cycle"));
			useDosageData.setRemark(jsonObject.optString("remark"));
			useDosageData.setUnit(jsonObject.optString("unit"));
			useDosageData.setUse_num(jsonObject.optString("use_num"));
			useDosageData.setUse_type(jsonObject.optString("use_type"));
			useDosageData.setUse_num_name(jsonObject
					.optString("use_num_name"));
			useDosageData.setUse_dosage(jsonObject
					.optString("use_dosage"));
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
		return "Request Success";
	}
}
