/*
 * Pins an error to one column of one row in a given report, version and data date. The error
 * detail lives in the subclass, and since neither equals nor hashCode is overridden, two keys with
 * equal fields are still distinct map keys.
 */
package jes.ioc.entity.fal;

public class T3rPackageColsErrorKey {
    /**
     * Unlike version, this is a String, so sorting by it is textual; for example, "10" comes
     * before "9".
     */
    private String recordnum; //行数

    private String reportkey; //报表标识

    private Short version; //版本

    private String statisticDate; //数据日期

    private String colename; //字段英文名称

    public String getRecordnum() {
        return recordnum;
    }

    public void setRecordnum(String recordnum) {
        this.recordnum = recordnum;
    }

    public String getReportkey() {
        return reportkey;
    }

    public void setReportkey(String reportkey) {
        this.reportkey = reportkey;
    }

    public Short getVersion() {
        return version;
    }

    public void setVersion(Short version) {
        this.version = version;
    }

    public String getStatisticDate() {
        return statisticDate;
    }

    public void setStatisticDate(String statisticDate) {
        this.statisticDate = statisticDate;
    }

    public String getColename() {
        return colename;
    }

    public void setColename(String colename) {
        this.colename = colename;
    }
}
