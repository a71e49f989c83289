package com.elrivia.be.act.selfdefinehome.callback;

/**
 * What a reorderable list does when a row is dragged to another place or swiped away.
 */
public interface IOperationData {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDissmiss(int position);
}
