/*
 * MyBatis mapper for report Excel settings: one t30_report_excel row by table name, the REPORT_KEY
 * to REG_REPORT_ID pairs of the main forms, and keys built by SqlProvider.
 */
package jes.ioc.dao.fal;

import java.util.List;
import java.util.Map;

import jes.fal.common.SqlProvider;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

public interface ReportExcelDao {
    @Select("select * from t30_report_excel where table_name=#{tableName,jdbcType=VARCHAR}")
	public Map<String, Object> getReportExcel(String tableName);
    @Select("select REPORT_KEY,REG_REPORT_ID from t30_report_form where main_table_flag='Y'")
    public List<Map<String, String>> getReportMap();
    
    @SelectProvider(type = SqlProvider.class, method = "getReportKey")
    public List<String> getReportKey(String reportKey);
}
