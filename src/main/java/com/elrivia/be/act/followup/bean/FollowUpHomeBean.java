package com.elrivia.be.act.followup.bean;

import java.util.List;

/**
 * Patient/MedicalCheckList (离院随访): one row per plan with its next follow-up.
 */
public class FollowUpHomeBean {
    private List<FollowItemBean> list;

    public List<FollowItemBean> getList() {
        return list;
    }
}
