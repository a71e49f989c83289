/*
 * Patient header data that can be serialized: name, age and gender strings plus a diagnosis list,
 * all settable.
 */
package com.elrivia.be.act.chinesedrug.model;

import java.io.Serializable;
import java.util.List;

public class SwitchPrescriptionBean implements Serializable {
    private String name;
    private String age;
    private String gender;
    private List<DiagnosisBean> diagnosis;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public List<DiagnosisBean> getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(List<DiagnosisBean> diagnosis) {
        this.diagnosis = diagnosis;
    }

    /**
     * Must be Serializable too, since serializing the outer bean also writes every element of its
     * diagnosis list. Otherwise serialization fails with NotSerializableException.
     */
    public static class DiagnosisBean implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
