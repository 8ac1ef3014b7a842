/*
 * Holds the report, version and statistic date that the table-error subclass builds on; unlike the
 * column-error key, it has no row or column field. version is a Short, so it holds at most 32767.
 */
package jes.ioc.entity.fal;

public class T3rPackageTableErrorKey {
    private String reportkey; //报表标识

    private Short version; //版本编号

    private String statisticDate; //统计日期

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
}
