package com.elrivia.be.act.traditionalrecipe.tree;

import java.util.List;

/**
 * Opens or closes a node of the flattened tree shown by TraditionTreeAdapter.
 */
public class TreeUtils {

    /**
     * A closed node gets its children inserted right after it (closed themselves); an open node
     * has every row below it that descends from it removed, and all of those are closed too.
     */
    public static void filterNodeList(List<TraditionTreeNode> list, TraditionTreeNode node) {
        int index = list.indexOf(node);
        if (index < 0) {
            return;
        }
        if (node.isExpand()) {
            int i = index + 1;
            while (i < list.size() && isDescendant(list.get(i), node)) {
                list.get(i).setExpand(false);
                list.remove(i);
            }
            node.setExpand(false);
        } else {
            for (TraditionTreeNode child : node.getChildren()) {
                child.setExpand(false);
            }
            list.addAll(index + 1, node.getChildren());
            node.setExpand(true);
        }
    }

    private static boolean isDescendant(TraditionTreeNode item, TraditionTreeNode node) {
        for (TraditionTreeNode p = item.getParent(); p != null; p = p.getParent()) {
            if (p == node) {
                return true;
            }
        }
        return false;
    }
}
