/*
 * Runs the enabled verification rules of each table over a data range and records failures. For
 * each table, check deletes earlier results in range and marks every row in range as passed. It
 * then expands each rule's DEMO_SQL, inserts the failing rows into T30_CHECK_RESULT and marks
 * those rows as failed. A rule whose SQL fails is logged and skipped, and the results of other
 * rules stay.
 */
package jes.ioc.s.uform;

import java.util.HashMap;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 数据校验：按T30_VERIFY_CONFIG中启用的规则校验报表数据，不通过的记录写入T30_CHECK_RESULT，
 * 并置数据行的GB_CHECK_STAT（'1'通过，'2'不通过）
 */
@Service
public class RuleManagementService {
	private static final Logger logger = Logger.getLogger(RuleManagementService.class);

	/** 表的启用规则，列同T30VerifyConfigDAO.getVerifyConfig，另取规则定义的DEMO_SQL */
	private static final String RULES_SQL = "SELECT c.RULE_IMP_ID,c.SS_ID,c.TABLE_NAME,c.KEY_COL_ID,c.COL_ID,c.RULE_ID,c.RULE_DES,c.PARA1,"
			+ "case when c.FILTER_SQL is null then '1=1' else c.FILTER_SQL end as FILTER_SQL,"
			+ "c.REG_TYPE,c.ENABLE,c.PARA2,c.PARA3,c.RULE_GROUP_ID,c.COL_NAME,c.ERROR_LEVEL,c.PARA4,c.PARA5,d.DEMO_SQL"
			+ " from T30_VERIFY_CONFIG c join T30_RULE_DF d on d.RULE_ID=c.RULE_ID"
			+ " where c.ENABLE='Y' and c.TABLE_NAME=? order by c.RULE_IMP_ID";

	/** 校验不通过记录的查询，同T30VerifyConfigService.getVerifySqlView */
	private static final String VERIFY_VIEW_SQL = " select '${SS_ID}' AS SS_ID,'${TABLE_NAME}' as TABLE_NAME,gb_organkey AS ORG_ID,gb_data_dt AS DATA_DT,${KEY_COL_ID} as BUS_ID,'${COL_NAME}' as COL_NAME,'${RULE_IMP_ID}' as RULE_IMP_ID,'${RULE_ID}' as RULE_ID,'${ERROR_LEVEL}' as ERROR_LEVEL,'${RULE_DES}' as RULE_DES  from ${TABLE_NAME}  where (${demoSql}) ";

	/**
	 * 校验各表在其范围内的数据
	 * @param tableNames 表名（REPORT_KEY）
	 * @param areas 与tableNames对应的范围条件，如" TRD_A.gb_data_dt='2023-05-31' and ( TRD_A.gb_organkey='A' or ...)"；为空表示全表
	 */
	public void check(String[] tableNames, String[] areas) {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		for (int i = 0; i < tableNames.length; i++) {
			String tableName = tableNames[i];
			// A null array, a shorter array or a blank entry falls back to '1=1', which covers the
			// whole table.
			String area = (areas == null || i >= areas.length || StringUtil.isBlank(areas[i])) ? "1=1" : areas[i];
			// 清除范围内数据上次的校验结果
			jdbc.update("delete from T30_CHECK_RESULT where TABLE_NAME=? and exists (select 1 from " + tableName
					+ " where (" + area + ") and " + tableName + ".GB_DATA_DT=T30_CHECK_RESULT.DATA_DT and "
					+ tableName + ".GB_ORGANKEY=T30_CHECK_RESULT.ORG_ID)", tableName);
			// Every row in range is reset to '1' before the rules run, so a row that no rule flags
			// ends as passed.
			jdbc.update("update " + tableName + " set GB_CHECK_STAT='1' where (" + area + ")");
			for (Map<String, Object> rule : jdbc.queryForList(RULES_SQL, tableName)) {
				Map<String, Object> verifyConfig = new HashMap<String, Object>(rule);
				// The expanded condition is used both in the insert through VERIFY_VIEW_SQL and in
				// the status update, so both act on the same failing rows.
				String demoSql = StringUtil.makeTruthString((String) verifyConfig.remove("DEMO_SQL"), verifyConfig);
				verifyConfig.put("demoSql", demoSql);
				String verifySql = StringUtil.makeTruthString(VERIFY_VIEW_SQL, verifyConfig);
				try {
					jdbc.update("insert into T30_CHECK_RESULT (SS_ID,TABLE_NAME,ORG_ID,DATA_DT,BUS_ID,COL_NAME,RULE_IMP_ID,RULE_ID,ERROR_LEVEL,ERROR_DES)"
							+ verifySql + " and (" + area + ")");
					// If the insert throws, this update is skipped too, and the rows stay '1' for
					// this rule.
					jdbc.update("update " + tableName + " set GB_CHECK_STAT='2' where (" + demoSql + ") and (" + area + ")");
				} catch (DataAccessException e) {
					// 规则配置的SQL有误时记录日志，继续执行其他规则
					logger.error("校验规则执行失败：" + rule.get("RULE_IMP_ID") + " " + verifySql, e);
				}
			}
		}
	}
}
