/*
 * Records the table-level outcome of checking one template file in a submission batch, on top of
 * the inherited report, version and date key. It holds the error type and description, audit
 * fields, and totals of records, format errors, successes and failures. The counts are independent
 * Long fields, and nothing here checks that successes and failures add up to the total.
 */
package jes.ioc.entity.fal;

public class T3rPackageTableError extends T3rPackageTableErrorKey {
    /**
     * packagenum and ssId are declared here rather than in T3rPackageTableErrorKey, so they are
     * not part of the key object.
     */
    private String packagenum; //报送批次号

    private String attachinfott; //模板文件标识

    private String attachinfo; //模板文件名称

    private String errortype; //错误类型

    private String des; //描述

    private String creators; //创建者

    private String createdate; //创建日期

    /**
     * The four counts are Long objects and may be null; arithmetic such as sucrecords + falrecords
     * unboxes them and throws NullPointerException if either is null.
     */
    private Long totalrecords; //总记录数

    private Long formaterrs; //错误数量

    private Long sucrecords; //成功数量

    private Long falrecords; //失败数量

    private String ssId; //系统ID

    public String getPackagenum() {
        return packagenum;
    }

    public void setPackagenum(String packagenum) {
        this.packagenum = packagenum;
    }

    public String getAttachinfott() {
        return attachinfott;
    }

    public void setAttachinfott(String attachinfott) {
        this.attachinfott = attachinfott;
    }

    public String getAttachinfo() {
        return attachinfo;
    }

    public void setAttachinfo(String attachinfo) {
        this.attachinfo = attachinfo;
    }

    public String getErrortype() {
        return errortype;
    }

    public void setErrortype(String errortype) {
        this.errortype = errortype;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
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

    public Long getTotalrecords() {
        return totalrecords;
    }

    public void setTotalrecords(Long totalrecords) {
        this.totalrecords = totalrecords;
    }

    public Long getFormaterrs() {
        return formaterrs;
    }

    public void setFormaterrs(Long formaterrs) {
        this.formaterrs = formaterrs;
    }

    public Long getSucrecords() {
        return sucrecords;
    }

    public void setSucrecords(Long sucrecords) {
        this.sucrecords = sucrecords;
    }

    public Long getFalrecords() {
        return falrecords;
    }

    public void setFalrecords(Long falrecords) {
        this.falrecords = falrecords;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }
}
