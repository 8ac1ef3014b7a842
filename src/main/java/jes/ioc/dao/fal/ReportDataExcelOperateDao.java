/*
 * MyBatis mapper that reads report metadata (column types, key and display columns, fixed header
 * sizes, templates) plus key lists built by FalSqlProvider. Column metadata comes from
 * t30_report_cols, keyed by report_key, which several methods take under the name tableName.
 */
package jes.ioc.dao.fal;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

public interface ReportDataExcelOperateDao {
	@SelectProvider(type = FalSqlProvider.class, method = "getTrrPK")
	List<String> getAll(Map<String,String> map);
    
    @SelectProvider(type = FalSqlProvider.class, method = "getTrrPKForUpdate")
    List<String> getTrrPKForUpdate(Map<String, String> params);
	
	/**
	 * The map must hold a reportKey entry.
	 */
	@Select("select COL_ID,DATA_TYPE from t30_report_cols where report_key=#{reportKey,jdbcType=VARCHAR}")
	List<Map<String, String>> getColTypeMap(Map<String, String> params);
	/**
	 * The map keys are tableName, matched against report_key, and colId. Null when no column
	 * matches.
	 */
	@Select("select DATA_TYPE from t30_report_cols where report_key=#{tableName,jdbcType=VARCHAR} and col_id=#{colId,jdbcType=VARCHAR}")
	String getColType(Map<String, String> param);
	/**
	 * Covers every report at once; a report with a composite key yields one row per key column.
	 */
	@Select("select distinct REPORT_KEY,COL_ID from t30_report_cols where pk_flag='Y'")
	List<Map<String, String>> getTablePK();
	/**
	 * The single String binds whatever the placeholder is named. Null without a version row, and
	 * MyBatis throws if several version rows match.
	 */
	@Select("select FIX_ROWS,FIX_COLS from t30_report_version where REPORT_KEY=#{tableName,jdbcType=VARCHAR}")
	Map<String, Integer> getStartRowandCols(String TableName);
	@Select("select COL_ID from t30_report_cols where report_key=#{tableName,jdbcType=VARCHAR} AND SHOWFLAG='Y' ORDER BY SHOWSEQ ")
	List<String> getColsList(String tableName);
	@Select("select TABLE_NAME,MAIN_TAB_ID from t30_report_form where main_table_flag='N'")
	List<Map<String, String>> getSonTableMap();
	@SelectProvider(type = FalSqlProvider.class, method = "getSonTabPK")
	List<String> getSonTabPK(Map<String,String> map);
	
	/**
	 * Only columns flagged for initialisation that have no SHOWFLAG, so these never overlap the
	 * getColsList results.
	 */
	@Select("select COL_ID from t30_report_cols where init_flag='Y' and report_key=#{tableName,jdbcType=VARCHAR} AND SHOWFLAG is null  ")
	List<String> getInitCols(String tableName);
	@Select("select TABLE_NAME,SS_ID from t30_report_form ")
	List<Map<String, String>> getSsidMap();
	@SelectProvider(type = FalSqlProvider.class, method = "getTrsOrTrtPK")
	List<String> getTrsTrtAllPk(Map<String, String> map);
	@SelectProvider(type = FalSqlProvider.class, method = "getTrsOrTrtForUpdate")
	List<String> getTrsTrtAllPkForUpdate(Map<String, String> map);
	/**
	 * Returned as the driver's raw column object, so callers must cast it to the type they expect.
	 */
	@Select("select EXECL_TAMPLATE from t30_report_version where report_key=#{report_key,jdbcType=VARCHAR}")
	Object getExeclModule(String reportKey);
    @Select("select COL_ID,COL_NAME from t30_report_cols where report_key=#{reportkey,jdbcType=VARCHAR}")
    List<Map<String, String>> getColList(String reportKey);
}
