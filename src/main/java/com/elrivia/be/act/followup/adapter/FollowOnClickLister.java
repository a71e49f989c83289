/*
 * Callback that receives a tapped SheetBean and its adapter position.
 */
package com.elrivia.be.act.followup.adapter;

import com.elrivia.be.act.followup.model.SheetBean;

public interface FollowOnClickLister{
    void onClick(SheetBean item,int position);
}
