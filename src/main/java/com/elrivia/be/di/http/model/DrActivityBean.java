/*
 * Read-only row data: an int medical_id, issue time, recipe number, amount and quantity as
 * strings, and an int delivery_status. Parse amount and quantity before doing arithmetic.
 */
package com.elrivia.be.di.http.model;

public class DrActivityBean {
    private int medical_id;
    private String issue_time;
    private String recipe_no;
    private String amount;
    private String quantity;
    private int delivery_status;

    public int getMedical_id() {
        return medical_id;
    }

    public String getIssue_time() {
        return issue_time;
    }

    public String getRecipe_no() {
        return recipe_no;
    }

    public String getAmount() {
        return amount;
    }

    public String getQuantity() {
        return quantity;
    }

    public int getDelivery_status() {
        return delivery_status;
    }
}
