/*
 * Studio data: id, name, doctor name, image path and a list of members. The class and its nested
 * ComponentItems are Serializable, so the whole object can go in an Intent or Bundle as long as
 * the list instance is itself serializable, as ArrayList is.
 */
package com.elrivia.be.di.http.model;

import java.io.Serializable;
import java.util.List;

public class StudioInfoBean implements Serializable {
    private String studioId;
    private String studioName;
    private String doctorName;
    private String filePath;
    /**
     * 成员列表（团队成员页）
     */
    private List<ComponentItems> componentItems;

    public String getStudioId() {
        return studioId;
    }

    public String getStudioName() {
        return studioName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<ComponentItems> getComponentItems() {
        return componentItems;
    }

    /**
     * This class must also be Serializable, because the outer class holds a list of them.
     */
    public static class ComponentItems implements Serializable {
        private int doctorId;
        private String doctorName;
        private String head;
        private String title;
        private String custName;
        private String hospitalName;
        /**
         * duty is an int code with no meaning fixed here; 0 when absent.
         */
        private int duty;

        public int getDoctorId() {
            return doctorId;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public String getHead() {
            return head;
        }

        public String getTitle() {
            return title;
        }

        public String getCustName() {
            return custName;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public int getDuty() {
            return duty;
        }
    }
}
