/*
 * Adds an error description, the column's Chinese name and creation audit fields to the inherited
 * key of row, report, version, date and column name. The key fields are private in the parent, so
 * they are reached only through its getters and setters.
 */
package jes.ioc.entity.fal;

public class T3rPackageColsError extends T3rPackageColsErrorKey {
    private String colcname; //字段中文名称

    private String errdes; //错误描述

    private String creators; //创建者

    private String createdate; //创建日期

    public String getColcname() {
        return colcname;
    }

    public void setColcname(String colcname) {
        this.colcname = colcname;
    }

    public String getErrdes() {
        return errdes;
    }

    public void setErrdes(String errdes) {
        this.errdes = errdes;
    }

    public String getCreators() {
        return creators;
    }

    public void setCreators(String creators) {
        this.creators = creators;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
}
