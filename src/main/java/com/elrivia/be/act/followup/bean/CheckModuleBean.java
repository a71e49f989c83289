/*
 * Read-only holder of a template name with its list of SheetBean items.
 */
package com.elrivia.be.act.followup.bean;

import com.elrivia.be.act.followup.model.SheetBean;

import java.util.List;

public class CheckModuleBean {
    private String templateName;
    private List<SheetBean> items;

    public String getTemplateName() {
        return templateName;
    }

    public List<SheetBean> getItems() {
        return items;
    }
}
