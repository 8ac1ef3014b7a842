/*
 * Assembles report definitions straight from the database on every call, with no caching.
 * getReport reads the form row, the fields ordered by SHOWSEQ, the versions with the newest start
 * first and the key columns from getPrimaryKeys, and combines them into one Report.
 * getBussReportIds lists the business main tables of a subsystem.
 */
package jes.ioc.s.uform;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.uform.Col;
import jes.ioc.entity.uform.Report;
import jes.ioc.entity.uform.Version;
import jes.subsystem.s.JdbcSupportDAO;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

/**
 * 报表定义管理：由T30_REPORT_FORM、T30_REPORT_COLS、T30_REPORT_VERSION组装Report/Version/Col，每次调用都从库中读取
 */
@Service
public class UReportManager {

	/**
	 * 子系统的业务主表报表REPORT_KEY（BUSS_FLAG='Y'且MAIN_TABLE_FLAG='Y'），返回新的可修改列表
	 */
	public List<String> getBussReportIds(String ssId) {
		return JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select REPORT_KEY from T30_REPORT_FORM where SS_ID=? and BUSS_FLAG='Y' and MAIN_TABLE_FLAG='Y' order by REPORT_KEY",
				String.class, ssId);
	}

	/**
	 * 子系统中的报表定义，不存在时返回null。CRD、CRX的报表即COT子系统的报表
	 */
	public Report getReport(String ssId, String reportKey) {
		// Only the form row is looked up under COT for these subsystems. Fields, versions and keys
		// are queried by reportKey alone, so the remapping does not affect them.
		if ("CRD".equals(ssId) || "CRX".equals(ssId)) {
			ssId = "COT";
		}
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		List<Map<String, Object>> forms = jdbc.queryForList(
				"select REPORT_KEY,REG_REPORT_ID,REPORT_NAME,TABLE_NAME,MAIN_TABLE_FLAG,C4 from T30_REPORT_FORM where SS_ID=? and REPORT_KEY=?",
				ssId, reportKey);
		if (forms.isEmpty()) {
			return null;
		}
		// If several rows match, only the first is used.
		Map<String, Object> form = forms.get(0);
		final List<Col> cols = new ArrayList<Col>();
		for (String colId : jdbc.queryForList(
				"select COL_ID from T30_REPORT_COLS where REPORT_KEY=? order by SHOWSEQ,COL_ID", String.class, reportKey)) {
			cols.add(new Col(colId));
		}
		// All versions receive the same cols list. The descending START_DATE order is what
		// Report.getVersion depends on to pick the latest valid version.
		List<Version> versions = jdbc.query(
				"select START_DATE,END_DATE,VM_TEMPLATE,EXECL_TAMPLATE from T30_REPORT_VERSION where REPORT_KEY=? order by START_DATE desc",
				new RowMapper<Version>() {
					public Version mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new Version(rs.getString("START_DATE"), rs.getString("END_DATE"), rs.getString("VM_TEMPLATE"),
								rs.getBytes("EXECL_TAMPLATE"), cols);
					}
				}, reportKey);
		return new Report((String) form.get("REPORT_KEY"), (String) form.get("REG_REPORT_ID"),
				(String) form.get("REPORT_NAME"), (String) form.get("TABLE_NAME"), (String) form.get("MAIN_TABLE_FLAG"),
				(String) form.get("C4"), getPrimaryKeys(reportKey), versions);
	}

	/**
	 * 表的主键字段（T30_REPORT_COLS.PK_FLAG='Y'；报表字段按REPORT_KEY登记，REPORT_KEY即表名）
	 */
	public String[] getPrimaryKeys(String tableName) {
		List<String> keys = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select COL_ID from T30_REPORT_COLS where REPORT_KEY=? and PK_FLAG='Y' order by COL_ID", String.class,
				tableName);
		// If no column is flagged, the result is an empty array rather than null.
		return keys.toArray(new String[keys.size()]);
	}
}
