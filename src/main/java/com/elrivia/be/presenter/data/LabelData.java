/*
 * Describes one label group: its numeric label, its name, a count, the PatientData entries in
 * userList and a select flag, each with a getter and setter.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

public class LabelData {

    /**
     * count is stored apart from userList, so nothing keeps it equal to userList.size(); code that
     * changes one must update the other.
     */
    private int count;
    private int label;
    private String name;
    private List<PatientData> userList;
    private boolean select;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PatientData> getUserList() {
        return userList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getUserList.
     */
    public void setUserList(List<PatientData> userList) {
        this.userList = userList;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

}
