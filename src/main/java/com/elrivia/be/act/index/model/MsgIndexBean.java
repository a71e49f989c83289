/*
 * Holds a sign flag, read through isIsSign, and a nested DrinfoBean with a name and a head; it
 * declares getters only.
 */
package com.elrivia.be.act.index.model;

public class MsgIndexBean {
    private boolean isSign;
    private DrinfoBean drinfo;

    public boolean isIsSign() {
        return isSign;
    }

    public DrinfoBean getDrinfo() {
        return drinfo;
    }

    public static class DrinfoBean {
        private String name;
        private String head;

        public String getName() {
            return name;
        }

        public String getHead() {
            return head;
        }
    }
}
