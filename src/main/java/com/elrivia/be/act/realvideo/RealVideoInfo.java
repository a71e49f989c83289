package com.elrivia.be.act.realvideo;

import com.google.gson.annotations.SerializedName;

/**
 * The video request inside a RealVideoBean, sent on to the patient as the realVideoInfo message
 * attribute.
 */
public class RealVideoInfo {

	@SerializedName("status")
	private int status;
	@SerializedName("fee")
	private String fee;
	@SerializedName("appTime")
	private String appTime;
	@SerializedName("orderId")
	private int orderId;
	@SerializedName("reqId")
	private String reqId;

	public int getStatus() {
		return status;
	}

	public String getFee() {
		return fee;
	}

	public String getAppTime() {
		return appTime;
	}

	public int getOrderId() {
		return orderId;
	}

	public String getReqId() {
		return reqId;
	}

}
