/*
 * Looks up report forms; getUsedReports keeps only rows where both buss_flag and main_table_flag
 * are Y, for one subsystem id.
 */
package jes.ioc.dao.fal;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

public interface FalMessageMapper {
	public List<Map<String, String>> getListReport(Map<String, String> params);
	@Select(" SELECT f.REPORT_KEY,f.REG_REPORT_ID,f.REPORT_NAME FROM t30_report_form f WHERE f.buss_flag='Y' AND f.main_table_flag='Y' and f.ss_id=#{0}")
	public List<Map<String, String>> getUsedReports(String sysID);
}
