package com.elrivia.be.act.followup.bean;

import java.io.Serializable;

/**
 * The patient picked in ChooseOnePatientAty, handed back to the caller in the "user" extra.
 */
public class UserBriefBean implements Serializable {
    private String name;
    private String age;
    private String gender;
    private String mid;

    public UserBriefBean(String name, String age, String gender, String mid) {
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getMid() {
        return mid;
    }
}
