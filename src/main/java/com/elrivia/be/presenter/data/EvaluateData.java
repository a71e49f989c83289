/*
 * Holds one evaluation entry as a plain bean: content, createtime, id, score, patient_name and
 * patient_head, plus an is_zs flag and a zs_points count. Every field has a getter and setter
 * except mid, which can only be set. No method checks or converts a value, so an unset String
 * reads as null and an unset int or boolean reads as 0 or false.
 */
package com.elrivia.be.presenter.data;

public class EvaluateData {

    private String content;
    private String createtime;
    private String id;
    private boolean is_zs;
    private String patient_head;
    private String patient_name;
    /**
     * Stored exactly as given; the bean imposes no range, so a negative or oversized score passes
     * through unchanged.
     */
    private int score;
    private int zs_points;
    private String mid;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getIs_zs() {
        return is_zs;
    }

    public void setIs_zs(boolean is_zs) {
        this.is_zs = is_zs;
    }

    public String getPatient_head() {
        return patient_head;
    }

    public void setPatient_head(String patient_head) {
        this.patient_head = patient_head;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getZs_points() {
        return zs_points;
    }

    public void setZs_points(int zs_points) {
        this.zs_points = zs_points;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

}
