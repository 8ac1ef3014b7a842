/*
 * Holds four String values with getters and setters and no other behaviour. It overrides neither
 * equals nor hashCode, so two instances with the same values are different keys in a HashMap or
 * HashSet.
 */
package jes.ioc.entity.fal;

public class T30rdependInfoKey {
    private String ssId;

    private String reportId;

    private String dependType;

    private String flagId;

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getDependType() {
        return dependType;
    }

    public void setDependType(String dependType) {
        this.dependType = dependType;
    }

    public String getFlagId() {
        return flagId;
    }

    public void setFlagId(String flagId) {
        this.flagId = flagId;
    }
}
