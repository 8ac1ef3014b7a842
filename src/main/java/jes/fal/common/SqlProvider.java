/*
 * Builds SQL strings for task configurations and task instances. The configuration queries pass a
 * base statement with a ${condition} placeholder to JdbcUtil.makeSqlCondition. The instance
 * queries append one filter with a #{...} parameter marker for each non-empty map entry. The (1=1)
 * clause lets every filter start with and.
 */
package jes.fal.common;

import java.util.Map;

import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

/**
 * 提供特殊Sql字符串
 */
public class SqlProvider {

	/** 获得任务配置信息 */
	public String getTaskConfigs(Map<String, String> parameter) {
		return JdbcUtil.makeSqlCondition(parameter,(new StringBuilder())
				.append("select t.*,u.USER_CNAME from t3r_task_conf t inner join jes_user u on u.USER_ID=t.CREATOR")
				.append(" where (1=1) ").append("${condition}")
				.toString());
	}
	/** 获得任务配置信息总记录数 */
	public String getTaskConfigCount(Map<String, String> parameter) {
		return JdbcUtil.makeSqlCondition(parameter,(new StringBuilder())
				.append("select count(*) from t3r_task_conf t inner join jes_user u on u.USER_ID=t.CREATOR ")
				.append(" where (1=1) ").append("${condition}")
				.toString());
	}	

	/** 获得任务实例表任务模板关联查询 */
	public String getTaskInstances(Map<String, String> parameter) {
		final String taskTemplateId = parameter.get("taskTemplateId");
		final String dataDate = parameter.get("dataDate");
		final String taskStatus = parameter.get("taskStatus");
		StringBuffer sql = new StringBuffer(
				"SELECT i.*,t.TASK_TMP_NAME FROM T3R_TASK_IMP i INNER JOIN T3R_TASK_CONF t ON i.TASK_TMP_KEY=t.TASK_TMP_KEY where (1=1)");
		// For example, with only dataDate set, the result ends in "where (1=1) and
		// i.GB_DATA_DT=#{dataDate} order by ..."; an empty entry adds no filter.
		if (!StringUtil.isEmpty(taskTemplateId)) {
			sql.append(" and i.TASK_TMP_KEY=#{taskTemplateId}");
		}
		if (!StringUtil.isEmpty(dataDate)) {
			sql.append(" and i.GB_DATA_DT=#{dataDate}");
		}
		if (!StringUtil.isEmpty(taskStatus)) {
			sql.append(" and i.STATUS=#{taskStatus}");
		}
		// The ordering, newest data date first and then template key, is appended after all the
		// filters.
		sql.append(" order by i.GB_DATA_DT DESC,i.TASK_TMP_KEY");
		return sql.toString();
	}

	/**
	 * Applies the same three optional filters as getTaskInstances, but on the instance table
	 * alone, without the join or the ordering.
	 */
	public String getInstancesCountByTemplateKey(Map<String, String> parameter) {
		final String taskTemplateId = parameter.get("taskTemplateId");
		final String dataDate = parameter.get("dataDate");
		final String taskStatus = parameter.get("taskStatus");
		StringBuffer sql = new StringBuffer(
				"SELECT count(*) FROM T3R_TASK_IMP i where (1=1)");
		if (!StringUtil.isEmpty(taskTemplateId)) {
			sql.append(" and i.TASK_TMP_KEY=#{taskTemplateId}");
		}
		if (!StringUtil.isEmpty(dataDate)) {
			sql.append(" and i.GB_DATA_DT=#{dataDate}");
		}
		if (!StringUtil.isEmpty(taskStatus)) {
			sql.append(" and i.STATUS=#{taskStatus}");
		}
		return sql.toString();
	}

	/** 原样返回传入的reportKey语句 */
	public String getReportKey(String sql) {
		return sql;
	}
}
