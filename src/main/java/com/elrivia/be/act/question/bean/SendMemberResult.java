/*
 * Holds one member entry as Gson reads it from JSON: a chat id, member ids, head and name strings,
 * two boolean flags and the questionnaire's id, name, publish id and status. It has no logic, and
 * each field is reached only through its getter and setter.
 */
package com.elrivia.be.act.question.bean;

import com.google.gson.annotations.SerializedName;

public class SendMemberResult {

	@SerializedName("buChatId")
	private int buChatId;
	/**
	 * The JSON keys hz_head and hz_name are snake case, so these annotations are what map them
	 * onto the camel-case fields. If a key string changes, Gson skips the unmatched key and leaves
	 * the field null.
	 */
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
	 * This field has no annotation, so Gson matches it by its own name, questionnaireId. Renaming
	 * the field changes the JSON key it reads.
	 */
	private int questionnaireId;
	@SerializedName("questionnaireName")
	private String questionnaireName;
	@SerializedName("questionnairePublishId")
	private int questionnairePublishId;
	@SerializedName("questionnaireStatus")
	private int questionnaireStatus;

	public int getBuChatId() {
		return buChatId;
	}

	public void setBuChatId(int buChatId) {
		this.buChatId = buChatId;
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
	 * The getter is isIsCharge rather than isCharge because the field name already starts with is.
	 * isIsClosed follows the same pattern.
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

	public String getQuestionnaireName() {
		return questionnaireName;
	}

	public void setQuestionnaireName(String questionnaireName) {
		this.questionnaireName = questionnaireName;
	}

	public int getQuestionnairePublishId() {
		return questionnairePublishId;
	}

	public void setQuestionnairePublishId(int questionnairePublishId) {
		this.questionnairePublishId = questionnairePublishId;
	}

	public int getQuestionnaireStatus() {
		return questionnaireStatus;
	}

	public void setQuestionnaireStatus(int questionnaireStatus) {
		this.questionnaireStatus = questionnaireStatus;
	}

	public int getQuestionnaireId() {
		return questionnaireId;
	}

	public void setQuestionnaireId(int questionnaireId) {
		this.questionnaireId = questionnaireId;
	}
}
