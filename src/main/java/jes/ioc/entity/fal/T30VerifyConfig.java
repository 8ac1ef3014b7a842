/*
 * Describes one verification rule as applied to a table. It records which table and columns the
 * rule checks, which rule and rule group it belongs to, up to five free parameters, a SQL filter,
 * a regType, an error level and an enable flag. All eighteen fields are Strings with plain getters
 * and setters, so the class neither interprets the parameters nor checks that the named table or
 * columns exist.
 */
package jes.ioc.entity.fal;

public class T30VerifyConfig {
    private String ruleImpId;

    private String ssId;

    private String tableName;

    /**
     * keyColId and colId are separate fields; nothing here requires them to differ or to name
     * columns of tableName.
     */
    private String keyColId;

    private String colId;

    private String ruleId;

    private String ruleDes;

    /**
     * para1 to para5 are untyped text slots with no meaning assigned in this class. They are
     * declared out of numeric order (para1, then para2 and para3 after regType and enable, then
     * para4 and para5 last), which has no effect because each has its own accessors.
     */
    private String para1;

    /**
     * Stored verbatim; any code that places this text into a query receives it exactly as set
     * here.
     */
    private String filterSql;

    private String regType;

    /**
     * A String rather than a boolean, so null, empty and any spelling of the flag are all accepted
     * and kept.
     */
    private String enable;

    private String para2;

    private String para3;

    private String ruleGroupId;

    private String colName;

    /**
     * Also a String, so ordering levels by comparing the values is textual; for example, "10"
     * sorts before "9".
     */
    private String errorLevel;

    private String para4;

    private String para5;

    public String getRuleImpId() {
        return ruleImpId;
    }

    public void setRuleImpId(String ruleImpId) {
        this.ruleImpId = ruleImpId;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getKeyColId() {
        return keyColId;
    }

    public void setKeyColId(String keyColId) {
        this.keyColId = keyColId;
    }

    public String getColId() {
        return colId;
    }

    public void setColId(String colId) {
        this.colId = colId;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleDes() {
        return ruleDes;
    }

    public void setRuleDes(String ruleDes) {
        this.ruleDes = ruleDes;
    }

    public String getPara1() {
        return para1;
    }

    public void setPara1(String para1) {
        this.para1 = para1;
    }

    public String getFilterSql() {
        return filterSql;
    }

    public void setFilterSql(String filterSql) {
        this.filterSql = filterSql;
    }

    public String getRegType() {
        return regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getPara2() {
        return para2;
    }

    public void setPara2(String para2) {
        this.para2 = para2;
    }

    public String getPara3() {
        return para3;
    }

    public void setPara3(String para3) {
        this.para3 = para3;
    }

    public String getRuleGroupId() {
        return ruleGroupId;
    }

    public void setRuleGroupId(String ruleGroupId) {
        this.ruleGroupId = ruleGroupId;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }

    public String getPara4() {
        return para4;
    }

    public void setPara4(String para4) {
        this.para4 = para4;
    }

    public String getPara5() {
        return para5;
    }

    public void setPara5(String para5) {
        this.para5 = para5;
    }
}
