/*
 * Reads report definitions from T30_REPORT_FORM for a paged list. MyBatis calls the SqlProvider
 * methods to build the list and count statements. JdbcUtil.makeSqlCondition fills each statement's
 * ${condition} placeholder from the same request parameters. Only the list is paged by RowBounds,
 * so the count gives the total over all pages.
 */
package jes.ioc.dao.uform;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.uform.T30Reportform;
import jes.utils.JdbcUtil;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * T30_REPORT_FORM（报表定义）；BaseResultMap与updateByPrimaryKeySelective在T30ReportformMapper.xml中
 */
public interface T30ReportformMapper {

	/**
	 * 主表报表（MAIN_TABLE_FLAG='Y'），按请求参数中的"f.t.列名:操作符"过滤，RowBounds分页
	 */
	@SelectProvider(type = T30ReportformMapper.SqlProvider.class, method = "getMainReportForms")
	@ResultMap("BaseResultMap")
	List<T30Reportform> getMainReportForms(RowBounds rowBounds, Map<String, String> params);

	/**
	 * 与getMainReportForms相同条件的总数
	 */
	@SelectProvider(type = T30ReportformMapper.SqlProvider.class, method = "getMainReportFormCount")
	int getMainReportFormCount(Map<String, String> params);

	/**
	 * 按REPORT_KEY更新非空字段
	 */
	int updateByPrimaryKeySelective(T30Reportform record);

	/**
	 * 主表报表查询语句，${condition}由JdbcUtil.makeSqlCondition替换为过滤条件（表别名t）
	 */
	class SqlProvider {

		/**
		 * Every column carries the alias t because the generated condition refers to t. The rows
		 * map through BaseResultMap.
		 */
		public String getMainReportForms(Map<String, String> params) {
			String sql = "select t.REPORT_KEY,t.REG_REPORT_ID,t.REPORT_NAME,t.TABLE_NAME,t.SS_ID,t.MAIN_TABLE_FLAG,t.BUSS_FLAG,"
					+ "t.FLAG,t.FREQUENCY,t.MAIN_TAB_ID,t.MAIN_TAB_COL,t.ISROWFIXUP,t.C4"
					+ " from T30_REPORT_FORM t where t.MAIN_TABLE_FLAG='Y' ${condition} order by t.SS_ID,t.REPORT_KEY";
			return JdbcUtil.makeSqlCondition(params, sql);
		}

		public String getMainReportFormCount(Map<String, String> params) {
			// This uses the same where clause as the list query, so the count matches the rows the
			// list pages through.
			String sql = "select count(*) from T30_REPORT_FORM t where t.MAIN_TABLE_FLAG='Y' ${condition}";
			return JdbcUtil.makeSqlCondition(params, sql);
		}
	}
}
