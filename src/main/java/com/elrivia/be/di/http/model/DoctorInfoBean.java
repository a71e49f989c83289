/*
 * Holds one int, auth_status, readable only through its getter.
 */
package com.elrivia.be.di.http.model;

public class DoctorInfoBean {
    private int auth_status;

    public int getAuth_status() {
        return auth_status;
    }
}
