/*
 * Holds one question as read and shown by the adapters. It has its text, a kind code that
 * MyProblemAdapter.typeName labels for 0 to 3, a required flag, a full score kept as text, and an
 * ordered list of options, each with a value and a score. check is the only field with a setter,
 * used to mark a question picked in the bank list. Both this class and its option type are
 * Serializable, so a question can be put in an Intent or Bundle extra.
 */
package com.elrivia.be.act.question.bean;

import java.io.Serializable;
import java.util.List;

public class QuestionBankBean implements Serializable {
    private int questionId;
    private String questionDesc;
    private int type;
    private boolean required;
    private String fullScore;
    private List<OptionsBean> options;
    /**
     * The selection state that QesBankAdapter's tick image reflects.
     */
    private boolean check;

    public int getQuestionId() {
        return questionId;
    }

    public String getQuestionDesc() {
        return questionDesc;
    }

    public int getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public String getFullScore() {
        return fullScore;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * One answer choice; QuestionDetailAdapter letters the options in list order.
     */
    public static class OptionsBean implements Serializable {
        private String value;
        private int score;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getScore() {
            return score;
        }
    }
}
