/*
 * A three-level group tree: top groups hold child groups, and those hold ChildGroup leaves. Each
 * level has a groupId, a name and an open flag.
 */
package com.elrivia.be.act.subaccount.model;

import java.util.List;

public class AssInfoBean {
    private int groupId;
    private String name;
    /**
     * open is the only field with a setter at any level, so it is the only value the client
     * changes after loading.
     */
    private boolean open;
    private List<ChildGroupBean> childGroup;

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public List<ChildGroupBean> getChildGroup() {
        return childGroup;
    }

    /**
     * Second level of the tree, with the same fields as the top level and a list of leaf groups.
     */
    public static class ChildGroupBean {
        private int groupId;
        private String name;
        private boolean open;
        private List<ChildGroup> childGroup;

        public int getGroupId() {
            return groupId;
        }

        public String getName() {
            return name;
        }

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public List<ChildGroup> getChildGroup() {
            return childGroup;
        }

        /**
         * Leaf level: a group with no further children.
         */
        public static class ChildGroup {
            private int groupId;
            private String name;
            private boolean open;

            public int getGroupId() {
                return groupId;
            }

            public String getName() {
                return name;
            }

            public boolean isOpen() {
                return open;
            }

            public void setOpen(boolean open) {
                this.open = open;
            }
        }
    }
}
