/*
 * Holds one category of a questionnaire: its id, its name and its questions in order. Unlike the
 * other beans, every field has a setter, so a category can be built or edited on the device.
 * MyTypeAdapter counts the questions, treating null as zero, and QuestionDetailAdapter lists them.
 */
package com.elrivia.be.act.question.bean;

import java.io.Serializable;
import java.util.List;

public class QuestionTypeBean implements Serializable {
    private int categoryId;
    private String categoryName;
    /**
     * May be null; both adapters that read it check for null before use.
     */
    private List<QuestionBankBean> questions;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<QuestionBankBean> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionBankBean> questions) {
        this.questions = questions;
    }
}
