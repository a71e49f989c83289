/*
 * Holds one real-video chat entry as Gson maps it from JSON. It carries chat and member ids, head
 * and name strings, the first, isCharge and isClosed flags, an int status and a nested
 * RealVideoInfo object. It has only getters and setters, with no validation.
 */
package com.elrivia.be.act.realvideo;

import com.google.gson.annotations.SerializedName;

public class RealVideoBean {

	@SerializedName("buChatId")
	private int buChatId;
	@SerializedName("first")
	private boolean first;
	@SerializedName("hz_head")
	private String hzHead;
	@SerializedName("hz_name")
	private String hzName;
	@SerializedName("isCharge")
	private boolean isCharge;
	@SerializedName("isClosed")
	private boolean isClosed;
	@SerializedName("memberHxId")
	private String memberHxId;
	@SerializedName("memberId")
	private int memberId;
	/**
	 * Gson builds this nested object from the realVideoInfo JSON object. When that key is absent
	 * or null the field stays null, so callers must check it before reading from it.
	 */
	@SerializedName("realVideoInfo")
	private RealVideoInfo realVideoInfo;
	@SerializedName("status")
	private int status;

	public int getBuChatId() {
		return buChatId;
	}

	public void setBuChatId(int buChatId) {
		this.buChatId = buChatId;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public String getHzHead() {
		return hzHead;
	}

	public void setHzHead(String hzHead) {
		this.hzHead = hzHead;
	}

	public String getHzName() {
		return hzName;
	}

	public void setHzName(String hzName) {
		this.hzName = hzName;
	}

	/**
	 * Named isIsCharge because the field already begins with is; isIsClosed is named the same way.
	 */
	public boolean isIsCharge() {
		return isCharge;
	}

	public void setIsCharge(boolean isCharge) {
		this.isCharge = isCharge;
	}

	public boolean isIsClosed() {
		return isClosed;
	}

	public void setIsClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}

	public String getMemberHxId() {
		return memberHxId;
	}

	public void setMemberHxId(String memberHxId) {
		this.memberHxId = memberHxId;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public RealVideoInfo getRealVideoInfo() {
		return realVideoInfo;
	}

	public void setRealVideoInfo(RealVideoInfo realVideoInfo) {
		this.realVideoInfo = realVideoInfo;
	}
}
