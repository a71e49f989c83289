/*
 * Holds a single dosage name, read through its only getter.
 */
package com.elrivia.be.act.chinesedrug.model;

public class DosageBean {
    private String dosageName;

    public String getDosageName() {
        return dosageName;
    }
}
