/*
 * Read-only holder of a questionnaire's id and name, with getters and no setters.
 */
package com.elrivia.be.act.question.bean;

public class SendBean {
    private int questionnaireId;
    private String questionnaireName;

    public int getQuestionnaireId() {
        return questionnaireId;
    }

    public String getQuestionnaireName() {
        return questionnaireName;
    }
}
