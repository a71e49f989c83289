/*
 * Holds one questionnaire's id, its name and its categories in order; the categories list has the
 * type QuestionDetailAdapter takes.
 */
package com.elrivia.be.act.question.bean;

import java.io.Serializable;
import java.util.List;

public class QuestionDetailBean implements Serializable {
    private int questionnaireId;
    private String questionnaireName;
    private List<QuestionTypeBean> categories;

    public int getQuestionnaireId() {
        return questionnaireId;
    }

    public String getQuestionnaireName() {
        return questionnaireName;
    }

    public List<QuestionTypeBean> getCategories() {
        return categories;
    }
}
