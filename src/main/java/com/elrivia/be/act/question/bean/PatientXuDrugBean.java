/*
 * Holds two values that Gson maps from or to JSON under the keys recipeId and sended, with plain
 * getters and setters.
 */
package com.elrivia.be.act.question.bean;

import com.google.gson.annotations.SerializedName;

public class PatientXuDrugBean {
	@SerializedName("recipeId")
	private long recipeId;

	@SerializedName("sended")
	private int sended;

	public long getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(long recipeId) {
		this.recipeId = recipeId;
	}

	public int getSended() {
		return sended;
	}

	public void setSended(int sended) {
		this.sended = sended;
	}
}
