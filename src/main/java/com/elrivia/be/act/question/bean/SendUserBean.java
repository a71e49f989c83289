/*
 * Carries one questionnaire sent to a member, as Gson maps it from JSON. It holds member details,
 * the questionnaire name and readme, send and submit state with their dates, score strings, file
 * strings and a list of QuestionTypeBean categories. Three getters, for conclusion, fullScore and
 * score, turn an empty value into an empty string. The other getters return their fields unchanged
 * and may return null.
 */
package com.elrivia.be.act.question.bean;

import com.elrivia.be.utils.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance succeeds only if the lists held in categories and files, and
 * every QuestionTypeBean in them, are serializable too. No serialVersionUID is declared, so the
 * JVM derives one from the class's shape, and adding or removing fields changes it.
 */
public class SendUserBean implements Serializable{

	@SerializedName("age")
	private int age;
	@SerializedName("categories")
	private List<QuestionTypeBean> categories;
	@SerializedName("conclusion")
	private String conclusion;
	@SerializedName("files")
	private List<String> files;
	/**
	 * Scores are held as strings rather than numbers, so the bean does no arithmetic or number
	 * formatting on them.
	 */
	@SerializedName("fullScore")
	private String fullScore;
	@SerializedName("gender")
	private String gender;
	@SerializedName("head")
	private String head;
	@SerializedName("memberId")
	private int memberId;
	@SerializedName("memberName")
	private String memberName;
	@SerializedName("questionnaireName")
	private String questionnaireName;
	@SerializedName("readme")
	private String readme;
	@SerializedName("score")
	private String score;
	@SerializedName("sendDate")
	private String sendDate;
	@SerializedName("submit")
	private boolean submit;
	@SerializedName("submitDate")
	private String submitDate;
	@SerializedName("useScore")
	private boolean useScore;

	public boolean isUseScore() {
		return useScore;
	}

	public void setUseScore(boolean useScore) {
		this.useScore = useScore;
	}

	/**
	 * Returns "" whenever StringUtil.isEmpty reports the field empty, so callers can set the
	 * result on a TextView or concatenate it without a null check. For example, a JSON object with
	 * no conclusion key yields "" rather than null.
	 */
	public String getConclusion() {
		return StringUtil.isEmpty(conclusion) ? "" : conclusion;
	}

	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}

	public String getFullScore() {
		return StringUtil.isEmpty(fullScore) ? "" : fullScore;
	}

	public void setFullScore(String fullScore) {
		this.fullScore = fullScore;
	}

	public String getScore() {
		return StringUtil.isEmpty(score) ? "" : score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getQuestionnaireName() {
		return questionnaireName;
	}

	public void setQuestionnaireName(String questionnaireName) {
		this.questionnaireName = questionnaireName;
	}

	public String getReadme() {
		return readme;
	}

	public void setReadme(String readme) {
		this.readme = readme;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public boolean isSubmit() {
		return submit;
	}

	public void setSubmit(boolean submit) {
		this.submit = submit;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	public List<QuestionTypeBean> getCategories() {
		return categories;
	}

	public void setCategories(List<QuestionTypeBean> categories) {
		this.categories = categories;
	}

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}
}
