/*
 * Read-only, serializable record of a named recipe: text fields for alias, source, function,
 * indication, use description and remark, plus its list of ChinaMedicineBean entries.
 */
package com.elrivia.be.act.traditionalrecipe.bean;

import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;

import java.io.Serializable;
import java.util.List;

public class TraditionRpBean implements Serializable {
    private String name;
    private String alias;
    private String source;
    private String function;
    private String indication;
    private String useDescription;
    private String remark;
    /**
     * Java serialization writes every element of this list, so writing the bean throws
     * NotSerializableException unless each ChinaMedicineBean is itself serializable.
     */
    private List<ChinaMedicineBean> mediclines;

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getSource() {
        return source;
    }

    public String getFunction() {
        return function;
    }

    public String getIndication() {
        return indication;
    }

    public String getUseDescription() {
        return useDescription;
    }

    public String getRemark() {
        return remark;
    }

    public List<ChinaMedicineBean> getMediclines() {
        return mediclines;
    }
}
