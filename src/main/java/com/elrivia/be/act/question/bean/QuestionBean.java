/*
 * Wraps a list of questionnaires with a count. Each QuestionnaireListBean carries the id, name,
 * default flag and platform flag that MyQesAdapter reads. It also has a select flag that
 * UseExistQesAdapter highlights and that only setSelect changes. Unlike the other beans here,
 * neither class is Serializable.
 */
package com.elrivia.be.act.question.bean;

import java.util.List;

public class QuestionBean {
    private int count;
    private List<QuestionnaireListBean> questionnaireList;

    public int getCount() {
        return count;
    }

    public List<QuestionnaireListBean> getQuestionnaireList() {
        return questionnaireList;
    }

    public static class QuestionnaireListBean {
        private int questionnaireId;
        private String questionnaireName;
        private boolean isDefault;
        private boolean platform;
        /**
         * Selection set on the device, driving the grid highlight in UseExistQesAdapter.
         */
        private boolean select;

        public int getQuestionnaireId() {
            return questionnaireId;
        }

        public String getQuestionnaireName() {
            return questionnaireName;
        }

        public boolean isIsDefault() {
            return isDefault;
        }

        public boolean isPlatform() {
            return platform;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
